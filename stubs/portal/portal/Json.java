/*
 * Stand-in for the learning portal (not the real server): small JSON helpers over Gson's tree model.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

/** Builders and readers for JsonObject / JsonArray, and the page shapes the portal answers with. */
public final class Json {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    public static JsonElement of(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Character) return new JsonPrimitive((Character) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(of(o));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), of(e.getValue()));
            return o;
        }
        return GSON.toJsonTree(v);
    }

    /** obj("a", 1, "b", "x") → {"a":1,"b":"x"}. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add(String.valueOf(kv[i]), of(kv[i + 1]));
        return o;
    }

    public static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(of(o));
        return a;
    }

    public static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(of(o));
        return a;
    }

    /** Puts a value under a snake_case key and its camelCase twin, for models whose key style the code doesn't show. */
    public static JsonObject both(JsonObject o, String snakeKey, Object v) {
        o.add(snakeKey, of(v));
        String camel = camel(snakeKey);
        if (!camel.equals(snakeKey)) o.add(camel, of(v));
        return o;
    }

    public static String camel(String snake) {
        StringBuilder b = new StringBuilder();
        boolean up = false;
        for (char c : snake.toCharArray()) {
            if (c == '_') {
                up = true;
            } else {
                b.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return b.toString();
    }

    public static String str(JsonObject o, String k) {
        return str(o, k, null);
    }

    public static String str(JsonObject o, String k, String def) {
        if (o == null) return def;
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject o, String k, int def) {
        if (o == null) return def;
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try {
            return (int) Math.round(e.getAsDouble());
        } catch (RuntimeException ex) {
            return def;
        }
    }

    public static double dbl(JsonObject o, String k, double def) {
        if (o == null) return def;
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    public static boolean bool(JsonObject o, String k, boolean def) {
        if (o == null) return def;
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try {
            if (e.getAsJsonPrimitive().isString()) {
                String s = e.getAsString();
                return "true".equalsIgnoreCase(s) || "1".equals(s);
            }
            if (e.getAsJsonPrimitive().isNumber()) return e.getAsInt() != 0;
            return e.getAsBoolean();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    public static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public static JsonArray a(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    public static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (!e.isJsonNull()) out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        return out;
    }

    public static <T> List<T> filter(Collection<T> in, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : in) if (p.test(t)) out.add(t);
        return out;
    }

    public static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }

    /** A page slice: items [from, to) for a 1-based page number. */
    public static <T> List<T> slice(List<T> all, int page, int size) {
        if (size <= 0) size = 10;
        if (page <= 0) page = 1;
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return new ArrayList<>(all.subList(from, to));
    }

    public static int pages(int count, int size) {
        if (size <= 0) size = 10;
        return Math.max(1, (count + size - 1) / size);
    }

    /** The paginated list shape of the REST framework: {count, next, previous, num_pages, results, pagination{...}}. */
    public static JsonObject page(Req r, List<? extends JsonElement> all, int page, int size) {
        if (size <= 0) size = 10;
        if (page <= 0) page = 1;
        int count = all.size();
        int numPages = pages(count, size);
        JsonArray results = new JsonArray();
        for (JsonElement e : slice(all, page, size)) results.add(e);
        String next = page < numPages ? pageUrl(r, page + 1) : null;
        String prev = page > 1 ? pageUrl(r, page - 1) : null;
        JsonObject pagination = obj("count", count, "next", next, "previous", prev, "num_pages", numPages,
                "current_page", page, "page", page, "page_size", size);
        return obj("count", count, "next", next, "previous", prev, "num_pages", numPages, "current_page", page,
                "pagination", pagination, "results", results);
    }

    static String pageUrl(Req r, int page) {
        if (r == null) return "?page=" + page;
        StringBuilder b = new StringBuilder(r.baseUrl).append(r.path).append('?');
        boolean first = true;
        for (Map.Entry<String, List<String>> e : r.query.entrySet()) {
            if (e.getKey().equals("page")) continue;
            for (String v : e.getValue()) {
                if (!first) b.append('&');
                b.append(Web.enc(e.getKey())).append('=').append(Web.enc(v));
                first = false;
            }
        }
        if (!first) b.append('&');
        return b.append("page=").append(page).toString();
    }

    private static final ThreadLocal<SimpleDateFormat> ISO = ThreadLocal.withInitial(() -> {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    });

    public static String iso(long millis) {
        return ISO.get().format(new Date(millis));
    }

    public static String now() {
        return iso(System.currentTimeMillis());
    }

    public static long parseIso(String s) {
        if (s == null || s.isEmpty()) return 0;
        String t = s.replace(" ", "T");
        if (t.length() == 10) t = t + "T00:00:00Z";
        if (t.length() >= 19) t = t.substring(0, 19) + "Z";
        try {
            return ISO.get().parse(t).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** An ISO time ("yyyy-MM-dd'T'HH:mm:ss'Z'") with milliseconds, the form the app parses its times in; other forms pass as they are. */
    public static String millis(String iso) {
        return iso != null && iso.length() == 20 && iso.endsWith("Z") ? iso.substring(0, 19) + ".000Z" : iso;
    }

    public static String fmt(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}

/*
 * Stand-in for the learning portal (not the real server): one HTTP request as the stand-in's handlers see it.
 */
package portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A parsed request: method, path, path parameters, query, headers, cookies, body and the signed-in user. */
public final class Req {
    public final String method;
    public final String path;
    public final String rawQuery;
    public final Map<String, List<String>> query;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> headers;
    public final Map<String, String> cookies;
    public final byte[] body;
    public final String baseUrl;
    /** Set by the server: the user named by the bearer token or the session cookie, or null. */
    String user;

    Req(String method, String path, String rawQuery, Map<String, String> headers, byte[] body, String baseUrl) {
        this.method = method;
        this.path = path;
        this.rawQuery = rawQuery;
        this.query = parseForm(rawQuery);
        this.headers = headers;
        this.cookies = parseCookies(headers.get("cookie"));
        this.body = body == null ? new byte[0] : body;
        this.baseUrl = baseUrl;
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public String param(String name) {
        return params.get(name);
    }

    /** First value of a query parameter, or null. */
    public String q(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String q(String name, String def) {
        String v = q(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int qi(String name, int def) {
        try {
            String v = q(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** All values of a query parameter (also split on commas). */
    public List<String> qAll(String name) {
        List<String> out = new ArrayList<>();
        List<String> v = query.get(name);
        if (v != null) {
            for (String s : v) {
                for (String p : s.split(",")) {
                    if (!p.trim().isEmpty()) out.add(p.trim());
                }
            }
        }
        return out;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON; an empty or unreadable body gives an empty object. */
    public JsonObject json() {
        JsonElement e = jsonElement();
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public JsonElement jsonElement() {
        String t = text().trim();
        if (t.isEmpty()) return JsonNull.INSTANCE;
        try {
            return JsonParser.parseString(t);
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    /** Body fields: a form-encoded body, or a JSON object's string values. */
    public Map<String, String> form() {
        Map<String, String> out = new LinkedHashMap<>();
        String ct = header("content-type");
        if (ct != null && ct.contains("json") || text().trim().startsWith("{")) {
            JsonObject o = json();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                out.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            return out;
        }
        for (Map.Entry<String, List<String>> e : parseForm(text()).entrySet()) {
            out.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        return out;
    }

    /** The signed-in user's name, or null for a visitor. */
    public String user() {
        return user;
    }

    /** The signed-in user's name; a visitor gets 401. */
    public String requireUser() {
        if (user == null) throw new Resp.Halt(Resp.error(401, "Authentication credentials were not provided."));
        return user;
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Decodes %XX in one path segment; a '+' stays a '+'. */
    static String decodeSegment(String s) {
        if (s.indexOf('%') < 0) return s;
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static Map<String, String> parseCookies(String header) {
        if (header == null) return Collections.emptyMap();
        Map<String, String> out = new LinkedHashMap<>();
        for (String part : header.split(";")) {
            int i = part.indexOf('=');
            if (i <= 0) continue;
            out.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
        }
        return out;
    }
}

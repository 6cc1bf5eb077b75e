/*
 * Stand-in for the learning portal (not the real server): the catalogue. Search over its own courses, programs,
 * lives, playbacks and exams, with facets, type-ahead, search history and hot words.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** /catalog/api/v1/search/..., /catalog/api/v1/search_by_ids/, /api/search_record/ and the catalogue helpers others use. */
final class Catalog {
    private Catalog() {
    }

    static void register(Router r, Store s) {
        r.get("/catalog/api/v1/search/all/facets", req -> {
            List<JsonObject> hits = search(s, req);
            JsonObject page = Json.page(req, render(s, req, hits), req.qi("page", 1), req.qi("page_size", 20));
            JsonObject out = new JsonObject();
            if (!"false".equals(req.q("obj"))) {
                out.add("objects", Json.obj("count", page.get("count"), "next", page.get("next"), "previous", page.get("previous"),
                        "results", page.get("results")));
            }
            out.add("fields", facets(s, hits));
            return out;
        });
        r.get("/catalog/api/v1/search/all", req -> Json.page(req, render(s, req, search(s, req)), req.qi("page", 1), req.qi("page_size", 20)));
        r.get("/ProxyForText/catalog_prod/api/v1/search/all/facets", req -> Json.obj("fields", facets(s, search(s, req))));
        r.get("/catalog/api/v1/search/typeahead", req -> {
            List<JsonObject> courses = new ArrayList<>();
            for (JsonObject it : search(s, req)) {
                if (courses.size() >= 10) break;
                JsonObject c = Json.obj("uuid", Json.str(it, "id"), "key", Json.str(it, "id"), "title", Json.str(it, "title"));
                Json.both(c, "level_type", Json.str(it, "level_type"));
                courses.add(c);
            }
            return Json.obj("results", Json.obj("courses", Json.arr(courses)), "count", courses.size());
        });
        r.get("/catalog/api/v1/search/topsearch", req -> Json.obj("results", Json.arr(hotWords(s))));
        r.get("/catalog/api/v1/search_by_ids", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (String id : req.qAll("course_ids")) {
                JsonObject it = item(s, id);
                if (it != null) out.add(courseInfo(req, it));
            }
            return Json.page(req, out, 1, Math.max(1, out.size()));
        });
        r.get("/api/search_record", req -> {
            String u = req.requireUser();
            List<JsonObject> mine = s.where("search_history", h -> u.equals(Json.str(h, "username"))
                    && req.q("record_type", "course").equals(Json.str(h, "record_type", "course")));
            mine.sort(Comparator.comparing((JsonObject h) -> Json.str(h, "created", "")).reversed());
            List<String> words = new ArrayList<>();
            for (JsonObject h : mine) if (!words.contains(Json.str(h, "record")) && words.size() < 10) words.add(Json.str(h, "record"));
            return Json.obj("success", "true", "data", Json.arr(words));
        });
        r.post("/api/search_record", req -> {
            String u = req.requireUser();
            String rec = req.form().getOrDefault("record", "").trim();
            if (rec.isEmpty()) return Resp.json(400, Json.obj("success", "false", "data", Json.arr()));
            String type = req.q("record_type", "course");
            s.remove("search_history", h -> u.equals(Json.str(h, "username")) && rec.equals(Json.str(h, "record"))
                    && type.equals(Json.str(h, "record_type", "course")));
            s.add("search_history", Json.obj("username", u, "record", rec, "record_type", type, "created", Json.now()));
            s.add("search_log", Json.obj("username", u, "record", rec, "created", Json.now()));
            return Json.obj("success", "true", "data", Json.arr(rec));
        });
        r.delete("/api/search_record", req -> {
            String u = req.requireUser();
            String type = req.q("record_type", "course");
            int n = s.remove("search_history", h -> u.equals(Json.str(h, "username")) && type.equals(Json.str(h, "record_type", "course")));
            return Json.obj("success", "true", "deleted", n);
        });
    }

    // ---- the catalogue as one list of items ----------------------------------------------------------------

    /** Every item the catalogue searches: {id, kind, level_type, content_type, title, start, end, ...}. */
    static List<JsonObject> items(Store s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : s.list("courses")) {
            String id = Json.str(c, "id");
            int enrolled = Json.num(c, "enrolled_students", 0) + s.where("enrollments", e -> id.equals(Json.str(e, "course_id"))
                    && Json.bool(e, "is_active", true) && Json.str(e, "seeded", "").isEmpty()).size();
            out.add(Json.obj("id", id, "kind", "course", "level_type", Json.str(c, "level_type"), "content_type", "course",
                    "title", Json.str(c, "name"), "number", Json.str(c, "number"), "org", Json.str(c, "org"),
                    "start", Json.str(c, "start"), "end", Json.str(c, "end"), "classification", Json.str(c, "classification"),
                    "language", Json.str(c, "language"), "teachers", Json.str(c, "teachers"), "domain", Json.str(c, "domain"),
                    "price", Json.dbl(c, "price", 0), "enrolled", enrolled, "rate", Json.dbl(c, "favorable_rate", 0),
                    "certificate", Json.bool(c, "certificate_flag", false), "image", "/media/img/course/" + Json.str(c, "number") + ".png",
                    "description", Json.str(c, "short_description")));
        }
        for (JsonObject p : s.list("programs")) {
            String id = Json.str(p, "uuid");
            out.add(Json.obj("id", id, "kind", "program", "level_type", "Program", "content_type", "Program", "title", Json.str(p, "title"),
                    "start", "2024-01-01T00:00:00Z", "end", null, "classification", Json.str(p, "classification"), "language", "en",
                    "teachers", "", "domain", "example", "price", 0, "enrolled",
                    s.where("program_enrollments", e -> id.equals(Json.str(e, "uuid"))).size() * 10 + 50, "rate", 4.6,
                    "certificate", true, "image", "/media/img/program/" + id + ".png", "description", Json.str(p, "overview")));
        }
        for (JsonObject l : s.list("lives")) {
            out.add(Json.obj("id", Json.str(l, "uuid"), "kind", "live", "level_type", "livevideobroadcast", "content_type", "LIVE",
                    "title", Json.str(l, "title"), "start", Json.str(l, "start"), "end", Json.str(l, "end"), "classification", "",
                    "language", "en", "teachers", "", "domain", Json.str(l, "domain"), "price", Json.dbl(l, "price", 0),
                    "enrolled", Json.num(l, "audiences", 0), "rate", 0, "certificate", false,
                    "image", "/media/img/live/" + Json.str(l, "uuid") + ".png", "description", "", "status", Lives.status(l)));
        }
        for (JsonObject p : s.list("playbacks")) {
            out.add(Json.obj("id", Json.str(p, "uuid"), "kind", "playback", "level_type", "PLAYBACK", "content_type", "PLAYBACK",
                    "title", Json.str(p, "title"), "start", Json.str(p, "published"), "end", null, "classification", "",
                    "language", Json.str(p, "language"), "teachers", Json.str(p, "owner"), "domain", Json.str(p, "domain"),
                    "price", Json.dbl(p, "price", 0), "enrolled", Json.num(p, "plays", 0), "rate", 0, "certificate", false,
                    "image", "/media/img/playback/" + Json.str(p, "uuid") + ".png", "description", "", "live", Json.str(p, "live"),
                    "duration", Json.num(p, "duration", 0)));
        }
        for (JsonObject e : s.list("exams")) {
            out.add(Json.obj("id", Json.str(e, "id"), "kind", "exam", "level_type", "EXAM", "content_type", "EXAM", "title", Json.str(e, "name"),
                    "start", Json.str(e, "start"), "end", Json.str(e, "end"), "classification", "", "language", "en", "teachers", "",
                    "domain", "example", "price", Json.dbl(e, "price", 0),
                    "enrolled", s.where("exam_attempts", a -> Json.str(e, "id").equals(Json.str(a, "exam_id"))).size(), "rate", 0,
                    "certificate", Json.num(e, "is_certification", 0) == 1, "image", "/media/img/exam/" + Json.str(e, "id") + ".png",
                    "description", ""));
        }
        return out;
    }

    static JsonObject item(Store s, String id) {
        for (JsonObject it : items(s)) if (Json.str(it, "id").equals(id)) return it;
        return null;
    }

    /** The catalogue filtered and sorted by the request's q, exclude, app_selected_facets, domain, price, ordering. */
    static List<JsonObject> search(Store s, Req req) {
        String q = req.q("q", req.q("search_string", "")).trim().toLowerCase(Locale.ROOT);
        List<String> exclude = req.qAll("exclude");
        Map<String, List<String>> facets = new LinkedHashMap<>();
        for (String f : req.qAll("app_selected_facets")) addFacet(facets, f);
        for (String f : req.qAll("selected_facets")) addFacet(facets, f.replace("_exact", ""));
        if (req.q("level_type") != null) for (String v : req.qAll("level_type")) addFacet(facets, "level_type:" + v);
        String domain = req.q("domain");
        boolean paidOnly = "paid".equals(req.q("price"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : items(s)) {
            String lt = Json.str(it, "level_type");
            String ct = Json.str(it, "content_type");
            boolean excluded = false;
            for (String x : exclude) if (x.equalsIgnoreCase(lt) || x.equalsIgnoreCase(ct)) excluded = true;
            if (excluded) continue;
            if (!q.isEmpty() && !matches(it, q)) continue;
            if (domain != null && !domain.isEmpty() && !domain.equals(Json.str(it, "domain"))) continue;
            if (paidOnly && Json.dbl(it, "price", 0) <= 0) continue;
            boolean ok = true;
            for (Map.Entry<String, List<String>> f : facets.entrySet()) {
                String v = facetValue(it, f.getKey());
                boolean any = false;
                for (String want : f.getValue()) if (want.equalsIgnoreCase(v)) any = true;
                if (!any) ok = false;
            }
            if (!ok) continue;
            if (!q.isEmpty()) {
                it.addProperty("highlight", highlight(Json.str(it, "title"), q));
            }
            out.add(it);
        }
        sort(out, req.q("ordering", ""));
        return out;
    }

    private static void addFacet(Map<String, List<String>> facets, String f) {
        int i = f.indexOf(':');
        if (i <= 0) return;
        facets.computeIfAbsent(f.substring(0, i), k -> new ArrayList<>()).add(f.substring(i + 1));
    }

    static String facetValue(JsonObject it, String facet) {
        switch (facet) {
            case "level_type": return Json.str(it, "level_type");
            case "content_type": return Json.str(it, "content_type");
            case "certificate_flag": return String.valueOf(Json.bool(it, "certificate", false));
            case "language": return Json.str(it, "language");
            case "classification": case "category": case "subject": return Json.str(it, "classification");
            case "domain": return Json.str(it, "domain");
            case "price": return Json.dbl(it, "price", 0) > 0 ? "paid" : "free";
            default: return Json.str(it, facet);
        }
    }

    private static boolean matches(JsonObject it, String q) {
        for (String k : new String[]{"title", "number", "teachers", "classification", "description", "id"}) {
            if (Json.str(it, k, "").toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    static String highlight(String text, String q) {
        if (text == null) return null;
        int i = text.toLowerCase(Locale.ROOT).indexOf(q);
        if (q.isEmpty() || i < 0) return text;
        return text.substring(0, i) + "<em>" + text.substring(i, i + q.length()) + "</em>" + text.substring(i + q.length());
    }

    static void sort(List<JsonObject> items, String ordering) {
        if (ordering == null || ordering.isEmpty() || ordering.equals("default")) return;
        List<Comparator<JsonObject>> cs = new ArrayList<>();
        for (String f : ordering.split(",")) {
            boolean desc = f.startsWith("-");
            String key = desc ? f.substring(1) : f;
            Comparator<JsonObject> c;
            if (key.equals("enrolled_students") || key.equals("enrolled") || key.equals("play_counts")) {
                c = Comparator.comparingInt(o -> Json.num(o, "enrolled", 0));
            } else if (key.equals("favorable_rate")) {
                c = Comparator.comparingDouble(o -> Json.dbl(o, "rate", 0));
            } else if (key.equals("price")) {
                c = Comparator.comparingDouble(o -> Json.dbl(o, "price", 0));
            } else {
                String k = key.equals("start") || key.equals("status") ? key : "title";
                c = Comparator.comparing(o -> Json.str(o, k, ""));
            }
            cs.add(desc ? c.reversed() : c);
        }
        Comparator<JsonObject> all = cs.get(0);
        for (int i = 1; i < cs.size(); i++) all = all.thenComparing(cs.get(i));
        items.sort(all);
    }

    /** The facet names as the portal shows them (the category screen leaves "Course Type" and "Language" out). */
    private static final Map<String, String> LABELS = Map.of("classification", "Category", "level_type", "Course Type",
            "language", "Language", "certificate_flag", "Only Certificate");

    /** Facet counts over the hits: [{label: [{text, narrow_url, count, sub_list}]}, ...]. */
    static JsonArray facets(Store s, List<JsonObject> hits) {
        JsonArray fields = new JsonArray();
        for (String facet : new String[]{"classification", "level_type", "language", "certificate_flag"}) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            JsonArray seedValues = Json.a(Json.o(s.db, "classifications"), facet);
            for (String v : Json.strings(seedValues)) counts.put(v, 0);
            for (JsonObject it : hits) {
                String v = facetValue(it, facet);
                if (v == null || v.isEmpty()) continue;
                counts.put(v, counts.getOrDefault(v, 0) + 1);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                list.add(Json.obj("text", e.getKey(), "narrow_url", facet + ":" + e.getKey(), "count", e.getValue(), "sub_list", Json.arr()));
            }
            fields.add(Json.obj(LABELS.get(facet), list));
        }
        return fields;
    }

    /** Search words ranked by how often users saved them, then the seeded hot words. */
    static List<String> hotWords(Store s) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject h : s.list("search_log")) counts.merge(Json.str(h, "record"), 1, Integer::sum);
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : ranked) if (out.size() < 10) out.add(e.getKey());
        for (String w : Json.strings(s.arr("hot_words"))) if (!out.contains(w) && out.size() < 10) out.add(w);
        return out;
    }

    static List<JsonObject> render(Store s, Req req, List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : items) out.add(searchResult(s, req, it));
        return out;
    }

    /** A price in every key style the app's price models read. */
    static JsonObject price(String resourceId, String name, double amount) {
        JsonObject mode = Json.obj("currency", "CNY", "price", amount, "show_price", amount, "expires", null, "bulk_sku", null, "slug", "paid");
        JsonObject p = Json.obj("resource_id", resourceId, "name", name, "price", String.format(Locale.US, "%.2f", amount),
                "priceNumber", amount, "price_number", amount, "currency", "CNY", "modes", amount > 0 ? Json.arr(mode) : Json.arr());
        return p;
    }

    /** One hit in SearchResultData.SearchResult's shape. */
    static JsonObject searchResult(Store s, Req req, JsonObject it) {
        String id = Json.str(it, "id");
        String image = req.baseUrl + Json.str(it, "image");
        JsonObject o = Json.obj("key", id, "uuid", id, "title", Json.str(it, "title"), "start", Json.str(it, "start"), "end", Json.str(it, "end"),
                "level_type", Json.str(it, "level_type"), "content_type", Json.str(it, "content_type"), "number", Json.str(it, "number"),
                "card_image_url", image, "card_image", image, "compress_card_image", image, "image_id", id,
                "favorable_rate", Json.dbl(it, "rate", 0), "enrolled_students", Json.num(it, "enrolled", 0),
                "certificate_flag", Json.bool(it, "certificate", false), "teachers_name", Json.str(it, "teachers"),
                "course_runs", Json.arr(id + "###" + Json.str(it, "title")), "course_run_titles", Json.arr(Json.str(it, "title")),
                "price", price(id, Json.str(it, "title"), Json.dbl(it, "price", 0)), "domain", Json.str(it, "domain"));
        if (it.has("highlight")) o.add("highlighted", Json.obj("title", Json.arr(Json.str(it, "highlight")), "teachers_name", Json.arr()));
        String kind = Json.str(it, "kind");
        if (kind.equals("live") || kind.equals("playback")) {
            String liveId = kind.equals("live") ? id : Json.str(it, "live");
            JsonObject live = s.find("lives", "uuid", liveId);
            o.addProperty("live_id", liveId);
            o.addProperty("live_name", live == null ? Json.str(it, "title") : Json.str(live, "title"));
            o.addProperty("live_status", live == null ? 0 : Lives.statusCode(live));
            o.addProperty("live_audiences", live == null ? 0 : Json.num(live, "audiences", 0));
            o.addProperty("watch_mode", live == null ? 0 : Json.num(live, "watch_mode", 0));
            o.addProperty("toggle_about", live != null && Json.bool(live, "toggle_about", false));
            o.addProperty("video_url", kind.equals("playback") ? req.baseUrl + Media.HLS_PLAYLIST : null);
            o.addProperty("play_counts", Json.num(it, "enrolled", 0));
            o.addProperty("duration", Json.num(it, "duration", 0));
        }
        return o;
    }

    /** CourseInfoBean's shape (search by ids). */
    static JsonObject courseInfo(Req req, JsonObject it) {
        String id = Json.str(it, "id");
        JsonObject o = Json.obj("key", id, "uuid", id, "title", Json.str(it, "title"), "start", Json.str(it, "start"),
                "end", Json.str(it, "end"), "duration", Json.num(it, "duration", 0), "watch_mode", 0,
                "video_url", "playback".equals(Json.str(it, "kind")) ? req.baseUrl + Media.HLS_PLAYLIST : "",
                "content_type", Json.str(it, "content_type"), "aggregation_key", id);
        // search_by_ids is read by a plain Gson (camelCase fields), selected_courses by a deserializer (snake keys)
        Json.both(o, "start_time", Json.str(it, "start"));
        Json.both(o, "level_type", Json.str(it, "level_type"));
        Json.both(o, "card_image_url", req.baseUrl + Json.str(it, "image"));
        return o;
    }

    static List<String> sortedCopy(List<String> in) {
        List<String> out = new ArrayList<>(in);
        Collections.sort(out);
        return out;
    }
}

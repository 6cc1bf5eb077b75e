/*
 * Stand-in for the learning portal (not the real server): courses. Course info and classes, the block tree (outline),
 * completion, last-visited units, video positions, notes, grades and progress, handouts and updates, evaluations.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The course paths of CourseService and CService (RalmeRen forms and the ProxyForText/edx forms). */
final class Courses {
    private Courses() {
    }

    static void register(Router r, Store s) {
        r.get("/api/courses/v1/courses/{course_id}", req -> classDetail(s, req, s.courseOr404(req.param("course_id")), req.user()));
        r.get("/api/courses/v1/course_classes", req -> introduce(s, req, req.q("course_key", req.q("course_id"))));
        r.get("/api/courses/v1/blocks", req -> {
            String cid = req.q("course_id");
            s.courseOr404(cid);
            String u = req.user();
            if (u != null && Home.enrollment(s, u, cid) == null && !Json.bool(s.user(u), "is_staff", false)) {
                return Resp.error(403, "You are not enrolled in this course.");
            }
            return structure(s, req, cid, u, false);
        });
        r.get("/api/courses/v1/trial/{course_id}", req -> {
            JsonObject c = s.courseOr404(req.param("course_id"));
            if (!Json.bool(c, "allow_trial", false)) return Resp.error(403, "This course has no trial.");
            return structure(s, req, req.param("course_id"), req.user(), true);
        });
        r.get("/api/mobile/v0.5/api/courses/v1/chapters/{course_id}", req -> structure(s, req, req.param("course_id"), req.user(), false));
        r.get("/api/mobile/v0.5/api/courses/v1/completed_blocks/{course_id}", req ->
                Json.arr(completed(s, req.requireUser(), s.courseOr404(req.param("course_id")).get("id").getAsString())));
        r.get("/api/mobile/v0.5/course_info/{course_id}/updates", req -> {
            JsonObject c = s.courseOr404(req.param("course_id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : Json.objects(Json.a(c, "updates"))) out.add(Json.obj("id", Json.num(u, "id", 0), "date", Json.str(u, "date"), "content", Json.str(u, "content"), "status", "visible"));
            out.sort(Comparator.comparing((JsonObject o) -> Json.str(o, "date", "")).reversed());
            return Json.arr(out);
        });
        r.get("/api/mobile/v0.5/course_info/{course_id}/handouts", req ->
                Json.obj("handouts_html", Json.str(s.courseOr404(req.param("course_id")), "handouts", "")));
        // completion (RalmeRen and proxy forms)
        for (String prefix : new String[]{"/courses", "/ProxyForText/edx/api/html_submit/v1/courses"}) {
            r.post(prefix + "/{course_id}/xblock/{block_id}/handler/xmodule_handler/get_completion", req -> {
                String u = req.requireUser();
                String key = req.form().getOrDefault("usage_key", req.param("block_id"));
                boolean done = isComplete(s, u, req.param("course_id"), key);
                return Json.obj("complete", done, "completion", done ? 1 : 0);
            });
            r.post(prefix + "/{course_id}/xblock/{block_id}/handler/publish_completion", req -> publishCompletion(s, req, req.requireUser()));
            r.post(prefix + "/{course_id}/xblock/{block_id}/handler_noauth/publish_completion", req -> {
                String u = req.user();
                if (u == null) u = Json.str(req.json(), "username");
                if (u == null || s.user(u) == null) return Resp.error(401, "Unknown user.");
                return publishCompletion(s, req, u);
            });
        }
        // last visited
        r.get("/api/mobile/v0.5/users/{username}/course_status_info/{course_id}", req -> lastAccessed(s, self(req), req.param("course_id")));
        r.patch("/api/mobile/v0.5/users/{username}/course_status_info/{course_id}", req -> {
            JsonObject b = req.json();
            String module = Json.str(b, "last_visited_module_id", Json.str(b, "lastVisitedModuleId"));
            return saveLastAccessed(s, self(req), req.param("course_id"), module);
        });
        r.get("/ProxyForText/edx/v1/users/{username}/course_status_info/{course_id}", req -> lastAccessed(s, self(req), req.param("course_id")));
        r.get("/ProxyForText/edx/v1/users/{userName}/course_process_save/{courseId}", req -> {
            String u = req.requireUser();
            if (!u.equals(req.param("userName"))) throw Resp.forbidden("Not your record.");
            return saveLastAccessed(s, u, req.param("courseId"), req.q("last_visited_module_id"));
        });
        // video positions
        r.get("/ProxyForText/edx/api/html_submit/v1/courses/{course_id}/xblock/{block_id}/handler/get_user_video_info", req -> {
            JsonObject p = position(s, req.requireUser(), req.param("course_id"), req.param("block_id"));
            return Json.obj("last_time", p == null ? 0 : Json.dbl(p, "time", 0), "last_speed", p == null ? 1 : Json.dbl(p, "speed", 1));
        });
        r.post("/ProxyForText/edx/api/html_submit/v1/courses/{course_id}/xblock/{block_id}/handler/save_user_video_time", req -> {
            String u = req.requireUser();
            JsonObject b = req.json();
            JsonObject p = position(s, u, req.param("course_id"), req.param("block_id"));
            if (p == null) {
                p = Json.obj("username", u, "course_id", req.param("course_id"), "block_id", req.param("block_id"));
                s.add("video_positions", p);
            }
            p.addProperty("time", Json.dbl(b, "currentTime", 0));
            if (b.has("speed")) p.addProperty("speed", Json.dbl(b, "speed", 1));
            p.addProperty("saved", Json.now());
            return Json.obj("success", true, "last_time", Json.dbl(p, "time", 0));
        });
        // notes
        r.get("/edxnotes/api/v1/search", req -> {
            String u = req.requireUser();
            String cid = req.q("course_id", "");
            String usage = req.q("usage_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : notesOf(s, u, cid)) if (usage == null || usage.equals(Json.str(n, "usage_id"))) out.add(note(s, n));
            return Json.arr(out);
        });
        r.get("/courses/{course_id}/edxnotes/notes", req -> {
            String u = req.requireUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : notesOf(s, u, req.param("course_id"))) out.add(note(s, n));
            return Json.page(req, out, req.qi("page", 1), req.qi("page_size", 25));
        });
        r.post("/edxnotes/api/v1/annotations", req -> {
            String u = req.requireUser();
            JsonObject b = req.json();
            String cid = Json.str(b, "courseId", Json.str(b, "course_id"));
            String usage = Json.str(b, "usageId", Json.str(b, "usage_id"));
            if (cid == null || usage == null) return Resp.error(400, "courseId and usageId are required");
            JsonObject n = Json.obj("id", s.newId("n"), "user", u, "course_id", cid, "usage_id", usage, "quote", Json.str(b, "quote", ""),
                    "text", Json.str(b, "text", ""), "tags", b.has("tags") && b.get("tags").isJsonArray() ? b.get("tags") : new JsonArray(),
                    "created", Json.now(), "updated", Json.now());
            s.add("notes", n);
            return note(s, n);
        });
        r.put("/edxnotes/api/v1/annotations/{id}", req -> {
            JsonObject n = ownNote(s, req);
            JsonObject b = req.json();
            if (b.has("text")) n.add("text", b.get("text"));
            if (b.has("quote") && !b.get("quote").isJsonNull()) n.add("quote", b.get("quote"));
            if (b.has("tags") && b.get("tags").isJsonArray()) n.add("tags", b.get("tags"));
            n.addProperty("updated", Json.now());
            return note(s, n);
        });
        r.delete("/edxnotes/api/v1/annotations/{id}", req -> {
            JsonObject n = ownNote(s, req);
            s.remove("notes", x -> x == n);
            return Resp.empty(204);
        });
        r.delete("/edxnotes/api/v1/del_annotations", req -> {
            String u = req.requireUser();
            List<String> ids = Json.strings(Json.a(req.json(), "annotation_ids"));
            s.remove("notes", x -> u.equals(Json.str(x, "user")) && ids.contains(Json.str(x, "id")));
            return Resp.empty(204);
        });
        // grades
        r.get("/api/progress", req -> grade(s, req, req.q("course_id"), req.q("username", req.requireUser())));
        r.get("/api/grades", req -> {
            String u = req.q("username", req.requireUser());
            return Json.obj("percentage", String.valueOf(progressPercent(s, u, req.q("course_id"))), "username", u, "course_id", req.q("course_id"));
        });
        Evaluations.register(r, s);
    }

    /** The path's user, which must be the caller. */
    private static String self(Req req) {
        String u = req.requireUser();
        String p = req.param("username");
        if (p != null && !p.equals(u)) throw Resp.forbidden("Not your record.");
        return u;
    }

    static String runStatus(JsonObject c) {
        long now = System.currentTimeMillis();
        if (Json.parseIso(Json.str(c, "start")) > now) return "not_start";
        String end = Json.str(c, "end");
        if (end != null && Json.parseIso(end) > 0 && Json.parseIso(end) < now) return "has_ended";
        return "in_progress";
    }

    // ---- completion ---------------------------------------------------------------------------------------

    static List<String> completed(Store s, String u, String cid) {
        List<String> out = new ArrayList<>();
        for (JsonObject c : s.where("completions", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "course_id")))) {
            out.add(Json.str(c, "block_id"));
        }
        // containers all of whose leaves are done count as done too
        LinkedHashMap<String, JsonObject> blocks = s.blocks.get(cid);
        if (blocks != null) {
            List<String> list = new ArrayList<>(blocks.keySet());
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject b = blocks.get(list.get(i));
                JsonArray kids = Json.a(b, "children");
                if (kids.size() == 0 || out.contains(list.get(i))) continue;
                boolean all = true;
                for (String k : Json.strings(kids)) if (!out.contains(k)) all = false;
                if (all) out.add(list.get(i));
            }
        }
        return out;
    }

    static boolean isComplete(Store s, String u, String cid, String blockId) {
        return completed(s, u, cid).contains(blockId);
    }

    static int progressPercent(Store s, String u, String cid) {
        if (cid == null || !s.blocks.containsKey(cid)) return 0;
        List<JsonObject> leaves = s.leaves(cid);
        if (leaves.isEmpty()) return 0;
        List<String> done = completed(s, u, cid);
        int n = 0;
        for (JsonObject l : leaves) if (done.contains(Json.str(l, "id"))) n++;
        return (int) Math.floor(n * 100.0 / leaves.size());
    }

    static void complete(Store s, String u, String cid, String blockId) {
        if (isComplete(s, u, cid, blockId)) return;
        s.add("completions", Json.obj("username", u, "course_id", cid, "block_id", blockId, "time", Json.now()));
        if (progressPercent(s, u, cid) >= 100) Commerce.issueCertificate(s, u, "course", cid);
    }

    private static Object publishCompletion(Store s, Req req, String u) {
        String cid = req.param("course_id");
        s.courseOr404(cid);
        JsonObject b = req.json();
        String key = Json.str(b, "block_key", req.param("block_id"));
        double completion = Json.dbl(b, "completion", 1);
        JsonObject blk = s.block(key);
        if (blk == null) blk = s.block(req.param("block_id"));
        if (blk == null) return Resp.error(404, "No such block: " + key);
        if (completion >= 1) {
            List<String> targets = new ArrayList<>();
            if (Json.a(blk, "children").size() == 0) targets.add(Json.str(blk, "id"));
            else for (String k : Json.strings(Json.a(blk, "children"))) targets.add(k);
            for (String t : targets) complete(s, u, cid, t);
        }
        return Json.obj("result", "ok", "block_key", Json.str(blk, "id"), "completion", completion);
    }

    // ---- last visited, positions ----------------------------------------------------------------------------

    private static JsonObject lastAccessed(Store s, String u, String cid) {
        JsonObject lv = s.first("last_visited", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "course_id")));
        String module = lv == null ? "" : Json.str(lv, "module_id");
        return Json.obj("last_visited_module_id", module, "last_visited_module_path", Json.arr(path(s, module)),
                "modification_date", lv == null ? null : Json.str(lv, "date"));
    }

    private static JsonObject saveLastAccessed(Store s, String u, String cid, String module) {
        s.courseOr404(cid);
        if (module == null || s.block(module) == null) throw Resp.badRequest("Unknown module: " + module);
        JsonObject lv = s.first("last_visited", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "course_id")));
        if (lv == null) {
            lv = Json.obj("username", u, "course_id", cid);
            s.add("last_visited", lv);
        }
        lv.addProperty("module_id", module);
        lv.addProperty("date", Json.now());
        return lastAccessed(s, u, cid);
    }

    /** The block and its ancestors, deepest first (the portal's last_visited_module_path order). */
    static List<String> path(Store s, String blockId) {
        List<String> out = new ArrayList<>();
        JsonObject b = blockId == null ? null : s.block(blockId);
        while (b != null) {
            out.add(Json.str(b, "id"));
            String p = Json.str(b, "parent");
            b = p == null ? null : s.block(p);
        }
        return out;
    }

    private static JsonObject position(Store s, String u, String cid, String blockId) {
        return s.first("video_positions", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "course_id"))
                && blockId.equals(Json.str(x, "block_id")));
    }

    // ---- notes ------------------------------------------------------------------------------------------

    private static List<JsonObject> notesOf(Store s, String u, String cid) {
        List<JsonObject> out = s.where("notes", n -> u.equals(Json.str(n, "user")) && (cid.isEmpty() || cid.equals(Json.str(n, "course_id"))));
        out.sort(Comparator.comparing((JsonObject n) -> Json.str(n, "updated", Json.str(n, "created", ""))).reversed());
        return out;
    }

    private static JsonObject ownNote(Store s, Req req) {
        String u = req.requireUser();
        JsonObject n = s.find("notes", "id", req.param("id"));
        if (n == null) throw Resp.notFound("note " + req.param("id"));
        if (!u.equals(Json.str(n, "user"))) throw Resp.forbidden("Not your note.");
        return n;
    }

    static JsonObject note(Store s, JsonObject n) {
        JsonObject blk = s.block(Json.str(n, "usage_id"));
        JsonObject unit = blk == null ? null : s.block(Json.str(blk, "parent"));
        JsonObject o = Json.obj("id", Json.str(n, "id"), "quote", Json.str(n, "quote"), "text", Json.str(n, "text"),
                "created", Json.millis(Json.str(n, "created")), "updated", Json.millis(Json.str(n, "updated", Json.str(n, "created"))),
                "tags", n.has("tags") ? n.get("tags") : new JsonArray(), "user", Json.str(n, "user"),
                "unit", Json.obj("displayName", unit == null ? "" : Json.str(unit, "display_name"), "display_name", unit == null ? "" : Json.str(unit, "display_name")));
        Json.both(o, "course_id", Json.str(n, "course_id"));
        Json.both(o, "usage_id", Json.str(n, "usage_id"));
        return o;
    }

    // ---- course info ------------------------------------------------------------------------------------

    static JsonObject classDetail(Store s, Req req, JsonObject c, String u) {
        String cid = Json.str(c, "id");
        String image = req.baseUrl + "/media/img/course/" + Json.str(c, "number") + ".png";
        JsonObject spoc = Json.o(c, "spoc");
        JsonArray schedules = new JsonArray();
        int i = 0;
        for (JsonObject sc : Json.objects(Json.a(spoc, "schedules"))) {
            final int idx = i;
            String scheduleId = cid + "-schedule-" + idx;
            // schedule times carry milliseconds ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), the form the app parses them in
            JsonObject o = Json.obj("index", i, "uuid", scheduleId, "name", Json.str(sc, "name"), "start_time", Json.millis(Json.str(sc, "start_time")),
                    "end_time", Json.millis(Json.str(sc, "end_time")), "location", Json.str(sc, "location"));
            JsonObject answered = u == null ? null : s.first("survey_answers", x -> u.equals(Json.str(x, "username"))
                    && cid.equals(Json.str(x, "aggregation_key")) && scheduleId.equals(Json.str(x, "item_key")));
            if (answered != null) o.add("surveyStatus", Spoc.surveyStatus(answered));
            schedules.add(o);
            i++;
        }
        boolean enrolled = u != null && Home.enrollment(s, u, cid) != null;
        return Json.obj("course_id", cid, "id", cid, "name", Json.str(c, "name"), "number", Json.str(c, "number"), "org", Json.str(c, "org"),
                "short_description", Json.str(c, "short_description"), "overview", Json.str(c, "overview"), "effort", Json.str(c, "effort"),
                "start", Json.str(c, "start"), "end", Json.str(c, "end"), "enrollment_start", Json.str(c, "start"), "enrollment_end", Json.str(c, "end"),
                "start_display", Json.str(c, "start"), "start_type", "timestamp", "pacing", "instructor", "language", Json.str(c, "language"),
                "invitation_only", false, "hidden", false, "in_invite_group", enrolled, "is_active", enrolled,
                "is_course_staff", u != null && Json.bool(s.user(u), "is_staff", false), "mobile_available", true,
                "course_status", runStatus(c), "certificate_flag", Json.bool(c, "certificate_flag", false), "allow_trial", Json.bool(c, "allow_trial", false),
                "edxnotes_enable", Json.bool(c, "edxnotes_enable", false), "domainName", Json.str(c, "domain"), "level_type", Json.str(c, "level_type"),
                "blocks_url", req.baseUrl + "/api/courses/v1/blocks/?course_id=" + Web.enc(cid),
                "media", Json.obj("course_image", Json.obj("uri", image, "name", "Course image"),
                        "course_video", req.baseUrl + Media.MP4, "image", Json.obj("raw", image, "small", image, "large", image)),
                "price", Catalog.price(cid, Json.str(c, "name"), Json.dbl(c, "price", 0)),
                "spoc_policy", "SPOC".equals(Json.str(c, "level_type"))
                        ? Json.obj("enable", true, "location", Json.str(spoc, "location"), "schedules", schedules) : null);
    }

    /** CourseIntroducelInfo: the course and its classes (runs); one run per course here. */
    private static Object introduce(Store s, Req req, String key) {
        // the app asks by course key (org+number, e.g. "Soltenex+CLOUD101"): its class run is the course-v1 id
        JsonObject found = key == null ? null : s.first("courses", x -> Store.courseKey(Json.str(x, "id")).startsWith(key + "+"));
        JsonObject c = found != null ? found : s.courseOr404(key);
        String cid = Json.str(c, "id");
        String u = req.user();
        JsonObject run = classDetail(s, req, c, u);
        boolean enrolled = u != null && Home.enrollment(s, u, cid) != null;
        JsonObject o = Json.obj("title", Json.str(c, "name"), "status", runStatus(c), "domain_name", Json.str(c, "domain"),
                "courseRuns", Json.arr(run), "course_runs", Json.arr(run), "has_class_enrolled", enrolled, "enrolled", enrolled);
        Json.both(o, "class_id", cid);
        return o;
    }

    // ---- the block tree -----------------------------------------------------------------------------------

    /** CourseStructureV1Model: {root, blocks: {id: block}}. */
    static JsonObject structure(Store s, Req req, String cid, String u, boolean trial) {
        JsonObject c = s.courseOr404(cid);
        LinkedHashMap<String, JsonObject> blocks = s.blocksOf(cid);
        List<String> done = u == null ? new ArrayList<>() : completed(s, u, cid);
        JsonObject out = new JsonObject();
        String root = null;
        for (Map.Entry<String, JsonObject> e : blocks.entrySet()) {
            JsonObject b = e.getValue();
            if (root == null) root = e.getKey();
            out.add(e.getKey(), renderBlock(s, req, c, b, done, trial));
        }
        return Json.obj("root", root, "blocks", out, "course_id", cid);
    }

    static JsonObject renderBlock(Store s, Req req, JsonObject c, JsonObject b, List<String> done, boolean trial) {
        String id = Json.str(b, "id");
        String cid = Json.str(c, "id");
        String type = Json.str(b, "type");
        JsonObject seed = Json.o(b, "seed");
        String url = req.baseUrl + "/xblock/" + id;
        int videos = 0;
        List<String> desc = new ArrayList<>();
        collect(s, b, desc);
        for (String d : desc) {
            JsonObject db = s.block(d);
            if (db != null && isVideo(Json.str(db, "type"))) videos++;
        }
        JsonObject o = Json.obj("id", id, "block_id", Json.str(b, "block_id"), "type", type, "display_name", Json.str(b, "display_name"),
                "graded", "problem".equals(type) || "exam".equals(type), "format", "problem".equals(type) ? "Homework" : null, "due", null,
                "student_view_url", url, "lms_web_url", req.baseUrl + "/courses/" + cid + "/jump_to/" + id, "web_url", url,
                "student_view_multi_device", !"problem".equals(type), "children", Json.a(b, "children"), "descendants", Json.arr(desc),
                "block_counts", Json.obj("video", videos), "course_id", cid, "completion", done.contains(id) ? 1 : 0,
                "complete", done.contains(id), "allow_trial", trial || Json.bool(c, "allow_trial", false) && "c1".equals(chapterOf(b)));
        JsonObject data = studentViewData(s, req, c, b, seed);
        if (data != null) o.add("student_view_data", data);
        return o;
    }

    private static String chapterOf(JsonObject b) {
        String bid = Json.str(b, "block_id", "");
        return bid.startsWith("c") ? bid.replaceAll("^(c\\d+).*", "$1") : "";
    }

    private static void collect(Store s, JsonObject b, List<String> out) {
        for (String k : Json.strings(Json.a(b, "children"))) {
            out.add(k);
            JsonObject kb = s.block(k);
            if (kb != null) collect(s, kb, out);
        }
    }

    static boolean isVideo(String type) {
        return "videojs".equals(type) || "flowplayer".equals(type) || "video".equals(type);
    }

    static String videoId(JsonObject c, JsonObject b) {
        return Json.str(c, "number", "c").toLowerCase(Locale.ROOT) + "-" + Json.str(b, "block_id");
    }

    private static JsonObject studentViewData(Store s, Req req, JsonObject c, JsonObject b, JsonObject seed) {
        String type = Json.str(b, "type");
        String base = req.baseUrl;
        if (isVideo(type)) {
            String vid = videoId(c, b);
            boolean audio = Json.bool(seed, "audio", false);
            String hls = base + Media.HLS_PLAYLIST;
            return Json.obj("video_id", vid, "video_url", base + Media.MP4, "duration", Json.num(seed, "duration", 6), "only_on_web", false,
                    "product_time", Json.num(seed, "duration", 6), "thumbnail_url", base + "/media/img/video/" + vid + ".png",
                    "image_url", base + "/media/img/video/" + vid + ".png", "audio_url", base + Media.MP3,
                    "high_url", hls, "medium_url", base + Media.MP4, "low_url", base + Media.MP4, "extreme_url", hls,
                    "play_mode", audio ? "audio" : "video", "transcripts", Json.obj("en", base + "/media/transcript/" + vid + ".srt"),
                    "children", Json.arr(), "encoded_videos", Json.obj("mobile_low", Json.obj("url", base + Media.MP4, "file_size", 30000),
                            "hls", Json.obj("url", hls, "file_size", 0)));
        }
        switch (type) {
            case "discussion":
                return Json.obj("topic_id", Discussions.topicIdOf(b), "topicId", Discussions.topicIdOf(b));
            case "pdf": {
                String key = "pdf/" + Json.str(c, "number") + "-" + Json.str(b, "block_id") + ".pdf";
                return Json.obj("doc_id", key, "doc_key", key, "object_key", key, "objectKey", key, "file_url", base + "/media/" + key,
                        "url", base + "/media/" + key, "name", Json.str(b, "display_name") + ".pdf");
            }
            case "exam":
                return Json.obj("exam_id", Json.str(seed, "exam_id"), "examId", Json.str(seed, "exam_id"));
            case "html":
                return Json.obj("mobile_available", true, "mobileAvailable", true, "last_modified", Json.str(c, "start"));
            case "live":
                return Json.obj("live_id", Json.str(seed, "live_id"));
            default:
                return null;
        }
    }

    // ---- grades -----------------------------------------------------------------------------------------

    private static Object grade(Store s, Req req, String cid, String u) {
        s.courseOr404(cid);
        String me = req.requireUser();
        if (!me.equals(u) && !Json.bool(s.user(me), "is_staff", false)) throw Resp.forbidden("Not your grades.");
        List<String> done = completed(s, u, cid);
        JsonArray summary = new JsonArray();
        double earnedAll = 0;
        double possibleAll = 0;
        for (JsonObject ch : s.blocksOf(cid).values()) {
            if (!"chapter".equals(Json.str(ch, "type"))) continue;
            JsonArray sections = new JsonArray();
            for (String sq : Json.strings(Json.a(ch, "children"))) {
                JsonObject sqb = s.block(sq);
                List<String> desc = new ArrayList<>();
                collect(s, sqb, desc);
                int possible = 0;
                int earned = 0;
                for (String d : desc) {
                    JsonObject db = s.block(d);
                    String t = Json.str(db, "type");
                    if (!"problem".equals(t) && !"exam".equals(t)) continue;
                    possible++;
                    if (done.contains(d)) earned++;
                }
                earnedAll += earned;
                possibleAll += possible;
                JsonObject sec = Json.obj("display_name", Json.str(sqb, "display_name"), "section_graded", possible > 0,
                        "all_total.earned", earned, "all_total.possible", possible, "url_name", Json.str(sqb, "block_id"));
                sections.add(sec);
            }
            summary.add(Json.obj("display_name", Json.str(ch, "display_name"), "url_name", Json.str(ch, "block_id"), "sections", sections));
        }
        double percent = possibleAll == 0 ? progressPercent(s, u, cid) / 100.0 : earnedAll / possibleAll;
        percent = Math.round(percent * 100) / 100.0;
        return Json.obj("grade_summary", Json.obj("percent", percent, "grade", percent >= 0.6 ? "Pass" : null),
                "grade_cutoffs", Json.obj("Pass", 0.6), "passed", percent >= 0.6, "courseware_summary", summary);
    }

    static JsonElement none() {
        return new JsonObject();
    }
}

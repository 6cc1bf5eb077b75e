/*
 * Stand-in for the learning portal (not the real server): the home page's data and "my learning": banners,
 * enrolments (courses, SPOCs), un-enrolling, favourites, my exams and my programs.
 */
package portal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** /api/get_banners, /api/mobile/v0.5/users/{u}/course_enrollments, /change_enrollment, /api/enrollment/v1/enrollment, /api/favorites/... */
final class Home {
    /** The portal's public address: links the app routes by MatchUtil's host patterns name it. */
    static final String PUBLIC_URL = "https://portal.example";

    private Home() {
    }

    static void register(Router r, Store s) {
        r.get("/api/get_banners", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : s.list("banners")) {
                out.add(Json.obj("pk", Json.num(b, "pk", 0), "model", "banner.banner", "fields",
                        Json.obj("pic_url", req.baseUrl + Json.str(b, "pic"), "action_url", PUBLIC_URL + Json.str(b, "action"),
                                "name", Json.str(b, "name"), "description", Json.str(b, "description"))));
            }
            return Json.of(Json.GSON.toJson(Json.arr(out))); // the list's JSON text as one JSON string, as the app reads it
        });
        r.get("/api/mobile/v0.5/users/{username}/course_enrollments", req -> enrollments(s, req));
        r.post("/change_enrollment", req -> {
            String u = req.requireUser();
            String cid = req.form().getOrDefault("course_id", "");
            String action = req.form().getOrDefault("enrollment_action", "enroll");
            s.courseOr404(cid);
            if ("unenroll".equals(action)) {
                if (s.remove("enrollments", e -> u.equals(Json.str(e, "username")) && cid.equals(Json.str(e, "course_id"))) == 0) {
                    return Resp.error(400, "You are not enrolled in this course.");
                }
            } else {
                enroll(s, u, cid);
            }
            return Resp.plain("");
        });
        r.post("/api/enrollment/v1/enrollment", req -> {
            String u = req.requireUser();
            JsonObject b = req.json();
            JsonObject details = b.has("courseDetails") ? Json.o(b, "courseDetails") : Json.o(b, "course_details");
            String cid = Json.str(details, "courseId", Json.str(details, "course_id", Json.str(b, "course_id")));
            JsonObject c = s.courseOr404(cid);
            if (Json.dbl(c, "price", 0) > 0 && !Commerce.paid(s, u, cid)) {
                return Resp.error(403, "This course must be bought before enrolling.");
            }
            JsonObject e = enroll(s, u, cid);
            return Json.obj("created", Json.str(e, "created"), "mode", Json.str(e, "mode"), "is_active", true,
                    "course_details", Json.obj("course_id", cid, "course_name", Json.str(c, "name")), "user", u);
        });
        r.get("/api/enrollment/v1/enrollment/{course_id}", req -> {
            String u = req.requireUser();
            JsonObject e = enrollment(s, u, req.param("course_id"));
            if (e == null) return Resp.empty(200);
            return Json.obj("created", Json.str(e, "created"), "mode", Json.str(e, "mode"), "is_active", true, "user", u);
        });
        r.get("/api/mobile/v0.5/v1/enrollments_info/{username}", req -> {
            String u = req.requireUser();
            List<JsonObject> out = new ArrayList<>();
            for (String id : req.qAll("ids")) {
                JsonObject e = enrollment(s, u, id);
                JsonObject detail = Json.obj("course_id", id, "courseId", id);
                out.add(Json.obj("classDetail", detail, "class_detail", detail, "isActive", e != null, "is_active", e != null,
                        "created", e == null ? null : Json.str(e, "created")));
            }
            return Json.arr(out);
        });
        // favourites
        r.get("/api/favorites/{username}/favoriteDetail", req -> {
            String u = req.requireUser();
            String id = req.q("id", "");
            JsonObject f = s.first("favorites", x -> u.equals(Json.str(x, "username")) && id.equals(Json.str(x, "id")));
            return favorite(s, req, f != null ? f : Json.obj("username", u, "id", id, "type", req.q("type", "course"), "active", false));
        });
        r.post("/api/favorites/{username}/favoriteDetail", req -> {
            String u = req.requireUser();
            JsonObject b = req.json();
            String id = Json.str(b, "id", "");
            if (id.isEmpty()) return Resp.error(400, "id is required");
            JsonObject f = s.first("favorites", x -> u.equals(Json.str(x, "username")) && id.equals(Json.str(x, "id")));
            if (f == null) {
                f = Json.obj("username", u, "id", id, "type", Json.str(b, "type", "course"), "created", Json.now());
                s.add("favorites", f);
            }
            f.addProperty("active", true);
            f.addProperty("modified", Json.now());
            return favorite(s, req, f);
        });
        r.patch("/api/favorites/{username}/favoriteDetail", req -> {
            String u = req.requireUser();
            String id = Json.str(req.json(), "id", "");
            int n = s.remove("favorites", x -> u.equals(Json.str(x, "username")) && id.equals(Json.str(x, "id")));
            return Json.obj("success", n > 0, "id", id, "is_active", false);
        });
        r.get("/api/favorites/{username}/favoritesList", req -> {
            String u = req.requireUser();
            String type = req.q("type", "");
            List<JsonObject> mine = s.where("favorites", x -> u.equals(Json.str(x, "username")) && typeMatches(s, x, type));
            mine.sort(Comparator.comparing((JsonObject x) -> Json.str(x, "created", "")).reversed());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : mine) out.add(favorite(s, req, f));
            return Json.page(req, out, req.qi("page", 1), req.qi("page_size", 10));
        });
        r.get("/api/indep_exam/getUserExamination", req -> Exams.myExams(s, req));
        r.get("/dashboard/programs/list", req -> Programs.myPrograms(s, req));
    }

    static JsonObject enrollment(Store s, String u, String cid) {
        return s.first("enrollments", e -> u.equals(Json.str(e, "username")) && cid.equals(Json.str(e, "course_id")));
    }

    static JsonObject enroll(Store s, String u, String cid) {
        JsonObject e = enrollment(s, u, cid);
        if (e == null) {
            e = Json.obj("username", u, "course_id", cid, "created", Json.now(), "mode", "audit");
            s.add("enrollments", e);
            JsonObject c = s.course(cid);
            Messages.notify(s, u, "enrolled", "Enrolled", "You enrolled in " + Json.str(c, "name") + ".", Json.obj("course_id", cid));
        }
        return e;
    }

    private static boolean typeMatches(Store s, JsonObject fav, String type) {
        if (type.isEmpty() || type.equalsIgnoreCase("all")) return true;
        String t = Json.str(fav, "type", "course");
        if (t.equalsIgnoreCase(type)) return true;
        JsonObject c = s.course(Json.str(fav, "id"));
        return c != null && type.equalsIgnoreCase(Json.str(c, "level_type"));
    }

    /** A favourite in CollectItem's shape (all three copies of it read the same keys). */
    static JsonObject favorite(Store s, Req req, JsonObject f) {
        String id = Json.str(f, "id");
        String u = Json.str(f, "username");
        JsonObject it = Catalog.item(s, id);
        JsonObject user = s.user(u);
        String image = it == null ? null : req.baseUrl + Json.str(it, "image");
        int progress = it != null && "course".equals(Json.str(it, "kind")) ? Courses.progressPercent(s, u, id) : 0;
        String type = Json.str(f, "type", "course");
        JsonObject o = Json.obj("user", Json.num(user, "id", 0), "resource_id", id, "resource_type", type,
                "is_active", Json.bool(f, "active", true), "created", Json.str(f, "created"), "modified", Json.str(f, "modified", Json.str(f, "created")),
                "completed_status", progress >= 100 ? 1 : 0, "progress_percent", progress,
                "content_type", it == null ? type : Json.str(it, "content_type"), "course_id", id,
                "display_name", it == null ? id : Json.str(it, "title"), "title", it == null ? id : Json.str(it, "title"),
                "img_url", image, "card_image_url", image, "cover", image, "favorable_rate", it == null ? 0 : Json.dbl(it, "rate", 0),
                "level_type", it == null ? type : Json.str(it, "level_type"));
        if (it != null && ("live".equals(Json.str(it, "kind")) || "playback".equals(Json.str(it, "kind")))) {
            o.addProperty("live_uuid", id);
            o.addProperty("duration", Json.num(it, "duration", 0));
            o.addProperty("watch_mode", 0);
            o.addProperty("play_count", Json.num(it, "enrolled", 0));
        }
        return o;
    }

    /** My enrolments as LearningPage: filtered by status (0 learning, 1 done), courserun_status, level_type and search_string. */
    private static Object enrollments(Store s, Req req) {
        String u = req.requireUser();
        if (!u.equals(req.param("username")) && !Json.bool(s.user(u), "is_staff", false)) throw Resp.forbidden("Not your enrolments.");
        String who = req.param("username");
        String status = req.q("status");
        String runStatus = req.q("courserun_status", "");
        String level = req.q("level_type", "");
        String kw = req.q("search_string", "").toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> mine = s.where("enrollments", e -> who.equals(Json.str(e, "username")));
        mine.sort(Comparator.comparing((JsonObject e) -> Json.str(e, "created", "")).reversed());
        for (JsonObject e : mine) {
            JsonObject c = s.course(Json.str(e, "course_id"));
            if (c == null) continue;
            String lt = Json.str(c, "level_type");
            if (!level.isEmpty() && !level.equalsIgnoreCase(lt)) continue;
            if (level.isEmpty() && runStatus.isEmpty() && "SPOC".equals(lt) && req.q("courserun_status") != null) continue;
            int progress = Courses.progressPercent(s, who, Json.str(c, "id"));
            if ("0".equals(status) && progress >= 100) continue;
            if ("1".equals(status) && progress < 100) continue;
            String rs = Courses.runStatus(c);
            if (!runStatus.isEmpty() && !runStatus.equals(rs)) continue;
            if (!kw.isEmpty() && !Json.str(c, "name", "").toLowerCase(Locale.ROOT).contains(kw)) continue;
            rows.add(pageBean(s, req, who, e, c, progress, kw));
        }
        int size = req.qi("page_size", 20);
        int page = req.qi("page", 1);
        int total = rows.size();
        int pages = Json.pages(total, size);
        return Json.obj("total_count", total, "current_number", page, "total_pages", pages, "have_next", page < pages,
                "have_previous", page > 1, "next_page_number", page < pages ? String.valueOf(page + 1) : null,
                "previous_page_number", page > 1 ? String.valueOf(page - 1) : null, "results", Json.arr(Json.slice(rows, page, size)));
    }

    private static JsonObject pageBean(Store s, Req req, String u, JsonObject e, JsonObject c, int progress, String kw) {
        String cid = Json.str(c, "id");
        String image = req.baseUrl + "/media/img/course/" + Json.str(c, "number") + ".png";
        JsonObject ev = s.first("evaluations", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "course_id")));
        JsonObject course = Json.obj("id", cid, "name", Json.str(c, "name"), "course_name", Json.str(c, "name"), "number", Json.str(c, "number"),
                "org", Json.str(c, "org"), "start", Json.str(c, "start"), "end", Json.str(c, "end"), "start_display", Json.str(c, "start"),
                "start_type", "timestamp", "course_image", image, "media", Json.obj("course_image", Json.obj("uri", image, "name", "Course image")),
                "course_about", req.baseUrl + "/portal/courses/" + cid + "/about",
                "course_updates", req.baseUrl + "/api/mobile/v0.5/course_info/" + cid + "/updates",
                "course_handouts", req.baseUrl + "/api/mobile/v0.5/course_info/" + cid + "/handouts",
                "discussion_url", req.baseUrl + "/api/discussion/v1/courses/" + cid, "video_outline", req.baseUrl + "/api/mobile/v0.5/video_outlines/courses/" + cid,
                "subscription_id", cid, "progress_percent", progress, "completed_status", progress >= 100 ? 1 : 0,
                "courserun_status", Courses.runStatus(c), "course_status", Courses.runStatus(c), "content_type", "course",
                "level_type", Json.str(c, "level_type"), "evaluation_status", ev != null, "evaluation_score", ev == null ? 0 : Json.dbl(ev, "score", 0),
                "highlight", kw.isEmpty() ? null : Catalog.highlight(Json.str(c, "name"), kw),
                "courseware_access", Json.obj("has_access", true, "error_code", null, "developer_message", null, "user_message", null));
        JsonObject cert = s.first("certificates", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "resource_id")));
        return Json.obj("created", Json.str(e, "created"), "mode", Json.str(e, "mode", "audit"), "is_active", true, "course", course,
                "certificate", cert == null ? new JsonObject() : Json.obj("url", req.baseUrl + "/certificates/" + Json.str(cert, "code")));
    }
}

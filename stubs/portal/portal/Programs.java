/*
 * Stand-in for the learning portal (not the real server): programs (course series): detail, the catalogue list and
 * my programs.
 */
package portal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** /catalog/api/v1/programs/{id}/, /dashboard/programs/list/ */
final class Programs {
    private Programs() {
    }

    static void register(Router r, Store s) {
        r.get("/catalog/api/v1/programs/{program_id}", req -> {
            JsonObject p = s.find("programs", "uuid", req.param("program_id"));
            if (p == null) throw Resp.notFound("program " + req.param("program_id"));
            return detail(s, req, p);
        });
    }

    static JsonObject detail(Store s, Req req, JsonObject p) {
        String u = req.user();
        List<JsonObject> courses = new ArrayList<>();
        for (String cid : Json.strings(Json.a(p, "courses"))) {
            JsonObject c = s.course(cid);
            if (c == null) continue;
            String image = req.baseUrl + "/media/img/course/" + Json.str(c, "number") + ".png";
            boolean enrolled = u != null && Home.enrollment(s, u, cid) != null;
            JsonObject run = Json.obj("key", cid, "title", Json.str(c, "name"), "start", Json.str(c, "start"), "end", Json.str(c, "end"),
                    "is_enrolled", enrolled, "mobile_available", true);
            Json.both(run, "enrollment_start", Json.str(c, "start"));
            Json.both(run, "enrollment_end", Json.str(c, "end"));
            JsonObject pc = Json.obj("key", cid, "title", Json.str(c, "name"), "hidden", false, "image", Json.obj("src", image),
                    "course_runs", Json.arr(run), "courseRuns", Json.arr(run));
            Json.both(pc, "level_type", Json.str(c, "level_type"));
            Json.both(pc, "course_image_url", image);
            courses.add(pc);
        }
        String image = req.baseUrl + "/media/img/program/" + Json.str(p, "uuid") + ".png";
        return Json.obj("uuid", Json.str(p, "uuid"), "title", Json.str(p, "title"), "hidden", false, "courses", Json.arr(courses), "aggregate_courses", Json.arr(),
                "card_image", Json.obj("large", Json.obj("url", image), "medium", Json.obj("url", image)), "card_image_url", image,
                "overview", Json.str(p, "overview"), "status", Json.str(p, "status"), "domain", 1, "weeks_to_complete", Json.num(p, "weeks_to_complete", 0),
                "min_hours_effort_per_week", Json.num(p, "min_hours_effort_per_week", 0), "max_hours_effort_per_week", Json.num(p, "max_hours_effort_per_week", 0));
    }

    /** ProgramResponse: my programs (enrolled, or holding a course I'm enrolled in), filtered by search_string. */
    static Object myPrograms(Store s, Req req) {
        String u = req.requireUser();
        String kw = req.q("search_string", "").toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : s.list("programs")) {
            String id = Json.str(p, "uuid");
            boolean mine = s.first("program_enrollments", e -> u.equals(Json.str(e, "username")) && id.equals(Json.str(e, "uuid"))) != null;
            for (String cid : Json.strings(Json.a(p, "courses"))) if (Home.enrollment(s, u, cid) != null) mine = true;
            if (!mine) continue;
            if (!kw.isEmpty() && !Json.str(p, "title", "").toLowerCase(Locale.ROOT).contains(kw)) continue;
            JsonObject d = detail(s, req, p);
            if (!kw.isEmpty()) d.addProperty("highlight", Catalog.highlight(Json.str(p, "title"), kw));
            rows.add(d);
        }
        int page = req.qi("page", 1), size = req.qi("page_size", 20), pages = Json.pages(rows.size(), size);
        JsonObject pagination = Json.obj("next_page_number", page < pages ? String.valueOf(page + 1) : "", "have_previous", page > 1,
                "total_count", rows.size(), "current_number", page, "total_pages", pages, "previous_page_number", page > 1 ? String.valueOf(page - 1) : null,
                "have_next", page < pages);
        return Json.obj("marketing_url", req.baseUrl + "/programs", "nav_hidden", false, "pagination", pagination, "programs", Json.arr(Json.slice(rows, page, size)),
                "show_program_listing", true, "uses_pattern_library", false, "count", rows.size(), "search_string", req.q("search_string"));
    }
}

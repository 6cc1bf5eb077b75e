/*
 * Stand-in for the learning portal (not the real server): SPOC classes. Surveys and answers, sign-in records, the
 * server time and the member list. SpocService is missing in the app, so these paths are the stand-in's own:
 * <pre>
 * GET  /api/spoc/v1/classes/{course_id}/surveys            → [SurveyStatus]          (getClazzScheduleAllSurvey)
 * GET  /api/spoc/v1/surveys/{uuid}                         → SurveyDetail            (getClazzScheduleSurveyDetail)
 * GET  /api/spoc/v1/surveys/{uuid}/answer                  → SurveyAnswerDetail      (getClazzScheduleSurveyAnswerDetail)
 * POST /api/spoc/v1/surveys/{uuid}/answer   SurveySubmit   → {success}               (submitClassScheduleSurvey)
 * GET  /api/spoc/v1/classes/{course_id}/sign_records[?date=yyyy-MM-dd] → [SignRowRecord] (getSpocTodaySign, getSpocSignRecords)
 * POST /api/spoc/v1/classes/{course_id}/sign_records SignRowRecord → SignRowRecord   (postSpocSignRecords)
 * GET  /api/spoc/v1/system_time                            → SignSysTime             (getSpocSignSystemTime)
 * GET  /api/spoc/v1/classes/{course_id}/members?page       → Page of ClazzMember     (getClazzMembers)
 * course info, introduce, enrolment, outline and completed blocks use the course paths (Courses).
 * </pre>
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Spoc {
    private Spoc() {
    }

    static void register(Router r, Store s) {
        r.get("/api/spoc/v1/classes/{course_id}/surveys", req -> {
            String u = req.requireUser();
            String cid = req.param("course_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject sv : s.where("surveys", x -> cid.equals(Json.str(x, "course_id")))) out.add(surveyStatus(s, u, sv));
            return Json.arr(out);
        });
        r.get("/api/spoc/v1/surveys/{uuid}", req -> {
            JsonObject sv = survey(s, req.param("uuid"));
            JsonArray qs = new JsonArray();
            for (JsonObject q : Json.objects(Json.a(sv, "questions"))) {
                qs.add(Json.obj("id", Json.str(q, "id"), "uuid", Json.str(q, "id"), "type", Json.str(q, "type"), "title", Json.str(q, "title"),
                        "options", Json.a(q, "options"), "choices", Json.a(q, "options")));
            }
            return Json.obj("uuid", Json.str(sv, "uuid"), "title", Json.str(sv, "title"), "questions", qs, "start", Json.str(sv, "start"), "end", Json.str(sv, "end"));
        });
        r.get("/api/spoc/v1/surveys/{uuid}/answer", req -> {
            String u = req.requireUser();
            JsonObject a = s.first("survey_answers", x -> u.equals(Json.str(x, "username")) && req.param("uuid").equals(Json.str(x, "survey")));
            if (a == null) throw Resp.notFound("answer");
            return Json.obj("uuid", req.param("uuid"), "answers", a.get("answers"), "submitted", Json.str(a, "submitted"));
        });
        r.post("/api/spoc/v1/surveys/{uuid}/answer", req -> {
            String u = req.requireUser();
            JsonObject sv = survey(s, req.param("uuid"));
            if (Home.enrollment(s, u, Json.str(sv, "course_id")) == null) return Resp.error(403, "Not in this class.");
            s.remove("survey_answers", x -> u.equals(Json.str(x, "username")) && req.param("uuid").equals(Json.str(x, "survey")));
            JsonObject b = req.json();
            s.add("survey_answers", Json.obj("username", u, "survey", req.param("uuid"), "answers", b.has("answers") ? b.get("answers") : b, "submitted", Json.now()));
            return Json.obj("success", true);
        });
        r.get("/api/spoc/v1/classes/{course_id}/sign_records", req -> {
            String u = req.requireUser();
            String cid = req.param("course_id");
            String date = req.q("date", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : s.where("sign_records", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "course_id")))) {
                if (!date.isEmpty() && !Json.str(x, "start_window", "").startsWith(date)) continue;
                out.add(Json.obj("event_key", Json.str(x, "event_key"), "start_window", Json.str(x, "start_window"), "status", Json.str(x, "status"), "sign_time", Json.str(x, "sign_time")));
            }
            return Json.arr(out);
        });
        r.post("/api/spoc/v1/classes/{course_id}/sign_records", req -> {
            String u = req.requireUser();
            String cid = req.param("course_id");
            if (Home.enrollment(s, u, cid) == null) return Resp.error(403, "Not in this class.");
            JsonObject b = req.json();
            String key = Json.str(b, "event_key", "sign-" + s.nextNumber());
            s.remove("sign_records", x -> u.equals(Json.str(x, "username")) && key.equals(Json.str(x, "event_key")));
            JsonObject rec = Json.obj("username", u, "course_id", cid, "event_key", key, "start_window", Json.str(b, "start_window", Json.now()),
                    "status", "signed", "sign_time", Json.now());
            s.add("sign_records", rec);
            return rec;
        });
        r.get("/api/spoc/v1/system_time", req -> Json.obj("time", Json.now(), "timestamp", System.currentTimeMillis(), "sys_time", Json.now()));
        r.get("/api/spoc/v1/classes/{course_id}/members", req -> {
            String cid = req.param("course_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : s.where("enrollments", x -> cid.equals(Json.str(x, "course_id")))) {
                String name = Json.str(e, "username");
                JsonObject u = s.user(name);
                JsonObject m = Json.obj("username", name, "name", Json.str(u, "name"), "nick_name", Json.str(u, "nick_name"), "nickName", Json.str(u, "nick_name"),
                        "is_staff", Json.bool(u, "is_staff", false));
                Json.both(m, "profile_image", Users.profileImage(s, req, name));
                out.add(m);
            }
            return Json.page(req, out, req.qi("page", 1), req.qi("page_size", 20));
        });
    }

    private static JsonObject survey(Store s, String uuid) {
        JsonObject sv = s.find("surveys", "uuid", uuid);
        if (sv == null) throw Resp.notFound("survey " + uuid);
        return sv;
    }

    static JsonObject surveyStatus(Store s, String u, JsonObject survey) {
        boolean done = s.first("survey_answers", x -> u.equals(Json.str(x, "username")) && Json.str(survey, "uuid").equals(Json.str(x, "survey"))) != null;
        return Json.obj("uuid", Json.str(survey, "uuid"), "title", Json.str(survey, "title"), "start", Json.str(survey, "start"), "end", Json.str(survey, "end"),
                "status", done ? "done" : "todo", "is_submitted", done, "schedule_index", Json.num(survey, "schedule_index", 0));
    }
}

/*
 * Stand-in for the learning portal (not the real server): SPOC classes. The schedule survey and its answers, sign-in
 * records, the server time and the member list. SpocService is missing in the app, so these paths are the stand-in's
 * own; the shapes are the ones the app's models parse:
 * <pre>
 * GET  /api/spoc/v1/classes/{course_id}/surveys            → [SurveyStatus] answered schedules (getClazzScheduleAllSurvey)
 * GET  /api/spoc/v1/schedule_survey                        → SurveyDetail, the survey every schedule uses (getClazzScheduleSurveyDetail)
 * GET  /api/spoc/v1/surveys/{uuid}                         → SurveyDetail
 * GET  /api/spoc/v1/survey_answers/{uuid}                  → SurveyAnswerDetail      (getClazzScheduleSurveyAnswerDetail)
 * POST /api/spoc/v1/surveys/{uuid}/answer   SurveySubmit   → SurveyAnswerDetail      (submitClassScheduleSurvey)
 * GET  /api/spoc/v1/classes/{course_id}/sign_records[?date=yyyy-MM-dd] → [SignRowRecord] (getSpocTodaySign, getSpocSignRecords)
 * POST /api/spoc/v1/classes/{course_id}/sign_records SignRowRecord → SignRowRecord   (postSpocSignRecords)
 * GET  /api/spoc/v1/system_time                            → SignSysTime             (getSpocSignSystemTime)
 * GET  /api/spoc/v1/classes/{course_id}/members?page       → Page of ClazzMember     (getClazzMembers)
 * course info, introduce, enrolment, outline and completed blocks use the course paths (Courses).
 * </pre>
 * Survey questions are SurveySubject: uuid, text ("zh###en" or plain), type radio / select-multiple / text, choices.
 * A sign record's start_window is morning / afternoon / evening, its status on_time / late / absent, and sign_time
 * "yyyy-MM-dd'T'HH:mm:ss" in UTC; one record per user, class, day and window.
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
            for (JsonObject a : s.where("survey_answers", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "aggregation_key")))) {
                out.add(surveyStatus(a));
            }
            return Json.arr(out);
        });
        r.get("/api/spoc/v1/schedule_survey", req -> {
            JsonObject sv = s.first("surveys", x -> Json.bool(x, "schedule_survey", false));
            if (sv == null) throw Resp.notFound("schedule survey");
            return surveyDetail(sv);
        });
        r.get("/api/spoc/v1/surveys/{uuid}", req -> surveyDetail(survey(s, req.param("uuid"))));
        r.get("/api/spoc/v1/survey_answers/{uuid}", req -> {
            String u = req.requireUser();
            JsonObject a = s.first("survey_answers", x -> u.equals(Json.str(x, "username")) && req.param("uuid").equals(Json.str(x, "uuid")));
            if (a == null) throw Resp.notFound("answer " + req.param("uuid"));
            return answerDetail(s, a);
        });
        r.post("/api/spoc/v1/surveys/{uuid}/answer", req -> {
            String u = req.requireUser();
            JsonObject sv = survey(s, req.param("uuid"));
            JsonObject b = req.json();
            String cid = Json.str(b, "aggregation_key", "");
            String item = Json.str(b, "item_key", "");
            if (cid.isEmpty() || item.isEmpty()) return Resp.error(400, "aggregation_key and item_key are required");
            if (Home.enrollment(s, u, cid) == null) return Resp.error(403, "Not in this class.");
            s.remove("survey_answers", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "aggregation_key")) && item.equals(Json.str(x, "item_key")));
            JsonObject a = Json.obj("uuid", s.newId("sa"), "username", u, "survey", Json.str(sv, "uuid"), "aggregation_key", cid, "item_key", item,
                    "item_type", Json.str(b, "item_type", "schedule"), "answers", b.has("answers") ? b.get("answers") : new JsonArray(), "submitted", Json.now());
            s.add("survey_answers", a);
            return answerDetail(s, a);
        });
        r.get("/api/spoc/v1/classes/{course_id}/sign_records", req -> {
            String u = req.requireUser();
            String cid = req.param("course_id");
            String date = req.q("date", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : s.where("sign_records", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "course_id")))) {
                if (!date.isEmpty() && !Json.str(x, "sign_time", "").startsWith(date)) continue;
                out.add(signRecord(x));
            }
            return Json.arr(out);
        });
        r.post("/api/spoc/v1/classes/{course_id}/sign_records", req -> {
            String u = req.requireUser();
            String cid = req.param("course_id");
            if (Home.enrollment(s, u, cid) == null) return Resp.error(403, "Not in this class.");
            JsonObject b = req.json();
            String window = Json.str(b, "start_window", "");
            String time = Json.str(b, "sign_time", "");
            if (window.isEmpty() || time.length() < 10) return Resp.error(400, "start_window and sign_time are required");
            String day = time.substring(0, 10);
            if (s.first("sign_records", x -> u.equals(Json.str(x, "username")) && cid.equals(Json.str(x, "course_id"))
                    && window.equals(Json.str(x, "start_window")) && Json.str(x, "sign_time", "").startsWith(day)) != null) {
                return Resp.error(400, "Already signed in.");
            }
            JsonObject rec = Json.obj("username", u, "course_id", cid, "event_key", Json.str(b, "event_key", cid), "start_window", window,
                    "status", Json.str(b, "status", "on_time"), "sign_time", time);
            s.add("sign_records", rec);
            return signRecord(rec);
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

    static JsonObject surveyDetail(JsonObject sv) {
        JsonArray qs = new JsonArray();
        int order = 0;
        for (JsonObject q : Json.objects(Json.a(sv, "questions"))) {
            qs.add(Json.obj("uuid", Json.str(q, "uuid"), "text", Json.str(q, "text"), "type", Json.str(q, "type"), "choices", Json.a(q, "choices"),
                    "required", Json.bool(q, "required", false), "order", order++, "with_comment", false));
        }
        return Json.obj("uuid", Json.str(sv, "uuid"), "name", Json.str(sv, "title"), "questions", qs);
    }

    /** SurveyStatus: an answered schedule of a class (item_key is the schedule's uuid). */
    static JsonObject surveyStatus(JsonObject a) {
        return Json.obj("uuid", Json.str(a, "uuid"), "item_key", Json.str(a, "item_key"), "item_type", Json.str(a, "item_type"),
                "aggregation_key", Json.str(a, "aggregation_key"));
    }

    private static JsonObject answerDetail(Store s, JsonObject a) {
        JsonObject o = surveyStatus(a);
        o.add("survey", surveyDetail(survey(s, Json.str(a, "survey"))));
        o.add("answers", Json.a(a, "answers"));
        return o;
    }

    private static JsonObject signRecord(JsonObject x) {
        return Json.obj("event_key", Json.str(x, "event_key"), "start_window", Json.str(x, "start_window"), "status", Json.str(x, "status"),
                "sign_time", Json.str(x, "sign_time"));
    }
}

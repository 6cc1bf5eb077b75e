/*
 * Stand-in for the learning portal (not the real server): exams. Exam info, the paper (questions without answers),
 * saving answers, submitting and scoring, results with the right answers, records, my exams, price, anti-cheating.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** /api/indep_exam/..., /view_exam/ */
final class Exams {
    private Exams() {
    }

    static void register(Router r, Store s) {
        r.post("/api/indep_exam/service/exam/examMService/getExaminationInfo/1.0.0", req -> ok(detail(s, req.requireUser(), exam(s, req.json()))));
        r.post("/api/indep_exam/common/examinFindAllDataCacheV4", req -> paper(s, req));
        r.post("/api/indep_exam/common/commitExaminationReturnKnowV4", req -> commit(s, req));
        r.post("/api/indep_exam/service/exam/examMService/getUserExamInfoDetailsFront/1.0.0", req -> {
            String u = req.requireUser();
            JsonObject b = req.json();
            JsonObject e = exam(s, b);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : attempts(s, u, Json.str(e, "id"))) if (a.has("submitted")) rows.add(record(e, a));
            int page = Json.num(b, "currentPage", 1), size = Json.num(b, "pageSize", 10);
            return Json.obj("pageVO", Json.obj("curPage", page, "totalPages", Json.pages(rows.size(), size), "totalRows", rows.size(), "pageSize", size),
                    "result", Json.arr(Json.slice(rows, page, size)), "status", 200, "success", true);
        });
        r.get("/view_exam", req -> {
            JsonObject e = exam(s, Json.obj("examinationId", req.q("c")));
            String u = req.user();
            double price = Json.dbl(e, "price", 0);
            JsonObject p = Catalog.price(Json.str(e, "id"), Json.str(e, "name"), price);
            return Json.obj("exam_data", Json.obj("price", p, "name", Json.str(e, "name"), "id", Json.str(e, "id")),
                    "is_enrolled", price <= 0 || (u != null && Commerce.paid(s, u, Json.str(e, "id"))), "in_invite_group", true, "details", "");
        });
        r.post("/api/indep_exam/common/services/exam/commonService/againstCheat", req -> antiCheat(s, req));
    }

    static JsonObject ok(Object data) {
        JsonElement d = Json.of(data);
        return Json.obj("status", 200, "code", "200", "success", true, "msg", "success", "message", "success", "data", d, "result", d);
    }

    static int num(Store s, JsonObject e) {
        return 101 + s.list("exams").indexOf(e);
    }

    /** The exam named by examinationId (number or code) in a body. */
    static JsonObject exam(Store s, JsonObject b) {
        String id = Json.str(b, "examinationId", Json.str(b, "examination_id", ""));
        for (JsonObject e : s.list("exams")) {
            if (id.equals(Json.str(e, "id")) || id.equals(String.valueOf(num(s, e)))) return e;
        }
        throw Resp.notFound("exam " + id);
    }

    private static List<JsonObject> attempts(Store s, String u, String examId) {
        List<JsonObject> out = s.where("exam_attempts", a -> u.equals(Json.str(a, "username")) && examId.equals(Json.str(a, "exam_id")));
        out.sort(Comparator.comparingInt(a -> Json.num(a, "attempt", 0)));
        return out;
    }

    private static JsonObject open(Store s, String u, String examId) {
        for (JsonObject a : attempts(s, u, examId)) if (!a.has("submitted")) return a;
        return null;
    }

    private static int best(Store s, String u, String examId) {
        int best = -1;
        for (JsonObject a : attempts(s, u, examId)) if (a.has("submitted")) best = Math.max(best, Json.num(a, "score", 0));
        return best;
    }

    private static JsonObject detail(Store s, String u, JsonObject e) {
        String id = Json.str(e, "id");
        int done = 0;
        for (JsonObject a : attempts(s, u, id)) if (a.has("submitted")) done++;
        int max = Json.num(e, "max_times", 1);
        int best = best(s, u, id);
        long now = System.currentTimeMillis();
        int status = open(s, u, id) != null ? 5 : Json.parseIso(Json.str(e, "start")) > now ? 2 : Json.parseIso(Json.str(e, "end")) < now ? 3
                : done >= max ? 4 : 0;
        int pass = best < 0 ? 0 : best >= Json.num(e, "pass_score", 60) ? 3 : 1;
        boolean fav = s.first("favorites", f -> u.equals(Json.str(f, "username")) && id.equals(Json.str(f, "id"))) != null;
        return Json.obj("examinationId", num(s, e), "examinationCode", id, "examinationName", Json.str(e, "name"), "summary", "<p>" + Web.esc(Json.str(e, "name")) + "</p>",
                "beginTime", Json.str(e, "start"), "endTime", Json.str(e, "end"), "answerTime", Json.num(e, "duration_minutes", 30),
                "paperScore", Json.num(e, "total_score", 100), "passScore", Json.num(e, "pass_score", 60), "maxScore", Math.max(best, 0),
                "allRepeatTimes", max, "repeatTimes", done, "partakeCount", s.where("exam_attempts", a -> id.equals(Json.str(a, "exam_id"))).size(),
                "examStatus", status, "examinationStatus", 1, "passStatus", pass, "isContinue", status == 5 ? 1 : 0, "authFlag", 1, "isClientMobile", 1,
                "isMobileExam", 1, "isCertification", Json.num(e, "is_certification", 0), "switchTimes", Json.num(e, "switch_times", 0),
                "showExamResultFlag", 1, "showExamAnswer", "2", "isShowAnswer", "2", "showAnalysis", 1, "showPassScore", 1, "publishScoreOfResult", 1,
                "publishStatusOfPass", 1, "composeType", 1, "answerSequence", 0, "canContinueAfterPass", 1, "confirmUserInfo", 0, "actionAfterCheat", 0,
                "cover", "/media/img/exam/" + id + ".png", "favorite", fav, "offline", 0, "ownerUserName", "teacher", "examLimitShow", 0,
                "courseList", Json.arr(), "totalRow", Json.a(e, "questions").size());
    }

    private static String optionId(int q, int o) {
        return String.valueOf(q * 10 + o + 1);
    }

    private static List<String> rightIds(JsonObject question, int qi) {
        List<String> out = new ArrayList<>();
        for (String letter : Json.strings(Json.a(question, "answer"))) out.add(optionId(qi, letter.charAt(0) - 'A'));
        return out;
    }

    private static List<String> given(JsonObject attempt, String qid) {
        JsonElement e = Json.o(attempt, "answers").get(qid);
        if (e == null || e.isJsonNull()) return new ArrayList<>();
        if (e.isJsonArray()) {
            List<String> out = new ArrayList<>();
            for (String v : Json.strings(e.getAsJsonArray())) out.add(v);
            return out;
        }
        return new ArrayList<>(Arrays.asList(e.getAsString().split("&")));
    }

    /** Seeded answers are letters; turn them into option ids once. */
    private static List<String> normal(List<String> ans, int qi) {
        List<String> out = new ArrayList<>();
        for (String a : ans) out.add(a.length() == 1 && Character.isLetter(a.charAt(0)) ? optionId(qi, a.charAt(0) - 'A') : a);
        return out;
    }

    private static JsonArray subjects(Store s, JsonObject e, JsonObject attempt, boolean withAnswers) {
        JsonArray out = new JsonArray();
        int qi = 0;
        for (JsonObject q : Json.objects(Json.a(e, "questions"))) {
            List<String> right = rightIds(q, qi);
            List<String> mine = attempt == null ? new ArrayList<>() : normal(given(attempt, Json.str(q, "id")), qi);
            JsonArray options = new JsonArray();
            int oi = 0;
            for (String text : Json.strings(Json.a(q, "options"))) {
                String oid = optionId(qi, oi);
                JsonObject o = Json.obj("optionId", oid, "optionTitle", text, "userAnswer", mine.contains(oid) ? 1 : 0, "cover", null,
                        "examSubRecordOptionId", oid);
                if (withAnswers) o.addProperty("isRightFlag", right.contains(oid) ? 1 : 0);
                options.add(o);
                oi++;
            }
            boolean correct = !mine.isEmpty() && mine.containsAll(right) && right.containsAll(mine);
            JsonObject sub = Json.obj("subjectId", Json.str(q, "id"), "subjectType", Json.num(q, "type", 1), "subjectTitle", Json.str(q, "content"),
                    "subjectScore", Json.num(q, "score", 0), "optionList", options, "examSubRecordId", Json.str(q, "id"), "index", qi + 1,
                    "userAnswers", String.join("&", mine), "answerStatus", mine.isEmpty() ? 0 : 1, "subjectKnowList", Json.arr());
            if (withAnswers) {
                sub.addProperty("rightAnswers", String.join("&", right));
                sub.addProperty("rightAnswer", String.join("&", right));
                sub.addProperty("isRight", correct ? 1 : 0);
                sub.addProperty("answerAnalysis", "The right answer is " + String.join(", ", Json.strings(Json.a(q, "answer"))) + ".");
                sub.addProperty("showAnswerScore", 1);
            }
            out.add(sub);
            qi++;
        }
        return out;
    }

    private static Object paper(Store s, Req req) {
        String u = req.requireUser();
        JsonObject b = req.json();
        JsonObject e = exam(s, b);
        String id = Json.str(e, "id");
        boolean result = Json.num(b, "isResult", 0) == 1 || "true".equals(Json.str(b, "isResult"));
        JsonObject attempt;
        if (result) {
            int rid = Json.num(b, "examResultId", -1);
            attempt = s.first("exam_attempts", a -> u.equals(Json.str(a, "username")) && Json.num(a, "result_id", -2) == rid);
            if (attempt == null) {
                List<JsonObject> all = attempts(s, u, id);
                attempt = all.isEmpty() ? null : all.get(all.size() - 1);
            }
            if (attempt == null) return Resp.json(404, ok(null));
        } else {
            attempt = open(s, u, id);
            if (attempt == null) {
                int done = attempts(s, u, id).size();
                if (done >= Json.num(e, "max_times", 1)) return Json.obj("status", 400, "code", "400", "success", false, "msg", "No attempts left.", "data", null);
                if (Json.dbl(e, "price", 0) > 0 && !Commerce.paid(s, u, id)) return Json.obj("status", 403, "code", "403", "success", false, "msg", "The exam must be bought first.", "data", null);
                attempt = Json.obj("username", u, "exam_id", id, "attempt", done + 1, "answers", new JsonObject(), "started", Json.now(),
                        "session_id", Json.str(b, "sessionId"));
                s.add("exam_attempts", attempt);
            }
        }
        if (!attempt.has("result_id")) attempt.addProperty("result_id", (int) s.nextNumber());
        JsonObject d = detail(s, u, e);
        JsonObject paper = Json.obj("sysDate", Json.now(), "status", 200, "msg", "success", "examinQuestions", Json.GSON.toJson(subjects(s, e, attempt, result)),
                "examinationId", num(s, e), "examinationName", Json.str(e, "name"), "examinationCode", id, "allRepeatTimes", d.get("allRepeatTimes"),
                "paperScore", d.get("paperScore"), "passScore", d.get("passScore"), "examResultId", Json.num(attempt, "result_id", 0),
                "repeatTimes", d.get("repeatTimes"), "authFlag", 1, "answerTime", d.get("answerTime"), "composeType", 1, "showExamResultFlag", 1,
                "summary", d.get("summary"), "switchTimes", d.get("switchTimes"), "screenshot", 0, "isClientMobile", 1, "isClientPC", 1,
                "showAnalysis", 1, "actionAfterCheat", 0, "score", Json.num(attempt, "score", 0), "startTime", Json.str(attempt, "started"));
        return ok(paper);
    }

    private static Object commit(Store s, Req req) {
        String u = req.requireUser();
        JsonObject b = req.json();
        int rid = Json.num(b, "examResultId", -1);
        JsonObject attempt = s.first("exam_attempts", a -> u.equals(Json.str(a, "username")) && Json.num(a, "result_id", -2) == rid);
        if (attempt == null) return Json.obj("status", 404, "code", "404", "success", false, "msg", "No such exam result.", "data", null);
        if (attempt.has("submitted")) return Json.obj("status", 400, "code", "400", "success", false, "msg", "Already submitted.", "data", null);
        List<JsonObject> answers = new ArrayList<>();
        if (b.has("noSaveSubjectAnswers")) answers.addAll(Json.objects(Json.a(b, "noSaveSubjectAnswers")));
        if (b.has("subjectId") && !b.get("subjectId").isJsonNull()) answers.add(b);
        JsonObject store = Json.o(attempt, "answers");
        for (JsonObject a : answers) store.addProperty(Json.str(a, "subjectId"), Json.str(a, "answer", ""));
        attempt.add("answers", store);
        if ("1".equals(Json.str(b, "commitExamination"))) {
            JsonObject e = s.find("exams", "id", Json.str(attempt, "exam_id"));
            int score = 0, qi = 0;
            for (JsonObject q : Json.objects(Json.a(e, "questions"))) {
                List<String> right = rightIds(q, qi);
                List<String> mine = normal(given(attempt, Json.str(q, "id")), qi);
                if (!mine.isEmpty() && mine.containsAll(right) && right.containsAll(mine)) score += Json.num(q, "score", 0);
                qi++;
            }
            attempt.addProperty("score", score);
            attempt.addProperty("submitted", Json.now());
            if (score >= Json.num(e, "pass_score", 60)) Commerce.issueCertificate(s, u, "course", Json.str(e, "id"));
            return ok(String.valueOf(score));
        }
        return ok("saved");
    }

    private static JsonObject record(JsonObject e, JsonObject a) {
        int score = Json.num(a, "score", 0);
        int right = 0, wrong = 0, qi = 0;
        for (JsonObject q : Json.objects(Json.a(e, "questions"))) {
            List<String> r = rightIds(q, qi);
            List<String> mine = normal(given(a, Json.str(q, "id")), qi);
            if (!mine.isEmpty() && mine.containsAll(r) && r.containsAll(mine)) right++; else wrong++;
            qi++;
        }
        long used = (Json.parseIso(Json.str(a, "submitted")) - Json.parseIso(Json.str(a, "started"))) / 1000;
        return Json.obj("examResultId", Json.num(a, "result_id", 0), "examinationId", Json.str(e, "id"), "examinationCode", Json.str(e, "id"),
                "examinationName", Json.str(e, "name"), "examActualStartTime", Json.str(a, "started"), "examActualEndTime", Json.str(a, "submitted"),
                "score", score, "paperScore", Json.num(e, "total_score", 100), "passScore", Json.num(e, "pass_score", 60),
                "examResultType", score >= Json.num(e, "pass_score", 60) ? 3 : 1, "answerRight", right, "answerError", wrong, "scoring", 0,
                "subjectiveCount", 0, "useTime", Math.max(0, used), "showExamResultFlag", 1, "showWrongAnswer", 1, "publishScoreOfResult", 1, "publishStatusOfPass", 1);
    }

    /** My exams as Exams: {totalCount, result{pageVO, result:[ExamBean]}}; isPass 0 not passed, 1 passed. */
    static Object myExams(Store s, Req req) {
        String u = req.requireUser();
        String isPass = req.q("isPass");
        String q = req.q("q", "").toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        int idx = 0;
        for (JsonObject e : s.list("exams")) {
            String id = Json.str(e, "id");
            List<JsonObject> mine = attempts(s, u, id);
            if (mine.isEmpty()) continue;
            int best = best(s, u, id);
            boolean passed = best >= Json.num(e, "pass_score", 60);
            if ("1".equals(isPass) && !passed) continue;
            if ("0".equals(isPass) && passed) continue;
            if (!q.isEmpty() && !Json.str(e, "name", "").toLowerCase(Locale.ROOT).contains(q)) continue;
            JsonObject last = mine.get(mine.size() - 1);
            rows.add(Json.obj("examinationId", num(s, e), "examinationCode", id, "examinationName", Json.str(e, "name"), "isPass", passed ? "1" : "0",
                    "examSettingEndTime", Json.str(e, "end"), "examActualStartTime", Json.str(last, "started"), "examActualEndTime", Json.str(last, "submitted"),
                    "passScore", Json.num(e, "pass_score", 60), "paperScore", Json.num(e, "total_score", 100), "score", Math.max(best, 0),
                    "creationDate", Json.str(e, "start"), "lastUpdateDate", Json.str(last, "submitted", Json.str(last, "started")), "rowIdx", ++idx,
                    "examSettingTime", Json.num(e, "duration_minutes", 30), "w3Account", u, "employeeNumber", u, "isOLTExam", 0, "cover", 0,
                    "totalRepeatTimes", Json.num(e, "max_times", 1), "allRepeatTimes", mine.size(), "examResultId", Json.num(last, "result_id", 0),
                    "showExamResultFlag", 1, "isScoring", 0, "status", last.has("submitted") ? "finished" : "in_progress",
                    "highlight", q.isEmpty() ? null : Catalog.highlight(Json.str(e, "name"), q)));
        }
        int page = req.qi("page", 1), size = req.qi("page_size", 20);
        return Json.obj("totalCount", rows.size(), "result", Json.obj("pageVO", Json.obj("curPage", page, "totalPages", Json.pages(rows.size(), size)),
                "result", Json.arr(Json.slice(rows, page, size))));
    }

    /** The anti-cheating service: the body names a service and a method (CommonExamRequestBuilder). */
    private static Object antiCheat(Store s, Req req) {
        String u = req.requireUser();
        JsonObject b = req.json();
        String method = Json.str(b, "method", Json.str(b, "methodName", ""));
        String text = b.toString();
        for (String m : new String[]{"createAgainstCheat", "getFileUploadSignedURL", "idCardCheck", "isHeadValid", "identityVerify", "isIdCardUnexpired",
                "saveSettingsBeforeExam", "updateCameraClosedTimes", "updateScreenCaptureClosedTimes", "updateSwitchWindowTimes"}) {
            if (method.isEmpty() && text.contains("\"" + m + "\"")) method = m;
        }
        s.add("anti_cheat_events", Json.obj("username", u, "method", method, "body", b, "time", Json.now()));
        switch (method) {
            case "createAgainstCheat":
                return ok(Json.obj("againstCheatId", s.nextNumber(), "enableCheating", 1, "enableCamera", 1, "enableIdAuth", 0, "enableScreenRecord", 0,
                        "isAllowCamera", 1, "isAllowIdAuth", 0, "isAllowScreenCapture", 0, "allowLeaveExamPage", 1, "allowLeaveTimes", 3,
                        "allowMultiExamineeTimes", 0, "allowOtherTimes", 0, "examineeSource", "mobile", "userIdentifyId", u));
            case "getFileUploadSignedURL":
                return ok(Media.signedUploadUrl(req.baseUrl, "exam-photos/" + u + "/" + Store.token().substring(0, 12) + ".jpg", "image/jpeg"));
            case "idCardCheck": case "isHeadValid": case "identityVerify": case "isIdCardUnexpired":
                return ok(true);
            default:
                return ok("success");
        }
    }
}

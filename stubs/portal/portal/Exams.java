/*
 * Stand-in for the learning portal (not the real server): exams. Exam info, the paper (questions without answers),
 * saving answers, submitting and scoring, results with the right answers, records, my exams, price, anti-cheating.
 * The paper and the submit reply carry a second {status, data} reply as JSON text in data, as the app parses them;
 * choice answers are option ids joined by "&", fill-in answers the blanks' texts joined by "|||" (a right answer may
 * list alternatives separated by ";"). The ID and face checks look at the photos PUT to the signed upload URLs.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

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
            for (JsonObject a : attempts(s, u, Json.str(e, "id"))) if (a.has("submitted")) rows.add(record(s, e, a));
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
        return Json.obj("examinationId", num(s, e), "examinationCode", id, "examinationName", Json.str(e, "name"), "summary", Json.str(e, "name"),
                "beginTime", Json.str(e, "start"), "endTime", Json.str(e, "end"), "answerTime", Json.num(e, "duration_minutes", 30),
                "paperScore", Json.num(e, "total_score", 100), "passScore", Json.num(e, "pass_score", 60), "maxScore", Math.max(best, 0),
                "allRepeatTimes", max, "repeatTimes", done, "partakeCount", s.where("exam_attempts", a -> id.equals(Json.str(a, "exam_id"))).size(),
                "examStatus", status, "examinationStatus", 1, "passStatus", pass, "isContinue", status == 5 ? 1 : 0, "authFlag", 1, "isClientMobile", 1,
                "isMobileExam", 1, "isCertification", Json.num(e, "is_certification", 0), "switchTimes", Json.num(e, "switch_times", 0),
                "showExamResultFlag", resultFlag(e), "showExamAnswer", "2", "isShowAnswer", "2", "showAnalysis", 1, "showPassScore", 1, "publishScoreOfResult", 1,
                "publishStatusOfPass", 1, "composeType", 1, "answerSequence", 0, "canContinueAfterPass", 1, "confirmUserInfo", 0, "actionAfterCheat", Json.num(e, "action_after_cheat", 0),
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
        if (e.getAsString().isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(e.getAsString().split("&")));
    }

    static final int TYPE_FILL = 8;

    private static boolean fill(JsonObject q) {
        return Json.num(q, "type", 1) == TYPE_FILL;
    }

    /** The blanks' texts of a fill-in answer (empty when not answered). */
    private static List<String> blanks(JsonObject attempt, String qid) {
        JsonElement e = Json.o(attempt, "answers").get(qid);
        if (e == null || e.isJsonNull()) return new ArrayList<>();
        if (e.isJsonArray()) return Json.strings(e.getAsJsonArray());
        String text = e.getAsString();
        if (text.replace("|||", "").trim().isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(text.split("\\|\\|\\|", -1)));
    }

    /** Whether the attempt answered question qi (the index-th of the exam) right. */
    private static boolean correct(JsonObject q, int qi, JsonObject attempt) {
        String qid = Json.str(q, "id");
        if (fill(q)) {
            List<String> right = Json.strings(Json.a(q, "answer"));
            List<String> mine = blanks(attempt, qid);
            if (mine.size() != right.size()) return false;
            for (int i = 0; i < right.size(); i++) {
                if (!Arrays.asList(right.get(i).split(";")).contains(mine.get(i))) return false;
            }
            return true;
        }
        List<String> right = rightIds(q, qi);
        List<String> mine = normal(given(attempt, qid), qi);
        return !mine.isEmpty() && mine.containsAll(right) && right.containsAll(mine);
    }

    private static boolean answered(JsonObject q, JsonObject attempt) {
        String qid = Json.str(q, "id");
        return fill(q) ? !blanks(attempt, qid).isEmpty() : !given(attempt, qid).isEmpty();
    }

    /** How much of the result the exam shows (PaperStatus codes: 301 = pass, score, right and wrong answers). */
    static int resultFlag(JsonObject e) {
        return Json.num(e, "show_result_flag", 301);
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
            String qid = Json.str(q, "id");
            List<String> right = rightIds(q, qi);
            List<String> mine = attempt == null || fill(q) ? new ArrayList<>() : normal(given(attempt, qid), qi);
            JsonArray options = new JsonArray();
            int oi = 0;
            for (String text : Json.strings(Json.a(q, "options"))) {
                String oid = optionId(qi, oi);
                JsonObject o = Json.obj("optionId", oid, "optionTitle", text, "userAnswer", mine.contains(oid) ? 1 : 0, "cover", null,
                        "examSubRecordOptionId", oid);
                if (withAnswers) o.addProperty("isRightFlag", right.contains(oid) ? "1" : "0");
                options.add(o);
                oi++;
            }
            boolean done = attempt != null && answered(q, attempt);
            JsonObject sub = Json.obj("subjectId", qid, "subjectType", Json.num(q, "type", 1), "subjectTitle", Json.str(q, "content"),
                    "subjectScore", String.valueOf(Json.num(q, "score", 0)), "optionList", options, "examSubRecordId", qid,
                    "answerStatus", done ? "1" : "0", "subjectKnowList", Json.arr(), "showAnswerScore", 1, "showWrongAnswer", 1);
            if (fill(q)) {
                sub.addProperty("blankNum", Json.a(q, "answer").size());
                if (done) sub.addProperty("subjectiveUserAnswer", String.join("|||", blanks(attempt, qid)));
            }
            if (withAnswers) {
                boolean correct = done && correct(q, qi, attempt);
                List<String> letters = Json.strings(Json.a(q, "answer"));
                sub.addProperty("subjectAnswerRight", String.join(fill(q) ? "|||" : ",", letters));
                sub.addProperty("subjectAnswerIsRigth", correct ? "1" : "0");
                sub.addProperty("subjectiveUserScore", String.valueOf(correct ? Json.num(q, "score", 0) : 0));
                sub.addProperty("answerAnalysis", "The right answer is " + String.join(", ", letters) + ".");
            }
            out.add(sub);
            qi++;
        }
        return out;
    }

    /** Seconds left of the attempt's answer time (0 once it is over). */
    private static long remainingSeconds(JsonObject e, JsonObject attempt) {
        long end = Json.parseIso(Json.str(attempt, "started")) + Json.num(e, "duration_minutes", 30) * 60_000L;
        return Math.max(0, (end - System.currentTimeMillis()) / 1000);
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
        String resultId = String.valueOf(Json.num(attempt, "result_id", 0));
        JsonObject questions = Json.obj("status", 1, "msg", "success", "data", Json.obj("examId", String.valueOf(num(s, e)), "examResultId", resultId,
                "examRemainderTime", String.valueOf(result ? 0 : remainingSeconds(e, attempt)), "allowRepeatTimes", String.valueOf(Json.num(e, "max_times", 1)),
                "paperId", id, "paperTitle", Json.str(e, "name"), "paperContent", "", "testResultId", resultId,
                "subjectList", subjects(s, e, attempt, result)));
        JsonObject paper = Json.obj("sysDate", Json.now(), "status", 200, "msg", "success", "examinQuestions", Json.GSON.toJson(questions),
                "examinationId", num(s, e), "examinationName", Json.str(e, "name"), "examinationCode", id, "allRepeatTimes", d.get("allRepeatTimes"),
                "paperScore", d.get("paperScore"), "passScore", d.get("passScore"), "examResultId", Json.num(attempt, "result_id", 0),
                "repeatTimes", d.get("repeatTimes"), "authFlag", 1, "answerTime", d.get("answerTime"), "composeType", 1, "showExamResultFlag", resultFlag(e),
                "summary", d.get("summary"), "switchTimes", d.get("switchTimes"), "screenshot", 0, "isClientMobile", 1, "isClientPC", 1,
                "showAnalysis", 1, "actionAfterCheat", Json.num(e, "action_after_cheat", 0), "score", Json.num(attempt, "score", 0), "startTime", Json.str(attempt, "started"));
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
                if (correct(q, qi, attempt)) score += Json.num(q, "score", 0);
                qi++;
            }
            attempt.addProperty("score", score);
            attempt.addProperty("submitted", Json.now());
            if (score >= Json.num(e, "pass_score", 60)) Commerce.issueCertificate(s, u, "course", Json.str(e, "id"));
            JsonObject r = record(s, e, attempt);
            JsonObject result = Json.obj("score", String.valueOf(score), "useTime", r.get("useTime"), "answerRight", r.get("answerRight"),
                    "answerError", r.get("answerError"), "subjectiveCount", "0", "accuracyRate", r.get("accuracyRate"),
                    "pass", score >= Json.num(e, "pass_score", 60) ? "1" : "0", "showWrongAnswer", 1, "showExamResultFlag", resultFlag(e));
            return ok(Json.GSON.toJson(Json.obj("status", 1, "msg", "success", "data", result)));
        }
        return ok("saved");
    }

    /** An attempt in ExamRecord's form: times as "yyyy-MM-dd HH:mm:ss.SSS", the time used in minutes, type 1 passed, 0 not. */
    private static JsonObject record(Store s, JsonObject e, JsonObject a) {
        int score = Json.num(a, "score", 0);
        int right = 0, wrong = 0, qi = 0;
        for (JsonObject q : Json.objects(Json.a(e, "questions"))) {
            if (correct(q, qi, a)) right++; else wrong++;
            qi++;
        }
        long used = Math.max(0, (Json.parseIso(Json.str(a, "submitted")) - Json.parseIso(Json.str(a, "started"))) / 1000);
        return Json.obj("examResultId", String.valueOf(Json.num(a, "result_id", 0)), "examinationId", num(s, e), "examinationCode", Json.str(e, "id"),
                "examinationName", Json.str(e, "name"), "examActualStartTime", local(Json.str(a, "started")), "examActualEndTime", local(Json.str(a, "submitted")),
                "score", String.valueOf(score), "paperScore", String.valueOf(Json.num(e, "total_score", 100)), "passScore", String.valueOf(Json.num(e, "pass_score", 60)),
                "examResultType", score >= Json.num(e, "pass_score", 60) ? 1 : 0, "answerRight", String.valueOf(right), "answerError", String.valueOf(wrong),
                "accuracyRate", String.valueOf(right + wrong == 0 ? 0 : right * 100 / (right + wrong)), "scoring", 0, "subjectiveCount", "0",
                "useTime", String.format(Locale.US, "%.2f", used / 60.0), "showExamResultFlag", resultFlag(e), "showWrongAnswer", 1);
    }

    /** An ISO time as the exam service writes it: "yyyy-MM-dd HH:mm:ss.SSS" in this machine's zone. */
    private static String local(String iso) {
        if (iso == null) return null;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(Json.parseIso(iso)));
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

    /**
     * The anti-cheating service: the body names a service and a method and carries the method's one argument in args
     * (CommonExamRequestBuilder). An exam with "anti_cheating" asks for the ID and face checks; their answers come from
     * the photos PUT to the upload URLs handed out here (a JPEG that decodes passes).
     */
    private static Object antiCheat(Store s, Req req) {
        String u = req.requireUser();
        JsonObject b = req.json();
        String method = Json.str(b, "method", Json.str(b, "methodName", ""));
        String text = b.toString();
        for (String m : new String[]{"createAgainstCheat", "getFileUploadSignedURL", "idCardCheck", "isHeadValid", "identityVerify", "isIdCardUnexpired",
                "saveSettingsBeforeExam", "updateCameraClosedTimes", "updateScreenCaptureClosedTimes", "updateSwitchWindowTimes"}) {
            if (method.isEmpty() && text.contains("\"" + m + "\"")) method = m;
        }
        List<JsonObject> args = Json.objects(Json.a(b, "args"));
        JsonObject arg = args.isEmpty() ? new JsonObject() : args.get(0);
        s.add("anti_cheat_events", Json.obj("username", u, "method", method, "body", b, "time", Json.now()));
        switch (method) {
            case "createAgainstCheat": {
                JsonObject e = exam(s, arg);
                JsonObject open = open(s, u, Json.str(e, "id"));
                String id = String.valueOf(s.nextNumber());
                s.add("anti_cheats", Json.obj("id", id, "username", u, "exam_id", Json.str(e, "id"), "photos", new JsonObject(), "created", Json.now()));
                int on = Json.bool(e, "anti_cheating", false) ? 1 : 0;
                return ok(Json.obj("againstCheatId", id, "userIdentifyId", u, "examinationId", String.valueOf(num(s, e)), "examineeSource", 2,
                        "isAllowCamera", on, "isAllowIdAuth", on, "isAllowScreenCapture", 0, "allowLeaveExamPage", 1,
                        "allowLeaveTimes", Json.num(e, "switch_times", 0), "allowOtherTimes", 0, "allowMultiExamineeTimes", 0,
                        "examResultId", open == null ? null : String.valueOf(Json.num(open, "result_id", 0))));
            }
            case "getFileUploadSignedURL": {
                JsonObject check = check(s, u, arg);
                String type = Json.str(arg, "uploadedImageType", "screen");
                String key = "exam-photos/" + u + "/" + Json.str(check, "id") + "-" + type + "-" + Store.token().substring(0, 8) + ".jpg";
                check.getAsJsonObject("photos").addProperty(type, key);
                return ok(Media.signedUploadUrl(req.baseUrl, key, "image/jpeg"));
            }
            case "idCardCheck": {
                JsonObject check = check(s, u, arg);
                boolean passed = isPhoto(s, Json.str(Json.o(check, "photos"), "idcard"));
                check.addProperty("id_card_passed", passed);
                if (passed) s.add("id_cards", Json.obj("username", u, "checked", Json.now()));
                return ok(passed);
            }
            case "isHeadValid":
                return ok(isPhoto(s, Json.str(Json.o(check(s, u, arg), "photos"), "avatar")));
            case "identityVerify": {
                JsonObject check = check(s, u, arg);
                boolean verified = Json.bool(check, "id_card_passed", false) && isPhoto(s, Json.str(Json.o(check, "photos"), "avatar"));
                check.addProperty("identity_verified", verified);
                return ok(verified);
            }
            case "isIdCardUnexpired":
                return ok(s.first("id_cards", c -> u.equals(Json.str(c, "username"))) != null);
            case "saveSettingsBeforeExam":
                check(s, u, arg).add("settings", arg);
                return ok("success");
            case "updateSwitchWindowTimes": {
                int rid = Json.num(arg, "examResultId", -1);
                JsonObject attempt = s.first("exam_attempts", a -> u.equals(Json.str(a, "username")) && Json.num(a, "result_id", -2) == rid);
                if (attempt == null) return Json.obj("status", 404, "code", "404", "success", false, "msg", "No such exam result.", "data", null);
                int times = Json.num(attempt, "switch_count", 0) + 1;
                attempt.addProperty("switch_count", times);
                return ok(String.valueOf(times));
            }
            default:
                return ok("success");
        }
    }

    /** The check (againstCheatId) of this user named in the argument. */
    private static JsonObject check(Store s, String u, JsonObject arg) {
        String id = Json.str(arg, "againstCheatId", "");
        JsonObject c = s.first("anti_cheats", x -> id.equals(Json.str(x, "id")) && u.equals(Json.str(x, "username")));
        if (c == null) throw Resp.notFound("anti-cheating check " + id);
        return c;
    }

    /** Whether the object stored under this key is a JPEG photo that decodes. */
    private static boolean isPhoto(Store s, String key) {
        byte[] data = key == null ? null : s.objects.get(key);
        if (data == null || data.length < 4 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8) return false;
        try {
            return ImageIO.read(new ByteArrayInputStream(data)) != null;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}

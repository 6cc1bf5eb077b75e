/*
 * Stand-in for the learning portal (not the real server): course evaluations and their replies.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** /evaluation/show, /evaluation/add, /api/evaluation/... */
final class Evaluations {
    private Evaluations() {
    }

    static void register(Router r, Store s) {
        r.get("/evaluation/show", req -> {
            String u = req.user();
            JsonObject e = u == null ? null : mine(s, u, req.q("course_id", ""));
            return e == null ? Json.obj("status", "faile") : Json.obj("status", "success", "appendEvaluationContent", Json.str(e, "append", ""));
        });
        r.post("/evaluation/add", req -> {
            String u = req.requireUser();
            JsonObject b = req.json();
            String cid = Json.str(b, "courseId", Json.str(b, "course_id"));
            s.courseOr404(cid);
            if (Home.enrollment(s, u, cid) == null) return Resp.error(403, "Only enrolled learners can evaluate.");
            if (mine(s, u, cid) != null) return Json.obj("status", "faile", "msg", "Already evaluated.");
            s.add("evaluations", Json.obj("id", s.newId("ev"), "course_id", cid, "username", u, "score", Json.dbl(b, "evaluationScore", 5),
                    "content", Json.str(b, "evaluationMassage", ""), "created", Json.now(), "replies", new JsonArray()));
            return Json.obj("status", "success");
        });
        r.patch("/api/evaluation/append_evaluation/{course_id}", req -> {
            JsonObject e = mine(s, req.requireUser(), req.param("course_id"));
            if (e == null) return Resp.error(404, "No evaluation to append to.");
            e.addProperty("append", Json.str(req.json(), "append_content", ""));
            return Json.obj("status", "success");
        });
        r.get("/api/evaluation/v2/get_about_data/{course_id}", req -> {
            String cid = req.param("course_id");
            List<JsonObject> all = s.where("evaluations", e -> cid.equals(Json.str(e, "course_id")));
            all.sort(Comparator.comparing((JsonObject e) -> Json.str(e, "created", "")).reversed());
            double sum = 0;
            for (JsonObject e : all) sum += Json.dbl(e, "score", 0);
            int limit = req.qi("evaluation_limit", 10), page = req.qi("evaluation_page", 1);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject e : Json.slice(all, page, limit)) items.add(item(s, req, e));
            return Json.obj("averageScore", all.isEmpty() ? "0" : String.format(java.util.Locale.US, "%.1f", sum / all.size()),
                    "evaluationNumber", all.size(), "evaluation_num_pages", Json.pages(all.size(), limit), "evaluation_data_list", Json.arr(items));
        });
        r.get("/api/evaluation/get_specific_evaluation/{evaluation_id}", req -> {
            String id = req.param("evaluation_id");
            JsonObject e = s.first("evaluations", x -> id.equals(Json.str(x, "id")) || id.equals(String.valueOf(Json.str(x, "id").hashCode() & 0xffff)));
            if (e == null) throw Resp.notFound("evaluation " + id);
            return item(s, req, e);
        });
        r.post("/api/evaluation/evaluation_discussion/{course_id}/reply/{staff_response_id}", req -> {
            String u = req.requireUser();
            String target = req.param("staff_response_id");
            JsonObject e = s.first("evaluations", x -> req.param("course_id").equals(Json.str(x, "course_id"))
                    && (target.equals(Json.str(x, "id")) || target.equals(String.valueOf(Json.str(x, "id").hashCode() & 0xffff))));
            if (e == null) throw Resp.notFound("evaluation " + target);
            java.util.Map<String, String> f = req.form();
            JsonObject reply = Json.obj("uuid", s.newId("er"), "username", u, "content", f.getOrDefault("reply_evaluation_content", ""),
                    "created", Json.now(), "receive", f.getOrDefault("receive_uuid", Json.str(e, "username")), "position", f.get("reply_position"));
            Json.a(e, "replies").add(reply);
            e.add("replies", Json.a(e, "replies"));
            if (!u.equals(Json.str(e, "username"))) {
                Messages.notify(s, Json.str(e, "username"), "evaluation_response", "Reply to your evaluation", u + ": " + Json.str(reply, "content"),
                        Json.obj("course_id", Json.str(e, "course_id"), "evaluation_uuid", Json.str(e, "id"), "from", u));
            }
            return Json.obj("status", "success", "data", child(s, reply));
        });
    }

    private static JsonObject mine(Store s, String u, String cid) {
        return s.first("evaluations", e -> u.equals(Json.str(e, "username")) && cid.equals(Json.str(e, "course_id")));
    }

    private static JsonObject child(Store s, JsonObject r) {
        JsonObject from = s.user(Json.str(r, "username"));
        JsonObject to = s.user(Json.str(r, "receive"));
        return Json.obj("receiveNickName", Json.str(to, "nick_name", Json.str(r, "receive")), "replyNickName", Json.str(from, "nick_name"),
                "receiveUuid", Json.str(r, "receive"), "replyUuid", Json.str(r, "username"), "created", Json.str(r, "created"),
                "replyEvaluationContent", Json.str(r, "content"), "replyIsStaff", Json.bool(from, "is_staff", false));
    }

    private static JsonObject item(Store s, Req req, JsonObject e) {
        String u = Json.str(e, "username");
        JsonObject user = s.user(u);
        // the first reply is the instructor's response; the later ones follow it
        List<JsonObject> replies = Json.objects(Json.a(e, "replies"));
        JsonArray children = new JsonArray();
        for (JsonObject r : replies.subList(Math.min(1, replies.size()), replies.size())) children.add(child(s, r));
        int id = Json.str(e, "id").hashCode() & 0xffff;
        JsonObject first = replies.isEmpty() ? null : replies.get(0);
        JsonArray responses = first == null ? new JsonArray() : Json.arr(Json.obj("staffUserImage", null, "staffResponseId", id,
                "staffResponseData", Json.str(first, "created"), "responseMessage", Json.str(first, "content"),
                "responseUsername", Json.str(first, "username"), "responseUserUuid", Json.str(first, "username"), "childrens", children));
        return Json.obj("username", u, "userImage", Users.profileImage(s, req, u).get("image_url_full"), "evaluationScore", Json.dbl(e, "score", 0),
                "evaluationMassage", Json.str(e, "content"), "evaluationId", id, "evaluationDate", Json.str(e, "created"), "response_json", responses,
                "nickName", Json.str(user, "nick_name"), "appendEvaluationContent", Json.str(e, "append"), "isReply", first != null,
                "evaluationUuid", Json.str(e, "id"));
    }
}

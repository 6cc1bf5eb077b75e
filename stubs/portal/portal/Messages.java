/*
 * Stand-in for the learning portal (not the real server): the message centre. Messages per user and type, their
 * read state, counts, deletion; other parts of the stand-in post messages here (enrolment, replies, orders, certificates).
 */
package portal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** /api/message_center/v1/... */
final class Messages {
    private Messages() {
    }

    static void register(Router r, Store s) {
        String base = "/api/message_center/v1";
        r.get(base + "/message_number/{username}", req -> {
            String u = self(req);
            return Json.obj("message_number", s.where("messages", m -> u.equals(Json.str(m, "username")) && !Json.bool(m, "read", false)).size());
        });
        r.get(base + "/message_about/{username}", req -> {
            String u = self(req);
            Map<String, JsonObject> byType = new LinkedHashMap<>();
            for (JsonObject m : sorted(s, u, null)) {
                String type = group(m);
                JsonObject item = byType.get(type);
                if (item == null) {
                    JsonObject d = data(s, req, m);
                    item = Json.obj("messageType", type, "unreadNumber", 0, "lastMessage", Json.obj("createAt", Json.str(d, "createAt"),
                            "messageFooter", d.get("messageFooter"), "messageContent", d.get("messageContent"), "messageUuid", Json.str(d, "messageUuid"),
                            "replyName", Json.str(d, "replyName"), "replyNickName", Json.str(d, "replyNickName")));
                    byType.put(type, item);
                }
                if (!Json.bool(m, "read", false)) item.addProperty("unreadNumber", Json.num(item, "unreadNumber", 0) + 1);
            }
            return Json.of(byType);
        });
        r.get(base + "/message_detail/{username}", req -> {
            String u = self(req);
            String read = req.q("whether_read", "");
            List<JsonObject> all = new ArrayList<>();
            int unread = 0;
            for (JsonObject m : sorted(s, u, req.q("message_type"))) {
                boolean isRead = Json.bool(m, "read", false);
                if (!isRead) unread++;
                if ("0".equals(read) && isRead) continue;
                if ("1".equals(read) && !isRead) continue;
                all.add(m);
            }
            int page = req.qi("message_page", 1);
            int size = req.qi("message_size", 10);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : Json.slice(all, page, size)) out.add(data(s, req, m));
            return Json.obj("paginators", Json.obj("haveNext", page * size < all.size(), "messageNumber", all.size()),
                    "messageDatas", Json.arr(out), "unRead", unread);
        });
        r.put(base + "/change_message_status/{uuid}", req -> {
            JsonObject m = own(s, req);
            m.addProperty("read", true);
            return Json.obj("success", true, "messageUuid", Json.str(m, "uuid"));
        });
        r.patch(base + "/change_read_status/{type}", req -> {
            String u = req.requireUser();
            String type = req.param("type");
            int n = 0;
            for (JsonObject m : s.where("messages", m -> u.equals(Json.str(m, "username")) && (type.equals("all") || type.equals(group(m))))) {
                if (!Json.bool(m, "read", false)) n++;
                m.addProperty("read", true);
            }
            return Json.obj("success", true, "changed", n);
        });
        r.delete(base + "/delete_message/{uuid}", req -> {
            JsonObject m = own(s, req);
            s.remove("messages", x -> x == m);
            return Json.obj("success", true);
        });
        r.delete(base + "/batch_delete_message/{type}", req -> {
            String u = req.requireUser();
            String type = req.param("type");
            int n = s.remove("messages", m -> u.equals(Json.str(m, "username")) && (type.equals("all") || type.equals(group(m))));
            return Json.obj("success", true, "deleted", n);
        });
    }

    private static String self(Req req) {
        String u = req.requireUser();
        if (!u.equals(req.param("username"))) throw Resp.forbidden("Not your messages.");
        return u;
    }

    private static JsonObject own(Store s, Req req) {
        String u = req.requireUser();
        JsonObject m = s.find("messages", "uuid", req.param("uuid"));
        if (m == null || !u.equals(Json.str(m, "username"))) throw Resp.notFound("message " + req.param("uuid"));
        return m;
    }

    private static List<JsonObject> sorted(Store s, String u, String type) {
        List<JsonObject> out = s.where("messages", m -> u.equals(Json.str(m, "username"))
                && (type == null || type.isEmpty() || type.equals(group(m))));
        out.sort(Comparator.comparing((JsonObject m) -> Json.str(m, "created", "")).reversed());
        return out;
    }

    /** The message centre's type of a message: the reply kinds (kept in the footer) are one "message_response" type. */
    private static String group(JsonObject m) {
        String type = Json.str(m, "type");
        return List.of("course_discussion_response", "subplatform_discussion", "evaluation_response").contains(type) ? "message_response" : type;
    }

    /** Posts a message to a user. */
    static JsonObject notify(Store s, String username, String type, String title, String content, JsonObject extra) {
        JsonObject m = Json.obj("uuid", s.newId("m"), "username", username, "type", type, "title", title, "content", content,
                "created", Json.now(), "read", false);
        if (extra != null) for (Map.Entry<String, com.google.gson.JsonElement> e : extra.entrySet()) m.add(e.getKey(), e.getValue());
        s.add("messages", m);
        return m;
    }

    /** MessageData's shape. */
    static JsonObject data(Store s, Req req, JsonObject m) {
        String from = Json.str(m, "from", "teacher");
        JsonObject fu = s.user(from);
        String cid = Json.str(m, "course_id");
        JsonObject c = cid == null ? null : s.course(cid);
        JsonObject o = s.find("orders", "number", Json.str(m, "order_number"));
        String courseName = c != null ? Json.str(c, "name") : o != null ? Json.str(o, "title") : "";
        JsonObject content = Json.obj("commentBody", Json.str(m, "content", ""), "noticeContent", Json.str(m, "content", ""),
                "refundAmount", o == null ? null : String.format(java.util.Locale.US, "%.2f", Json.dbl(o, "price", 0)), "resourceName", courseName.isEmpty() ? Json.str(m, "title") : courseName, "courseName", courseName, "title", Json.str(m, "title"));
        JsonObject footer = Json.obj("platformName", "Learning portal", "messageType", Json.str(m, "type"), "courseName", courseName,
                "replyUsername", from, "courseStart", c == null ? "" : Json.str(c, "start"), "detailMessageType", Json.str(m, "detail_type", Json.str(m, "type")));
        JsonObject extra = Json.obj("courseId", cid, "evaluationUuid", Json.str(m, "evaluation_uuid"), "threadId", Json.str(m, "thread_id"),
                "parentId", Json.str(m, "parent_id"), "levelType", c == null ? null : Json.str(c, "level_type"), "orderNumber", Json.str(m, "order_number"),
                "certificateCode", Json.str(m, "certificate_code"));
        String href = Json.str(m, "certificate_code") != null ? "/certificates/" + Json.str(m, "certificate_code")
                : Json.str(m, "thread_id") != null ? "/m/discussion/thread?id=" + Json.str(m, "thread_id")
                : cid != null ? "/portal/courses/" + cid + "/about" : null;
        return Json.obj("messageUuid", Json.str(m, "uuid"), "whetherRead", Json.bool(m, "read", false), "replyUsername", from,
                "replyNickName", Json.str(fu, "nick_name"), "replyName", Json.str(fu, "name"),
                "replyUserHeaderUrl", Users.profileImage(s, req, from).get("image_url_full").getAsString(), "createAt", Json.str(m, "created"),
                "messageFooter", footer, "extraData", extra, "messageContent", content, "messageHref", href == null ? null : req.baseUrl + href);
    }
}

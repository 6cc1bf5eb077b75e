/*
 * Stand-in for the learning portal (not the real server): discussions. Course topics, threads and comments of course
 * and sub-portal forums: list, search, create, edit, delete, and "my posts / my replies" of a sub-portal.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** /api/discussion/v1/..., /api/subportal_discussion/..., and the ProxyForText edit forms. */
final class Discussions {
    static final String GENERAL_TOPIC = "course";

    private Discussions() {
    }

    static String topicIdOf(JsonObject block) {
        return "topic-" + Json.str(block, "block_id");
    }

    static void register(Router r, Store s) {
        r.get("/api/discussion/v1/course_topics/{course_id}", req -> topics(s, req, req.param("course_id")));
        r.get("/api/discussion/v1/threads", req -> listThreads(s, req, req.q("course_id"), null));
        r.get("/api/subportal_discussion/threads", req -> listThreads(s, req, "subportal", subportalContext(req)));
        r.get("/api/discussion/v1/threads/{id}", req -> thread(s, req, threadOr404(s, req.param("id"))));
        r.post("/api/discussion/v1/threads", req -> createThread(s, req, false));
        r.post("/api/subportal_discussion/threads", req -> {
            JsonObject b = req.json();
            if (b.has("thread_id")) return editThread(s, req, Json.str(b, "thread_id"), b);
            return createThread(s, req, true);
        });
        r.patch("/api/discussion/v1/threads/{id}", req -> editThread(s, req, req.param("id"), req.json()));
        r.post("/ProxyForText/edx/api/discussion/v1/threads", req -> editThread(s, req, Json.str(req.json(), "thread_id"), req.json()));
        r.post("/ProxyForText/catalog_prod/api/v1/discussion/threads", req -> editThread(s, req, Json.str(req.json(), "thread_id"), req.json()));
        r.delete("/api/subportal_discussion/threads/{id}", req -> deleteThread(s, req));
        r.delete("/api/discussion/v1/threads/{id}", req -> deleteThread(s, req));
        r.get("/api/discussion/v1/comments", req -> {
            JsonObject t = threadOr404(s, req.q("thread_id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : commentsOf(s, Json.str(t, "id"), null)) out.add(comment(s, req, c));
            return Json.page(req, out, req.qi("page", 1), req.qi("page_size", 20));
        });
        r.get("/api/discussion/v1/comments/{id}", req -> {
            JsonObject c = commentOr404(s, req.param("id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject k : commentsOf(s, Json.str(c, "thread_id"), Json.str(c, "id"))) out.add(comment(s, req, k));
            return Json.page(req, out, req.qi("page", 1), req.qi("page_size", 20));
        });
        r.post("/api/discussion/v1/comments", req -> createComment(s, req));
        r.post("/api/subportal_discussion/comments", req -> {
            JsonObject b = req.json();
            if (b.has("comment_id")) return editComment(s, req, Json.str(b, "comment_id"), b);
            return createComment(s, req);
        });
        r.patch("/api/discussion/v1/comments/{id}", req -> editComment(s, req, req.param("id"), req.json()));
        r.post("/ProxyForText/edx/api/discussion/v1/comments", req -> editComment(s, req, Json.str(req.json(), "comment_id"), req.json()));
        r.post("/ProxyForText/catalog_prod/api/v1/discussion/comments", req -> editComment(s, req, Json.str(req.json(), "comment_id"), req.json()));
        r.delete("/api/discussion/v1/comments/{id}", req -> {
            String u = req.requireUser();
            JsonObject c = commentOr404(s, req.param("id"));
            if (!u.equals(Json.str(c, "author")) && !Json.bool(s.user(u), "is_staff", false)) throw Resp.forbidden("Not your comment.");
            s.remove("comments", x -> x == c || Json.str(c, "id").equals(Json.str(x, "parent_id")));
            return Resp.empty(204);
        });
        r.get("/api/subportal_discussion/threads_and_replies/page_size=20", req -> {
            String u = req.requireUser();
            String ctx = subportalContext(req);
            // The app sends a topic and all topics below it as one comma-separated value.
            List<String> topics = topicIds(req);
            String type = req.q("reply_type", "threads");
            int page = req.qi("page", 1);
            JsonArray threads = new JsonArray();
            JsonArray replies = new JsonArray();
            if (type.contains("repl") || type.contains("comment")) {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject c : s.where("comments", c -> u.equals(Json.str(c, "author")))) {
                    JsonObject t = s.find("threads", "id", Json.str(c, "thread_id"));
                    if (t != null && ctx.equals(Json.str(t, "context")) && (topics.isEmpty() || topics.contains(Json.str(t, "topic_id")))) mine.add(c);
                }
                mine.sort(Comparator.comparing((JsonObject c) -> Json.str(c, "created_at", "")).reversed());
                for (JsonObject c : Json.slice(mine, page, 20)) {
                    JsonObject o = comment(s, req, c);
                    JsonObject t = s.find("threads", "id", Json.str(c, "thread_id"));
                    o.addProperty("thread_title", Json.str(t, "title"));
                    o.addProperty("thread_body", Json.str(t, "raw_body"));
                    o.addProperty("rendered_thread_body", Json.str(t, "raw_body"));
                    replies.add(o);
                }
            } else {
                List<JsonObject> mine = s.where("threads", t -> u.equals(Json.str(t, "author")) && ctx.equals(Json.str(t, "context"))
                        && (topics.isEmpty() || topics.contains(Json.str(t, "topic_id"))));
                mine.sort(Comparator.comparing((JsonObject t) -> Json.str(t, "created_at", "")).reversed());
                for (JsonObject t : Json.slice(mine, page, 20)) threads.add(thread(s, req, t));
            }
            return Json.obj("results", Json.obj("threads", threads, "replies", replies), "page", page);
        });
    }

    /** The topic_id values, each of which may list several ids separated by commas. */
    private static List<String> topicIds(Req req) {
        List<String> out = new ArrayList<>();
        for (String v : req.qAll("topic_id")) for (String id : v.split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    /** The "subportal-v1:ID" value, whichever of course_id or context carries it. */
    private static String subportalContext(Req req) {
        for (String k : new String[]{"context", "course_id"}) {
            String v = req.q(k);
            if (v != null && v.startsWith("subportal-v1:")) return v;
        }
        throw Resp.badRequest("context subportal-v1:ID is required");
    }

    // ---- topics -----------------------------------------------------------------------------------------

    private static JsonObject topic(Req req, String cid, String id, String name, JsonArray children) {
        return Json.obj("id", id, "name", name, "children", children,
                "thread_list_url", req.baseUrl + "/api/discussion/v1/threads/?course_id=" + Web.enc(cid) + "&topic_id=" + Web.enc(id));
    }

    static JsonObject topics(Store s, Req req, String cid) {
        s.courseOr404(cid);
        JsonArray courseware = new JsonArray();
        for (JsonObject ch : s.blocksOf(cid).values()) {
            if (!"chapter".equals(Json.str(ch, "type"))) continue;
            JsonArray kids = new JsonArray();
            List<String> desc = new ArrayList<>();
            descendants(s, ch, desc);
            for (String d : desc) {
                JsonObject b = s.block(d);
                if ("discussion".equals(Json.str(b, "type"))) kids.add(topic(req, cid, topicIdOf(b), Json.str(b, "display_name"), new JsonArray()));
            }
            if (kids.size() > 0) courseware.add(Json.obj("id", null, "name", Json.str(ch, "display_name"), "children", kids, "thread_list_url", null));
        }
        JsonArray general = Json.arr(topic(req, cid, GENERAL_TOPIC, "General", new JsonArray()));
        return Json.obj("courseware_topics", courseware, "non_courseware_topics", general);
    }

    private static void descendants(Store s, JsonObject b, List<String> out) {
        for (String k : Json.strings(Json.a(b, "children"))) {
            out.add(k);
            descendants(s, s.block(k), out);
        }
    }

    private static boolean topicExists(Store s, String cid, String topicId, String context) {
        if (context != null) {
            JsonObject sp = Subportals.byContext(s, context);
            return sp != null && Subportals.topicIds(sp).contains(topicId);
        }
        if (GENERAL_TOPIC.equals(topicId)) return true;
        for (JsonObject b : s.blocksOf(cid).values()) if ("discussion".equals(Json.str(b, "type")) && topicIdOf(b).equals(topicId)) return true;
        return false;
    }

    // ---- threads ----------------------------------------------------------------------------------------

    private static JsonObject threadOr404(Store s, String id) {
        JsonObject t = id == null ? null : s.find("threads", "id", id);
        if (t == null) throw Resp.notFound("thread " + id);
        return t;
    }

    private static Object listThreads(Store s, Req req, String cid, String context) {
        List<String> topicIds = topicIds(req);
        String view = req.q("view", "");
        String text = req.q("text_search", "").toLowerCase(Locale.ROOT);
        String u = req.user();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject t : s.list("threads")) {
            if (context != null ? !context.equals(Json.str(t, "context")) : !(cid != null && cid.equals(Json.str(t, "course_id")) && !t.has("context"))) continue;
            if (!topicIds.isEmpty() && !topicIds.contains("ALL_TOPICS") && !topicIds.contains(Json.str(t, "topic_id"))) continue;
            if (!text.isEmpty() && !(Json.str(t, "title", "") + " " + Json.str(t, "raw_body", "")).toLowerCase(Locale.ROOT).contains(text)) continue;
            if ("unanswered".equals(view) && !commentsOf(s, Json.str(t, "id"), null).isEmpty()) continue;
            if ("following".equals(view) && (u == null || !Json.strings(Json.a(t, "followers")).contains(u))) continue;
            hits.add(t);
        }
        String order = req.q("order_by", "last_activity_at");
        Comparator<JsonObject> c;
        if ("comment_count".equals(order)) c = Comparator.comparingInt(t -> commentsOf(s, Json.str(t, "id"), null).size());
        else if ("vote_count".equals(order)) c = Comparator.comparingInt(t -> Json.a(t, "voters").size());
        else c = Comparator.comparing(t -> lastActivity(s, t));
        hits.sort(c.reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : hits) out.add(thread(s, req, t));
        return Json.page(req, out, req.qi("page", 1), req.qi("page_size", 20));
    }

    private static String lastActivity(Store s, JsonObject t) {
        String last = Json.str(t, "updated_at", Json.str(t, "created_at", ""));
        for (JsonObject c : commentsOf(s, Json.str(t, "id"), null)) if (Json.str(c, "created_at", "").compareTo(last) > 0) last = Json.str(c, "created_at");
        return last;
    }

    static JsonObject thread(Store s, Req req, JsonObject t) {
        String id = Json.str(t, "id");
        String author = Json.str(t, "author");
        JsonObject au = s.user(author);
        int comments = s.where("comments", c -> id.equals(Json.str(c, "thread_id"))).size();
        String u = req.user();
        JsonObject img = Users.profileImage(s, req, author);
        // This stub always fixes "pinned", "closed", "has_endorsed", "abuse_flagged", "group_id"
        // and "unread_comment_count", and builds "rendered_body" by escaping the raw text into a
        // single paragraph with no Markdown rendering. The Open edX discussion API instead reports
        // each thread's real state and counts, and renders the Markdown body to HTML.
        return Json.obj("id", id, "type", Json.str(t, "type", "discussion"), "course_id", Json.str(t, "course_id"), "topic_id", Json.str(t, "topic_id"),
                "context", Json.str(t, "context"), "group_id", 0, "group_name", null, "title", Json.str(t, "title"), "raw_body", Json.str(t, "raw_body"),
                "rendered_body", "<p>" + Web.esc(Json.str(t, "raw_body")) + "</p>", "body_type", "markdown", "author", author,
                "author_label", Json.bool(au, "is_staff", false) ? "Staff" : null, "nick_name", Json.str(au, "nick_name"),
                "comment_count", comments, "unread_comment_count", 0, "response_count", comments,
                "comment_list_url", req.baseUrl + "/api/discussion/v1/comments/?thread_id=" + Web.enc(id),
                "has_endorsed", false, "pinned", false, "closed", false, "following", u != null && Json.strings(Json.a(t, "followers")).contains(u),
                "abuse_flagged", false, "voted", u != null && Json.strings(Json.a(t, "voters")).contains(u), "vote_count", Json.a(t, "voters").size(),
                "profile_image", Json.obj("large", img.get("image_url_large"), "medium", img.get("image_url_medium"), "small", img.get("image_url_small")),
                "created_at", Json.str(t, "created_at"), "updated_at", Json.str(t, "updated_at", Json.str(t, "created_at")),
                "last_activity_at", lastActivity(s, t), "editable_fields", u != null && u.equals(author)
                        ? Json.arr("title", "raw_body", "topic_id", "type", "attachments") : Json.arr("following", "voted"),
                "attachments", attachments(req, Json.a(t, "attachments")), "can_delete", u != null && u.equals(author));
    }

    private static JsonArray attachments(Req req, JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonObject a : Json.objects(in)) {
            JsonObject o = a.deepCopy();
            String key = Json.str(a, "object_key");
            if (key != null) o.addProperty("file_url", req.baseUrl + "/obs/" + key);
            out.add(o);
        }
        return out;
    }

    private static Object createThread(Store s, Req req, boolean subportal) {
        String u = req.requireUser();
        JsonObject b = req.json();
        String title = Json.str(b, "title", "").trim();
        String body = Json.str(b, "raw_body", "").trim();
        if (title.isEmpty() || body.isEmpty()) return Resp.json(400, Json.obj("field_errors", Json.obj("title", "required", "raw_body", "required")));
        String topic = Json.str(b, "topic_id", subportal ? "" : GENERAL_TOPIC);
        JsonObject t;
        if (subportal) {
            // The app sends context "subportal" and the sub-portal as course_id "subportal-v1:ID".
            String ctx = Json.str(b, "context", "");
            if (!ctx.startsWith("subportal-v1:")) ctx = Json.str(b, "course_id", "");
            if (!ctx.startsWith("subportal-v1:")) ctx = "subportal-v1:" + ctx;
            if (!topicExists(s, null, topic, ctx)) return Resp.error(400, "Unknown topic " + topic);
            t = Json.obj("id", s.newId("t"), "course_id", "subportal", "context", ctx, "topic_id", topic);
        } else {
            String cid = Json.str(b, "course_id");
            s.courseOr404(cid);
            if (!topicExists(s, cid, topic, null)) return Resp.error(400, "Unknown topic " + topic);
            t = Json.obj("id", s.newId("t"), "course_id", cid, "topic_id", topic);
        }
        t.addProperty("type", Json.str(b, "type", "discussion"));
        t.addProperty("title", title);
        t.addProperty("raw_body", body);
        t.addProperty("author", u);
        t.addProperty("created_at", Json.now());
        t.add("attachments", b.has("attachments") && b.get("attachments").isJsonArray() ? b.get("attachments") : new JsonArray());
        s.add("threads", t);
        return thread(s, req, t);
    }

    private static Object editThread(Store s, Req req, String id, JsonObject b) {
        String u = req.requireUser();
        JsonObject t = threadOr404(s, id);
        if (b.has("following") || b.has("voted")) {
            toggle(t, "followers", u, b, "following");
            toggle(t, "voters", u, b, "voted");
            if (!b.has("title") && !b.has("raw_body")) return thread(s, req, t);
        }
        if (!u.equals(Json.str(t, "author"))) throw Resp.forbidden("Not your thread.");
        for (String k : new String[]{"title", "raw_body", "topic_id", "type"}) if (b.has(k) && !b.get(k).isJsonNull()) t.add(k, b.get(k));
        if (b.has("attachments") && b.get("attachments").isJsonArray()) t.add("attachments", b.get("attachments"));
        t.addProperty("updated_at", Json.now());
        return thread(s, req, t);
    }

    private static void toggle(JsonObject o, String listKey, String u, JsonObject b, String flag) {
        if (!b.has(flag)) return;
        JsonArray list = Json.a(o, listKey);
        List<String> names = Json.strings(list);
        boolean on = Json.bool(b, flag, false);
        if (on && !names.contains(u)) names.add(u);
        if (!on) names.remove(u);
        o.add(listKey, Json.arr(names));
    }

    private static Object deleteThread(Store s, Req req) {
        String u = req.requireUser();
        JsonObject t = threadOr404(s, req.param("id"));
        if (!u.equals(Json.str(t, "author")) && !Json.bool(s.user(u), "is_staff", false)) throw Resp.forbidden("Not your thread.");
        String id = Json.str(t, "id");
        s.remove("threads", x -> x == t);
        s.remove("comments", c -> id.equals(Json.str(c, "thread_id")));
        return Resp.empty(204);
    }

    // ---- comments ---------------------------------------------------------------------------------------

    private static JsonObject commentOr404(Store s, String id) {
        JsonObject c = id == null ? null : s.find("comments", "id", id);
        if (c == null) throw Resp.notFound("comment " + id);
        return c;
    }

    private static List<JsonObject> commentsOf(Store s, String threadId, String parentId) {
        List<JsonObject> out = s.where("comments", c -> threadId.equals(Json.str(c, "thread_id"))
                && (parentId == null ? Json.str(c, "parent_id") == null : parentId.equals(Json.str(c, "parent_id"))));
        out.sort(Comparator.comparing((JsonObject c) -> Json.str(c, "created_at", "")));
        return out;
    }

    static JsonObject comment(Store s, Req req, JsonObject c) {
        String author = Json.str(c, "author");
        JsonObject au = s.user(author);
        String id = Json.str(c, "id");
        JsonObject img = Users.profileImage(s, req, author);
        String u = req.user();
        // Every comment here always gets "endorsed" false, "voted" false, "vote_count" 0 and
        // "abuse_flagged" false, and its "rendered_body" is only the escaped raw text. In the Open
        // edX discussion API, comments can be voted on and endorsed, these fields follow that
        // state, and the body is rendered from Markdown.
        return Json.obj("id", id, "thread_id", Json.str(c, "thread_id"), "parent_id", Json.str(c, "parent_id"), "author", author, "author_id", Json.num(au, "id", 0),
                "author_label", Json.bool(au, "is_staff", false) ? "Staff" : null, "nick_name", Json.str(au, "nick_name"),
                "userName", author, "userImage", Json.str(img, "image_url_full"),
                "raw_body", Json.str(c, "raw_body"), "rendered_body", "<p>" + Web.esc(Json.str(c, "raw_body")) + "</p>",
                "created_at", Json.str(c, "created_at"), "updated_at", Json.str(c, "updated_at", Json.str(c, "created_at")),
                "child_count", s.where("comments", k -> id.equals(Json.str(k, "parent_id"))).size(), "endorsed", false, "abuse_flagged", false,
                "voted", false, "vote_count", 0, "can_delete", u != null && u.equals(author), "attachments", attachments(req, Json.a(c, "attachments")),
                "profile_image", Json.obj("large", img.get("image_url_large")));
    }

    private static Object createComment(Store s, Req req) {
        String u = req.requireUser();
        JsonObject b = req.json();
        JsonObject t = threadOr404(s, Json.str(b, "thread_id"));
        String body = Json.str(b, "raw_body", "").trim();
        if (body.isEmpty()) return Resp.json(400, Json.obj("field_errors", Json.obj("raw_body", "required")));
        String parent = Json.str(b, "parent_id");
        if (parent != null && parent.isEmpty()) parent = null;
        if (parent != null) commentOr404(s, parent);
        JsonObject c = Json.obj("id", s.newId("c"), "thread_id", Json.str(t, "id"), "parent_id", parent, "raw_body", body, "author", u,
                "created_at", Json.now(), "attachments", b.has("attachments") && b.get("attachments").isJsonArray() ? b.get("attachments") : new JsonArray());
        s.add("comments", c);
        String to = parent == null ? Json.str(t, "author") : Json.str(s.find("comments", "id", parent), "author");
        if (!u.equals(to)) {
            Messages.notify(s, to, t.has("context") ? "subplatform_discussion" : "course_discussion_response", "New reply",
                    u + " replied: " + body, Json.obj("course_id", t.has("context") ? null : Json.str(t, "course_id"), "thread_id", Json.str(t, "id"),
                            "parent_id", parent, "from", u));
        }
        return comment(s, req, c);
    }

    private static Object editComment(Store s, Req req, String id, JsonObject b) {
        String u = req.requireUser();
        JsonObject c = commentOr404(s, id);
        if (!u.equals(Json.str(c, "author"))) throw Resp.forbidden("Not your comment.");
        if (b.has("raw_body")) c.add("raw_body", b.get("raw_body"));
        if (b.has("attachments") && b.get("attachments").isJsonArray()) c.add("attachments", b.get("attachments"));
        c.addProperty("updated_at", Json.now());
        return comment(s, req, c);
    }
}

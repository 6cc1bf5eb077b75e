/*
 * Stand-in for the learning portal (not the real server): sub-portals (zones). The list the home page shows, each
 * zone's page (banners, notices, tab pages, discussion topics) and its course tab pages.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** /subportal/api/v2/pages/, /subportal/api/v2/pages/{id}/, /subportal/api/v2/page-sync/{id}/ */
final class Subportals {
    private Subportals() {
    }

    static final int TAB_INDEX = 0;
    static final int TAB_COURSES = 1;
    static final int TAB_DISCUSSION = 2;

    static void register(Router r, Store s) {
        r.get("/subportal/api/v2/pages", req -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject sp : s.list("subportals")) {
                int id = Json.num(sp, "page_id", 0);
                String logo = Json.str(sp, "logo"); // a path the app puts after "<host>/subportal"
                JsonObject o = Json.obj("id", id, "pageId", id, "page_id", id, "title", Json.str(sp, "title"), "title_en", Json.str(sp, "title_en"),
                        "subportalTitle", Json.str(sp, "title"), "subportalTitleEn", Json.str(sp, "title_en"), "subportal_title", Json.str(sp, "title"),
                        "subportal_title_en", Json.str(sp, "title_en"), "logoImageUrl", logo, "logo_image_url", logo,
                        "meta", meta(req, sp, "home.HomePage", id));
                items.add(o);
            }
            return Json.obj("meta", Json.obj("total_count", items.size()), "items", Json.arr(items), "results", Json.arr(items), "count", items.size());
        });
        r.get("/subportal/api/v2/pages/{page_id}", req -> page(s, req, bySlugOrId(s, req.param("page_id")), "cn".equals(req.q("lan"))));
        // A sub-portal's tab pages have ids page_id*10 + TAB_INDEX / TAB_COURSES / TAB_DISCUSSION.
        r.get("/subportal/api/v2/page-sync/{page_id}", req -> {
            int id = Integer.parseInt(req.param("page_id"));
            JsonObject sp = s.first("subportals", x -> Json.num(x, "page_id", 0) * 10 + TAB_COURSES == id || Json.num(x, "page_id", 0) * 10 + TAB_INDEX == id);
            if (sp == null) throw Resp.notFound("page " + id);
            return id % 10 == TAB_INDEX ? homeTab(s, req, sp, id) : coursesTab(s, req, sp, id);
        });
    }

    static JsonObject bySlugOrId(Store s, String key) {
        JsonObject sp = s.first("subportals", x -> key.equals(Json.str(x, "slug")) || key.equals(String.valueOf(Json.num(x, "page_id", -1)))
                || key.equals(String.valueOf(Json.num(x, "page_id", -1) * 10 + TAB_DISCUSSION)));
        if (sp == null) throw Resp.notFound("sub-portal " + key);
        return sp;
    }

    static JsonObject byContext(Store s, String context) {
        String id = context.substring(context.indexOf(':') + 1);
        return s.first("subportals", x -> id.equals(String.valueOf(Json.num(x, "page_id", -1))) || id.equals(Json.str(x, "slug")));
    }

    static List<String> topicIds(JsonObject sp) {
        List<String> out = new ArrayList<>();
        collectTopics(Json.a(sp, "topics"), out);
        return out;
    }

    private static void collectTopics(JsonArray topics, List<String> out) {
        for (JsonObject t : Json.objects(topics)) {
            out.add(Json.str(t, "topic_id"));
            collectTopics(Json.a(t, "sub"), out);
        }
    }

    private static JsonObject meta(Req req, JsonObject sp, String type, int id) {
        return Json.obj("type", type, "slug", Json.str(sp, "slug"), "detail_url", req.baseUrl + "/subportal/api/v2/pages/" + id + "/",
                "html_url", req.baseUrl + "/portal/subportal/" + Json.str(sp, "slug"));
    }

    private static JsonArray topicsJson(JsonArray topics) {
        JsonArray out = new JsonArray();
        for (JsonObject t : Json.objects(topics)) {
            JsonObject v = Json.obj("topic_id", Json.str(t, "topic_id"), "topic_name_zh", Json.str(t, "name_zh"), "topic_name_en", Json.str(t, "name_en"),
                    "sub_topics", topicsJson(Json.a(t, "sub")));
            Json.both(v, "topic_id", Json.str(t, "topic_id"));
            Json.both(v, "topic_name_zh", Json.str(t, "name_zh"));
            Json.both(v, "topic_name_en", Json.str(t, "name_en"));
            out.add(Json.obj("type", "topic", "value", v, "id", Json.str(t, "topic_id")));
        }
        return out;
    }

    static JsonObject page(Store s, Req req, JsonObject sp, boolean zh) {
        int id = Json.num(sp, "page_id", 0);
        JsonArray banners = new JsonArray();
        banners.add(Json.obj("id", 1, "banner_image_url", Json.str(sp, "banner"), "linker", req.baseUrl + "/portal/subportal/" + Json.str(sp, "slug")));
        JsonArray notices = new JsonArray();
        int n = 0;
        for (JsonObject a : Json.objects(Json.a(sp, "announcements"))) {
            notices.add(Json.obj("id", ++n, "type", "notice", "value", Json.obj("title", Json.str(a, "title"), "summary", Json.str(a, "body"),
                    "created", Json.str(a, "date"), "body", Json.str(a, "body"), "date", Json.str(a, "date")),
                    "title", Json.str(a, "title"), "body", Json.str(a, "body"), "date", Json.str(a, "date")));
        }
        JsonObject tabs = new JsonObject();
        tabs.add(String.valueOf(id * 10 + TAB_INDEX), tab(req, sp, id * 10 + TAB_INDEX, zh ? "首页" : "Home", "Home", "tab.IndexTabPage", 0));
        tabs.add(String.valueOf(id * 10 + TAB_COURSES), tab(req, sp, id * 10 + TAB_COURSES, zh ? "课程" : "Courses", "Courses", "tab.CoursesTabPage", 1));
        if (!Json.a(sp, "topics").isEmpty()) {
            tabs.add(String.valueOf(id * 10 + TAB_DISCUSSION), tab(req, sp, id * 10 + TAB_DISCUSSION, zh ? "讨论" : "Discussion", "Discussion", "tab.DiscussionTabPage", 2));
        }
        return Json.obj("id", id, "title", Json.str(sp, "title"), "title_en", Json.str(sp, "title_en"), "domain_name", Json.str(sp, "slug"),
                "domain_uuid", "domain-" + id, "header_name_cn", Json.str(sp, "title"), "header_name_en", Json.str(sp, "title_en"),
                "portal_label_cn", Json.str(sp, "title"), "portal_label_en", Json.str(sp, "title_en"), "subportal_banner", banners,
                "subportal_mobile_banner", banners, "logo_image_url", Json.str(sp, "logo"), "header_logo_url", req.baseUrl + Json.str(sp, "logo"),
                "introduction_cn", "<p>" + Web.esc(Json.str(sp, "title")) + "</p>", "introduction_en", "<p>" + Web.esc(Json.str(sp, "title_en")) + "</p>",
                "hide_member_list", false, "template_type", "default", "noticebody", notices, "noticebody_images", new JsonObject(),
                "tabpages_content", tabs, "meta", meta(req, sp, "home.HomePage", id),
                "discussion_topics", topicsJson(Json.a(sp, "topics")), "discussionTopics", topicsJson(Json.a(sp, "topics")),
                "courses", Json.arr(Json.strings(Json.a(sp, "courses"))), "programs", Json.arr(Json.strings(Json.a(sp, "programs"))),
                "lives", Json.arr(Json.strings(Json.a(sp, "lives"))));
    }

    /** An entry of tabpages_content: tabpage_type tells the page kind, url ends with the page id. */
    private static JsonObject tab(Req req, JsonObject sp, int tabId, String title, String titleEn, String type, int order) {
        return Json.obj("id", tabId, "title", title, "title_en", titleEn, "tabpage_type", type, "hide_tab", false, "sort_order", order,
                "url", req.baseUrl + "/subportal/api/v2/pages/" + tabId + "/", "meta", meta(req, sp, type, tabId));
    }

    /** A catalog value (ValueBean) whose selected_courses is a JSON string of course infos, as the page-sync API sends it. */
    private static JsonObject catalogValue(Store s, Req req, String nameEn, String nameZh, List<String> ids) {
        List<JsonObject> infos = new ArrayList<>();
        for (String cid : ids) {
            JsonObject it = Catalog.item(s, cid);
            if (it != null) infos.add(Catalog.courseInfo(req, it));
        }
        return Json.obj("catalog_name_en", nameEn, "catalog_name_zh", nameZh, "hidden", false, "showFlag", true,
                "selected_courses", Json.GSON.toJson(Json.arr(infos)));
    }

    /** The home tab page (SubportalHomeTabPageData): recommended courses and programs, the AI ranking switch. */
    private static JsonObject homeTab(Store s, Req req, JsonObject sp, int id) {
        JsonArray courses = Json.arr(Json.obj("type", "recommended_courses", "id", "rc-" + id,
                "value", catalogValue(s, req, "Recommended courses", "推荐课程", Json.strings(Json.a(sp, "courses")))));
        JsonArray programs = Json.arr(Json.obj("type", "recommended_programs", "id", "rp-" + id,
                "value", catalogValue(s, req, "Programs", "项目", Json.strings(Json.a(sp, "programs")))));
        JsonArray ai = Json.arr(Json.obj("type", "AI_recommended_courses", "id", "ai-" + id,
                "value", Json.obj("catalog_name_en", "Ranking", "catalog_name_zh", "排行", "hidden", false, "showFlag", true)));
        return Json.obj("id", id, "meta", meta(req, sp, "tab.IndexTabPage", id), "title", Json.str(sp, "title"), "title_en", Json.str(sp, "title_en"),
                "recommended_courses", courses, "recommended_programs", programs, "AI_recommended_courses", ai, "body", new JsonArray());
    }

    private static JsonObject coursesTab(Store s, Req req, JsonObject sp, int id) {
        List<JsonObject> infos = new ArrayList<>();
        List<String> ids = new ArrayList<>(Json.strings(Json.a(sp, "courses")));
        ids.addAll(Json.strings(Json.a(sp, "programs")));
        ids.addAll(Json.strings(Json.a(sp, "lives")));
        for (String cid : ids) {
            JsonObject it = Catalog.item(s, cid);
            if (it != null) infos.add(Catalog.courseInfo(req, it));
        }
        String selected = Json.GSON.toJson(Json.arr(infos));
        JsonObject value = Json.obj("catalog_name_en", "All", "catalog_name_zh", "全部", "hidden", false, "showFlag", true, "selected_courses", selected);
        JsonArray list = Json.arr(Json.obj("type", "catalog", "value", value, "id", "catalog-1"));
        return Json.obj("id", id, "meta", meta(req, sp, "subportal.CourseTabPage", id), "title", Json.str(sp, "title"), "title_en", Json.str(sp, "title_en"),
                "hide_tab", false, "courses_list", list, "body", list, "hot_list", list);
    }
}

/*
 * Stand-in for the learning portal (not the real server): lives and playbacks. Lists, permission, details, the
 * playback access check and video events, and the plain live page the app's web view opens.
 */
package portal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** /catalog/api/v1/search/lives|playbacks/, /api/auth_live/v1/{id}, /view_live/{id}[/about], /view_playback/{uuid}, ... */
final class Lives {
    private Lives() {
    }

    /** 99 waiting, 1 live now, 4 suspended, 999 ended. */
    static int statusCode(JsonObject l) {
        long now = System.currentTimeMillis();
        if ("SUSPENDED".equals(Json.str(l, "status"))) return 4;
        if (Json.parseIso(Json.str(l, "start")) > now) return 99;
        if (Json.parseIso(Json.str(l, "end")) < now) return 999;
        return 1;
    }

    static String status(JsonObject l) {
        int c = statusCode(l);
        return c == 99 ? "NOT_START" : c == 1 ? "LIVING" : c == 4 ? "SUSPENDED" : "END_EXPIRE";
    }

    static void register(Router r, Store s) {
        r.get("/catalog/api/v1/search/lives", req -> {
            List<String> exclude = req.qAll("exclude");
            List<JsonObject> lives = new ArrayList<>();
            for (JsonObject l : s.list("lives")) if (!exclude.contains(status(l))) lives.add(l);
            lives.sort(Comparator.comparingInt((JsonObject l) -> statusCode(l) == 1 ? 0 : statusCode(l) == 4 ? 1 : 2)
                    .thenComparing(l -> Json.str(l, "start", "")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : lives) out.add(liveItem(req, l));
            return Json.page(req, out, req.qi("page", 1), req.qi("page_size", 10));
        });
        r.get("/catalog/api/v1/search/playbacks", req -> {
            List<JsonObject> pbs = s.list("playbacks");
            pbs.sort(Comparator.comparing((JsonObject p) -> Json.str(p, "published", "")).reversed());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : pbs) out.add(playback(req, p));
            return Json.page(req, out, req.qi("page", 1), req.qi("page_size", 10));
        });
        r.get("/api/auth_live/v1/{live_id}", req -> {
            JsonObject l = live(s, req.param("live_id"));
            String u = req.requireUser();
            if (!mayWatch(s, u, l)) return Resp.error(403, "You have no permission to watch this live.");
            s.add("live_views", Json.obj("username", u, "live", Json.str(l, "uuid"), "time", Json.now()));
            return Json.obj("success", true, "live_id", Json.str(l, "uuid"), "url", req.baseUrl + "/view_live/" + Json.str(l, "uuid"));
        });
        r.get("/view_live/{live_id}/about", req -> {
            JsonObject l = live(s, req.param("live_id"));
            String u = req.user();
            boolean invited = u != null && Json.strings(Json.a(l, "invited")).contains(u);
            boolean enrolled = u != null && Commerce.paid(s, u, Json.str(l, "uuid"));
            return Json.obj("msg", "success", "live", Json.obj("isInvited", invited, "isEnrolled", enrolled || Json.dbl(l, "price", 0) <= 0,
                    "liveInfo", Json.obj("uuid", Json.str(l, "uuid"), "title", Json.str(l, "title"), "start", Json.str(l, "start"),
                            "end", Json.str(l, "end"), "liveStatus", statusCode(l),
                            "price", Catalog.price(Json.str(l, "uuid"), Json.str(l, "title"), Json.dbl(l, "price", 0)))));
        });
        r.get("/view_live/{live_id}", req -> {
            JsonObject l = live(s, req.param("live_id"));
            String u = req.user();
            if (u == null) return Resp.html(Web.page(Json.str(l, "title"), "<p>Please log in to watch.</p>", null)).status(401);
            if (!mayWatch(s, u, l)) return Resp.html(Web.page(Json.str(l, "title"), "<p>This live must be bought first.</p>", null)).status(403);
            int code = statusCode(l);
            String body = code == 1
                    ? "<video id=\"player\" src=\"" + Media.HLS_PLAYLIST + "\" controls autoplay playsinline style=\"width:100%\"></video>"
                    : "<p>" + (code == 99 ? "Starts at " + Web.esc(Json.str(l, "start")) : code == 4 ? "The live is paused." : "The live has ended.") + "</p>";
            return Resp.html(Web.page(Json.str(l, "title"), body + "<p class=\"muted\">" + Json.num(l, "audiences", 0) + " watching</p>", null));
        });
        r.get("/view_playback/{uuid}", req -> {
            JsonObject p = s.find("playbacks", "uuid", req.param("uuid"));
            if (p == null) throw Resp.notFound("playback " + req.param("uuid"));
            String u = req.user();
            JsonObject l = s.find("lives", "uuid", Json.str(p, "live"));
            List<JsonObject> videos = new ArrayList<>();
            for (String t : Json.strings(Json.a(p, "videos"))) videos.add(Json.obj("videoTitle", t, "videoUrl", req.baseUrl + Media.HLS_PLAYLIST));
            boolean enrolled = Json.dbl(p, "price", 0) <= 0 || (u != null && Commerce.paid(s, u, Json.str(p, "uuid")));
            if (!enrolled) videos.clear();
            return Json.obj("uuid", Json.str(p, "uuid"), "title", Json.str(p, "title"), "language", Json.str(p, "language"), "owner", Json.str(p, "owner"),
                    "duration", Json.num(p, "duration", 0), "status", "published", "publishedTime", Json.str(p, "published"),
                    "domainName", Json.str(p, "domain"), "isInvited", u != null && l != null && Json.strings(Json.a(l, "invited")).contains(u),
                    "isEnrolled", enrolled, "price", Catalog.price(Json.str(p, "uuid"), Json.str(p, "title"), Json.dbl(p, "price", 0)),
                    "liveCover", req.baseUrl + "/media/img/playback/" + Json.str(p, "uuid") + ".png", "videos", Json.arr(videos),
                    "liveTitle", l == null ? "" : Json.str(l, "title"));
        });
        r.post("/catalog/api/v3/manager/playback_access", req -> {
            String u = req.user();
            com.google.gson.JsonElement body = req.jsonElement();
            List<String> ids = new ArrayList<>();
            if (body.isJsonArray()) ids.addAll(Json.strings(body.getAsJsonArray()));
            else if (body.isJsonObject()) {
                JsonObject b = body.getAsJsonObject();
                for (String k : new String[]{"live_ids", "ids", "uuids", "playback_ids"}) ids.addAll(Json.strings(Json.a(b, k)));
                if (b.has("live_id")) ids.add(Json.str(b, "live_id"));
                if (b.has("uuid")) ids.add(Json.str(b, "uuid"));
            }
            JsonObject out = new JsonObject();
            for (String id : ids) {
                JsonObject p = s.find("playbacks", "uuid", id);
                if (p == null) p = s.first("playbacks", x -> id.equals(Json.str(x, "live")));
                boolean ok = p != null && (Json.dbl(p, "price", 0) <= 0 || (u != null && Commerce.paid(s, u, Json.str(p, "uuid"))));
                out.addProperty(id, ok);
            }
            return out;
        });
        r.post("/video_event", req -> {
            JsonObject e = req.json();
            e.addProperty("username", req.user());
            e.addProperty("received", Json.now());
            s.add("video_events", e);
            String pb = Json.str(e, "uuid", Json.str(e, "playback_uuid"));
            JsonObject p = pb == null ? null : s.find("playbacks", "uuid", pb);
            if (p != null) p.addProperty("plays", Json.num(p, "plays", 0) + 1);
            return Json.obj("success", true);
        });
    }

    static JsonObject live(Store s, String id) {
        JsonObject l = s.find("lives", "uuid", id);
        if (l == null) throw Resp.notFound("live " + id);
        return l;
    }

    static boolean mayWatch(Store s, String u, JsonObject l) {
        return Json.dbl(l, "price", 0) <= 0 || Json.strings(Json.a(l, "invited")).contains(u) || Commerce.paid(s, u, Json.str(l, "uuid"));
    }

    static JsonObject liveItem(Req req, JsonObject l) {
        return Json.obj("domainUuid", Json.str(l, "domain"), "title", Json.str(l, "title"), "cardImageUrl", req.baseUrl + "/media/img/live/" + Json.str(l, "uuid") + ".png",
                "start", Json.str(l, "start"), "end", Json.str(l, "end"), "uuid", Json.str(l, "uuid"), "status", "published",
                "liveStatus", statusCode(l), "watchMode", Json.num(l, "watch_mode", 0) == 0 ? 2 : 1, "live_audiences", Json.num(l, "audiences", 0),
                "timeZoneStr", "UTC", "price", Json.obj("price", Json.dbl(l, "price", 0)), "toggle_about", Json.bool(l, "toggle_about", false));
    }

    static JsonObject playback(Req req, JsonObject p) {
        return Json.obj("uuid", Json.str(p, "uuid"), "title", Json.str(p, "title"), "liveName", Json.str(p, "title"), "language", Json.str(p, "language"),
                "owner", Json.str(p, "owner"), "duration", Json.num(p, "duration", 0), "status", "published", "publishedTime", Json.str(p, "published"),
                "domain", Json.str(p, "domain"), "liveType", "PLAYBACK", "contentProvider", Json.arr(Json.str(p, "owner")), "live", Json.str(p, "live"),
                "key", Json.str(p, "uuid"), "watchMode", 2, "videoUrl", req.baseUrl + Media.HLS_PLAYLIST,
                "cardImageUrl", req.baseUrl + "/media/img/playback/" + Json.str(p, "uuid") + ".png", "playCounts", Json.num(p, "plays", 0));
    }
}

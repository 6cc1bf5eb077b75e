/*
 * Stand-in for the learning portal (not the real server): analytics. Track events, heartbeats, audio play time and
 * learning durations are stored; the learner's totals (Users) are computed from them.
 */
package portal;

import com.google.gson.JsonObject;

/** /api/mobile/v0.5/track/event, ProxyForText/edx/api/track/v1/event, ProxyForText/edxgateway//heartbeat, ... */
final class Analytics {
    private Analytics() {
    }

    static void register(Router r, Store s) {
        Router.Handler track = req -> {
            JsonObject e = req.json();
            e.addProperty("_user", req.user());
            e.addProperty("_received", Json.now());
            s.add("track_events", e);
            return Json.obj("success", true, "count", s.arr("track_events").size());
        };
        r.post("/api/mobile/v0.5/track/event", track);
        r.post("/ProxyForText/edx/api/track/v1/event", track);
        r.post("/ProxyForText/edxgateway/heartbeat", req -> {
            JsonObject e = req.json();
            String u = req.user();
            e.addProperty("_user", u);
            e.addProperty("_received", Json.now());
            s.add("heartbeats", e);
            if (u != null) s.add("learning_durations", Json.obj("username", u, "course_id", Json.str(e, "course_id"), "duration", 30, "time", Json.now(), "source", "heartbeat"));
            return Json.obj("success", true);
        });
        r.post("/ProxyForText/ilearning/imobile/appService/saveEdxCourseVoiceRecord", req -> {
            JsonObject e = req.json();
            s.add("audio_records", e);
            String u = req.user() != null ? req.user() : Json.str(e, "w3Account");
            if (u != null) s.add("learning_durations", Json.obj("username", u, "course_id", Json.str(e, "edxCourseId"),
                    "duration", Json.dbl(e, "broadcastTime", 0) / 1000.0, "time", Json.now(), "source", "audio"));
            return Json.obj("success", true);
        });
        for (String p : new String[]{"/ProxyForText/catalog_prod/api/v1/third_partner/resource_record", "/ProxyForText/catalog_beta/api/v1/third_partner/resource_record",
                "/catalog/api/v1/third_partner/resource_record"}) {
            r.post(p, req -> {
                String u = req.requireUser();
                JsonObject e = req.json();
                s.add("learning_durations", Json.obj("username", u, "course_id", Json.str(e, "resource_key"), "resource_type", Json.str(e, "resource_type"),
                        "duration", Json.dbl(e, "duration", 0), "time", Json.now(), "source", "resource_record"));
                return Json.obj("success", true);
            });
        }
    }
}

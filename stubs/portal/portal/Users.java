/*
 * Stand-in for the learning portal (not the real server): accounts, profile pictures, preferences, verification
 * codes, privacy consent and the learner's totals.
 */
package portal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** /api/user/v1/..., /api/verify/v1/..., /user_api/v1/privacy_policy and /api/indep_exam/common/checkAndInitUser. */
final class Users {
    private Users() {
    }

    static void register(Router r, Store s) {
        r.get("/api/user/v1/accounts/{username}", req -> account(s, req, target(s, req)));
        r.get("/api/user/v1/accounts", req -> {
            String u = req.q("username", req.requireUser());
            List<JsonObject> out = new ArrayList<>();
            for (String name : u.split(",")) if (s.user(name.trim()) != null) out.add(account(s, req, name.trim()));
            return Json.arr(out);
        });
        r.patch("/api/user/v1/accounts/{username}", req -> {
            String u = own(s, req);
            JsonObject user = s.user(u);
            JsonObject body = req.json();
            for (Map.Entry<String, com.google.gson.JsonElement> e : body.entrySet()) {
                String k = snake(e.getKey());
                if (k.equals("username") || k.equals("password") || k.equals("is_staff") || k.equals("id")) continue;
                user.add(k, e.getValue());
            }
            return account(s, req, u);
        });
        r.post("/api/user/v1/accounts/{username}/image", req -> {
            String u = own(s, req);
            if (req.body.length == 0) return Resp.error(400, "No file provided for profile image");
            JsonObject user = s.user(u);
            int v = Json.num(user, "image_version", 0) + 1;
            user.addProperty("image_version", v);
            s.objects.put("profile/" + u, req.body);
            String ct = req.header("content-type");
            s.objectTypes.put("profile/" + u, ct == null || ct.isEmpty() ? "image/jpeg" : ct);
            return Resp.empty(204);
        });
        r.delete("/api/user/v1/accounts/{username}/image", req -> {
            String u = own(s, req);
            s.user(u).remove("image_version");
            s.objects.remove("profile/" + u);
            return Resp.empty(204);
        });
        r.get("/api/user/v1/preferences/{username}", req -> Json.o(s.user(own(s, req)), "preferences"));
        r.patch("/api/user/v1/preferences/{username}", req -> {
            JsonObject user = s.user(own(s, req));
            JsonObject prefs = Json.o(user, "preferences");
            for (Map.Entry<String, com.google.gson.JsonElement> e : req.json().entrySet()) prefs.add(e.getKey(), e.getValue());
            user.add("preferences", prefs);
            if (prefs.has("pref-lang")) user.add("language", prefs.get("pref-lang"));
            return Resp.empty(204);
        });
        r.post("/api/indep_exam/common/checkAndInitUser", req -> {
            String u = req.requireUser();
            boolean created = s.find("exam_users", "username", u) == null;
            if (created) s.add("exam_users", Json.obj("username", u, "w3Account", Json.str(req.json(), "w3Account", u), "created", Json.now()));
            return Json.obj("success", true, "code", "200", "status", 200, "data", Json.obj("userName", u, "created", created));
        });
        r.get("/api/user/v1/user_information", req -> information(s, req.requireUser()));
        r.get("/api/user/v1/user_learning_duration_information", req -> duration(s, req.requireUser(), req.q("period_type", "7days")));
        r.post("/api/verify/v1/mobile/account/captcha_send", req -> {
            req.requireUser();
            return send(s, Json.str(req.json(), "mobile", req.form().get("mobile")));
        });
        r.get("/api/verify/v1/email/send_verify_code", req -> {
            req.requireUser();
            return send(s, req.q("verify_email"));
        });
        r.post("/api/verify/v1/mobile/account/captcha_verify", req -> {
            JsonObject b = req.json();
            return verify(s, req.requireUser(), Json.str(b, "mobile"), Json.str(b, "captcha"), "phone_number");
        });
        r.post("/api/verify/v1/email/verify", req -> {
            JsonObject b = req.json();
            return verify(s, req.requireUser(), Json.str(b, "verify_email"), Json.str(b, "verify_code"), "email");
        });
        r.get("/user_api/v1/privacy_policy", req -> {
            JsonObject u = s.user(req.requireUser());
            return Json.obj("status_code", 200, "detail", Json.bool(u, "privacy_agreed", false),
                    "version", "2024-01", "url", req.baseUrl + "/privacy");
        });
        r.post("/user_api/v1/privacy_policy", req -> {
            JsonObject u = s.user(req.requireUser());
            u.addProperty("privacy_agreed", true);
            u.addProperty("privacy_agreed_at", Json.now());
            return Json.of(Json.GSON.toJson(Json.obj("status_code", 200, "detail", true))); // a JSON string, as the app reads it
        });
        r.get("/privacy", req -> Resp.html(Web.page("Privacy policy",
                "<p>This stand-in keeps your data in memory only and forgets it when it stops.</p>", null)));
    }

    /** The account named in the path; any signed-in user may read it. */
    private static String target(Store s, Req req) {
        String u = req.param("username");
        if (s.user(u) == null) {
            JsonObject byMail = s.userByLogin(u);
            if (byMail == null) throw Resp.notFound("user " + u);
            return Json.str(byMail, "username");
        }
        return u;
    }

    /** The account named in the path, which must be the caller's own. */
    private static String own(Store s, Req req) {
        String me = req.requireUser();
        if (!me.equals(req.param("username"))) throw Resp.forbidden("You can only change your own account.");
        return me;
    }

    static String snake(String k) {
        StringBuilder b = new StringBuilder();
        for (char c : k.toCharArray()) {
            if (Character.isUpperCase(c)) b.append('_').append(Character.toLowerCase(c));
            else b.append(c);
        }
        return b.toString();
    }

    static JsonObject profileImage(Store s, Req req, String username) {
        JsonObject u = s.user(username);
        boolean has = u != null && u.has("image_version");
        String url = req.baseUrl + (has ? "/media/profile/" + username + ".jpg?v=" + Json.num(u, "image_version", 0) : "/media/img/default-avatar.png");
        JsonObject o = new JsonObject();
        Json.both(o, "has_image", has);
        for (String size : new String[]{"full", "large", "medium", "small"}) Json.both(o, "image_url_" + size, url);
        return o;
    }

    static JsonObject account(Store s, Req req, String username) {
        JsonObject u = s.user(username);
        JsonObject o = new JsonObject();
        o.addProperty("id", Json.num(u, "id", 0));
        o.addProperty("username", username);
        o.addProperty("name", Json.str(u, "name"));
        o.addProperty("email", Json.str(u, "email"));
        o.addProperty("bio", Json.str(u, "bio"));
        o.addProperty("country", Json.str(u, "country"));
        o.addProperty("gender", Json.str(u, "gender"));
        o.addProperty("language", Json.str(u, "language"));
        Json.both(o, "nick_name", Json.str(u, "nick_name"));
        Json.both(o, "phone_number", Json.str(u, "phone_number"));
        Json.both(o, "level_of_education", Json.str(u, "level_of_education"));
        Json.both(o, "year_of_birth", u.get("year_of_birth"));
        Json.both(o, "is_staff", Json.bool(u, "is_staff", false));
        Json.both(o, "date_joined", Json.str(u, "date_joined", "2023-01-01T00:00:00Z"));
        Json.both(o, "profile_image", profileImage(s, req, username));
        Json.both(o, "requires_parental_consent", false);
        Json.both(o, "account_privacy", "all_users");
        return o;
    }

    private static JsonObject information(Store s, String username) {
        JsonObject u = s.user(username);
        String[] fields = {"name", "nick_name", "email", "phone_number", "country", "gender", "level_of_education", "year_of_birth", "bio"};
        int filled = 0;
        for (String f : fields) if (!Json.str(u, f, "").isEmpty()) filled++;
        if (u.has("image_version")) filled++;
        double perfection = filled / (double) (fields.length + 1);
        double seconds = 0;
        for (JsonObject d : s.where("learning_durations", d -> username.equals(Json.str(d, "username")))) seconds += Json.dbl(d, "duration", 0);
        int enrolled = s.where("enrollments", e -> username.equals(Json.str(e, "username")) && Json.bool(e, "is_active", true)).size();
        return Json.obj("learnTime", String.format(java.util.Locale.US, "%.2f", seconds / 3600.0),
                "userEnrollNumber", enrolled, "degreeOfPerfection", String.format(java.util.Locale.US, "%.2f", perfection));
    }

    /** Learning time per day, oldest first, for the last 7 (or 30) days. */
    private static JsonObject duration(Store s, String username, String period) {
        int days = period.startsWith("30") ? 30 : 7;
        long dayMs = 24L * 3600 * 1000;
        long today = System.currentTimeMillis() / dayMs * dayMs;
        List<JsonObject> items = new ArrayList<>();
        for (int i = days - 1; i >= 0; i--) {
            long day = today - i * dayMs;
            double minutes = 0;
            for (JsonObject d : s.where("learning_durations", d -> username.equals(Json.str(d, "username")))) {
                long t = Json.parseIso(Json.str(d, "time"));
                if (t >= day && t < day + dayMs) minutes += Json.dbl(d, "duration", 0) / 60.0;
            }
            items.add(Json.obj("logDate", Json.fmt(day, "yyyy-MM-dd"), "totalDuration", Math.round(minutes * 100) / 100.0));
        }
        return Json.obj("durationInfo", Json.arr(items));
    }

    private static Object send(Store s, String to) {
        if (to == null || to.trim().isEmpty()) return Json.obj("status", "failed", "error_msg", "Please enter an address.");
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        s.codes.put(to.trim(), code);
        s.add("sent_codes", Json.obj("to", to.trim(), "code", code, "sent", Json.now()));
        // This stub sends no text message or email: the code is only printed to standard output
        // and kept in the store's codes map, where verify reads it.
        System.out.println("[portal stand-in] code for " + to + ": " + code);
        return Json.obj("status", "success", "error_msg", "");
    }

    private static Object verify(Store s, String username, String to, String code, String field) {
        if (to == null || code == null || !code.trim().equals(s.codes.get(to.trim()))) {
            return Json.obj("status", "failed", "error_msg", "The verification code is wrong.");
        }
        s.codes.remove(to.trim());
        s.user(username).addProperty(field, to.trim());
        return Json.obj("status", "success", "error_msg", "");
    }
}

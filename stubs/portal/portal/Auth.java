/*
 * Stand-in for the learning portal (not the real server): sign-in. The web log-in pages (Uniportal and Vmall entries,
 * password or SMS code), the session cookies the app reads after them, the OAuth token exchange, the profile, the SMS
 * code service and registration.
 */
package portal;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

/**
 * Sign-in paths, kept in one place so they are easy to align with the app's LoginService:
 * <pre>
 * POST /oauth2/access_token/          form grant_type=password, client_id, username, password (= session id or password)
 *                                     form grant_type=refresh_token, client_id, refresh_token      → AuthResponse
 * POST /oauth2/revoke_token/          form client_id, token, token_type_hint                         → {}
 * GET  /api/mobile/v0.5/my_user_info  (token or session cookie)                                      → ProfileModel
 * POST /oauth2/login/                (token) → the session cookies below for the token's user, 204 (EdxCookieManager)
 * POST /user_api/v1/account/login_session/  form email|username, password → session cookies, {"success":true}
 * POST /user_api/v1/account/registration/   form username, nick_name, name, email, phone_number, iAgree, password
 * POST /api/verify/v1/email/register/send_verify_code   {verify_email}  (register mail code)
 * POST /api/verify/v1/mobile/register/captcha_send      {mobile}        (register SMS code)
 * GET  /uniportal/login.do?actionFlag=verifyMobile&countryCode&mobile&id → 0 none, 1 one account, 3 several
 * GET  /uniportal/sendsms?countryCode&mobile&id → "0" (code stored in state "sent_codes")
 * GET  /auth/login/tpa-saml/?auth_entry=login&next=%2Fdashboard&idp=uniportal   log-in page (POST the form back)
 * GET  /auth/login/vmall/?auth_entry=login&next=/portal/                          log-in page (POST the form back)
 * GET  /register, /portal/register_select, /accounts/m/register, /accounts/phone/register  register pages
 * GET  /logout
 * </pre>
 * A good log-in redirects to {@code next} and sets ilxpub_sessionid="1|SESSION|portal", ilxpub-logged-in=true,
 * ilxpub-user-info="{\"username\": \"u\"\054 ...}" and csrftoken, which LoginUtil reads.
 */
final class Auth {
    static final String TOKEN_PATH = "/oauth2/access_token";
    static final String REVOKE_PATH = "/oauth2/revoke_token";
    static final String PROFILE_PATH = "/api/mobile/v0.5/my_user_info";
    static final String[] SESSION_COOKIES = {"ilxpub_sessionid", "edxsessionid", "elearningxtest_sessionid", "sessionid"};
    private static final Random RANDOM = new Random();

    private Auth() {
    }

    /** The user a request is made for: the bearer token first, else the session cookie. */
    static String userOf(Store s, Req r) {
        String auth = r.header("authorization");
        if (auth != null) {
            String t = auth.trim();
            int sp = t.indexOf(' ');
            if (sp > 0) t = t.substring(sp + 1).trim();
            String u = s.accessTokens.get(t);
            if (u != null) return u;
        }
        for (String name : SESSION_COOKIES) {
            String v = r.cookie(name);
            if (v == null) continue;
            String sid = sessionIdOf(v);
            String u = s.sessions.get(sid);
            if (u != null) return u;
        }
        return null;
    }

    /** "\"1|SID|portal\"" → SID; a plain value is the id itself. */
    static String sessionIdOf(String cookieValue) {
        String v = cookieValue.replace("\"", "").trim();
        String[] parts = v.split("\\|");
        return parts.length >= 2 ? parts[1] : v;
    }

    static void register(Router r, Store s) {
        r.post(TOKEN_PATH, req -> token(s, req));
        // Only the token is read: client_id and token_type_hint are ignored, and a matching access
        // or refresh token is dropped whichever client sent it, while a standard OAuth2 revocation
        // endpoint checks that the token was issued to the requesting client.
        r.post(REVOKE_PATH, req -> {
            Map<String, String> f = req.form();
            String t = f.get("token");
            if (t != null) {
                s.refreshTokens.remove(t);
                s.accessTokens.remove(t);
            }
            return new JsonObject();
        });
        r.get(PROFILE_PATH, req -> profile(s, req.requireUser(), req));
        r.post("/oauth2/login", req -> withSession(s, Resp.empty(204), req.requireUser()));
        r.post("/user_api/v1/account/login_session", req -> {
            Map<String, String> f = req.form();
            String login = f.containsKey("email") ? f.get("email") : f.get("username");
            JsonObject u = s.userByLogin(login);
            if (u == null || !Json.str(u, "password", "").equals(f.get("password"))) {
                return Resp.json(400, Json.obj("success", false, "value", "Email or password is incorrect."));
            }
            return withSession(s, Resp.json(Json.obj("success", true, "redirect_url", "/dashboard")), Json.str(u, "username"));
        });
        r.post("/user_api/v1/account/registration", req -> registerUser(s, req));
        r.post("/api/verify/v1/email/register/send_verify_code", req -> sendCode(s, Json.str(req.json(), "verify_email")));
        r.post("/api/verify/v1/mobile/register/captcha_send", req -> sendCode(s, Json.str(req.json(), "mobile")));
        r.get("/uniportal/login.do", req -> {
            String mobile = req.q("mobile", "");
            int n = s.where("users", u -> mobile.equals(Json.str(u, "phone_number"))).size();
            return Resp.json(Json.of(n == 0 ? 0 : n == 1 ? 1 : 3));
        });
        r.get("/uniportal/sendsms", req -> {
            String mobile = req.q("mobile", "");
            if (mobile.isEmpty()) return Resp.plain("Please enter a mobile number.");
            sendCode(s, mobile);
            return Resp.plain("0");
        });
        r.get("/auth/login/tpa-saml", req -> Resp.html(loginPage(req, "/auth/login/tpa-saml/", "Uniportal sign-in", null)));
        r.post("/auth/login/tpa-saml", req -> logIn(s, req, "/auth/login/tpa-saml/", "Uniportal sign-in"));
        r.get("/auth/login/vmall", req -> Resp.html(loginPage(req, "/auth/login/vmall/", "Account sign-in", null)));
        r.post("/auth/login/vmall", req -> logIn(s, req, "/auth/login/vmall/", "Account sign-in"));
        r.get("/login", req -> Resp.html(loginPage(req, "/auth/login/tpa-saml/", "Sign in", null)));
        for (String p : new String[]{"/register", "/portal/register_select", "/accounts/m/register", "/accounts/phone/register"}) {
            r.get(p, req -> Resp.html(registerPage(req)));
        }
        r.post("/register", req -> registerUser(s, req));
        r.get("/logout", req -> {
            for (String name : SESSION_COOKIES) {
                String v = req.cookie(name);
                if (v != null) s.sessions.remove(sessionIdOf(v));
            }
            Resp resp = Resp.redirect(req.q("redirect_url", "/portal/"));
            for (String c : new String[]{"ilxpub_sessionid", "ilxpub-logged-in", "ilxpub-user-info", "csrftoken"}) {
                resp.header("Set-Cookie", c + "=; Path=/; Max-Age=0");
            }
            return resp;
        });
    }

    private static Object token(Store s, Req req) {
        Map<String, String> f = req.form();
        String grant = f.getOrDefault("grant_type", "");
        String username;
        if ("password".equals(grant)) {
            JsonObject u = s.userByLogin(f.get("username"));
            String pw = f.getOrDefault("password", "");
            if (u == null) return Resp.json(400, Json.obj("error", "invalid_grant", "error_description", "Unknown user."));
            username = Json.str(u, "username");
            boolean ok = username.equals(s.sessions.get(pw)) || pw.equals(Json.str(u, "password"));
            if (!ok) return Resp.json(400, Json.obj("error", "invalid_grant", "error_description", "Invalid credentials given."));
        } else if ("refresh_token".equals(grant)) {
            username = s.refreshTokens.remove(f.getOrDefault("refresh_token", ""));
            if (username == null) return Resp.json(400, Json.obj("error", "invalid_grant", "error_description", "Invalid refresh token."));
        } else {
            return Resp.json(400, Json.obj("error", "unsupported_grant_type"));
        }
        // Any non-empty client_id is accepted and none is checked against registered clients,
        // unlike a standard OAuth2 token endpoint, which answers an unknown client with
        // invalid_client.
        if (f.getOrDefault("client_id", "").isEmpty()) return Resp.json(401, Json.obj("error", "invalid_client"));
        String access = Store.token();
        String refresh = Store.token();
        // Tokens are stored with no expiry time, so an access token here keeps working after the
        // advertised expires_in of 36000 seconds, whereas a standard OAuth2 server rejects it once
        // it has expired.
        s.accessTokens.put(access, username);
        s.refreshTokens.put(refresh, username);
        return Json.obj("access_token", access, "token_type", "Bearer", "expires_in", 36000,
                "scope", "read write profile email", "refresh_token", refresh);
    }

    static JsonObject profile(Store s, String username, Req req) {
        JsonObject u = s.user(username);
        return Json.obj("id", Json.num(u, "id", 0), "username", username, "name", Json.str(u, "name"), "email", Json.str(u, "email"),
                "course_enrollments", req.baseUrl + "/api/mobile/v0.5/users/" + username + "/course_enrollments");
    }

    private static Object sendCode(Store s, String to) {
        if (to == null || to.isEmpty()) return Resp.json(400, Json.obj("success", false, "msg", "Nothing to send to."));
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.codes.put(to, code);
        s.add("sent_codes", Json.obj("to", to, "code", code, "sent", Json.now()));
        // The code is only stored and printed to standard output here and nothing is sent, whereas
        // the real service delivers it to the given mail address or phone.
        System.out.println("[portal stand-in] code for " + to + ": " + code);
        return Json.obj("success", true, "status", 200, "msg", "sent");
    }

    /** Puts a new session's cookies on the response. */
    static Resp withSession(Store s, Resp resp, String username) {
        String sid = s.newSession(username);
        JsonObject u = s.user(username);
        String info = "\"{\\\"username\\\": \\\"" + username + "\\\"\\054 \\\"email\\\": \\\"" + Json.str(u, "email", "")
                + "\\\"\\054 \\\"header_urls\\\": {}}\"";
        resp.header("Set-Cookie", "ilxpub_sessionid=\"1|" + sid + "|portal\"; Path=/");
        resp.header("Set-Cookie", "ilxpub-logged-in=true; Path=/");
        resp.header("Set-Cookie", "ilxpub-user-info=" + info + "; Path=/");
        resp.header("Set-Cookie", "csrftoken=" + Store.token() + "; Path=/");
        return resp;
    }

    private static Object logIn(Store s, Req req, String action, String title) {
        Map<String, String> f = req.form();
        String next = f.getOrDefault("next", req.q("next", "/dashboard"));
        if (next.isEmpty() || !next.startsWith("/")) next = "/dashboard";
        JsonObject u;
        String smscode = f.getOrDefault("smscode", "");
        if (!smscode.isEmpty() || "bySmscode".equals(f.get("mode"))) {
            String mobile = f.getOrDefault("mobile", "");
            u = s.first("users", x -> mobile.equals(Json.str(x, "phone_number")));
            if (u == null || !smscode.equals(s.codes.get(mobile))) {
                return Resp.html(loginPage(req, action, title, "The SMS code is wrong or has expired.")).status(200);
            }
            s.codes.remove(mobile);
        } else {
            u = s.userByLogin(f.get("username"));
            if (u == null || !Json.str(u, "password", "").equals(f.get("password"))) {
                return Resp.html(loginPage(req, action, title, "The account or password is wrong.")).status(200);
            }
        }
        return withSession(s, Resp.redirect(next), Json.str(u, "username"));
    }

    private static Object registerUser(Store s, Req req) {
        Map<String, String> f = req.form();
        String username = f.getOrDefault("username", "").trim();
        String email = f.getOrDefault("email", "").trim();
        if (username.isEmpty() || (email.isEmpty() && f.getOrDefault("phone_number", "").isEmpty())) {
            return Resp.json(400, Json.obj("success", false, "msg", "username and email or phone are required"));
        }
        if (!"true".equalsIgnoreCase(f.getOrDefault("iAgree", f.getOrDefault("honor_code", "true")))) {
            return Resp.json(400, Json.obj("success", false, "msg", "The terms must be agreed to."));
        }
        if (s.user(username) != null || (!email.isEmpty() && s.userByLogin(email) != null)) {
            return Resp.json(409, Json.obj("success", false, "msg", "An account with this name or email exists."));
        }
        long id = 1;
        for (JsonObject u : s.list("users")) id = Math.max(id, Json.num(u, "id", 0) + 1);
        JsonObject u = Json.obj("id", id, "username", username, "password", f.getOrDefault("password", ""),
                "name", f.getOrDefault("name", username), "nick_name", f.getOrDefault("nick_name", username), "email", email,
                "phone_number", f.getOrDefault("phone_number", ""), "country", "", "gender", "", "level_of_education", "",
                "year_of_birth", null, "bio", "", "is_staff", false, "language", "en", "date_joined", Json.now());
        s.add("users", u);
        Resp resp = req.header("content-type") != null && req.header("content-type").contains("json")
                ? Resp.json(Json.obj("success", true, "redirect_url", "/dashboard"))
                : Resp.redirect("/dashboard");
        return withSession(s, resp, username);
    }

    static String loginPage(Req req, String action, String title, String error) {
        String next = req.form().getOrDefault("next", req.q("next", "/dashboard"));
        String body = "<div class=\"third_party\"><span class=\"muted\">Stand-in log-in page</span></div>"
                + "<div id=\"prompt1\">" + (error == null ? "" : Web.esc(error)) + "</div>"
                + "<form name=\"loginForm\" method=\"post\" action=\"" + action + "\">"
                + "<input type=\"hidden\" name=\"next\" value=\"" + Web.esc(next) + "\">"
                + "<input type=\"hidden\" name=\"mode\" id=\"mode\" value=\"byPassword\">"
                + "<div id=\"byPassword\"><label>Account<br><input name=\"username\" id=\"username\"></label><br>"
                + "<label>Password<br><input type=\"password\" name=\"password\" id=\"password\"></label></div>"
                + "<div id=\"bySmscode\" style=\"display:none\"><label>Country code<br><input name=\"countryCode\" id=\"countryCode\" value=\"86\"></label><br>"
                + "<label>Mobile<br><input name=\"mobile\" id=\"mobile\"></label><br>"
                + "<label>SMS code<br><input name=\"smscode\" id=\"smscode\"></label>"
                + "<button type=\"button\" onclick=\"sendCode()\">Send code</button></div>"
                + "<input type=\"submit\" id=\"login\" value=\"Log in\"></form>"
                + "<p><a href=\"#\" onclick=\"switchto('bySmscode');return false\">Log in with an SMS code</a> · "
                + "<a href=\"#\" onclick=\"switchto('byPassword');return false\">with a password</a> · <a href=\"/register\">Register</a></p>";
        String script = "function switchto(m){document.getElementById('mode').value=m;"
                + "document.getElementById('byPassword').style.display=m=='byPassword'?'':'none';"
                + "document.getElementById('bySmscode').style.display=m=='bySmscode'?'':'none';}"
                + "function setCountryByCountryCode(c,n){document.getElementById('countryCode').value=c;}"
                + "function sendCode(){var x=new XMLHttpRequest();x.open('GET','/uniportal/sendsms?countryCode='+"
                + "encodeURIComponent(document.getElementById('countryCode').value)+'&mobile='+encodeURIComponent(document.getElementById('mobile').value)+'&id='+Date.now());"
                + "x.onload=function(){document.getElementById('prompt1').innerHTML=x.responseText=='0'?'Code sent.':x.responseText;};x.send();}"
                + "if(window.GET_HTML){try{GET_HTML.showPrompt(location.href,document.getElementById('prompt1').innerHTML);"
                + "GET_HTML.findPageLoginButton(document.getElementById('login').value);}catch(e){}}";
        return Web.page(title, body, script);
    }

    static String registerPage(Req req) {
        String body = "<form method=\"post\" action=\"/register\">"
                + "<label>User name<br><input name=\"username\"></label><br><label>Nick name<br><input name=\"nick_name\"></label><br>"
                + "<label>Full name<br><input name=\"name\"></label><br><label>Email<br><input name=\"email\"></label><br>"
                + "<label>Mobile<br><input name=\"phone_number\"></label><br><label>Password<br><input type=\"password\" name=\"password\"></label><br>"
                + "<label><input type=\"checkbox\" name=\"iAgree\" value=\"true\" checked style=\"width:auto\"> I agree to the terms</label><br>"
                + "<input type=\"submit\" value=\"Register\"></form>";
        return Web.page("Register", body, null);
    }
}

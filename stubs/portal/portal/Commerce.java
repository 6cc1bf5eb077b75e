/*
 * Stand-in for the learning portal (not the real server): orders, payment (which always answers unpaid), wallet
 * vouchers and certificates.
 */
package portal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** /api/commerce/v2/orders/..., /api/commerce/v1/orders/{n}/pay/, /api/commerce/v2/walletvouchers/, /certificates/... */
final class Commerce {
    /** The payment processor the stand-in names; no payment ever completes. */
    static final String PROCESSOR = "stand-in-pay";

    private Commerce() {
    }

    static void register(Router r, Store s) {
        r.get("/api/commerce/v2/orders", req -> {
            String u = req.requireUser();
            String status = req.q("status", "");
            String key = req.q("query", "").toLowerCase(Locale.ROOT);
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> mine = s.where("orders", o -> u.equals(Json.str(o, "username")));
            mine.sort(Comparator.comparing((JsonObject o) -> Json.str(o, "created", "")).reversed());
            for (JsonObject o : mine) {
                if (!status.isEmpty() && !status.equals("all") && !status.equals(Json.str(o, "status"))) continue;
                if (!key.isEmpty() && !Json.str(o, "title", "").toLowerCase(Locale.ROOT).contains(key)
                        && !Json.str(o, "number", "").toLowerCase(Locale.ROOT).contains(key)) continue;
                out.add(order(s, req, o, false));
            }
            return Json.arr(out);
        });
        r.post("/api/commerce/v2/orders", req -> {
            String u = req.requireUser();
            JsonObject b = req.json();
            String id = Json.str(b, "course_id", Json.str(b, "resource_id", req.form().get("course_id")));
            return order(s, req, createOrder(s, u, id), true);
        });
        r.get("/api/commerce/v2/orders/{number}", req -> order(s, req, own(s, req), true));
        r.delete("/api/commerce/v2/orders/{number}", req -> {
            JsonObject o = own(s, req);
            String st = Json.str(o, "status");
            if (!st.equals("canceled") && !st.equals("refunded")) return Resp.error(400, "Only canceled or refunded orders can be deleted.");
            s.remove("orders", x -> x == o);
            return Json.obj("success", true, "number", Json.str(o, "number"));
        });
        r.get("/api/commerce/v2/orders/{number}/cancel", req -> {
            JsonObject o = own(s, req);
            if (!"wait_to_pay".equals(Json.str(o, "status"))) return Resp.error(400, "Only unpaid orders can be canceled.");
            o.addProperty("status", "canceled");
            o.addProperty("modified", Json.now());
            return Json.obj("success", true, "number", Json.str(o, "number"), "status", "canceled");
        });
        r.get("/api/commerce/v1/orders/{number}/pay", req -> {
            JsonObject o = own(s, req);
            s.add("payment_attempts", Json.obj("number", Json.str(o, "number"), "trade_type", req.q("tradeType"), "time", Json.now()));
            return Json.obj("paymentProcessor", PROCESSOR, "payment_processor", PROCESSOR, "status", "unpaid", "paid", false,
                    "number", Json.str(o, "number"), "pay_url", req.baseUrl + "/m/order/pay?id=" + Web.enc(Json.str(o, "number")));
        });
        r.get("/api/commerce/v2/walletvouchers", req -> {
            String u = req.requireUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : s.where("vouchers", x -> u.equals(Json.str(x, "username")))) {
                out.add(Json.obj("code", Json.str(v, "code"), "value", Json.dbl(v, "value", 0), "currency", "CNY"));
            }
            return Json.page(req, out, req.qi("page", 1), req.qi("page_size", 20));
        });
        r.get("/certificates/findStudyCertificateList/{user_name}", req -> {
            String u = req.requireUser();
            if (!u.equals(req.param("user_name"))) throw Resp.forbidden("Not your certificates.");
            String type = req.q("certificate_type", "course");
            List<JsonObject> mine = s.where("certificates", c -> u.equals(Json.str(c, "username")) && type.equals(Json.str(c, "type")));
            mine.sort(Comparator.comparing((JsonObject c) -> Json.str(c, "created", "")).reversed());
            int page = req.qi("certificate_page", 1);
            int limit = req.qi("certificate_limit", 20);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : Json.slice(mine, page, limit)) out.add(certificate(c));
            return Json.obj("msg", "success", "paginators", Json.obj("haveNext", page * limit < mine.size(), "certificateNumber", mine.size()),
                    "certificateDatas", Json.arr(out));
        });
        r.get("/certificates/{code}", req -> {
            JsonObject c = s.find("certificates", "code", req.param("code"));
            if (c == null) throw Resp.notFound("certificate " + req.param("code"));
            JsonObject u = s.user(Json.str(c, "username"));
            boolean only = "true".equals(req.q("isOnlyCertificate"));
            String body = "<div id=\"certificate\" style=\"border:4px double #357;padding:24px;text-align:center\">"
                    + "<h2>Certificate of completion</h2><p>This certifies that</p><h2>" + Web.esc(Json.str(u, "name")) + "</h2>"
                    + "<p>completed <b>" + Web.esc(Json.str(c, "name")) + "</b></p><p class=\"muted\">No. " + Web.esc(Json.str(c, "code"))
                    + " · issued " + Web.esc(Json.str(c, "created", "").substring(0, 10)) + "</p>"
                    + "<img id=\"certificate-image\" src=\"/media/img/certificate/" + Web.esc(Json.str(c, "code")) + ".png\" width=\"160\"></div>"
                    + (only ? "" : "<p><a href=\"/portal/\">Back</a></p>")
                    + "<button onclick=\"Portal_Download_Certificate()\">Download</button>";
            String script = "function Portal_Download_Certificate(){var c=document.createElement('canvas');c.width=320;c.height=180;var g=c.getContext('2d');"
                    + "g.fillStyle='#fff';g.fillRect(0,0,320,180);g.fillStyle='#357';g.font='16px sans-serif';"
                    + "g.fillText(" + Json.GSON.toJson(Json.str(c, "name")) + ",20,90);var d=c.toDataURL('image/png');"
                    + "var a=document.createElement('a');a.href=d;a.download='certificate.png';document.body.appendChild(a);a.click();}";
            return Resp.html(Web.page("Certificate", body, script));
        });
    }

    private static JsonObject own(Store s, Req req) {
        String u = req.requireUser();
        JsonObject o = s.find("orders", "number", req.param("number"));
        if (o == null || !u.equals(Json.str(o, "username"))) throw Resp.notFound("order " + req.param("number"));
        return o;
    }

    /** A new unpaid order for a priced item, or the user's open one. */
    static JsonObject createOrder(Store s, String u, String id) {
        JsonObject it = id == null ? null : Catalog.item(s, id);
        if (it == null) throw Resp.badRequest("Nothing to buy: " + id);
        if (Json.dbl(it, "price", 0) <= 0) throw Resp.badRequest("This item is free.");
        JsonObject open = s.first("orders", o -> u.equals(Json.str(o, "username")) && id.equals(Json.str(o, "product_id"))
                && "wait_to_pay".equals(Json.str(o, "status")));
        if (open != null) return open;
        JsonObject o = Json.obj("number", "ORD-" + s.nextNumber(), "username", u, "status", "wait_to_pay", "product_id", id,
                "product_type", Json.str(it, "kind"), "title", Json.str(it, "title"), "price", Json.dbl(it, "price", 0), "created", Json.now());
        s.add("orders", o);
        Messages.notify(s, u, "payment", "Order created", "Order " + Json.str(o, "number") + " for " + Json.str(it, "title") + " waits for payment.",
                Json.obj("order_number", Json.str(o, "number"), "course_id", id));
        return o;
    }

    /** Whether the user has a paid or complete order for the item. Payment never completes here, so only seeded orders count. */
    static boolean paid(Store s, String u, String id) {
        return s.first("orders", o -> u.equals(Json.str(o, "username")) && id.equals(Json.str(o, "product_id"))
                && ("paid".equals(Json.str(o, "status")) || "complete".equals(Json.str(o, "status")))) != null;
    }

    static JsonObject order(Store s, Req req, JsonObject o, boolean detail) {
        String id = Json.str(o, "product_id");
        JsonObject it = Catalog.item(s, id);
        JsonObject u = s.user(Json.str(o, "username"));
        String amount = String.format(Locale.US, "%.2f", Json.dbl(o, "price", 0));
        String created = Json.fmt(Json.parseIso(Json.str(o, "created")), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        JsonObject out = Json.obj("status", Json.str(o, "status"), "title", Json.str(o, "title"), "currency", "CNY", "number", Json.str(o, "number"),
                "created", created, "modified", Json.str(o, "modified", created), "courseId", id,
                "inTotal", amount, "coursePrice", amount, "customerName", Json.str(u, "name"), "contentType", Json.str(o, "product_type"),
                "levelType", it == null ? null : Json.str(it, "level_type"), "refund", o.has("refund") ? refund(Json.o(o, "refund")) : null,
                "refundable", false, "denyReason", null, "cardImageUrl", it == null ? "" : req.baseUrl + Json.str(it, "image"));
        if (detail) {
            out.addProperty("username", Json.str(o, "username"));
            out.addProperty("phoneNumber", Json.str(u, "phone_number"));
            out.addProperty("email", Json.str(u, "email"));
            out.addProperty("resourceKey", id);
            out.add("paymentDate", null);
            out.add("completeDate", null);
            out.add("outTradeNo", null);
            out.add("invoice", Json.obj("customerName", Json.str(u, "name")));
            out.addProperty("paymentProcessor", PROCESSOR);
        }
        return out;
    }

    /** A refunded order's refund, its amount and dates in the forms of the order's own. */
    static JsonObject refund(JsonObject r) {
        return Json.obj("status", "complete", "totalCreditExclTax", String.format(Locale.US, "%.2f", Json.dbl(r, "amount", 0)), "currency", "CNY",
                "reason", Json.str(r, "reason"), "description", Json.str(r, "description"),
                "created", Json.millis(Json.str(r, "created")), "completeDate", Json.millis(Json.str(r, "completed")));
    }

    static JsonObject certificate(JsonObject c) {
        return Json.obj("certificate_name", Json.str(c, "name"), "certificateCode", Json.str(c, "code"), "certificateStatus", Json.str(c, "status"),
                "createdDate", Json.str(c, "created"), "certificateExpire", Json.str(c, "expire"),
                "certificateUrl", "/certificates/" + Json.str(c, "code"), "resourceId", Json.str(c, "resource_id"), "type", Json.str(c, "type"));
    }

    /** Issues a certificate once, when a course with certificate_flag is finished or an exam is passed. */
    static void issueCertificate(Store s, String u, String type, String id) {
        JsonObject it = Catalog.item(s, id);
        if (it == null || !Json.bool(it, "certificate", false)) return;
        if (s.first("certificates", c -> u.equals(Json.str(c, "username")) && id.equals(Json.str(c, "resource_id"))) != null) return;
        String code = "CERT-" + s.nextNumber();
        long now = System.currentTimeMillis();
        s.add("certificates", Json.obj("code", code, "username", u, "type", type, "name", Json.str(it, "title"), "resource_id", id,
                "status", "downloadable", "created", Json.iso(now), "expire", Json.iso(now + 3L * 365 * 24 * 3600 * 1000)));
        Messages.notify(s, u, "certificate", "Certificate issued", "You earned a certificate for " + Json.str(it, "title") + ".",
                Json.obj("certificate_code", code, "course_id", id));
    }
}

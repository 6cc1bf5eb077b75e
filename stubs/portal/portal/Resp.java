/*
 * Stand-in for the learning portal (not the real server): an HTTP response the stand-in sends.
 */
package portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Status, headers and body of one answer. Handlers return a Resp, a JsonElement, or any object Gson writes. */
public final class Resp {
    public int status = 200;
    public String contentType = "application/json; charset=utf-8";
    public byte[] body = new byte[0];
    public final List<Map.Entry<String, String>> headers = new ArrayList<>();

    /** Thrown by a handler to answer at once (401, 404, 400 ...). */
    public static final class Halt extends RuntimeException {
        public final Resp resp;

        public Halt(Resp resp) {
            super("halt " + resp.status, null, false, false);
            this.resp = resp;
        }
    }

    public Resp header(String name, String value) {
        headers.add(new AbstractMap.SimpleEntry<>(name, value));
        return this;
    }

    public Resp status(int s) {
        status = s;
        return this;
    }

    public static Resp json(JsonElement e) {
        return text("application/json; charset=utf-8", e == null ? "null" : Json.GSON.toJson(e));
    }

    public static Resp json(int status, JsonElement e) {
        return json(e).status(status);
    }

    public static Resp text(String contentType, String s) {
        Resp r = new Resp();
        r.contentType = contentType;
        r.body = s.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    public static Resp plain(String s) {
        return text("text/plain; charset=utf-8", s);
    }

    public static Resp html(String s) {
        return text("text/html; charset=utf-8", s);
    }

    public static Resp bytes(String contentType, byte[] data) {
        Resp r = new Resp();
        r.contentType = contentType;
        r.body = data;
        return r;
    }

    public static Resp redirect(String location) {
        Resp r = html("<html><body><a href=\"" + location + "\">" + location + "</a></body></html>");
        r.status = 302;
        r.header("Location", location);
        return r;
    }

    public static Resp empty(int status) {
        Resp r = new Resp();
        r.status = status;
        return r;
    }

    /** An error in the portal's usual shape: {"detail": msg, "developer_message": msg, "status_code": n}. */
    public static Resp error(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", msg);
        o.addProperty("developer_message", msg);
        o.addProperty("error", msg);
        o.addProperty("status_code", status);
        return json(status, o);
    }

    public static Halt notFound(String what) {
        return new Halt(error(404, "Not found: " + what));
    }

    public static Halt badRequest(String what) {
        return new Halt(error(400, what));
    }

    public static Halt forbidden(String what) {
        return new Halt(error(403, what));
    }
}

/*
 * Stand-in for the learning portal (not the real server): starts the HTTP server on a loopback port and
 * dispatches each request to the route groups. Tests start it in-process; `main` runs it from the command line.
 */
package portal;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The learning-portal stand-in. {@code PortalServer.start(0)} binds a free port on 127.0.0.1 and returns the running
 * server; {@link #url()} is the value to give the app as its API host; {@link #stop()} ends it.
 * Each server has its own state, seeded from seed.json.
 */
public final class PortalServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Router router = new Router();
    private final String url;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** While set, the portal is out of service: every request gets 503. */
    private volatile boolean down;

    private PortalServer(int port) throws IOException {
        store = Store.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        Auth.register(router, store);
        Users.register(router, store);
        Home.register(router, store);
        Catalog.register(router, store);
        Courses.register(router, store);
        Discussions.register(router, store);
        Exams.register(router, store);
        Messages.register(router, store);
        Commerce.register(router, store);
        Subportals.register(router, store);
        Programs.register(router, store);
        Lives.register(router, store);
        Spoc.register(router, store);
        Analytics.register(router, store);
        Media.register(router, store);
        Pages.register(router, store);
        router.get("/__portal/routes", r -> Json.arr(router.describe()));
        router.get("/__portal/state", r -> store.db);
        router.get("/__portal/log", r -> Json.arr(new ArrayList<>(log)));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static PortalServer start(int port) throws IOException {
        PortalServer s = new PortalServer(port);
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String url() {
        return url;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The state, for tests that want to look at it directly. */
    public Store store() {
        return store;
    }

    /** "METHOD path?query → status" of every request served, oldest first. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Takes the portal out of service (every request answers 503) or back into it. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        PortalServer s = start(port);
        System.out.println("Learning-portal stand-in on " + s.url() + "  (users: alice/alice-pass, bob/bob-pass, teacher/teacher-pass)");
        System.out.println("Routes: " + s.url() + "/__portal/routes");
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req req = null;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), String.join(e.getKey().equalsIgnoreCase("cookie") ? "; " : ",", e.getValue()));
            }
            req = new Req(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
                    headers, readAll(ex.getRequestBody()), url);
            resp = dispatch(req);
        } catch (Throwable t) {
            t.printStackTrace();
            resp = Resp.error(500, String.valueOf(t));
        }
        log.add((req == null ? "?" : req.method + " " + ex.getRequestURI()) + " -> " + resp.status);
        for (Map.Entry<String, String> h : resp.headers) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        boolean noBody = resp.status == 204 || resp.status == 304 || "HEAD".equals(ex.getRequestMethod());
        if (!noBody || resp.body.length > 0) ex.getResponseHeaders().set("Content-Type", resp.contentType);
        if (noBody) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(resp.body.length));
            ex.sendResponseHeaders(resp.status, -1);
        } else {
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            if (resp.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(resp.body);
                }
            }
        }
        ex.close();
    }

    Resp dispatch(Req req) throws Exception {
        if (down) return Resp.error(503, "The portal is out of service.");
        boolean[] pathMatched = {false};
        Router.Handler h = router.find(req, pathMatched);
        if (h == null) {
            return pathMatched[0] ? Resp.error(405, "Method " + req.method + " not allowed on " + req.path)
                    : Resp.error(404, "No such page: " + req.path);
        }
        synchronized (store) {
            req.user = Auth.userOf(store, req);
            try {
                return toResp(h.handle(req));
            } catch (Resp.Halt halt) {
                return halt.resp;
            }
        }
    }

    static Resp toResp(Object o) {
        if (o instanceof Resp) return (Resp) o;
        if (o instanceof String) return Resp.plain((String) o);
        if (o == null) return Resp.json(new JsonObject());
        return Resp.json(Json.of(o));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }
}

/*
 * Stand-in for the learning portal (not the real server): maps method + path patterns to handlers.
 */
package portal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Patterns are paths whose segments are literals, {name} (one segment) or {name+} (the rest, one or more
 * segments). Empty segments and a trailing slash are ignored on both sides, so "/a/b/" and "/a//b" match "/a/b".
 */
public final class Router {
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Route {
        final String method;
        final String pattern;
        final String[] segs;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.segs = split(pattern);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router get(String p, Handler h) {
        return add("GET", p, h);
    }

    public Router post(String p, Handler h) {
        return add("POST", p, h);
    }

    public Router put(String p, Handler h) {
        return add("PUT", p, h);
    }

    public Router patch(String p, Handler h) {
        return add("PATCH", p, h);
    }

    public Router delete(String p, Handler h) {
        return add("DELETE", p, h);
    }

    /** Any method. */
    public Router any(String p, Handler h) {
        return add("*", p, h);
    }

    public Router add(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
        return this;
    }

    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Route r : routes) out.add(r.method + " " + r.pattern);
        return out;
    }

    /** The handler for the request, with path parameters filled in; null when no pattern matches. */
    Handler find(Req r, boolean[] pathMatched) {
        String[] segs = split(r.path);
        String method = "HEAD".equals(r.method) ? "GET" : r.method;
        for (Route route : routes) {
            Map<String, String> params = new java.util.LinkedHashMap<>();
            if (!match(route.segs, segs, params)) continue;
            pathMatched[0] = true;
            if (!route.method.equals("*") && !route.method.equals(method)) continue;
            r.params.clear();
            r.params.putAll(params);
            return route.handler;
        }
        return null;
    }

    private static boolean match(String[] pat, String[] segs, Map<String, String> params) {
        int i = 0;
        for (int p = 0; p < pat.length; p++) {
            String ps = pat[p];
            if (ps.startsWith("{") && ps.endsWith("+}")) {
                if (i >= segs.length) return false;
                StringBuilder b = new StringBuilder();
                for (int k = i; k < segs.length; k++) {
                    if (k > i) b.append('/');
                    b.append(Req.decodeSegment(segs[k]));
                }
                params.put(ps.substring(1, ps.length() - 2), b.toString());
                return p == pat.length - 1;
            }
            if (i >= segs.length) return false;
            if (ps.startsWith("{") && ps.endsWith("}")) {
                params.put(ps.substring(1, ps.length() - 1), Req.decodeSegment(segs[i]));
            } else if (!ps.equals(segs[i])) {
                return false;
            }
            i++;
        }
        return i == segs.length;
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }
}

/*
 * Stand-in for the learning portal (not the real server): text helpers for the pages it serves.
 */
package portal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URL encoding and HTML escaping. */
public final class Web {
    private Web() {
    }

    public static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Percent-encodes for a path segment (spaces as %20). */
    public static String encPath(String s) {
        return enc(s).replace("+", "%20");
    }

    public static String esc(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** A plain page: title, body HTML, and an optional script. */
    public static String page(String title, String bodyHtml, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;color:#222}h1{font-size:20px}"
                + "li{margin:6px 0}.muted{color:#777}button{padding:8px 14px;margin:4px}"
                + "input{padding:6px;margin:4px 0;width:90%}</style></head><body>"
                + "<h1>" + esc(title) + "</h1>" + bodyHtml
                + (script == null ? "" : "<script>" + script + "</script>")
                + "</body></html>";
    }
}

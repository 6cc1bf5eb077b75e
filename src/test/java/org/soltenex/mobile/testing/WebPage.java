/*
 * Emulates a browser for one WebView under Robolectric: of and shown load the WebView's last
 * requested URL over HTTP, then submit and follow load further pages on the same object. Each load
 * sends the cookies CookieManager holds for the target, stores each Set-Cookie the answer brings,
 * follows up to ten redirects, and keeps the final page's address and HTML as the state that
 * submit, follow and resolve read. The WebView's client is told onPageFinished for each final page
 * and may take a followed link itself.
 */
package org.soltenex.mobile.testing;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does for a WebView of the app what its browser engine does, which Robolectric's WebView leaves out: loads the page
 * over HTTP with the cookies of the app's CookieManager, keeps the cookies the answers set there, follows redirects,
 * submits the page's form, follows its links (the WebView's client may take a link, shouldOverrideUrlLoading), and
 * tells the client each page that finished loading (onPageFinished).
 */
public final class WebPage {
    /**
     * Captures the attribute text of each input tag, everything between <input and the first >.
     */
    private static final Pattern INPUT = Pattern.compile("<input([^>]*)>");
    private final WebView web;
    /**
     * Address and body of the last page loaded after redirects; load sets both together, and
     * submit, follow and resolve read them.
     */
    private String url;
    private String html;

    private WebPage(WebView web) {
        this.web = web;
    }

    /** Loads the page the WebView was last told to load. */
    public static WebPage of(WebView web) {
        WebPage page = new WebPage(web);
        // The first load is a GET, since no form body is passed.
        page.load(shadowOf(web).getLastLoadedUrl(), null);
        return page;
    }

    /** Loads the page of the first WebView the driver's current screen shows. */
    public static WebPage shown(AppDriver app) {
        return of(AppDriver.views(app.current().getWindow().getDecorView(), WebView.class).get(0));
    }

    /** Submits the page's form: its fields' own values, with the given name-value pairs filled in over them. */
    public WebPage submit(String... nameValues) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher in = INPUT.matcher(html);
        while (in.find()) {
            String name = attr(in.group(1), "name");
            String type = attr(in.group(1), "type");
            // Skips inputs without a name, and checkboxes not marked checked, as a browser leaves
            // both out of the form it sends.
            if (name == null || "checkbox".equals(type) && !in.group(1).contains("checked")) continue;
            fields.put(name, attr(in.group(1), "value") == null ? "" : attr(in.group(1), "value"));
        }
        // Given pairs overwrite the page's value for a name or are appended after the page's
        // fields; a trailing name without a value is ignored, e.g. three arguments give one pair.
        for (int i = 0; i + 1 < nameValues.length; i += 2) fields.put(nameValues[i], nameValues[i + 1]);
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> f : fields.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(f.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Only the first form on the page is sent, to its action resolved against the page's
        // address.
        Matcher form = Pattern.compile("<form([^>]*)>").matcher(html);
        if (!form.find()) throw new AssertionError("no form on " + url);
        load(resolve(attr(form.group(1), "action")), body.toString());
        return this;
    }

    /** The page's HTML as served. */
    public String html() {
        return html;
    }

    /** Taps the link showing the text: the WebView's client may take it, else the WebView loads it. */
    public WebPage follow(String text) {
        Matcher a = Pattern.compile("<a([^>]*)>" + Pattern.quote(text) + "</a>").matcher(html);
        if (!a.find()) throw new AssertionError("no link \"" + text + "\" on " + url);
        String target = resolve(attr(a.group(1), "href"));
        // When the client declines the link, loadUrl records it on the WebView, so
        // getLastLoadedUrl reports it for a later WebPage.of, and the page is then fetched here.
        if (!client().shouldOverrideUrlLoading(web, request(target))) {
            web.loadUrl(target);
            load(target, null);
        }
        return this;
    }

    private WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    private void load(String target, String form) {
        try {
            for (int hop = 0; hop < 10; hop++) {
                HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
                // Redirects are followed by hand below so that cookies set by each hop are stored
                // and sent on the next.
                c.setInstanceFollowRedirects(false);
                String cookie = CookieManager.getInstance().getCookie(target);
                if (cookie != null) c.setRequestProperty("Cookie", cookie);
                if (form != null) {
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = c.getResponseCode();
                for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                    if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) continue;
                    for (String s : h.getValue()) CookieManager.getInstance().setCookie(target, s);
                }
                // A redirect's Location is resolved against the current target, and the form body
                // is dropped so the next hop is a GET; after ten hops the loop throws.
                if (code / 100 == 3 && c.getHeaderField("Location") != null) {
                    target = new URL(new URL(target), c.getHeaderField("Location")).toString();
                    form = null;
                    continue;
                }
                // Error answers still give a page: their body comes from the error stream, and a
                // missing one leaves the HTML empty.
                InputStream body = code >= 400 ? c.getErrorStream() : c.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (body != null) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = body.read(buf)) > 0; ) bytes.write(buf, 0, n);
                    body.close();
                }
                // url changes only here, so links on the new page resolve against the address the
                // last redirect reached.
                url = target;
                html = bytes.toString("UTF-8");
                client().onPageFinished(web, url);
                return;
            }
            throw new AssertionError("too many redirects from " + target);
        } catch (IOException e) {
            throw new AssertionError("loading " + target, e);
        }
    }

    private String resolve(String href) {
        try {
            // href comes from raw HTML, so &amp; is unescaped first; e.g. href
            // register?x=1&amp;y=2 on page .../auth/login gives .../auth/register?x=1&y=2.
            return new URL(new URL(url), href.replace("&amp;", "&")).toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String attr(String tag, String name) {
        // Reads only double-quoted values; the \b keeps name from matching inside nick_name, and
        // the value is unescaped, e.g. value="a&amp;b" gives a&b.
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1).replace("&amp;", "&").replace("&quot;", "\"") : null;
    }

    /**
     * Describes the followed link as a tapped main-frame GET with no headers, the shape of request
     * shouldOverrideUrlLoading gets for a user's click.
     */
    private static WebResourceRequest request(String target) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(target); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}

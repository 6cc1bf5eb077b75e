/*
 * Runs a JDK HttpServer on a loopback port that records the Content-Type, Merge-Control and
 * User-Agent of each request and answers with the status and body the test has set, always with
 * no-cache headers. client stacks the app's interceptors on an OkHttp client with a 1 MiB disk
 * cache. The first test checks that a stored 200 answers requests accepting stale data when the
 * server returns 500 or is gone, while other requests still get the error. The second checks that
 * PATCH bodies are sent as merge patches unless the request carries Merge-Control: no-merge.
 */
package com.ralmeren.base_layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralmeren.model.http.interceptor.JsonMergePatchInterceptor;
import com.ralmeren.model.http.interceptor.NoCacheHeaderStrippingInterceptor;
import com.ralmeren.model.http.interceptor.StaleIfErrorHandlingInterceptor;
import com.ralmeren.model.http.interceptor.StaleIfErrorInterceptor;
import com.ralmeren.model.http.interceptor.UserAgentInterceptor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The interceptors OkHttpClientProvider builds its clients with, against a small loopback server. */
public class HttpInterceptorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Atomic because the server handler runs on the server's thread and the test thread reads and
     * sets these.
     */
    private final AtomicInteger status = new AtomicInteger(200);
    private final AtomicReference<String> body = new AtomicReference<>("v1");
    private final AtomicReference<String> contentType = new AtomicReference<>();
    private final AtomicReference<String> mergeControl = new AtomicReference<>();
    private final AtomicReference<String> userAgent = new AtomicReference<>();

    @Before
    public void start() throws IOException {
        // Port 0 lets the system choose a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            contentType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            mergeControl.set(exchange.getRequestHeaders().getFirst("Merge-Control"));
            userAgent.set(exchange.getRequestHeaders().getFirst("User-Agent"));
            // The request body is read fully before the response is written.
            exchange.getRequestBody().readAllBytes();
            byte[] out = body.get().getBytes(StandardCharsets.UTF_8);
            // Every response forbids caching; for the stale copy asserted later to exist, the
            // network interceptor added in client must keep these headers from stopping the cache
            // storing it.
            exchange.getResponseHeaders().add("Cache-Control", "no-cache");
            exchange.getResponseHeaders().add("Pragma", "no-cache");
            exchange.sendResponseHeaders(status.get(), out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The URL base uses the port the system picked.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Null once the first test has stopped the server itself.
        if (server != null) server.stop(0);
    }

    private OkHttpClient client() throws IOException {
        // 1 << 20 is 1,048,576 bytes; newFolder fails on an existing name, so client can be called
        // once per test.
        OkHttpClient.Builder b = new OkHttpClient.Builder().cache(new Cache(folder.newFolder("cache"), 1 << 20));
        // Application interceptors run in the order added; the network interceptor runs only on
        // calls that reach the server.
        b.interceptors().add(new StaleIfErrorInterceptor());
        b.interceptors().add(new StaleIfErrorHandlingInterceptor());
        b.networkInterceptors().add(new NoCacheHeaderStrippingInterceptor());
        b.interceptors().add(new JsonMergePatchInterceptor());
        b.interceptors().add(new UserAgentInterceptor("test-agent"));
        return b.build();
    }

    private static String get(OkHttpClient client, String url, boolean stale) throws IOException {
        Request.Builder r = new Request.Builder().url(url);
        // max-stale=3600 accepts a cached response up to an hour past its expiry.
        if (stale) r.header("Cache-Control", "max-stale=3600");
        try (Response response = client.newCall(r.build()).execute()) {
            // Code and body joined as "code:body", e.g. "200:v1".
            return response.code() + ":" + response.body().string();
        }
    }

    @Test
    public void staleCopyAnswersServerErrorsAndNetworkFailures() throws IOException {
        OkHttpClient client = client();
        // The first call stores v1 in the cache and shows the User-Agent interceptor's value
        // reaching the server.
        assertEquals("200:v1", get(client, base + "/api/x", false));
        assertEquals("test-agent", userAgent.get());

        status.set(500);
        body.set("boom");
        // A request that accepts a stale copy gets the stored one; one that does not gets the error.
        assertEquals("200:v1", get(client, base + "/api/x", true));
        assertEquals("500:boom", get(client, base + "/api/x", false));

        // Nulled so stop skips the already stopped server; the next call cannot connect, and the
        // stored v1 must still answer.
        server.stop(0);
        server = null;
        assertEquals("200:v1", get(client, base + "/api/x", true));
    }

    @Test
    public void patchBodiesAreMergePatchesUnlessNoMerge() throws IOException {
        OkHttpClient client = client();
        // OkHttp adds charset=utf-8 to a string body whose media type has none, which is why the
        // opt-out case expects that suffix.
        RequestBody json = RequestBody.create(MediaType.parse("application/json"), "{\"a\":1}");
        client.newCall(new Request.Builder().url(base + "/api/p").patch(json).build()).execute().close();
        // The interceptor rewrites the plain JSON type to the merge-patch type.
        assertEquals("application/merge-patch+json", contentType.get());

        client.newCall(new Request.Builder().url(base + "/api/p").patch(json)
                .header("Merge-Control", "no-merge").build()).execute().close();
        // With no-merge the type stays as the body set it.
        assertEquals("application/json; charset=utf-8", contentType.get());
        // The Merge-Control header itself is removed before the request is sent.
        assertNull(mergeControl.get());
    }
}

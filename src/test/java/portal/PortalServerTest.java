package portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Starts the learning-portal stand-in, logs in with the OAuth password grant and reads the profile back. */
public class PortalServerTest {
    private static String call(String method, String url, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
            return b.toString("UTF-8");
        }
    }

    @Test
    public void logsInAndReadsProfile() throws Exception {
        PortalServer server = PortalServer.start(0);
        try {
            String tokenJson = call("POST", server.url() + "/oauth2/access_token/",
                    "grant_type=password&client_id=test&username=alice&password=alice-pass", null);
            String token = com.google.gson.JsonParser.parseString(tokenJson).getAsJsonObject().get("access_token").getAsString();
            String profile = call("GET", server.url() + "/api/mobile/v0.5/my_user_info", null, token);
            assertTrue(profile, profile.contains("\"username\":\"alice\""));
        } finally {
            server.stop();
        }
    }
}

/*
 * Stand-in for the learning portal (not the real server): the in-memory state, seeded from seed.json.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * All state lives in {@link #db}: one JSON object of named arrays (users, courses, enrollments, threads ...), first
 * copied from seed.json. Handlers run one at a time under the store's lock, so they read and write it freely.
 * Course block trees are built from the seed's chapters once at start and kept in {@link #blocks}.
 */
public final class Store {
    /** Where seed.json sits beside the sources, for runs that don't have it on the class path. */
    static final String SEED_PATH = "stubs/portal/portal/seed.json";

    public final JsonObject db;
    /** course id → (block id → block), in outline order; the course block first. */
    public final Map<String, LinkedHashMap<String, JsonObject>> blocks = new HashMap<>();
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, String> accessTokens = new HashMap<>();
    public final Map<String, String> refreshTokens = new HashMap<>();
    /** Stored uploads: object key → bytes and content type. */
    public final Map<String, byte[]> objects = new HashMap<>();
    public final Map<String, String> objectTypes = new HashMap<>();
    /** SMS / mail codes sent: phone or mail → code. */
    public final Map<String, String> codes = new HashMap<>();
    private final AtomicLong counter = new AtomicLong(1000);
    /** While set, HLS segments wait (up to 30 s) before they are served, so a test sees a download running; see release(). */
    public volatile boolean holdSegments;

    Store(JsonObject seed) {
        this.db = seed.deepCopy();
        for (JsonObject c : list("courses")) buildBlocks(c);
        // new numbers (orders, certificates, ids) follow the seeded orders' numbers
        for (JsonObject o : list("orders")) counter.set(Math.max(counter.get(), Long.parseLong(Json.str(o, "number").replaceAll("\\D", ""))));
    }

    static Store load() throws IOException {
        return new Store(readSeed());
    }

    static JsonObject readSeed() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in == null) in = Store.class.getResourceAsStream("/portal/seed.json");
        if (in != null) {
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        String prop = System.getProperty("portal.seed");
        List<File> candidates = new ArrayList<>();
        if (prop != null) candidates.add(new File(prop));
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (int i = 0; i < 4 && dir != null; i++, dir = dir.getParentFile()) candidates.add(new File(dir, SEED_PATH));
        for (File f : candidates) {
            if (f.isFile()) {
                return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        throw new IOException("seed.json not found: not on the class path and not at " + SEED_PATH
                + " above " + System.getProperty("user.dir") + " (set -Dportal.seed=PATH)");
    }

    /** Lets held HLS segments go. */
    public synchronized void release() {
        holdSegments = false;
        notifyAll();
    }

    /** The named array, created empty when the seed has none. */
    public JsonArray arr(String name) {
        JsonElement e = db.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            db.add(name, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    public List<JsonObject> list(String name) {
        return Json.objects(arr(name));
    }

    public List<JsonObject> where(String name, Predicate<JsonObject> p) {
        return Json.filter(list(name), p);
    }

    public JsonObject first(String name, Predicate<JsonObject> p) {
        for (JsonObject o : list(name)) if (p.test(o)) return o;
        return null;
    }

    public JsonObject find(String name, String key, String value) {
        if (value == null) return null;
        return first(name, o -> value.equals(Json.str(o, key)));
    }

    public void add(String name, JsonObject o) {
        arr(name).add(o);
    }

    /** Removes every element that matches; returns how many went. */
    public int remove(String name, Predicate<JsonObject> p) {
        JsonArray a = arr(name);
        int n = 0;
        for (int i = a.size() - 1; i >= 0; i--) {
            JsonElement e = a.get(i);
            if (e.isJsonObject() && p.test(e.getAsJsonObject())) {
                a.remove(i);
                n++;
            }
        }
        return n;
    }

    public String newId(String prefix) {
        return prefix + "-" + counter.incrementAndGet();
    }

    public long nextNumber() {
        return counter.incrementAndGet();
    }

    public static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- users -------------------------------------------------------------------------------------------

    public JsonObject user(String username) {
        return find("users", "username", username);
    }

    /** A user by name, mail or phone. */
    public JsonObject userByLogin(String login) {
        if (login == null) return null;
        String l = login.trim();
        return first("users", u -> l.equalsIgnoreCase(Json.str(u, "username")) || l.equalsIgnoreCase(Json.str(u, "email"))
                || l.equals(Json.str(u, "phone_number")));
    }

    /** Starts a web session for the user; returns the session id. */
    public String newSession(String username) {
        String sid = token();
        sessions.put(sid, username);
        return sid;
    }

    // ---- courses -----------------------------------------------------------------------------------------

    public JsonObject course(String id) {
        return find("courses", "id", id);
    }

    public JsonObject courseOr404(String id) {
        JsonObject c = course(id);
        if (c == null) throw Resp.notFound("course " + id);
        return c;
    }

    /** "course-v1:Org+Num+Run" → "Org+Num+Run". */
    static String courseKey(String courseId) {
        int i = courseId.indexOf(':');
        return i < 0 ? courseId : courseId.substring(i + 1);
    }

    public static String blockId(String courseId, String type, String shortId) {
        return "block-v1:" + courseKey(courseId) + "+type@" + type + "+block@" + shortId;
    }

    public LinkedHashMap<String, JsonObject> blocksOf(String courseId) {
        LinkedHashMap<String, JsonObject> m = blocks.get(courseId);
        if (m == null) throw Resp.notFound("course " + courseId);
        return m;
    }

    /** The course that holds a block id, or null. */
    public String courseOfBlock(String blockId) {
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> e : blocks.entrySet()) {
            if (e.getValue().containsKey(blockId)) return e.getKey();
        }
        return null;
    }

    public JsonObject block(String blockId) {
        for (LinkedHashMap<String, JsonObject> m : blocks.values()) {
            JsonObject b = m.get(blockId);
            if (b != null) return b;
        }
        return null;
    }

    /** Leaf blocks of a course, in outline order. */
    public List<JsonObject> leaves(String courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : blocksOf(courseId).values()) if (Json.a(b, "children").size() == 0 && !Json.str(b, "type").equals("course")) out.add(b);
        return out;
    }

    private void buildBlocks(JsonObject c) {
        String cid = Json.str(c, "id");
        LinkedHashMap<String, JsonObject> m = new LinkedHashMap<>();
        String root = blockId(cid, "course", "course");
        JsonObject rootBlock = block(root, "course", Json.str(c, "name"), null);
        m.put(root, rootBlock);
        int ci = 0;
        for (JsonObject ch : Json.objects(Json.a(c, "chapters"))) {
            ci++;
            String chId = blockId(cid, "chapter", "c" + ci);
            m.put(chId, block(chId, "chapter", Json.str(ch, "name"), root));
            Json.a(rootBlock, "children").add(chId);
            int si = 0;
            for (JsonObject sq : Json.objects(Json.a(ch, "sequentials"))) {
                si++;
                String sqShort = "c" + ci + "s" + si;
                String sqId = blockId(cid, "sequential", sqShort);
                m.put(sqId, block(sqId, "sequential", Json.str(sq, "name"), chId));
                Json.a(m.get(chId), "children").add(sqId);
                int vi = 0;
                for (JsonObject v : Json.objects(Json.a(sq, "verticals"))) {
                    vi++;
                    String vShort = sqShort + "v" + vi;
                    String vId = blockId(cid, "vertical", vShort);
                    m.put(vId, block(vId, "vertical", Json.str(v, "name"), sqId));
                    Json.a(m.get(sqId), "children").add(vId);
                    int bi = 0;
                    for (JsonObject leaf : Json.objects(Json.a(v, "blocks"))) {
                        bi++;
                        String type = Json.str(leaf, "type");
                        String lId = blockId(cid, type, vShort + "b" + bi);
                        JsonObject lb = block(lId, type, Json.str(leaf, "name"), vId);
                        lb.add("seed", leaf);
                        m.put(lId, lb);
                        Json.a(m.get(vId), "children").add(lId);
                    }
                }
            }
        }
        blocks.put(cid, m);
    }

    private static JsonObject block(String id, String type, String name, String parent) {
        JsonObject b = Json.obj("id", id, "block_id", id.substring(id.lastIndexOf('@') + 1), "type", type, "display_name", name,
                "parent", parent);
        b.add("children", new JsonArray());
        return b;
    }
}

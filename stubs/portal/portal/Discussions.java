/*
 * Stand-in for the learning portal (not the real server): Discussions.
 */
package portal;

import com.google.gson.JsonObject;

final class Discussions {
    private Discussions() {
    }

    static void register(Router r, Store s) {
    }

    static String topicIdOf(JsonObject block) {
        return "topic-" + Json.str(block, "block_id");
    }
}

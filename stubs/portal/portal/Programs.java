/*
 * Stand-in for the learning portal (not the real server): Programs.
 */
package portal;

import com.google.gson.JsonObject;

final class Programs {
    private Programs() {
    }

    static void register(Router r, Store s) {
    }

    static Object myPrograms(Store s, Req req) {
        return new JsonObject();
    }
}

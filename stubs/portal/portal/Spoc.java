/*
 * Stand-in for the learning portal (not the real server): Spoc.
 */
package portal;

import com.google.gson.JsonObject;

final class Spoc {
    private Spoc() {
    }

    static void register(Router r, Store s) {
    }

    static JsonObject surveyStatus(Store s, String u, JsonObject survey) {
        return new JsonObject();
    }
}

/*
 * Stand-in for the learning portal (not the real server): Exams.
 */
package portal;

import com.google.gson.JsonObject;

final class Exams {
    private Exams() {
    }

    static void register(Router r, Store s) {
    }

    static Object myExams(Store s, Req req) {
        return new JsonObject();
    }
}

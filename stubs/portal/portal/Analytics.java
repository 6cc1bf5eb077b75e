/*
 * Stand-in for the learning portal (not the real server): Analytics.
 */
package portal;

final class Analytics {
    private Analytics() {
    }

    static void register(Router r, Store s) {
    }
}

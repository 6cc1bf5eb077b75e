/*
 * Stand-in for the learning portal (not the real server): Pages.
 */
package portal;

final class Pages {
    private Pages() {
    }

    static void register(Router r, Store s) {
    }
}

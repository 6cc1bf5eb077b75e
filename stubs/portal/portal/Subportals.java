/*
 * Stand-in for the learning portal (not the real server): Subportals.
 */
package portal;

final class Subportals {
    private Subportals() {
    }

    static void register(Router r, Store s) {
    }
}

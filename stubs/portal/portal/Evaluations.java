/*
 * Stand-in for the learning portal (not the real server): Evaluations.
 */
package portal;

final class Evaluations {
    private Evaluations() {
    }

    static void register(Router r, Store s) {
    }
}

// Stand-in for the cloud realtime database client: an internal assertion.
package c.c.b.o.y.z0;

public class n {

    /** Throws if the condition is false. */
    public static void a(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError("Assertion failed: " + message);
        }
    }
}

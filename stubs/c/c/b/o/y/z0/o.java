// Stand-in for the cloud realtime database client: the key check.
package c.c.b.o.y.z0;

public class o {

    /** Throws if the key (null is allowed) holds a character that keys can't hold. */
    public static void a(String key) {
        if (key != null && key.matches(".*[./#$\\[\\]].*")) {
            throw new c.c.b.o.d("Invalid key: " + key);
        }
    }
}

// Stand-in for the cloud realtime database client: the key of a child.
package c.c.b.o.a0;

public class Key {

    /** The key text. */
    public final String c_4;

    public Key(String key) {
        this.c_4 = key;
    }
}

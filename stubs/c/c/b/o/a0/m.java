// Stand-in for the cloud realtime database client: a child node together with its key.
package c.c.b.o.a0;

public class m {

    /** The key. */
    public final Key a;

    /** The node. */
    public final n b;

    public m(Key key, n node) {
        this.a = key;
        this.b = node;
    }
}

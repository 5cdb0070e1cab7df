// Stand-in for the cloud realtime database client: the holder of a snapshot's node.
package c.c.b.o.a0;

public class i {

    /** The node. */
    public final n c_4;

    private i(n node) {
        this.c_4 = node;
    }

    /** Wraps that node. */
    public static i b(n node) {
        return new i(node);
    }
}

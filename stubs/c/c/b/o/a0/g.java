// Stand-in for the cloud realtime database client: the empty node.
package c.c.b.o.a0;

public class g extends Value {

    public static final g g = new g();

    private g() {
        super(null);
    }
}

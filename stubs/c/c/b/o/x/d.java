// Stand-in for the cloud realtime database client: the priority node made from a value.
package c.c.b.o.x;

public class d {

    /** The node for that value (null gives the empty node); the path is not needed here. */
    public static c.c.b.o.a0.n a(c.c.b.o.y.m path, Object value) {
        if (value == null) {
            return c.c.b.o.a0.g.g;
        }
        return new c.c.b.o.a0.Value(c.c.b.o.y.Store.normalize(value, System.currentTimeMillis()));
    }
}

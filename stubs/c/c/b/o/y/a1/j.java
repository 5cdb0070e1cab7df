// Stand-in for the cloud realtime database client: the params of a query (order, bounds, limit).
package c.c.b.o.y.a1;

public class j {

    /** The start value (null: no start bound). */
    public c.c.b.o.a0.n c_4;

    /** The start key, for children whose order value equals the start value. */
    public String d;

    /** The end value (null: no end bound). */
    public c.c.b.o.a0.n e;

    /** The end key, for children whose order value equals the end value. */
    public String f;

    /** The child whose value orders the children (null: by key). */
    public String orderChild;

    /** How many children to keep (0: all). */
    public int limit;

    /** Whether the limit keeps the last children rather than the first. */
    public boolean fromEnd;

    /** Whether there is a start bound. */
    public boolean i() {
        return c_4 != null;
    }

    /** Whether there is an end bound. */
    public boolean g() {
        return e != null;
    }

    /** A copy. */
    public j a() {
        j copy = new j();
        copy.c_4 = c_4;
        copy.d = d;
        copy.e = e;
        copy.f = f;
        copy.orderChild = orderChild;
        copy.limit = limit;
        copy.fromEnd = fromEnd;
        return copy;
    }
}

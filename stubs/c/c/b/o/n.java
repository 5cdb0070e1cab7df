// Stand-in for the cloud realtime database client: a query over one path of the in-memory tree
// (children ordered by a child's value, then by key; start/end bounds; first/last limit).
package c.c.b.o;

import c.c.b.o.y.Store;
import c.c.b.o.y.a1.QuerySpec;
import c.c.b.o.y.a1.j;

public class n {

    /** The store. */
    public final Store a;

    /** The path. */
    public final c.c.b.o.y.m b;

    /** The query params. */
    public final j c_4;

    /** Whether an order was chosen. */
    public final boolean d_3;

    public n(Store store, c.c.b.o.y.m path, j params, boolean orderByCalled) {
        this.a = store;
        this.b = path;
        this.c_4 = params;
        this.d_3 = orderByCalled;
    }

    /** Orders the children by the value of that child of each. */
    public n a(String child) {
        if (child == null) {
            throw new NullPointerException("child must not be null");
        }
        if (d_3) {
            throw new IllegalArgumentException("The query already has an order");
        }
        j p = c_4.a();
        // Any child name is taken here, whereas Firebase rejects names such as $key or $value,
        // which need their own order calls.
        p.orderChild = child;
        a(p);
        return new n(a, b, p, true);
    }

    /** Keeps the first {@code limit} children. */
    public n a(int limit) {
        return limited(limit, false);
    }

    /** Keeps the last {@code limit} children. */
    public n b(int limit) {
        return limited(limit, true);
    }

    private n limited(int limit, boolean fromEnd) {
        if (limit <= 0) {
            throw new IllegalArgumentException("The limit must be a positive number");
        }
        if (c_4.limit > 0) {
            throw new IllegalArgumentException("The query already has a limit");
        }
        j p = c_4.a();
        p.limit = limit;
        p.fromEnd = fromEnd;
        b(p);
        return new n(a, b, p, d_3);
    }

    /** Reads the query's value once and hands it to the listener (posted). */
    public void a(final u listener) {
        final b_2 snapshot = new b_2(new e(a, b), a.evaluate(a()));
        a.post(new Runnable() {
            @Override
            public void run() {
                listener.a(snapshot);
            }
        });
    }

    /** Hands the query's value to the listener now (posted) and after every change. */
    public u b(u listener) {
        a(new c.c.b.o.y.t0(a, listener, a()));
        return listener;
    }

    /** Removes that value listener from this path. */
    public void c(u listener) {
        a.remove(b, listener);
    }

    /** Removes that child listener from this path. */
    public void a(a_2 listener) {
        a.remove(b, listener);
    }

    /** Adds a registration (c.c.b.o.y.t0 value, c.c.b.o.y.b_2 child). */
    public void a(c.c.b.o.y.h registration) {
        a.add(registration);
    }

    /** What this query reads, for registrations. */
    public QuerySpec a() {
        return new QuerySpec(b, c_4);
    }

    /** Checks the bounds: they must be plain values, not trees. */
    public void a(j params) {
        checkBound(params.c_4);
        checkBound(params.e);
    }

    private static void checkBound(c.c.b.o.a0.n bound) {
        if (bound != null && !bound.b() && !bound.isEmpty()) {
            throw new IllegalArgumentException("A query bound must be a plain value");
        }
    }

    /** Checks the limit against the bounds: a start after the end selects nothing. */
    public void b(j params) {
        if (params.limit < 0) {
            throw new IllegalArgumentException("The limit must be a positive number");
        }
        if (params.i() && params.g()
                && Store.compareValues(params.c_4.getValue(), params.e.getValue()) > 0) {
            throw new IllegalArgumentException("The query's start is after its end");
        }
    }
}

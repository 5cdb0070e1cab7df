// Stand-in for the cloud realtime database client: a listener registered on the store, told of
// every change under (or above) its path.
package c.c.b.o.y;

import c.c.b.o.y.a1.QuerySpec;

public abstract class h {

    public final Store store;

    public final QuerySpec spec;

    protected h(Store store, QuerySpec spec) {
        this.store = store;
        this.spec = spec;
    }

    /** The listener it tells. */
    abstract Object listener();

    /** Called by the store (holding its lock) when the registration is added. */
    abstract void start();

    /** Called by the store (holding its lock) after a write that may touch this path. */
    abstract void refresh();
}

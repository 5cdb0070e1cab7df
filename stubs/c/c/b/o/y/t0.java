// Stand-in for the cloud realtime database client: a value-listener registration. The listener
// gets the value now and again whenever it changes (posted to the main looper).
package c.c.b.o.y;

import java.util.Objects;

import c.c.b.o.y.a1.QuerySpec;

public class t0 extends h {

    private final c.c.b.o.u listener;

    private Object last;

    public t0(Store store, c.c.b.o.u listener, QuerySpec spec) {
        super(store, spec);
        this.listener = listener;
    }

    @Override
    Object listener() {
        return listener;
    }

    @Override
    void start() {
        last = store.evaluate(spec);
        deliver(last);
    }

    @Override
    void refresh() {
        Object now = store.evaluate(spec);
        if (!Objects.equals(now, last)) {
            last = now;
            deliver(now);
        }
    }

    private void deliver(Object value) {
        final c.c.b.o.b_2 snapshot = new c.c.b.o.b_2(new c.c.b.o.e(store, spec.path), value);
        store.post(new Runnable() {
            @Override
            public void run() {
                if (store.isActive(t0.this)) {
                    listener.a(snapshot);
                }
            }
        });
    }
}

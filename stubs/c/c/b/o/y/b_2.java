// Stand-in for the cloud realtime database client: a child-listener registration. The listener
// gets each child that is there now, and later each child that is added or changed (posted to
// the main looper).
package c.c.b.o.y;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import c.c.b.o.y.a1.QuerySpec;

public class b_2 extends h {

    private final c.c.b.o.a_2 listener;

    private Map<?, ?> last = Collections.emptyMap();

    public b_2(Store store, c.c.b.o.a_2 listener, QuerySpec spec) {
        super(store, spec);
        this.listener = listener;
    }

    @Override
    Object listener() {
        return listener;
    }

    @Override
    void start() {
        refresh();
    }

    @Override
    void refresh() {
        Object value = store.evaluate(spec);
        Map<?, ?> now = value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap();
        c.c.b.o.e ref = new c.c.b.o.e(store, spec.path);
        for (Map.Entry<?, ?> child : now.entrySet()) {
            if (!Objects.equals(child.getValue(), last.get(child.getKey()))) {
                deliver(new c.c.b.o.b_2(ref.b((String) child.getKey()), child.getValue()));
            }
        }
        last = now;
    }

    private void deliver(final c.c.b.o.b_2 snapshot) {
        store.post(new Runnable() {
            @Override
            public void run() {
                if (store.isActive(b_2.this)) {
                    listener.a(snapshot);
                }
            }
        });
    }
}

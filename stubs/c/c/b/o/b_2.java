// Stand-in for the cloud realtime database client: a snapshot, an unchanging copy of the value
// read at one path of the in-memory tree, with the reference it was read from.
package c.c.b.o;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import c.c.b.o.y.Store;

public class b_2 {

    /** The value: a.c_4.getValue() is the plain value. */
    public final c.c.b.o.a0.i a;

    /** Where it was read. */
    public final e b;

    public b_2(e ref, Object value) {
        this.a = c.c.b.o.a0.i.b(new c.c.b.o.a0.Value(value));
        this.b = ref;
    }

    /** The children, in the order of the read (query order, else key order). */
    public static class a implements Iterable<b_2> {

        /** The same children as named nodes. */
        public final Iterator<c.c.b.o.a0.m> val$c;

        private final List<b_2> children;

        a(List<b_2> children, List<c.c.b.o.a0.m> nodes) {
            this.children = children;
            this.val$c = nodes.iterator();
        }

        @Override
        public Iterator<b_2> iterator() {
            return children.iterator();
        }
    }

    /** The snapshot of a child (the name may be a path); its value is null when it is absent. */
    public b_2 a(String child) {
        return new b_2(b.b(child), Store.childOf(a.c_4.getValue(), child));
    }

    /** Whether that child has a value. */
    public boolean b(String child) {
        return Store.childOf(a.c_4.getValue(), child) != null;
    }

    /** The key: the last part of the path. */
    public String c() {
        return b.b();
    }

    /** The value as text. */
    public String d() {
        return String.valueOf(a.c_4.getValue());
    }

    /** The number of children. */
    public long b() {
        Object value = a.c_4.getValue();
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children. */
    public a a() {
        List<b_2> children = new ArrayList<>();
        List<c.c.b.o.a0.m> nodes = new ArrayList<>();
        Object value = a.c_4.getValue();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                String key = (String) child.getKey();
                children.add(new b_2(b.b(key), child.getValue()));
                nodes.add(new c.c.b.o.a0.m(new c.c.b.o.a0.Key(key),
                        new c.c.b.o.a0.Value(child.getValue())));
            }
        }
        return new a(children, nodes);
    }
}

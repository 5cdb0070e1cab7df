// Stand-in for the cloud realtime database client: a node over one plain value of the tree.
package c.c.b.o.a0;

import java.util.Map;

public class Value implements n {

    private final Object value;

    public Value(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean b() {
        return value != null && !(value instanceof Map);
    }

    @Override
    public boolean isEmpty() {
        return value == null || value instanceof Map && ((Map<?, ?>) value).isEmpty();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

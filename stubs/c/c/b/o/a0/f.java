// Stand-in for the cloud realtime database client: a number node (its priority is not kept).
package c.c.b.o.a0;

public class f extends Value {

    public f(Double value, n priority) {
        super(value);
    }
}

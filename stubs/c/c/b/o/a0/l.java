// Stand-in for the cloud realtime database client: a long node (its priority is not kept).
package c.c.b.o.a0;

public class l extends Value {

    public l(Long value, n priority) {
        super(value);
    }
}

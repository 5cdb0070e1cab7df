// Stand-in for the cloud realtime database client: a value listener.
package c.c.b.o;

public interface u {

    /** The value read (or changed). */
    void a(b_2 snapshot);

    /** The read failed. */
    void a(c_2 error);
}

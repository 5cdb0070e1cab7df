// Stand-in for the cloud realtime database client: a child listener.
package c.c.b.o;

public interface a_2 {

    /** A child that is there when the listener is added, or one that is later added or changed. */
    void a(b_2 snapshot);
}

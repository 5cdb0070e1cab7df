// Stand-in for the cloud realtime database client: a node of the tree, as snapshots hand it out.
package c.c.b.o.a0;

public interface n {

    /** The plain value: String, Long, Double, Boolean, Map or null. */
    Object getValue();

    /** Whether it is a leaf (a plain value, not a tree and not empty). */
    boolean b();

    /** Whether it holds nothing. */
    boolean isEmpty();
}

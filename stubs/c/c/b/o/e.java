// Stand-in for the cloud realtime database client: a reference to one path of the in-memory
// tree. Writes go to the shared store, which tells the listeners registered on affected paths.
package c.c.b.o;

import java.util.Map;

import c.c.b.o.y.Store;
import c.c.b.o.y.a1.j;

public class e extends n {

    /** Told when a write is done: error is null on success. */
    public interface b_2 {
        void a(c_2 error, e ref);
    }

    public e(Store store, c.c.b.o.y.m path) {
        super(store, path, new j(), false);
    }

    /** The reference to a child; the name may be a path like "usync/_timestamps". */
    public e b(String child) {
        return new e(a, b.child(child));
    }

    /** The key: the last part of the path, null for the root. */
    public String b() {
        return b.key();
    }

    /** Sets the value here (null removes it). */
    public void a(Object value) {
        a.write(b, value);
    }

    /** Sets the given children; keys may be paths like "log/k/3-def". */
    public void a(Map<String, Object> children) {
        a.update(b, children);
    }

    /** Sets the value (the priority is not kept), then tells done, if any. */
    public void a(Object value, c.c.b.o.a0.n priority, final b_2 done) {
        // Here done is posted right after the local write, while Firebase's completion listener
        // waits until the server confirms the write.
        a.write(b, value);
        if (done != null) {
            a.post(new Runnable() {
                @Override
                public void run() {
                    done.a(null, e.this);
                }
            });
        }
    }

    /** Only records the keep-synced flag. */
    public void a(boolean keepSynced) {
        a.keepSynced(b, keepSynced);
    }
}

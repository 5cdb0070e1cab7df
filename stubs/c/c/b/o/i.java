// Stand-in for the cloud realtime database client: the database object. It owns one in-memory
// JSON tree (c.c.b.o.y.Store) shared by the whole process, seeded once from /seed.json on the
// class path.
package c.c.b.o;

import c.c.b.o.y.Store;

public class i {

    private static i instance;

    /** The store: the tree, its listeners and its clock. */
    public Store c_4;

    /** Only recorded; the tree lives in memory whatever the flag says. */
    public boolean persistence;

    /** The instance; the tree is created and seeded on first use. */
    public static synchronized i b() {
        if (instance == null) {
            instance = new i();
            instance.a();
        }
        return instance;
    }

    /** Records the persistence flag. */
    public void a(boolean enabled) {
        // Accepted at any time here, whereas Firebase throws if persistence is set after the
        // database has been used.
        persistence = enabled;
    }

    /** Makes sure the store exists. */
    public synchronized void a() {
        if (c_4 == null) {
            c_4 = Store.seeded("/seed.json");
        }
    }

    /** A reference to that path (parts separated by '/'). */
    public e a(String path) {
        a();
        return new e(c_4, c.c.b.o.y.m.f.child(path));
    }
}

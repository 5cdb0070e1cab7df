/*
 * Stores a query and listener; its callback a passes the listener, then false, to the query's a
 * methods.
 */
package app.quiz;

public class ListenerDetacher implements c.c.b.o.e.b_2 {
	public final c.c.b.o.e query;
	public final c.c.b.o.u listener;

	public ListenerDetacher(final DataSync sync, final c.c.b.o.e query,
			final c.c.b.o.u listener) {
		this.query = query;
		this.listener = listener;
	}

	@Override
	public void a(c.c.b.o.c_2 firebaseError, c.c.b.o.e firebase) {
		query.a(listener);
		query.a(false);
	}
}

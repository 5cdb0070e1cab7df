// Stand-in for the cloud realtime database client: what a query reads (its path and params).
package c.c.b.o.y.a1;

public class QuerySpec {

    public final c.c.b.o.y.m path;

    public final j params;

    public QuerySpec(c.c.b.o.y.m path, j params) {
        this.path = path;
        this.params = params;
    }
}

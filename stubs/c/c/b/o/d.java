// Stand-in for the cloud realtime database client: its unchecked exception.
package c.c.b.o;

public class d extends RuntimeException {

    public d(String message) {
        super(message);
    }
}

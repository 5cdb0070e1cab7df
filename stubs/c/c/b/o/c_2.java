// Stand-in for the cloud realtime database client: an error handed to listeners.
package c.c.b.o;

public class c_2 {

    /** The message. */
    public final String b;

    public c_2(String message) {
        this.b = message;
    }
}

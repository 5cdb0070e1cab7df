// Stand-in for the cloud sign-in client: a user.
package c.c.b.l;

public abstract class r {

    /** Whether the user is anonymous. */
    public abstract boolean g();
}

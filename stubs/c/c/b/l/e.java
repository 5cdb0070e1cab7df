// Stand-in for the cloud sign-in client: the result of a sign-in (the user is then
// FirebaseAuth.f).
package c.c.b.l;

public class e {
}

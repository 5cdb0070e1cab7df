// Stand-in for the cloud sign-in client: a credential made from the phone's sign-in result. In
// this stand-in the id token is the account itself: "<email>\n<display name>" (see
// GoogleSignInAccount); FirebaseAuth.a(v) makes the user from it.
package c.c.b.l;

public class v {

    /** The id token (read by FirebaseAuth). */
    public final String idToken;

    public v(String idToken, String accessToken) {
        this.idToken = idToken;
    }
}

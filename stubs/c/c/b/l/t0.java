// Stand-in for the cloud sign-in client: a Runnable that tells one listener the sign-in state.
package c.c.b.l;

import com.google.firebase.auth.FirebaseAuth;

public class t0 implements Runnable {

    private final FirebaseAuth auth;

    private final FirebaseAuth.AuthStateListener listener;

    public t0(FirebaseAuth auth, FirebaseAuth.AuthStateListener listener) {
        this.auth = auth;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onAuthStateChanged(auth);
    }
}

// Stand-in for the cloud sign-in client: who is signed in, kept in memory for the process.
// Signing in takes the credential's id token, which in this stand-in is the account itself
// ("<email>\n<display name>", see GoogleSignInAccount); a token without an email fails. Signing
// in or out tells every listener in d_3, posted to the main looper.
package com.google.firebase.auth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    /** Told the sign-in state when it is added (by the caller) and when it changes. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    /** The signed-in user, or null. */
    public volatile c.c.b.l.r f;

    /** The listeners told of sign-in and sign-out. */
    public final List<AuthStateListener> d_3 = new CopyOnWriteArrayList<>();

    /** The handler that delivers the news. */
    public final c.c.b.l.j0.s l_2 = new c.c.b.l.j0.s();

    /**
     * Unlike Firebase, whose instance needs an initialised default FirebaseApp, this stub creates
     * one lazily with no app.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Signs out. */
    public void a() {
        f = null;
        tellListeners();
    }

    /** Signs in with the account that the credential's id token carries. */
    public Task<c.c.b.l.e> a(c.c.b.l.v credential) {
        c.c.b.l.j0.b0 user = userFrom(credential);
        if (user == null) {
            return new Task<>(false);
        }
        f = user;
        tellListeners();
        return new Task<>(true);
    }

    private static c.c.b.l.j0.b0 userFrom(c.c.b.l.v credential) {
        String token = credential == null ? null : credential.idToken;
        // Firebase checks the id token with its backend; this stub only splits the token locally,
        // needing a nonblank email.
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\n", 2);
        String email = parts[0].trim();
        if (email.isEmpty()) {
            return null;
        }
        String name = parts.length > 1 && !parts[1].isEmpty() ? parts[1] : null;
        return new c.c.b.l.j0.b0(email, name);
    }

    private void tellListeners() {
        for (AuthStateListener listener : d_3) {
            l_2.c.post(new c.c.b.l.t0(this, listener));
        }
    }
}

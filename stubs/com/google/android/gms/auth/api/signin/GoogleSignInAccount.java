// Stand-in for the phone services' signed-in account. Its id token is the account itself,
// "<email>\n<display name>" (the name part empty if there is none), so that the cloud sign-in
// stand-in (FirebaseAuth) can make the user from it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    private final String name;

    GoogleSignInAccount(String email, String name) {
        this.email = email;
        this.name = name;
    }

    /**
     * Never null here, unlike the real token, which needs requestIdToken.
     */
    public String getIdToken() {
        return email + "\n" + (name == null ? "" : name);
    }
}

// Stand-in for the phone services' sign-in options: the scopes that the sign-in asks for.
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {

    /** The plain sign-in: the profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Arrays.asList(new Scope("profile")));

    private final List<Scope> scopes;

    private GoogleSignInOptions(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public Scope[] getScopeArray() {
        return scopes.toArray(new Scope[0]);
    }

    public static class Builder {

        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions base) {
            scopes = new ArrayList<>(base.scopes);
        }

        /** Asks for an id token (for that server client id). */
        public Builder requestIdToken(String serverClientId) {
            scopes.add(new Scope("openid"));
            return this;
        }

        /** Asks for the email. */
        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new ArrayList<>(scopes));
        }
    }
}

// Stand-in for the phone services' sign-in entry point. The sign-in screen is the service's own:
// getSignInIntent builds the intent that starts it (action "app.stub.action.SIGN_IN"), and the
// intent that comes back to onActivityResult is read by getSignInResultFromIntent. That result
// intent carries the account as extras (see GoogleSignInResult): "account_email" (required) and
// "account_name"; a result without an email is a failed sign-in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {

    /** The sign-in service, as GoogleApiClient.Builder.addApi names it. */
    public static final Object GOOGLE_SIGN_IN_API = "sign-in";

    public static final SignInApi GoogleSignInApi = new SignInApi();

    /** The sign-in calls. */
    public static class SignInApi {

        /** The intent that starts the sign-in screen. */
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("app.stub.action.SIGN_IN");
        }

        /** The result that the sign-in screen's result intent carries. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignInResult.fromIntent(data);
        }
    }
}

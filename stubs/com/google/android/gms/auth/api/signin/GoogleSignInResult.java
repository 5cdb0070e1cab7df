// Stand-in for the phone services' sign-in result. The result intent carries the account as
// extras:
//   "account_email" (String): the account's email; without it the sign-in failed,
//   "account_name"  (String): the account's display name (may be absent).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInResult {

    private static final String EXTRA_EMAIL = "account_email";

    private static final String EXTRA_NAME = "account_name";

    private final GoogleSignInAccount account;

    private GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The result that the intent carries (failed if it carries no email). */
    public static GoogleSignInResult fromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.trim().isEmpty()) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(
                new GoogleSignInAccount(email.trim(), data.getStringExtra(EXTRA_NAME)));
    }

    public boolean isSuccess() {
        return account != null;
    }

    /** The account, null if the sign-in failed. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}

// Stand-in for the phone services' app invitations. The invite screen is the service's own:
// IntentBuilder builds the intent that starts it, action "app.stub.action.INVITE", with the
// extras "invite_title", "invite_message" and "invite_cta" (Strings). Its result intent carries
// the ids of the invitations sent as the String[] extra "invitation_ids".
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

public class AppInviteInvitation {

    private static final String EXTRA_IDS = "invitation_ids";

    /** The ids that the result carries; none when it isn't RESULT_OK or carries none. */
    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = resultCode == Activity.RESULT_OK && data != null
                ? data.getStringArrayExtra(EXTRA_IDS) : null;
        return ids != null ? ids : new String[0];
    }

    public static class IntentBuilder {

        private final Intent intent = new Intent("app.stub.action.INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("invite_title", String.valueOf(title));
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("invite_message", String.valueOf(message));
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra("invite_cta", String.valueOf(text));
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}

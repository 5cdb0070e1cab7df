// Stand-in for the cloud crash-report client: reports are written to the Android log (tag
// "CrashReport"), nothing is sent.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "CrashReport";

    private static final FirebaseCrash instance = new FirebaseCrash();

    public static FirebaseCrash c() {
        return instance;
    }

    /** Logs a message that goes with the next report. */
    public void a(String message) {
        // Logged at once here; Firebase Crash keeps it for later reports.
        Log.w(TAG, message);
    }

    /** Reports a throwable. */
    public static void a(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }
}

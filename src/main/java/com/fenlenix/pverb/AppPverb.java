/*
 * Application subclass that sets the AppConfig flags for this build before calling the base
 * onCreate, so they are in place when it runs.
 */
package com.fenlenix.pverb;

import app.quiz.AppConfig;

public class AppPverb extends AppConfig {

    public static final String LOG_TAG = AppPverb.class.getSimpleName();

    @Override
    public void onCreate() {
        isFullVersion = true;

        skipPrefCheck = false;
        isTrial = false;
        showAds = false;
        isFastReminder = false;
        isTestMode = false;
        // Derived from isFullVersion, so it ends up false here.
        isLimited = !isFullVersion;

        isDebugLog = false;

        super.onCreate();
    }
}

/*
 * Holds process-wide app state in static fields and offers static helpers built on it. onCreate
 * captures the application context into appContext, measures the screen, derives dpScale, reads
 * the sync and learning-intensity preferences and starts the ads SDK. The preference, color,
 * version and store helpers all read appContext, so they need onCreate to have run first.
 * onConfigurationChanged keeps the screen size current, and createFragmentAnimator reads
 * screenWidth on each call. The review-prompt checks share one integer preference that holds
 * either a time in seconds or Integer.MAX_VALUE.
 */
package app.quiz;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fenlenix.pverb.R;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import app.util.DimenUtils;

public class AppConfig extends Application {
    public static int screenHeight = 0;
    public static final String TAG;
    public static int screenWidth = 0;

    public static boolean reviewPromptShown = false;
    public static boolean demoMode = false;
    public static boolean useHourUnits = false;
    public static boolean firstLaunch = false;
    public static boolean offlineMode = false;
    public static boolean nightMode = false;
    public static boolean crashHandlerEnabled = false;

    public static boolean debugBuild = false;

    public static boolean reviewDialogOpen = false;
    public static boolean analyticsEnabled = true;

    public static Context appContext;

    public static boolean syncEnabled = false;

    /**
     * Divides the review intervals in Question.ReviewSchedule.getNextDueTime, so a value of 2.0
     * halves every wait; onCreate loads it from preferences.
     */
    public static float learningIntensity = 1.0F;

    public static long lastSyncTime = 0L;
    /**
     * Pixels per dp on the current display, e.g. 3.0 on a display whose density scale is 3;
     * computed once in onCreate.
     */
    public static float dpScale = 1.0F;

    // Build flags, set by the application class before onCreate.
    public static boolean isFullVersion = false;
    public static boolean skipPrefCheck = false;
    public static boolean isTrial = false;
    public static boolean showAds = false;
    public static boolean isFastReminder = false;
    public static boolean isTestMode = false;
    public static boolean isLimited = false;
    public static boolean isDebugLog = false;
    // Set by MainActivity's content check.
    public static boolean contentFlag = false;
    public static final boolean showBoth = false;
    public static final boolean labelsOnPath = true;

    static {
        TAG = AppConfig.class.getSimpleName();
    }

    /**
     * Logs message at Log.WARN under tag, using an empty tag if it is null. An exception
     * built from the exception text is reported even when message is null.
     */
    public static void recordCrash(String tag, String message, String exception) {
        try {
            FirebaseCrash crash = FirebaseCrash.c();
            if (message != null) {
                if (tag == null) {
                    tag = "";
                }
                Log.println(Log.WARN, tag, message);
                crash.a(message);
            }
            FirebaseCrash.a(new Exception(exception));
        } catch (c.c.b.o.d e) {
            // reporting failures are ignored
        }
    }

    /**
     * Builds the web store page address by appending the package name; it is the counterpart of
     * the market scheme in getMarketUri.
     */
    public static Uri getStoreListingUri() {
        return Uri.parse(new StringBuilder("https://play.google.com/store/apps/details?id=").append(appContext.getPackageName()).toString());
    }

    /**
     * Falls back to an empty string both when no package info comes back and when the package
     * manager does not know the name.
     */
    public static String getAppVersion() {
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads a flag kept in the default preferences; WorkoutFragment.onSessionEnd skips the review
     * prompt while it is true.
     */
    public static boolean isAppCrashed() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("dsp_app_crashed", false);
    }

    // At most once every 31 days
    public static boolean shouldShowReviewDialog() {
        // The stored value is a time in seconds. With the default 0 the check passes once the
        // clock exceeds 2678400. After isRated's Integer.MAX_VALUE has been stored, the difference
        // is negative, so the dialog never shows again.
        int dialogTime = getIntPref("dsp_dialog_review_shown", 0);
        return System.currentTimeMillis() / 1000 - ((long) dialogTime) > 2678400;
    }

    // True once the review dialog's OK stored Integer.MAX_VALUE.
    public static boolean isRated() {
        return getIntPref("dsp_dialog_review_shown", 0) == Integer.MAX_VALUE;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Re-measures after rotation or resize so that createFragmentAnimator slides by the new
        // width.
        super.onConfigurationChanged(configuration);
        screenWidth = DimenUtils.getScreenWidth(appContext);
        screenHeight = DimenUtils.getScreenHeight(appContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Takes effect only if the flag is already true when the application starts. The handler
        // then ends the process with status 2 for any uncaught exception on any thread.
        if (crashHandlerEnabled) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() { 
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    ex.getMessage();
                    System.exit(2);
                }
            });
        }
        // Must come first: every static helper and the DimenUtils calls below read appContext.
        appContext = getApplicationContext();
        screenWidth = DimenUtils.getScreenWidth(appContext);
        screenHeight = DimenUtils.getScreenHeight(appContext);
        Context context = appContext;
        dpScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, context.getResources().getDisplayMetrics());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        syncEnabled = prefs.getBoolean(appContext.getString(R.string.pref_key_sync), false);
        // The default "1.0f" parses as 1.0, since Float.valueOf accepts a trailing f. A stored
        // value that is not a number throws NumberFormatException and onCreate fails.
        String value = prefs.getString(getString(R.string.pref_key_learning_intensity), "1.0f");
        learningIntensity = Float.valueOf(value);
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));
    }

    public static boolean getBoolPref(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(key, defValue);
    }

    public static int getIntPref(String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getInt(key, defValue);
    }

    public static String getStringPref(String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, defValue);
    }

    /**
     * apply writes in the background and returns at once. commitIntPref below instead blocks until
     * the write finishes, and it discards the boolean that commit returns.
     */
    public static void putIntPref(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt(key, value).apply();
    }

    public static void putStringPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(key, value).apply();
    }

    public static void commitIntPref(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt(key, value).commit();
    }

    /**
     * Resolves a color resource id to an ARGB int through appContext. Question.ReviewSchedule's
     * static setup calls this, so that class must load after onCreate.
     */
    public static int getResColor(int colorId) {
        return appContext.getResources().getColor(colorId);
    }

    public static Uri getMarketUri() {
        return Uri.parse(new StringBuilder("market://details?id=").append(appContext.getPackageName()).toString());
    }

    /**
     * Reports throwable along with the text "caller: message", e.g. "WorkoutFragment:
     * switchToFragment" from WorkoutFragment's catch block.
     */
    public static void logError(String caller, String message, Throwable throwable) {
        try {
            FirebaseCrash.c().a(caller + ": " + message);
            FirebaseCrash.a(throwable);
        } catch (c.c.b.o.d e) {
            // reporting failures are ignored
        }
    }

    /**
     * Sends an event named itemId whose bundle carries itemName under "act" and v under "val";
     * both branches pass the same name and bundle.
     */
    public static void logAnalyticsEvent(String itemId, String itemName, long v) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
        Bundle bundle = new Bundle();
        bundle.putString("act", itemName);
        bundle.putLong("val", v);
        if (analytics.c) {
            analytics.b.zza(itemId, bundle);
        } else {
            analytics.a.zzh().zza("app", itemId, bundle, true);
        }
    }

    /**
     * Builds a set of two 200 ms property animations with no target, so the caller must attach
     * one. Entering slides x from screenWidth to 0 while translationZ falls from 32 to 0.01.
     * Leaving slides x from 0 to screenWidth with translationZ held at 0. On a 1080-pixel-wide
     * screen the entering view starts 1080 pixels right of its place.
     */
    public static Animator createFragmentAnimator(boolean in) {
        if (in) {
            AnimatorSet anim = new AnimatorSet();
            anim.playTogether(new ObjectAnimator[]{
                    ObjectAnimator.ofFloat(null, "translationX", new float[]{(float) screenWidth, 0.0F}),
                    ObjectAnimator.ofFloat(null, "translationZ", new float[]{32.0F, 0.01F})
            });
            anim.setDuration(200);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            return anim;
        }
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(new ObjectAnimator[]{
                ObjectAnimator.ofFloat(null, "translationX", new float[]{0.0F, (float) screenWidth}),
                ObjectAnimator.ofFloat(null, "translationZ", new float[]{0.0F, 0.0F})
        });
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }
}

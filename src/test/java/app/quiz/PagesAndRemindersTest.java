/*
 * Robolectric tests for the splash screen's version check, the About and Grammar pages, the
 * full-version banner, and the reminder alarms that are armed when the activity stops. The splash
 * tests write info/min_app_version under SyncHelper's root before building MainActivity, so the
 * check at launch reads the value they chose. The page tests open pages from toolbar menus and go
 * back with the Up button, and they read the HTML handed to the WebView. The reminder tests set
 * questions to level 4, stop the activity to arm an alarm, fire it through ShadowAlarmManager, and
 * inspect the notification and the alarm armed next.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.AppDriver;
import com.fenlenix.pverb.LocalNotificationReceiver;
import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PagesAndRemindersTest {

    /**
     * The store address checked both for the splash's update button and for the About page's rate
     * item.
     */
    private static final String MARKET = "market://details?id=com.fenlenix.pverb";

    // A launch whose server info was changed first (AppDriver.start would reseed it): the splash.
    private static View launchWithMinVersion(String minVersion) {
        // The process is reset first, so the value written next is what this fresh launch reads.
        AppDriver.resetProcess();
        // The cast picks the Object overload of a, and it also lets the null from the error test
        // through as an Object.
        SyncHelper.getRootRef().b("info").b("min_app_version").a((Object) minVersion);
        AppDriver.controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.idle();
        // Returns the splash fragment's root view; it fails with a NullPointerException if the
        // launch showed no splash.
        return ((SplashDialog) AppDriver.controller.get().getFragmentManager().findFragmentByTag(SplashDialog.TAG)).rootView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View view(MainActivity activity, Class<? extends Fragment> page) {
        // Pages are found by a tag equal to their class's simple name. The assertion message names
        // the class when a page is missing.
        Fragment f = activity.getFragmentManager().findFragmentByTag(page.getSimpleName());
        assertNotNull(page.getSimpleName(), f);
        return f.getView();
    }

    private static Toolbar toolbar(MainActivity activity, Class<? extends Fragment> page) {
        return (Toolbar) view(activity, page).findViewById(R.id.toolbar);
    }

    private static void menu(Toolbar toolbar, int id) {
        // performIdentifierAction returns true only when the menu item was handled, so a missing
        // or disabled item fails the test here.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        AppDriver.idle();
    }

    private static void up(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation (Up) button that Toolbar adds is an ImageButton, so clicking every
            // ImageButton child presses Up.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppDriver.idle();
    }

    private static String page(MainActivity activity, Class<? extends Fragment> page) {
        WebView wv = (WebView) view(activity, page).findViewById(R.id.wvContent);
        // Returns the data of the most recent loadDataWithBaseURL call on the page's WebView.
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    private static MainActivity trainer() {
        MainActivity activity = AppDriver.start();
        // TTS is turned off before the trainer opens.
        TtsManager.setEnabled(false);
        AppDriver.click(activity, R.id.bWorkout);
        return activity;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppConfig.appContext.getSystemService(Context.ALARM_SERVICE));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) AppConfig.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    // n questions reviewed just now at level 4: due within a day, not now.
    private static void dueWithinADay(int n) {
        // Takes the first n questions in map order. Asking for more questions than the map holds
        // would throw NoSuchElementException.
        Iterator<Question> it = ProgressManager.getInstance().verbs.values().iterator();
        for (int i = 0; i < n; i++) {
            it.next().setLevel(4);
        }
    }

    private static long secondsAhead(long fromMillis) {
        // Whole seconds from the given time to the next alarm's trigger time. The integer division
        // truncates any remainder.
        return (alarms().peekNextScheduledAlarm().triggerAtTime - fromMillis) / 1000;
    }

    @Test
    public void splashOffersTheUpdateWhenTheServerNeedsANewerApp() {
        // A minimum of 9.0 is above the installed 1.0, so the splash offers the update and hides
        // the retry button.
        View splash = launchWithMinVersion("9.0");
        assertEquals("PHRASAL VERBS 1.0", text(splash, R.id.tvTitle));
        assertTrue(text(splash, R.id.tvLoading).contains("this app needs an update"));
        assertEquals(View.GONE, splash.findViewById(R.id.bRetry).getVisibility());
        splash.findViewById(R.id.bUpdate).performClick();
        Intent store = shadowOf(AppDriver.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(MARKET, store.getDataString());

        // Version parts compare as numbers: release 1.10 is newer than a minimum of 1.9.
        shadowOf(AppConfig.appContext.getPackageManager())
                .getInternalMutablePackageInfo(AppConfig.appContext.getPackageName()).versionName = "1.10";
        AppDriver.resetProcess();
        SyncHelper.getRootRef().b("info").b("min_app_version").a((Object) "1.9");
        AppDriver.controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.idle();
        // No splash is left, and all 36 questions have loaded.
        assertNull(AppDriver.controller.get().getFragmentManager().findFragmentByTag(SplashDialog.TAG));
        assertEquals(36, ProgressManager.getInstance().verbs.size());
    }

    @Test
    public void splashWithoutMinVersionShowsTheInternalErrorAndRetryRelaunches() {
        // With no minimum version stored, the splash shows an internal error with retry, not
        // update.
        View splash = launchWithMinVersion(null);
        assertTrue(text(splash, R.id.tvLoading).startsWith("Internal error"));
        assertEquals(View.GONE, splash.findViewById(R.id.bUpdate).getVisibility());
        splash.findViewById(R.id.bRetry).performClick();
        // Retry finishes the current activity and starts a new MainActivity.
        assertTrue(AppDriver.controller.get().isFinishing());
        Intent relaunch = shadowOf(AppDriver.controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        // The server's data are mended meanwhile: the relaunched screen loads them.
        SyncHelper.getRootRef().b("info").b("min_app_version").a((Object) "1.0");
        // Android's order: old onPause; new onCreate/onStart/onResume; then old onStop/onDestroy.
        AppDriver.controller.pause();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        AppDriver.idle();
        AppDriver.controller.stop().destroy();
        AppDriver.idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(SplashDialog.TAG));
        assertEquals(36, ProgressManager.getInstance().verbs.size());
        // The relaunched activity has set up TTS as well.
        assertNotNull(TtsManager.tts);
    }

    @Test
    public void splashReportsAReadErrorAsAConnectionFailure() {
        AppDriver.resetProcess();
        // Only create runs here, so the fragment callback below is registered before the splash
        // starts.
        AppDriver.controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = AppDriver.controller.get();
        // The stand-in has no way to fail a read: once the splash has asked for the server info,
        // the test does the client's part of a failed read (drops the listener, hands it the error).
        activity.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                // Only the splash's start triggers the simulated failure. Other fragments pass
                // through unchanged.
                if (!(f instanceof SplashDialog)) return;
                DataSync sync = ProgressManager.INSTANCE.remoteSync;
                sync.database.b("info").c(sync.infoListener);
                sync.infoListener.a(new c.c.b.o.c_2("Network error"));
            }
        }, false);
        // The remaining lifecycle steps start the splash, which fires the callback above.
        AppDriver.controller.start().resume().visible();
        AppDriver.idle();
        View splash = ((SplashDialog) activity.getFragmentManager().findFragmentByTag(SplashDialog.TAG)).rootView;
        assertEquals(View.VISIBLE, splash.findViewById(R.id.bRetry).getVisibility());
        // A minute on, the slow-loading hint has not replaced the message.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("Failed... please check your\nInternet connection", text(splash, R.id.tvLoading));
    }

    @Test
    public void aboutShowsNameAndVersionAndItsMenuWorks() {
        MainActivity activity = AppDriver.start();
        menu(toolbar(activity, MainFragment.class), R.id.miAbout);
        Toolbar about = toolbar(activity, AboutFragment.class);
        String html = page(activity, AboutFragment.class);
        // The page's name and version have been filled in, and no APP_NAME placeholder is left.
        assertTrue(html.contains("<h4><b>Phrasal Verbs 1.0</b>"));
        assertFalse(html.contains("APP_NAME"));

        menu(about, R.id.miEmailUs);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Feedback on Phrasal Verbs 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The rate item is visible while the user has not rated.
        assertTrue(about.getMenu().findItem(R.id.miRateIt).isVisible());
        menu(about, R.id.miRateIt);
        assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());

        up(about);
        // Up removes the About page and returns to the main page.
        assertNull(activity.getFragmentManager().findFragmentByTag(AboutFragment.TAG));
        assertNotNull(view(activity, MainFragment.class));
    }

    @Test
    public void aboutFromTheTrainerAfterRatingHasNoRateItemAndToastsWithoutMailApp() {
        MainActivity activity = trainer();
        // The review prompt as the trainer posts it; the user rates.
        new DeferredFragmentAdder(activity).run();
        AppDriver.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        // With activity checking on, there is no mail app to resolve the intent, so a toast is
        // expected.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(toolbar(activity, IntroFragment.class), R.id.miAbout);
        Toolbar about = toolbar(activity, AboutFragment.class);
        assertFalse(about.getMenu().findItem(R.id.miRateIt).isVisible());
        menu(about, R.id.miEmailUs);
        assertEquals("No email app found on this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grammarLoadsInTheWebViewAndUpGoesBack() {
        MainActivity activity = trainer();
        // Grammar opens from the trainer, and Up returns to the trainer's intro page with its play
        // button.
        AppDriver.click(activity, R.id.bGrammar);
        assertTrue(page(activity, GrammarFragment.class).contains("How phrasal verbs are built"));
        up(toolbar(activity, GrammarFragment.class));
        assertNull(activity.getFragmentManager().findFragmentByTag(GrammarFragment.TAG));
        assertNotNull(view(activity, IntroFragment.class).findViewById(R.id.bPlay));
    }

    @Test
    public void reminderIsArmedOnStopPostedRearmedAndCancelledOnStart() {
        AppDriver.start();
        dueWithinADay(8);
        // The current time is taken before the stop, so the check allows 5 seconds either way
        // around one day (86400 s).
        long now = System.currentTimeMillis();
        AppDriver.controller.pause().stop();
        assertEquals(86400, secondsAhead(now), 5);

        // Firing the alarm posts the reminder on the "reminders" channel and arms the next alarm.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        AppDriver.idle();
        assertEquals(1, notifications().size());
        assertEquals("Time to practice!", shadowOf(notifications().get(0)).getContentText().toString());
        assertEquals("reminders", notifications().get(0).getChannelId());
        Intent next = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        // The next alarm's intent carries an exposure count of 6.
        assertEquals(6, next.getIntExtra(LocalNotificationReceiver.EXTRA_EXPOSURES, 0));

        // Starting the activity again cancels every scheduled alarm.
        AppDriver.controller.restart();
        AppDriver.idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void remindersStopAfterSevenExposures() {
        AppDriver.start();
        dueWithinADay(8);
        AppDriver.controller.pause().stop();
        int delivered = 0;
        // The cap of 20 stops the loop if alarms kept being armed again. The test expects the
        // chain to end after 7 deliveries.
        while (alarms().peekNextScheduledAlarm() != null && delivered < 20) {
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            AppDriver.idle();
            delivered++;
        }
        assertEquals(7, delivered);
    }

    @Test
    public void reminderNeedsMoreThanSevenDueAndNotificationsOnAndKeepsTheSessionStartTime() {
        AppDriver.start();
        // Seven due questions are not enough, so stopping arms nothing.
        dueWithinADay(7);
        AppDriver.controller.pause().stop();
        assertNull(alarms().peekNextScheduledAlarm());

        AppDriver.controller.restart().resume();
        dueWithinADay(8);
        long now = System.currentTimeMillis();
        // The session started an hour ago: the reminder comes at that time tomorrow.
        AppConfig.putIntPref("dsp_time_ses_start", (int) (now / 1000) - 3600);
        AppDriver.controller.pause().stop();
        assertEquals(82800, secondsAhead(now), 5);

        AppDriver.controller.restart().resume();
        // With the notifications preference off, stopping arms no alarm even with 8 questions due.
        PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext).edit()
                .putBoolean(AppConfig.appContext.getString(R.string.pref_key_notifications), false).commit();
        AppDriver.controller.pause().stop();
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void fullVersionTrainerHasNoBannerAndShowsTheBadge() {
        MainActivity activity = trainer();
        // In the full version the trainer hides the ad banner and shows the premium badge in its
        // toolbar.
        assertEquals(View.GONE, AppDriver.find(activity, R.id.rlBanner).getVisibility());
        assertEquals(View.VISIBLE, toolbar(activity, IntroFragment.class).findViewById(R.id.ivPremium).getVisibility());
    }

    @Test
    public void otherwiseTheTrainerLoadsTheBannerWithoutBadge() {
        MainActivity activity = AppDriver.start();
        // The flag is cleared after launch but before the trainer opens, so only the trainer's
        // setup sees the non-full version.
        AppConfig.isFullVersion = false;
        AppDriver.click(activity, R.id.bWorkout);
        assertEquals(View.VISIBLE, AppDriver.find(activity, R.id.rlBanner).getVisibility());
        assertEquals(View.VISIBLE, AppDriver.find(activity, R.id.adView).getVisibility());
        assertEquals(View.GONE, toolbar(activity, IntroFragment.class).findViewById(R.id.ivPremium).getVisibility());
    }
}

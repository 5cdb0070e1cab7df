/*
 * Checks sign-in and cloud sync of learning progress through the settings screen, reusing
 * SettingsTest's helpers to open settings, tap rows and seed progress. signIn() answers the
 * sign-in activity with a made-up account result, and sync is turned on by tapping the sync row.
 * Tests then change values under "usync/" paths through ref() and read them back with server(),
 * idling after each step so callbacks run on the main looper. The local side is read from
 * ProgressManager, AppSession and the home screen. Each test covers one direction: upload,
 * download, refusal of older data, or no traffic once sync or the account is gone.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenlenix.pverb.AppDriver;
import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    static final String EMAIL = "kim.lee@example.org";

    /**
     * Starts at SyncHelper.getRootRef() and applies b once per slash-separated segment, so
     * "usync/x/y" takes three calls.
     */
    static c.c.b.o.e ref(String path) {
        c.c.b.o.e ref = SyncHelper.getRootRef();
        for (String part : path.split("/")) {
            ref = ref.b(part);
        }
        return ref;
    }

    /** What the server holds at that path. */
    static Object server(String path) {
        // A one-element array lets the anonymous listener hand out the value. The b_2 overload
        // stores it and the c_2 overload ignores its argument. So null comes back when the path
        // holds nothing, when the c_2 overload is the one called, or when no call arrives during
        // idle().
        final Object[] got = {null};
        ref(path).a(new c.c.b.o.u() {
            public void a(c.c.b.o.b_2 s) { got[0] = s.a.c_4.getValue(); }
            public void a(c.c.b.o.c_2 e) { }
        });
        AppDriver.idle();
        return got[0];
    }

    /** Settings, auth entry, the sign-in button; the service's screen answers with the account. */
    static SettingsFragment signIn(MainActivity a, String email, String name) {
        SettingsFragment f = SettingsTest.openSettings(a);
        SettingsTest.tap(f, R.string.pref_key_auth);
        // The sign-in button starts a screen for a result, which the test answers itself below.
        SettingsTest.dialog().findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult signInScreen = shadowOf(a).getNextStartedActivityForResult();
        Intent result = new Intent();
        // A null email means a cancelled sign-in: RESULT_CANCELED with an empty Intent. Otherwise
        // RESULT_OK carries the email and name extras.
        if (email != null) {
            result.putExtra("account_email", email).putExtra("account_name", name);
        }
        shadowOf(a).receiveResult(signInScreen.intent, email != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        AppDriver.idle();
        return f;
    }

    static String uid() {
        // Returns the string the tests use as the account's segment under usync, read through the
        // field chain f, d_3, c. It throws once f is null after sign-out.
        return ((c.c.b.l.j0.b0) FirebaseAuth.getInstance().f).d_3.c;
    }

    static Preference pref(SettingsFragment f, int key) {
        return f.findPreference(f.getString(key));
    }

    @Test
    public void signInTakesTheAccountAndSignOutTurnsSyncOff() {
        MainActivity a = AppDriver.start();
        SettingsFragment f = signIn(a, EMAIL, "Kim Lee");
        // Two toasts are shown in order: "Authenticated" first, then "Signed in" as the latest.
        assertTrue(ShadowToast.showedToast("Authenticated"));
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSession.getInstance().isSignedIn());
        assertEquals(EMAIL, pref(f, R.string.pref_key_auth).getSummary().toString());
        // The account name becomes the nickname, both in the session and in the nickname
        // preference.
        assertEquals("Kim Lee", AppSession.getInstance().nickname);
        assertEquals("Kim Lee", ((EditTextPreference) pref(f, R.string.pref_key_nickname)).getText());
        assertTrue(pref(f, R.string.pref_key_sync).isEnabled());

        SettingsTest.tap(f, R.string.pref_key_sync);
        assertTrue(AppSession.getInstance().isCloudSyncActive());

        // Captured now because sign-out clears the field uid() reads.
        String id = uid();
        int level = ProgressManager.getInstance().verbs.get("call_off01").schedule.level;
        SettingsTest.tap(f, R.string.pref_key_auth);
        SettingsTest.dialog().findViewById(R.id.bSignOut).performClick();
        AppDriver.idle();
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().f);
        assertFalse(AppConfig.syncEnabled);
        // Sign-out also writes the sync switch off to the default preferences. The fallback is
        // true, so a missing key would fail the check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean(f.getString(R.string.pref_key_sync), true));
        assertEquals("", pref(f, R.string.pref_key_auth).getSummary().toString());
        assertFalse(pref(f, R.string.pref_key_sync).isEnabled());
        assertFalse(((CheckBoxPreference) pref(f, R.string.pref_key_sync)).isChecked());
        // the account's later changes no longer reach this phone
        ref("usync/" + id + "/call_off01").a((Object) SettingsTest.schedule(2000000000, 9, 9));
        AppDriver.idle();
        assertEquals(level, ProgressManager.getInstance().verbs.get("call_off01").schedule.level);
    }

    @Test
    public void syncOnUploadsTheLocalSchedulesAndScore() {
        SettingsTest.stored("break_down01", 6);
        SettingsTest.stored("bring_up02", 9);
        MainActivity a = AppDriver.start();
        SettingsFragment f = signIn(a, EMAIL, "Kim Lee");
        // Read before sync starts; the server must then hold exactly this local string.
        String local = ProgressManager.prefs.getString("bring_up02", null);
        SettingsTest.tap(f, R.string.pref_key_sync);
        assertEquals(local, server("usync/" + uid() + "/bring_up02"));
        assertEquals(ProgressManager.prefs.getString("break_down01", null), server("usync/" + uid() + "/break_down01"));
        // The uploaded score is 9, the same total the home screen shows for these seeded levels.
        // It is read through Number and compared as a long.
        assertEquals(9L, ((Number) server("usync/" + uid() + "/_score")).longValue());
        // The per-account timestamp lives under usync/_timestamps, outside the account's own path.
        assertTrue(server("usync/_timestamps/" + uid()) instanceof Long);
    }

    @Test
    public void aNewerScheduleOnTheServerIsTakenAndTheCountsRefresh() {
        MainActivity a = AppDriver.start();
        SettingsFragment f = signIn(a, EMAIL, "Kim Lee");
        SettingsTest.tap(f, R.string.pref_key_sync);
        a.onBackPressed();
        AppDriver.idle();
        assertEquals("0", ((TextView) AppDriver.find(a, R.id.tvTotalScore)).getText().toString());

        // Reviewed a minute ago at level 8 with version 4. Once it arrives, the local level, the
        // stored string, the home total (0 to 5), the nickname and the rank all follow the server.
        String newer = SettingsTest.schedule((int) (System.currentTimeMillis() / 1000) - 60, 8, 4);
        ref("usync/" + uid() + "/call_off01").a((Object) newer);
        ref("usync/" + uid() + "/_nickname").a((Object) "Kimberly");
        ref("usync/" + uid() + "/_ur").a((Object) 0.8);
        AppDriver.idle();
        AppDriver.idle();
        assertEquals(8, ProgressManager.getInstance().verbs.get("call_off01").schedule.level);
        assertEquals(newer, ProgressManager.prefs.getString("call_off01", null));
        assertEquals("5", ((TextView) AppDriver.find(a, R.id.tvTotalScore)).getText().toString());
        assertEquals("Kimberly", AppSession.getInstance().nickname);
        assertEquals(0.8f, AppSession.getInstance().rank, 1e-6f);
    }

    @Test
    public void aFailedSignInShowsItsToastAndRestarts() {
        MainActivity a = AppDriver.start();
        signIn(a, null, null);
        assertEquals("Authentication failed, has to restart...", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSession.getInstance().isSignedIn());
        // A failed sign-in finishes the activity and starts MainActivity again.
        assertTrue(a.isFinishing());
        Intent relaunch = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        // Android's order: old onPause; new onCreate/onStart/onResume; then old onStop/onDestroy.
        AppDriver.controller.pause();
        Robolectric.buildActivity(MainActivity.class, relaunch).setup();
        AppDriver.idle();
        AppDriver.controller.stop().destroy();
        AppDriver.idle();
        // The relaunched activity must load all 36 questions and have a speech engine, even though
        // the old activity is destroyed after the new one started.
        assertEquals(36, ProgressManager.getInstance().verbs.size());
        assertNotNull(TtsManager.tts);
    }

    @Test
    public void anOlderServerScheduleIsRefusedAndTheLocalOneSentBack() {
        SettingsTest.stored("call_off01", 7);
        MainActivity a = AppDriver.start();
        SettingsFragment f = signIn(a, EMAIL, "Kim Lee");
        SettingsTest.tap(f, R.string.pref_key_sync);
        String local = ProgressManager.prefs.getString("call_off01", null);
        // A review time of 1000 seconds and version 0 make this server schedule older than the
        // level-7 one seeded a minute ago. The local level stays, and the local string is written
        // back over it.
        ref("usync/" + uid() + "/call_off01").a((Object) SettingsTest.schedule(1000, 9, 0));
        AppDriver.idle();
        assertEquals(7, ProgressManager.getInstance().verbs.get("call_off01").schedule.level);
        assertEquals(local, server("usync/" + uid() + "/call_off01"));
    }

    @Test
    public void syncKeepsAHigherServerScoreAndStopsWhenTurnedOff() {
        SettingsTest.stored("call_off01", 7);
        MainActivity a = AppDriver.start();
        SettingsFragment f = signIn(a, EMAIL, "Kim Lee");
        // A server score of 50 is set before sync starts. Turning sync on keeps it rather than
        // lowering it to the local score, and writes no _ur value.
        ref("usync/" + uid() + "/_score").a((Object) 50);
        SettingsTest.tap(f, R.string.pref_key_sync);
        assertEquals(50L, ((Number) server("usync/" + uid() + "/_score")).longValue());
        assertNull(server("usync/" + uid() + "/_ur"));

        // A second tap turns sync off. A much newer schedule then arriving on the server leaves
        // the local level at 7.
        SettingsTest.tap(f, R.string.pref_key_sync);
        assertFalse(AppSession.getInstance().isCloudSyncActive());
        ref("usync/" + uid() + "/call_off01").a((Object) SettingsTest.schedule(2000000000, 9, 9));
        AppDriver.idle();
        assertEquals(7, ProgressManager.getInstance().verbs.get("call_off01").schedule.level);
    }
}

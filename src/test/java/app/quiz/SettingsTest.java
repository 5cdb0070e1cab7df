/*
 * Drives the settings screen of the running app under Robolectric the way a user would. Each test
 * starts MainActivity through AppDriver, opens the settings fragment from the toolbar menu, taps
 * preference rows and answers the dialogs they open. It then checks stored preferences, app-wide
 * state, and the home or trainer screens after going back. The helpers need a fixed order: tap the
 * row first, then use dialog(), because dialog() always takes the most recent dialog. Progress is
 * seeded before start through the "progress" preferences, and speech engines are faked through the
 * shadow package manager so engine and voice lists can be driven from here.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.AppDriver;
import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs the toolbar's settings menu action, idles so the fragment transaction is carried out,
     * then looks the fragment up by SettingsFragment.TAG. The result is null if nothing was added
     * under that tag. SyncTest reuses this and the other static helpers.
     */
    static SettingsFragment openSettings(MainActivity a) {
        ((Toolbar) AppDriver.find(a, R.id.toolbar)).getMenu().performIdentifierAction(R.id.miSettings, 0);
        AppDriver.idle();
        return (SettingsFragment) a.getFragmentManager().findFragmentByTag(SettingsFragment.TAG);
    }

    /** Taps the row of the preference with that key, as the list would. */
    static Preference tap(SettingsFragment f, int keyId) {
        // The row is matched by identity with the Preference object itself, because the list
        // adapter holds the preferences as its items. If the key is missing or not listed, no row
        // is clicked and the preference, possibly null, is still returned.
        Preference p = f.findPreference(f.getString(keyId));
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == p) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // Idling lets the click's dialog or screen change take effect before the caller looks at
        // dialog().
        AppDriver.idle();
        return p;
    }

    static AlertDialog dialog() {
        // Callers must tap the row that opens a dialog first, since only the latest one is
        // returned. The cast fails if that dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        AppDriver.idle();
    }

    static void pick(int index) {
        // Item clicks go through the shadow because list dialogs, such as a ListPreference's, have
        // item rows rather than buttons. The index counts from 0 in entry order.
        shadowOf(dialog()).clickOnItem(index);
        AppDriver.idle();
    }

    @Test
    public void nicknameIsStoredTrimmedAndShownOnTheHomeScreen() {
        MainActivity a = AppDriver.start();
        SettingsFragment f = openSettings(a);
        EditTextPreference nick = (EditTextPreference) tap(f, R.string.pref_key_nickname);
        // The text has surrounding spaces to show both sides: the session and stored values are
        // trimmed, while the preference summary keeps the raw text.
        nick.getEditText().setText("  Robin ");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Robin", AppSession.getInstance().nickname);
        assertEquals("Robin", AppConfig.getStringPref("user_nickname", ""));
        assertEquals("  Robin ", nick.getSummary().toString());
        a.onBackPressed();
        AppDriver.idle();
        // Back closes settings, and the home screen must show the trimmed name.
        assertEquals("Robin", ((TextView) AppDriver.find(a, R.id.tvNickname)).getText().toString());
    }

    @Test
    public void learningIntensityChangesDueTimesOnTheTrainer() {
        // One question at level 4, reviewed 13 hours ago. At the Normal intensity it is not
        // counted as due (0); after Intensive it is (1).
        stored("break_down01", 4, 13 * 3600);
        MainActivity a = AppDriver.start();
        AppDriver.click(a, R.id.bWorkout);
        assertEquals("0", ((TextView) AppDriver.find(a, R.id.bPlay)).getText().toString());
        SettingsFragment f = openSettings(a);
        ListPreference p = (ListPreference) tap(f, R.string.pref_key_learning_intensity);
        assertEquals("Normal", p.getSummary().toString());
        pick(2);
        assertEquals("Intensive", p.getSummary().toString());
        // The third entry (index 2) maps to an intensity factor of 2.0.
        assertEquals(2.0f, AppConfig.learningIntensity, 0f);
        a.onBackPressed();
        AppDriver.idle();
        assertEquals("1", ((TextView) AppDriver.find(a, R.id.bPlay)).getText().toString());
    }

    @Test
    public void soundsVolumeOkStoresBothCancelRestoresTheSound() {
        MainActivity a = AppDriver.start();
        SettingsFragment f = openSettings(a);
        Preference p = tap(f, R.string.pref_key_sounds_volume);
        ((SeekBar) dialog().findViewById(R.id.sbVolume)).setProgress(40);
        ((SeekBar) dialog().findViewById(R.id.sbTtsVolume)).setProgress(60);
        // OK keeps both bars: the effects bar as an int percent and the speech bar as a 0..1
        // string, so 60 becomes "0.6".
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(40, AppConfig.getIntPref("dsp_sound_volume", 0));
        assertEquals("0.6", AppConfig.getStringPref("dsp_tts_volume", ""));
        assertEquals("FX: 40%  Text-to-speech: 60%", p.getSummary().toString());

        tap(f, R.string.pref_key_sounds_volume);
        ((SeekBar) dialog().findViewById(R.id.sbVolume)).setProgress(90);
        // Moving a bar writes the value at once, before any button is pressed. So the neutral
        // button must put back the 40 stored before the dialog opened, and the summary stays on
        // the old values.
        assertEquals(90, AppConfig.getIntPref("dsp_sound_volume", 0));
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(40, AppConfig.getIntPref("dsp_sound_volume", 0));
        assertEquals("FX: 40%  Text-to-speech: 60%", p.getSummary().toString());
    }

    /** A schedule as the app stores it: review time, level, sync version. */
    static String schedule(int time, int level, int version) {
        // Seven bytes in ByteBuffer's big-endian order: 4 for the time in seconds, 1 for the
        // level, 2 for the version. A level above 127 or a version above 32767 wraps on the cast.
        // The array is then Base64 encoded.
        ByteBuffer b = ByteBuffer.allocate(7).putInt(time).put((byte) level).putShort((short) version);
        return Base64.encodeToString(b.array(), 3);
    }

    /** Progress kept on this phone from earlier sessions. */
    static void stored(String key, int level) {
        stored(key, level, 60);
    }

    static void stored(String key, int level, int secondsAgo) {
        // Writes straight into the "progress" preferences with commit(), so the value is on disk
        // before AppDriver.start() loads it. The version is always 1, and secondsAgo counts back
        // from the device clock.
        RuntimeEnvironment.getApplication().getSharedPreferences("progress", Context.MODE_PRIVATE).edit()
                .putString(key, schedule((int) (System.currentTimeMillis() / 1000) - secondsAgo, level, 1)).commit();
    }

    @Test
    public void eraseProgressSendsEveryQuestionBackToStageOne() {
        stored("break_down01", 6);
        stored("bring_up02", 9);
        MainActivity a = AppDriver.start();
        // With levels 6 and 9 seeded, the home total reads 9; after erasing it must read 0.
        assertEquals("9", ((TextView) AppDriver.find(a, R.id.tvTotalScore)).getText().toString());
        SettingsFragment f = openSettings(a);
        tap(f, R.string.pref_key_erase_progress);
        press(AlertDialog.BUTTON_POSITIVE);
        // Erasing is checked on every question in the map, not only the two seeded ones.
        for (Question q : ProgressManager.getInstance().verbs.values()) {
            assertEquals(1, q.schedule.level);
        }
        a.onBackPressed();
        AppDriver.idle();
        assertEquals("0", ((TextView) AppDriver.find(a, R.id.tvTotalScore)).getText().toString());
    }

    static void addEngine(String pkg) {
        // A fake engine is a service component named pkg.Speech with the TTS service action and
        // the default category, which is how it shows up as an installed speech engine.
        ComponentName c = new ComponentName(pkg, pkg + ".Speech");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(c);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForService(c, filter);
    }

    /** The engine's answer to the voice data check. */
    static Intent voices(String... v) {
        // The voices go into the result Intent in the given order, since the voice choice is
        // tested against that order.
        return new Intent().putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES, new ArrayList<>(Arrays.asList(v)));
    }

    static void answerVoiceCheck(MainActivity a, String engine, Intent voices) {
        // Takes the next activity started for a result and checks it is the voice data check sent
        // to the given engine package with request code 101. It then hands back RESULT_OK with the
        // voices, and fails if settings started nothing.
        ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        assertEquals(engine, check.intent.getPackage());
        assertEquals(101, check.requestCode);
        shadowOf(a).receiveResult(check.intent, Activity.RESULT_OK, voices);
        AppDriver.idle();
    }

    static String nextScreen(MainActivity a) {
        // Pops one started activity from the shadow's queue; returns null once the queue is empty.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getAction();
    }

    @Test
    public void textToSpeechSwitchEngineVoiceSpeedTestAndScreens() {
        addEngine("org.example.speech");
        addEngine("org.example.voicebox");
        // The system default engine is set before start, so the app begins with org.example.speech
        // and asks it for voices as settings open.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.TTS_DEFAULT_SYNTH, "org.example.speech");
        MainActivity a = AppDriver.start();
        SettingsFragment f = openSettings(a);
        answerVoiceCheck(a, "org.example.speech", voices("deu-deu", "eng-gbr", "eng-usa", "eng-aus"));
        ListPreference voice = (ListPreference) f.findPreference(f.getString(R.string.pref_key_tts_voice));
        // From German, British, US and Australian English voices, the US one is chosen.
        assertEquals("eng-usa", voice.getValue());

        // off and on again: the engine is shut down, a new one greets once it is ready
        TextToSpeech first = TtsManager.tts;
        tap(f, R.string.pref_key_tts_enabled);
        // Switching off drops the engine reference and shuts the old instance down.
        assertNull(TtsManager.tts);
        assertTrue(shadowOf(first).isShutdown());
        tap(f, R.string.pref_key_tts_enabled);
        TextToSpeech second = TtsManager.tts;
        assertNotNull(second);
        // The shadow never calls the init listener itself, so the test reports success by hand.
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Polls for up to 5 seconds (5,000,000,000 ns) instead of asserting at once, so the
        // greeting need not be spoken on this thread before onInit returns.
        for (long end = System.nanoTime() + 5000000000L; shadowOf(second).getLastSpokenText() == null && System.nanoTime() < end; ) {
            Thread.yield();
        }
        assertEquals("Hello!", shadowOf(second).getLastSpokenText());

        // another voice of the list
        tap(f, R.string.pref_key_tts_voice);
        pick(1);
        assertEquals("eng-gbr", voice.getValue());
        // The voice code is split at the dash into language and country for the engine's locale.
        assertEquals(new Locale("eng", "gbr"), shadowOf(second).getCurrentLanguage());

        // another engine: it is started and asked for its voices
        ListPreference engine = (ListPreference) tap(f, R.string.pref_key_tts_engine);
        pick(1);
        assertEquals("org.example.voicebox", engine.getValue());
        assertEquals("org.example.voicebox", TtsManager.engineName);
        // Changing the engine replaces the speech instance and sends a new voice check to the new
        // package. Of French and Indian English, only eng-ind qualifies.
        assertNotSame(second, TtsManager.tts);
        answerVoiceCheck(a, "org.example.voicebox", voices("fra-fra", "eng-ind"));
        assertEquals("eng-ind", voice.getValue());

        ListPreference speed = (ListPreference) tap(f, R.string.pref_key_tts_speed);
        pick(2);
        assertEquals("Fast", speed.getSummary().toString());
        // Index 2 of the speed list has the value "1.5" and the summary "Fast".
        assertEquals("1.5", speed.getValue());

        tap(f, R.string.pref_key_tts_test);
        assertEquals("This is org.example.speech speaking.", shadowOf(TtsManager.tts).getLastSpokenText());

        // Empties the queue of started activities, so the next two reads see only the intents
        // these taps start.
        while (nextScreen(a) != null) { }
        tap(f, R.string.pref_key_tts_recommendation);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, nextScreen(a));
        tap(f, R.string.pref_key_system_settings);
        assertEquals("com.android.settings.TTS_SETTINGS", nextScreen(a));
    }

    @Test
    public void theVoiceFollowsTheEngineAnswer() {
        addEngine("org.example.speech");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.TTS_DEFAULT_SYNTH, "org.example.speech");
        MainActivity a = AppDriver.start();
        SettingsFragment f = openSettings(a);
        ListPreference voice = (ListPreference) f.findPreference(f.getString(R.string.pref_key_tts_voice));
        // no US voice: a British one beats the other English ones
        answerVoiceCheck(a, "org.example.speech", voices("eng-aus", "eng-gbr", "deu-deu"));
        assertEquals("eng-gbr", voice.getValue());
        // another result (erase progress) leaves the list as the engine gave it
        tap(f, R.string.pref_key_erase_progress);
        press(AlertDialog.BUTTON_POSITIVE);
        // The erase dialog's result must not rebuild the voice list: it keeps the three entries
        // from the engine, with the chosen voice as summary.
        assertEquals(3, voice.getEntries().length);
        assertEquals("eng-gbr", voice.getSummary().toString());
        // a stored voice that is still offered is kept
        tap(f, R.string.pref_key_tts_engine);
        // Picking index 0 again still restarts the engine and repeats the voice check. eng-gbr
        // stays because it is offered again, even though eng-usa is also present.
        pick(0);
        answerVoiceCheck(a, "org.example.speech", voices("eng-usa", "eng-gbr"));
        assertEquals("eng-gbr", voice.getValue());
        // no English voice at all
        tap(f, R.string.pref_key_tts_engine);
        pick(0);
        answerVoiceCheck(a, "org.example.speech", voices("deu-deu", "fra-fra"));
        assertEquals("no suitable voice found", voice.getSummary().toString());
        // With no English voice only the summary changes; the stored value remains the last
        // English choice.
        assertEquals("eng-gbr", voice.getValue());
    }

    @Test
    public void withSpeechOffAtLaunchThePickersAreOff() {
        // The speech switch is turned off in the default preferences with commit() before start,
        // so launch sees it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_tts_enabled), false).commit();
        MainActivity a = AppDriver.start();
        assertNull(TtsManager.tts);
        SettingsFragment f = openSettings(a);
        assertFalse(f.findPreference(f.getString(R.string.pref_key_tts_engine)).isEnabled());
        assertFalse(f.findPreference(f.getString(R.string.pref_key_tts_voice)).isEnabled());
        // With speech off, no voice check is started.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // Tapping the test row while speech is off must not throw; switching speech on then
        // creates the engine.
        tap(f, R.string.pref_key_tts_test);
        tap(f, R.string.pref_key_tts_enabled);
        assertNotNull(TtsManager.tts);
    }
}

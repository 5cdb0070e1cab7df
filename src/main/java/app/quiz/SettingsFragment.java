/*
 * Builds the settings screen from the preferences XML and wires each entry to a listener that
 * applies changes to AppConfig, AppSession, ProgressManager or TtsManager. The nickname, auth and
 * sync entries are redrawn by their update methods in three cases: in onCreate, after the sign-in
 * or sign-out dialogs report back through onActivityResult, and half a second after Firebase
 * signals an auth change. The voice list is filled asynchronously: checkTtsData starts the
 * engine's check-data activity, and its result rebuilds the list in onActivityResult. Auth events
 * are only received between onResume and onPause.
 */
package app.quiz;

import android.animation.Animator;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenix.pverb.R;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Created in onCreate, added to FirebaseAuth on each resume and removed on each pause.
     */
    public FirebaseAuth.AuthStateListener authListener;
    public static final String TAG = SettingsFragment.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be loaded before any findPreference call below, or each lookup
        // returns null.
        addPreferencesFromResource(R.xml.preferences);
        setHasOptionsMenu(true);

        updateNickname();

        updateLearningIntensity();

        updateSoundsVolume();

        updateAuthPreference();

        updateSyncPreference();

        Preference erasePref = findPreference(getString(R.string.pref_key_erase_progress));
        erasePref.setIcon(R.mipmap.lbl_clear);
        erasePref.setOnPreferenceClickListener(new DialogPreferenceClickListener(this));

        CheckBoxPreference enabledPref = (CheckBoxPreference)findPreference(getString(R.string.pref_key_tts_enabled));
        enabledPref.setOnPreferenceChangeListener(new TtsEnabledChangeListener(this));

        ListPreference engPref = (ListPreference) findPreference(getString(R.string.pref_key_tts_engine));
        TextToSpeech tts = TtsManager.tts;

        // Without a TtsManager engine, the engine list is disabled and gets no change listener.
        if (tts == null) {
            engPref.setEnabled(false);
        } else {
            List<TextToSpeech.EngineInfo> engines = tts.getEngines();
            CharSequence[] names = new CharSequence[engines.size()];
            CharSequence[] packs = new CharSequence[engines.size()];

            // Entries and values are filled from the same engine at each index, so a chosen value
            // maps back to the entry with the same name.
            for (int i = 0; i < engines.size(); i++) {
                names[i] = engines.get(i).name;
                packs[i] = engines.get(i).name;
            }
            engPref.setEntries(names);
            engPref.setEntryValues(packs);
            // On first run no value is stored, so the system's default engine is preselected
            // before the summary is set.
            if (engPref.getValue() == null) {
                engPref.setValue(tts.getDefaultEngine());
            }
            engPref.setSummary(engPref.getEntry());

            engPref.setOnPreferenceChangeListener(new TtsEngineChangeListener(this, engPref));
        }
        ListPreference enginePref = (ListPreference) findPreference(getString(R.string.pref_key_tts_engine));

        // The voice list starts empty; it is filled later, when the engine's check result arrives
        // in onActivityResult.
        ListPreference voicePref = (ListPreference) findPreference(getString(R.string.pref_key_tts_voice));
        voicePref.setEntries(new CharSequence[0]);
        voicePref.setEntryValues(new CharSequence[0]);
        if (tts == null) {
            voicePref.setEnabled(false);
        } else if (enginePref.getEntry() != null) {
            checkTtsData(enginePref.getEntry().toString());
        }


        // Speed defaults to index 1. It gets a summary and a listener only when an engine exists;
        // otherwise it is left untouched.
        final ListPreference speed = (ListPreference) findPreference(getString(R.string.pref_key_tts_speed));
        if (tts != null) {
            if (speed.getValue() == null) {
                speed.setValueIndex(1);
            }
            speed.setSummary(speed.getEntry());
            speed.setOnPreferenceChangeListener(new TtsSpeedChangeListener(this, speed, enginePref));
        }


        // The engine name is fixed here for the test phrase; when no engine value is stored, the
        // literal text "null" is used.
        String eng = enginePref.getValue() != null ? enginePref.getValue() : "null";
        Preference testPref = findPreference(getString(R.string.pref_key_tts_test));
        testPref.setOnPreferenceClickListener(new TtsTestClickListener(this, eng));

        CheckBoxPreference ttsRecommendPref = (CheckBoxPreference)findPreference(getString(R.string.pref_key_tts_recommendation));
        ttsRecommendPref.setOnPreferenceClickListener(new TtsRecommendationClickListener(this));

        CheckBoxPreference ttsSysPref = (CheckBoxPreference)findPreference(getString(R.string.pref_key_system_settings));
        ttsSysPref.setOnPreferenceClickListener(new TtsSettingsClickListener(this));

        // The refresh is posted through handler with a delay. It is skipped, and a crash record
        // made, if the fragment is no longer added, since findPreference and getString need an
        // attached fragment.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            updateAuthPreference();
                            updateSyncPreference();
                        } else {
                            AppConfig.recordCrash(TAG, "not attached", "sf");
                        }
                    }
                }, 500L); // wait 0.5 sec

            }
        };
    }

    /**
     * API levels above 20 take the animator from AppConfig; older levels keep the platform
     * default.
     */
    @Override public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator ret = null;
        if (android.os.Build.VERSION.SDK_INT>20) {
            ret = AppConfig.createFragmentAnimator(enter);
        } else {
            ret = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the list view; only its background is changed here, and a null
        // view is returned as it is.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            view.setBackgroundResource(R.color.background_holo_light);
        }
        return view;
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment; the
     * auth listener posts its delayed refresh through it.
     */
    public Handler handler = new Handler();

    /**
     * Each call replaces the click listener, so the same entry opens the sign-out dialog while
     * signed in and the sign-in dialog otherwise. Both dialogs target this fragment with code
     * 9041, so a result they deliver to their target reaches onActivityResult.
     */
    public void updateAuthPreference() {
        Preference authPref = findPreference(getString(R.string.pref_key_auth));
        authPref.setIcon(R.mipmap.lbl_authenticate);

        if (AppSession.getInstance().isSignedIn()) {
            authPref.setTitle(R.string.pref_title_authed);
            c.c.b.l.r user = AppSession.getInstance().user;
            // The summary stays empty when the session has no user object.
            String email = "";
            if (user != null) {
                email = ((c.c.b.l.j0.b0)user).d_3.h;
            }
            authPref.setSummary(email);
            authPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DialogFragment newFragment = new SignOutDialog();
                    newFragment.setTargetFragment(SettingsFragment.this, 9041);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.add(newFragment, "authenticateOut");
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, though the addition is lost if that saved state is
                    // restored.
                    ft.commitAllowingStateLoss();
                    return true;
                }
            });
        } else {
            authPref.setTitle(R.string.pref_title_auth);

            authPref.setSummary("");
            authPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DialogFragment newFragment = new SignInDialog();
                    newFragment.setTargetFragment(SettingsFragment.this, 9041);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.add(newFragment, "authenticate");
                    ft.commitAllowingStateLoss();
                    return true;
                }
            });
        }
    }

    /**
     * Index 1 is the default on first run. Chosen values are parsed as floats into
     * AppConfig.learningIntensity, so every entry value must be numeric.
     */
    public void updateLearningIntensity() {
        final ListPreference intensity = (ListPreference) findPreference(getString(R.string.pref_key_learning_intensity));
        if (intensity.getValue() == null) {
            intensity.setValueIndex(1);
        }
        // The summary always shows the current entry text, such as the entry at index 1 after a
        // first run.
        intensity.setSummary(intensity.getEntry());
        intensity.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int index = intensity.findIndexOfValue(newValue.toString());
                preference.setSummary(intensity.getEntries()[index]);
                AppConfig.learningIntensity = Float.parseFloat(newValue.toString());
                return true;
            }
        });
    }

    /**
     * Shows the session nickname. An edit stores the trimmed text in AppSession, while the summary
     * and the persisted preference keep the text as typed.
     */
    public void updateNickname() {
        EditTextPreference nicknamePref = (EditTextPreference) findPreference(getString(R.string.pref_key_nickname));
        nicknamePref.setText(AppSession.getInstance().nickname);
        nicknamePref.setSummary(AppSession.getInstance().nickname);
        nicknamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newNick = newValue.toString().trim();
                AppSession.getInstance().setNickname(newNick);
                preference.setSummary(newValue.toString());
                return true;
            }
        });

    }

    /**
     * The summary reads two stored values: an int percentage and a float fraction scaled to a
     * percentage. For example, the defaults 75 and "0.75" give "FX: 75%  Text-to-speech: 75%". A
     * non-numeric TTS value is logged and leaves the summary empty.
     */
    public void updateSoundsVolume() {
        Preference sndPref = findPreference(getString(R.string.pref_key_sounds_volume));
        sndPref.setIcon(R.mipmap.ic_volume);
        sndPref.setTitle(R.string.pref_title_sounds_volume);
        String summary = "";
        try {
            summary = "FX: "+AppConfig.getIntPref("dsp_sound_volume", 75)+"%  Text-to-speech: "+(int)(100*Float.parseFloat(AppConfig.getStringPref("dsp_tts_volume", "0.75")))+"%";
        } catch (NumberFormatException nfe) {
            AppConfig.logError(TAG, "ivd", nfe);
        }
        sndPref.setSummary(summary);
        sndPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogFragment newFragment = new VolumeDialog();
                // onActivityResult returns at once for code 9042, so this summary is rebuilt only
                // when this method runs again.
                newFragment.setTargetFragment(SettingsFragment.this, 9042);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(newFragment, VolumeDialog.TAG);
                ft.commitAllowingStateLoss();
                return true;
            }
        });
    }

    /**
     * The checkbox is enabled only while signed in, and checked only when AppConfig.syncEnabled is
     * also set. Signing out shows it unchecked without clearing the stored flag.
     */
    public void updateSyncPreference() {
        final CheckBoxPreference syncPref = (CheckBoxPreference)findPreference(getString(R.string.pref_key_sync));
        syncPref.setEnabled(AppSession.getInstance().isSignedIn());
        syncPref.setChecked(syncPref.isEnabled() && AppConfig.syncEnabled);
        syncPref.setIcon(R.mipmap.lbl_sync);
        syncPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning sync on can start an upload immediately, with the local total score as
                // the minimum score for the remote copy.
                Boolean checked = (Boolean)newValue;
                // syncProgress runs whether sync was turned on or off. The upload below runs only
                // when sync is on and a remote sync exists.
                AppConfig.syncEnabled = checked;
                syncPref.setChecked(checked);
                ProgressManager.getInstance().syncProgress();
                if (AppConfig.syncEnabled) {
                    ProgressManager manager = ProgressManager.getInstance();
                    if (manager.remoteSync != null) {
                        int score = manager.getTotalCount();
                        DataSync cloudSync = manager.remoteSync;
                        TreeMap<String, Question> verbs = manager.verbs;
                        long minScore = score;
                        // upload at most once every ten minutes
                        if (AppSession.getInstance().isCloudSyncActive()
                                && System.currentTimeMillis() - cloudSync.lastUpdate > 600000L) {
                            // lastUpdate is stamped before the write starts, so a second toggle
                            // inside the window is skipped even if the first write is still
                            // running. For example, a toggle five minutes later gives a gap of
                            // 300000 ms, which is not over the limit.
                            cloudSync.lastUpdate = System.currentTimeMillis();
                            c.c.b.o.e userRef = cloudSync.database.b("usync").b(AppSession.getInstance().getUid());
                            userRef.a(true);
                            SyncDataListener uploader = new SyncDataListener(cloudSync, verbs, minScore, userRef);
                            c.c.b.o.e timestampRef = userRef.b("_timestamp");
                            Map<String, String> timestamp = c.c.b.o.p.a;
                            ListenerDetacher writeListener = new ListenerDetacher(cloudSync, userRef, uploader);
                            timestampRef.a(timestamp, c.c.b.o.x.d.a(timestampRef.b, (Object) null), writeListener);
                        }
                    }
                }
                // Returning true lets the checkbox persist the new value.
                return true;
            }
        });
    }

    /**
     * Handles both the voice data check (code 101) and the auth dialogs (code 9041). The voice
     * list is rebuilt only for a 101, and a 101 without data yields an empty list.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a sign-in or sign-out dialog, the three session-dependent entries are redrawn
        // before the early return below.
        if (requestCode == 9041) {
            updateNickname();
            updateAuthPreference();
            updateSyncPreference();
        }
        if (requestCode != 101) {
            return;
        }

        ArrayList<String> availableVoices = null;
        if (requestCode == 101 && data != null) {
            // This key is the value of TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES.
            availableVoices = data.getStringArrayListExtra("availableVoices");
        }

        if (availableVoices==null) {
            availableVoices = new ArrayList<String>();
        }

        ListPreference voicePref = (ListPreference) findPreference(getString(R.string.pref_key_tts_voice));
        // Both arrays come from the same list, so each voice's label is its own value.
        CharSequence[] entries = availableVoices.toArray(new CharSequence[0]);
        CharSequence[] entryValues = availableVoices.toArray(new CharSequence[0]);
        voicePref.setEntries(entries);
        voicePref.setEntryValues(entryValues);

        String value = null;
        // A stored voice that the engine still offers is kept; otherwise a default is chosen from
        // the list.
        if (voicePref.getValue()!=null && !voicePref.getValue().isEmpty() && availableVoices.contains(voicePref.getValue())) {
            value = voicePref.getValue();
        } else if (!availableVoices.contains(voicePref.getValue())) {
            // A "-usa" voice wins at once. Otherwise the first "-gbr" voice scores 1 and the first
            // other "eng-" voice scores 2. For example, [eng-aus, eng-gbr] first picks eng-aus at
            // 2, then replaces it with eng-gbr at 1. A list with no "eng-" voice leaves value
            // null.
            int localPoints = 3; // lower is better
            for (String voice : availableVoices) {
                if (voice.contains("eng-")) {
                    if (voice.contains("-usa")) {
                        value = voice;
                        break;
                    } else if (voice.contains("-gbr") && localPoints > 1) {
                        value = voice;
                        localPoints = 1;
                    } else if (localPoints > 2) { // any ENG locale
                        value = voice;
                        localPoints = 2;
                    }
                }
            }
        }
        if (value != null) {
            voicePref.setValue(value);
            voicePref.setSummary(voicePref.getEntry());
        } else {
            voicePref.setSummary("no suitable voice found");
        }

        // The change listener is attached again on every voice check result.
        voicePref.setOnPreferenceChangeListener(new ListPreferenceChangeListener(this, voicePref));

    }

    /**
     * Asks the given engine package to report its installed voice data; the reply comes back to
     * onActivityResult under code 101. If no activity handles the intent, the exception is printed
     * and the voice list keeps its current entries.
     */
    public final void checkTtsData(String ttsPackage) {

        Intent checkIntent = new Intent().setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA).setPackage(ttsPackage);
        try {
            startActivityForResult(checkIntent, 101);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with removal in onPause, so the listener is added once per
        // resume.
        FirebaseAuth fauth = FirebaseAuth.getInstance();
        fauth.d_3.add(authListener);
        c.c.b.l.j0.s authHandler = fauth.l_2;
        FirebaseAuth.AuthStateListener aListener = authListener;

        authHandler.c.post(new c.c.b.l.t0(fauth, aListener));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener stops new refreshes from being posted while paused. A refresh
        // already posted still runs and checks isAdded.
        if (authListener != null) {
            FirebaseAuth.getInstance().d_3.remove(authListener);
        }
    }
}

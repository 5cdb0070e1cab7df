/*
 * Applies a newly chosen engine. The summary shows the chosen value, TtsManager.initEngine
 * receives it, and the settings fragment checks that engine's voice data, whose result rebuilds
 * the voice list in onActivityResult. The change is always accepted.
 */
package app.quiz;

import android.preference.ListPreference;
import android.preference.Preference;

public class TtsEngineChangeListener implements Preference.OnPreferenceChangeListener {
    private final SettingsFragment fragment;
    private final ListPreference enginePref;

    public TtsEngineChangeListener(SettingsFragment settingsFragment, ListPreference engPref) {
        this.fragment = settingsFragment;
        this.enginePref = engPref;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(newValue.toString());
        TtsManager.initEngine(newValue.toString());
        fragment.checkTtsData(newValue.toString());
        return true;
    }
}

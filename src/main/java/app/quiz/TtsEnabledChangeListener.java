/*
 * Turns text-to-speech on or off from the checkbox, marking a greeting as pending first, and
 * always accepts the new value.
 */
package app.quiz;

import android.preference.Preference;

public class TtsEnabledChangeListener implements Preference.OnPreferenceChangeListener {

    public TtsEnabledChangeListener(SettingsFragment settingsFragment) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        TtsManager.greetingPending = true;
        TtsManager.setEnabled((Boolean)newValue);
        return true;
    }
}

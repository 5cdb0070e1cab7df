/*
 * Applies a chosen speech rate. The summary takes the matching entry, and the value is parsed as a
 * float and passed to TtsManager. A value that fails to parse is printed and never reaches
 * TtsManager, yet the change is still accepted.
 */
package app.quiz;

import android.preference.ListPreference;
import android.preference.Preference;

public class TtsSpeedChangeListener implements Preference.OnPreferenceChangeListener {
    private final ListPreference speedPref;
    private final ListPreference enginePref;

    public TtsSpeedChangeListener(SettingsFragment settingsFragment, ListPreference speed, ListPreference engPref) {
        this.speedPref = speed;
        this.enginePref = engPref;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int index = speedPref.findIndexOfValue(newValue.toString());
        preference.setSummary(speedPref.getEntries()[index]);
        try {
            float speed = Float.parseFloat(newValue.toString());
            // For example, the value "1.0" with an engine value containing "pico" becomes 1.01;
            // any other rate or engine passes through unchanged.
            if (enginePref.getValue()!= null && enginePref.getValue().contains("pico") && speed == 1.f) {
                // pico engines get a rate slightly off 1
                speed = 1.01f;
            }
            TtsManager.setSpeechRate(speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}

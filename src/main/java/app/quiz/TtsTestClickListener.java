/*
 * Speaks a test sentence naming the engine value fixed when the listener was built; the settings
 * fragment passes "null" when none is stored.
 */
package app.quiz;

import android.preference.Preference;

public class TtsTestClickListener implements Preference.OnPreferenceClickListener {
    private final String engineName;

    public TtsTestClickListener(SettingsFragment settingsFragment, String engine) {
        this.engineName = engine;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        TtsManager.speak("This is " + engineName + " speaking.", false);

        return true;
    }
}

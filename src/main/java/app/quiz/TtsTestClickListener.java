package app.quiz;

import android.preference.Preference;

public class TtsTestClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Engine value captured when settings were built, or "null"; the test phrase names it.
     */
    private final String speechText;

    public TtsTestClickListener(SettingsFragment settingsFragment, String engine) {
        this.speechText = engine;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        ScreenTracker.speak("This is " + speechText + " speaking.", false);

        return true;
    }
}

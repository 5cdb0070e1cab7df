/*
 * Launches the text-to-speech engine's install-voice-data activity through the settings fragment
 * and returns true, which tells the preference framework the click is handled; the fragment must
 * be attached for startActivity to work.
 */
package app.quiz;

import android.content.Intent;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;

public class TtsRecommendationClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsFragment settingsFragment;

    public TtsRecommendationClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens the engine's screen that installs voice data, in its own task.
        Intent installIntent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsFragment.startActivity(installIntent);
        return true;
    }
}

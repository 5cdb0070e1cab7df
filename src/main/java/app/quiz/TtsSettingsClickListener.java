/*
 * Opens the system text-to-speech settings screen through its action string. The new-task flag
 * starts it in a task of its own, apart from the settings screen's task.
 */
package app.quiz;

import android.content.Intent;
import android.preference.Preference;

public class TtsSettingsClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsFragment settingsFragment;

    public TtsSettingsClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent settingsIntent = new Intent("com.android.settings.TTS_SETTINGS");
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsFragment.startActivity(settingsIntent);
        return true;
    }
}

/*
 * Applies a newly chosen voice to TtsManager and shows it as the summary. Returning true lets the
 * preference store the change.
 */
package app.quiz;

import android.preference.ListPreference;
import android.preference.Preference;

public class ListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	public final ListPreference preference;

	public ListPreferenceChangeListener(SettingsFragment settingsFragment, ListPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newvalue) {
		String value = newvalue.toString();
		TtsManager.setVoice(value);
		// This preference is the method parameter, the one being changed, not the field.
		preference.setSummary(value);

		return true;
	}
}

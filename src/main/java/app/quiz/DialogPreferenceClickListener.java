/*
 * Shows a ConfirmDialogFragment aimed at the settings fragment with request code 9041 each time
 * the preference is clicked. Returns true to mark the click handled.
 */
package app.quiz;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.preference.Preference;

public class DialogPreferenceClickListener implements Preference.OnPreferenceClickListener {
	public final SettingsFragment settingsFragment;

	public DialogPreferenceClickListener(SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		DialogFragment dialog = new ConfirmDialogFragment();
		dialog.setTargetFragment(settingsFragment, 9041);

		FragmentTransaction transaction = settingsFragment.getFragmentManager().beginTransaction();
		transaction.add(dialog, ConfirmDialogFragment.TAG);
		// Commits even after the activity state has been saved, at the cost of the dialog being
		// dropped on restore.
		transaction.commitAllowingStateLoss();

		return true;
	}
}

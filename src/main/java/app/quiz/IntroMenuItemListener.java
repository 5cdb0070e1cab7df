/*
 * Handles the intro toolbar menu. The About and Settings items push a new screen through the intro
 * fragment's navigator with a back-stack entry and return true. Any other item returns false so
 * other handlers can take it.
 */
package app.quiz;

import android.app.Fragment;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.R;

public class IntroMenuItemListener implements Toolbar.OnMenuItemClickListener {
	public final IntroFragment fragment;

	public IntroMenuItemListener(IntroFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.miAbout) {
			AboutFragment about = new AboutFragment();
			fragment.navigator.switchToFragment(about, true, AboutFragment.TAG);

			return true;
		} else if (item.getItemId() == R.id.miSettings) {
			// Creates SettingsFragment by class name with no arguments.
			Fragment settings = Fragment.instantiate(fragment.getActivity(), SettingsFragment.class.getName(), null);
			fragment.navigator.switchToFragment(settings, true, SettingsFragment.TAG);

			return true;
		} else {
			return false;
		}
	}
}

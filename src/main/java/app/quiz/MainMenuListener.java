/*
 * Routes the home toolbar's about and settings items to new fragments, shown through
 * MainActivity.showFragment with each target's TAG. The about fragment is constructed directly,
 * while settings is built through Fragment.instantiate with no arguments. Handled items return
 * true; other ids return false.
 */
package app.quiz;

import android.app.Fragment;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.R;

public class MainMenuListener implements Toolbar.OnMenuItemClickListener {

  public final MainFragment mainFragment;

  public MainMenuListener(MainFragment fragment) {this.mainFragment = fragment;}

  @Override public boolean onMenuItemClick(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.miAbout) {
      AboutFragment fAbout = new AboutFragment();
      mainFragment.mainActivity.showFragment(fAbout, true, AboutFragment.TAG);
      return true;
    } else if (menuItem.getItemId() == R.id.miSettings) {
      Fragment fSettings =
          Fragment.instantiate(mainFragment.getActivity(), SettingsFragment.class.getName(), null);
      mainFragment.mainActivity.showFragment(fSettings, true, SettingsFragment.TAG);
      return true;
    }
    return false;
  }
}

/*
 * Handles the about toolbar's two menu items. The email item opens a chooser for a mailto intent
 * whose subject joins a localized prefix, the app name and the version. The rate item opens
 * AppConfig's store URI. Both return true; any other id returns false so the toolbar can pass it
 * on.
 */
package app.quiz;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.R;

public class AboutMenuListener implements Toolbar.OnMenuItemClickListener {

  public final AboutFragment aboutFragment;

  public AboutMenuListener(AboutFragment fragment) {this.aboutFragment = fragment;}

  @Override public boolean onMenuItemClick(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.miEmailUs) {
      final String subject = aboutFragment.getString(R.string.dialog_about_email_subject) + " "
          + aboutFragment.getString(R.string.app_name) + " " + AppConfig.getAppVersion();
      Intent intent = new Intent(Intent.ACTION_SENDTO).setData(
          Uri.fromParts("mailto", "feedback@mail.example", null)).putExtra(Intent.EXTRA_SUBJECT,
          subject);
      try {
        // With no app able to send mail, a short toast is shown instead of a crash.
        aboutFragment.startActivity(Intent.createChooser(intent, "Send email..."));
      } catch (android.content.ActivityNotFoundException e) {
        Toast.makeText(aboutFragment.getActivity(), R.string.no_email_client_found,
            Toast.LENGTH_SHORT).show();
      }
      return true;
    } else if (menuItem.getItemId() == R.id.miRateIt) {
      try {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, AppConfig.getMarketUri());
        aboutFragment.startActivity(browserIntent);
      } catch (android.content.ActivityNotFoundException e) {
        // If no handler exists for the store URI, the failure is only logged and the click still
        // counts as handled.
        e.printStackTrace();
      }
      return true;
    }
    return false;
  }
}

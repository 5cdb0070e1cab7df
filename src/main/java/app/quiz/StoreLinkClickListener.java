package app.quiz;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

/**
 * Opens the store listing from the splash dialog.
 */
public class StoreLinkClickListener implements View.OnClickListener {

  public final SplashDialog splashDialog;

  public StoreLinkClickListener(SplashDialog splashDialog) {

    this.splashDialog = splashDialog;
  }

  @Override
  public void onClick(final View v) {

    // fall back to the web link when no app can open the store link
    try {
      // ActivityNotFoundException is thrown when no installed app resolves this intent.
      splashDialog.startActivity(new Intent(Intent.ACTION_VIEW, AppConfig.getMarketUri()));
    } catch (ActivityNotFoundException e) {
      splashDialog.startActivity(new Intent(Intent.ACTION_VIEW, AppConfig.getStoreListingUri()));
    }
  }
}

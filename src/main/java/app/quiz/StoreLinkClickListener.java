package app.quiz;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

/**
 * Opens the store listing from the splash dialog.
 */
public class StoreLinkClickListener implements View.OnClickListener {

  public final SplashDialog activity;

  public StoreLinkClickListener(SplashDialog splashDialog) {

    this.activity = splashDialog;
  }

  @Override
  public void onClick(final View v) {

    // fall back to the web link when no app can open the store link
    try {
      // ActivityNotFoundException is thrown when no installed app resolves this intent.
      activity.startActivity(new Intent(Intent.ACTION_VIEW, AppConfig.getMarketUri()));
    } catch (ActivityNotFoundException e) {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, AppConfig.getStoreListingUri()));
    }
  }
}

/*
 * Asks the user to review the app and, for each button, stores a value in the
 * "dsp_dialog_review_shown" int pref before dismissing: Integer.MAX_VALUE or a time in Unix
 * seconds.
 */
package app.quiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.fenlenix.pverb.R;

public class ReviewDialog extends DialogFragment {
	
	public static final String TAG = ReviewDialog.class.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_review).setMessage(R.string.dialog_review_msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens AppConfig.getMarketUri(); if no activity can handle it, opens a
						// web page built from this app's package name instead.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, AppConfig.getMarketUri()));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
									+ AppConfig.appContext.getPackageName())));
						}
						// Integer.MAX_VALUE is above any seconds value the other two buttons
						// store.
						AppConfig.putIntPref("dsp_dialog_review_shown", Integer.MAX_VALUE);
						dismissAllowingStateLoss();
						Toast.makeText(getActivity(), R.string.thank_you, Toast.LENGTH_SHORT).show();
					}
				}).setNeutralButton(R.string.dialog_review_later, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores the current Unix seconds minus 1814400, a value earlier than the
						// one the No button stores at the same moment.
						AppConfig.putIntPref("dsp_dialog_review_shown", (int) (System.currentTimeMillis() / 1000) - 1814400);
						dismissAllowingStateLoss();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores the current time in Unix seconds.
						AppConfig.putIntPref("dsp_dialog_review_shown", (int) (System.currentTimeMillis() / 1000));
						dismissAllowingStateLoss();
					}
				}).create();
	}
}

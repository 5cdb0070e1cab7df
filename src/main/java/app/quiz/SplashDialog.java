/*
 * Shows a full-theme, non-cancelable loading dialog with a spinning logo. onStart sets the title
 * and loading text and, when no ProgressManager exists or it has no verbs, registers the host
 * activity as its listener and creates a DataSync if none exists. When verbs are already present,
 * onProgressLoaded is called at once instead. After 60 s the loading text changes to a connection
 * hint, and retryClickListener restarts MainActivity.
 */
package app.quiz;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;

public class SplashDialog extends DialogFragment {

	public static final String TAG = SplashDialog.class.getSimpleName();
	public View rootView;

	public SplashDialog() {
		super();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setCancelable(false) stops the back key and outside touches from dismissing the dialog.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.df_splash, container, false);
		Dialog dialog = getDialog();
		Window window = dialog.getWindow();
		if (window != null) {
			// A transparent window background leaves only the inflated layout visible.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		ImageView ivLogo = (ImageView) rootView.findViewById(R.id.ivLogo);
		// 20 full turns over 120 s, which is one turn every 6 s.
		final ObjectAnimator logoRotation = ObjectAnimator.ofFloat(ivLogo, "rotation", 360F * 20);
		logoRotation.setDuration(120 * 1000);
		logoRotation.start();
		return rootView;
		
	}

	public Runnable slowLoadingHint = new Runnable() {

		@Override
		public void run() {
			// A null rootView or a missing tvLoading makes the hint do nothing.
			if (rootView != null) {
				TextView tvLoading = (TextView) rootView.findViewById(R.id.tvLoading);
				if (tvLoading != null) {
					tvLoading.setText("Not yet?...\nPlease check your internet connection");
				}
			}
		}
	};

	public View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The cast assumes MainActivity hosts this dialog; it finishes that activity and
			// starts a fresh one.
			final MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.finish();
			Intent intent = new Intent(mainActivity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mainActivity.startActivity(intent);
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.app_name).toUpperCase() + " " + AppConfig.getAppVersion());
		TextView tvLoading = (TextView) rootView.findViewById(R.id.tvLoading);
		tvLoading.setText(getString(R.string.loading_verbs));
		// The cast assumes the host activity implements ProgressListener.
		ProgressManager.ProgressListener listener = (ProgressManager.ProgressListener) getActivity();
		ProgressManager progressManager = ProgressManager.INSTANCE;
		// Three cases: no instance yet, an instance with an empty verb map, or verbs already
		// loaded. In the last case the listener gets onProgressLoaded at once and no DataSync is
		// created here.
		if (progressManager == null) {
			ProgressManager.INSTANCE = new ProgressManager();
			progressManager = ProgressManager.INSTANCE;
			progressManager.listener = listener;
			if (progressManager.remoteSync == null) {
				progressManager.remoteSync = new DataSync(progressManager);
			}
		} else if (progressManager.verbs.isEmpty()){
			progressManager.listener = listener;
			if (progressManager.remoteSync == null) {
				progressManager.remoteSync = new DataSync(progressManager);
			}
		} else if (listener != null){
			listener.onProgressLoaded();
		}
		rootView.postDelayed(slowLoadingHint, 60000L);
	}
}

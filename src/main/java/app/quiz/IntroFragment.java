/*
 * Builds the trainer intro screen: the toolbar with its premium badge, menu and back navigation,
 * an optional ad banner, the grammar button, and the play button. refreshView sets the play
 * button's label, icons and click action from ProgressManager and AppSession state. It runs after
 * inflation and again on each sync. Every click handler switches screens through navigator, the
 * WorkoutFragment found by tag. If that fragment is absent, the back stack is popped and no view
 * is returned.
 */
package app.quiz;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;
import com.fenlenix.pverb.StatSchedule;
import com.fenlenix.pverb.StatStages;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Trainer intro screen. It listens for sync events only between onResume and onPause, so
 * onSyncReady refreshes the counts only while the screen is visible.
 */
public class IntroFragment extends Fragment implements ProgressManager.RemoteCallback {
	public static final String TAG = IntroFragment.class.getSimpleName();
	/**
	 * Set in onCreateView; the play, grammar, category and menu listeners all use it.
	 */
	public WorkoutFragment navigator;
	public View rootView;
	public AdView adView;

	public void refreshView() {
		// rootView stays null when onCreateView bailed out, so a later sync does nothing.
		if (rootView == null) {
			return;
		}

		// Counts cards due at the server's time, not the device clock.
		int pending = ProgressManager.getInstance().countAtLevel(AppSession.getInstance().getServerTime());

		Button bPlay = (Button) rootView.findViewById(R.id.bPlay);
		bPlay.setText(String.valueOf(pending));
		bPlay.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_pending, 0, R.mipmap.icd_work_out, 0);

		// cards at stage 1 can still be added automatically
		boolean hasNewCards = false;
		for (Question card : ProgressManager.getInstance().verbs.values()) {
			if (card.schedule.level == 1) {
				hasNewCards = true;
				break;
			}
		}

		// Pending 9 or more gives a normal play. Below 9 with stage-1 cards left gives auto-add,
		// passing pending. Pending 0 with none left clears the action and icons. Pending 1 to 8
		// with none left falls back to normal play.
		if (pending < 9 && (pending == 0 || hasNewCards)) {
			if (hasNewCards) {
				bPlay.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_pending, 0, R.mipmap.ic_auto_add, 0);
				bPlay.setOnClickListener(new AutoPlayClickListener(this, pending));
			} else {
				bPlay.setOnClickListener(null);
				bPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} else {
			bPlay.setOnClickListener(new PlayClickListener(this));
		}

		StatStages categoryStages = (StatStages) rootView.findViewById(R.id.vStatStages);
		categoryStages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expects the clicked view's tag to hold the category id as an Integer.
				int categoryId = (Integer) v.getTag();
				BrowserFragment browser = BrowserFragment.newInstance(categoryId, null);
				navigator.switchToFragment(browser, true, BrowserFragment.TAG);
			}
		});

		// Counts are reloaded before the redraw so the bars show current numbers.
		categoryStages.loadCounts();
		categoryStages.invalidate();

		StatSchedule categorySchedule = (StatSchedule) rootView.findViewById(R.id.vStatSchedule);
		categorySchedule.invalidate();

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		TextView tvScore = (TextView) toolbar.findViewById(R.id.tvScore);
		tvScore.setText(String.valueOf(ProgressManager.getInstance().getTotalCount()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Looked up through the activity's fragment manager by the stack tag.
		navigator = (WorkoutFragment) getActivity().getFragmentManager().findFragmentByTag(WorkoutFragment.STACK_TAG);
		if (navigator == null) {
			// parent still not available
			AppConfig.recordCrash(TAG, "parent still null", "fi");
			getActivity().getFragmentManager().popBackStack();
			return null;
		}

		rootView = inflater.inflate(R.layout.ft_intro, container, false);

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		ImageView ivPremium = (ImageView) toolbar.findViewById(R.id.ivPremium);

		// The badge shows for the full version or the maximum rank. In this branch the ternary
		// always picks ic_premium; in the next it always picks ic_premium_rank.
		if (AppConfig.isFullVersion) {
			ivPremium.setImageResource(AppConfig.isFullVersion ? R.mipmap.ic_premium : R.mipmap.ic_premium_rank);
			ivPremium.setVisibility(View.VISIBLE);
		} else if (AppConfig.isFullVersion || AppSession.isMaxRank()) {
			ivPremium.setImageResource(AppConfig.isFullVersion ? R.mipmap.ic_premium : R.mipmap.ic_premium_rank);
			ivPremium.setVisibility(View.VISIBLE);
		} else {
			ivPremium.setVisibility(View.GONE);
		}

		toolbar.setNavigationIcon(R.mipmap.ic_nav_up);

		toolbar.setNavigationOnClickListener(new NavigateBackListener(this));

		toolbar.inflateMenu(R.menu.f_trainer);
		toolbar.setOnMenuItemClickListener(new IntroMenuItemListener(this));

		// Ads load only when the app is neither the full version nor at maximum rank; otherwise
		// the whole banner container is hidden.
		if (!AppConfig.isFullVersion && !AppSession.isMaxRank() && !AppConfig.isFullVersion) {
			adView = (AdView) rootView.findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			adView.setAdListener(new AdStatusListener());

			AdRequest adRequest;
			if (AppConfig.isTestMode) {
				adRequest = new AdRequest.Builder().build();
			} else {
				adRequest = new AdRequest.Builder()
								.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
								.addTestDevice("C6D4962BA8786B240B3CEF5D196BBE82")
								.build();
			}
			adView.loadAd(adRequest);
		} else {
			rootView.findViewById(R.id.rlBanner).setVisibility(View.GONE);
		}

		// About one time in three the alternate subscription banner image is used.
		if (Math.random() < 0.33) {
			ImageView ivBannerSub = (ImageView) rootView.findViewById(R.id.ivBannerSub);
			ivBannerSub.setImageResource(R.drawable.banner_sub_2);
		}

		ImageButton bGrammar = (ImageButton) rootView.findViewById(R.id.bGrammar);
		bGrammar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigator.switchToFragment(new GrammarFragment(), true, GrammarFragment.TAG);
			}
		});

		// Runs after rootView is assigned so the early return in refreshView is not taken.
		refreshView();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The ad view is destroyed together with the fragment's view.
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}

		((MainActivity) getActivity()).listeners.remove(this);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		((MainActivity) getActivity()).listeners.add(this);

		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onSyncReady() {
		refreshView();
	}

	public class AdStatusListener extends AdListener {
		@Override
		public void onAdFailedToLoad(int errorCode) {
			// nothing to do
		}

		@Override
		public void onAdLoaded() {
			// nothing to do
		}
	}
}

/*
 * Grades a tap on one option of a FourOptionsFragment, using state the fragment holds: options and
 * optionViews indexed by optionIndex, the canAnswer and answered flags, and its handler. A first
 * tap locks every option, records the result in AppSession and the host, and fades out options
 * that are neither equal to currentVerb nor tapped. A correct pick then speaks, shows a tappable
 * complement or advances. A wrong pick shows the complement and, 1 s later, re-enables the correct
 * option with answered set, so its next tap only turns it green and advances.
 */
package app.quiz;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import com.fenlenix.pverb.R;

import app.util.DimenUtils;

/**
 * Handles a tap on one of the four answer options of a FourOptionsFragment. A question has two phases.
 * The first tap grades it. After a wrong answer the correct option becomes tappable again, and a
 * tap on it only moves on.
 */
public class AnswerClickListener implements View.OnClickListener {
	public final FourOptionsFragment fragment;
	public final int optionIndex;

	public AnswerClickListener(FourOptionsFragment hostFragment, int index) {
		this.fragment = hostFragment;
		this.optionIndex = index;
	}

	@Override
	public void onClick(View view) {
		// A null slot has no option to grade, so the tap is ignored before any flag changes.
		if (fragment.options[optionIndex] == null) {
			return;
		}
		if (!fragment.canAnswer) {
			// fail safe :)
			return;
		}
		// Cleared at once so a quick second tap is dropped by the check above; in this class only
		// the delayed runnable of the wrong-answer path sets it true again.
		fragment.canAnswer = false;
		// answered is set only by that runnable, so this branch serves the re-enabled correct
		// option: the heading is spoken with the fragment's speechListener, or the host advances
		// after 1 s when TTS is not ready.
		if (fragment.answered) {
			fragment.optionViews.get(optionIndex).setBackgroundColor(AppConfig.getResColor(R.color.green_4));
			if (TtsManager.isReady()) {
				TtsManager.speakWithCallback(fragment.options[optionIndex].getHeading(), false, fragment.speechListener);
			} else {
				fragment.handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						fragment.host.advanceOrExit();
					}
				}, 1000L);
			}
			return;
		}

		// Locks every option so no second view can be graded while results and animations run.
		for (int i = 0; i < fragment.optionViews.size(); i++) {
			fragment.optionViews.get(i).setClickable(false);
		}
		fragment.host.setDisableButtonState(false);

		// Graded by heading, so any option whose heading matches currentVerb's counts as correct.
		boolean validAnswer = fragment.currentVerb.sameHeading(fragment.options[optionIndex]);
		if (!FourOptionsFragment.isUntagged(fragment)) {
			TextView tv = fragment.promptView;
			fragment.sentence.renderWord(0);
			tv.setText(fragment.sentence.renderWord(1));
		}

		// Untagged quizzes record stats under "def" instead of the fragment's mode.
		if (FourOptionsFragment.isUntagged(fragment)) {
			AppSession.getInstance().updateRankAndStats(fragment.currentVerb, "def", validAnswer);
		} else {
			AppSession.getInstance().updateRankAndStats(fragment.currentVerb, fragment.mode, validAnswer);
		}

		fragment.host.recordAnswer(fragment.currentVerb, validAnswer);

		// Views that are neither the correct answer nor the tapped one fade out over 500 ms and are
		// then set GONE.
		for (int i = 0; i < fragment.optionViews.size(); i++) {
			if (!fragment.currentVerb.equals(fragment.options[i]) && view != fragment.optionViews.get(i)) {
				// hide everything except the correct answer and the clicked view
				final int position = i;
				fragment.optionViews.get(i).animate().alpha(0.0F).setDuration(500).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						fragment.optionViews.get(position).setVisibility(View.GONE);
					}
				});
			}
		}

		if (validAnswer) {
			SoundPlayer.getInstance().playCorrectSound();
			final String answerKey = fragment.options[optionIndex].getHeading();
			// With examples on, the complement becomes a button the user taps to advance, and TTS
			// speaks after 1 s without a callback. Otherwise speech with the callback starts after
			// 1 s, or the host advances after 2 s when TTS is not ready.
			if (fragment.showExamples) {
				final CharSequence complement;
				if (FourOptionsFragment.isUntagged(fragment)) {
					complement = fragment.currentVerb.getStyledExample();
				} else {
					complement = fragment.currentVerb.getDefinition();
				}
				final TextView tvComplement = (TextView) fragment.rootView.findViewById(R.id.tvComplement);
				tvComplement.setVisibility(View.VISIBLE);
				tvComplement.setText(complement);
				DimenUtils.setBackground(tvComplement, R.drawable.action_navigate);
				tvComplement.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_next_btr, 0);
				tvComplement.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Made unclickable at once so a second tap cannot post a second advance.
						tvComplement.setClickable(false);
						DimenUtils.setBackground(tvComplement, R.drawable.button_blue_off);
						fragment.handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								fragment.host.advanceOrExit();
							}
						}, 500L);
					}
				});
				if (TtsManager.isReady()) {
					fragment.handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							TtsManager.speak(answerKey, false);
						}
					}, 1000L);
				}
			} else {
				if (TtsManager.isReady()) {
					fragment.handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							TtsManager.speakWithCallback(answerKey, false, fragment.speechListener);
						}
					}, 1000L);
				} else {
					fragment.handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							fragment.host.advanceOrExit();
						}
					}, 2000L);
				}
			}
			if (FourOptionsFragment.isUntagged(fragment)) {
				fragment.promptView.setBackgroundColor(AppConfig.getResColor(R.color.green_4));
			}
			view.setBackgroundColor(AppConfig.getResColor(R.color.green_4));
		} else {
			view.setBackgroundColor(AppConfig.getResColor(R.color.red_4));
			SoundPlayer.getInstance().playFailSound();
			final CharSequence complement;
			if (FourOptionsFragment.isUntagged(fragment)) {
				complement = fragment.currentVerb.getStyledExample();
			} else {
				complement = fragment.currentVerb.getDefinition();
			}
			TextView tvComplement = (TextView) fragment.rootView.findViewById(R.id.tvComplement);
			tvComplement.setVisibility(View.VISIBLE);
			tvComplement.setText(complement);
			// Clears the background and click listener that the correct path puts on this view, so
			// tapping the complement here does nothing.
			tvComplement.setBackgroundResource(0);
			tvComplement.setOnClickListener(null);
			// After 1 s, each option whose heading matches currentVerb becomes clickable with the
			// action_correct background, and answered and canAnswer are set, so the next tap takes
			// the short branch at the top.
			fragment.handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < fragment.options.length; i++) {
						if (fragment.currentVerb.sameHeading(fragment.options[i])) {
							fragment.answered = true;
							fragment.canAnswer = true;
							fragment.optionViews.get(i).setClickable(true);
							DimenUtils.setBackground(fragment.optionViews.get(i), R.drawable.action_correct);
						}
					}
				}
			}, 1000L);
		}
	}
}

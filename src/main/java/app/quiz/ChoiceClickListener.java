package app.quiz;

import android.view.View;
import android.widget.TextView;

import com.fenlenix.pverb.R;

import app.util.ThemeManager;

/**
 * Handles a tap on a verb or particle option of a VerbExerciseFragment.
 */
public class ChoiceClickListener implements View.OnClickListener {
	public final int optionIndex;
	public final VerbExerciseFragment quiz;

	public ChoiceClickListener(VerbExerciseFragment fragment, int index) {
		this.quiz = fragment;
		this.optionIndex = index;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		// Second phase: allViews holds the correct views revealed after a wrong pick. Each tap
		// turns one green and shows its word in the example. When the last one is tapped, the
		// complement appears.
		if (!quiz.allViews.isEmpty()) {
			ThemeManager.setBackground(view, R.color.green_4);
			if (quiz.sentence != null) {
				if (quiz.verbViews.contains(view)) {
					quiz.exampleView.setText(quiz.sentence.renderWord(0));
				} else {
					quiz.exampleView.setText(quiz.sentence.renderWord(1));
				}
			}
			view.setClickable(false);
			quiz.allViews.remove(view);
			if (quiz.allViews.isEmpty()) {
				quiz.showComplement();
			}
			return;
		}

		// even indexes hold verbs, odd ones particles
		if (optionIndex % 2 == 0) {
			// One selection per group: picking another verb or particle moves the highlight.
			quiz.hintView = quiz.optionViews.get(optionIndex);
			for (int i = 0; i < quiz.verbViews.size(); i++) {
				boolean sel = quiz.verbViews.get(i) == quiz.hintView;
				ThemeManager.setBackground(quiz.verbViews.get(i), sel ? R.drawable.button_gray_on : R.drawable.action_input);
			}
		} else {
			quiz.extraView = quiz.optionViews.get(optionIndex);
			for (int i = 0; i < quiz.particleViews.size(); i++) {
				boolean sel = quiz.particleViews.get(i) == quiz.extraView;
				ThemeManager.setBackground(quiz.particleViews.get(i), sel ? R.drawable.button_gray_on : R.drawable.action_input);
			}
		}

		// Grading starts only once both a verb and a particle are chosen, and every option is
		// locked first.
		if (quiz.hintView != null && quiz.extraView != null) {
			for (int i = 0; i < quiz.optionViews.size(); i++) {
				quiz.optionViews.get(i).setClickable(false);
			}
			quiz.viewHost.setDisableButtonState(false);
			String[] answers = quiz.currentItem.getAnswers();
			boolean answerIsValid = quiz.hintView.getText().equals(answers[0]) && quiz.extraView.getText().equals(answers[1]);
			if (quiz.mode == null) {
				AppSession.getInstance().logAnswer(quiz.currentItem, "def", answerIsValid);
			} else {
				AppSession.getInstance().logAnswer(quiz.currentItem, quiz.mode, answerIsValid);
			}
			quiz.viewHost.recordAnswer(quiz.currentItem, answerIsValid);
			TextView correctVerbView = null, correctExtraView = null;
			for (int i = 0; i < quiz.verbViews.size(); ++i) {
				if (quiz.verbViews.get(i).getText().equals(answers[0])) {
					correctVerbView = quiz.verbViews.get(i);
					break;
				}
			}
			for (int i = 0; i < quiz.particleViews.size(); ++i) {
				if (quiz.particleViews.get(i).getText().equals(answers[1])) {
					correctExtraView = quiz.particleViews.get(i);
					break;
				}
			}
			// Both picks go red first; a pick that matches the answer is then repainted green.
			ThemeManager.setBackground(quiz.hintView, R.color.red_4);
			ThemeManager.setBackground(quiz.extraView, R.color.red_4);
			if (correctVerbView == quiz.hintView) {
				ThemeManager.setBackground(correctVerbView, R.color.green_4);
				if (quiz.sentence != null) {
					quiz.exampleView.setText(quiz.sentence.renderWord(0));
				}
			} else {
				// A missed correct view is made tappable and queued in allViews, which switches
				// later taps to the second phase.
				ThemeManager.setBackground(correctVerbView, R.drawable.action_correct);
				correctVerbView.setClickable(true);
				quiz.allViews.add(correctVerbView);
			}
			if (correctExtraView == quiz.extraView) {
				ThemeManager.setBackground(correctExtraView, R.color.green_4);
				if (quiz.sentence != null) {
					quiz.exampleView.setText(quiz.sentence.renderWord(1));
				}
			} else {
				ThemeManager.setBackground(correctExtraView, R.drawable.action_correct);
				correctExtraView.setClickable(true);
				quiz.allViews.add(correctExtraView);
			}
			// Only the picks and the correct views stay visible.
			for (TextView tv : quiz.optionViews) {
				if (tv != quiz.hintView && tv != quiz.extraView && tv != correctVerbView && tv != correctExtraView) {
					new StringBuilder("hide option '").append((Object) tv.getText()).append("'").toString();
					tv.setVisibility(View.GONE);
				}
			}
			if (answerIsValid) {
				SoundPlayer.getInstance().playCorrectSound();
				// Correct answer: show the complement at once if showComplementOnly is set.
				// Otherwise speak after 1 s on tablets, or refresh after 2 s.
				if (quiz.showComplementOnly) {
					quiz.showComplement();
				} else if (ScreenTracker.isTabletMode()) {
					quiz.handler.postDelayed(new SpeakRunnable(quiz, quiz.currentItem.getKey()), 1000L);
				} else {
					quiz.handler.postDelayed(new RefreshRunnable(quiz), 2000L);
				}
			} else {//answer is invalid
				// A wrong answer does not advance; the quiz goes on through the second-phase taps.
				SoundPlayer.getInstance().playFailSound();
			}
		}
	}
}

package app.quiz;

import android.view.View;
import android.widget.TextView;

import com.fenlenix.pverb.R;

import app.util.DimenUtils;

/**
 * Handles a tap on a verb or particle option of a ExerciseFragment.
 */
public class ChoiceClickListener implements View.OnClickListener {
	public final int optionIndex;
	public final ExerciseFragment quiz;

	public ChoiceClickListener(ExerciseFragment fragment, int index) {
		this.quiz = fragment;
		this.optionIndex = index;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		// Second phase: pendingCorrectViews holds the correct views revealed after a wrong pick. Each tap
		// turns one green and shows its word in the example. When the last one is tapped, the
		// complement appears.
		if (!quiz.pendingCorrectViews.isEmpty()) {
			DimenUtils.setBackground(view, R.color.green_4);
			if (quiz.sentence != null) {
				if (quiz.verbViews.contains(view)) {
					quiz.exampleView.setText(quiz.sentence.renderWord(0));
				} else {
					quiz.exampleView.setText(quiz.sentence.renderWord(1));
				}
			}
			view.setClickable(false);
			quiz.pendingCorrectViews.remove(view);
			if (quiz.pendingCorrectViews.isEmpty()) {
				quiz.showComplement();
			}
			return;
		}

		// even indexes hold verbs, odd ones particles
		if (optionIndex % 2 == 0) {
			// One selection per group: picking another verb or particle moves the highlight.
			quiz.firstChoiceView = quiz.optionViews.get(optionIndex);
			for (int i = 0; i < quiz.verbViews.size(); i++) {
				boolean sel = quiz.verbViews.get(i) == quiz.firstChoiceView;
				DimenUtils.setBackground(quiz.verbViews.get(i), sel ? R.drawable.button_gray_on : R.drawable.action_input);
			}
		} else {
			quiz.secondChoiceView = quiz.optionViews.get(optionIndex);
			for (int i = 0; i < quiz.particleViews.size(); i++) {
				boolean sel = quiz.particleViews.get(i) == quiz.secondChoiceView;
				DimenUtils.setBackground(quiz.particleViews.get(i), sel ? R.drawable.button_gray_on : R.drawable.action_input);
			}
		}

		// Grading starts only once both a verb and a particle are chosen, and every option is
		// locked first.
		if (quiz.firstChoiceView != null && quiz.secondChoiceView != null) {
			for (int i = 0; i < quiz.optionViews.size(); i++) {
				quiz.optionViews.get(i).setClickable(false);
			}
			quiz.host.setDisableButtonState(false);
			String[] answers = quiz.currentItem.getKeyParts();
			boolean answerIsValid = quiz.firstChoiceView.getText().equals(answers[0]) && quiz.secondChoiceView.getText().equals(answers[1]);
			if (quiz.mode == null) {
				AppSession.getInstance().updateRankAndStats(quiz.currentItem, "def", answerIsValid);
			} else {
				AppSession.getInstance().updateRankAndStats(quiz.currentItem, quiz.mode, answerIsValid);
			}
			quiz.host.recordAnswer(quiz.currentItem, answerIsValid);
			TextView correctVerbView = null, correctParticleView = null;
			for (int i = 0; i < quiz.verbViews.size(); ++i) {
				if (quiz.verbViews.get(i).getText().equals(answers[0])) {
					correctVerbView = quiz.verbViews.get(i);
					break;
				}
			}
			for (int i = 0; i < quiz.particleViews.size(); ++i) {
				if (quiz.particleViews.get(i).getText().equals(answers[1])) {
					correctParticleView = quiz.particleViews.get(i);
					break;
				}
			}
			// Both picks go red first; a pick that matches the answer is then repainted green.
			DimenUtils.setBackground(quiz.firstChoiceView, R.color.red_4);
			DimenUtils.setBackground(quiz.secondChoiceView, R.color.red_4);
			if (correctVerbView == quiz.firstChoiceView) {
				DimenUtils.setBackground(correctVerbView, R.color.green_4);
				if (quiz.sentence != null) {
					quiz.exampleView.setText(quiz.sentence.renderWord(0));
				}
			} else {
				// A missed correct view is made tappable and queued in pendingCorrectViews, which switches
				// later taps to the second phase.
				DimenUtils.setBackground(correctVerbView, R.drawable.action_correct);
				correctVerbView.setClickable(true);
				quiz.pendingCorrectViews.add(correctVerbView);
			}
			if (correctParticleView == quiz.secondChoiceView) {
				DimenUtils.setBackground(correctParticleView, R.color.green_4);
				if (quiz.sentence != null) {
					quiz.exampleView.setText(quiz.sentence.renderWord(1));
				}
			} else {
				DimenUtils.setBackground(correctParticleView, R.drawable.action_correct);
				correctParticleView.setClickable(true);
				quiz.pendingCorrectViews.add(correctParticleView);
			}
			// Only the picks and the correct views stay visible.
			for (TextView tv : quiz.optionViews) {
				if (tv != quiz.firstChoiceView && tv != quiz.secondChoiceView && tv != correctVerbView && tv != correctParticleView) {
					tv.setVisibility(View.GONE);
				}
			}
			if (answerIsValid) {
				SoundPlayer.getInstance().playCorrectSound();
				// Correct answer: show the complement at once if alwaysShowExamples is set.
				// Otherwise speak after 1 s on tablets, or refresh after 2 s.
				if (quiz.alwaysShowExamples) {
					quiz.showComplement();
				} else if (TtsManager.isReady()) {
					quiz.handler.postDelayed(new SpeakRunnable(quiz, quiz.currentItem.getHeading()), 1000L);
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

/*
 * On a tap, creates a fresh QuizFragment, makes the intro's navigator its target, and has the
 * navigator switch to it under QuizFragment.TAG, which the question screens later look up.
 */
package app.quiz;

import android.view.View;

public class PlayClickListener implements View.OnClickListener {
    public final IntroFragment introFragment;

    public PlayClickListener(IntroFragment introFragment) {
        this.introFragment = introFragment;
    }

    @Override
    public void onClick(View view) {
        WorkoutFragment navigator = this.introFragment.navigator;
        navigator.quizFragment = new QuizFragment();
        // Request code 2011 is the one WorkoutFragment.onActivityResult checks before it refreshes
        // the intro fragment.
        navigator.quizFragment.setTargetFragment(navigator, 2011);
        navigator.switchToFragment(navigator.quizFragment, true, QuizFragment.TAG);
    }
}

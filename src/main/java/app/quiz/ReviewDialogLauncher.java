package app.quiz;

import android.view.View;

public class ReviewDialogLauncher implements View.OnClickListener {
    public final IntroFragment trainerFragment;

    public ReviewDialogLauncher(IntroFragment trainerFragment) {
        this.trainerFragment = trainerFragment;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        WorkoutFragment navigator = this.trainerFragment.navigator;
        navigator.reviewDialog = new QuizFragment();
        // Request code 2011 is the one WorkoutFragment.onActivityResult checks before it refreshes
        // the intro fragment.
        navigator.reviewDialog.setTargetFragment(navigator, 2011);
        navigator.switchToFragment(navigator.reviewDialog, true, QuizFragment.TAG);
    }
}

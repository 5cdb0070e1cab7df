/*
 * Hosts the workout screen. It inflates a container, places an IntroFragment in it on first
 * creation and swaps other fragments into that container through switchToFragment. As the
 * QuizFragment callback it handles the end of a session: it submits the score and, when conditions
 * allow, schedules a review prompt on the MainActivity handler. Returning from request code 2011
 * refreshes the intro view.
 */
package app.quiz;

import android.animation.Animator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;

public class WorkoutFragment extends Fragment implements QuizFragment.QuizCallback {
    public static final String LOG_TAG = WorkoutFragment.class.getSimpleName();
    public static final String STACK_TAG = "workout";
    public IntroFragment introFragment;
    public View rootView;
    public QuizFragment quizFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2011 && this.introFragment != null) {
            this.introFragment.refreshView();
        }
    }

    public void switchToFragment(Fragment fragment, boolean addToBackStack, String tag) {
        try {
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            // On Lollipop and later the transaction uses empty animators, leaving motion to
            // onCreateAnimator overrides such as this class's. Older releases use the XML
            // fade-slide animators for enter, exit and back-stack pop.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transaction.setCustomAnimations(R.animator.oa_empty, R.animator.oa_empty);
            } else {
                transaction.setCustomAnimations(R.animator.oa_fade_slide_from_right, R.animator.oa_fade_slide_to_left, R.animator.oa_fade_slide_from_left, R.animator.oa_fade_slide_to_right);
            }
            transaction.replace(R.id.f_trainer_f_container, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            // Allows the commit after state has been saved, at the cost of losing this change if
            // the activity is restored.
            transaction.commitAllowingStateLoss();
        } catch (NullPointerException e) {
            AppConfig.logError(LOG_TAG, "switchToFragment", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AppConfig.createFragmentAnimator(enter);
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.f_trainer, container, false);

        // On recreation the framework restores the intro fragment itself, so it is looked up by
        // tag; adding it again would duplicate it.
        if (savedInstanceState == null) {
            this.introFragment = new IntroFragment();
            getActivity().getFragmentManager().beginTransaction().replace(R.id.f_trainer_f_container, this.introFragment, IntroFragment.TAG).commit();
        } else {
            this.introFragment = (IntroFragment)getActivity().getFragmentManager().findFragmentByTag(IntroFragment.TAG);
        }

        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSessionEnd() {
        AppSession.getInstance().submitScore();
        MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            // Proceeds only when no prompt is pending, at least 31 days have passed since the last
            // prompt, no crash is recorded and ProgressManager counts more than 100 entries.
            if (activity.pendingRunnable == null && AppConfig.shouldShowReviewDialog() && !AppConfig.isAppCrashed() && ProgressManager.getInstance().getTotalCount() > 100) {
                DeferredFragmentAdder fragmentAdder = new DeferredFragmentAdder(activity);
                // Storing the runnable in pendingRunnable blocks further scheduling while this one
                // waits; it runs after 5 s.
                activity.pendingRunnable = fragmentAdder;
                activity.handler.postDelayed(fragmentAdder, 5000);
            }
        }
    }
}

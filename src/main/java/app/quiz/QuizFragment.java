/*
 * Runs one quiz session. onCreate fills termBag with the due questions, and onCreateView builds
 * the toolbar and progress view and shows the first question. The question screens call
 * advanceOrExit through the shared handler, which moves the cursor, alternates the screen type and
 * ends the session when the bag runs out. The score is kept here and written back to
 * ProgressManager only at the end.
 */
package app.quiz;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.core.util.Bag;
import app.util.DimenUtils;

import com.fenlenix.pverb.R;
import com.fenlenix.pverb.StatMatchProgress;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One quiz session over the questions due when it starts. Each question is shown by a
 * FourOptionsFragment or an ExerciseFragment in R.id.f_quiz_container. Those screens are added to the
 * activity's FragmentManager off the back stack, find this fragment by TAG and post to its
 * handler. The target fragment must implement QuizCallback.
 */
public class QuizFragment extends Fragment {
	public static final String TAG = QuizFragment.class.getSimpleName();

	public interface QuizCallback {
		void onSessionEnd();
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so posted work runs on that
	 * thread.
	 */
	public Handler handler = new Handler();
	/**
	 * Filled once in onCreate; its index starts at 0 and advanceOrExit moves it.
	 */
	public Bag<Question> termBag = new Bag<Question>();
	/**
	 * The total of ProgressManager, kept up to date with every level change of the session.
	 */
	public int score;
	public StatMatchProgress progress;
	/**
	 * Time in ms of the last tap on the disable item.
	 */
	public long lastDisableTapTime;
	public MenuItem disableItem;
	public Fragment questionFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoundPlayer.getInstance();
		// Auto-add tops a session up to 17 questions, so at most 17 of the due ones are taken.
		int now = AppSession.getInstance().getServerTime();
		ArrayList<Question> due = new ArrayList<Question>();
		for (Question q : ProgressManager.getInstance().verbs.values()) {
			if (q.isDueAt(now)) {
				due.add(q);
			}
		}
		// Shuffling first makes the 17 taken a random subset, e.g. 40 due questions give 17 and 5
		// give 5.
		Collections.shuffle(due, DimenUtils.random);
		termBag.items.addAll(due.subList(0, Math.min(17, due.size())));
		score = ProgressManager.getInstance().getTotalCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.f_quiz, container, false);
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.f_quiz);
		toolbar.setOnMenuItemClickListener(new DisableMenuClickListener(this));
		disableItem = toolbar.getMenu().findItem(R.id.miDisable);
		progress = (StatMatchProgress) rootView.findViewById(R.id.vStatMatchProgress);
		progress.setQuestions(termBag);
		// With nothing due the session ends at once.
		if (termBag.current() != null) {
			showQuestion();
		} else {
			advanceOrExit();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The question screen leaves with the session, also when Back ends it early, and so do the
		// callbacks it posted.
		handler.removeCallbacksAndMessages(null);
		// isAdded skips a screen that was never committed or has already gone.
		if (questionFragment != null && questionFragment.isAdded()) {
			getActivity().getFragmentManager().beginTransaction().remove(questionFragment).commitAllowingStateLoss();
		}
		super.onDestroyView();
	}

	/**
	 * Shows termBag.current(): even positions on the four-phrase screen, odd ones on the verb and
	 * particle grid.
	 */
	public void showQuestion() {
		setDisableButtonState(true);
		String tag;
		if (termBag.index % 2 == 0) {
			questionFragment = new FourOptionsFragment();
			tag = FourOptionsFragment.TAG;
		} else {
			questionFragment = new ExerciseFragment();
			tag = ExerciseFragment.TAG;
		}
		// replace drops the previous question screen from the container, and
		// commitAllowingStateLoss keeps a late post after the state is saved from throwing.
		getActivity().getFragmentManager().beginTransaction().replace(R.id.f_quiz_container, questionFragment, tag).commitAllowingStateLoss();
	}

	/**
	 * A right answer moves the question one level up, to at most 9; a wrong one sets level 3.
	 * Either way its review time restarts now.
	 */
	public void recordAnswer(Question q, boolean ok) {
		int before = q.getLevelOffset();
		q.schedule.lastReviewTime = Question.ReviewSchedule.nowSeconds() - 3;
		// E.g. a right answer at level 5 gives 6 and at level 9 stays 9, while any wrong answer
		// gives 3, even from level 1.
		q.setLevel(ok ? Math.min(9, q.schedule.level + 1) : 3);
		// The offset is read before and after setLevel, so before must be taken first; score moves
		// by the difference.
		score += q.getLevelOffset() - before;
		progress.update(ok);
	}

	public void setDisableButtonState(boolean enabled) {
		disableItem.setEnabled(enabled);
	}

	/**
	 * Shows the next question. After the last one the session leaves the back stack, and the
	 * target submits the score and refreshes the intro.
	 */
	public void advanceOrExit() {
		// A screen's delayed callback can still arrive after the session has gone.
		if (!isAdded()) {
			return;
		}
		if (termBag.hasNext()) {
			progress.startSlide();
			termBag.next();
			showQuestion();
			return;
		}
		// Written only at the end of the session; onDestroyView does not write it, so a session
		// left early does not update it from this class.
		ProgressManager.getInstance().totalCount = score;
		// Pops the entry named TAG and every entry above it; if no entry has that name, nothing is
		// popped.
		getActivity().getFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// target must be non-null and implement QuizCallback; onSessionEnd runs before the result
		// callback.
		Fragment target = getTargetFragment();
		((QuizCallback) target).onSessionEnd();
		target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
	}
}

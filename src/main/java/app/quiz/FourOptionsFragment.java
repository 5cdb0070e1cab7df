/*
 * Builds one multiple-choice question from the host QuizFragment's current term. It gathers up to
 * three other questions near the term's difficulty and shuffles them with the term into four
 * option views. The prompt is either the definition or a cloze example. Taps reach
 * AnswerClickListener with their slot index, and the nested speech listener later calls
 * host.advanceOrExit through the host's handler to move on. The host must already be in the
 * activity's FragmentManager under QuizFragment.TAG, or the screen pops itself.
 */
package app.quiz;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.DimenUtils;

import com.fenlenix.pverb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One four-option question screen. It runs inside the QuizFragment found by tag and uses that
 * fragment's handler, so delayed runnables posted here run on the host's handler.
 */
public final class FourOptionsFragment extends Fragment {
	
	public static final String TAG = FourOptionsFragment.class.getSimpleName();
	
	/**
	 * Set in onCreateView; all later work, including the speech callbacks, goes through it.
	 */
	public QuizFragment host;
	public Question currentVerb;
	public ArrayList<TextView> optionViews;
	public TextView promptView;
	public TextView synonymsView;
	/**
	 * Set only when the prompt is an example, to the first element of the example pair, and null
	 * for definition prompts.
	 */
	public String mode;
	/**
	 * Four slots, matching the four option views. A null slot ignores taps.
	 */
	public Question[] options = new Question[4];
	public View rootView;
	public Handler handler;
	/**
	 * Read from preferences each time the view is created, with a default of false.
	 */
	public boolean showExamples;
	/**
	 * Null unless the prompt is a cloze example.
	 */
	public ExerciseFragment.ClozeSentence sentence;
	public boolean answered = false;
	public boolean canAnswer = true;
	/**
	 * A null mode marks the untagged quiz, which shows long texts and logs as "def".
	 */
	public static boolean isUntagged(FourOptionsFragment f) {
		return f.mode == null;
	}

	public FourOptionsFragment() {
		super();
	}

	/**
	 * Samples floor(n^0.33)+1 candidates from all, looking for a score near target. For example,
	 * 64 verbs give 3+1 = 4 draws and 1000 give 9+1 = 10 (pickClosestVerb caps this at 11).
	 * Returns true only when it adds the pick to verbs: its key must be new, and its text minus
	 * the last two characters must match none of the answers. Text shorter than two characters
	 * throws.
	 */
	public final boolean pickNewVerb(List<Question> verbs, ArrayList<Question> all, String[] answers, float target) {
		double root = Math.pow(all.size(), 0.33);
		int draws = (int) Math.floor(root) + 1;
		Question verb = ProgressManager.pickClosestVerb(all, draws, target);
		String text = verb.key;
		boolean found = false;
		// Duplicates are judged by heading, not by key, so two entries with the same heading count
		// as one option.
		for (Question t : verbs) {
			if (t.getHeading().equals(verb.getHeading())) {
				found = true;
				break;
			}
		}
		if (!found) {
			// The key's last two characters are dropped before comparing, e.g. a key "xy01" is
			// compared as "xy".
			String baseKey = text.substring(0, text.length() - 2);
			boolean dupeAnswers = false;
			// answers is null when the current term has no similar words, and then only the
			// heading check applies.
			if (answers != null) {
				for (String answerText : answers) {
					if (baseKey.equals(answerText)) {
						dupeAnswers = true;
						break;
					}
				}
			}
			if (!dupeAnswers) {
				verbs.add(verb);
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		FragmentManager fm = getActivity().getFragmentManager();
		host = (QuizFragment) fm.findFragmentByTag(QuizFragment.TAG);
		// Without the host the screen cannot work, so it is popped instead of shown.
		if (host == null) {
			fm.popBackStack();
			return null;
		}
		// Because the host's handler is shared, QuizFragment.onDestroyView can cancel this
		// screen's pending callbacks with a single call.
		handler = host.handler;
		rootView = inflater.inflate(R.layout.fu_4opts, container, false);
		promptView = (TextView) rootView.findViewById(R.id.tvPrompt);
		synonymsView = (TextView) rootView.findViewById(R.id.tvSynonyms);
		optionViews = new ArrayList<TextView>();
		optionViews.add((TextView) rootView.findViewById(R.id.tvOpt1));
		optionViews.add((TextView) rootView.findViewById(R.id.tvOpt2));
		optionViews.add((TextView) rootView.findViewById(R.id.tvOpt3));
		optionViews.add((TextView) rootView.findViewById(R.id.tvOpt4));
		// Each listener gets its slot index 0 to 3, which matches options[i].
		for (int i=0; i< 4; i++) {
			optionViews.get(i).setOnClickListener(new AnswerClickListener(FourOptionsFragment.this, i));
		}
		showExamples = AppConfig.getBoolPref(getString(R.string.pref_key_always_show_examples), false);

		// The session's current question with three other phrases. Its similar words fit too, so
		// they are never offered. The tries are capped, and a short list leaves empty slots.
		currentVerb = host.termBag.current();
		ArrayList<Question> all = new ArrayList<Question>(ProgressManager.getInstance().verbs.values());
		// Splits on commas and the whitespace around them, e.g. "a , b" gives "a" and "b".
		String[] answers = currentVerb.similarWords == null ? null : currentVerb.similarWords.split("\\s*,\\s*");
		List<Question> picked = new ArrayList<Question>();
		picked.add(currentVerb);
		for (int tries = 0; picked.size() < 4 && tries < 99; tries++) {
			// The current term's difficulty is the target, so the options tend to be close to its
			// level.
			pickNewVerb(picked, all, answers, currentVerb.difficulty);
		}
		// Shuffling after picking lets the right answer land in any of the four slots.
		Collections.shuffle(picked, DimenUtils.random);
		int len0 = 0, len1 = 0;
		for (int i = 0; i < 4; i++) {
			if (i < picked.size()) {
				options[i] = picked.get(i);
				optionViews.get(i).setText(options[i].getHeading());
				// len0 and len1 end as the longest first and second key parts among the shown
				// options, and they size the cloze gaps so that every option fits.
				String[] parts = options[i].getKeyParts();
				len0 = Math.max(len0, parts[0].length());
				len1 = Math.max(len1, parts[1].length());
			} else {
				// A missing option hides its view, and its options slot stays null.
				optionViews.get(i).setVisibility(View.GONE);
			}
		}
		// A coin picks the prompt: the definition, or an example with gaps as wide as the longest
		// verb and particle on offer.
		if (DimenUtils.random.nextBoolean()) {
			promptView.setText(currentVerb.getDefinition());
		} else {
			Pair<String, String> example = currentVerb.nextExamplePair();
			mode = example.first;
			sentence = new ExerciseFragment.ClozeSentence(example.second, len0, len1);
			promptView.setText(sentence.text);
		}
		// Synonyms show in both prompt modes.
		synonymsView.setText(currentVerb.synonyms);

		return rootView;
	}

	/**
	 * Held per screen, so its errorReported flag persists across all the callbacks of one
	 * utterance.
	 */
	public QuizSpeechListener speechListener = new QuizSpeechListener();

	/**
	 * Advances the quiz once speech ends or fails. errorReported is reset on each start and keeps
	 * the two onError overloads from advancing twice for one utterance.
	 */
	public class QuizSpeechListener extends UtteranceProgressListener {
		public boolean errorReported;

		@Override
		public void onDone(String utteranceId) {
			// Work is posted through the handler so advanceOrExit runs on the handler's thread,
			// not the speech callback thread. Tablets advance at once, others after 1 s.
			if (TtsManager.isReady()) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// speech done, move to next question
						host.advanceOrExit();
					}
				});
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// speech done, move to next question
						host.advanceOrExit();
					}
				}, 1000L);
			}
		}

		@Override
		public void onError(String utteranceId) {
			if (!errorReported) {
				errorReported = true;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// speech failed, just move on
						host.advanceOrExit();
					}
				}, 1000L);
			}
		}

		@Override
		public void onStart(String utteranceId) {
			// Resetting here means a later utterance can again advance on error.
			errorReported = false;
		}

		@Override
		public void onError(String utteranceId, int errorCode) {
			if (!errorReported) {
				errorReported = true;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// speech failed, just move on
						host.advanceOrExit();
					}
				}, 1000L);
			}
		}
	}
}

/*
 * Shows one quiz exercise: an example sentence with its verb and particle blanked out, above a
 * verb column and a particle column of up to four options each. onCreateView takes the handler and
 * current question from the session fragment, draws other options through addRandomItem and builds
 * a ClozeSentence whose blanks are sized to the longest options. Each option view gets a
 * ChoiceClickListener with this fragment and its index. renderWord fills a blank in green, and
 * showComplement and SpeechListener end the exercise by asking the session to advance.
 */
package app.quiz;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DimenUtils;

import com.fenlenix.pverb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExerciseFragment extends Fragment {
	public static final String TAG = ExerciseFragment.class.getSimpleName();
	
    public static Pattern
		SEPARATOR_PATTERN = Pattern.compile("[|]+"),
		GAP_PATTERN = Pattern.compile("(_[\\w]+)");
	
	public static int 
		GRAY_SPAN = 101, MONOSPACE_SPAN = 102, GREEN_SPAN = 103;

    /**
     * Holds an example with its two marked words cut out: words[i] is the answer of gap i, and
     * points[i] is its start (x) and exclusive end (y) in text.
     */
    public static class ClozeSentence {
    	
    	public Point[] points = new Point[] {new Point(), new Point()};
		public String[] words = new String[2];
		public SpannableStringBuilder text;
		
		public ClozeSentence(String question, int len0, int len1) {
			Matcher matcher = GAP_PATTERN.matcher(question);
			matcher.find();
			int idx = matcher.start();
			words[0] = matcher.group(1).substring(1);
			// new String(new char[n]).replace('\0', '|') makes n pipes; this gap is two wider than
			// the longer of len0 and its own word, so that word always fits.
			question = matcher.replaceFirst(new String(new char[Math.max(len0, words[0].length()) + 2]).replace('\0', '|'));
			
			matcher = GAP_PATTERN.matcher(question);
			String second = new String(new char[len1 + 2]).replace('\0', '|');
			// Searching from idx starts at the first gap, which is now pipes and no longer
			// matches, so this finds the second marked word; replaceFirst rescans from the start
			// and also reaches that word first.
			matcher.find(idx);
			words[1] = matcher.group(1).substring(1);
			question = matcher.replaceFirst(second);
						
			// Pipes become non-breaking spaces one for one, so offsets found in question hold in
			// text. For "I _give _up now" with len0 4 and len1 3, question is "I |||||| |||||
			// now", which gives points (2,8) and (9,14), both grey and monospace.
			text = new SpannableStringBuilder(question.replace('|', '\u00A0'));
	    	int idxSpan = 0;
			for (matcher = SEPARATOR_PATTERN.matcher(question); matcher.find(); ++idxSpan) { 
				final int start = matcher.start(), end = matcher.end(); 
				points[idxSpan].set(start, end);
			    text.setSpan(createSpan(GRAY_SPAN), start, end, Spanned.SPAN_COMPOSING | Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			    text.setSpan(createSpan(MONOSPACE_SPAN), start, end, Spanned.SPAN_COMPOSING | Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		/**
		 * Only GRAY_SPAN and GREEN_SPAN are tested; any other code, MONOSPACE_SPAN included, gives
		 * the monospace typeface.
		 */
		public Object createSpan(int style) {
			if (style == GRAY_SPAN) {
				return new BackgroundColorSpan(AppConfig.getResColor(R.color.gray_2));
			} else if (style == GREEN_SPAN) {
				return new BackgroundColorSpan(AppConfig.getResColor(R.color.green_2));
			} else
				return new TypefaceSpan("monospace");
		}
		
		/**
		 * Centres the answer in a run of non-breaking spaces as wide as the gap (width 6 and
		 * "give" give space 1), then swaps it in and colours it green. The replacement keeps the
		 * gap's length, so the other gap's points stay valid.
		 */
		public final SpannableStringBuilder renderWord(int which) {
			int width = this.points[which].y - this.points[which].x;
			StringBuilder gap = new StringBuilder(new String(new char[width]).replace('\0', '\u00A0')); 
			String word = words[which]; int len = word.length();
			int space = (width - len) /2;

			gap.replace(space, space + len, word);
			text = text.replace(points[which].x, points[which].y, gap);
			text.setSpan(this.createSpan(GREEN_SPAN), points[which].x, points[which].y, Spanned.SPAN_COMPOSING | Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			return text;
		}
    }
    
	/**
	 * Turns the end or failure of speech output into an advanceOrExit call posted to the host's
	 * handler, since these callbacks can come from another thread. pendingError is set by the
	 * first error and cleared by onStart, so repeated errors for one utterance schedule only one
	 * advance.
	 */
	public class SpeechListener extends UtteranceProgressListener {
		
		public boolean pendingError;

		@Override
		public void onStart(String utteranceId) {
			pendingError = false;
		}
		
		@Override
		public void onError(String utteranceId) {
			if (!pendingError) {
				pendingError = true;
				handler.postDelayed(new Runnable() { public void run() {
					host.advanceOrExit();
				}}, 1000);
			}
		}		
		
		@Override
		public void onError(String utteranceId, int errorCode) {
			if (!pendingError) {
				pendingError = true;
				handler.postDelayed(new Runnable() { public void run() {
					host.advanceOrExit();
				}}, 1000);
			}			
		}

		@Override
		public void onDone(String utteranceId) {
	    	if (TtsManager.isReady()) {
	    		handler.post(new Runnable() { public void run() {
	    			host.advanceOrExit();
	    		}});
			} else {
				handler.postDelayed(new Runnable() { public void run() {
					host.advanceOrExit();
				}}, 1000);				
			}
		}
	}
	
	public boolean alwaysShowExamples;

	public View rootView;
	public TextView exampleView, synonymsView;
	public ArrayList<TextView> pendingCorrectViews, optionViews, verbViews, particleViews;
	public TextView firstChoiceView, secondChoiceView;
	public ClozeSentence sentence;
	public Question currentItem;
	public SpeechListener listener = new SpeechListener();
	/**
	 * This is the first value of the example pair; showComplement shows the definition when it is
	 * null and the styled example otherwise.
	 */
	public String mode;
	public QuizFragment host;
	public Handler handler;
	
	public LinearLayout
		columnMain,
		columnParticles;
	
	// Shows the answer, speaks it when speech is enabled and lets a tap move on.
	public void showComplement() {
		CharSequence complement = mode == null ? currentItem.getDefinition() : currentItem.getStyledExample();
		TextView complementView = (TextView) rootView.findViewById(R.id.tvComplement);
		complementView.setVisibility(View.VISIBLE);
		complementView.setText(complement);
		if (TtsManager.isReady()) {
			final String spoken = currentItem.getHeading();
			handler.postDelayed(new Runnable() { public void run() {
				TtsManager.speak(spoken, false);
			}}, 200);
		}
		DimenUtils.setBackground(complementView, R.drawable.action_navigate);
		complementView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the view first stops a second tap from queuing another advance.
				v.setClickable(false);
				DimenUtils.setBackground(v, R.drawable.button_blue_off);
				handler.postDelayed(new Runnable() { public void run() {
					host.advanceOrExit();
				}}, 1000);
			}
		});
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, 
			final ViewGroup container, final Bundle savedInstanceState) {

		// the hosting quiz session fragment supplies the handler
	    host = (QuizFragment) getActivity().getFragmentManager().findFragmentByTag(QuizFragment.TAG);
	    // Without the session fragment there is no handler to post to, so this screen leaves and
	    // shows no view.
	    if (host == null) {
			AppConfig.recordCrash(TAG, "parent null", "f44");
			getActivity().getFragmentManager().popBackStack();
	    	return null;
	    }
	    handler = host.handler;
		rootView = inflater.inflate(R.layout.fu_4x4opts, container, false);
		exampleView = (TextView) rootView.findViewById(R.id.tvExample);
		synonymsView = (TextView) rootView.findViewById(R.id.tvSynonyms);
		optionViews = new ArrayList<TextView>();
		verbViews = new ArrayList<TextView>();
		particleViews = new ArrayList<TextView>();
		pendingCorrectViews = new ArrayList<TextView>();
		columnMain = (LinearLayout) rootView.findViewById(R.id.llColumnMain);
		columnParticles = (LinearLayout) rootView.findViewById(R.id.llColumnParticles);
		final int size = 4;
		// optionViews interleaves the columns, verb then particle per row, so index 2i is verb row
		// i and 2i + 1 is particle row i; each ChoiceClickListener gets this index.
		for (int i = 0; i < size; ++i) {
			TextView verbView = (TextView) inflater.inflate(R.layout.el_4x4_text_verb, columnMain, false);
			optionViews.add(verbView);
			verbViews.add(verbView);
			TextView particleView = (TextView) inflater.inflate(R.layout.el_4x4_text_particle, columnParticles, false);
			optionViews.add(particleView);
			particleViews.add(particleView);
			columnMain.addView(verbView);
			columnParticles.addView(particleView);
		}
		alwaysShowExamples = AppConfig.getBoolPref(getString(R.string.pref_key_always_show_examples), false);
 
		for (int i = 0; i < optionViews.size(); ++i) {
			final ChoiceClickListener choice = new ChoiceClickListener(this, i);
			optionViews.get(i).setOnClickListener(choice);
		}

		// The session's current question and up to three others, with no verb or particle twice
		// and none that would form one of its similar words. Each column is shuffled on its own.
		currentItem = host.termBag.current();
		ArrayList<Question> all = new ArrayList<Question>(ProgressManager.getInstance().verbs.values());
		// Conflicts are comma-separated with optional spaces; null means the question has none,
		// and addRandomItem then skips that check.
		String[] conflicts = currentItem.similarWords == null ? null : currentItem.similarWords.split("\\s*,\\s*");
		List<Question> items = new ArrayList<Question>();
		Set<String> verbs = new HashSet<String>(), particles = new HashSet<String>();
		String[] parts = currentItem.getKeyParts();
		items.add(currentItem);
		verbs.add(parts[0]);
		particles.add(parts[1]);
		// Draws can be rejected, so the 99-try limit ends the loop even when fewer than four fit;
		// unused rows are hidden below.
		for (int tries = 0; items.size() < size && tries < 99; ++tries) {
			addRandomItem(items, verbs, particles, all, conflicts);
		}
		// Each accepted item adds one new verb and one new particle, so both lists match items in
		// length, which lets the row loop index particleList by verbList's size.
		List<String> verbList = new ArrayList<String>(verbs), particleList = new ArrayList<String>(particles);
		Collections.shuffle(verbList, DimenUtils.random);
		Collections.shuffle(particleList, DimenUtils.random);
		int len0 = 0, len1 = 0;
		for (int i = 0; i < size; ++i) {
			if (i < verbList.size()) {
				verbViews.get(i).setText(verbList.get(i));
				particleViews.get(i).setText(particleList.get(i));
				len0 = Math.max(len0, verbList.get(i).length());
				len1 = Math.max(len1, particleList.get(i).length());
			} else {
				verbViews.get(i).setVisibility(View.GONE);
				particleViews.get(i).setVisibility(View.GONE);
			}
		}
		// The gaps are as wide as the longest verb and particle, so they give nothing away.
		Pair<String, String> example = currentItem.nextExamplePair();
		mode = example.first;
		sentence = new ClozeSentence(example.second, len0, len1);
		exampleView.setText(sentence.text);
		synonymsView.setText(currentItem.synonyms);

		return rootView;
	}
	
	/**
	 * Adds one random question, with its verb and particle, only if neither part is on screen yet
	 * and no similar word could be formed; it returns whether it did, which onCreateView ignores.
	 */
	public boolean addRandomItem(final List<Question> options,
			final Set<String> verbs, final Set<String> particles, 
			final ArrayList<Question> all, final String[] conflicts) {
		final Question item = all.get(DimenUtils.random.nextInt(all.size()));
		final String[] vp = item.getKeyParts();
		
		// skip verbs or particles that are already used
		if (verbs.contains(vp[0]) || particles.contains(vp[1])) {
			return false;
		}
		
		if (conflicts != null) {
			for (String conflict : conflicts) {
				String[] pair;
				final int last = conflict.length() - 1;
				// A conflict ending in '*' and one more character loses those two before splitting
				// on '_', so "look_up*x" and "look_up" both give {"look", "up"}; copyOfRange pads
				// a single part with null.
				if (conflict.charAt(last - 1) == '*') {
					pair = Arrays.copyOfRange(conflict.substring(0, last - 1).split("[_]"), 0, 2);
				} else {
					pair = Arrays.copyOfRange(conflict.split("[_]"), 0, 2);
				}
				// A verb from one column can pair with any particle from the other, so the
				// candidate is rejected if it is the conflict itself, if it brings the conflict's
				// particle while its verb is shown, or if it brings the conflict's verb while its
				// particle is shown.
				if ((vp[0].equals(pair[0])) && (vp[1].equals(pair[1])) ||
					(verbs.contains(pair[0])) && (vp[1].equals(pair[1])) ||
					(particles.contains(pair[1])) && (vp[0].equals(pair[0]))) {
						return false;
				}
			}
		}
		
		options.add(item);
		verbs.add(vp[0]);
		particles.add(vp[1]);
		return true;
	}
	
}

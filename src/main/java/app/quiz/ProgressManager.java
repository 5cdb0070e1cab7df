/*
 * Holds the quiz's verb map in a lazily created static instance and lets Observable observers and
 * one ProgressListener follow it. setVerbs installs a new map, applies pendingScores as difficulty
 * overrides, resets levelColors and totalCount, and notifies both. It then calls syncProgress,
 * which attaches or detaches the remote user data listener on remoteSync according to sign-in and
 * the sync flag. A sync error reaches the listener and drops remoteSync, after which syncProgress
 * does nothing until a new DataSync is set.
 */
package app.quiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

import app.util.DimenUtils;

public class ProgressManager extends Observable implements DataSync.ResultCallback {

	public static final String TAG = ProgressManager.class.getSimpleName();
	
	public ProgressListener listener;

	public TreeMap<String, Question> verbs = new TreeMap<String, Question>();
	public TreeMap<String, Integer> levelColors;
	public Integer totalCount;
	public DataSync remoteSync;
	public static ProgressManager INSTANCE;
	private static final String PREFS_FILE_NAME = "progress";
	public static SharedPreferences prefs;
	public HashMap<String, Double> pendingScores = new HashMap<String, Double>();
	public Handler handler = new Handler();
	
	public interface ProgressListener {
		public void onProgressLoaded();
		void onVerbCountLoaded(int totalCount);
		public void onSyncFailed(int reason);
	}
	
	
	/**
	 * Each construction replaces the static prefs with the "progress" preferences file, and
	 * AppConfig.appContext must already be set.
	 */
	public ProgressManager() {
		prefs = AppConfig.appContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	public static ProgressManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ProgressManager();
		}
		return INSTANCE;
	}
	
	public void setVerbs(TreeMap<String, Question> verbs) {
		this.verbs = verbs;
		applyPendingScores();
		levelColors = null;
		totalCount = null;
		setChanged();
		notifyObservers();
		if (listener != null) {
			listener.onProgressLoaded();
		}
		syncProgress();
	}

	public void onSyncError(int error) {
		if (listener != null) {
			listener.onSyncFailed(error);
		}
		remoteSync = null;
	}
	
	/**
	 * Sums getLevelOffset over all verbs and caches the result until setVerbs or reset clears it;
	 * for example, offsets 2, 0 and 5 give 7.
	 */
	public int getTotalCount() {
		if (totalCount == null) {
			int c = 0;
			for (Question verb : verbs.values()) {
				c += verb.getLevelOffset();
			}
			totalCount = c;
		}
		return totalCount;
	}

	/**
	 * A non-null userRef marks the user data listener as attached. So it is attached at most once
	 * while signed in, and detached when the flag is off.
	 */
	public void syncProgress() {
		DataSync sync = remoteSync;
		if (sync != null) {
			String userId = AppSession.getInstance().getUid();
			if (!AppConfig.syncEnabled) {
				// sync disabled: detach the user data listener
				c.c.b.o.n connection = sync.userRef;
				if (connection != null) {
					connection.a(sync.userDataListener);
					sync.userRef = null;
				}
			} else if (AppSession.getInstance().isSignedIn() && sync.userRef == null) {
				c.c.b.o.e userRef = sync.database.b("usync").b(userId);
				c.c.b.o.a_2 dataListener = sync.userDataListener;
				userRef.a(new c.c.b.o.y.b_2(userRef.a, dataListener, userRef.a()));
				sync.userRef = userRef;
			}
		}
	}

	/**
	 * Keys missing from verbs are skipped, and pendingScores is not cleared, so each setVerbs
	 * applies it again.
	 */
	public final void applyPendingScores() {
		for (Map.Entry<String, Double> entry : pendingScores.entrySet()) {
			Question verb = verbs.get(entry.getKey());
			if (verb != null) {
				verb.difficulty = entry.getValue().floatValue();
			}
			
		}
	}

	public Map<String, Question> getVerbs() {
		return Collections.unmodifiableMap(verbs);
	}

	public static void notifyChanged(ProgressManager progressManager) {
		progressManager.setChanged();
		progressManager.notifyObservers();
	}

	/**
	 * Wipes the progress prefs and gives each verb a new ReviewSchedule, then resets the caches
	 * and notifies observers; the ProgressListener is not called.
	 */
	public void reset() {
		prefs.edit().clear().apply();
		for (Question verb : verbs.values()) {
			verb.schedule = new Question.ReviewSchedule("");
		}
		levelColors = null;
		totalCount = null;
		setChanged();
		notifyObservers();
	}

	public int countAtLevel(int level) {
		int res = 0;
		for (Question term : getVerbs().values()) {
			if (term.isDueAt(level)) {
				res++;
			}
		}
		return res;
	}

	public interface RemoteCallback {
		void onSyncReady();
	}

	/**
	 * Samples optionsCount random indexes (capped at 11, repeats possible) and keeps the one whose
	 * difficulty is nearest score. Because diff starts at 2, a sample 2 or more away never wins
	 * and index 0 is returned; for example, score 0.5 with samples of 0.9 and 0.6 picks the 0.6
	 * verb. An empty list makes nextInt throw.
	 */
	public static Question pickClosestVerb(ArrayList<Question> classifiedVerbs, int optionsCount, double score) {
		optionsCount = Math.min(optionsCount, 11);
		int size = classifiedVerbs.size();
		double diff = 2d;
		int targetIndex = 0;
		for (int i = 0; i < optionsCount; i++) {
			int index = DimenUtils.random.nextInt(size);
			float scr = classifiedVerbs.get(index).difficulty;
			double tempDiff = Math.abs(score - scr);
			if (tempDiff < diff) {
				diff = tempDiff;
				targetIndex = index;
			}
		}
		return classifiedVerbs.get(targetIndex);
	}
}

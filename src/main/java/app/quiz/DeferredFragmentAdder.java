package app.quiz;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.fenlenix.pverb.MainActivity;

public class DeferredFragmentAdder implements Runnable {
	public final MainActivity activity;

	public DeferredFragmentAdder(MainActivity target) {
		activity = target;
	}
	
	/**
	 * Adds StreakTracker without a view under its TAG. Allowing state loss and catching exceptions
	 * keeps a late run from crashing.
	 */
	@Override
	public void run() {
		try {		
			final StreakTracker tracker = new StreakTracker();
			FragmentManager fm = activity.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(tracker, StreakTracker.TAG);
			ft.commitAllowingStateLoss();				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

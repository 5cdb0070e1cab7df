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
	 * Adds ReviewDialog without a view under its TAG. Allowing state loss and catching exceptions
	 * keeps a late run from crashing.
	 */
	@Override
	public void run() {
		try {		
			final ReviewDialog reviewDialog = new ReviewDialog();
			FragmentManager fm = activity.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(reviewDialog, ReviewDialog.TAG);
			ft.commitAllowingStateLoss();				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

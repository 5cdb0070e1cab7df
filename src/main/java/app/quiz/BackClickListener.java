/*
 * Handles a click by popping the back stack of the activity holding the given about fragment.
 */
package app.quiz;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
	public final AboutFragment fragment;
	
	public BackClickListener(AboutFragment aboutFragment) {
		fragment = aboutFragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.getActivity().getFragmentManager().popBackStack();
	}
}

/*
 * Pops the activity's fragment back stack when the intro toolbar's navigation icon is tapped.
 */
package app.quiz;

import android.view.View;

public class NavigateBackListener implements View.OnClickListener {
	public final IntroFragment intro;

	public NavigateBackListener(IntroFragment intro) {
		this.intro = intro;
	}

	@Override
	public void onClick(View v) {
		intro.getActivity().getFragmentManager().popBackStack();
	}
}

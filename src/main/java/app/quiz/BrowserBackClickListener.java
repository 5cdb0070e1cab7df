/*
 * On any click, pops the top entry of the activity's fragment back stack, which closes whatever
 * screen is on top; the browser fragment is held only to reach its activity.
 */
package app.quiz;

import android.view.View;

public class BrowserBackClickListener
        implements View.OnClickListener {
    public final BrowserFragment fragment;
    public BrowserBackClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View w) {
        // Needs the fragment attached, since getActivity() is null otherwise. This pops the top
        // entry of the activity's back stack.
        this.fragment.getActivity().getFragmentManager().popBackStack();
    }
}

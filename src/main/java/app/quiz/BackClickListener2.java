package app.quiz;

import android.view.View;

public class BackClickListener2
        implements View.OnClickListener {
    public final BrowserFragment webbrowserFrag;
    public BackClickListener2(BrowserFragment fragment) {
        this.webbrowserFrag = fragment;
    }

    @Override
    public void onClick(View w) {
        // Needs the fragment attached, since getActivity() is null otherwise. This pops the top
        // entry of the activity's back stack.
        this.webbrowserFrag.getActivity().getFragmentManager().popBackStack();
    }
}

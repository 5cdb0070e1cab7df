package app.quiz;

import android.view.View;

public class BackClickListener2
        implements View.OnClickListener {
    public final BrowserFragment webbrowserFrag;
    public BackClickListener2(BrowserFragment webbrowserFrag) {
        this.webbrowserFrag = webbrowserFrag;
    }

    @Override
    public void onClick(View w) {
        final String called =
                BrowserFragment.TAG;
        // Needs the fragment attached, since getActivity() is null otherwise. This pops the top
        // entry of the activity's back stack.
        this.webbrowserFrag.getActivity().getFragmentManager().popBackStack();
    }
}

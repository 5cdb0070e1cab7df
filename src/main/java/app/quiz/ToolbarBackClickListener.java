/*
 * Returns from the grammar page by popping the activity's fragment back stack; the fragment must
 * be attached when the button is clicked.
 */
package app.quiz;

import android.view.View;

public class ToolbarBackClickListener implements View.OnClickListener {
    private final GrammarFragment fragment;

    public ToolbarBackClickListener(GrammarFragment grammarFragment) {

        this.fragment = grammarFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().getFragmentManager().popBackStack();
    }
}

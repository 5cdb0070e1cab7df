package app.quiz;

import android.view.View;

/**
 * Cycles the detail mode 0, 1, 2, 3 and back to 0, then redraws and stores it under "sp_what". The
 * tag must already hold an Integer.
 */
public class ModeToggleListener implements View.OnClickListener {

    private final BrowserFragment fragment;

    public ModeToggleListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Integer mode = (Integer) fragment.whatButton.getTag();
        mode = (mode + 1) % 4;
        fragment.whatButton.setTag(mode);
        fragment.whatButton.setText(BrowserFragment.WHAT_LABELS[mode]);

        fragment.adapter.notifyDataSetChanged();
        AppConfig.putIntPref("sp_what", mode);
    }
}

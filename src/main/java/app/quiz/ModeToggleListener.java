package app.quiz;

import android.view.View;

/**
 * Cycles the stats mode 0, 1, 2, 3 and back to 0, then redraws and stores it under "sp_what". The
 * tag must already hold an Integer.
 */
public class ModeToggleListener implements View.OnClickListener {

    private final BrowserFragment holder;

    public ModeToggleListener(BrowserFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Integer val = (Integer) holder.whatButton.getTag();
        val = (val + 1) % 4;
        holder.whatButton.setTag(val);
        holder.whatButton.setText(BrowserFragment.WHAT_LABELS[val]);

        holder.adapter.notifyDataSetChanged();
        AppConfig.putIntPref("sp_what", val);
    }
}

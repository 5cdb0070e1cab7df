/*
 * Steps the owning BrowserFragment forward one review stage. It raises owner.stageIndex, refills
 * owner.adapter with that stage's verbs, and updates both arrow buttons and the stage label's
 * colour. It mirrors LeftStageClickListener, and neither listener moves stageIndex outside 0 to 9.
 */
package app.quiz;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class RightStageClickListener implements View.OnClickListener {

    private final ImageButton rightButton;
    private final ImageButton leftButton;
    private final TextView stageLabel;
    private final BrowserFragment owner;

    public RightStageClickListener(BrowserFragment owner, ImageButton right, ImageButton left, TextView stageLabel) {
        this.owner = owner;
        this.rightButton = right;
        this.leftButton = left;
        this.stageLabel = stageLabel;
    }
    @Override
    public void onClick(View v) {
        if (owner.stageIndex < 9) {
            owner.stageIndex += 1;
            // Reaching stage 9 hides this button, as when going from 8 to 9. The left button is
            // shown again below, since the index is now above 0.
            if (owner.stageIndex>=9) {
                rightButton.setVisibility(View.INVISIBLE);
            }
            // A fresh copy of every verb is filtered, so removals filterByStage makes from the
            // list leave the map's own values untouched.
            ArrayList<Question> list = new ArrayList<Question>(ProgressManager.getInstance().getVerbs().values());
            BrowserFragment.filterByStage(list, owner.stageIndex);
            owner.adapter.clear();
            owner.adapter.addAll(list);

            owner.adapter.notifyDataSetChanged();

            leftButton.setVisibility(View.VISIBLE);
            stageLabel.setBackgroundColor(Question.ReviewSchedule.colorForLevel(owner.stageIndex));
        }
    }
}

/*
 * Steps the owning BrowserFragment back one review stage. It lowers owner.stageIndex, refills
 * owner.adapter with the verbs of that stage, and updates both arrow buttons and the stage label's
 * colour. It mirrors RightStageClickListener, and neither listener moves stageIndex outside 0 to
 * 9.
 */
package app.quiz;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class LeftStageClickListener implements View.OnClickListener {

    private final ImageButton leftButton;
    private final ImageButton rightButton;
    private final TextView stageLabel;
    private final BrowserFragment owner;

    public LeftStageClickListener(BrowserFragment owner, ImageButton left, ImageButton right, TextView stageLabel) {
        this.owner = owner;
        this.leftButton = left;
        this.rightButton = right;
        this.stageLabel = stageLabel;
    }

    @Override
    public void onClick(View v) {
        if (owner.stageIndex > 0) {
            owner.stageIndex -= 1;
            // Reaching stage 0 hides this button, as when going from 1 to 0. The right button is
            // shown again below, since the index is now under 9.
            if (owner.stageIndex<=0)  {
                leftButton.setVisibility(View.INVISIBLE);
            }
            // A fresh copy of every verb is filtered, so removals filterByStage makes from the
            // list leave the map's own values untouched.
            ArrayList<Question> list = new ArrayList<Question>(ProgressManager.getInstance().getVerbs().values());
            BrowserFragment.filterByStage(list, owner.stageIndex);
            owner.adapter.clear();
            owner.adapter.addAll(list);

            owner.adapter.notifyDataSetChanged();

            rightButton.setVisibility(View.VISIBLE);
            stageLabel.setBackgroundColor(Question.ReviewSchedule.colorForLevel(owner.stageIndex));
        }
    }
}

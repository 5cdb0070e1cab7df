/*
 * Handles toolbar clicks on the disable item of a QuizFragment. It drops the current question to
 * level 0, shifts the fragment's score by the resulting change in level offset, marks progress and
 * advances; any other item returns false.
 */
package app.quiz;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.R;

public class DisableMenuClickListener implements Toolbar.OnMenuItemClickListener {

    public final QuizFragment owner;

    public DisableMenuClickListener(QuizFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.miDisable) {
            // avoid double click/tap
            long lastTime = owner.lastDisableTapTime;
            // The new time is stored before the check, so rejected taps also restart the window:
            // after an accepted tap at 0 ms, taps at 500 and 1000 ms are both ignored.
            if ((owner.lastDisableTapTime =
                    System.currentTimeMillis()) - lastTime < 800) {
                return false;
            }
            Question q = owner.termBag.current();
            // Comparing the offset before and after setLevel gives the score change without
            // recomputing it.
            int offsetBefore = q.getLevelOffset();
            q.setLevel(0);
            int offsetChange = q.getLevelOffset() - offsetBefore; // can this be an issue with level 2 terms ???
            owner.score += offsetChange;
            owner.progress.disable();
            owner.advanceOrExit();
            return true;
        }
        return false;
    }
}

/*
 * Robolectric tests that drive the whole app from MainActivity through AppDriver, on a fixed
 * 411x891 dp xxhdpi screen so that drawn geometry repeats. Helpers turn the custom stat views into
 * taps: the mosaic and stage views are drawn first, as on a phone, and are then tapped at computed
 * cell or circle positions. The tests check that the browser opened from the mosaic or a stage,
 * stage stepping, paging of term cards, and level changes made through the card menu all agree
 * with list colours, saved preferences, spoken text and the stage counts.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PathMeasure;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.pverb.AppDriver;
import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;
import com.fenlenix.pverb.StatMosaic;
import com.fenlenix.pverb.StatStages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BrowserTest {

    /**
     * Replaced by each start(); a test can restart the app to check what is kept.
     */
    MainActivity activity;

    void start() {
        activity = AppDriver.start();
    }

    /** A finger down and up at (x, y) of the view, as a tap. */
    static void tap(View v, float x, float y) {
        // Both events share one down time, and up follows 50 ms later, well short of a long press,
        // so the view sees a tap.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        AppDriver.idle();
    }

    /** What the screen shows of the view is drawn, as the phone draws it. */
    static void draw(View v) {
        // Width and height are at least 1 because createBitmap throws on zero, e.g. before layout.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
    }

    /** Taps the mosaic cell that holds the term at termIndex (key order). */
    void tapMosaic(int termIndex) {
        StatMosaic m = (StatMosaic) AppDriver.find(activity, R.id.vStatMosaic);
        draw(m);
        // cellValues maps a cell position to a term index, so indexOf finds where termIndex is
        // drawn.
        int cell = m.cellValues.indexOf(termIndex);
        // The grid is centred in the view and the tap takes the cell's centre, e.g. with 6 columns
        // cell 8 is column 2, row 1, so x is the offset plus 2.5 cells.
        float x = (m.viewWidth - m.columnCount * m.cellSize) / 2f + (cell % m.columnCount + 0.5f) * m.cellSize;
        float y = (m.viewHeight - m.rowCount * m.cellSize) / 2f + (cell / m.columnCount + 0.5f) * m.cellSize;
        tap(m, x, y);
    }

    /**
     * Null when no browser is showing; the up-arrow checks rely on this.
     */
    BrowserFragment browser() {
        return (BrowserFragment) activity.getFragmentManager().findFragmentByTag(BrowserFragment.TAG);
    }

    /** Home → trainer → a tap on the stage circle. */
    BrowserFragment openStage(int stage) {
        AppDriver.click(activity, R.id.bWorkout);
        StatStages s = (StatStages) AppDriver.find(activity, R.id.vStatStages);
        draw(s);
        tap(s, StatStages.centers[stage].x, StatStages.centers[stage].y + s.getHeight() * 0.06f);
        return browser();
    }

    static String rowText(ListView lv, int pos, int id) {
        // Builds a fresh row with no recycled view, so the text reflects the adapter's current
        // data even for rows off screen.
        View row = lv.getAdapter().getView(pos, null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int color(View parent, int id) {
        // Expects the background to be a plain ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) parent.findViewById(id).getBackground()).getColor();
    }

    static int rowColor(ListView lv, int pos) {
        return color(lv.getAdapter().getView(pos, null, lv), R.id.ivTermStat);
    }

    @Test
    public void mosaicOpensTheBrowserAtTheTermAndTheShowModeCyclesAndIsKept() {
        start();
        // Term 4 in key order, which the list shows at position 4 of 36.
        tapMosaic(4);
        BrowserFragment b = browser();
        assertNotNull(b);
        // Opened from the mosaic, the browser has no stage, so it lists all 36 terms.
        assertNull(b.stageIndex);
        ListView lv = b.listView;
        assertEquals(36, lv.getAdapter().getCount());
        assertEquals(4, lv.getCheckedItemPosition());
        assertEquals("bring up", rowText(lv, 4, R.id.tvDef));
        // Opening on a term also speaks it.
        assertEquals("bring up", shadowOf(TtsManager.tts).getLastSpokenText());
        // Definitions start hidden in the first show mode.
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvDefinition).getVisibility());

        String[] shown = { "to stop working (of a machine or a vehicle)", "fail, stop working" };
        // Four clicks go once round the four labels: clicks 1 and 2 show the two definition texts,
        // and click 3 shows a text with no underscore.
        for (int i = 1; i <= 4; i++) {
            b.whatButton.performClick();
            assertEquals(BrowserFragment.WHAT_LABELS[i % 4], b.whatButton.getText().toString());
            if (i < 3) assertEquals(shown[i - 1], rowText(lv, 0, R.id.tvDefinition));
            if (i == 3) assertFalse(rowText(lv, 0, R.id.tvDefinition).contains("_"));
        }
        // A fifth click sets the mode reached by the first click, which the restarted app must
        // show again.
        b.whatButton.performClick();
        up((Toolbar) b.rootView.findViewById(R.id.toolbar));
        assertNull(browser());
        assertNotNull(AppDriver.find(activity, R.id.vStatMosaic));
        // Tears the activity down fully, so the next start() begins a new activity while the saved
        // settings remain.
        AppDriver.controller.pause().stop().destroy();

        start();
        tapMosaic(0);
        assertEquals("DEFINITIONS", browser().whatButton.getText().toString());
        assertEquals("to stop working (of a machine or a vehicle)", rowText(browser().listView, 0, R.id.tvDefinition));
    }

    @Test
    public void stageCircleListsOneStageAndTheArrowsStepThroughTheStages() {
        start();
        BrowserFragment b = openStage(1);
        assertNotNull(b);
        // stageIndex is an Integer, and null means no stage filter.
        assertEquals(Integer.valueOf(1), b.stageIndex);
        assertEquals(36, b.listView.getAdapter().getCount());
        View left = AppDriver.find(activity, R.id.ibLeft), right = AppDriver.find(activity, R.id.ibRight);
        TextView label = (TextView) AppDriver.find(activity, R.id.tvStageLabel);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(Question.ReviewSchedule.colorForLevel(1), color(b.rootView, R.id.tvStageLabel));

        left.performClick();
        assertEquals(Integer.valueOf(0), b.stageIndex);
        // Stage 0 holds no terms here, and the left arrow hides at the lowest stage.
        assertEquals(0, b.listView.getAdapter().getCount());
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(Question.ReviewSchedule.colorForLevel(0), color(b.rootView, R.id.tvStageLabel));
        // Clicking the hidden arrow does not go below 0.
        left.performClick();
        assertEquals(Integer.valueOf(0), b.stageIndex);

        // Nine steps from 0 reach 9, the top stage, where the right arrow hides.
        for (int i = 0; i < 9; i++) right.performClick();
        assertEquals(Integer.valueOf(9), b.stageIndex);
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        right.performClick();
        assertEquals(Integer.valueOf(9), b.stageIndex);
        assertEquals(Question.ReviewSchedule.colorForLevel(9), color(b.rootView, R.id.tvStageLabel));
        // Eight steps left from 9 return to stage 1, which lists 36 terms with break down first.
        for (int i = 0; i < 8; i++) left.performClick();
        assertEquals(36, b.listView.getAdapter().getCount());
        assertEquals("break down", rowText(b.listView, 0, R.id.tvDef));
    }

    TermViewDialog openCard(BrowserFragment b, int pos) {
        ListView lv = b.listView;
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        AppDriver.idle();
        return (TermViewDialog) activity.getFragmentManager().findFragmentByTag(TermViewDialog.TAG);
    }

    /** The toolbar's up arrow. */
    static void up(Toolbar t) {
        for (int i = 0; i < t.getChildCount(); i++) {
            // Clicks every ImageButton child, taking the navigation button to be the toolbar's
            // only one.
            if (t.getChildAt(i) instanceof ImageButton) t.getChildAt(i).performClick();
        }
        AppDriver.idle();
    }

    static View shown(TermViewDialog d) {
        return d.switcher.getCurrentView();
    }

    static String shownText(TermViewDialog d, int id) {
        return ((TextView) shown(d).findViewById(id)).getText().toString();
    }

    /** Taps a menu item the user can see. */
    static void menu(TermViewDialog d, int id) {
        // Fails the test if the item is hidden, so a hidden action cannot pass by being invoked
        // directly.
        MenuItem item = d.toolbar.getMenu().findItem(id);
        assertTrue(item.isVisible());
        d.toolbar.getMenu().performIdentifierAction(id, 0);
        AppDriver.idle();
    }

    static boolean visible(TermViewDialog d, int id) {
        return d.toolbar.getMenu().findItem(id).isVisible();
    }

    static int savedLevel(String key) {
        // Reads the level from the schedule string saved under key in ProgressManager's
        // preferences.
        return new Question.ReviewSchedule(ProgressManager.prefs.getString(key, "")).level;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void termCardPagesAndItsMenuSetsTheStageSeenInTheListAndTheTrainer() {
        start();
        BrowserFragment b = openStage(1);
        // The card opens at position 1 of stage 1's list.
        TermViewDialog d = openCard(b, 1);
        assertNotNull(d);
        assertTrue(d.getDialog().isShowing());
        assertEquals("break down", shownText(d, R.id.tvVerb));
        assertEquals("to lose control of your feelings and start crying", shownText(d, R.id.tvDef));
        View prev = d.rootView.findViewById(R.id.bPrev), next = d.rootView.findViewById(R.id.bNext);
        assertEquals(View.VISIBLE, prev.getVisibility());

        next.performClick();
        assertEquals("break in", shownText(d, R.id.tvVerb));
        // From position 1, next went to 2 and these two prevs reach 0, the first card, where both
        // prev controls hide.
        prev.performClick();
        prev.performClick();
        assertEquals("break down", shownText(d, R.id.tvVerb));
        assertEquals("to stop working (of a machine or a vehicle)", shownText(d, R.id.tvDef));
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.INVISIBLE, d.rootView.findViewById(R.id.ibPrev).getVisibility());

        // stage 1: Add and Disable offered, no colour
        assertTrue(visible(d, R.id.miAdd) && visible(d, R.id.miDisable) && !visible(d, R.id.miRemove));
        assertEquals(Color.TRANSPARENT, color(shown(d), R.id.vStageColor));
        // Add raises stage 1 to 2 and saves it at once under the term's key.
        menu(d, R.id.miAdd);
        assertEquals(2, savedLevel("break_down01"));
        assertTrue(visible(d, R.id.miRemove) && !visible(d, R.id.miAdd));
        assertEquals(Question.ReviewSchedule.colorForLevel(2), color(shown(d), R.id.vStageColor));

        next.performClick();
        // Disable sets level 0 and leaves only Add visible.
        menu(d, R.id.miDisable);
        assertEquals(0, savedLevel("break_down02"));
        assertTrue(visible(d, R.id.miAdd) && !visible(d, R.id.miDisable) && !visible(d, R.id.miRemove));

        next.performClick();
        menu(d, R.id.miAdd);
        // Add and then Remove return the term to level 1.
        menu(d, R.id.miRemove);
        assertEquals(1, savedLevel("break_in01"));
        prev.performClick();
        assertEquals("break down", shownText(d, R.id.tvVerb));
        // Back on the disabled card, it still offers Add and not Disable.
        assertTrue(visible(d, R.id.miAdd) && !visible(d, R.id.miDisable));

        up(d.toolbar);
        assertNull(activity.getFragmentManager().findFragmentByTag(TermViewDialog.TAG));
        ListView lv = b.listView;
        // Back in the list, rows 0 to 2 show the levels 2, 0 and 1 that were just set.
        assertEquals(Question.ReviewSchedule.colorForLevel(2), rowColor(lv, 0));
        assertEquals(Question.ReviewSchedule.colorForLevel(0), rowColor(lv, 1));
        assertEquals(Question.ReviewSchedule.colorForLevel(1), rowColor(lv, 2));
        // a step to stage 2: the card opens on that stage's list
        AppDriver.find(activity, R.id.ibRight).performClick();
        // Stage 2 now holds only the one added term.
        assertEquals(1, lv.getAdapter().getCount());
        d = openCard(b, 0);
        assertEquals("break down", shownText(d, R.id.tvVerb));
        assertTrue(visible(d, R.id.miRemove));
        // A one-item list has no next card.
        assertEquals(View.INVISIBLE, d.rootView.findViewById(R.id.bNext).getVisibility());
        up(d.toolbar);

        up((Toolbar) b.rootView.findViewById(R.id.toolbar));
        assertNull(browser());
        draw(AppDriver.find(activity, R.id.vStatStages));
        // drawn again, the labels' arc is laid anew, not added to the last one
        assertFalse(new PathMeasure(StatStages.arcPath, false).nextContour());
        // The counts add up to the 36 terms: one disabled, 34 left at stage 1 and one added to
        // stage 2.
        assertEquals(1, StatStages.counts[0]);
        assertEquals(34, StatStages.counts[1]);
        assertEquals(1, StatStages.counts[2]);
    }

    static int label(View parent) {
        Drawable dr = ((ImageView) parent.findViewById(R.id.ivMeaning)).getDrawable();
        // Returns 0 when the row has no meaning label, and otherwise the resource id the drawable
        // was made from.
        return dr == null ? 0 : shadowOf(dr).getCreatedFromResId();
    }

    @Test
    public void lastTermCardMeaningLabelsUsageExamplesAndSpeech() {
        start();
        // Term 35 is the last of 36, so the list scrolls to the end.
        tapMosaic(35);
        BrowserFragment b = browser();
        ListView lv = b.listView;
        assertEquals(35, lv.getCheckedItemPosition());
        assertEquals(35, lv.getLastVisiblePosition());
        // The two break down entries get labels i and ii, and break in at row 2 has none.
        assertEquals(R.mipmap.lbl_term_meaning_i, label(lv.getAdapter().getView(0, null, lv)));
        assertEquals(R.mipmap.lbl_term_meaning_ii, label(lv.getAdapter().getView(1, null, lv)));
        assertEquals(0, label(lv.getAdapter().getView(2, null, lv)));

        TermViewDialog d = openCard(b, 35);
        assertEquals("work out", shownText(d, R.id.tvVerb));
        assertEquals(R.mipmap.lbl_term_meaning_ii, label(shown(d)));
        assertEquals(View.INVISIBLE, d.rootView.findViewById(R.id.bNext).getVisibility());
        assertEquals(View.INVISIBLE, d.rootView.findViewById(R.id.ibNext).getVisibility());
        assertEquals("solve \u2022 figure out", shownText(d, R.id.tvSyn));
        TextView usage = (TextView) shown(d).findViewById(R.id.tvUsage);
        assertEquals("work sth out \u2022 work out sth", usage.getText().toString());
        Spanned sp = (Spanned) usage.getText();
        // Two grey spans, the first covering "sth", mark the placeholders in the usage patterns.
        ForegroundColorSpan[] grey = sp.getSpans(0, sp.length(), ForegroundColorSpan.class);
        assertEquals(2, grey.length);
        assertEquals("sth", sp.subSequence(sp.getSpanStart(grey[0]), sp.getSpanEnd(grey[0])).toString());

        String ex = shownText(d, R.id.tvExample);
        // One tap on the example area shows a different example and a second tap brings back the
        // first, so this term cycles through two examples.
        shown(d).findViewById(R.id.rlExample).performClick();
        assertFalse(ex.equals(shownText(d, R.id.tvExample)));
        shown(d).findViewById(R.id.rlExample).performClick();
        assertEquals(ex, shownText(d, R.id.tvExample));

        // Tapping the verb speaks it.
        shown(d).findViewById(R.id.tvVerb).performClick();
        assertEquals("work out", shadowOf(TtsManager.tts).getLastSpokenText());

        // Paging back to the first work out entry shows label i and brings back next; paging
        // forward hides next again on the last card.
        d.rootView.findViewById(R.id.bPrev).performClick();
        assertEquals(R.mipmap.lbl_term_meaning_i, label(shown(d)));
        assertEquals(View.VISIBLE, d.rootView.findViewById(R.id.bNext).getVisibility());
        d.rootView.findViewById(R.id.bNext).performClick();
        assertEquals(View.INVISIBLE, d.rootView.findViewById(R.id.bNext).getVisibility());
    }
}

/*
 * Robolectric tests that drive MainActivity's home screen through AppDriver and check what the
 * user sees: the nickname field, the two leaderboard lists, the rank panel with its invite flow,
 * the rank level, and a tap on a mosaic cell. The helpers work on state that lives for the whole
 * process. learn edits levels in ProgressManager's verbs map, and reopen rebuilds the activity so
 * the home screen reads those levels again. submitScore writes an entry, which serverValue reads
 * back from SyncHelper's root. Toasts and analytics events are read through ShadowToast and
 * ShadowLog.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenix.aux.StatRankBar;
import com.fenlenix.pverb.AppDriver;
import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;
import com.fenlenix.pverb.StatMosaic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The home screen's nickname, leaderboards, rank panel with invite, and mosaic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeScreenTest {

    /** Types into the nickname field and presses the keyboard's Done key. */
    static void enterNickname(MainActivity activity, String text) {
        EditText field = (EditText) AppDriver.find(activity, R.id.etNickname);
        field.setText(text);
        // Sending IME_ACTION_DONE runs the field's editor-action handling the same way the
        // keyboard's Done key would, without a real keyboard.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Lets posted work run, such as the toast and the visibility changes, so callers can
        // assert right after this returns.
        AppDriver.idle();
    }

    /** The user leaves the app and opens it again (same process, same server). */
    static MainActivity reopen() {
        // The old activity is fully destroyed, but the process is not reset, so singletons such as
        // ProgressManager and AppSession carry over into the new activity.
        AppDriver.controller.pause().stop().destroy();
        // The shared controller is replaced so that later reopen calls, and the test's teardown,
        // act on the new activity.
        AppDriver.controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = AppDriver.controller.get();
        // Idles while the splash fragment is still attached, for at most 20 rounds. If the splash
        // is still there after that, the loop just stops and does not fail.
        for (int i = 0; i < 20 && activity.getFragmentManager().findFragmentByTag(SplashDialog.TAG) != null; i++) {
            AppDriver.idle();
        }
        // One more idle after the splash is gone, so work posted when it was dismissed has run
        // before the caller inspects the screen.
        AppDriver.idle();
        return activity;
    }

    /** Progress from earlier sessions: the first n terms at that level (level 9: 6 points each). */
    static void learn(int n, int level) {
        // Iterates a copy of the values in map order and sets only the first n of them. For
        // example, learn(30, 9) gives 30 × 6 = 180 points, the total checked in the leaderboard
        // test. An n larger than the map sets every term.
        for (Question q : new ArrayList<>(ProgressManager.getInstance().verbs.values())) {
            if (n-- > 0) q.setLevel(level);
        }
    }

    /** What a list shows: "name total" per row, in screen order. */
    static List<String> rows(MainActivity activity, int listId) {
        RecyclerView list = (RecyclerView) AppDriver.find(activity, listId);
        List<String> rows = new ArrayList<>();
        // Only rows that are attached as children are read, so the result lists the rows laid out
        // on screen, top to bottom.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvPlayerName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvScore)).getText());
        }
        return rows;
    }

    static Object serverValue(String path) {
        // The "unread" marker stays in place if no data callback runs before the idle, and also on
        // error, because the error callback does nothing. Assertions against null or real values
        // then fail visibly.
        final Object[] value = {"unread"};
        c.c.b.o.e ref = SyncHelper.getRootRef();
        // Each slash-separated segment is passed in turn to b, starting from the root reference.
        // For example, "scores/K/tot" makes three calls.
        for (String part : path.split("/")) ref = ref.b(part);
        ref.a(new c.c.b.o.u() {
            @Override public void a(c.c.b.o.b_2 snapshot) { value[0] = snapshot.a.c_4.getValue(); }
            @Override public void a(c.c.b.o.c_2 error) { }
        });
        // The listener is served on the main looper, so idling here lets value[0] be filled before
        // it is returned.
        AppDriver.idle();
        return value[0];
    }

    static String analyticsLog() {
        StringBuilder sb = new StringBuilder();
        // Joins every "Analytics" log message with a newline. The "(?s)" flag in the callers'
        // regex lets ".*" match across these lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void nicknameEnteredGreetsAndShowsLeaderboards() {
        MainActivity activity = AppDriver.start();
        View field = AppDriver.find(activity, R.id.etNickname);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.GONE, AppDriver.find(activity, R.id.llLeaderboards).getVisibility());

        int toasts = ShadowToast.shownToastCount();
        // A nickname made only of spaces counts as empty: no toast is shown, the field stays, and
        // no nickname is stored.
        enterNickname(activity, "   ");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, field.getVisibility());
        assertFalse(AppSession.getInstance().hasNickname());

        // The leading and trailing spaces are trimmed: both the greeting and the toolbar show
        // "Zed".
        enterNickname(activity, "  Zed ");
        assertEquals("Hello Zed", ShadowToast.getTextOfLatestToast());
        TextView toolbarName = (TextView) AppDriver.find(activity, R.id.tvNickname);
        assertEquals("Zed", toolbarName.getText().toString());
        assertEquals(View.VISIBLE, toolbarName.getVisibility());
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(View.VISIBLE, AppDriver.find(activity, R.id.llLeaderboards).getVisibility());
        // No score sent yet: the top seven, and the lowest scores beside them, each player once.
        assertEquals(Arrays.asList("Marta 1240", "Olek 1105", "Priya 960", "Tomasz 820", "Aiko 700",
                "Diego 585", "Lena 470"), rows(activity, R.id.rvTop10));
        // With no entry of its own, the second list starts at Lena, the top list's last row, and
        // runs down to the lowest score.
        assertEquals(Arrays.asList("Lena 470", "Sam 360", "Fatima 255", "Jonas 160", "Chen 85", "Ola 30"),
                rows(activity, R.id.rvTotal));
    }

    @Test
    public void leaderboardsShowPlayersInScoreOrderWithOwnEntry() {
        MainActivity activity = AppDriver.start();
        enterNickname(activity, "Zed");
        // Thirty terms at level 9 give 30 × 6 = 180 points. The total is read again only when the
        // activity is rebuilt, hence the reopen.
        learn(30, 9);
        activity = reopen();
        assertEquals("180", ((TextView) AppDriver.find(activity, R.id.tvTotalScore)).getText().toString());
        AppSession.getInstance().submitScore(); // as the end of a training session does
        String me = AppSession.getInstance().userKey;
        // The entry stores the nickname under "nck" and the total under "tot". The total is read
        // through Number, so any integral type compares as 180.
        assertEquals("Zed", serverValue("scores/" + me + "/nck"));
        assertEquals(180L, ((Number) serverValue("scores/" + me + "/tot")).longValue());

        // The leaderboards are read at launch, so the activity is reopened to load them now that
        // this device's entry exists.
        activity = reopen();
        assertEquals(Arrays.asList("Marta 1240", "Olek 1105", "Priya 960", "Tomasz 820", "Aiko 700",
                "Diego 585", "Lena 470"), rows(activity, R.id.rvTop10));
        assertEquals(View.VISIBLE, AppDriver.find(activity, R.id.rlLeaderboardTotal).getVisibility());
        // Around this device's entry, without repeating the top list's rows.
        assertEquals(Arrays.asList("Sam 360", "Fatima 255", "Zed 180", "Jonas 160", "Chen 85", "Ola 30"),
                rows(activity, R.id.rvTotal));
        // Each row's rank icon is the level of the rank drawable.
        RecyclerView top = (RecyclerView) AppDriver.find(activity, R.id.rvTop10);
        // The rank icon is read from the first row of the top list, Marta's.
        assertEquals(14, ((ImageView) top.getChildAt(0).findViewById(R.id.ivRank)).getDrawable().getLevel());
    }

    @Test
    public void rankPanelTapShowsInviteAndInviteResultsAreHandled() {
        MainActivity activity = AppDriver.start();
        AppDriver.click(activity, R.id.llRank);
        // The panel becomes INVISIBLE, not GONE, so it keeps its space while the invite button
        // takes its place.
        assertEquals(View.INVISIBLE, AppDriver.find(activity, R.id.llRank).getVisibility());
        assertEquals(View.VISIBLE, AppDriver.find(activity, R.id.bInvite).getVisibility());

        AppDriver.click(activity, R.id.bInvite);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("app.stub.action.INVITE", started.intent.getAction());
        // The result is matched back to the invite flow through request code 105.
        assertEquals(105, started.requestCode);
        // The invite screen (the service's) sends two invitations.
        Intent sent = new Intent().putExtra("invitation_ids", new String[] {"i1", "i2"});
        // An OK result whose data carries two invitation ids is logged as act=sent with val=2, the
        // number of ids.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, sent);
        AppDriver.idle();
        // The whole log is passed as the failure message, so it is printed when the pattern does
        // not match.
        assertTrue(analyticsLog(), analyticsLog().matches("(?s).*invitations \\{.*act=sent.*"));
        assertTrue(analyticsLog().contains("val=2"));

        AppDriver.click(activity, R.id.bInvite);
        started = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data counts as a failure: the test expects both a toast and
        // act=failed.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertEquals("Failed to send invitations.", ShadowToast.getTextOfLatestToast());
        assertTrue(analyticsLog().contains("act=failed"));
    }

    static Bitmap drawn(View v) {
        // The view must already be laid out: Bitmap.createBitmap rejects a width or height of
        // zero.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mosaicTapOpensBrowserAtThatTerm() {
        MainActivity activity = AppDriver.start();
        TtsManager.setEnabled(false);
        // The phone draws the screen; the mosaic places its cells as it draws.
        View screen = activity.getWindow().getDecorView();
        drawn(screen);
        // The window narrows (split screen): the cells are placed anew for the new grid.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() * 2 / 3, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        drawn(screen);
        StatMosaic mosaic = (StatMosaic) AppDriver.find(activity, R.id.vStatMosaic);
        // After the redraw there is one value per grid cell.
        assertEquals(mosaic.rowCount * mosaic.columnCount, mosaic.cellValues.size());
        int cell = mosaic.cellValues.size() - 1;
        while (mosaic.cellValues.get(cell) == -1) cell--;
        int term = mosaic.cellValues.get(cell);
        // The grid is centred: half of the spare width and height is the margin, and 0.5 moves to
        // the cell's centre. Example: viewWidth 700, 10 columns of 60 px gives a margin of 50, and
        // cell 23 falls in column 3, so x = 50 + 3.5 × 60 = 260, in row 2.
        float x = (mosaic.viewWidth - mosaic.columnCount * mosaic.cellSize) / 2f
                + (cell % mosaic.columnCount + 0.5f) * mosaic.cellSize;
        float y = (mosaic.viewHeight - mosaic.rowCount * mosaic.cellSize) / 2f
                + (cell / mosaic.columnCount + 0.5f) * mosaic.cellSize;
        // The colour before the touch, sampled at the same point, is the baseline for the pressed
        // shading.
        int unpressed = drawn(mosaic).getPixel((int) x, (int) y);
        long t = SystemClock.uptimeMillis();
        mosaic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // the pressed cell is shaded
        assertTrue(Color.red(drawn(mosaic).getPixel((int) x, (int) y)) < Color.red(unpressed));
        // The up event comes 80 ms after the down, at the same point, so it counts as a short tap
        // on that cell.
        mosaic.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();

        BrowserFragment browser = (BrowserFragment) activity.getFragmentManager().findFragmentByTag(BrowserFragment.TAG);
        assertNotNull(browser);
        assertTrue(browser.isResumed());
        // The cell value is a position in the order of the verbs map, so the browser should check
        // that position, and the adapter should hold the question with that key.
        String key = new ArrayList<>(ProgressManager.getInstance().verbs.keySet()).get(term);
        assertEquals(term, browser.listView.getCheckedItemPosition());
        assertEquals(key, ((Question) browser.adapter.items.get(term)).key);
    }

    @Test
    public void scoreIsSentOnlyWithNicknameAndPoints() {
        MainActivity activity = AppDriver.start();
        String path = "scores/" + AppSession.getInstance().userKey;
        // One term at level 9 is 6 points. No nickname is entered, so nothing may be written.
        learn(1, 9);
        activity = reopen();
        AppSession.getInstance().submitScore(); // points but no nickname
        assertNull(serverValue(path));

        // The same first term is set back to level 2, which gives no points. So after the nickname
        // is entered there is still nothing to send.
        learn(1, 2);
        activity = reopen();
        enterNickname(activity, "Zed");
        AppSession.getInstance().submitScore(); // nickname but no points
        assertNull(serverValue(path));
        // "dsp_score_sent" stays 0 because no send took place.
        assertEquals(0, AppConfig.getIntPref("dsp_score_sent", 0));

        // Back at level 9, the term gives 6 points, and now both conditions hold.
        learn(1, 9);
        reopen();
        AppSession.getInstance().submitScore();
        Map<?, ?> entry = (Map<?, ?>) serverValue(path);
        assertEquals(6L, ((Number) entry.get("tot")).longValue());
        assertEquals("Zed", entry.get("nck"));
        assertEquals(AppSession.getInstance().userKey, entry.get("dkey"));
        assertEquals(0L, ((Number) entry.get("rnk")).longValue());
        assertNotNull(entry.get("tim"));
        // After a send, the preference holds the total that was sent, 6.
        assertEquals(6, AppConfig.getIntPref("dsp_score_sent", 0));
    }

    @Test
    public void rankFollowsTotalAndRateAndFullVersionShowsBadge() {
        // Written before launch so that the rank computation at start-up reads a factor of 1.0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putFloat("user_rank", 1.0f).commit();
        AppDriver.start();
        learn(36, 9); // 216 points: 216 / 1300 * 1.0 = 0.166 -> level 2
        MainActivity activity = reopen();
        TextView rank = (TextView) AppDriver.find(activity, R.id.tvRank);
        assertEquals("Beginner", rank.getText().toString());
        assertEquals(2, rank.getCompoundDrawables()[1].getLevel());
        // The rank bar and the rank text's top drawable share the same level.
        assertEquals(2, ((StatRankBar) AppDriver.find(activity, R.id.statRankBar)).level);
        assertFalse(AppSession.isMaxRank());
        // AppPverb makes this the full version: the premium badge shows.
        assertEquals(View.VISIBLE, AppDriver.find(activity, R.id.ivPremium).getVisibility());
    }

    @Test
    public void inviteWithoutInviteScreenShowsToast() {
        MainActivity activity = AppDriver.start();
        AppDriver.click(activity, R.id.llRank);
        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the invite intent. The test then expects the device toast and no recorded
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppDriver.click(activity, R.id.bInvite);
        assertEquals("Oops, cannot do it on this device...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}

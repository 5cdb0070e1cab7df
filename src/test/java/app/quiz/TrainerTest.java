/*
 * Exercises the trainer flow under Robolectric: due and stage counts, adding new questions, a
 * whole quiz session with right, wrong and disabled answers, the score sent afterwards, the review
 * prompt, and the rules the question screens use to build their choices. makeDue() edits and saves
 * schedules in ProgressManager directly. Each test therefore starts the activity first, then
 * arranges progress, then opens the trainer with bWorkout. answer() takes the current question
 * from the quiz's termBag, clicks on whichever of the two question screens is added, and idles so
 * the next question or the session's end is shown before the next check.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlenix.pverb.AppDriver;
import com.fenlenix.pverb.MainActivity;
import com.fenlenix.pverb.R;
import com.fenlenix.pverb.StatStages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrainerTest {

    /**
     * Set by each test from AppDriver.start(); the helpers below read it.
     */
    private MainActivity activity;

    /** Puts the first n questions (in key order) at that level, reviewed two days ago: due. */
    private List<Question> makeDue(int n, int level) {
        // Takes questions in the map's iteration order. The size check comes first, so exactly n
        // are changed, or all of them if the map holds fewer.
        List<Question> due = new ArrayList<>();
        for (Question q : ProgressManager.getInstance().verbs.values()) {
            if (due.size() == n) break;
            q.schedule.level = level;
            // Two days (2 × 86400 = 172800 seconds) before the server time rather than the device
            // clock, so a server offset also applies here.
            q.schedule.lastReviewTime = AppSession.getInstance().getServerTime() - 2 * 86400;
            q.schedule.saveTo(q.key);
            due.add(q);
        }
        // totalCount is set to null after the edits, so it is not left at the value from before
        // them.
        ProgressManager.getInstance().totalCount = null;
        return due;
    }

    private void openTrainer() {
        AppDriver.click(activity, R.id.bWorkout);
    }

    private Fragment find(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private QuizFragment quiz() {
        return (QuizFragment) find(QuizFragment.TAG);
    }

    /** Taps the right or a wrong answer on whichever question screen is up. */
    private void answer(boolean right) {
        Question q = quiz().termBag.current();
        Fragment screen = find(FourOptionsFragment.TAG);
        if (screen != null && screen.isAdded()) {
            FourOptionsFragment f = (FourOptionsFragment) screen;
            for (int i = 0; i < 4; i++) {
                // Clicks the first filled option whose heading match equals right, so false picks
                // the first wrong option.
                if (f.options[i] != null && f.options[i].sameHeading(q) == right) {
                    f.optionViews.get(i).performClick();
                    break;
                }
            }
        } else {
            ExerciseFragment f = (ExerciseFragment) find(ExerciseFragment.TAG);
            String[] parts = q.getKeyParts();
            // On the grid, every view showing the right verb is clicked. Only the particle
            // differs: the first visible view whose match with the particle equals right.
            for (TextView v : f.verbViews) {
                if (v.getText().toString().equals(parts[0])) v.performClick();
            }
            for (TextView v : f.particleViews) {
                if (v.getText().toString().equals(parts[1]) == right && v.getVisibility() == View.VISIBLE) {
                    v.performClick();
                    break;
                }
            }
        }
        AppDriver.idle();
    }

    private String text(int id) {
        return ((TextView) AppDriver.find(activity, id)).getText().toString();
    }

    @Test
    public void trainerShowsDueCountStagesAndScore() {
        activity = AppDriver.start();
        // The server's clock is 2 h ahead: a level-4 question reviewed 23 h ago by this clock is due.
        SyncHelper.getService().a(".info/serverTimeOffset").a((Object) 7200000.0);
        AppDriver.idle();
        Question late = makeDue(3, 4).get(2);
        // Set after makeDue from the device clock, 23 hours ago. With the 2-hour server offset
        // that is 25 hours on the server's clock, so this third question joins the other two as
        // due.
        late.schedule.lastReviewTime = (int) (System.currentTimeMillis() / 1000) - 23 * 3600;
        openTrainer();
        assertEquals("3", text(R.id.bPlay));
        assertEquals("3", text(R.id.tvScore));
        // 3 at stage 4 and 33 at stage 1 make up all 36 questions.
        assertEquals(3, StatStages.counts[4]);
        assertEquals(33, StatStages.counts[1]);
        assertNotNull(AppDriver.find(activity, R.id.vStatSchedule));
    }

    @Test
    public void autoAddMovesNewQuestionsToStageTwoAndStartsTheSession() {
        activity = AppDriver.start();
        openTrainer();
        assertEquals("0", text(R.id.bPlay));
        // With none due, play first adds new questions: 17 move to level 2, and all of them form
        // the session.
        AppDriver.click(activity, R.id.bPlay);

        int atTwo = 0;
        for (Question q : ProgressManager.getInstance().verbs.values()) if (q.schedule.level == 2) atTwo++;
        assertEquals(17, atTwo);
        assertEquals(17, quiz().termBag.size());
        assertTrue(quiz().termBag.current().schedule.level == 2);
    }

    @Test
    public void wholeSessionGradesAnswersAndSendsTheScore() {
        activity = AppDriver.start();
        // Speech is off and a nickname is set before the session, so the score sent at the end
        // carries "Tester".
        TtsManager.setEnabled(false);
        AppSession.getInstance().setNickname("Tester");
        makeDue(9, 4);
        openTrainer();
        assertEquals("9", text(R.id.bPlay));
        AppDriver.click(activity, R.id.bPlay);
        QuizFragment quiz = quiz();
        assertEquals(9, quiz.termBag.size());

        // first: right on the four-phrase screen, one level up
        Question first = quiz.termBag.current();
        assertNotNull(find(FourOptionsFragment.TAG));
        answer(true);
        // A right answer at level 4 gives level 5.
        assertEquals(5, first.schedule.level);

        // second: wrong on the verb/particle grid, back to level 3, then the revealed answer
        Question second = quiz.termBag.current();
        assertNotNull(find(ExerciseFragment.TAG));
        // The disable menu item is on before answering. It turns off after a wrong answer until
        // the revealed answer has been worked through.
        assertTrue(quiz.disableItem.isEnabled());
        answer(false);
        assertEquals(3, second.schedule.level);
        assertFalse(quiz.disableItem.isEnabled());
        ExerciseFragment grid = (ExerciseFragment) find(ExerciseFragment.TAG);
        // After a wrong answer, exactly one correct view waits to be clicked. Clicking it shows
        // tvComplement, and clicking that moves on.
        assertEquals(1, grid.pendingCorrectViews.size());
        grid.pendingCorrectViews.get(0).performClick();
        assertEquals(View.VISIBLE, AppDriver.find(activity, R.id.tvComplement).getVisibility());
        AppDriver.find(activity, R.id.tvComplement).performClick();
        AppDriver.idle();

        // third: disabled from the menu
        Question third = quiz.termBag.current();
        assertTrue(quiz.disableItem.isEnabled());
        // Disabling sets the level to 0 and records -2 in that answer slot, alongside 1 for right
        // and -1 for wrong.
        new DisableMenuClickListener(quiz).onMenuItemClick(quiz.disableItem);
        AppDriver.idle();
        assertEquals(0, third.schedule.level);
        assertEquals(-2, quiz.progress.answers[2]);

        // Keeps answering right while questions remain or the current one is still unanswered at
        // level 4. It stops once the quiz fragment is gone, which ends the session.
        while (quiz().termBag.hasNext() || quiz().termBag.current().schedule.level == 4) {
            answer(true);
            if (quiz() == null) break;
        }
        AppDriver.idle();
        assertNull(quiz());
        // 9 at level 4 (1 point each): +1 right, -1 wrong, -1 disabled, +6 right
        assertEquals("14", text(R.id.tvScore));
        assertEquals("0", text(R.id.bPlay));
        assertEquals(1, quiz.progress.answers[0]);
        assertEquals(-1, quiz.progress.answers[1]);

        final Object[] sent = new Object[1];
        // Reads scores under the user key with the same listener pattern as SyncTest.server(); the
        // tot and nck fields hold the score and nickname sent.
        SyncHelper.getRootRef().b("scores").b(AppSession.getInstance().userKey).a(new c.c.b.o.u() {
            public void a(c.c.b.o.b_2 s) { sent[0] = s.a.c_4.getValue(); }
            public void a(c.c.b.o.c_2 e) { }
        });
        AppDriver.idle();
        assertEquals(14L, ((Map<?, ?>) sent[0]).get("tot"));
        assertEquals("Tester", ((Map<?, ?>) sent[0]).get("nck"));
    }

    @Test
    public void reviewPromptOpensAfterABigSessionAndStoresTheChoice() {
        activity = AppDriver.start();
        TtsManager.setEnabled(false);
        // With every question at level 9, the total exceeds 100. One question is then made due and
        // moved 200 more days back.
        for (Question q : ProgressManager.getInstance().verbs.values()) q.setLevel(9);
        // long overdue at level 9: the right answer keeps the level and still restarts its review time
        makeDue(1, 9).get(0).schedule.lastReviewTime -= 200 * 86400;
        assertTrue(ProgressManager.getInstance().getTotalCount() > 100);
        openTrainer();
        assertEquals("1", text(R.id.bPlay));
        AppDriver.click(activity, R.id.bPlay);
        answer(true);
        AppDriver.idle();
        assertEquals("0", text(R.id.bPlay));

        assertNotNull(find(ReviewDialog.TAG));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        int before = (int) (System.currentTimeMillis() / 1000);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();
        // The neutral button stores a time 1814400 seconds (21 days) before now, with 5 seconds of
        // tolerance for the clock moving during the test.
        assertTrue(Math.abs(AppConfig.getIntPref("dsp_dialog_review_shown", 0) - (before - 1814400)) < 5);

        // DeferredFragmentAdder shows the prompt again, so each button can be tried in turn.
        new DeferredFragmentAdder(activity).run();
        AppDriver.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        // The negative button stores the current time, after which shouldShowReviewDialog() is
        // false.
        assertTrue(Math.abs(AppConfig.getIntPref("dsp_dialog_review_shown", 0) - before) < 5);
        assertFalse(AppConfig.shouldShowReviewDialog());

        new DeferredFragmentAdder(activity).run();
        AppDriver.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The positive button stores Integer.MAX_VALUE and opens a view Intent; isRated() then
        // holds.
        assertEquals(Integer.MAX_VALUE, AppConfig.getIntPref("dsp_dialog_review_shown", 0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(AppConfig.isRated());
    }

    @Test
    public void questionScreensOfferNoSimilarPhraseAndHideTheAnswerInTheGaps() {
        AppDriver.start();
        Map<String, Question> verbs = ProgressManager.getInstance().verbs;
        Question callOff = verbs.get("call_off01"), putOff = verbs.get("put_off01"), carryOn = verbs.get("carry_on01");
        // The similar-words list is split on commas and passed to both screens' choice rules.
        String[] similar = callOff.similarWords.split(",");

        List<Question> offered = new ArrayList<>();
        offered.add(callOff);
        ArrayList<Question> only = new ArrayList<>();
        only.add(putOff);
        // pickNewVerb refuses put_off01 and also refuses call_off01 a second time; in both cases
        // offered stays at one item.
        assertFalse(new FourOptionsFragment().pickNewVerb(offered, only, similar, 0.5f));
        only.set(0, callOff);
        assertFalse(new FourOptionsFragment().pickNewVerb(offered, only, similar, 0.5f));
        assertEquals(1, offered.size());

        java.util.Set<String> verbSet = new java.util.HashSet<>(), particleSet = new java.util.HashSet<>();
        verbSet.add("call");
        particleSet.add("off");
        only.set(0, putOff);
        // With "call" and "off" already taken, addRandomItem refuses put_off01 but accepts
        // carry_on01, adding its verb and particle to the sets.
        assertFalse(new ExerciseFragment().addRandomItem(offered, verbSet, particleSet, only, similar));
        only.set(0, carryOn);
        assertTrue(new ExerciseFragment().addRandomItem(offered, verbSet, particleSet, only, similar));
        assertTrue(verbSet.contains("carry") && particleSet.contains("on"));

        // Underscores mark the gap words "took" and "off". Each gap span is the word plus three
        // characters, as renderWord shows one no-break space before and two after: 1 + 4 + 2 = 7
        // for took and 1 + 3 + 2 = 6 for off.
        ExerciseFragment.ClozeSentence cloze = new ExerciseFragment.ClozeSentence("She _took her coat _off.", 5, 4);
        assertEquals("took", cloze.words[0]);
        assertEquals("off", cloze.words[1]);
        assertEquals(7, cloze.points[0].y - cloze.points[0].x);
        assertEquals(6, cloze.points[1].y - cloze.points[1].x);
        // The plain text hides the gap words.
        assertFalse(cloze.text.toString().contains("took"));
        assertTrue(cloze.renderWord(0).toString().startsWith("She \u00A0took\u00A0\u00A0 her"));
    }
}

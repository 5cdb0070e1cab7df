/*
 * Checks the first launch: the splash dialog must start and then be gone, 36 verbs must be loaded,
 * and the home screen must show score 0 and rank Newcomer. The lifecycle callback is registered
 * after create but before start so that the splash is recorded when it starts. A single idle, with
 * no clock advance, must be enough for the splash to close.
 */
package com.fenlenix.pverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.FragmentManager;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.quiz.ProgressManager;
import app.quiz.SplashDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsTheVerbsAndTheHomeScreenShowsTheScore() {
        // Without the reset, progress or a user left by another test could change the score and
        // the rank checked below.
        AppDriver.resetProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        final List<Class<?>> shown = new ArrayList<>();
        // false means child fragments are not reported, only those of the activity's own manager.
        activity.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                shown.add(f.getClass());
            }
        }, false);

        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();

        assertTrue(shown.contains(SplashDialog.class));
        assertNull(activity.getFragmentManager().findFragmentByTag(SplashDialog.TAG));
        assertEquals(36, ProgressManager.getInstance().verbs.size());
        assertEquals("0", ((TextView) AppDriver.find(activity, R.id.tvTotalScore)).getText().toString());
        assertEquals("Newcomer", ((TextView) AppDriver.find(activity, R.id.tvRank)).getText().toString());
    }
}

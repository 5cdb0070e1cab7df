/*
 * Drives MainActivity for tests: start calls resetProcess, builds the activity through create,
 * start, resume and visible, and idles until the splash fragment is gone. After that, find, click
 * and idle act on the activity's window, and controller keeps the controller of the last activity
 * started.
 */
package com.fenlenix.pverb;

import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.quiz.AppSession;
import app.quiz.ProgressManager;
import app.quiz.TtsManager;
import app.quiz.SoundPlayer;
import app.quiz.SplashDialog;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Starts the app as a user does, after clearing what a previous test left in the process
 * (Robolectric keeps static state between tests): the database stand-in is seeded anew and
 * nobody is signed in.
 */
public final class AppDriver {

    public static ActivityController<MainActivity> controller;

    public static void resetProcess() {
        // These statics outlive a test in the same process, so they are nulled to keep objects
        // built for an earlier test out of this one.
        ProgressManager.INSTANCE = null;
        AppSession.instance = null;
        TtsManager.tts = null;
        SoundPlayer.instance = null;
        // Only the store is dropped, so the next reference lookup through i.a reseeds the tree
        // from /seed.json and writes made by earlier tests are gone.
        c.c.b.o.i.b().c_4 = null;
        FirebaseAuth.getInstance().f = null;
        FirebaseAuth.getInstance().d_3.clear();
    }

    /** Launches MainActivity and lets the splash load the verbs. */
    public static MainActivity start() {
        resetProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Each round runs posted work plus up to 10 seconds of delayed work. After 20 rounds start
        // returns even if the splash is still up.
        for (int i = 0; i < 20 && activity.getFragmentManager().findFragmentByTag(SplashDialog.TAG) != null; i++) {
            idle();
        }
        return activity;
    }

    /** Runs what the app posted, delayed callbacks included. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    public static View find(MainActivity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    public static void click(MainActivity activity, int id) {
        // find gives null for an id that is not in the window, and this line then throws.
        find(activity, id).performClick();
        idle();
    }
}

/*
 * Renders the home screen once for inspection: it builds MainActivity, spins the main looper until
 * the splash fragment is gone, prints the score, rank and mosaic cell count, and writes the drawn
 * decor view as a PNG. Unlike AppDriver.start it resets no statics and never advances the clock,
 * so only posted work that is already due runs.
 */
package com.fenlenix.pverb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric plays the phone), waits for the splash to load the
 * verbs, prints what the home screen shows and saves a picture of it to target/home.png.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After 50 rounds the loop gives up, so a splash that closes only after a delay is still
        // open when the screen is read.
        for (int i = 0; i < 50 && activity.getFragmentManager().findFragmentByTag(app.quiz.SplashDialog.TAG) != null; i++) {
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        StatMosaic mosaic = root.findViewById(R.id.vStatMosaic);
        System.out.println("Score: " + ((TextView) root.findViewById(R.id.tvTotalScore)).getText());
        System.out.println("Rank: " + ((TextView) root.findViewById(R.id.tvRank)).getText());
        System.out.println("Mosaic cells: " + (mosaic.data == null ? 0 : mosaic.data.size()));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path resolves against the working directory; without a target folder the stream
        // can't open and the test fails.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}

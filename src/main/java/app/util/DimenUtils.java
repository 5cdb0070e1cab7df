/*
 * Static helpers around a Context's resources plus one shared Random. The quiz code uses that
 * Random for its shuffles and coin flips, so all of its randomness comes from a single generator.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * Screen, random and resource helpers shared by the app.
 */
public class DimenUtils {
    /**
     * Unseeded, so shuffles and prompt choices differ from run to run.
     */
    public static final Random random = new Random();

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each of the length characters is drawn uniformly from the 62 in CHARS, e.g. length 8
            // gives an 8-character string of letters and digits.
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    public static void checkState(boolean state) {
        if (!state) {
            // Thrown with no message; TtsManager.initEngine uses it to assert that only one engine
            // exists.
            throw new IllegalStateException();
        }
    }

    /**
     * The raw resource as UTF-8 text, or null if it can't be read.
     */
    public static String readRaw(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, such as a missing resource or an I/O error, returns null, so callers
            // must check for null.
            return null;
        }
    }

    /**
     * resId may name a drawable or a colour.
     */
    public static void setBackground(View view, int resId) {
        view.setBackground(view.getContext().getDrawable(resId));
    }

    public static float dp(Context context, float value) {
        // Converts dp to pixels with the display density, e.g. 16 dp on a 3.0-density screen gives
        // 48.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * The code's hidden-string decoder is not part of this build: text is returned as it is.
     */
    public static String decode(String text) {
        return text;
    }
}

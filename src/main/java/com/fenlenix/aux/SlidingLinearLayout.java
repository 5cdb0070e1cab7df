/*
 * A LinearLayout whose horizontal position can be read and set as a fraction of its own width.
 */
package com.fenlenix.aux;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {

    public float getXFraction() {
        final int width = getWidth();
        // With no width yet, 0 is returned instead of an infinite or NaN float division result.
        if (width == 0) {
            return 0;
        }

        return getX() / getWidth();
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        // With zero width the fraction is multiplied by 1200 instead; with a width of 400 px, 0.5
        // sets x to 200.
        setX((width > 0) ? (xFraction * width) : (xFraction * 1200));
    }

    public SlidingLinearLayout(Context context) {
        super(context);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

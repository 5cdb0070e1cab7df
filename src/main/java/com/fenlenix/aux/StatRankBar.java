/*
 * Draws a thin vertical meter of 18 stacked segments, all gray, with those from the bottom up to
 * the level index painted blue over them. onMeasure fixes the bar's size, and onDraw centers the
 * bar on the canvas. setData stores the level and asks for a redraw. The paints and density are
 * static, so the first instance builds them and every later one reuses them.
 */
package com.fenlenix.aux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.util.DimenUtils;
import com.fenlenix.pverb.R;

public class StatRankBar extends ImageView {
    public static final String LOG_TAG = StatRankBar.class.getSimpleName();

    public int barHeight;
    public int barWidth;
    /**
     * -1 draws nothing at all; a value from 0 to 17 paints that many segments plus one.
     */
    public int level = -1;

    public static float density;
    public static Paint bluePaint;
    public static Paint grayPaint;

    public StatRankBar(Context context) {
        super(context);
        initPaints();
    }

    public StatRankBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public StatRankBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Only the first call builds anything. Density is what DimenUtils.dp returns for 1 dp, and
     * both colors come from that first instance's resources.
     */
    public final void initPaints() {
        if (bluePaint == null) {
            density = DimenUtils.dp(getContext(), 1.0F);
            bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bluePaint.setStyle(Paint.Style.FILL);
            bluePaint.setColor(getResources().getColor(R.color.blue_6));
            grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            grayPaint.setStyle(Paint.Style.FILL);
            grayPaint.setColor(getResources().getColor(R.color.gray_4));
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        canvas.translate((getMeasuredWidth() - barWidth) / 2, (getMeasuredHeight() - barHeight) / 2);
        // Each segment takes step pixels, drawn as a strip gapHeight tall at its lower edge, with
        // the rest left as the gap. With barHeight 180: step is 10 and gapHeight is 5. Segment 0
        // spans y 175 to 180 and segment 17 spans 5 to 10, and level 3 paints segments 0 to 3
        // blue.
        int step = barHeight / 18;
        int gapHeight = (int)Math.ceil(step / 2);
        if(level != -1) {
            int lastY = barHeight;
            // 18 segments drawn bottom-up, filled up to the current level
            for (int ix = 0; ix < 18; ++ix) {
                int segmentY = lastY - ix * step;
                float topY = segmentY - gapHeight;
                float bottomY = segmentY;
                canvas.drawRect(0, topY, barWidth, bottomY, grayPaint);
                if(level >= ix){
                    canvas.drawRect(0, topY, barWidth, bottomY, bluePaint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int layoutHeight = getLayoutParams().height;
        // A positive layout height wins over the spec size. The width is always 8 times density,
        // so with a density of 2 it is 16 px.
        barHeight = layoutHeight > 0 ? layoutHeight : height;
        barWidth = (int) (8 * density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
    }

    /**
     * postInvalidate lets a caller change the level from a thread other than the UI thread.
     */
    public synchronized void setData(int level) {

        this.level = level;
        this.postInvalidate();
    }

}

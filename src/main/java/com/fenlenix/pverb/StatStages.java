/*
 * Draws ten stage circles in five columns by two rows, each showing how many questions sit at that
 * schedule level, and turns a tap on a circle into a click tagged with the stage index. loadCounts
 * tallies the levels into the static counts and total. onDraw loads them only if none are loaded
 * yet, lays out the circles, records their centres and copies an offscreen bitmap into the view.
 * onTouchEvent uses those centres and the hit radius stored by onDraw, so it relies on an earlier
 * draw. Paints, labels, counts, centres and selection flags are static and shared by every
 * instance.
 */
package com.fenlenix.pverb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.quiz.AppConfig;
import app.quiz.ProgressManager;
import app.quiz.Question;

public class StatStages extends AppCompatImageView {

    public static final String TAG = StatStages.class.getSimpleName();

    public static Paint fillPaint, strokePaint, textPaint, countOutlinePaint;
    public static Paint pathTextPaint;
    public static String[] labels;
    public static int[] counts;
    public static int total;
    public static Rect bounds;
    public static float density, radius;
    public static Path arcPath, arcPathCopy;
    public static PointF[] centers;
    public static boolean[] selected;


    public StatStages(Context context) {
        super(context);
        init();
    }

    public StatStages(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs(attrs);
        init();
    }

    public StatStages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttrs(attrs);
        init();
    }

    /**
     * Setup runs only while fillPaint is null. centers and selected get one slot per label, ten in
     * all.
     */
    public final void init() {
        if (fillPaint == null) {
            Resources res = getResources();
            labels = new String[] {"DISABLED", "AWAITING", "ADDED",
                    "HARD", "STILL HARD", "ACQUAINTED",
                    "EASY", "FAMILIAR", "ALMOST", "MASTERED"
            };
            density = AppConfig.dpScale;

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(density);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(res.getDimension(R.dimen.text_size_xs));
            textPaint.setTextAlign(Paint.Align.CENTER);
            // A copy of textPaint that strokes a thick white outline. It is drawn under the count
            // text so the numbers stay legible over the circles.
            countOutlinePaint = new Paint(textPaint);
            countOutlinePaint.setStyle(Paint.Style.STROKE);
            countOutlinePaint.setStrokeWidth(3 * density);
            countOutlinePaint.setColor(Color.WHITE);
            pathTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pathTextPaint.setTextAlign(Paint.Align.CENTER);
            pathTextPaint.setTextSize(res.getDimension(R.dimen.text_size_xxs));
            pathTextPaint.setColor(res.getColor(R.color.gray_6));


            bounds = new Rect();

            arcPath = new Path();
            arcPathCopy = new Path(arcPath);
            centers = new PointF[StatStages.labels.length];
            for (int i = 0; i < StatStages.centers.length; i++)
                StatStages.centers[i] = new PointF();
            selected = new boolean[StatStages.labels.length];

        }
    }


    // counts the questions in each stage
    public final void loadCounts() {
        ProgressManager pm = ProgressManager.getInstance();

        // The level is used directly as the slot index, so levels are expected in 0 to 9. counts
        // is replaced only once the new array is complete.
        int[] c = new int[10];
        for(Question question : pm.verbs.values()) {
            c[question.schedule.level]++;
        }
        counts = c;

        total = 0;
        for (int i : counts) {
            total += i;
        }
    }


    private void setAttrs(AttributeSet attrs) {
    }


    @Override
    public void onDraw(Canvas canvas) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // circles in 2 rows

        final Bitmap bitmap;
        bounds.set(0, (int)(0.06f * height), width, (int)(height - 0.04f * height));
        bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        final Canvas circleCanvas = new Canvas(bitmap);

        float cx, cy;

        // Counts are loaded only once; after that, fresh numbers need an explicit loadCounts call.
        if (counts == null)
            loadCounts();

        // The circle radius allows 5.5 per height and 13 per width, so two rows and five columns
        // fit with room for labels. The touch radius adds 3 density units to it.
        final float circleRadius = Math.min(bounds.height() / 5.5f, bounds.width() / 13f);
        radius = density * 3 + circleRadius;


        // preparing label curvature to follow the circles
        final float ovalW = 1.6f * circleRadius;
        final float ovalH = 1.5f * circleRadius;
        final RectF rect = new RectF(-ovalW, -ovalH, ovalW, ovalH);
        // Lower half of an oval a bit larger than the circle, traced left to right, so labels run
        // beneath each circle. Both paths are emptied first, so each draw holds a single arc.
        arcPath.reset();
        arcPathCopy.reset();
        arcPath.addArc(rect, 180, -180);
        arcPathCopy.addArc(rect, 180, -180);

        for (int i = 0; i < counts.length; i++) {
            int column = i / 2;
            int row = i % 2;
            // Even stages go to the top row and odd ones to the bottom, with stage i in column
            // i/2. E.g. width 1000 puts centres at 100, 300, 500, 700 and 900. Rows sit at a
            // quarter and three quarters of the height, lifted by a twenty-fourth.
            cx = bounds.width()/2f / 5 + (column % 5) * bounds.width() / 5f;
            cy = (row*2 + 1) * bounds.height() / 4f - bounds.height()/24f;

            // unfilled circle
            int alphaMask = selected[i] ? 0x70FFFFFF : 0x30FFFFFF;
            fillPaint.setColor(Question.ReviewSchedule.colorForLevel(i) & alphaMask);
            circleCanvas.drawCircle(cx, cy, circleRadius + density, fillPaint);

            // count circle
            fillPaint.setColor(Question.ReviewSchedule.colorForLevel(i));
            // Scaled by the square root of the stage's share, so its area tracks the share: 25 of
            // 100 gives half the radius. It rests at the bottom of the outline, inset by one
            // density unit.
            float countR = (float)Math.sqrt((float)counts[i]/total) * circleRadius;
            circleCanvas.drawCircle(cx, cy + circleRadius - countR - density, countR, fillPaint);

            // circle boundary
            strokePaint.setColor(Question.ReviewSchedule.colorForLevel(i));
            strokePaint.setStrokeWidth((selected[i] ? 3 : 2 ) * density);
            circleCanvas.drawCircle(cx, cy, circleRadius, strokePaint);

            centers[i].set(cx, cy);

            // Outline pass first, then the fill on top, both 6 density units below the centre.
            circleCanvas.drawText(String.valueOf(counts[i]), cx, cy + 6 * density, countOutlinePaint);
            circleCanvas.drawText(String.valueOf(counts[i]), cx, cy + 6 * density, textPaint);

            // label
            if (AppConfig.labelsOnPath) {
                // Copies the template arc, moved under this circle, into arcPathCopy; arcPath
                // stays at the origin for the next stage.
                arcPath.offset(cx, cy, arcPathCopy);
                circleCanvas.drawTextOnPath(StatStages.labels[i], arcPathCopy, 0, 0, pathTextPaint);
            }
        }

        canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The height is 240 density units capped at 23% of the screen height, whatever was
        // offered.
        desiredHeight = (int) Math.min(
                density * 240, AppConfig.screenHeight * 0.23f);

        final int measuredWidth = View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY);
        final int measuredHeight = View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY);

        super.onMeasure(measuredWidth, measuredHeight);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < selected.length; i++) {
                    selected[i] = false;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Only the pressed circle counts. A release inside it sets the stage index as the
                // tag and clicks; a release elsewhere just clears the flag.
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        if (isHit(event, i)) {
                            setTag(i);
                            selected[i] = false;
                            invalidate();
                            performClick();
                            break;
                        }
                        selected[i] = false;
                    }
                }
                invalidate();
                break;

            case MotionEvent.ACTION_DOWN:
                // The first circle hit wins, and returning true keeps the rest of the gesture
                // coming here. A press outside every circle returns false.
                for (int i = 0; i < StatStages.centers.length; i++) {
                    if (isHit(event, i)) {
                        selected[i] = true;
                        invalidate();
                        return true;
                    }
                }
                break;

            default:
        }

        return false;
    }


    public final boolean isHit(MotionEvent ev, int id) {
        // A hit is a touch strictly inside radius, which is the drawn radius plus 3 density units,
        // as set by the last draw.
        float distToCenter = (float) Math.hypot(ev.getX() - centers[id].x, ev.getY() - centers[id].y);
        return distToCenter < radius;
    }

}

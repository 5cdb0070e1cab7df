/*
 * Draws a one-row strip of square cells, one per question, each filled with that question's level
 * color. A right answer adds a circle and a wrong one adds a cross. setQuestions sizes the answer
 * array and offsets the strip. update or disable then record one result per call, in order, and
 * startSlide shifts the strip left by one cell, queuing animations so they run one after another.
 * Cell size and paints are static, created by the first instance and shared by all.
 */
package com.fenlenix.pverb;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.util.Bag;
import app.quiz.AppConfig;
import app.quiz.Question;

public class StatMatchProgress extends AppCompatImageView {
    public static final String LOG_TAG = StatMatchProgress.class.getSimpleName();

    /**
     * Metrics and paints shared by every instance and set once by initPaints. The colors come from
     * the first instance's resources.
     */
    public static float density;

    public static float cellWidth;
    public static float strokeWidth;
    public static Paint fillPaint;
    public static Paint strokePaint;
    public static Paint haloPaint;
    public static RectF cellRect;
    public static int wrongColor;
    public static int rightColor;

    public Bag<Question> questions;

    /**
     * One code per question: 1 for right, -1 for wrong, 0 for a null answer or a slot not yet
     * answered, and -2 for disabled. Only 1 and -1 draw a mark.
     */
    public int[] answers;
    /**
     * Index of the next slot that update or disable writes.
     */
    public int currentIndex;

    /**
     * Slides requested but not finished, counting the one running. A new animation starts only
     * when this is zero, so two never overlap.
     */
    public int pendingSlides;

    public int totalWidth;
    public int totalHeight;

    /**
     * Three quick calls leave pendingSlides at 3 with one animation running. Each end lowers the
     * count and starts the next while it stays above zero, so the strip ends three cells further
     * left.
     */
    public synchronized void startSlide() {
        if(pendingSlides == 0){
            animate().translationXBy(-cellWidth).setListener(slideListener);
        }
        pendingSlides++;
    }
    public Animator.AnimatorListener slideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // keep sliding while slides are queued
            if(--pendingSlides > 0){
                animate().translationXBy(-cellWidth).setListener(slideListener);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) { }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    /**
     * Must run before the first measure or draw, which read answers and questions with no null
     * check. With 10 cells of 60 px the strip is 600 px wide and moves right by 300 - 30 = 270,
     * the distance from its middle to the first cell's middle.
     */
    public synchronized void setQuestions(Bag<Question> questions) {
        this.questions = questions;
        int count = questions.size();
        answers = new int[count];
        currentIndex = 0;
        setTranslationX((count * cellWidth / 2) - (cellWidth / 2));
    }

    /**
     * Records null as 0, true as 1 and false as -1. A call past the last question is logged
     * through the caught exception and records nothing, but the view still redraws.
     */
    public synchronized void update(Boolean isAnswerValid) {
        try {
            answers[currentIndex] = isAnswerValid != null ? (isAnswerValid ? 1 : -1) : 0;
            currentIndex++;
        } catch (ArrayIndexOutOfBoundsException ex) {
            AppConfig.logError(LOG_TAG, "update, mCurrentIx: " + currentIndex + ", mAnswers.length: " + answers.length, ex);
        }
        invalidate();
    }

    /**
     * Marks the current slot -2, which draws as a plain cell, and advances the same way as update.
     */
    public synchronized void disable() {
        try {
            answers[currentIndex] = -2;
            currentIndex++;
        } catch (ArrayIndexOutOfBoundsException ex) {
            AppConfig.logError(LOG_TAG, "disable, mCurrentIx: " + currentIndex + ", mAnswers.length: " + answers.length, ex);
        }
        invalidate();
    }

    public StatMatchProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttrs(attrs);
        initPaints();
    }

    public StatMatchProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs(attrs);
        initPaints();
    }

    public StatMatchProgress(Context context) {
        super(context);
        initPaints();
    }

    /**
     * cellWidth is 30 times AppConfig.dpScale. haloPaint copies strokePaint and then changes its
     * width and text settings, so the two remain separate objects.
     */
    public final void initPaints() {
        if (fillPaint == null) {
            density = AppConfig.dpScale;
            strokeWidth = density * 2;
            cellWidth = density * 30;
            wrongColor = getResources().getColor(R.color.red);
            rightColor = getResources().getColor(R.color.green);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setTextSize(density * 12);
            fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
            fillPaint.setTextAlign(Paint.Align.CENTER);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(getResources().getColor(R.color.background_holo_light));
            strokePaint.setStrokeWidth(strokeWidth);
            haloPaint = new Paint(strokePaint);
            haloPaint.setStrokeWidth(density * 2.5f);
            haloPaint.setTextSize(density * 12);
            haloPaint.setTypeface(Typeface.DEFAULT_BOLD);
            haloPaint.setTextAlign(Paint.Align.CENTER);
            cellRect = new RectF();

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int count = answers.length;
        float halfCell = cellWidth / 2;
        // Each square has side 0.7 × cellWidth and is centered in its cell. For cellWidth 60,
        // halfCell is 30 and halfSize is 21, so cell 2 spans x 141 to 183 and y 9 to 51. The
        // right-answer circle has radius 7.5, and the cross arms reach 60/7, about 8.6 px, from
        // the center.
        float halfSize = cellWidth * 3.5f / 10;
        for (int ix = 0; ix < count; ++ix) {
            Question question = questions.items.get(ix);
            fillPaint.setColor(question.getLevelColor());
            cellRect.set(ix * cellWidth + halfCell - halfSize, halfCell - halfSize, ix * cellWidth + halfCell + halfSize, halfCell + halfSize);
            canvas.drawRect(cellRect, fillPaint);
            // The fill goes down first and the light stroke over it, outlining the square.
            canvas.drawRect(cellRect, strokePaint);

            if (answers[ix] == -1 || answers[ix] == 1) {
                if (answers[ix] == 1) {
                    fillPaint.setColor(answers[ix] == 1 ? rightColor : wrongColor);
                    canvas.drawCircle(ix * cellWidth + halfCell, halfCell, cellWidth / 8, fillPaint);
                    canvas.drawCircle(ix * cellWidth + halfCell, halfCell, cellWidth / 8, strokePaint);
                } else {
                    fillPaint.setColor(wrongColor);
                    float crossSize = (cellWidth / 7);
                    // border first, so the X is drawn over it
                    canvas.drawLine(ix * cellWidth + halfCell - crossSize, halfCell - crossSize, ix * cellWidth + halfCell + crossSize, halfCell + crossSize, strokePaint);
                    canvas.drawLine(ix * cellWidth + halfCell - crossSize, halfCell + crossSize, ix * cellWidth + halfCell + crossSize, halfCell - crossSize, strokePaint);
                    canvas.drawLine(ix * cellWidth + halfCell - crossSize, halfCell - crossSize, ix * cellWidth + halfCell + crossSize, halfCell + crossSize, fillPaint);
                    canvas.drawLine(ix * cellWidth + halfCell - crossSize, halfCell + crossSize, ix * cellWidth + halfCell + crossSize, halfCell - crossSize, fillPaint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the parent's specs: answers.length cells wide and one cell high, so 10
        // cells of 60 px give 600 by 60 px.
        float totalWidthF = answers.length * cellWidth;
        totalWidth = (int)totalWidthF;
        totalHeight = (int)cellWidth;
        super.onMeasure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
    }

    private void setAttrs(AttributeSet attrs) {}
}

/*
 * Draws a histogram of when reviewable questions next fall due: twelve daily columns around the
 * present, plus boxes for questions further overdue on the left and further ahead on the right.
 * Each draw counts the questions afresh, paints into an offscreen bitmap and copies it into the
 * view. drawStackedBlocks stacks one small square per question. The paints, rects and colours are
 * static, created by the first instance's init and shared by all instances, so each draw sets
 * again the paint settings it relies on. onMeasure fixes the height from the screen size rather
 * than from the layout.
 */
package com.fenlenix.pverb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.quiz.AppConfig;
import app.quiz.AppSession;
import app.quiz.ProgressManager;
import app.quiz.Question;

import java.util.Arrays;

public class StatSchedule extends AppCompatImageView {

    public static final String TAG = StatSchedule.class.getSimpleName();

    public static Paint fillPaint, strokePaint, textPaint, labelPaint, iconPaint;
    public static float strokeWidth;
    public static RectF barRect, columnRect;
    public static Rect bounds;
    public static int colorRed, colorRedDark;
    public static int colorGreen, colorGreenDark;
    public static int colorShadow, colorGrayTransparent;
    public static int colorYellow, colorYellowDark;


    public StatSchedule(Context context) {
        super(context);
        init();
    }

    public StatSchedule(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs(attrs);
        init();
    }

    public StatSchedule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttrs(attrs);
        init();
    }

    /**
     * Setup runs only while fillPaint is null: the first instance creates the shared paints and
     * later instances reuse them. strokeWidth is one density-scaled unit and drives every line and
     * margin.
     */
    public final void init() {
        if (fillPaint == null) {
            strokeWidth = AppConfig.dpScale;
            Resources r = getResources();
            colorRed = r.getColor(R.color.red_1);
            colorRedDark = r.getColor(R.color.red_2);
            colorGreen = r.getColor(R.color.green_1);
            colorGreenDark = r.getColor(R.color.green_2);
            colorShadow = 0x18000000;
            colorGrayTransparent = r.getColor(R.color.transparent_gray_8);
            colorYellow = r.getColor(R.color.yellow_1);
            colorYellowDark = r.getColor(R.color.yellow_6);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(StatSchedule.strokeWidth);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(r.getDimension(R.dimen.text_size_xxs));
            textPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint = new Paint(textPaint);
            labelPaint.setTextSize(r.getDimension(R.dimen.text_size_medium));
            labelPaint.setColor(colorShadow);
            labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            iconPaint.setAlpha(128);


            barRect = new RectF();
            columnRect = new RectF();
            bounds = new Rect();
        }
    }


    private void setAttrs(AttributeSet attrs) {
    }


    @Override
    public void onDraw(Canvas canvas) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        final Bitmap bitmap;
        // Leaves 2% of the height free at top and bottom. Everything below draws in bitmap
        // coordinates, and the bitmap is placed at bounds.top at the end.
        bounds.set(0, (int)(0.02f * height), width, (int)(height - 0.02f * height));
        // A new bitmap is allocated on every draw.
        bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        final Canvas bitmapCanvas = new Canvas(bitmap);
        Resources r = getResources();


        ProgressManager pm = ProgressManager.getInstance();
        int[] histogram = new int[14];
        int now = AppSession.getInstance().getServerTime();
        for (Question question : pm.verbs.values()) {
            if (!question.isReviewable())
                continue;
            int due = question.schedule.getNextDueTime();
            // day slots counted from five days ago, clamped to the slots 0..13
            int dayIndex = (due - now + 432000) / 86400;
            // Integer division truncates toward zero. Due now gives slot 5, due 2 days ahead gives
            // 7, and due 6 days ago gives -1, which lands in slot 0. Values above 31, meaning due
            // 27 or more days ahead, are not counted; 14 to 31 pile into slot 13.
            if (dayIndex > 31)
                continue;
            histogram[Math.max(0, Math.min(dayIndex, 13))]++;
        }

        // Slots 1 to 12 become the twelve day columns, with column i showing slot i+1. So column
        // 4, just right of NOW, holds slot 5, the questions due within the next day.
        final int[] dayColumns = Arrays.copyOfRange(histogram, 1, 13);
        final int dayCount = dayColumns.length;

        // Slot 0 gathers questions due more than four days ago; slot 13 gathers those due from
        // eight days ahead up to the 27-day cutoff. These two feed the side boxes.
        final int past = histogram[0];
        final int future = histogram[13];

        // Horizontal layout as shares of the width. E.g. width 1000 gives a 20 margin, side boxes
        // 90 wide, histLeft 130 and histRight 870. That leaves twelve columns of about 61.7, with
        // the NOW line about 376.7 in, four columns from histLeft.
        final float histWidthMargin = 0.02f * width;
        final float sideWidth = width * 0.09f;
        // Bars end at five sixths of the bitmap height; the space below holds the ticks and
        // labels.
        final float rectHeightBottom = bounds.height() * 0.8333333f;
        final float leftRectRight = histWidthMargin + sideWidth;
        final float histLeft = leftRectRight + histWidthMargin;
        final float histRight = width - histLeft;
        final float histWidth = (width - histLeft * 2) * (1f / dayCount);
        final float zeroDayRight = histLeft + 4 * histWidth;
        final float rectHeightTop = rectHeightBottom * 0.08f;
        final float rightRectLeft = width - leftRectRight;


        // rects
        barRect.set(histLeft, rectHeightTop, zeroDayRight, rectHeightBottom);
        // Red goes under the four overdue columns and green under the rest. Yellow is then laid
        // over the two columns just before NOW, with a dark yellow line at NOW.
        fillPaint.setColor(colorRed);
        bitmapCanvas.drawRect(barRect, fillPaint);

        barRect.set(zeroDayRight, rectHeightTop, histRight, rectHeightBottom);
        fillPaint.setColor(colorGreen);
        bitmapCanvas.drawRect(barRect, fillPaint);

        barRect.set(zeroDayRight - 2 * histWidth, rectHeightTop, zeroDayRight, rectHeightBottom);
        fillPaint.setColor(colorYellow);
        bitmapCanvas.drawRect(barRect, fillPaint);

        strokePaint.setColor(colorYellowDark);
        bitmapCanvas.drawLine(zeroDayRight, rectHeightTop, zeroDayRight, rectHeightBottom, strokePaint);


        // outlines
        strokePaint.setColor(Color.BLACK);
        // The paints are shared with other instances and with the tick loop, so size, typeface and
        // width are set again before use.
        textPaint.setTextSize(r.getDimension(R.dimen.text_size_xxs));
        textPaint.setTypeface(Typeface.DEFAULT);
        strokePaint.setStrokeWidth(strokeWidth);

        final float lineY = rectHeightBottom;
        bitmapCanvas.drawLine(histLeft, lineY, histRight, lineY, strokePaint);

        for (int i = 0; i < (dayCount + 1); i++) {
            float x = histLeft + i * histWidth;
            float ticWidth;
            // Boundaries 1, 4 and 9 mark three days ago, now and five days ahead, matching the
            // text labels below. They get double-width, longer ticks.
            if (i == 1 || i == 4 || i == 9) {
                strokePaint.setStrokeWidth(2 * strokeWidth);
                ticWidth = 5 * strokeWidth;
            } else {
                strokePaint.setStrokeWidth(strokeWidth);
                ticWidth = 3 * strokeWidth;
            }
            bitmapCanvas.drawLine(x, rectHeightBottom - strokeWidth, x, lineY + ticWidth, strokePaint);
        }

        // columns

        final float strikeoutBottom = lineY - (4 * strokeWidth);
        // Columns take two thirds of a day's width with three squares per row. The 4-unit gap
        // keeps the squares off the axis.
        final float histColumnWidth = 0.66f * histWidth;
        final int histColumnStack = 3;

        // Text baseline sits just below the axis, 1.1 times the small text size down.
        float labelY = 1.1f * r.getDimension(R.dimen.text_size_xs) + lineY;
        fillPaint.setColor(colorGrayTransparent);
        float x, y;
        for (int i = 0; i < dayCount; i++) {
            x = histLeft + histWidth * (i + 0.5f);
            columnRect.set(x - histColumnWidth/2, rectHeightTop,
                    x + histColumnWidth/2, strikeoutBottom);
            drawStackedBlocks(bitmapCanvas, columnRect, dayColumns[i], histColumnStack);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(colorGrayTransparent);
        x = histLeft + histWidth;
        bitmapCanvas.drawText("3 DAYS AGO", x, labelY, textPaint);
        x = zeroDayRight;
        bitmapCanvas.drawText("NOW", x, labelY, textPaint);
        x = histLeft + 9 * histWidth;
        bitmapCanvas.drawText("IN 5 DAYS", x, labelY, textPaint);

        // Left dark red box for slot 0 and right dark green box for slot 13, each with its own
        // axis stub and an arrow label.
        barRect.set(histWidthMargin, rectHeightTop, leftRectRight, rectHeightBottom);
        fillPaint.setColor(colorRedDark);
        bitmapCanvas.drawRect(barRect, fillPaint);
        barRect.set(rightRectLeft, rectHeightTop, width - histWidthMargin, rectHeightBottom);
        fillPaint.setColor(colorGreenDark);
        bitmapCanvas.drawRect(barRect, fillPaint);
        bitmapCanvas.drawLine(histWidthMargin, lineY, leftRectRight, lineY, strokePaint);
        bitmapCanvas.drawLine(width - histWidthMargin, lineY, rightRectLeft, lineY, strokePaint);

        x = histWidthMargin + sideWidth/2;
        bitmapCanvas.drawText("<", x, labelY, textPaint);
        x = width - histWidthMargin - sideWidth/2;
        bitmapCanvas.drawText(">", x, labelY, textPaint);
        fillPaint.setColor(colorGrayTransparent);
        x = histWidthMargin + sideWidth/2;
        // Side stacks use 72% of the box width with five squares per row.
        columnRect.set(x - 0.72f*sideWidth/2, rectHeightTop,
                x + 0.72f*sideWidth/2, strikeoutBottom);
        drawStackedBlocks(bitmapCanvas, columnRect, past, 5);
        x = width - (histWidthMargin + sideWidth/2);
        columnRect.set(x - 0.72f*sideWidth/2, rectHeightTop,
                x + 0.72f*sideWidth/2, strikeoutBottom);
        drawStackedBlocks(bitmapCanvas, columnRect, future, 5);

        // Icons are decoded from resources on each draw and drawn at half alpha through iconPaint,
        // a third of the way down. The first is centred on the three-days-ago boundary, the second
        // on the boundary four columns after NOW.
        final Bitmap icon1 = BitmapFactory.decodeResource(this.getContext().getResources(), R.mipmap.ic_pending);
        x = histLeft + histWidth;
        y = rectHeightBottom / 3;
        x -= icon1.getWidth()/2;
        bitmapCanvas.drawBitmap(icon1, x, y, iconPaint);

        final Bitmap icon2 = BitmapFactory.decodeResource(this.getContext().getResources(), R.mipmap.icd_incoming);
        x = zeroDayRight + 4 * histWidth;
        x -= icon2.getWidth()/2;
        bitmapCanvas.drawBitmap(icon2, x, y, iconPaint);

        // A null paint copies the bitmap as it is.
        canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
    }


    // fills the rect from the bottom with rows of inRow squares, one square per unit of value
    public final void drawStackedBlocks(Canvas canvas, RectF valueRect, int value, int inRow) {
        // The square side is the width divided by inRow, and limit is the number of whole rows
        // that fit times inRow. E.g. width 40, height 100, inRow 3 gives a side of about 13.3, 7
        // rows and a limit of 21. A value of 8 fills rows of 3, 3 and 2, and any value above 21
        // stops at 21.
        float dim = valueRect.width()/inRow;
        int limit = (int)(valueRect.height()/dim)*inRow;
        int drawn = 0;
        // Each square is inset by 0.75 stroke width so neighbours show a gap. The colour is
        // whatever the caller left in fillPaint, and the shared barRect is overwritten.
        final float squareMargin = 0.75f * strokeWidth;

        // i is the row counted from the bottom. The inner loop fills it left to right and stops
        // part-way once value squares are drawn; zero draws nothing.
        for (int i = 0; i < value; i++) {
            for (int j = 0; j < inRow && drawn < value; j++) {
                drawn++;
                barRect.set(
                        valueRect.left + j*dim + squareMargin,
                        valueRect.bottom - (i+1)*dim + squareMargin,
                        valueRect.left + (j+1)*dim - squareMargin,
                        valueRect.bottom - i*dim - squareMargin
                );
                canvas.drawRect(barRect, fillPaint);
            }
            if (drawn >= value || drawn >= limit)
                break;
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The offered height is ignored: the height is 240 density units, capped at 23% of the
        // screen height. The width takes the full offered size.
        desiredHeight = (int) Math.min(
                strokeWidth * 240, AppConfig.screenHeight * 0.23f);

        final int measuredWidth = View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY);
        final int measuredHeight = View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY);

        super.onMeasure(measuredWidth, measuredHeight);
    }


}

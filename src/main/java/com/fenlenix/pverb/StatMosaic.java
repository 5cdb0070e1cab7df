/*
 * Draws a grid of coloured squares, one per entry of data, with the spare grid cells left blank at
 * random positions, and turns a tap on a square into a click. onMeasure picks the square size and
 * the row and column counts from the space offered and the entry count. onDraw builds the cell
 * layout once per size and then paints it. onTouchEvent and cellIndexAt read the same layout
 * fields. The paints, rects and colours are static and shared by all instances, and entry values
 * are used as colours.
 */
package com.fenlenix.pverb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.quiz.AppConfig;

import app.util.DimenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class StatMosaic extends AppCompatImageView {

    public static final String TAG = StatMosaic.class.getSimpleName();

    /**
     * Entries are drawn in the map's key order, and each value is used directly as a paint colour.
     * onMeasure sizes the grid from its size, so it has to be set before layout.
     */
    public TreeMap<String, Integer> data;
    public int rowCount;
    public int columnCount;
    public int cellSize;
    public int viewWidth, viewHeight;
    /**
     * Randomly chosen cell indices that get no entry; it is rebuilt together with cellValues.
     */
    public TreeSet<Integer> emptyCells;
    /**
     * One slot per grid cell in row-major order: -1 for a blank cell, otherwise the entry's
     * position in key order. It stays empty until the first draw, and while it is empty
     * onTouchEvent ignores touches.
     */
    public ArrayList<Integer> cellValues;

    public static float lineWidth;
    public static int accentColor, highlightColor;
    public static Paint cellPaint, linePaint;
    public static RectF cellRect;
    public static Rect highlightRect;

    /**
     * Cell pressed down and not yet released, or -1 when there is none.
     */
    public int selectedCell = -1;


    public StatMosaic(Context context) {
        super(context);
        emptyCells = new TreeSet<>();
        cellValues = new ArrayList<>();
    }

    public StatMosaic(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyCells = new TreeSet<>();
        cellValues = new ArrayList<>();
        setAttrs(attrs);
    }

    public StatMosaic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        emptyCells = new TreeSet<>();
        cellValues = new ArrayList<>();
        setAttrs(attrs);
    }

    private void setAttrs(AttributeSet attrs) {
    }


    /**
     * Maps a touch to a row-major cell index on the centred grid, or -1 past the last column or
     * outside 0..rowCount*columnCount-1. E.g. viewWidth 300, 7 columns of 40: marginX is 10, so
     * x 95 gives column 2.
     */
    public int cellIndexAt(MotionEvent ev) {
        // The margins come from the size stored by onDraw, so touches map onto the cells where
        // they were painted.
        final int marginX = (viewWidth - columnCount * cellSize) / 2;
        final int marginY = (viewHeight - rowCount * cellSize) / 2;
        int column = (int) ((ev.getX() - marginX) / cellSize);
        int row = (int) ((ev.getY() - marginY) / cellSize);

        int index = row * columnCount + column;
        return column >= columnCount || index < 0 || index >= columnCount * rowCount ? -1 : index;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Fewer than three entries draws nothing at all.
        if (data == null || data.size() < 3)
            return;

        // The layout is rebuilt only on the first draw or after the measured size changes, so the
        // random blank positions stay put between redraws.
        if (cellValues.isEmpty() ||
                viewWidth != getMeasuredWidth() || viewHeight != getMeasuredHeight())
        {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            // E.g. 9 rows by 6 columns with 50 entries leave 4 blank cells. The count is negative
            // when there are more entries than cells, and the scatter loop then adds nothing.
            int emptyCount = rowCount*columnCount - data.size();

            emptyCells.clear();
            cellValues.clear();

            // Keeps nextInt below from getting a bound of zero; the crash report records both
            // counts.
            if (rowCount * columnCount <= 0) {
                AppConfig.recordCrash(TAG, "mM: " + rowCount + ", mN: " + columnCount, "sms");
                return;
            }

            // scatter the cells left without data randomly over the grid
            while (emptyCells.size() < emptyCount) {
                // The set ignores repeats, so the loop keeps drawing until emptyCount distinct
                // cells are picked.
                emptyCells.add(DimenUtils.random.nextInt(rowCount * columnCount));
            }

            // -1 marks an empty cell, otherwise the index into the data
            cellValues.ensureCapacity(rowCount * columnCount);
            // j counts only filled cells, so entries keep their key order when the grid is read
            // left to right, top to bottom.
            for (int i = 0, j = 0; i < rowCount * columnCount; i++) {
                if (emptyCells.contains(i))
                    cellValues.add(-1);
                else {
                    cellValues.add(j);
                    j++;
                }
            }
        }


        final int marginX = (viewWidth - columnCount * cellSize) / 2;
        final int marginY = (viewHeight - rowCount * cellSize) / 2;

        // Small cells get thinner gaps so that the colour still shows.
        final float lineW = cellSize > 20 ? 1.0f : 0.5f;
        final float doubleLineW = 2 * lineW;

        // Values are consumed in the same order cellValues numbered them, so each filled cell gets
        // its own entry.
        Iterator<Integer> iterator = data.values().iterator();

        for (int i = 0; i < rowCount * columnCount; i++) {
            if (cellValues.get(i) == -1)
                continue;

            int column = i % columnCount;
            int row = i / columnCount;

            int x = column*cellSize + marginX;
            int y = row*cellSize + marginY;

            // Cells beyond the last entry get no fill.
            if (iterator.hasNext()) {
                cellRect.set(x + lineW, y + lineW, x + cellSize - lineW, y + cellSize - lineW);
                cellPaint.setColor(iterator.next());
                canvas.drawRect(cellRect, cellPaint);
            }

            // Selection overlay: translucent black over the cell, then inner edges inset by two
            // line widths, top and left in highlightColor, right and bottom in accentColor.
            if (i == selectedCell) {
                cellPaint.setColor(0x30000000);
                highlightRect.set(x, y, x + cellSize, y + cellSize);
                canvas.drawRect(highlightRect, cellPaint);

                linePaint.setColor(highlightColor);
                canvas.drawLine(x + doubleLineW, y + doubleLineW,
                        x + cellSize - doubleLineW, y + doubleLineW, linePaint);
                canvas.drawLine(x + doubleLineW, y + doubleLineW,
                        x + doubleLineW, y + cellSize - doubleLineW, linePaint);

                linePaint.setColor(accentColor);
                canvas.drawLine(x + cellSize - doubleLineW, y + doubleLineW,
                        x + cellSize - doubleLineW, y + cellSize - doubleLineW, linePaint);
                canvas.drawLine(x + doubleLineW, y + cellSize - doubleLineW,
                        x + cellSize - doubleLineW, y + cellSize - doubleLineW, linePaint);
            }
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Half of the offered height is the upper bound for the grid.
        int desiredHeight = (int) (MeasureSpec.getSize(heightMeasureSpec) * 0.5f);


        if (data != null && !data.isEmpty()) {
            int cellWidth, cellHeight;
            int rows, columns;
            // Starts from the side of a square whose area is the available area divided by the
            // entry count. E.g. 300 by 400 with 50 entries: sqrt(2400) gives 48, and 8 rows by 6
            // columns hold only 48 cells. The loop below steps down to 44, which gives 9 by 6 =
            // 54.
            cellWidth = cellHeight = (int) Math.sqrt(desiredWidth * desiredHeight / data.size());
            if (cellWidth <= 0)
                cellWidth = cellHeight = 1;
            rows = desiredHeight / cellHeight;
            columns = desiredWidth / cellWidth;
            int div_try = 0;

            // shrink the cells until the whole data fits into the grid
            while (div_try++ < 100 && columns*rows < data.size() && cellWidth > 1) {
                cellWidth--;
                cellHeight = cellWidth;
                rows = desiredHeight / cellHeight;
                columns = desiredWidth / cellWidth;
            }

            int tableWidth = desiredWidth;
            // The height shrinks to the rows actually used. The width keeps the full offered size,
            // and the grid is centred within it when drawn.
            int tableHeight = rows * cellWidth;

            desiredWidth = tableWidth;
            desiredHeight = tableHeight;
            cellSize = cellWidth;
            rowCount = rows;
            columnCount = columns;
        }

        final int measuredWidth = View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY);
        final int measuredHeight = View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY);

        super.onMeasure(measuredWidth, measuredHeight);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are ignored until a draw has built the layout.
        if (data == null || data.isEmpty() || cellValues.isEmpty())
            return false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                selectedCell = -1;
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                int index;
                index = cellIndexAt(ev);
                if (index != -1) {
                    // A click needs the release to land on the same cell that was pressed. The tag
                    // then carries the entry's position in key order for the click listener.
                    if (index == selectedCell) {
                        selectedCell = -1;
                        setTag(cellValues.get(index));
                        performClick();
                    }
                }
                selectedCell = -1;
                invalidate();
                break;

            case MotionEvent.ACTION_DOWN:
                index = cellIndexAt(ev);

                if (index != -1 && index < cellValues.size() &&
                        cellValues.get(index) != -1)
                {
                    selectedCell = index;
                    invalidate();
                }

                // Returning true for any press keeps the following move, up and cancel events
                // coming to this view.
                return true;

            default:
        }

        return false;
    }


}

/*
 * Draws a 3×3 dot grid and turns a touch drag into an ordered list of Cells. onTouchEvent passes
 * each touch point, including batched historical points, through hitCell. addCell appends the cell
 * and marks it in drawn, so no cell is added twice. Listener callbacks report clear and start on
 * touch-down, each added cell during the drag, and the finished pattern on ACTION_UP. onDraw
 * renders the dots from drawn and the line from pattern, extending it to the finger while
 * inProgress. clearPattern resets both structures and the display mode, so a Wrong mode lasts only
 * until the next clear or touch-down.
 */
package com.dorlara.filemanager.view.lockView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 手势图案视图：按下开始，经过的点依次连成图案，抬起时把图案交给监听器。
 * 两点之间跳过的中间点会自动补上。
 */
public class LockPatternView extends View {

    /**
     * 图案中的一个点（行、列均为 0..2）；同一位置只有一个实例。
     */
    public static final class Cell {
        /**
         * The static block builds all nine cells once, so Cell.of returns the same instance for a
         * position and cells compare by identity; arguments outside 0..2 throw
         * ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /**
     * Correct：正常显示；Wrong：以红色显示（图案错误）。
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were added, including any filled-in middle cells.
     */
    private final List<Cell> pattern = new ArrayList<>();
    /**
     * drawn[row][column] is true exactly when that cell is in pattern; both must change together.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    /**
     * True from ACTION_DOWN until UP or CANCEL; while set, onDraw adds a trailing segment to the
     * last touch point.
     */
    private boolean inProgress;
    /**
     * Last touch coordinates, used as the end of the trailing segment.
     */
    private float touchX;
    private float touchY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellWidth() {
        // Each cell is one third of the padded content area; e.g. width 300 with 15px padding on
        // each side gives 90px cells, and column 1's center is at 15 + 90 × 1.5 = 150.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * 命中区为点所在格子中心 70% 的范围。
     */
    private Cell hitCell(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        // Before layout the size is zero, and no cell can be hit.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // The cast truncates toward zero, so a point just inside the left padding maps to column
        // 0; the distance test below then rejects it.
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        // Accepts only points within 0.35 of the cell size from the center on each axis; e.g. with
        // 90px cells, at most 31.5px off-center.
        if (Math.abs(x - centerX(column)) > w * 0.35f || Math.abs(y - centerY(row)) > h * 0.35f) {
            return null;
        }
        return Cell.of(row, column);
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // 跳过的中间点（同一行、列或对角线相隔一格）
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                int midRow = last.row + dRow / 2;
                int midColumn = last.column + dColumn / 2;
                // A middle cell already in the pattern is not added again; the line simply crosses
                // it.
                if (!drawn[midRow][midColumn]) {
                    drawn[midRow][midColumn] = true;
                    pattern.add(Cell.of(midRow, midColumn));
                }
            }
        }
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // The listener gets a copy, so later changes to pattern do not alter the list it
            // holds.
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    private void detectAndAdd(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell != null && !drawn[cell.row][cell.column]) {
            addCell(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Stored for every action so the trailing segment follows the current finger position.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch-down discards the previous pattern and Wrong mode; the listener then
                // hears onPatternCleared, then onPatternStart.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                detectAndAdd(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched into one MOVE event are checked in order, so a fast swipe still
                // picks up each cell it crosses.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAdd(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAdd(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // The pattern stays on screen after UP until clearPattern or the next touch-down.
                inProgress = false;
                // A drag that hit no cell reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        // Returning true for every action keeps the gesture, so the following MOVE and UP events
        // arrive here.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dot radius is a sixth of the smaller cell side; the stroke width, a quarter of the
        // radius, is also used for the connecting line.
        float radius = Math.min(cellWidth(), cellHeight()) / 6f;
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xff);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                paint.setStyle(drawn[i][j] ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 4f);
                // Unselected dots are gray outlines; selected dots are filled with the mode color.
                paint.setColor(drawn[i][j] ? color : Color.GRAY);
                canvas.drawCircle(centerX(j), centerY(i), radius, paint);
            }
        }
        if (!pattern.isEmpty()) {
            // rewind empties the reused path, which is rebuilt from the whole pattern each frame.
            path.rewind();
            for (int k = 0; k < pattern.size(); k++) {
                Cell c = pattern.get(k);
                if (k == 0) {
                    path.moveTo(centerX(c.column), centerY(c.row));
                } else {
                    path.lineTo(centerX(c.column), centerY(c.row));
                }
            }
            if (inProgress) {
                path.lineTo(touchX, touchY);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 正方形：取可用宽高中较小者
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit the width is used, so the view is always square; e.g. width 600
        // with height at most 400 gives 400×400.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }
}

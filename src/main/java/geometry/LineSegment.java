/*
 * Mutable holder for the two end points of a line segment, in whole pixels; every coordinate stays
 * 0 until its setter is called.
 */
package geometry;

/**
 * 线段：起点 (startX, startY) 与终点 (endX, endY)，单位为像素。
 */
public class LineSegment {
    /**
     * Start and end are stored as given, with no ordering or range check.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getEndX() {
        return endX;
    }

    public void setEndX(int endX) {
        this.endX = endX;
    }

    public int getEndY() {
        return endY;
    }

    public void setEndY(int endY) {
        this.endY = endY;
    }
}

/*
 * Mutable value holder for a viewport in screen-fraction coordinates. Only x can be changed after
 * construction; y, width and height are fixed.
 */
package app.distortion;

/**
 * 视口矩形（屏幕宽高的比例坐标）
 */
public class ViewportRect {
    private double x;
    private double y;
    private double width;
    private double height;

    public ViewportRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}

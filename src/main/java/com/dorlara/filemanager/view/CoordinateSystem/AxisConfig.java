/*
 * Holds the drawing settings of one chart axis: arrow size, label text and size, tick length and
 * spacing, pixel length, and the value the full length stands for. Its endpoints come from
 * LineSegment and, with length and step, are filled in by CoordinateSystem before drawing.
 */
package com.dorlara.filemanager.view.CoordinateSystem;

import geometry.LineSegment;

public class AxisConfig extends LineSegment {
    private int arrowSize = 10;//箭头大小
    private int length;
    private int textSize = 25;//轴标签文字大小
    /**
     * Pixels the chart moves the axis label away from the axis end.
     */
    private int textOffset = 35;
    private int tickLength = 5;//刻度值的大小
    /**
     * Value the full pixel length stands for; the chart labels a tick at pixel i with i * maxValue
     * / length.
     */
    private float maxValue;
    private boolean showLabel = true;
    private int step = 5;//刻度值之间的间隔
    private String label = "";

    public int getArrowSize() {
        return arrowSize;
    }

    public String getLabel() {
        return label;
    }

    protected int getLength() {
        return length;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public int getTickLength() {
        return tickLength;
    }

    public int getStep() {
        return step;
    }

    public int getTextOffset() {
        return textOffset;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    protected void setLength(int length) {
        this.length = length;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setStep(int step) {
        this.step = step;
    }
}

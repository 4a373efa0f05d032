/*
 * Draws two axes with arrows, labels, ticks, tick values and grid lines on the view's own canvas.
 * Each onDraw calls drawAxes, which picks a grid spacing from the x axis maximum, has layoutAxes
 * place both axes from the view size, then draws the y axis, one of two scale methods, and the x
 * axis. All of them share one Paint, so each step sets the stroke, colour and style it needs.
 */
package com.dorlara.filemanager.view.CoordinateSystem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import app.device.DensityUtils;
import app.device.NumberFormatUtil;

public class CoordinateSystem extends FrameLayout {
	private static String TAG = "CoordinateSystem";
	/**
	 * Mode with the x axis along the top and the y axis running down from it; any other value
	 * centres the y axis on the x axis, with values around zero.
	 */
	public static String ORIGIN_MODE = "origin_left_top";//原点位于屏幕的左上角
	private int originX;
	private int originY;
	/**
	 * Pixel band above the x axis; x tick values are drawn at 4/5 of its height.
	 */
	private int offsetVal;//刻度偏移值
	private String originMode = ORIGIN_MODE;
	Paint paint;
	private AxisConfig axisX;

	public AxisConfig getAxisX() {
		return axisX;
	}

	public AxisConfig getAxisY() {
		return axisY;
	}

	public int getOffsetVal() {
		return offsetVal;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}

	private AxisConfig axisY;


	private boolean showGrid = false;

	public CoordinateSystem(@NonNull Context context) {
		super(context);
		// ViewGroups skip onDraw by default; without this nothing would be drawn.
		setWillNotDraw(false);
		init();
	}

	public CoordinateSystem(@NonNull Context context, @Nullable  AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		init();
	}


	private void layoutAxes(int originX, int originY, int layoutWidth,
							int layoutHeight, int offsetVal,int step) {
		// Runs only until both axes have a length; drawAxes then sets them to the view size, so
		// later frames keep the first layout, including its step.
		if (axisX.getLength() != 0 && axisY.getLength() != 0)
			return;
		this.originX = originX;
		// The axes sit offsetVal below the requested origin, leaving a band for the x tick values.
		this.originY = originY + offsetVal;
		this.offsetVal = offsetVal;
		axisX.setShowLabel(true);
		axisX.setLength(layoutWidth);
		axisX.setStartX(this.originX);
		axisX.setStartY(this.originY);
		axisX.setEndX(this.originX + axisX.getLength());
		axisX.setEndY(this.originY);
		axisX.setStep(step);
		axisX.setLabel("(GB)");

		axisY.setShowLabel(false);
		axisY.setLength(layoutHeight);
		axisY.setStartX(this.originX);
		// In the default mode the y axis runs from the origin down to y = its length, the view
		// height; otherwise half of it lies above the x axis and half below.
		if (originMode.equals(ORIGIN_MODE))
			axisY.setStartY(this.originY);
		else
			axisY.setStartY(this.originY + axisY.getLength() / 2);

		axisY.setEndX(this.originX);
		if (originMode.equals(ORIGIN_MODE))
			axisY.setEndY(axisY.getLength());
		else
			axisY.setEndY(this.originY - axisY.getLength() / 2);
		axisY.setStep(step);
	}

	/***
	 * @param canvas
	 * @param rectPaint
	 * @param axisColor             xy轴颜色
	 * @param rectPaintStyle        空心/实心矩形
	 * @param rectPaintStrokeWidth  矩形边线宽度
	 * @param gridLineColor         背景网格
	 */
	private void drawAxes(Canvas canvas, Paint rectPaint, int axisColor,
						  Paint.Style rectPaintStyle, int rectPaintStrokeWidth, int gridLineColor) {
		// Grid spacing shrinks as the x maximum grows: below 1 it is 266dp, below 10 it is 166dp,
		// below 30 it is 100dp, otherwise 35dp; e.g. maxValue 64 gives 35dp.
		final int gridWidth = axisX.getMaxValue() < 1 ? DensityUtils.dip2px(getContext(), 266) : axisX.getMaxValue() < 10 ? DensityUtils.dip2px(getContext(), 166) : axisX.getMaxValue() < 30 ? DensityUtils.dip2px(getContext(), 100) : DensityUtils.dip2px(getContext(), 35);
		layoutAxes(0, 0, getWidth(), getHeight(), DensityUtils.dip2px(getContext(), 18), gridWidth);//这里采用dp
		Log.d(TAG, "axisX.getLength()=" + axisX.getLength());
		Log.d(TAG, "axisX.getMaxValue()=" + axisX.getMaxValue());

		///////////////////////////////////////y轴///////////////////////////////////////////^
		rectPaint.setColor(axisColor);
		rectPaint.setStyle(rectPaintStyle);

		rectPaint.setStrokeWidth(rectPaintStrokeWidth);
		//调整坐标轴位置
		axisX.setLength(getWidth());//坐标轴左右长度
		axisY.setLength(getHeight());//坐标轴上下长度
		canvas.drawLine(axisY.getStartX(), axisY.getStartY(),
				axisY.getEndX(), axisY.getEndY(), rectPaint);
		// y 轴箭头顶点
		final int arrowSize = axisY.getArrowSize();
		// In the default mode the y axis ends at the bottom, so the wings go up and the arrow head
		// points down.
		final int arrowDir = originMode.equals(ORIGIN_MODE) ? -1 : 1;
		canvas.drawLine(axisY.getEndX(), axisY.getEndY(),
				axisY.getEndX() + arrowSize, axisY.getEndY() + arrowDir * arrowSize, rectPaint);
		canvas.drawLine(axisY.getEndX(), axisY.getEndY(),
				axisY.getEndX() - arrowSize, axisY.getEndY() + arrowDir * arrowSize, rectPaint);
		// y坐标旁白
		rectPaint.setTextSize(axisY.getTextSize());
		final int textOffset = axisY.getTextOffset();
		canvas.drawText(axisY.getLabel(), //
				axisY.getEndX() - textOffset, axisY.getEndY() + textOffset / 2,
				rectPaint);

		if (originMode.equals(ORIGIN_MODE)) {
			drawXAxisScale(canvas, axisColor, gridLineColor, rectPaintStyle);
		} else {
			drawYAxisScale(canvas, axisColor, gridLineColor, rectPaintStyle);
		}

		///////////////////////////////////////x轴///////////////////////////////////////////^
		rectPaint.setStrokeWidth(rectPaintStrokeWidth);
		canvas.drawLine(axisX.getStartX(), axisX.getStartY(),
				axisX.getEndX(), axisX.getEndY(), rectPaint);
		final int arrowSize2 = axisX.getArrowSize();
		canvas.drawLine(axisX.getEndX(), axisX.getEndY(),
				axisX.getEndX() - arrowSize2, axisX.getEndY() - arrowSize2,
				rectPaint);
		canvas.drawLine(axisX.getEndX(), axisX.getEndY(),
				axisX.getEndX() - arrowSize2, axisX.getEndY() + arrowSize2,
				rectPaint);
		rectPaint.setTextSize(axisX.getTextSize());
		final int textOffset2 = axisX.getTextOffset();
		rectPaint.setStrokeWidth(3.0f);
		rectPaint.setColor(axisColor);
		rectPaint.setStyle(rectPaintStyle);
		canvas.drawText(axisX.getLabel(), //
				axisX.getEndX() - textOffset2 * 3, axisX.getEndY() + textOffset2,
				rectPaint);
	}

	/**
	 * Scale for the centred mode: from the y start at the bottom, a grid line, a left tick and the
	 * value i - length/2 every step, so an 800 px axis reads -400 at the bottom and 0 at the x
	 * axis.
	 */
	private void drawYAxisScale(Canvas canvas, int axisColor, int gridLineColor, Paint.Style rectPaintStyle) {
		for (int i = 0; i < axisY.getLength(); i += axisY.getStep()) {
			paint.setStrokeWidth(1.0f);
			paint.setColor(gridLineColor);
			//背景网格
			canvas.drawLine(axisY.getStartX(), axisY.getStartY() - i, axisX.getEndX(),
					axisY.getStartY() - i, paint);
			paint.setStrokeWidth(3.0f);
			paint.setColor(axisColor);
			//刻度
			canvas.drawLine(axisY.getStartX(), axisY.getStartY() - i,
					axisY.getStartX() - axisY.getTickLength(), axisY.getStartY() - i, paint);
			//刻度值
			paint.setTextSize(20.0f);
			paint.setStrokeWidth(2.0f);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawText(String.valueOf(i - axisY.getLength() / 2), axisY
					.getStartX()
							- axisY.getTickLength() - getOffsetVal() * 4 / 5,
					axisY.getStartY() - i, paint);
		}
		paint.setTextSize(axisX.getTextSize());
		final int textOffset2 = axisX.getTextOffset();
		for (int i = axisX.getStep(); i < axisX.getLength(); i += axisX.getStep()) {
			//背景网格
			paint.setStrokeWidth(1.0f);
			paint.setColor(gridLineColor);
			canvas.drawLine(axisX.getStartX() + i, axisY.getStartY(),
					axisY.getEndX() + i, axisY.getEndY(), paint);
		}
		paint.setStrokeWidth(3.0f);
		paint.setColor(axisColor);
		paint.setStyle(rectPaintStyle);
		canvas.drawText("X(time)", //
				axisX.getEndX() - textOffset2 * 3, axisX.getEndY() + textOffset2,
				paint);//X(time)
	}

	/**
	 * Scale for the default mode. Rows down the y axis draw grid lines only with showGrid and
	 * ticks only with the y label flag, which layoutAxes turns off. Columns every x step get a
	 * gray grid line and, with the x label flag, an upward tick and its value.
	 */
	private void drawXAxisScale(Canvas canvas, int axisColor, int gridLineColor, Paint.Style rectPaintStyle) {
		for (int i = axisY.getStartY(); i < axisY.getLength(); i += axisY.getStep()) {
			//背景网格
			if(showGrid) {
				paint.setStrokeWidth(1.0f);
				paint.setColor(gridLineColor);
				canvas.drawLine(axisX.getStartX(), i, axisX.getEndX(), i, paint);
			}
			if (axisY.isShowLabel()) {
				paint.setStrokeWidth(3.0f);
				paint.setColor(axisColor);
				canvas.drawLine(axisX.getStartX(), i,
						axisX.getStartX() - axisX.getTickLength(), i, paint);
				paint.setTextSize(20.0f);
				paint.setStrokeWidth(2.0f);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawText(String.valueOf(i-axisX.getStartY()), axisX.getStartX()
								- axisX.getTickLength() - getOffsetVal() * 4 / 5,
					i, paint);
			}
		}
		for (int i = axisX.getStep(); i < axisX.getLength(); i += axisX.getStep()) {
			//背景网格
			paint.setStrokeWidth(1.0f);
			paint.setColor(gridLineColor);
			canvas.drawLine(axisY.getStartX()+i, axisY.getStartY(), axisY.getEndX()+i, axisY.getEndY(), paint);
			if (axisX.isShowLabel()) {
				paint.setStrokeWidth(3.0f);
				paint.setColor(axisColor);
				canvas.drawLine(axisY.getStartX()+i, axisY.getStartY(),
						axisY.getEndX()+i, axisY.getStartY() - axisX.getTickLength(), paint);
				paint.setTextSize(20.0f);
				paint.setStrokeWidth(2.0f);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Maps pixels to value: with a 1080 px axis, maxValue 64 and a 105 px step, i =
				// 105 gives 105 * 64 / 1080 = 6.22 before formatting.
				float relatValue = (float) i * axisX.getMaxValue() / axisX.getLength();
				relatValue = NumberFormatUtil.formatFloat(relatValue);
				int textX =  axisY.getEndX()+i;
				// Shifted left by a full offsetVal when past the axis length, else by 3/5 of it;
				// the y of 4/5 offsetVal puts the text in the band above the x axis.
				textX =  textX-(textX>axisX.getLength() ? getOffsetVal()*1 : (getOffsetVal()*3/5));
				canvas.drawText(String.valueOf(relatValue),//
						textX, getOffsetVal()*4/5, paint);

			}
		}
	}

	/**
	 * Creates the paint and both axis configs; both constructors call it because every draw method
	 * uses them.
	 */
	private void init() {
		Log.d(TAG, "init() is called!");
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		axisX = new AxisConfig();
		axisY = new AxisConfig();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d(TAG, "onDraw(Canvas canvas) is called!");
		drawAxes(canvas, paint, Color.BLACK, Paint.Style.STROKE, 3, Color.GRAY);
	}

	/**
	 * A config whose length is 0 makes the next draw lay both axes out again.
	 */
	public void setAxisX(AxisConfig axisX) {
		this.axisX = axisX;
	}

	public void setAxisY(AxisConfig axisY) {
		this.axisY = axisY;
	}

	public void setOffsetVal(int offsetVal) {
		this.offsetVal = offsetVal;
	}
}

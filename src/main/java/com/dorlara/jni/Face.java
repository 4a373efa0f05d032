/*
 * A read-only integer box (x, y, width, height) returned by findFace, without Java setters.
 */
package com.dorlara.jni;

public class Face {
	private int height;
	private int width;
	private int x;
	private int y;
	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
}

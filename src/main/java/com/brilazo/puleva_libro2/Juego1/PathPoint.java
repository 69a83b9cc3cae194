/*
 * Stores one path point: its end coordinates, two Bezier control points and the operation code
 * that says how the point is reached. The constructors are private, so points come only from the
 * moveTo and curveTo factories.
 */
package com.brilazo.puleva_libro2.Juego1;

/**
 * One point of an AnimatorPath. mOperation tells PathEvaluator how to reach it from the previous
 * point: 0 jumps to it, 1 is a straight line, 2 is a cubic Bezier through the two control points.
 */
public class PathPoint {

	float mX, mY;
	float mControl0X, mControl0Y;
	float mControl1X, mControl1Y;
	int mOperation;

	/**
	 * The control points stay 0, since this form serves operations that have none.
	 */
	private PathPoint(int operation, float x, float y) {
		mOperation = operation;
		mX = x;
		mY = y;
	}

	private PathPoint(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		mControl0X = c0X;
		mControl0Y = c0Y;
		mControl1X = c1X;
		mControl1Y = c1Y;
		mX = x;
		mY = y;
		// The six-value form always means a cubic curve, so the operation is fixed here rather
		// than passed in.
		mOperation = 2;
	}

	public static PathPoint moveTo(float x, float y) {
		return new PathPoint(0, x, y);
	}

	public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		return new PathPoint(c0X, c0Y, c1X, c1Y, x, y);
	}
}

/*
 * MultiTouchController: a small replacement, written for this project from its callers
 * (PhotoSortrView, MultiTouchEntity), for the outside multi-touch controller class that
 * PhotoSortrView expects in its own package and that no package registry serves.
 * It turns a view's touches into changes of one object: one finger drags the object it landed on,
 * two fingers pinch-scale it and turn it, its centre following their midpoint.
 */
package com.brilazo.puleva_libro2.Juego4.imagecontroller;

import android.view.MotionEvent;

public class MultiTouchController<T> {

	/**
	 * Only the first two pointers are read into PointInfo, so a third finger is ignored; the
	 * library's controller records up to 20 touch points.
	 */
	private static final int MAX_TOUCH_POINTS = 2;

	// Fingers closer than this (px) give no scale or angle, which would jump.
	private static final float MIN_SEPARATION = 30;

	private final MultiTouchObjectCanvas<T> objectCanvas;

	private final PointInfo mCurrPt = new PointInfo();

	private final PositionAndScale mStartPosAndScale = new PositionAndScale();

	private final PositionAndScale mCurrPosAndScale = new PositionAndScale();

	private T selectedObject = null;

	private float mStartMidX, mStartMidY, mStartDiameter, mStartAngle, mStartSpanX, mStartSpanY;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	/**
	 * Returns true while a gesture holds an object, so a touch that starts on empty space is left
	 * to the views below.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		mCurrPt.set(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			selectedObject = objectCanvas.getDraggableObjectAtPoint(mCurrPt);
			objectCanvas.selectObject(selectedObject, mCurrPt);
			anchor();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// A finger more or less starts the measures again from where the object is now.
			anchor();
			break;
		// Moves are applied at once, right after anchor() has run on a finger change; the
		// library's controller instead ignores moves for a short settle time after a finger is
		// added or lifted.
		case MotionEvent.ACTION_MOVE:
			if (selectedObject != null) {
				move();
				objectCanvas.setPositionAndScale(selectedObject, mCurrPosAndScale, mCurrPt);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean held = selectedObject != null;
			selectedObject = null;
			objectCanvas.selectObject(null, mCurrPt);
			return held;
		}
		return selectedObject != null;
	}

	private void anchor() {
		if (selectedObject == null)
			return;
		objectCanvas.getPositionAndScale(selectedObject, mStartPosAndScale);
		mStartMidX = mCurrPt.getX();
		mStartMidY = mCurrPt.getY();
		mStartDiameter = mCurrPt.getDiameter();
		mStartAngle = mCurrPt.getAngle();
		mStartSpanX = mCurrPt.getSpanX();
		mStartSpanY = mCurrPt.getSpanY();
	}

	private void move() {
		PositionAndScale s = mStartPosAndScale;
		float scale = s.scale, scaleX = s.scaleX, scaleY = s.scaleY, angle = s.angle;
		if (mCurrPt.getNumTouchPoints() > 1 && mStartDiameter >= MIN_SEPARATION) {
			float ratio = mCurrPt.getDiameter() / mStartDiameter;
			if (s.updateScale) {
				scale *= ratio;
				scaleX *= ratio;
				scaleY *= ratio;
			}
			if (s.updateScaleXY) {
				if (mStartSpanX >= MIN_SEPARATION)
					scaleX = s.scaleX * mCurrPt.getSpanX() / mStartSpanX;
				if (mStartSpanY >= MIN_SEPARATION)
					scaleY = s.scaleY * mCurrPt.getSpanY() / mStartSpanY;
			}
			if (s.updateAngle)
				angle += mCurrPt.getAngle() - mStartAngle;
		}
		mCurrPosAndScale.set(s.xOff + mCurrPt.getX() - mStartMidX, s.yOff + mCurrPt.getY() - mStartMidY,
				s.updateScale, scale, s.updateScaleXY, scaleX, scaleY, s.updateAngle, angle);
	}

	/**
	 * What the view that owns the objects does for the controller. pointInObjectGrabArea is part of
	 * it, but this controller has no grab areas and does not ask.
	 */
	public interface MultiTouchObjectCanvas<T> {

		T getDraggableObjectAtPoint(PointInfo touchPoint);

		boolean pointInObjectGrabArea(PointInfo touchPoint, T obj);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		void selectObject(T obj, PointInfo touchPoint);
	}

	/**
	 * The fingers down (at most two), in the view's coordinates.
	 */
	public static class PointInfo {

		private int numPoints;

		private final float[] xs = new float[MAX_TOUCH_POINTS];

		private final float[] ys = new float[MAX_TOUCH_POINTS];

		private final float[] pressures = new float[MAX_TOUCH_POINTS];

		private boolean isDown;

		public PointInfo() {
		}

		void set(MotionEvent event) {
			int action = event.getActionMasked();
			// The finger going up is still in its POINTER_UP event.
			int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			numPoints = 0;
			for (int i = 0; i < event.getPointerCount() && numPoints < MAX_TOUCH_POINTS; i++) {
				if (i == leaving)
					continue;
				xs[numPoints] = event.getX(i);
				ys[numPoints] = event.getY(i);
				pressures[numPoints] = event.getPressure(i);
				numPoints++;
			}
			isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		public void set(PointInfo other) {
			numPoints = other.numPoints;
			System.arraycopy(other.xs, 0, xs, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.pressures, 0, pressures, 0, MAX_TOUCH_POINTS);
			isDown = other.isDown;
		}

		public boolean isDown() {
			return isDown;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		/** The finger, or the midpoint of two. */
		public float getX() {
			return numPoints > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return numPoints > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		float getSpanX() {
			return numPoints > 1 ? Math.abs(xs[1] - xs[0]) : 0;
		}

		float getSpanY() {
			return numPoints > 1 ? Math.abs(ys[1] - ys[0]) : 0;
		}

		float getDiameter() {
			return (float) Math.hypot(getSpanX(), getSpanY());
		}

		/** Direction from the first finger to the second, in radians. */
		float getAngle() {
			return numPoints > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
		}
	}

	/**
	 * An object's centre (xOff, yOff), scales and angle (radians), and which of scale, x/y scales
	 * and angle a gesture may change.
	 */
	public static class PositionAndScale {

		private float xOff, yOff, scale, scaleX, scaleY, angle;

		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}
	}
}

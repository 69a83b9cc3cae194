/*
 * Keeps the position, scale and rotation of one draggable image, along with the axis-aligned box
 * they give. The display size is read once in the constructor and bounds every later move. setPos
 * either accepts a whole new pose and recomputes the box, or rejects it and leaves every field
 * unchanged. mWidth and mHeight are never set here, so a subclass must fill them before setPos, or
 * the box shrinks to the centre point. Subclasses also supply drawing, selection, loading and
 * unloading.
 */
package com.brilazo.puleva_libro2.Juego4.imagecontroller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import java.io.Serializable;

/**
 * An image that PhotoSortrView moves, scales and rotates: its centre, scales and angle (radians),
 * and the unrotated box they give (mMinX..mMaxX, mMinY..mMaxY).
 */
public abstract class MultiTouchEntity implements Serializable {

	/**
	 * Fixed at 1, so serialized entities read back only while this value stays the same.
	 */
	private static final long serialVersionUID = 1;

	protected boolean mFirstLoad = true;

	/**
	 * transient, so an entity read back from serialization has a null mRes until it is set again.
	 */
	protected transient Resources mRes;

	protected int mWidth, mHeight;

	protected int mDisplayWidth, mDisplayHeight;

	protected float mCenterX, mCenterY;

	protected float mScaleX = 1, mScaleY = 1;

	protected float mAngle;

	protected float mMinX, mMaxX, mMinY, mMaxY;

	protected float mStartMidX, mStartMidY;

	public MultiTouchEntity(Resources res) {
		mRes = res;
		getMetrics(res);
	}

	protected void getMetrics(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		mDisplayWidth = metrics.widthPixels;
		mDisplayHeight = metrics.heightPixels;
	}

	/**
	 * Refuses a centre outside the display, so an image can't be dragged out of reach.
	 */
	protected boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
		// The bounds are inclusive, so a centre exactly at 0 or at the display width is accepted.
		// The check comes before any assignment, so a refused move changes nothing.
		if (centerX < 0 || centerY < 0 || centerX > mDisplayWidth || centerY > mDisplayHeight)
			return false;
		// Half the scaled size. For example, a 200x100 image at scale 1.5 gives ws 150 and hs 75,
		// so centred at (400, 300) its box runs from 250 to 550 across and from 225 to 375 down.
		float ws = (mWidth / 2f) * scaleX, hs = (mHeight / 2f) * scaleY;
		mCenterX = centerX;
		mCenterY = centerY;
		mScaleX = scaleX;
		mScaleY = scaleY;
		mAngle = angle;
		mMinX = centerX - ws;
		mMinY = centerY - hs;
		mMaxX = centerX + ws;
		mMaxY = centerY + hs;
		return true;
	}

	public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
		// The offsets from PositionAndScale are used as the image's centre.
		return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
				newImgPosAndScale.getScaleX(), newImgPosAndScale.getScaleY(), newImgPosAndScale.getAngle());
	}

	/**
	 * Tests the unrotated box.
	 */
	public boolean containsPoint(float touchX, float touchY) {
		// Points on the edges count as inside.
		return (touchX >= mMinX && touchX <= mMaxX && touchY >= mMinY && touchY <= mMaxY);
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	public float getAngle() {
		return mAngle;
	}

	public abstract int getResourceId();

	public abstract boolean isSelectable();

	public abstract void setSelected(boolean selected);

	public abstract boolean getSelected();

	public abstract void draw(Canvas canvas);

	public abstract void unload();

	public abstract void load(Context context, float startMidX, float startMidY);
}

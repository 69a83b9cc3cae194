/*
 * Plain holder filled only through its setters; it has no getters, so its package-private fields
 * are the only way to read the values back.
 */
package com.brilazo.extendedviews;

import android.graphics.Bitmap;

/**
 * Holds a rotated bitmap and half of how much it grew by rotating (diffx, diffy), so a caller
 * can draw it with its centre kept in place.
 */
public class BitmapRotate {

	/**
	 * Bitmap after rotation, larger than the source when the angle is not a multiple of 90
	 * degrees.
	 */
	Bitmap bitmapbm;
	int diffx;
	int diffy;

	public void setBitmapbm(Bitmap bitmapbm) {
		this.bitmapbm = bitmapbm;
	}

	public void setDiffx(int diffx) {
		this.diffx = diffx;
	}

	public void setDiffy(int diffy) {
		this.diffy = diffy;
	}
}

/*
 * Holds a bone's placement state on top of ImageView. Every field starts at its zero value, so a
 * bone is unplaced, has an angle of 0 and has no image until the setters run.
 */
package com.brilazo.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A bone of the owl's X-ray: the angle it fits at, the image it shows once placed, and whether it
 * is already placed.
 */
public class ImageViewHueso extends ImageView {

	/**
	 * Target rotation in degrees, the same convention as View.setRotation.
	 */
	float angulo = 0;
	/**
	 * Drawable resource shown when the bone is placed.
	 */
	int imgcorrecta = 0;
	/**
	 * Starts false, and only setFinalized changes it.
	 */
	boolean finalized = false;

	public ImageViewHueso(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getAngulo() {
		return angulo;
	}

	/**
	 * Stored as given; it is not reduced to the range 0 to 360.
	 */
	public void setAngulo(float angulo) {
		this.angulo = angulo;
	}

	public int getImgcorrecta() {
		return imgcorrecta;
	}

	public void setImgcorrecta(int imgcorrecta) {
		this.imgcorrecta = imgcorrecta;
	}

	public boolean isFinalized() {
		return finalized;
	}

	public void setFinalized(boolean finalized) {
		this.finalized = finalized;
	}
}

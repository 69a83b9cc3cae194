/*
 * Adds no drawing or touch behaviour to ImageView. Its package-private fields have getters and
 * setters for code outside the package. initialX and initialY can only be written from outside,
 * since they have no getters.
 */
package com.brilazo.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that is dragged in the Dr. Maxi games (dropper, brush, spines, skin patches, cotton
 * and plaster). It only keeps the positions and values the touch handlers store on it; every
 * value starts at 0.
 */
public class ImageViewCepillo extends ImageView {

	// Last position stored by a touch handler, or the pull origin of a spine
	int startX = 0;
	int startY = 0;
	// Screen position when the piece became draggable
	int initialX = 0;
	int initialY = 0;
	// Original margins, to put a spine back after a short pull
	int paramsTop = 0;
	int paramsLeft = 0;
	/**
	 * Slope of a spine, in radians.
	 */
	float rotacionTotal = 0;
	/**
	 * Pixels a spine must be pulled before it comes out.
	 */
	int margenEspina = 0;

	/**
	 * Used for pieces built in code; the two-argument constructor serves inflation from XML.
	 */
	public ImageViewCepillo(Context context) {
		super(context);
	}

	public ImageViewCepillo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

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

	/**
	 * initialX has no getter; only code in the same package can read it back.
	 */
	public void setInitialX(int initialX) {
		this.initialX = initialX;
	}

	public void setInitialY(int initialY) {
		this.initialY = initialY;
	}

	public int getParamsTop() {
		return paramsTop;
	}

	public void setParamsTop(int paramsTop) {
		this.paramsTop = paramsTop;
	}

	public int getParamsLeft() {
		return paramsLeft;
	}

	public void setParamsLeft(int paramsLeft) {
		this.paramsLeft = paramsLeft;
	}

	/**
	 * Radians, unlike ImageViewHueso's angle, which is in degrees.
	 */
	public float getRotacionTotal() {
		return rotacionTotal;
	}

	public void setRotacionTotal(float rotacionTotal) {
		this.rotacionTotal = rotacionTotal;
	}

	/**
	 * At the default of 0, any pull at all is enough.
	 */
	public int getMargenEspina() {
		return margenEspina;
	}

	public void setMargenEspina(int margenEspina) {
		this.margenEspina = margenEspina;
	}
}

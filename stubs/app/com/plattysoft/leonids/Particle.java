/*
 * Replacement for com.plattysoft.leonids.Particle from the particle library "leonids", which no
 * package registry serves; written for this project (see ParticleSystem): one particle, moved from
 * its birth point by speed and acceleration, spun, and faded or scaled by the modifiers, which
 * read and set mAlpha and mScale.
 */
package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.List;

public class Particle {

	public int mAlpha = 255;
	public float mScale = 1f;

	final Bitmap mImage;
	final float mStartX, mStartY;
	final long mBirthTime;
	final long mTimeToLive;
	float mSpeedX, mSpeedY;
	float mAccelerationX, mAccelerationY;
	float mInitialRotation, mRotationSpeed;

	float mX, mY, mRotation;

	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Each particle is created fresh, with its start point and life fixed; leonids instead builds
	 * a pool of particles once and resets them through configure and activate.
	 */
	Particle(Bitmap image, float x, float y, long birthTime, long timeToLive) {
		mImage = image;
		mStartX = x;
		mStartY = y;
		mBirthTime = birthTime;
		mTimeToLive = timeToLive;
	}

	/**
	 * Moves the particle to the system time; returns false once its life is over.
	 */
	boolean update(long time, List<ParticleModifier> modifiers, long fadeOutTime, Interpolator fadeOut) {
		long age = time - mBirthTime;
		if (age > mTimeToLive) {
			return false;
		}
		mX = mStartX + mSpeedX * age + mAccelerationX * age * age / 2;
		mY = mStartY + mSpeedY * age + mAccelerationY * age * age / 2;
		mRotation = mInitialRotation + mRotationSpeed * age / 1000;
		mAlpha = 255;
		mScale = 1f;
		if (fadeOutTime > 0 && age > mTimeToLive - fadeOutTime) {
			float fraction = (float) (age - (mTimeToLive - fadeOutTime)) / fadeOutTime;
			mAlpha = (int) (255 * (1 - fadeOut.getInterpolation(fraction)));
		}
		for (int i = 0; i < modifiers.size(); i++) {
			modifiers.get(i).apply(this, age);
		}
		return true;
	}

	void draw(Canvas canvas) {
		float halfWidth = mImage.getWidth() / 2f;
		float halfHeight = mImage.getHeight() / 2f;
		mMatrix.reset();
		mMatrix.postScale(mScale, mScale, halfWidth, halfHeight);
		mMatrix.postRotate(mRotation, halfWidth, halfHeight);
		mMatrix.postTranslate(mX - halfWidth, mY - halfHeight);
		mPaint.setAlpha(mAlpha);
		canvas.drawBitmap(mImage, mMatrix, mPaint);
	}
}

/*
 * Replacement for com.plattysoft.leonids.modifiers.ScaleModifier from the particle library
 * "leonids", written for this project (see ParticleSystem): the particle's scale goes linearly
 * from initialValue to finalValue between startMilis and endMilis of its life; before, it is
 * initialValue, after, finalValue.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class ScaleModifier implements ParticleModifier {

	private final float mInitialValue, mFinalValue;
	private final long mStartTime, mEndTime;

	public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
		mInitialValue = initialValue;
		mFinalValue = finalValue;
		mStartTime = startMilis;
		mEndTime = endMilis;
	}

	@Override
	public void apply(Particle particle, long miliseconds) {
		if (miliseconds < mStartTime) {
			particle.mScale = mInitialValue;
		} else if (miliseconds > mEndTime) {
			particle.mScale = mFinalValue;
		} else {
			float fraction = (float) (miliseconds - mStartTime) / (mEndTime - mStartTime);
			particle.mScale = mInitialValue + (mFinalValue - mInitialValue) * fraction;
		}
	}
}

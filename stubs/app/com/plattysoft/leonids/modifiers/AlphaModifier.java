/*
 * Replacement for com.plattysoft.leonids.modifiers.AlphaModifier from the particle library
 * "leonids", written for this project (see ParticleSystem): the particle's alpha goes linearly
 * from initialValue to finalValue between startMilis and endMilis of its life; before, it is
 * initialValue, after, finalValue.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class AlphaModifier implements ParticleModifier {

	private final int mInitialValue, mFinalValue;
	private final long mStartTime, mEndTime;

	public AlphaModifier(int initialValue, int finalValue, long startMilis, long endMilis) {
		mInitialValue = initialValue;
		mFinalValue = finalValue;
		mStartTime = startMilis;
		mEndTime = endMilis;
	}

	@Override
	public void apply(Particle particle, long miliseconds) {
		if (miliseconds < mStartTime) {
			particle.mAlpha = mInitialValue;
		} else if (miliseconds > mEndTime) {
			particle.mAlpha = mFinalValue;
		} else {
			float fraction = (float) (miliseconds - mStartTime) / (mEndTime - mStartTime);
			particle.mAlpha = (int) (mInitialValue + (mFinalValue - mInitialValue) * fraction);
		}
	}
}

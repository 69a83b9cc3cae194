/*
 * Replacement for com.plattysoft.leonids.modifiers.ParticleModifier from the particle library
 * "leonids", written for this project (see ParticleSystem): a change applied to each particle on
 * every update, from the particle's age in ms.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public interface ParticleModifier {

	void apply(Particle particle, long miliseconds);
}

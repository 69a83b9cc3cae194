/*
 * Collects the points of an animation path in call order, each moveTo or curveTo call appending
 * one PathPoint. getPoints returns the live list, not a copy, so later calls still change what a
 * caller holds.
 */
package com.brilazo.puleva_libro2.Juego1;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List of PathPoints that an ObjectAnimator walks through with PathEvaluator, one keyframe per
 * point.
 */
public class AnimatorPath {

	ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

	public void moveTo(float x, float y) {
		mPoints.add(PathPoint.moveTo(x, y));
	}

	/**
	 * Cubic Bezier from the previous point to (x, y), with control points (c0X, c0Y) and
	 * (c1X, c1Y).
	 */
	public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
	}

	public Collection<PathPoint> getPoints() {
		return mPoints;
	}
}

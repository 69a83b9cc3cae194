/*
 * Rotates a container about the Y axis with a Camera, building each frame's matrix in
 * applyTransformation around the centre of fromView. The views' visibility is the only state
 * changed outside the transformation. It is switched once, guarded by flipped, on the first frame
 * whose interpolated time reaches one half. After the animation ends, toView stays visible and
 * fromView gone.
 */
package com.brilazo.extendedviews;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Gira el contenedor sobre el eje Y como una carta: a mitad de giro oculta fromView y muestra
 * toView
 */
public class FlipAnimation extends Animation {

	private Camera camera;

	private View fromView;
	private View toView;

	/**
	 * Set on the first frame at or past half time, so the visibility swap runs only once. It is
	 * never reset, so one instance flips only one way.
	 */
	private boolean flipped = false;

	/**
	 * Both views must be children of the container the animation is started on; the turn is made
	 * around the centre of fromView.
	 */
	public FlipAnimation(View fromView, View toView) {
		this.fromView = fromView;
		this.toView = toView;

		// Built here and not in initialize, which some hosts never call.
		camera = new Camera();

		// Half way, at 250 ms, the back face is already up when FinJuego fills it at 400 ms.
		setDuration(500);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// 0 to 180 degrees. From 90 on the back face is shown, turned by a further 180 so it
		// does not read mirrored.
		float degrees = (float) (180.0 * interpolatedTime);

		if (interpolatedTime >= 0.5f) {
			// For example, at 0.75 the angle is 135 - 180 = -45, so the back face turns in from
			// -90 towards 0 instead of showing mirrored past 90.
			degrees -= 180.f;
			if (!flipped) {
				flipped = true;
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
			}
		}

		// The pivot is read again on every frame from fromView's layout position in its parent's
		// coordinates.
		float centerX = fromView.getLeft() + fromView.getWidth() / 2.0f;
		float centerY = fromView.getTop() + fromView.getHeight() / 2.0f;

		final Matrix matrix = t.getMatrix();

		// save and restore keep the Camera's rotation from building up across frames. getMatrix
		// writes the projection straight into the transformation's matrix.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Translating before and after moves the rotation origin from (0,0) to the pivot: for a
		// 200x300 child at (0,0) the turn is about (100,150).
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

}

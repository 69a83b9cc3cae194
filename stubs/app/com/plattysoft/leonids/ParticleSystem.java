/*
 * Replacement for com.plattysoft.leonids.ParticleSystem, from the particle library "leonids",
 * which no package registry serves. Written for this project from its callers (Juego5: the mouse's
 * eye drops, the hedgehog's alcohol drops, the donkey's foam and sparkles), with only the members
 * they use. Particles are drawn on a view added to the parent the caller names (the activity's
 * content by default) and are moved on the main thread, every 16 ms while any is alive: random
 * speed, acceleration, start rotation and spin, a fade-out and the modifiers. emit() keeps
 * emitting until stopEmitting(); oneShot() emits a burst; cancel() removes everything at once.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

	private final ViewGroup mParentView;
	private final int mMaxParticles;
	private final Bitmap mImage;
	private final long mTimeToLive;
	private final Random mRandom = new Random();

	private final List<ParticleModifier> mModifiers = new ArrayList<ParticleModifier>();
	private final ArrayList<Particle> mActiveParticles = new ArrayList<Particle>();

	// Speeds in px per ms, either by components or by magnitude in a random direction
	private boolean mSpeedByComponents = true;
	private float mSpeedMinX, mSpeedMaxX, mSpeedMinY, mSpeedMaxY;
	private float mSpeedMin, mSpeedMax;
	// px per ms²
	private float mAccelerationX, mAccelerationY;
	private int mInitialRotationMin, mInitialRotationMax;
	// degrees per second
	private float mRotationSpeed;
	// Fade-out over the last mFadeOutTime ms of each particle's life; 0 means none
	private long mFadeOutTime;
	private Interpolator mFadeOutInterpolator;

	private static final long FRAME_INTERVAL = 16;
	/**
	 * Updates run on the main thread every 16 ms through this handler, unlike leonids, whose
	 * continuous emission runs on a java.util.Timer.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			onUpdate();
		}
	};
	private boolean mRunning;
	private ParticleField mDrawingView;
	// Uptime in ms of the last update
	private long mCurrentTime;

	// Continuous emission
	private boolean mEmitting;
	private float mParticlesPerMs;
	private long mEmittingStart;
	private int mEmitted;
	private int mEmitterX, mEmitterY;

	public ParticleSystem(Activity a, int maxParticles, int drawableRedId, long timeToLive) {
		this(a, maxParticles, drawableRedId, timeToLive, android.R.id.content);
	}

	public ParticleSystem(Activity a, int maxParticles, int drawableRedId, long timeToLive, int parentViewId) {
		mParentView = (ViewGroup) a.findViewById(parentViewId);
		mMaxParticles = maxParticles;
		mTimeToLive = timeToLive;
		mImage = toBitmap(a.getResources().getDrawable(drawableRedId, a.getTheme()));
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
		mSpeedByComponents = true;
		mSpeedMinX = speedMinX;
		mSpeedMaxX = speedMaxX;
		mSpeedMinY = speedMinY;
		mSpeedMaxY = speedMaxY;
		return this;
	}

	/**
	 * Speed magnitude in px per ms; each particle goes in a random direction.
	 */
	public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
		mSpeedByComponents = false;
		mSpeedMin = speedMin;
		mSpeedMax = speedMax;
		return this;
	}

	/**
	 * Acceleration in px per ms², towards angle degrees (0 is right, 90 is down).
	 */
	public ParticleSystem setAcceleration(float acceleration, int angle) {
		double radians = Math.toRadians(angle);
		mAccelerationX = (float) (acceleration * Math.cos(radians));
		mAccelerationY = (float) (acceleration * Math.sin(radians));
		return this;
	}

	public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
		mInitialRotationMin = minAngle;
		mInitialRotationMax = maxAngle;
		return this;
	}

	/**
	 * Spin in degrees per second.
	 */
	public ParticleSystem setRotationSpeed(float rotationSpeed) {
		mRotationSpeed = rotationSpeed;
		return this;
	}

	public ParticleSystem setFadeOut(long milisecondsBeforeEnd) {
		return setFadeOut(milisecondsBeforeEnd, new LinearInterpolator());
	}

	public ParticleSystem setFadeOut(long milisecondsBeforeEnd, Interpolator interpolator) {
		mFadeOutTime = milisecondsBeforeEnd;
		mFadeOutInterpolator = interpolator;
		return this;
	}

	public ParticleSystem addModifier(ParticleModifier modifier) {
		mModifiers.add(modifier);
		return this;
	}

	/**
	 * Emits numParticles at once (no more than maxParticles alive) from the centre of the emitter
	 * view. They live for the time to live and are then removed.
	 */
	public void oneShot(View emitter, int numParticles) {
		int[] location = new int[2];
		emitter.getLocationInWindow(location);
		setEmitter(location[0] + emitter.getWidth() / 2, location[1] + emitter.getHeight() / 2);
		mCurrentTime = SystemClock.uptimeMillis();
		for (int i = 0; i < numParticles; i++) {
			addParticle();
		}
		start();
	}

	/**
	 * Emits particlesPerSecond from the window point (emitterX, emitterY), the first one at once,
	 * until stopEmitting or cancel.
	 */
	public void emit(int emitterX, int emitterY, int particlesPerSecond) {
		setEmitter(emitterX, emitterY);
		mCurrentTime = SystemClock.uptimeMillis();
		mEmitting = true;
		mParticlesPerMs = particlesPerSecond / 1000f;
		mEmittingStart = mCurrentTime;
		mEmitted = 0;
		emitDue();
		start();
	}

	/**
	 * No new particles; the ones alive finish their life.
	 */
	public void stopEmitting() {
		mEmitting = false;
	}

	/**
	 * Removes every particle and the drawing view now.
	 */
	public void cancel() {
		mEmitting = false;
		mActiveParticles.clear();
		finish();
	}

	// Window coordinates to the parent's coordinates, where the particles are drawn
	private void setEmitter(int windowX, int windowY) {
		int[] parentLocation = new int[2];
		mParentView.getLocationInWindow(parentLocation);
		mEmitterX = windowX - parentLocation[0];
		mEmitterY = windowY - parentLocation[1];
	}

	// Adds the drawing view and starts the updates; called once the first particles exist
	private void start() {
		if (mDrawingView == null) {
			mDrawingView = new ParticleField(mParentView.getContext(), mActiveParticles);
			mParentView.addView(mDrawingView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (!mRunning) {
			mRunning = true;
			mHandler.postDelayed(mUpdater, FRAME_INTERVAL);
		}
	}

	private void emitDue() {
		long due = (long) ((mCurrentTime - mEmittingStart) * mParticlesPerMs) + 1;
		while (mEmitted < due) {
			mEmitted++;
			addParticle();
		}
	}

	private void addParticle() {
		if (mActiveParticles.size() >= mMaxParticles) {
			return;
		}
		float speedX, speedY;
		if (mSpeedByComponents) {
			speedX = random(mSpeedMinX, mSpeedMaxX);
			speedY = random(mSpeedMinY, mSpeedMaxY);
		} else {
			float speed = random(mSpeedMin, mSpeedMax);
			double angle = Math.toRadians(random(0, 360));
			speedX = (float) (speed * Math.cos(angle));
			speedY = (float) (speed * Math.sin(angle));
		}
		// A new Particle is allocated for each emission, capped only by maxParticles alive;
		// leonids preallocates maxParticles particles in its constructor and reuses them.
		Particle p = new Particle(mImage, mEmitterX, mEmitterY, mCurrentTime, mTimeToLive);
		p.mSpeedX = speedX;
		p.mSpeedY = speedY;
		p.mAccelerationX = mAccelerationX;
		p.mAccelerationY = mAccelerationY;
		p.mInitialRotation = random(mInitialRotationMin, mInitialRotationMax);
		p.mRotationSpeed = mRotationSpeed;
		p.update(mCurrentTime, mModifiers, mFadeOutTime, mFadeOutInterpolator);
		mActiveParticles.add(p);
	}

	private float random(float min, float max) {
		return min + mRandom.nextFloat() * (max - min);
	}

	private void onUpdate() {
		mCurrentTime = SystemClock.uptimeMillis();
		if (mEmitting) {
			emitDue();
		}
		for (int i = mActiveParticles.size() - 1; i >= 0; i--) {
			if (!mActiveParticles.get(i).update(mCurrentTime, mModifiers, mFadeOutTime, mFadeOutInterpolator)) {
				mActiveParticles.remove(i);
			}
		}
		if (!mEmitting && mActiveParticles.isEmpty()) {
			finish();
		} else {
			mDrawingView.invalidate();
			mHandler.postDelayed(mUpdater, FRAME_INTERVAL);
		}
	}

	private void finish() {
		mHandler.removeCallbacks(mUpdater);
		mRunning = false;
		if (mDrawingView != null) {
			mParentView.removeView(mDrawingView);
			mDrawingView = null;
		}
	}

	/**
	 * Full-size view on which the particles are drawn; it takes no touches.
	 */
	private static class ParticleField extends View {
		private final List<Particle> mParticles;

		ParticleField(Context context, List<Particle> particles) {
			super(context);
			mParticles = particles;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int i = 0; i < mParticles.size(); i++) {
				mParticles.get(i).draw(canvas);
			}
		}
	}
}

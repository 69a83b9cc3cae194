/*
 * The constructor swaps in a ScrollerDuration by reflection, which multiplies every smooth-scroll
 * duration by a factor set later. Touch events are refused, so pages move only when code calls
 * setCurrentItem. If the reflection fails, mScroller stays null, the pager keeps its stock
 * scroller and setScrollDurationFactor does nothing.
 */
package com.brilazo.extendedviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager que no pasa paginas con el dedo y cuyo scroll suave dura mas o menos segun un factor
 */
public class ViewPagerDurationNotTouch extends ViewPager {

	private ScrollerDuration mScroller = null;

	public ViewPagerDurationNotTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		postInitViewPager();
	}

	/**
	 * ViewPager keeps its Scroller in the private field mScroller, so it is swapped by reflection
	 * for one that scales every duration. The pager's own interpolator is kept.
	 */
	private void postInitViewPager() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			// sInterpolator is a static field, which is why get(null) reads it below.
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			mScroller = new ScrollerDuration(getContext(), (Interpolator) interpolator.get(null));
			// From here on, the pager's own smooth scrolls call startScroll on this
			// ScrollerDuration.
			scroller.set(this, mScroller);
		} catch (Exception e) {
		}
	}

	/**
	 * Multiplies the duration of smooth page changes, e.g. 3 makes them three times slower.
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		if (mScroller != null) {
			mScroller.setScrollDurationFactor(scrollFactor);
		}
	}

	// Pages change only through setCurrentItem: touches are neither intercepted nor consumed.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	private static class ScrollerDuration extends Scroller {

		/**
		 * A factor of 1 leaves the pager's durations unchanged until setScrollDurationFactor is
		 * called.
		 */
		private double mScrollFactor = 1;

		ScrollerDuration(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		void setScrollDurationFactor(double scrollFactor) {
			mScrollFactor = scrollFactor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// For example, 250 ms with a factor of 1.5 becomes (int) 375.0 = 375 ms; the cast
			// drops any fraction.
			super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
		}
	}
}

package com.brilazo.extendedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Visor lateral cuyo scroll se puede desactivar
 */
public class HorizontalScrollViewNotScroll extends HorizontalScrollView {

	public HorizontalScrollViewNotScroll(Context context) {
		super(context);
	}

	public HorizontalScrollViewNotScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollViewNotScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Scrolling is on by default, so the view behaves as a plain HorizontalScrollView until it is
	 * disabled.
	 */
	private boolean enableScrolling = true;

	public boolean isEnableScrolling() {
		return enableScrolling;
	}

	public void setEnableScrolling(boolean enableScrolling) {
		this.enableScrolling = enableScrolling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isEnableScrolling()) {
			// If we are enabled, allow super to decide
			return super.onInterceptTouchEvent(event);
		} else {
			// Not intercepting leaves child views receiving the whole touch stream.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isEnableScrolling()) {
			// If we are enabled, allow super to decide
			return super.onTouchEvent(ev);
		} else {
			// Returning false consumes nothing, so no scroll starts and the event goes back to the
			// parent.
			return false;
		}
	}

}

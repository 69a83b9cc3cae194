/*
 * Subclasses ScrollView to forward every scroll change to one registered listener after the
 * framework has handled it. The view passes itself, so one listener can tell several scroll views
 * apart.
 */
package com.brilazo.extendedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView vertical que avisa a un listener de cada desplazamiento
 */
public class ScrollViewDetect extends ScrollView {

	public interface ScrollViewListener {
		/**
		 * Receives the new and old scroll offsets in px, as ScrollView reports them.
		 */
		void onScrollChanged(ScrollViewDetect scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * Null until setScrollViewListener is called; scrolls before that are not reported.
	 */
	private ScrollViewListener scrollViewListener = null;

	public ScrollViewDetect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; passing null stops the reports.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// super runs first, so the ScrollView has finished its own handling before the listener
		// hears of the change.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

}

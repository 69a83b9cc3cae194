/*
 * Caps a ScrollView's height at a maximum read from its styled attributes, falling back to 200 px
 * when the attribute is absent. The cap is applied in onMeasure by replacing the parent's height
 * spec, so content shorter than the cap still measures to its own height.
 */
package com.brilazo.extendedviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.brilazo.puleva_libro2.R;

/**
 * Un scrollview con una altura maxima para que no ocupe todo el espacio
 */
public class MaxHeightScrollView extends ScrollView {

	private int maxHeight;
	private final int defaultHeight = 200;

	public MaxHeightScrollView(Context context) {
		super(context);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
			// Index 0 is the first attribute of the MaxHeightScrollView styleable, returned as a
			// pixel size.
			maxHeight = a.getDimensionPixelSize(0, defaultHeight);
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height mode and size are discarded, so the view may exceed a smaller parent
		// limit.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

/*
 * Extends OutlineTextView so the outlined text fits the view's width. A separate Paint measures
 * the text, and it is kept in step with the parent's size and font. onDraw scales the canvas down
 * before the parent draws whenever text plus padding is wider than the view. The size is read once
 * in the constructor, and the font must be set through the setTypeface override so the
 * measurements match.
 */
package com.brilazo.extendedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.brilazo.puleva_libro2.R;

/**
 * OutlineTextView cuyo texto, con su borde, se encoge hasta caber en el ancho que tiene
 */
public class OutlineTextViewFitStroke extends OutlineTextView {

	/**
	 * Measures the text as the parent draws it: same size (outlineTextSize) and same font.
	 */
	private Paint mMeasurePaint = new Paint();

	public OutlineTextViewFitStroke(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
		// Reads the dimension at index 7 of the OutlineTextView styleable, in px. If it is absent
		// or 0, the Paint keeps its default size and measures with that.
		int textSize = array.getDimensionPixelOffset(7, 0);
		if (textSize > 0) mMeasurePaint.setTextSize(textSize);
		array.recycle();
	}

	@Override
	public void setTypeface(Typeface font) {
		super.setTypeface(font);
		mMeasurePaint.setTypeface(font);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Width the label needs, outline included (the padding holds the stroke). When the view
		// is narrower, the whole drawing is scaled down to its width and centred vertically:
		// e.g. a name needing 300 px on a 200 px card is drawn at 2/3 of its size.
		float needed = mMeasurePaint.measureText(getText()) + getPaddingLeft() + getPaddingRight();
		// getWidth() is 0 before layout; this check stops the scale from becoming 0 and drawing
		// nothing.
		if (needed > getWidth() && getWidth() > 0) {
			float scale = getWidth() / needed;
			canvas.save();
			// Shifts down by half the height freed by scaling: at scale 2/3 on a 90 px tall view,
			// 90 * (1/3) / 2 = 15 px.
			canvas.translate(0, getHeight() * (1 - scale) / 2);
			canvas.scale(scale, scale);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}

}

/*
 * Single-line text label drawn three times at one spot: a wide stroke in the outline colour, a
 * thinner stroke in the same colour, then the filled text on top, so the glyphs get a solid
 * border. Padding is derived from the stroke width so the border has room inside the view, and
 * measuring sizes the view to the text width and font height plus that padding. onDraw uses the
 * ascent cached by measureHeight, so it relies on a measure pass having run first.
 */
package com.brilazo.extendedviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.R;

public class OutlineTextView extends View {

	private Paint mTextPaint;
	private Paint mOutlineTextPaint;
	private Paint mInnerTextPaint;
	private int textSize;
	private String  mText;
	private int     mAscent;
	private int 	paddingLeft	=	5;
	private int 	strokeWith	=	20;
	private boolean shadow      =   false;

	private boolean onMesured   =   false;
	
	
	 @SuppressLint("NewApi")
	public OutlineTextView(Context context) {
	        super(context);

	        initOutlineTextView();
	        mText = "";
	    }

	 @SuppressLint("NewApi")
	public OutlineTextView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initOutlineTextView();
	        
	        // Attributes are read by fixed index within the OutlineTextView styleable.
	        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);

	        int textColor = array.getColor(5, 0xFF000000);
	        int outlineTextColor = array.getColor(6, 0xFFFFFFFF);
	        
	        setTextColor(textColor, outlineTextColor);

	        // This local textSize hides the field, which stays 0; the pixel size goes straight to
	        // setTextSize.
	        int textSize = array.getDimensionPixelOffset(7, 0);
	        if (textSize > 0) setTextSize(textSize);

	        strokeWith    =   array.getDimensionPixelOffset(8, 0);
	        // Stroke width becomes 35% of the text size, replacing the attribute value: size 40
	        // gives 14 with an inner stroke of 9, and size 6 gives 2 with the inner stroke held at
	        // 2. Size 0 gives 0, leaving the widths set in initOutlineTextView.
	        strokeWith    =   (int)((35*textSize)/100); //35%
	        if (strokeWith > 0) {
	        	Log.v("OutlineText", "borderSize= " + strokeWith);
	        	mOutlineTextPaint.setStrokeWidth(strokeWith);
	        	if(strokeWith - 5 < 2){
		        	mInnerTextPaint.setStrokeWidth(2);
	        	}else{
		        	mInnerTextPaint.setStrokeWidth(strokeWith - 5);
	        	}
	        }
	        
	        CharSequence s = array.getString(4);
	        
	        if (s != null) setText(s.toString());
	        else setText("00:00".toString());

	        shadow = array.getBoolean(3, false);
	        Log.v("OutlineText", "isShadow= " + shadow);
	        array.recycle();
		}

	    /**
	     * Runs before any attribute is read, so the paints get size 0 (field textSize times
	     * density) and the default widths 20 and 15; the attribute constructor and the setters
	     * replace these later.
	     */
	    @SuppressLint("NewApi")
		private final void initOutlineTextView() {
	        mOutlineTextPaint = new Paint();
	        mOutlineTextPaint.setAntiAlias(true);
	        mOutlineTextPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
	        mOutlineTextPaint.setColor(0xFFFFFFFF);
			mOutlineTextPaint.setStyle(Paint.Style.STROKE);
			mOutlineTextPaint.setStrokeJoin(Paint.Join.ROUND);
			mOutlineTextPaint.setStrokeCap(Paint.Cap.ROUND);
			mOutlineTextPaint.setStrokeWidth(strokeWith);
			
			
	        mInnerTextPaint = new Paint();
	        mInnerTextPaint.setAntiAlias(true);
	        mInnerTextPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
	        mInnerTextPaint.setColor(0xFFFFFFFF);
	        mInnerTextPaint.setStyle(Paint.Style.STROKE);
	        mInnerTextPaint.setStrokeJoin(Paint.Join.ROUND);
	        mInnerTextPaint.setStrokeCap(Paint.Cap.ROUND);
			mInnerTextPaint.setStrokeWidth(strokeWith - 5);

	    
	        mTextPaint = new Paint();
	        mTextPaint.setAntiAlias(true);
	        mTextPaint.setTextSize(textSize * getResources().getDisplayMetrics().density);
			Log.v("OutlineText", "strokeWith= " + strokeWith);
			
			// Padding equals the stroke width, scaled by 1.5 on large tvdpi tablets and xxhdpi
			// phones and by 2 on xxxhdpi phones: width 20 gives 20, 30 or 40 px per side. It uses
			// the width in effect at this point and is not recomputed when the constructor changes
			// strokeWith.
			if(AppUtils.isTablet){
				
				if(AppUtils.isXLargeScreen){
					if(AppUtils.isMdpi){
						setPadding(strokeWith, strokeWith, strokeWith, strokeWith);
					}else{
						setPadding(strokeWith, strokeWith, strokeWith, strokeWith);
					}
				}else if(AppUtils.isLargeScreen){
					if(AppUtils.isTvdpi){
						setPadding((int)(strokeWith * 1.5), (int)(strokeWith * 1.5), (int)(strokeWith * 1.5), (int)(strokeWith * 1.5));
					}else{
						setPadding(strokeWith, strokeWith, strokeWith, strokeWith);
					}
				}else{
					setPadding(strokeWith, strokeWith, strokeWith, strokeWith);

				}
				
			}else{
				if(AppUtils.isXhdpi){
					setPadding(strokeWith, strokeWith, strokeWith, strokeWith);
				}else if(AppUtils.isXxhdpi){
					setPadding((int)(strokeWith * 1.5), (int)(strokeWith * 1.5), (int)(strokeWith * 1.5), (int)(strokeWith * 1.5));
				}else if(AppUtils.isXxxhdpi){
					setPadding((int)(strokeWith * 2), (int)(strokeWith * 2), (int)(strokeWith * 2), (int)(strokeWith * 2));
				}else{
					setPadding(strokeWith, strokeWith, strokeWith, strokeWith);
				}
			}
	    }
	    
	    
	    /**
	     * Sets the text to display in this label
	     * @param text The text to display. This will be drawn as one line.
	     */
	    public void setText(String text) {
	        // Width depends on the text, so a layout pass is requested along with the redraw.
	        mText = text;
	        requestLayout();
	        invalidate();
	    }
	    
	    public String getText(){
	    	return mText;
	    }

	    /**
	     * Sets the text size for this label
	     * @param size Font size
	     */
	    public void setTextSize(int size) {
	        // The size goes to all three paints in pixels, so both strokes stay aligned with the
	        // fill.
	        mTextPaint.setTextSize(size);
	        mOutlineTextPaint.setTextSize(size);
	        mInnerTextPaint.setTextSize(size);
	        requestLayout();
	        invalidate();
	    }

	    /**
	     * Sets the text color and the outline color of this label
	     * @param color the text color
	     * @param outlineColor the outline color
	     */
	    
	    public void setTextColor(int color, int outlineColor) {
	        // Both stroke paints share the outline colour, so together they read as one border.
	        mTextPaint.setColor(color);
	        mOutlineTextPaint.setColor(outlineColor);
	        mInnerTextPaint.setColor(outlineColor);
	        invalidate();
	    }

	    public void setTextOutlineColor(int color) {
	        mOutlineTextPaint.setColor(color);
	        mInnerTextPaint.setColor(color);
	        invalidate();
	    }

	    public void setTypeface(Typeface font){
	    	mTextPaint.setTypeface(font);
	    	mOutlineTextPaint.setTypeface(font);
	    	mInnerTextPaint.setTypeface(font);
	    }
	    
	    @Override
	    protected void onMeasure(int widthMeasureSpec,
	            int heightMeasureSpec) {
	    	
	    	Log.v("OutlineText", "onMeasure text= " + mText);
	        setMeasuredDimension(measureWidth(widthMeasureSpec),
	                measureHeight(heightMeasureSpec));
	    }

	    /**
	     * Determines the width of this view
	     * @param measureSpec A measureSpec packed into an int
	     * @return The width of the view, honoring constraints from measureSpec
	     */
	    private int measureWidth(int measureSpec) {
	    	
	    	// Outside EXACTLY, width is the text advance plus left and right padding: 100 px of
	    	// text with 20 px each side gives 140, cut to 120 under AT_MOST 120.
	    	Log.v("OutlineText", "measureWidth");
	        int result = 0;
	        int specMode = MeasureSpec.getMode(measureSpec);
	        int specSize = MeasureSpec.getSize(measureSpec);

	        if (specMode == MeasureSpec.EXACTLY) {
	            // We were told how big to be
	            result = specSize;
	        } else {
	            // Measure the text
	            result = (int) mTextPaint.measureText(mText) + getPaddingLeft()
	                    + getPaddingRight();
	            if (specMode == MeasureSpec.AT_MOST) {
	                // Respect AT_MOST value if that was what is called for by
	                // measureSpec
	                result = Math.min(result, specSize);
	            }
	        }

	        return result;
	    }

	    public void setShadow(boolean shadow){
	    	
	    }
	    
	    /**
	     * Determines the height of this view
	     * @param measureSpec A measureSpec packed into an int
	     * @return The height of the view, honoring constraints from measureSpec
	     */
	    private int measureHeight(int measureSpec) {
	    	Log.v("OutlineText", "measureHeight");
	        int result = 0;
	        int specMode = MeasureSpec.getMode(measureSpec);
	        int specSize = MeasureSpec.getSize(measureSpec);

	        // Cached because onDraw places the baseline with it; it stays 0 until the first
	        // measure.
	        mAscent = (int) mTextPaint.ascent();
	        if (specMode == MeasureSpec.EXACTLY) {
	            // We were told how big to be
	            result = specSize;
	        } else {
	            // Measure the text (beware: ascent is a negative number)
	            result = (int) (-mAscent + mTextPaint.descent()) + getPaddingTop()
	                    + getPaddingBottom();
	            if (specMode == MeasureSpec.AT_MOST) {
	                // Respect AT_MOST value if that was what is called for by
	                // measureSpec
	                result = Math.min(result, specSize);
	            }
	        }

	        return result;
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	    	super.onDraw(canvas);
	    	Log.v("OutlineText", "getPaddingTop()= " + getPaddingTop());
	    	Log.v("OutlineText", "mAscent()= " + mAscent);
            // Baseline sits at the top padding plus the ascent height: padding 20 and ascent -30
            // put it at y = 50. The outline goes first and the fill last, so the fill covers the
            // inner half of each stroke.
            canvas.drawText(mText, getPaddingLeft(), getPaddingTop() - mAscent, mOutlineTextPaint);
            canvas.drawText(mText, getPaddingLeft(), getPaddingTop() - mAscent, mInnerTextPaint);
            canvas.drawText(mText, getPaddingLeft(), getPaddingTop() - mAscent, mTextPaint);
	    }

}

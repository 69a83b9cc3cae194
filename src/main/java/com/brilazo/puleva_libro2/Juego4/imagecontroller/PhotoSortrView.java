/*
 * Displays a stack of touchable images and lets the user drag, scale and rotate them through a
 * MultiTouchController that receives every touch event. The controller calls back into this view
 * to hit-test images, move the touched one to the end of the list, read its current transform and
 * write a new one, and each accepted change triggers a redraw. Images are drawn in list order, so
 * the last entry is on top and is also hit-tested first. During each redraw, a single-finger touch
 * moves the selection flag to the image under the finger, but only while the last addImage call
 * enabled selection.
 */
package com.brilazo.puleva_libro2.Juego4.imagecontroller;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;

import java.util.ArrayList;

public class PhotoSortrView extends View implements MultiTouchController.MultiTouchObjectCanvas<MultiTouchEntity> {


	/**
	 * Bit flags tested against mUIMode. trackballClicked cycles the mode through 0, 1 and 2, so
	 * both flags are never set at the same time.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	/**
	 * Inset in pixels that keeps randomly placed images away from the display edges in loadImages.
	 */
	private static final float SCREEN_MARGIN = 100;

	private Resources res;
	// ---all loaded images---
	private ArrayList<MultiTouchEntity> mImages = new ArrayList<MultiTouchEntity>();

	/**
	 * Image that currently carries the selection flag, or null. It is replaced during drawing and
	 * cleared by removeSelected.
	 */
	MultiTouchEntity imageSelected;
	private MultiTouchController<MultiTouchEntity> multiTouchController = new MultiTouchController<MultiTouchEntity>(
			this);

	// ---last touch point reported by the controller---
	private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();

	private boolean mShowDebugInfo = true;

	private Paint mLinePaintTouchPointCircle = new Paint();

	private int mUIMode = UI_MODE_ROTATE;

	private int displayWidth;
	private int displayHeight;

	private Context context;

	/**
	 * Overwritten by each addImage call and applied to the whole view. When false, touches no
	 * longer change the selection.
	 */
	private boolean isMoreThanOneAndSelectable = true;

	public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Each shorter constructor delegates down to the three-argument one, which runs init, so setup
	 * happens once per instance.
	 */
	public PhotoSortrView(Context context) {
		this(context, null);
		this.context = context;
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	private void init(Context c) {
		Log.v("FotoSorter", "init");
		context = c;
		res = c.getResources();
		if (context == null) {
			Log.v("FotoSorter", "c=null");
		} else {
			Log.v("FotoSorter", "not null");
		}
		mLinePaintTouchPointCircle.setColor(Color.YELLOW);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);

        this.setBackgroundColor(Color.TRANSPARENT);
				
		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		// Width and height take the larger or smaller screen dimension according to orientation.
		// Metrics of 1080 by 1920 give displayWidth 1080 and displayHeight 1920 in portrait, and
		// 1920 and 1080 in landscape.
		displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) : Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) : Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	public void loadImages()
	{
        int size = mImages.size();
        for(int i = 0; i < size; i++)
        {            
          // Each image gets a random centre inside the margin. With displayWidth 1080, the x
          // coordinate falls between 100 and 980.
          mImages.get(i).load(context, (float) (Math.random() * (displayWidth - 2*SCREEN_MARGIN)) + SCREEN_MARGIN, (float) (Math.random() * (displayHeight - 2*SCREEN_MARGIN)) + SCREEN_MARGIN);
        }			
	}
	
	public void addImage(int id, boolean isMoreThanOneAndSelectable)
	{
		this.isMoreThanOneAndSelectable = isMoreThanOneAndSelectable;
		Log.v("FotoSorter", "AfegimImatge");
		// Start near the screen centre, then shift per device class: tablets move left 250 and up
		// 50, xxhdpi or xxxhdpi phones move 500 and 200, hdpi or mdpi move only 200 left, and
		// other densities keep the centred spot.
		float x = (AppUtils.screenWidth / 2) - 50;
		float y = (AppUtils.screenHeight / 2) - 50;

		if ( AppUtils.isTablet ) {
			x -= 250;
			y -= 50;
		}else if( !AppUtils.isHdpi && !AppUtils.isMdpi) {
			if ( AppUtils.isXxhdpi || AppUtils.isXxxhdpi ) {
				x -= 500;
				y -= 200;

			}
		}else{
			x -= 200;
		}

				
		// Appended last, so the new image is drawn on top and is the first one hit-tested.
		mImages.add(new ImageEntity(id, res, isMoreThanOneAndSelectable));
		Log.v("FotoSorter", "mImages.add()");
		mImages.get(mImages.size()-1).load(context, x, y);
		Log.v("FotoSorter", "mImages.get load");
		postInvalidate();
	}

	public void unloadImages() {
		int size = mImages.size();
		for (int i = 0; i < size; i++) {
			Log.v("FotoSorter", "mImages.get(i).unload()");
			mImages.get(i).unload();
		}
	}
	
	public boolean isCurrentSelected(){
		if (imageSelected != null){
			return imageSelected.getSelected();
		} else {
			return false;
		}
		
	}

	public void removeSelected(){
		// With nothing selected, this removes nothing and only clears the field and redraws.
		mImages.remove(imageSelected);
		imageSelected = null;
		MainActivity context = (MainActivity) getContext();
        postInvalidate();
	}
	
	public void disableSelected(){
		if(imageSelected != null) {
			imageSelected.setSelected(false);
			postInvalidate();
		}
	}

	public void removeImages()
	{		
		mImages.clear();
		postInvalidate();
	}
	public ArrayList<MultiTouchEntity> getAllImages(){
	
	    return mImages;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Selection changes happen in the debug pass below, so they run only when at least one
		// image exists and the view is redrawn.
		if (mImages != null && mImages.size() > 0) {
			int numImages = mImages.size();

            for (int i = 0; i < numImages; i++) {
                mImages.get(i).draw(canvas);
			}
			
			if (mShowDebugInfo)
				drawMultitouchDebugMarks(canvas);
		}
	}

	public void trackballClicked() {
		// Cycles 0, 1, 2. Mode 1 allows rotation, mode 2 allows separate x and y scaling, and mode
		// 0 allows only uniform scaling, as read in getPositionAndScale.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			// Only a single finger counts for selection. Two or more touch points leave the
			// selection unchanged.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);

			boolean isFound = numPoints == 1 ? true : false;
			boolean isSelect = isMoreThanOneAndSelectable;
			if (isFound && isSelect) {
				if(getDraggableObjectAtPoint(currTouchPoint) != imageSelected){
					if(imageSelected != null)
						imageSelected.setSelected(false);
					
					imageSelected = getDraggableObjectAtPoint(currTouchPoint);

					try {
						// A non-selectable image still becomes imageSelected but is not flagged,
						// while the previous image stays deselected.
						if(imageSelected != null && imageSelected.isSelectable()) {
							if(!imageSelected.getSelected()) {
								imageSelected.setSelected(true);
							}

						}
					} catch (Exception e) {}
				}
				
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}


	// Get a MultiTouchable object that was touched, or null if none.
	@Override
	public MultiTouchEntity getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
		float x = touchPoint.getX();
		float y = touchPoint.getY();
		
		for (int i = mImages.size() - 1; i >= 0; i--) { // Topmost image is
														// last in the list
			ImageEntity im = (ImageEntity) mImages.get(i);
			if (im.containsPoint(x, y))
				return im;
			
		}

		
		return null;
	}
	
	@Override
	public void selectObject(MultiTouchEntity obj, MultiTouchController.PointInfo touchPoint) {
		// Stores the latest touch so that the redraw triggered below can update the selection from
		// it.
		currTouchPoint.set(touchPoint);
		if (obj != null) { // Move image to the top of the stack when selected
			mImages.remove(obj);
			mImages.add(obj);
		} 
		invalidate();
		
	}

	// Get the current position and scale of the selected image. Called
	// whenever a drag starts or is reset.
	@Override
	public void getPositionAndScale(MultiTouchEntity img,
			MultiTouchController.PositionAndScale objPosAndScaleOut) {
		// The uniform scale is the average of the two axes, so scaleX 1.0 and scaleY 2.0 give 1.5.
		// The mode bits decide whether uniform scaling, per-axis scaling and rotation apply.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img
						.getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
				img.getScaleX(), img.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0,
				img.getAngle());
	}

	// Set the position and scale of the dragged/stretched image.
	@Override
	public boolean setPositionAndScale(MultiTouchEntity img,
			MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);

		ImageEntity im = (ImageEntity) img;
		// The entity decides whether to accept the new transform. The view redraws only when it
		// does, and the result goes back to the controller.
		boolean ok = im.setPos(newImgPosAndScale);

		if (ok)
			invalidate();
		return ok;
	}

	@Override
	public boolean pointInObjectGrabArea(MultiTouchController.PointInfo touchPoint, MultiTouchEntity img) {
			// No separate grab area is recognised, so this always answers false.
			return false;
	}	

}

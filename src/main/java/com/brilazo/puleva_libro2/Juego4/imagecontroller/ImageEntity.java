/*
 * A sticker in a multi-touch scene: it maps an integer id to one of twenty drawables, places it
 * when loaded, and draws it rotated about its own centre, with a red outline while selected.
 * Nothing is drawn until load has fetched the drawable, and unload clears it again. Position,
 * scale and angle are fields inherited from MultiTouchEntity; load passes them to setPos. The copy
 * constructor takes those values and the same drawable reference from another instance.
 */
package com.brilazo.puleva_libro2.Juego4.imagecontroller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;

import com.brilazo.puleva_libro2.R;

public class ImageEntity extends MultiTouchEntity {
   private static final double INITIAL_SCALE_FACTOR = 1d;
   private static final double INITIAL_SCALE_FACTOR_NOTSELECTED = 0.15d;
    Bitmap stroke;
    int STROKE_WIDTH = 3;
	/**
	 * Transient, so it is left out when the entity is serialized; load rebuilds it from
	 * mResourceId, and draw skips drawing while it is null.
	 */
	private transient Drawable mDrawable;
	/**
	 * An index from 0 to 19 read by getBitmapDrawable, not an Android resource id; any other value
	 * falls back to the default case.
	 */
	private int mResourceId;
	private static final long serialVersionUID = 2;
    private boolean selected = false;
    private boolean isSelectable = false;

	public ImageEntity(int resourceId, Resources res, boolean isSelectable) {
		super(res);
        this.isSelectable = isSelectable;
		mResourceId = resourceId;
	}

    /**
     * Neither flag is copied, so the copy starts unselected and not selectable. The log lines
     * print this new instance's scale before the copy overwrites it.
     */
    public ImageEntity(ImageEntity i, Resources res) {
        super(res);
        Log.v("FotoSorter", "mScaleX=" + mScaleX);
        Log.v("FotoSorter", "mScaleY=" + mScaleY);
        mDrawable = i.mDrawable;
        mResourceId = i.mResourceId;
        mScaleX = i.mScaleX;
        mScaleY = i.mScaleY;
        mCenterX = i.mCenterX;
        mCenterY = i.mCenterY;
        mAngle = i.mAngle;
    }

	@Override
	public int getResourceId() {
		return mResourceId;
	}

    @Override
    public boolean isSelectable() {
        return isSelectable;
    }

    public void setSelectable(boolean select) {
        this.isSelectable = select;
    }


    @Override
    public void setSelected(boolean selec)
    {
        Log.v("FotoSorter", "setSelected=" + selec);
        selected = selec;
    }

    @Override
    public boolean getSelected()
    {
        return selected;
    }

	@Override
	public void draw(Canvas canvas) {
		if (mDrawable != null) {
			canvas.save();
			// The midpoint of the bounds is the pivot, so the sticker spins in place rather than
			// around the canvas origin.
			float cx = (mMaxX + mMinX) / 2;
			float cy = (mMaxY + mMinY) / 2;

			mDrawable.setBounds((int) mMinX, (int) mMinY, (int) mMaxX, (int)mMaxY);
			// rotate around the center of the drawable
			canvas.translate(cx, cy);
			// mAngle is in radians and canvas.rotate takes degrees: an angle of 1.5707964 becomes
			// 90.
			canvas.rotate(mAngle * 180 / 3.1415927F);
			canvas.translate(-cx, -cy);
            // The outline is drawn before the image, so the image is painted over it.
            if(selected) {drawPathInDrawable(canvas);}
			mDrawable.draw(canvas);
			canvas.restore();
		}
	}

    /**
     * Reads the drawable's current bounds, so it relies on draw having called setBounds first; the
     * transparent branch only matters when called with selected false.
     */
    public void drawPathInDrawable(Canvas canvas)
    {
        Rect rectangle = mDrawable.getBounds();
        Paint mAndroidRectBrush =
                new Paint();
        if(selected){mAndroidRectBrush.setColor(Color.RED);}
        else{mAndroidRectBrush.setColor(Color.TRANSPARENT);}
        mAndroidRectBrush.setStyle(Paint.Style.STROKE);  // set the Style
        // then we will set stroke size
        mAndroidRectBrush.setStrokeWidth(3.0F);

        canvas.drawRect(rectangle, mAndroidRectBrush);

    }

	@Override
	public void unload() {
        Log.v("FotoSorter", "unload in ImageEntity");
        mDrawable = null;
	}

	@Override
	public void load(Context ctx, float cameraWidth, float cameraHeight) {
        getMetrics(ctx.getResources());
        // On a first load, these values become the sticker's centre and the scale is 1.
        mStartMidX = cameraWidth;
        mStartMidY = cameraHeight;
		mDrawable = getBitmapDrawable(ctx, mResourceId);
        // The intrinsic size is stored again on every load, because the drawable is fetched anew
        // each time.
        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();

        float cx = mStartMidX;
        float cy = mStartMidY;
        float mS = 1.0f;
        float mS2 = 1.0f;

        // Later loads, such as one after unload, restore the saved centre and scale so the sticker
        // reappears where it was. The angle always comes from the current mAngle.
        if (mFirstLoad) {
            mFirstLoad = false;
        } else {
            cx = mCenterX;
            cy = mCenterY;
            mS = mScaleX;
            mS2 = mScaleY;
            float ma = mAngle;
        }

        Log.v("FotoSorter", "ImageEntity mScaleX=" + mS);
        Log.v("FotoSorter", "ImageEntity mScaleY=" + mS2);
        setPos(cx, cy, mS, mS2, mAngle);
	}


	private Drawable getBitmapDrawable(Context ctx, int id) {
		Drawable resp = null;
		// For example, id 3 gives the caballito sticker, while 20 or -1 land on the default and
		// give the same image as 0.
		switch (id) {
		case 0:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_arbol, null);
			break;
		case 1:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_maxi_brick,
					null);
			break;
		case 2:
            resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_arbusto, null);
			break;
		case 3:
            resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_caballito,
					null);
			break;
		case 4:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_brick, null);
			break;
		case 5:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_cerdito,
					null);
			break;
		case 6:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_conejo, null);
			break;
		case 7:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_dinosaurio,
					null);
			break;
		case 8:
			resp = ResourcesCompat.getDrawable(ctx.getResources(),  R.drawable.juego4_pegatina_estrella,
					null);
			break;
		case 9:
			resp = ResourcesCompat.getDrawable(ctx.getResources(),R.drawable.juego4_pegatina_taza, null);
			break;
		case 10:
			resp = ResourcesCompat.getDrawable(ctx.getResources(),  R.drawable.juego4_pegatina_flores,
					null);
			break;
		case 11:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_luna, null);
			break;
		case 12:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_mariposa,
					null);
			break;
		case 13:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_mariquita,
					null);
			break;
		case 14:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_taza_max,
					null);
			break;
		case 15:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_pajarito,
					null);
			break;
		case 16:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_patito, null);
			break;
		case 17:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_pez, null);
			break;
		case 18:
			resp = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.juego4_pegatina_brick_03,
					null);
			break;
		case 19:
			resp = ResourcesCompat.getDrawable(ctx.getResources(),  R.drawable.juego4_pegatina_planeta, null);
			break;


		default:
			resp = ResourcesCompat.getDrawable(ctx.getResources(),  R.drawable.juego4_pegatina_arbol, null);
			break;
		}
		return resp;
	}
}

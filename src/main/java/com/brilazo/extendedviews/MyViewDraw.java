/*
 * Finger-painting view whose picture is an ordered list of UndoPathBitmap entries: freehand
 * strokes, erase strokes, full-size sticker bitmaps and positioned wand bitmaps, all repainted in
 * list order by onDraw. init must run before any touch, since it creates the Path and Paint and
 * seeds the list with the first stroke entry. Touch events grow the current entry's Path, and
 * touch_up seals it and appends a fresh empty one, so the last entry is normally the stroke in
 * progress while undo, addVarita and addPegatina edit entries around it. While the user draws, the
 * view also drives a looped effect and occasional voice clips through the Juego4_Acrear it was
 * given.
 */
package com.brilazo.extendedviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brilazo.pack.AppUtils;
import com.brilazo.pack.UndoPathBitmap;
import com.brilazo.puleva_libro2.Juego4.Juego4_Acrear;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.util.ArrayList;

public class MyViewDraw extends View {

	public Paint mPaint = new Paint();
	private Bitmap mBitmap;
	public Canvas mCanvas;
	private Paint mBitmapPaint;

	public Path mPath;
	boolean blockPaint = false;
	boolean fxbackground = false;
	int color = 0;
	public int width;
	
	int qttSonidoPintando	=	0;
	/**
	 * Draw list: index 0 is painted first, and the last entry is the path the next stroke draws
	 * into.
	 */
	private ArrayList<UndoPathBitmap> listUndosTipos = new ArrayList<UndoPathBitmap>();
	
	/**
	 * Only the (MainActivity, Juego4_Acrear) constructor sets this, and the touch and sound code
	 * dereferences it.
	 */
	Juego4_Acrear pa;
	 
	public MyViewDraw(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mPaint = new Paint();
	}

	public MyViewDraw(MainActivity activity, Juego4_Acrear pa) {
		super(activity);
		mPaint = new Paint();
		this.pa = pa;
	}

	
	public MyViewDraw(Context context) {
		this(context, null);
		mPaint = new Paint();
	}

	public MyViewDraw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
	}

	public void setBlockPaint(boolean blockPaint) {
		this.blockPaint = blockPaint;
	}

	public void init(int widthScreen, int heightScreen, int strokeWidth) {
		this.width = strokeWidth;
		// A software layer gives the view its own buffer, so CLEAR-mode strokes in onDraw wipe
		// this view's earlier pixels to transparent.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		mCanvas = new Canvas();
		mPath = new Path();
		
		UndoPathBitmap undoPathBitmap	=	new UndoPathBitmap();
		undoPathBitmap.setIsPath(true);
		undoPathBitmap.setPath(mPath);
		// Default colour, also given to each new path entry until setPaintColor changes it.
		color = 0xFFFFEE00;
		undoPathBitmap.setColor(color);
		listUndosTipos.add(undoPathBitmap);
		
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFFEE00);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(width);
	}

	/**
	 * Erase mode is a flag on the current path entry; touch_up copies it to the next entry, so it
	 * lasts across strokes until setPaintColor clears it.
	 */
	public void Borrar() {
		Log.v("Canvas", "Borrar");

		if(listUndosTipos != null && listUndosTipos.size() > 0){
			if(listUndosTipos.get(listUndosTipos.size()-1).isPath()){
			listUndosTipos.get(listUndosTipos.size()-1).setIsBorrar(true);
			}
		}
		
	};

	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onDraw(Canvas canvas) {

		// mPaint is shared, so its transfer mode and colour are set again for each path entry;
		// otherwise an erase entry's CLEAR mode would carry into the strokes after it.
		for(UndoPathBitmap pathBitmap	:	listUndosTipos){
			Log.v("Canvas", "pathBitmap.isPath()= " + pathBitmap.isPath());
			if(pathBitmap.isVarita()){
				canvas.drawBitmap(pathBitmap.getBm(), pathBitmap.getX(), pathBitmap.getY(), mBitmapPaint);
			}else if(pathBitmap.isPath()){
				if(pathBitmap.isBorrar()){
					mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				}else{
					mPaint.setXfermode(null);
				}
				Log.v("Canvas", "pathBitmap.getColor()= " + pathBitmap.getColor());
				mPaint.setColor(pathBitmap.getColor());
				canvas.drawPath(pathBitmap.getPath(), mPaint);
			}else{
				// Sticker entries, which are neither wand nor path, are drawn at the view's
				// top-left corner.
				canvas.drawBitmap(pathBitmap.getBm(), 0, 0, mBitmapPaint);
			}
		}
	}

	
	/**
	 * Leaves the list empty with no current path entry, so a new one must be added, as addVarita
	 * or addPegatina do, before the next touch_up reads the last entry.
	 */
	public void removeAllItems(){
		for(UndoPathBitmap undoPathBitmap	:	listUndosTipos){
			if(undoPathBitmap.isVarita()){
				undoPathBitmap.setBm(null);
			}else if(!undoPathBitmap.isPath()){
				undoPathBitmap.setBm(null);
			}
		}
		listUndosTipos.clear();
	}
	public Bitmap getBitmapFromMyView() {
		return mBitmap;
	}

	public float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;

	private void touch_start(float x, float y) {
		Log.v("Canvas", "touch_start");
		// mPath belongs to the last list entry, so the reset discards any points that entry held
		// before this stroke.
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		// Looped stroke sound, stopped again in touch_up.
		pa.fxSounds.playSoundNotReadyLooped(2, R.raw.sfx_errase);
		// Allows one voice clip per stroke: sonidoPintando sets this once a clip starts.
		playPlayedSonidoPintando	=	false;
	}


	boolean playSonidoPintando	=	false;
	boolean playPlayedSonidoPintando	=	false;
	boolean playedLoc1	=	false;
	boolean playedLoc2	=	false;
	
	private void touch_move(float x, float y) {
		Log.v("Canvas", "touch_move");
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves shorter than 4 px on both axes are skipped and don't advance mX/mY, so a slow drag
		// builds up until it passes the threshold.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves to the midpoint using the previous point as control: moving from (10,10) to
			// (16,10) adds a quad ending at (13,10), which smooths the line.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
			
			sonidoPintando();
		}
	}//touch_move

	
	// Cada 50 movimientos pintando reproduce una de las dos locuciones, si no se han oído ya
	void sonidoPintando(){
		// qttSonidoPintando is not reset between strokes, so 30 counted moves in one stroke and 20
		// in the next trigger a clip on the 50th; counting pauses while erasing, muted, while
		// another sound plays, or after a clip in this stroke.
		if(listUndosTipos != null && listUndosTipos.size() > 0){
			if(!listUndosTipos.get(listUndosTipos.size() - 1).isBorrar() && AppUtils.prefsPuleva.getBoolean("volumen", true) && !pa.isPlayingSound && playSonidoPintando == false && playPlayedSonidoPintando == false){
				qttSonidoPintando++;
				if(qttSonidoPintando == 50){
					qttSonidoPintando = 0;
					pa.isPlayingSound	=	true;
					playSonidoPintando	=	true;
					playPlayedSonidoPintando	=	true;
					try{
					// The first clip is picked at random; later rounds play whichever of the two
					// has not played yet, and once both have, the final else only clears the busy
					// flags.
					if(playedLoc1 == false && playedLoc2 == false){
						
						int loc1	=	AppUtils.getRandom(0, 1);
						if(loc1 == 0){
							pa.speachSounds = MediaPlayer.create(pa.p, R.raw.puleva_app_libro_2_a_crear_tk__1); //1
							playedLoc1	=	true;
						}else{
							pa.speachSounds = MediaPlayer.create(pa.p, R.raw.puleva_app_libro_2_a_crear_tk__2);//2
							playedLoc2	=	true;
						}
						
						if (pa.speachSounds != null) {
							pa.speachSounds.start();
							// On completion the player is released and the busy flags cleared, so
							// another 50 moves can start the next clip.
							pa.speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								public void onCompletion(MediaPlayer player) {
									try {
										pa.isPlayingSound	=	false;
										playSonidoPintando	=	false;
										player.release();
									} catch (Exception e) {}
								}

							});
							} else {
								pa.isPlayingSound	=	false;
								playSonidoPintando	=	false;
							}
						
					}else if(playedLoc1 == true && playedLoc2 == false){
						
						pa.speachSounds = MediaPlayer.create(pa.p, R.raw.puleva_app_libro_2_a_crear_tk__2);//2
						
						if (pa.speachSounds != null) {
							pa.speachSounds.start();
							pa.speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								public void onCompletion(MediaPlayer player) {
									try {
										pa.isPlayingSound	=	false;
										playSonidoPintando	=	false;
										player.release();
									} catch (Exception e) {}
								}

							});
							} else {
								pa.isPlayingSound	=	false;
								playSonidoPintando	=	false;
							}
						
					}else if(playedLoc1 == false && playedLoc2 == true){
						
						pa.speachSounds = MediaPlayer.create(pa.p, R.raw.puleva_app_libro_2_a_crear_tk__1); //1
						
						if (pa.speachSounds != null) {
								pa.speachSounds.start();
								pa.speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	
									public void onCompletion(MediaPlayer player) {
										try {
											pa.isPlayingSound	=	false;
											playSonidoPintando	=	false;
											player.release();
										} catch (Exception e) {}
									}
	
								});
								} else {
									pa.isPlayingSound	=	false;
									playSonidoPintando	=	false;
								}
						
						}else{
							pa.isPlayingSound	=	false;
							playSonidoPintando	=	false;
						}
						
					} catch (Exception e) {
						pa.isPlayingSound = false;
						playSonidoPintando = false;
					}
				}
			}
		}
		
	}
	
	private void touch_up() {
		Log.v("Canvas", "OnDrawPath touch_up");
		
		// Ends the path at the last accepted point, so a tap with no move still leaves a
		// round-capped dot.
		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);
		try {
			pa.fxSounds.stopReleaseSound();
			pa.fxSounds.initSounds(pa.p, 2);
		} catch (Exception e) {}
		
		// The finished stroke stays inside its entry; a new current entry starts with the current
		// colour.
		mPath = new Path();
		UndoPathBitmap undoPathBitmap	=	new UndoPathBitmap();
		undoPathBitmap.setIsPath(true);
		undoPathBitmap.setPath(mPath);
		undoPathBitmap.setColor(color);
		
		// Reads the last entry, so the list must not be empty here; erase mode carries into the
		// new entry.
		if(listUndosTipos.get(listUndosTipos.size() - 1).isPath()){
		if(listUndosTipos.get(listUndosTipos.size() - 1).isBorrar()){
			undoPathBitmap.setIsBorrar(true);
		}
		}
		
		listUndosTipos.add(undoPathBitmap);
		playPlayedSonidoPintando	=	false;
		
	}//touch_up

	/**
	 * Removes the entry just before the current one, that is the last finished stroke or bitmap,
	 * while the current path entry at the end stays: [stroke, sticker, current] becomes [stroke,
	 * current]. With one entry or none nothing happens.
	 */
	public void undo() {
		if(listUndosTipos != null && listUndosTipos.size() > 1){
			// si el anterior no fue un OnDrawPath volvemos uno atras
			if(!listUndosTipos.get(listUndosTipos.size() - 2).isPath()){
				listUndosTipos.get(listUndosTipos.size() - 2).setBm(null);
			}else{
				if(listUndosTipos.get(listUndosTipos.size() - 2).isVarita()){
					listUndosTipos.get(listUndosTipos.size() - 2).setBm(null);
				}
			}
			listUndosTipos.remove(listUndosTipos.size() - 2);

			invalidate();
		}
	}
	
	//	Cambia la varita por la que ha seleccionado el peque
	public void addVarita(Bitmap bmap, int x, int y){
		
		// Dropping the trailing path entry also drops any erase flag on it; the path entry added
		// below starts with the current colour and erase off.
		if(listUndosTipos != null && listUndosTipos.size() > 0){
			// Si el último elemento es un Path lo quitamos
			if(listUndosTipos.get(listUndosTipos.size() - 1).isPath()){
				listUndosTipos.remove(listUndosTipos.size() - 1);
			}
			
		}
		
		UndoPathBitmap undoPathBitmap	=	new UndoPathBitmap();
		undoPathBitmap.setIsPath(false);
		undoPathBitmap.setIsVarita(true);
		undoPathBitmap.setBm(bmap);
		// Wand bitmaps are drawn at (x, y), unlike stickers, which go at the corner.
		undoPathBitmap.setX(x);
		undoPathBitmap.setY(y);
		listUndosTipos.add(undoPathBitmap);
		invalidate();

//		preparamos el path
		mPath = new Path();
		undoPathBitmap	=	new UndoPathBitmap();
		undoPathBitmap.setIsPath(true);
		undoPathBitmap.setPath(mPath);
		undoPathBitmap.setColor(color);
		listUndosTipos.add(undoPathBitmap);
	}
	

	//	Añade una pegatina al dibujo
	public void addPegatina(Bitmap bmap){
		
		if(listUndosTipos != null && listUndosTipos.size() > 0){
			// Si el último elemento es un Path lo quitamos
			if(listUndosTipos.get(listUndosTipos.size() - 1).isPath()){
			listUndosTipos.remove(listUndosTipos.size() - 1);
			}
		}
		
		UndoPathBitmap undoPathBitmap	=	new UndoPathBitmap();
		undoPathBitmap.setIsPath(false);
		undoPathBitmap.setBm(bmap);
		listUndosTipos.add(undoPathBitmap);
		invalidate();

//		preparamos el path
		mPath = new Path();
		undoPathBitmap	=	new UndoPathBitmap();
		undoPathBitmap.setIsPath(true);
		undoPathBitmap.setPath(mPath);
		undoPathBitmap.setColor(color);
		listUndosTipos.add(undoPathBitmap);
	}
	
	public void setPaintColor(int color) {
		try {
			Log.v("Canvas", "setPaintColor = " + color);
			mPaint.setColor(color);
			this.color = color;
			
			// Also clears erase mode on the current entry, so picking a colour ends erasing.
			if(listUndosTipos != null && listUndosTipos.size() > 0){
				Log.v("Canvas", "setPaintColor undoPathBitmap.setColor = " + this.color);
				
				listUndosTipos.get(listUndosTipos.size() - 1).setColor(this.color);
				listUndosTipos.get(listUndosTipos.size() - 1).setIsBorrar(false);
			}
		} catch (Exception e) {}
	}// setPaintColor(int color)

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		// Returning true keeps the move and up events of this gesture coming to this view.
		return true;
	}// onTouchEvent

}

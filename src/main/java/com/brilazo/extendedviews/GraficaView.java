/*
 * Draws a line chart of integer results, with a value label above each point, a date label along
 * the bottom and a marker bitmap on the last occurrence of the highest value. Callers pass the
 * data through setListResultados and setListFechas, optionally the spacing and one density setter,
 * and then call draw(width, height). draw switches on initOk and the height that getYReal scales
 * against. Below API 11 the chart is rendered once into an offscreen bitmap that onDraw copies to
 * the screen; on newer APIs onDraw redraws it each time. Both paths walk the shared x cursor
 * xPositionActual and restore it afterwards.
 */
package com.brilazo.extendedviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brilazo.puleva_libro2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GraficaView extends View {

	/**
	 * Density flags are stored by the matching setters, while the sizes the setters apply live in
	 * the offset, startPoint and paint fields below.
	 */
	private boolean isxxxhdpi = false;
	private boolean isxxhdpi = false;
	private boolean isxhdpi = false;
	private boolean ishdpi = false;
	private boolean ismdpi = false;
	private boolean isldpi = false;
	private boolean is560dpi = false;
	private boolean islargeTvdpi = false;
	private boolean islargeMdpi = false;
	private boolean isXlargeMdpi = false;
	private boolean isXlargeHdpi = false;
	List<Integer> listResultados = new ArrayList<Integer>();
	List<String> listFechas = new ArrayList<String>();
	Paint paintText=new Paint();
	Paint pathPaint = new Paint();
	Paint mBitmapPaint = new Paint();
	private boolean initOk=false;
	Bitmap bmDest;
	boolean isAccelerationHardware = false;
	/**
	 * X coordinate of the first point; the density setters that change it also reset
	 * xPositionActual so the two stay equal.
	 */
	int startPoint = 50;
	/**
	 * Shared horizontal cursor advanced by dispersio per point; each drawing pass saves and
	 * restores it so the next pass starts again at startPoint.
	 */
	int xPositionActual=startPoint;
	/**
	 * Upper and lower bounds of the vertical scale used by getYReal; setListResultados sets best
	 * to the list maximum and worst to 0.
	 */
	int best=0;
	int worst=0;
	int height=0;
	/**
	 * Horizontal distance in pixels between consecutive points, truncated to int at each step.
	 */
	float dispersio=50f;
	Path path = new Path();
	Bitmap bmRecord;
	/**
	 * Top and bottom margins of the plot band plus label offsets: offsetUp and offsetDown shrink
	 * the usable height, offsetText lifts value labels and offsetDownFechas lifts date labels from
	 * the bottom edge.
	 */
	int offsetUp = 10;
	int offsetUpRecord = 10;
	int offsetDown = 10;
	int offsetText = 20;
	int offsetDownFechas = 10;
	
	/**
	 * When true, onDraw only wipes the canvas to transparent and skips the chart.
	 */
	boolean clear=false;

	/**
	 * Requests a hardware layer on API 11+ and records whether acceleration is active, then sets
	 * default text and stroke paints and decodes the record marker once for reuse.
	 */
	@SuppressLint("NewApi")
	public GraficaView(Context context) {
		super(context);
		
		// Check if the system supports hardware acceleration
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        // Yes, turn it on
	        setLayerType(View.LAYER_TYPE_HARDWARE, null);
	        isAccelerationHardware = this.isHardwareAccelerated();
	        
	    }else{
	    	isAccelerationHardware = false;
	    }
		
		Log.v("Grafica", "isAccelerationHardware= "+isAccelerationHardware);
		// grafica
		paintText.setColor(Color.argb(255, 130, 132, 134));
		paintText.setAntiAlias(true);
		paintText.setTextSize(20); 
		pathPaint.setColor(Color.argb(255, 34, 82, 158));
		pathPaint.setStrokeWidth(8);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setAntiAlias(true);
		bmRecord = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_beneficios_ic_puntos);
	}

	@SuppressLint("NewApi")
	public GraficaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Check if the system supports hardware acceleration
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Yes, turn it on
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
			isAccelerationHardware = this.isHardwareAccelerated();

		} else {
			isAccelerationHardware = false;
		}

		Log.v("Grafica", "isAccelerationHardware= " + isAccelerationHardware);
		
		Log.v("Grafica", "isAccelerationHardware= " + isAccelerationHardware);
		// grafica
		paintText.setColor(Color.argb(255, 130, 132, 134));
		paintText.setAntiAlias(true);
		paintText.setTextSize(20);
		pathPaint.setColor(Color.argb(255, 34, 82, 158));
		pathPaint.setStrokeWidth(8);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setAntiAlias(true);
		bmRecord = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_beneficios_ic_puntos);
	}

	@SuppressLint("NewApi")
	public GraficaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Check if the system supports hardware acceleration
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Yes, turn it on
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
			isAccelerationHardware = this.isHardwareAccelerated();

		} else {
			isAccelerationHardware = false;
		}

		Log.v("Grafica", "isAccelerationHardware= " + isAccelerationHardware);
		
		Log.v("Grafica", "isAccelerationHardware= " + isAccelerationHardware);
		// grafica
		paintText.setColor(Color.argb(255, 130, 132, 134));
		paintText.setAntiAlias(true);
		paintText.setTextSize(20);
		pathPaint.setColor(Color.argb(255, 34, 82, 158));
		pathPaint.setStrokeWidth(8);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setAntiAlias(true);
		bmRecord = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_beneficios_ic_puntos);
	}

	/**
	 * Each density setter stores its flag and overwrites text size, stroke width and every offset
	 * with a fixed set for that screen class, so the last setter called wins.
	 */
	public void setIslargeTvdpi(boolean islargeTvdpi) {
		this.islargeTvdpi = islargeTvdpi;

		paintText.setTextSize(35);
		pathPaint.setStrokeWidth(10);
		offsetUp = 60;
		offsetUpRecord = 45;
		offsetDown = 100;
		offsetText = 7;
		offsetDownFechas = 30;
		startPoint = 100;
		xPositionActual = startPoint;
	}

	public void setIsXlargeHdpi(boolean isXlargeHdpi) {
		this.isXlargeHdpi = isXlargeHdpi;

		paintText.setTextSize(33);
		pathPaint.setStrokeWidth(12);
		offsetUp = 75;
		offsetUpRecord = 85;
		offsetDown = 150;
		offsetText = -5;
		offsetDownFechas = 80;
		startPoint = 100;
		xPositionActual = startPoint;
	}

	public void setIsXlargeMdpi(boolean isXlargeMdpi) {
		this.isXlargeMdpi = isXlargeMdpi;

		paintText.setTextSize(30);
		pathPaint.setStrokeWidth(12);
		offsetUp = 50;
		offsetUpRecord = 40;
		offsetDown = 100;
		offsetText = 8;
		offsetDownFechas = 40;
		startPoint = 100;
		xPositionActual = startPoint;
	}

	public void setIslargeMdpi(boolean islargeMdpi) {
		this.islargeMdpi = islargeMdpi;

		paintText.setTextSize(20);
		pathPaint.setStrokeWidth(8);
		offsetUp = 40;
		offsetUpRecord = 45;
		offsetDown = 75;
		offsetText = -5;
		offsetDownFechas = 40;
		startPoint = 100;
		xPositionActual = startPoint;
	}

	public void setIsxxxhdpi(boolean isxxxhdpi) {
		this.isxxxhdpi = isxxxhdpi;

		paintText.setTextSize(50);
		pathPaint.setStrokeWidth(20);
		offsetUp = 128;
		offsetUpRecord = 125;
		offsetDown = 172;
		offsetText = 5;
		offsetDownFechas = 65;
		startPoint = 150;
		xPositionActual = startPoint;
	}

	public void setIs560dpi(boolean is560dpi) {
		this.is560dpi = is560dpi;

		paintText.setTextSize(50);
		pathPaint.setStrokeWidth(20);
		offsetUp = 100;
		offsetUpRecord = 100;
		offsetDown = 130;
		offsetText = 5;
		offsetDownFechas = 65;
		startPoint = 150;
		xPositionActual = startPoint;
	}

	public void setIsxxhdpi(boolean isxxhdpi) {
		this.isxxhdpi = isxxhdpi;

		paintText.setTextSize(40);
		pathPaint.setStrokeWidth(14);
		offsetUp = 90;
		offsetUpRecord = offsetUp - 5;
		offsetDown = 144;
		offsetText = 5;
		offsetDownFechas = 50;
		startPoint = 100;
		xPositionActual = startPoint;
	}

	/**
	 * Unlike most other density setters, this one and setIsHdpi leave startPoint and
	 * xPositionActual unchanged.
	 */
	public void setIsxhdpi(boolean isxhdpi) {
		this.isxhdpi = isxhdpi;

		paintText.setTextSize(25);
		pathPaint.setStrokeWidth(8);
		offsetUp = 60;
		offsetUpRecord = offsetUp - 5;
		offsetDown = 96;
		offsetText = 10;
		offsetDownFechas = 22;
	}

	public void setIsHdpi(boolean ishdpi) {
		this.ishdpi = ishdpi;

		paintText.setTextSize(20);
		pathPaint.setStrokeWidth(7);
		offsetUp = 41;
		offsetUpRecord = offsetUp - 6;
		offsetDown = 50;
		offsetText = 5;
		offsetDownFechas = 22;
	}

	public void setTypeface(Typeface typeface) {
		paintText.setTypeface(typeface);
	}

	public void setListResultados(List<Integer> listResultados) {
		Log.v("Grafica", "setListResultados= " + listResultados.size());
		this.listResultados=listResultados;
		if (this.listResultados.size() > 0) {
			Log.v("Grafica", "listResultados.size()>0");
			// Integer comparison is by value here, so best is the largest result; worst is then
			// pinned to 0, giving every chart a zero baseline instead of starting at the lowest
			// result.
			best = Collections.max(listResultados);
			worst = Collections.min(listResultados);
			worst=0;
		}
	}

	public void setListFechas(List<String> listFechas) {
		this.listFechas = listFechas;
	}

	/**
	 * The int spacing is widened to float and later cast back to int when the cursor advances.
	 */
	public void setDispersio(int dispersion) {
		dispersio = (float) dispersion;
	}

	/**
	 * Maps a result to a y offset inside the plot band, measured from its top, so larger values
	 * sit higher. Example: height 400, offsetUp 10, offsetDown 10 gives a 380 px band; with best
	 * 100, worst 0 and value 25 the fraction 0.25 inverts to 0.75, so y is 285 and the point is
	 * drawn at 295 once callers add offsetUp.
	 */
	private int getYReal(final int value) {

		Log.v("Grafica", "getYReal value= " + value);
		int heightReal = height - offsetUp - offsetDown;
		int y = 0;
		if (best != worst) {
			Log.v("Grafica", "getYReal value= " + value);
			float yPercetage = (float) (value - worst)
					/ (float) (best - worst); // % value de 0 a 1
			yPercetage = Math.abs(yPercetage);
			yPercetage = 1 - yPercetage;

			y = (int) (heightReal * yPercetage);
		} else {
			y  = (int) (heightReal*0.50f);
		}
		return y;
	}

	/**
	 * Must run after the lists are set and before the first onDraw, since it stores the height
	 * used for scaling and sets initOk. The result list must be non-empty, because both renderers
	 * start the path at element 0, and the date list must be at least as long.
	 */
	public void draw(int width,int height) {
		

		Log.v("Grafica", "set height= "+height);
		initOk = true;
		this.height = height;
		bmDest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Below API 11 the chart is rendered once here into bmDest and onDraw only blits it;
		// otherwise willNotDraw is cleared so the framework calls onDraw to render live.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			Log.v("Grafica", "isAccelerationHardware= ");
			this.height = height;
			Log.v("Grafica", "Height= " + height);
			Canvas canvas = new Canvas(bmDest);
			// Clear the offscreen bitmap first with a transparent color
			Paint paint = new Paint();
			// CLEAR mode wipes the bitmap to fully transparent pixels before the path is drawn.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawRect(0, 0, width, height, paint);

			Path path = new Path();
			path.moveTo(startPoint, getYReal(listResultados.get(0)) + offsetUp);
			int xPositionActualTemp = xPositionActual;
			for (Integer detall : listResultados) {
				path.lineTo(xPositionActual, getYReal(detall) + offsetUp);
				xPositionActual += (int) (dispersio);
			}
			canvas.drawPath(path, pathPaint);
			xPositionActual = xPositionActualTemp;
			// Draw the text

			for (int i = 0; i < listResultados.size(); i++) {
				Integer detall = listResultados.get(i);
				String fecha = listFechas.get(i);
				// detall is unboxed for this comparison, and isLast limits the marker to the final
				// position holding the best value, so ties produce one marker.
				if (detall == best) {
					if (isLast(i, detall)) {
						canvas.drawBitmap(bmRecord, xPositionActual
								- (bmRecord.getWidth() / 2), getYReal(detall)
								- bmRecord.getHeight() / 2 + offsetUp, null);
					}
				}

				String txt = "" + detall;

				Rect bounds = new Rect();
				paintText.getTextBounds(txt, 0, txt.length(), bounds);
				// Labels are centred horizontally on the point and raised by their own height plus
				// offsetText so they sit above the line.
				canvas.drawText(txt, xPositionActual - bounds.width() / 2,
						getYReal(detall) - bounds.height() + offsetUp - offsetText,
						paintText);

				// Drawing the dates text

				Rect boundsHora = new Rect();
				paintText.getTextBounds(fecha, 0, fecha.length(), boundsHora);
				// Dates are centred under each point and measured up from the bottom edge,
				// independent of the value.
				canvas.drawText(fecha, xPositionActual - boundsHora.width() / 2,
						height - boundsHora.height() - offsetDownFechas, paintText);
				xPositionActual += (int) (dispersio);

			}

			xPositionActual = xPositionActualTemp;
			invalidate();
		} else {
			setWillNotDraw(false);
			invalidate();
		}
	}

	// True when the value does not appear again after the given position
	public boolean isLast(int i, Integer valor) {
		int positionAux = i + 1;

		Log.v("IsLast", "isLast position= " + i);
		Log.v("IsLast", "isLast valor= " + valor);
		Log.v("IsLast", "position+1= " + positionAux);
		Log.v("IsLast", "listResultados.size()-1= " + (listResultados.size() - 1));

		if (positionAux <= (listResultados.size() - 1)) {
			for (int ii = positionAux; ii <= (listResultados.size() - 1); ii++) {
				Integer detall = listResultados.get(ii);
				Log.v("IsLast", "detall= " + detall);
				if (detall == null ? valor == null : detall.equals(valor)) {
					return false;
				}
			}

		}

		return true;
	}
	
	/**
	 * Setting true blanks the view on the next draw; setting false restores the chart without
	 * recomputing it.
	 */
	public void clearCanvas(boolean clear){
		this.clear=clear;
		invalidate();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onDraw(Canvas canvas) {
		Log.v("Draw", "onDraw");

		if (clear) {
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		} else {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

				Log.v("Draw", "isAccelerationHardware");
				if (bmDest != null) {
					Log.v("Draw", "bmDest!=null");
					canvas.drawBitmap(bmDest, 0, 0, mBitmapPaint);
				}

			} else { // Draw directly on the canvas

				Log.v("Draw", "onDraw");
				// Nothing is drawn until draw() has supplied a height and set initOk.
				if (initOk) {
					Log.v("Draw", "initOk");

					int xPositionActualTemp = xPositionActual;
					// The member path is reused across frames, so it is reset to avoid appending
					// to the previous frame's segments.
					path.reset();
					path.moveTo(startPoint, getYReal(listResultados.get(0)) + offsetUp);

					for (Integer detall : listResultados) {

						Log.v("Parts", "New resultado= " + detall);
						path.lineTo(xPositionActual, getYReal(detall) + offsetUp);
						xPositionActual += (int) (dispersio);

						Log.v("Parts", "New resultado y real= "
								+ getYReal(detall) + offsetUp);
					}
					canvas.drawPath(path, pathPaint);
					xPositionActual = xPositionActualTemp;

					for (int i = 0; i < listResultados.size(); i++) {

						Integer detall = listResultados.get(i);
						String fecha = listFechas.get(i);

						if (detall == best) {
							if (isLast(i, detall)) {
								// This branch offsets the marker by offsetUpRecord instead of
								// offsetUp, letting each density tune the marker separately from
								// the line.
								canvas.drawBitmap(bmRecord, xPositionActual
										- (bmRecord.getWidth() / 2),
										getYReal(detall) - bmRecord.getHeight() / 2
												+ offsetUpRecord, null);
							}
						}

						// Drawing the parts texts

						String txt = "" + detall;

						Rect bounds = new Rect();
						paintText.getTextBounds(txt, 0, txt.length(), bounds);
						canvas.drawText(txt, xPositionActual - bounds.width() / 2,
								getYReal(detall) - bounds.height() + offsetUp
										- offsetText, paintText);

						// Drawing the dates text

						Rect boundsHora = new Rect();
						paintText.getTextBounds(fecha, 0, fecha.length(), boundsHora);
						canvas.drawText(fecha,
								xPositionActual - boundsHora.width() / 2, height
										- boundsHora.height() - offsetDownFechas,
								paintText);

						xPositionActual += (int) (dispersio);

					}
					xPositionActual = xPositionActualTemp;
				}

			}
		}

		
	}

	/**
	 * Splits a list into consecutive copied chunks of L items, the last one shorter when the size
	 * is not a multiple. Example: five items with L = 2 give sizes 2, 2 and 1. L must be positive
	 * for the loop to advance.
	 */
	static <T> List<List<T>> chopped(List<T> list, final int L) {
		List<List<T>> parts = new ArrayList<List<T>>();
		final int N = list.size();
		for (int i = 0; i < N; i += L) {
			parts.add(new ArrayList<T>(list.subList(i, Math.min(N, i + L))));
		}
		return parts;
	}


}

/*
 * Drag listener for a sticker ImageView. Down records the offset between the finger and the view's
 * RelativeLayout margins, move shifts the margins so the view follows the finger, and up draws the
 * sticker bitmap into mViewDraw's canvas at the final position. It then removes pa.pieza from
 * relDraw.
 */
package com.brilazo.puleva_libro2.Juego4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.plattysoft.leonids.ParticleSystem;

public class juego4_toucheventPegatinas implements View.OnTouchListener {
    Juego4_Acrear pa;
    float dx = 0, dy = 0, x = 0, y = 0;
    RelativeLayout.LayoutParams parms;
    ImageView pieza;
    ParticleSystem particula;
    boolean particulaactiva;
    int pegatina;

    juego4_toucheventPegatinas(Juego4_Acrear pa, int pegatina) {
        this.pa = pa;
        this.pegatina=pegatina;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pieza = (ImageView) v;
                x = 0;
                y = 0;
                dx = 0;
                dy = 0;
                // The cast requires the view's parent to use RelativeLayout.LayoutParams, or it
                // throws ClassCastException.
                parms = (RelativeLayout.LayoutParams) v.getLayoutParams();

                // Keeps the grab point. With leftMargin 100 and raw x 160, dx is 60, so a move to
                // 300 gives leftMargin 240.
                dx = event.getRawX() - parms.leftMargin;
                dy = event.getRawY() - parms.topMargin;
                int[] location = new int[2];
                pieza.getLocationOnScreen(location);
                break;
            case MotionEvent.ACTION_MOVE:

                x = event.getRawX();
                y = event.getRawY();
                parms.leftMargin = (int) (x - dx);
                parms.topMargin = (int) (y - dy);
                v.bringToFront();
                v.setLayoutParams(parms);
                break;

            case MotionEvent.ACTION_UP:
                x = event.getRawX();
                y = event.getRawY();
                parms.leftMargin = (int) (x - dx);
                parms.topMargin = (int) (y - dy);


                // Stamp the sticker onto the drawing canvas
                Bitmap bitmap = BitmapFactory.decodeResource(pa.getResources(), pegatina);
                final Paint p=new Paint(Paint.DITHER_FLAG);
                // Uses the same left and top as the view's margins, so the stamp is placed where
                // the sticker was released.
                pa.mViewDraw.mCanvas.drawBitmap(bitmap, (int) (x - dx), (int) (y - dy), p);
                pa.mViewDraw.invalidate();
                v.bringToFront();
                v.setLayoutParams(parms);
                // Removes the view held in pa.pieza, which is separate from this listener's own
                // pieza field.
                pa.relDraw.removeView(pa.pieza);
                v.performClick();
                break;

        }
        // Returning true consumes the events, so the MOVE and UP events keep coming to this
        // listener.
        return true;
    }


}

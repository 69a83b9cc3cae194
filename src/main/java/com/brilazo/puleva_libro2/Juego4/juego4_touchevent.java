/*
 * Touch listener for the full-size overlay created in varita mode. It stamps the effect drawable
 * onto the drawing view as the finger moves. On down it records the drawing area's offset and, for
 * the bubble effect, may start a voice clip. On move it converts raw screen coordinates into
 * drawing coordinates and adds one stamp, at most once every 100 ms, with an effect sound at most
 * once every 500 ms. The two limits are kept by the particulaactiva and fxparticula flags, which
 * Handler callbacks reset.
 */
package com.brilazo.puleva_libro2.Juego4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.R;
import com.plattysoft.leonids.ParticleSystem;

public class juego4_touchevent implements View.OnTouchListener {
    Juego4_Acrear pa;
    /**
     * dx and dy hold the drawing area's offset, and x and y hold the last raw touch coordinates.
     */
    float dx = 0, dy = 0, x = 0, y = 0;
    RelativeLayout.LayoutParams parms;
    ParticleSystem particula;
    boolean particulaactiva;
    /**
     * True for 500 ms after an effect sound starts, which stops sounds from overlapping.
     */
    boolean fxparticula=false;
    /**
     * A drawable resource id, decoded for stamping and compared with known ids to choose a sound.
     */
    int efecto;

    juego4_touchevent(Juego4_Acrear pa, int efecto) {
        this.pa = pa;
        this.efecto=efecto;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("Pegatina", "MotionEvent.ACTION_DOWN");
                x = 0;
                y = 0;
                dx = 0;
                dy = 0;


                // getLeft and getTop are relative to each view's parent, so their sum is the
                // drawing's offset. For example, relcaptura left 40 and relDraw left 10 give dx
                // 50, and a raw x of 250 then stamps at 200.
                dx =  pa.relDraw.getLeft()+pa.relcaptura.getLeft();
                dy = pa.relDraw.getTop()+pa.relcaptura.getTop();


                // Only the bubble effect has a voice clip, and it is tried on every new touch
                // while no clip is playing.
                if(R.drawable.juego4_varita_objeto_burbuja==efecto){
                    if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !pa.isPlayingSound){
                        pa.isPlayingSound=true;
                        try{
                            pa.speachSounds= MediaPlayer.create(pa.p, R.raw.puleva_app_libro_2_a_crear_tk__3);
                            if(pa.speachSounds!=null){
                                pa.speachSounds.start();

                                pa.speachSounds
                                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                try{
                                                    pa.isPlayingSound=false;
                                                    mp.release();
                                                }
                                                catch(Exception e){}
                                            }

                                        });
                            }
                            else{
                                pa.isPlayingSound=false;
                            }
                        }
                        catch(Exception e){
                            pa.isPlayingSound=false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("Pegatina", "MotionEvent.ACTION_MOVE");
                // Raw coordinates are screen-based, which is why the offset from ACTION_DOWN is
                // subtracted.
                x = event.getRawX();
                y = event.getRawY();
                v.bringToFront();
                if(!particulaactiva){
                    // The bitmap is decoded again for each stamp, at most once every 100 ms.
                    Bitmap bitmap = BitmapFactory.decodeResource(pa.getResources(), efecto);
                    Paint p=new Paint(Paint.DITHER_FLAG);
                    Log.i("x",""+x);
                    Log.i("dx",""+dx);
                    // The int casts truncate; nothing is stamped on ACTION_DOWN, only on moves.
                    pa.mViewDraw.addVarita(bitmap, (int) (x - dx), (int) (y - dy) );
                    if(!fxparticula)
                        sonidoParticula();

                    IntervalParticle();

                }



                break;

            case MotionEvent.ACTION_UP:
                Log.i("Pegatina", "MotionEvent.ACTION_UP");
                x = event.getRawX();
                y = event.getRawY();

                v.performClick();
                break;

        }
        // Returning true consumes the event, so this listener keeps getting the MOVE and UP
        // events.
        return true;
    }
    // Throttles particle drawing to one every 100 ms
    void IntervalParticle() {
        // A Handler made with no arguments binds to the current thread's looper, here the thread
        // delivering touch events.
        Handler handler = new Handler();

        particulaactiva=true;


        // Only called while particulaactiva is false, so at most one reset is pending at a time.
        handler.postDelayed(new Runnable() {
            public void run() {

                particulaactiva=false;

            }
        }, 100);

    }
    /**
     * An efecto that matches none of the three drawables plays nothing but still sets the 500 ms
     * lock.
     */
    void sonidoParticula(){
        fxparticula=true;


        if(R.drawable.juego4_varita_objeto_burbuja==efecto){
            pa.fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_bubbles_long, 100);
        }
        else if(R.drawable.juego4_varita_objeto_estrella==efecto){
            pa.fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_stars, 100);
        }
        else if(R.drawable.juego4_varita_objeto_hoja==efecto){
            pa.fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_leaves_pile_rustle_10, 100);
        }



        Handler handler = new Handler();



        handler.postDelayed(new Runnable() {
            public void run() {

                fxparticula=false;

            }
        }, 500);

    }

}

/*
 * Runs a rotate-by-dragging minigame inside a support Fragment. After the entry slide ends, an
 * animated prompt waits for a tap, then a crossfade shows a zoomed scene with five ImageViewHueso
 * pieces at random rotations. The player turns each piece by dragging until its angle is within 2
 * degrees of its target. Placing all five plays a closing voice sequence or a short frame
 * animation, then replaces this fragment with Juego5_Principal. Every callback shares isVisible,
 * isPlayingSound and speachSounds: isVisible stops delayed work once the view is gone, and
 * isPlayingSound keeps voice clips from overlapping.
 */
package com.brilazo.puleva_libro2.Juego5;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.ImageViewHueso;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.sounds.SoundManagerFfx;

/**
 * The anonymous listeners, the delayed Handler runnables and the inner touch class below all read
 * and write the fields of this instance, so a flag changed in one callback is seen by the next one
 * that runs.
 */
public class Juego5_buho2 extends Fragment{

	//Tags para si se quiere ver alguna accion
    private static final String TAG = "Buho";

    /**
     * Root of the inflated layout; StartBuho looks up the interactbuho prompt through this field
     * rather than through a stored reference.
     */
    View view;

    /**
     * Cast from getActivity(), so the host activity must be a MainActivity or onCreateView throws
     * ClassCastException; used for tracking, preferences, sound setup and every fragment
     * replacement.
     */
    MainActivity p;
    /**
     * Raised by exactly one each time a piece snaps into place in onTouch: the value 1 and the
     * value 4 each trigger a voice clip, and reaching totalhuesos triggers finishBuho.
     */
    public int huesoscolocados = 0;
    /**
     * Must equal the number of pieces given a touch listener in startAnimationBuhoGrande (five),
     * or finishBuho is never reached.
     */
    int totalhuesos = 5;

    //Para saber en que momento esta in/active cada instancia del fragment, es decir,
    //cuando esta onCreatedView/onDestroyview, para no hacer cosas cuando no se ven
    boolean isVisible = false;

    //Elementos del layout que necesitamos
    RelativeLayout relTotal;
    /**
     * relmonitor is faded in with the zoomed scene and faded out again in finishBuho.
     */
    RelativeLayout relfondo,relmonitor;
    /**
     * Each piece gets a pivot, a target angle, a placed-state image and its own touch listener
     * when the zoom animation starts.
     */
    ImageViewHueso hueso1, hueso2, hueso3, hueso4, hueso5;
    ImageView imgarbol, imgmonitorZoom, imgbuho, imgala, btn_pause;

    //Gestion del sonido: el MediaPlayer se usa para las locuciones
    MediaPlayer speachSounds = new MediaPlayer();
    //El objeto SoundManagerFfx se usara sobretodo para los drags and drops.
    public SoundManagerFfx fxSounds = new SoundManagerFfx();

    //Evita lanzar una locucion mientras otra sigue sonando
    boolean isPlayingSound = false;

    //Si se ha hecho pausa generamos un layout temporal que se superpone encima
    private boolean isPaused = false;

    //Si se pulsa Reiniciar, en el onDestroyView() se limpia sin retardo
    private boolean replay = false;

    //Si al terminar no hay locucion final, la vuelta a la pantalla principal la hace la animacion final
    private boolean finishByFrames = false;

    /**
     * Builds the view and wires the pause button and a one-shot layout listener, but does not
     * start the game; StartBuho is only called from the enter animation's end in
     * onCreateAnimation.
     */
    @Override
    /*Se produce cuando se crea por primera vez el view/layout del Fragment, pero aun no
      es "visible" o active, eso se produce mas adelante en el onCreateAnimation*/
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.juego5_buho2, container, false);
        p = (MainActivity) getActivity();
        p.trackPage("DrMaxi_Buho");

        Log.v(TAG, "OnCreate");

        relTotal = (RelativeLayout) view.findViewById(R.id.relTotal);
        relfondo = (RelativeLayout) view.findViewById(R.id.relfondo);
        relmonitor = (RelativeLayout) view.findViewById(R.id.relmonitor);
        hueso1 = (ImageViewHueso) view.findViewById(R.id.hueso1);
        hueso2 = (ImageViewHueso) view.findViewById(R.id.hueso2);
        hueso3 = (ImageViewHueso) view.findViewById(R.id.hueso3);
        hueso4 = (ImageViewHueso) view.findViewById(R.id.hueso4);
        hueso5 = (ImageViewHueso) view.findViewById(R.id.hueso5);
        imgarbol = (ImageView) view.findViewById(R.id.imgarbol);
        imgbuho = (ImageView) view.findViewById(R.id.imgbuho);
        imgala = (ImageView) view.findViewById(R.id.imgala);
        imgmonitorZoom = (ImageView) view.findViewById(R.id.imgmonitorZoom);
        btn_pause = (ImageView) view.findViewById(R.id.btn_pause);

        //Añadimos el listener a la imagen Pause
        btn_pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Ignores further taps while the overlay is open, so a second press cannot stack
                // another popup on top.
                if (!isPaused) {

                    // Controls in relTotal are switched off before showPopupPause adds the
                    // overlay, so this call runs while the overlay is not yet a child of relTotal.
                    AppUtils.disableEnableControls(false, relTotal);
                    isPaused = true;
                    // pause() on a player already released by a completion listener throws
                    // IllegalStateException; it is swallowed so the popup still opens.
                    try {
                        speachSounds.pause();
                    } catch (Exception e) {
                    }
                    showPopupPause();
                }
            }
        });

        // Fires on the first layout pass, which is the earliest point at which the fragment counts
        // as visible; every later isVisible check depends on this.
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Guards against repeated layout passes that arrive before the listener has been
                // removed.
                if (!isVisible) {
                    Log.v(TAG, "Buho relTotal.getViewTreeObserver() ");

                    isVisible = true;

                    // Calls this class's own override below, which waits for the next draw before
                    // notifying the activity.
                    startPostponedEnterTransition();

                    // removeGlobalOnLayoutListener para APIs anteriores a 16
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        //Inicializamos el objeto sounds con 2 canales simultaneos
        fxSounds.initSounds(p, 2);
        return view;
    }

    /*Cuando relTotal se va a dibujar, avisa a la actividad para iniciar la transicion
      de entrada pospuesta*/
    @Override
    public void startPostponedEnterTransition() {

        // Defers the activity call to the first pre-draw of relTotal so the transition starts only
        // once the view tree is measured and about to draw.
        Log.v(TAG, "Buho relTotal.startPostponedEnterTransition() ");
        relTotal.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Log.v(TAG, "Buho relTotal.addOnPreDrawListener() ");
                        // Removes itself on the first call so the activity is notified only once;
                        // returning true lets that frame draw normally.
                        relTotal.getViewTreeObserver().removeOnPreDrawListener(this);

                        // En el caso de Android 5 o superior
                        // Lanzamos la orden de que puede empezar la transicion de entrada
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            p.startPostponedEnterTransition();
                        }

                        return true;
                    }
                });
    }

    /*
     * Arranca el juego: la primera vez, con sonido, el buho interactivo se muestra
     * al acabar la locucion de introduccion; si no, se muestra enseguida.
     */
    private void StartBuho() {

        // First-run flag, true by default; the first entry waits for the intro voice before
        // showing the prompt, and later entries show it at once.
        if (p.getAppUtils().getSharedPreferences().getBoolean("buhoFirst", true))
        {
            // commit() writes synchronously, so the flag is already false if the fragment is
            // recreated before this method returns.
            p.getAppUtils().getSharedPreferences().edit().putBoolean("buhoFirst", false).commit();

            // The intro voice plays only when the "volumen" preference (default true) is on and no
            // other voice clip is playing; otherwise the prompt appears immediately in the else
            // branch.
            if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
                //lanzo la musica de fondo con volumen que haga ver la imagen pero que la locucion quede por delante
                isPlayingSound = true;
                try {
                    // Channel 1 of the sound manager plays a clip with volume argument 50, under
                    // the voice that MediaPlayer starts next.
                    fxSounds.playSoundNotReadyWithVolume(1, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_tk_5_tristev2, 50);

                    // Replaces the shared speachSounds reference; MediaPlayer.create returns null
                    // on failure, which the else branch below handles.
                    speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_intro_tk_1);
                    if (speachSounds != null) {
                        speachSounds.start();
                        // On this first run the tappable prompt only appears when the intro voice
                        // finishes.
                        speachSounds.setOnCompletionListener(new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer playerSound) {
                                try {
                                    isPlayingSound = false;
                                    // The finished player is released here, but speachSounds still
                                    // references it, so later pause, resume and stop calls on it
                                    // may throw; those throws are caught.
                                    playerSound.release();
                                    // Uses the fragment's view field explicitly because the local
                                    // variable named view shadows it.
                                    final ImageView view = (ImageView) Juego5_buho2.this.view.findViewById(R.id.interactbuho);
                                    view.setVisibility(View.VISIBLE);
                                    // If the prompt's background is not an AnimationDrawable the
                                    // cast throws and is swallowed, and the prompt stays visible
                                    // without animating.
                                    try {
                                        ((AnimationDrawable) view.getBackground()).start();
                                    } catch (Exception e) {
                                    }
                                    view.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Hides and clears the prompt and switches the wing to
                                            // its open image before the zoom starts.
                                            view.setVisibility(View.INVISIBLE);
                                            view.setImageResource(0);
                                            imgala.setImageResource(R.drawable.juego5_buho_1_ala_abierta);
                                            // Waits 200 ms before zooming; isVisible is checked
                                            // again because the view may have been destroyed
                                            // during the wait.
                                            new Handler().postDelayed(new Runnable() { // Breve espera antes de la animacion del zoom
                                                @Override
                                                public void run() {
                                                    if (isVisible) {
                                                        try {

                                                            startAnimationBuhoGrande();
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }, 200);
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        // Clears the flag when create() fails, so that later voice clips in the
                        // game are not blocked.
                        isPlayingSound = false;
                    }
                } catch (Exception e2) {
                    isPlayingSound = false;
                }

            } else {
                // Sound off, or a voice still playing: the prompt is shown right away with the
                // same tap behaviour.
                final ImageView interactbuho = (ImageView) view.findViewById(R.id.interactbuho);
                interactbuho.setVisibility(View.VISIBLE);
                try {
                    ((AnimationDrawable) interactbuho.getBackground()).start();
                } catch (Exception e) {
                }
                interactbuho.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interactbuho.setVisibility(View.INVISIBLE);
                        interactbuho.setImageResource(0);
                        imgala.setImageResource(R.drawable.juego5_buho_1_ala_abierta);
                        new Handler().postDelayed(new Runnable() { // Breve espera antes de la animacion del zoom
                            @Override
                            public void run() {
                                if (isVisible) {
                                    try {
                                        startAnimationBuhoGrande();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }, 200);
                    }
                });
            }
        } else {
            // Si no es la primera vez
            if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
                //lanzo la musica de fondo con volumen que haga ver la imagen pero que la locucion quede por delante
                isPlayingSound = true;
                // On later entries the intro voice still plays when allowed, but the prompt below
                // is shown without waiting for it.
                try {
                    fxSounds.playSoundNotReadyWithVolume(1, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_tk_5_tristev2, 50);

                    speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_intro_tk_1);
                    if (speachSounds != null) {
                        speachSounds.start();
                        speachSounds.setOnCompletionListener(new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer playerSound) {
                                try {
                                    isPlayingSound = false;
                                    playerSound.release();
                                } catch (Exception ex) {
                                }
                            }
                        });
                    } else {
                        isPlayingSound = false;
                    }
                } catch (Exception e2) {
                    isPlayingSound = false;
                }
            }
            // Shown immediately on every non-first entry, whatever happened with the audio above.
            final ImageView interactbuho = (ImageView) view.findViewById(R.id.interactbuho);
            interactbuho.setVisibility(View.VISIBLE);
            try {
                ((AnimationDrawable) interactbuho.getBackground()).start();
            } catch (Exception e) {
            }
            interactbuho.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    interactbuho.setVisibility(View.INVISIBLE);
                    interactbuho.setImageResource(0);
                    imgala.setImageResource(R.drawable.juego5_buho_1_ala_abierta);
                    new Handler().postDelayed(new Runnable() { // Breve espera antes de la animacion del zoom
                        @Override
                        public void run() {
                            if (isVisible) {
                                try {
                                    startAnimationBuhoGrande();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, 200);
                }
            });
        }
    }

    /**
     * Switches to the zoomed scene and crossfades the owl and wing out while the monitor fades in;
     * the pieces become draggable only when this animation ends.
     */
    private void startAnimationBuhoGrande() {
        Log.i(TAG, "startAnimationBuhoGrande");

        // Covers the case where the 200 ms delay ran after the view was torn down.
        if (!isVisible)
            return;


        try {

            // Backgrounds and images switch to the zoom versions immediately; only the alpha
            // changes are animated.
            relfondo.setBackgroundResource(R.drawable.juego5_buho_fondo_zoom);
            imgarbol.setImageResource(R.drawable.juego5_buho_arbol_zoom);
            imgmonitorZoom.setImageResource(R.drawable.juego5_buho_aparato_radiografia_zoom);

            // Fade-outs last 500 ms and fade-ins 300 ms, so the set ends after 500 ms and
            // onAnimationEnd fires at that point.
            ObjectAnimator animationHijoShow1 = ObjectAnimator.ofFloat(imgala, "alpha", 1f, 0f).setDuration(500);
            ObjectAnimator animationHijoShow3 = ObjectAnimator.ofFloat(imgbuho, "alpha", 1f, 0f).setDuration(500);

            ObjectAnimator animationHijoShow4 = ObjectAnimator.ofFloat(imgmonitorZoom, "alpha", 0f, 1f).setDuration(300);
            ObjectAnimator animationHijoShow5 = ObjectAnimator.ofFloat(relmonitor, "alpha", 0f, 1f).setDuration(300);


            animationHijoShow1.setInterpolator(new LinearInterpolator());
            animationHijoShow4.setInterpolator(new LinearInterpolator());

            AnimatorSet animatorSetDelete = new AnimatorSet();
            // play().with() chains all four animators so they start together; none is sequenced
            // after another.
            animatorSetDelete.play(animationHijoShow4).with(animationHijoShow1).with(animationHijoShow3).with(animationHijoShow5);
            animatorSetDelete.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                    fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_xray_machine, 100);

                    // The monitor views become VISIBLE at the start so their fade-in from alpha 0
                    // can be seen.
                    relmonitor.setVisibility(View.VISIBLE);
                    imgmonitorZoom.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams parmsHueso1 = (RelativeLayout.LayoutParams) hueso1.getLayoutParams();
                    // Pivot is centred horizontally and at 80% of the height; a 100 x 200 px piece
                    // rotates around (50, 160), and onTouch measures drag angles from that point.
                    hueso1.setPivotX(hueso1.getWidth() * 0.5f);
                    hueso1.setPivotY(hueso1.getHeight() * 0.8f);
                    // Target angle; onTouch snaps the piece once the drag angle is strictly
                    // between 116.24 and 120.24 degrees.
                    float angulo=118.24f;
                    hueso1.setAngulo(angulo);
                    hueso1.setImgcorrecta(R.drawable.juego5_buho_hueso_zoom_1);
                    // The random starting rotation is applied in a runnable posted to the piece,
                    // so it runs after the current frame's work rather than inside this callback.
                    hueso1.post(new Runnable() {
                        @Override
                        public void run() {
                            //coloca un angulo de entre 40 y 190, no entre 114 y 122
                            float angulo = AppUtils.getRandomFloat(40, 190);
                            // Redraws while the value is strictly inside (114, 122), a band
                            // containing the whole snap window; a draw of 118.0 is retried, while
                            // exactly 122.0 is kept.
                            while ( angulo > 114 && angulo < 122) { // Si cayeran en ese rango

                                angulo = AppUtils.getRandomFloat(40, 190);
                            }
                            hueso1.setRotation(angulo);
                            // Reapplies the piece's own layout params, which requests a new layout
                            // pass after the rotation change.
                            hueso1.setLayoutParams(parmsHueso1);

                        }
                    });


                    final RelativeLayout.LayoutParams parmsHueso2 = (RelativeLayout.LayoutParams) hueso2.getLayoutParams();
                    hueso2.setPivotX(hueso2.getWidth() * 0.5f);
                    hueso2.setPivotY(hueso2.getHeight() * 0.9f);
                    // Target 41.2 gives a snap window of (39.2, 43.2), which lies inside the
                    // excluded band (36, 45) used below.
                    hueso2.setAngulo(41.2f);
                    hueso2.setImgcorrecta(R.drawable.juego5_buho_hueso_zoom_2);
                    hueso2.post(new Runnable() {
                        @Override
                        public void run() {
                            //coloca un angulo de entre 0 y 360, no entre 36 y 45
                            float angulo = AppUtils.getRandomFloat(0, 360);
                            while ( angulo > 36 && angulo < 45) { // Si cayeran en ese rango
                                angulo = AppUtils.getRandomFloat(0, 360);
                            }
                            hueso2.setRotation(angulo);
                            hueso2.setLayoutParams(parmsHueso2);
                        }
                    });

                    final RelativeLayout.LayoutParams parmsHueso3 = (RelativeLayout.LayoutParams) hueso3.getLayoutParams();
                    hueso3.setPivotX(hueso3.getWidth() * 0.5f);
                    hueso3.setPivotY(hueso3.getHeight() * 0.9f);
                    // Target 39.39 gives the window (37.39, 41.39), inside the excluded band (35,
                    // 45).
                    hueso3.setAngulo(39.39f);
                    hueso3.setImgcorrecta(R.drawable.juego5_buho_hueso_zoom_3);
                    hueso3.post(new Runnable() {
                        @Override
                        public void run() {
                            //coloca un angulo de entre 0 y 360, no entre 35 y 45
                            float angulo = AppUtils.getRandomFloat(0, 360);
                            while ( angulo > 35 && angulo < 45) { // Si cayeran en ese rango
                                angulo = AppUtils.getRandomFloat(0, 360);
                            }
                            hueso3.setRotation(angulo);
                            hueso3.setLayoutParams(parmsHueso3);
                        }
                    });

                    final RelativeLayout.LayoutParams parmsHueso4 = (RelativeLayout.LayoutParams) hueso4.getLayoutParams();
                    hueso4.setPivotX(hueso4.getWidth() * 0.5f);
                    hueso4.setPivotY(hueso4.getHeight() * 0.9f);
                    // Target 88.5 gives the window (86.5, 90.5), inside the excluded band (84,
                    // 95).
                    hueso4.setAngulo(88.50f);
                    hueso4.setImgcorrecta(R.drawable.juego5_buho_hueso_zoom_4);
                    hueso4.post(new Runnable() {
                        @Override
                        public void run() {
                            //coloca un angulo de entre 0 y 360, no entre 84 y 95
                            float angulo = AppUtils.getRandomFloat(0, 360);
                            while ( angulo > 84 && angulo < 95) { // Si cayeran en ese rango
                                angulo = AppUtils.getRandomFloat(0, 360);
                            }
                            hueso4.setRotation(angulo);
                            hueso4.setLayoutParams(parmsHueso4);
                        }
                    });

                    final RelativeLayout.LayoutParams parmsHueso5 = (RelativeLayout.LayoutParams) hueso5.getLayoutParams();
                    hueso5.setPivotX(hueso5.getWidth() * 0.5f);
                    hueso5.setPivotY(hueso5.getHeight() * 0.9f);
                    // Target 114 gives the window (112, 116), inside the excluded band (110, 120).
                    hueso5.setAngulo(114f);
                    hueso5.setImgcorrecta(R.drawable.juego5_buho_hueso_zoom_8);
                    hueso5.post(new Runnable() {
                        @Override
                        public void run() {
                            //coloca un angulo de entre 0 y 360, no entre 110 y 120
                            float angulo = AppUtils.getRandomFloat(0, 360);
                            while ( angulo > 110 && angulo < 120) { // Si cayeran en ese rango
                                angulo = AppUtils.getRandomFloat(0, 360);
                            }
                            hueso5.setRotation(angulo);
                            hueso5.setLayoutParams(parmsHueso5);
                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Skips the voice and touch wiring if the fragment was destroyed while the 500
                    // ms set ran.
                    if (isVisible) {
                        try {
                            // Plays a voice clip when sound is on and no other clip is playing; if
                            // one is playing, this clip is skipped, not queued.
                            if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {	//Lanzo la locucion
                                isPlayingSound = true;
                                try {
                                    speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_tk_8);
                                    if (speachSounds != null) {
                                        speachSounds.start();
                                        speachSounds.setOnCompletionListener(new OnCompletionListener() {

                                            @Override
                                            public void onCompletion(MediaPlayer playerSound) {
                                                try {
                                                    isPlayingSound = false;
                                                    playerSound.release();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                    } else {
                                        isPlayingSound = false;
                                    }
                                } catch (Exception e2) {
                                    isPlayingSound = false;
                                }
                            }
                            // The owl and wing are no longer needed in the zoomed scene, so they
                            // are hidden and their bitmaps dropped.
                            imgala.setVisibility(View.GONE);
                            imgala.setImageResource(0);
                            imgbuho.setVisibility(View.GONE);
                            imgbuho.setImageResource(0);

                            // Each piece gets a separate listener instance, so each keeps its own
                            // dragging flag, layout params and pieza reference.
                            hueso1.setOnTouchListener(new Juego5_buho_touchevent());
                            hueso2.setOnTouchListener(new Juego5_buho_touchevent());
                            hueso3.setOnTouchListener(new Juego5_buho_touchevent());
                            hueso4.setOnTouchListener(new Juego5_buho_touchevent());
                            hueso5.setOnTouchListener(new Juego5_buho_touchevent());
                        } catch (Exception ex) {
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animatorSetDelete.start();
        } catch (Exception ex1) {
        }
    }

    /**
     * Turns one piece by dragging: DOWN starts the looped drag sound, MOVE rotates the piece
     * toward the finger, UP stops the sound, and a MOVE that lands within 2 degrees of the target
     * locks the piece.
     */
    public class Juego5_buho_touchevent implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction() is compared without masking, so only single-pointer DOWN, UP and MOVE
            // codes reach these cases.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // MOVE reads pieza and parms, so they must have been set by a DOWN on this
                    // view first.
                    pieza = (ImageViewHueso) v;

                    parms = (RelativeLayout.LayoutParams) v.getLayoutParams();

                    //Paramos el objeto antes de iniciar sonido por si habia ya el fxhueso en marcha y arrancando de nuevo el del hueso seleccionado
                    try {

                        if (fxSounds != null) {

                            // Stopping and re-initialising the sound manager cuts any loop still
                            // playing from an earlier gesture before a new loop starts.
                            fxSounds.stopReleaseSound();
                        }


                        //Seguidamente inicializamos de nuevo los sonidos
                        fxSounds.initSounds(p, 2);
                    } catch (Exception e) {

                    }


                    //Sonido de agarre
                    sonidofxhueso();

                    Log.v(TAG, "Buho actionDown");

                    break;
                // Lifting the finger ends the drag and resets the sound manager, which also stops
                // the looped drag sound.
                case MotionEvent.ACTION_UP:
                    try {
                        x = event.getRawX();
                        y = event.getRawY();
                        // With dragging false, the first MOVE of the next gesture only re-arms
                        // dragging, and rotation starts on the following MOVE.
                        dragging = false;
                        //Paramos el objeto por si se está reproduciendo el sonido
                        try {

                            if (fxSounds != null) {
                                fxSounds.stopReleaseSound();
                            }
                            fxSounds.initSounds(p, 2);
                        } catch (Exception e) {

                        }

                        Log.v(TAG, "Buho ACTION_UP");

                    } catch (Exception e) {
                    }
                    // The touch is consumed here, so performClick is called explicitly to keep
                    // click handling and accessibility events working.
                    v.performClick();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Finalized pieces ignore moves, although onTouch is also detached from them
                    // once they snap.
                    if (dragging && !pieza.isFinalized()) {

                        x = (int) event.getRawX();
                        y = (int) event.getRawY();

                        //find the angle, relative to the vertical axis
                        int origenx = (int) (pieza.getX() + pieza.getPivotX());
                        int origeny = (int) (pieza.getY() + pieza.getPivotY()); //le resto para luego al arctg poner las y contrarias y el cero del transportador queda arriba y no abajo.
                        // Angle is measured clockwise from straight up around the pivot: a finger
                        // 100 px right of and level with it gives atan2(100, 0) = 90 degrees, and
                        // 100 px right and 100 px above gives 45 degrees.
                        float angle = (float) Math.toDegrees(Math.atan2((x - origenx), (origeny - y)));
                        Log.i("Huesos ", "X: " + x + " Y: " + y + "Origen X:" + origenx + " Origen Y: " + origeny + " Angulo " + angle); //debug
                        //Change the angle
                        pieza.setRotation(angle);

                        // Open window of 2 degrees either side: for a target of 41.2, angles
                        // strictly between 39.2 and 43.2 lock the piece.
                        if (pieza.getAngulo() + 2 > angle && pieza.getAngulo() - 2 < angle) {
                            pieza.setFinalized(true);
                            huesoscolocados++;
                            // Snaps to the exact target so the placed piece does not keep the
                            // slight offset of the last drag angle.
                            pieza.setRotation(pieza.getAngulo());
                            // Raises every piece that is still loose, so the one just placed sits
                            // below them and cannot cover one the player still needs to grab.
                            bringToFrontOtherHuesos();
                            pieza.setImageResource(pieza.getImgcorrecta());
                            // Detaching the listener makes the placed piece ignore all further
                            // touches.
                            pieza.setOnTouchListener(null);

                            // Stops the drag loop before the placement sound plays on channel 1.
                            try {
                                if (fxSounds != null) {
                                    fxSounds.stopReleaseSound();
                                }

                                fxSounds.initSounds(p, 2);

                            } catch (Exception ex) {
                            }

                            //Audio encaje de Hueso
                            fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_hueso_encajado, 100);

                            // Voice clips on the first and fourth placements; each is skipped if
                            // another clip is still playing.
                            if (huesoscolocados == 1) {
                                if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {	//Lanzo la locucion
                                    isPlayingSound = true;
                                    try {
                                        speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_tk_9);
                                        if (speachSounds != null) {
                                            speachSounds.start();
                                            speachSounds.setOnCompletionListener(new OnCompletionListener() {

                                                @Override
                                                public void onCompletion(MediaPlayer playerSound) {
                                                    try {
                                                        isPlayingSound = false;
                                                        playerSound.release();
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            });
                                        } else {
                                            isPlayingSound = false;
                                        }
                                    } catch (Exception e2) {
                                        isPlayingSound = false;
                                    }
                                }
                            } else if (huesoscolocados == 4) {
                                if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {	//Lanzo la locucion
                                    isPlayingSound = true;
                                    try {
                                        speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_tk_10);
                                        if (speachSounds != null) {
                                            speachSounds.start();
                                            speachSounds.setOnCompletionListener(new OnCompletionListener() {

                                                @Override
                                                public void onCompletion(MediaPlayer playerSound) {
                                                    try {
                                                        isPlayingSound = false;
                                                        playerSound.release();
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            });
                                        } else {
                                            isPlayingSound = false;
                                        }
                                    } catch (Exception e2) {
                                        isPlayingSound = false;
                                    }
                                }
                            }

                            // The fifth placement ends the game.
                            if (huesoscolocados == totalhuesos) {
                                finishBuho();
                            }
                        }
                        // A loose piece is raised while dragged so it draws above the others; a
                        // placed piece keeps its lower position.
                        if (!pieza.isFinalized())
                            v.bringToFront();// si ya esta en su sitio, no se trae al frente
                        v.setLayoutParams(parms);
                    }
                    // Set at the end of every MOVE, which is why the first move after a release
                    // does not rotate.
                    dragging = true;
                    break;
            }
            // Always consuming the event keeps the following MOVE and UP events of the gesture
            // coming to this listener.
            return true;
        }

        /**
         * The piece being dragged, taken from the view that received DOWN.
         */
        ImageViewHueso pieza;

        Juego5_buho_touchevent() {

        }

        float dx = 0, dy = 0, x = 0, y = 0, x2 = 0, y2 = 0;
        Point ptold = new Point(0, 0);
        RelativeLayout.LayoutParams parms;
        boolean dragging = false;
        boolean fxhueso = false;

        /**
         * Sonido en bucle del hueso mientras se arrastra
         */
        private void sonidofxhueso() {
            // Channel 2 is kept for the looped drag sound, so it can play alongside the clips on
            // channel 1.
            fxSounds.playSoundNotReadyLooped(2, R.raw.sfx_movimiento_hueso);

        }
    }

    /**
     * Raises only pieces that are not finalized, from hueso5 down to hueso1; each bringToFront
     * moves a piece to the top, so hueso1 ends topmost when it is still loose.
     */
    public void bringToFrontOtherHuesos() {

        Log.v(TAG, "hueso5.isFinalized()= " + hueso5.isFinalized());
        Log.v(TAG, "hueso4.isFinalized()= " + hueso4.isFinalized());
        Log.v(TAG, "hueso3.isFinalized()= " + hueso3.isFinalized());
        Log.v(TAG, "hueso2.isFinalized()= " + hueso2.isFinalized());
        Log.v(TAG, "hueso1.isFinalized()= " + hueso1.isFinalized());

        if (!hueso5.isFinalized())
            hueso5.bringToFront();
        if (!hueso4.isFinalized())
            hueso4.bringToFront();
        if (!hueso3.isFinalized())
            hueso3.bringToFront();
        if (!hueso2.isFinalized())
            hueso2.bringToFront();
        if (!hueso1.isFinalized())
            hueso1.bringToFront();

    }

    @Override
    /*Se produce al crear este fragment con animacion de transicion; al acabar la animacion
     * de entrada empieza el juego.*/
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation a = super.onCreateAnimation(transit, enter, nextAnim);

        // setLayerType needs API 11, so on older versions no listener is attached and StartBuho is
        // never called from here.
        if (Build.VERSION.SDK_INT >= 11) {
            //si no hay animacion, se carga la indicada en nextAnim
            if (a == null && nextAnim != 0) {
                a = AnimationUtils.loadAnimation(getActivity(),
                        nextAnim);
            }
            //durante la animacion se usa una capa hardware
            if (a != null) {
                // A hardware layer is used only during the transition and is dropped in
                // onAnimationEnd.
                getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

                a.setAnimationListener(new AnimationListener() {

                    // Exit animations also reach this listener, which is why StartBuho is guarded
                    // by enter.
                    public void onAnimationEnd(Animation animation) {

                        //Cuando la animacion del "slide-in" termina, ya es "visible" el layout
                        //Quitamos la capa hardware
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        //Empieza el juego
                        if (enter)
                            StartBuho();

                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        }
        // If neither the superclass nor nextAnim yields an animation, null is returned and the
        // game is not started from here.
        return a;
    }

    /**
     * Ends the game by one of three paths: play the two closing clips then leave, wait for the
     * current clip and then do the same, or, with sound off, let the frame animation below leave.
     * The crossfade back to the owl runs in all three cases.
     */
    private void finishBuho() {
        // Logs the completion event before any visibility check, so it is sent even if the view is
        // already gone.
        p.trackEventAppsCategoria("", "Fin_DrMaxi_Buho", "Fin_DrMaxi_Buho");
        if (isVisible)
        {
            try
            {
                if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound)
                {	//Lanzo la locucion final
                    isPlayingSound = true;
                    try
                    {
                        // Two clips play in sequence: the second is created in the first one's
                        // completion listener, and navigation happens only after the second ends.
                        speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_tk_2_felizmp3);

                        if (speachSounds != null) {
                            speachSounds.start();
                            speachSounds.setOnCompletionListener(new OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer playerSound) {
                                    try {
                                        playerSound.release();


                                        speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_tk_11);
                                        if (speachSounds != null) {
                                            speachSounds.start();
                                            speachSounds.setOnCompletionListener(new OnCompletionListener() {

                                                @Override
                                                public void onCompletion(MediaPlayer playerSound) {
                                                    try {
                                                        // isVisible is cleared before the replace so that
                                                        // any runnable still pending in this fragment exits
                                                        // without acting.
                                                        isVisible = false;
                                                        isPlayingSound = false;
                                                        playerSound.release();

                                                        p.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left) .replace(R.id.fragment_content, new Juego5_Principal()).commit();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                        } else {
                                            isPlayingSound = false;
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        }
                        else {
                            isPlayingSound = false;
                        }
                    }
                    catch (Exception e2) {
                        isPlayingSound = false;
                    }
                }
                else {

                    // Sound is on but a clip is still playing: the closing clips are deferred
                    // until it ends instead of being skipped.
                    if (AppUtils.prefsPuleva.getBoolean("volumen", true) && isPlayingSound) {
                        //Espero a que acabe de sonar el audio
                        waitForFinishSound();
                    }
                    else {
                        // Sound off: the last step of the frame chain in the crossfade listener
                        // performs the navigation instead.
                        finishByFrames = true;
                    }
                }

            }
            catch (Exception e) {
            }
        }


        // Reverse crossfade: the monitor views fade out over 500 ms while the tree and owl fade
        // back in over 300 ms, all starting together.
        ObjectAnimator animationImgen = ObjectAnimator.ofFloat(imgmonitorZoom, "alpha", 1f, 0f).setDuration(500);
        ObjectAnimator animationRel = ObjectAnimator.ofFloat(relmonitor, "alpha", 1f, 0f).setDuration(500);

        ObjectAnimator animationImgen1 = ObjectAnimator.ofFloat(imgarbol, "alpha", 0f, 1f).setDuration(300);
        ObjectAnimator animationImgen3 = ObjectAnimator.ofFloat(imgbuho, "alpha", 0f, 1f).setDuration(300);


        animationImgen.setInterpolator(new LinearInterpolator());
        animationImgen1.setInterpolator(new LinearInterpolator());
        animationImgen1.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSemultaenos = new AnimatorSet();
        animatorSemultaenos.play(animationImgen).with(animationRel).with(animationImgen1).with(animationImgen3);
        animatorSemultaenos.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {


                // The tree and owl images are restored when the crossfade starts, since
                // startAnimationBuhoGrande had swapped or cleared them.
                imgarbol.setImageResource(R.drawable.juego5_buho_arbol);
                imgbuho.setImageResource(R.drawable.juego5_buho_4);

                imgarbol.setVisibility(View.VISIBLE);
                imgbuho.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // After the crossfade the monitor and piece bitmaps are released, then a timed
                // chain runs with each step checking isVisible.
                if (isVisible) {
                    try {

                        imgmonitorZoom.setVisibility(View.GONE);
                        imgmonitorZoom.setImageResource(0);
                        relmonitor.setVisibility(View.GONE);
                        hueso1.setImageResource(0);
                        hueso2.setImageResource(0);
                        hueso3.setImageResource(0);
                        hueso4.setImageResource(0);
                        hueso5.setImageResource(0);

                        // Timing from the crossfade's end: 500 ms later the owl shows one frame,
                        // 500 ms after that it returns to the other, and with finishByFrames a
                        // further 500 ms later the fragment is replaced, about 1.5 s in all.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isVisible) {
                                    try {

                                        imgbuho.setImageResource(R.drawable.juego5_buho_5);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isVisible) {
                                                    imgbuho.setImageResource(R.drawable.juego5_buho_4);

                                                    try {

                                                        if (finishByFrames) {

                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Checked again here because a destroyed view or the
                                                                    // audio path may already have left the screen.
                                                                    if(isVisible){
                                                                        isVisible = false;
                                                                        isPlayingSound = false;

                                                                        p.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left).replace(R.id.fragment_content, new Juego5_Principal()).commit();
                                                                    }

                                                                }
                                                            }, 500);

                                                        }
                                                    }
                                                    catch (Exception ex3) {
                                                    }
                                                }
                                            }
                                        }, 500);
                                    } catch (Exception ex2) {
                                    }
                                }
                            }
                        }, 500);

                    } catch (Exception ex1) {
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSemultaenos.start();
    }

    /**
     * Polls every 500 ms until no voice clip is playing, then plays the same two-clip closing
     * sequence as finishBuho, which ends by replacing the fragment.
     */
    private void waitForFinishSound() {
        if (isPlayingSound) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Polling stops for good once the view is gone, so no closing clip starts
                    // after the fragment is destroyed.
                    if (isVisible) waitForFinishSound();
                }
            }, 500);
        } else {

            // Claims the voice slot before creating the player so no other clip can start during
            // the closing sequence.
            isPlayingSound = true;
            try {
                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_tk_2_felizmp3);

                if (speachSounds != null) {
                    speachSounds.start();
                    speachSounds.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer playerSound) {
                            try {
                                playerSound.release();


                                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_3_buho_tk_11);
                                if (speachSounds != null) {
                                    speachSounds.start();
                                    speachSounds.setOnCompletionListener(new OnCompletionListener() {

                                        @Override
                                        public void onCompletion(MediaPlayer playerSound) {
                                            try {
                                                isVisible = false;
                                                isPlayingSound = false;
                                                playerSound.release();
                                                p.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left) .replace(R.id.fragment_content, new Juego5_Principal()).commit();
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } else {
                                    isPlayingSound = false;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                } else {
                    isPlayingSound = false;
                }
            } catch (Exception e2) {
                isPlayingSound = false;
            }
        }
    }

    /**
     * Inflates the pause overlay, sets the font and text of its three labels, wires continue,
     * restart and exit, and adds the overlay on top of relTotal.
     */
    private void showPopupPause() {

        LayoutInflater layoutInflater = (LayoutInflater) p
                .getSystemService(p.LAYOUT_INFLATER_SERVICE);
        // Inflated with relTotal as parent but not attached, so RelativeLayout params are
        // generated; addView at the end of this method attaches it.
        final RelativeLayout popupPause = (RelativeLayout) layoutInflater
                .inflate(R.layout.popup_pause, relTotal, false);

        OutlineTextView textcontinuar = (OutlineTextView) popupPause.findViewById(R.id.textcontinuar);
        textcontinuar.setTypeface(p.getAppUtils().getTipoGrobold());
        textcontinuar.setText(p.getString(R.string.general_popup_pause_continuar));

        OutlineTextView textreiniciar = (OutlineTextView) popupPause.findViewById(R.id.textreiniciar);
        textreiniciar.setTypeface(p.getAppUtils().getTipoGrobold());
        textreiniciar.setText(p.getString(R.string.general_popup_pause_reiniciar));

        OutlineTextView textsalir = (OutlineTextView) popupPause.findViewById(R.id.textsalir);
        textsalir.setTypeface(p.getAppUtils().getTipoGrobold());
        textsalir.setText(p.getString(R.string.general_popup_pause_salir));

        RelativeLayout btn_continuar = (RelativeLayout) popupPause.findViewById(R.id.btn_continuar);
        btn_continuar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Removes the overlay, clears isPaused so the pause button works again, and
                // switches controls back on.
                relTotal.removeView(popupPause);

                isPaused = false;
                AppUtils.disableEnableControls(true, relTotal);

                try {
                    // Resumes only if more than 100 ms remain: with a 5000 ms clip paused at 4950
                    // ms nothing restarts; a released player throws and is ignored.
                    if (speachSounds.getCurrentPosition() < speachSounds.getDuration() - 100) {
                        speachSounds.start();
                    }
                } catch (Exception r) {
                }

            }
        });


        RelativeLayout btn_reiniciar = (RelativeLayout) popupPause.findViewById(R.id.btn_reiniciar);
        btn_reiniciar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                relTotal.removeView(popupPause);

                // Set before the replace so onDestroyView of this instance cleans up at once
                // instead of after the delay.
                replay = true;
                // Restarts by replacing this fragment with a new instance, using the fast reverse
                // slide animations.
                p.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left_fast,R.anim.slide_out_right_fast) .replace(R.id.fragment_content, new Juego5_buho2()).commit();
            }
        });
        RelativeLayout btn_salir = (RelativeLayout) popupPause.findViewById(R.id.btn_salir);
        btn_salir.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                relTotal.removeView(popupPause);
                // Leaves to Juego5_Principal; isVisible is cleared later in onDestroyView, which
                // also stops the sounds.
                p.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left) .replace(R.id.fragment_content, new Juego5_Principal()).commit();

            }
        });

        // Added last, so it draws above every other child of relTotal.
        relTotal.addView(popupPause);

    }

    /**
     * Marks the fragment invisible, stops audio, and unbinds drawables before calling the
     * activity's cleanup, at once on restart and after a delay otherwise.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing this first makes every pending Handler runnable and animator listener that
        // checks isVisible do nothing.
        isVisible = false;

        // Apagando sonido
        stopSounds();
        if (replay) {
            if (relTotal != null)
                AppUtils.unbindDrawables(relTotal);
            p.cleanup();

        } else { // limpieza con retardo
            final Handler handler = new Handler();
            // Delay of 5 * 500 = 2500 ms before unbinding and cleanup on normal exits.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (relTotal != null)
                        AppUtils.unbindDrawables(relTotal);
                    p.cleanup();
                }
            }, 5 * 500);

        }

    }//fin destroyview


    /**
     * Stops and releases the voice player, then stops the sound manager; failures in either part
     * do not stop the other.
     */
    private void stopSounds() {

        try {
            if (speachSounds.isPlaying())
                speachSounds.stop();
            speachSounds.release();
        } catch (IllegalStateException e) {
            // isPlaying() throws IllegalStateException on a player in an invalid state; release is
            // still attempted in that case.
            if (speachSounds != null)
                speachSounds.release();
        }

        try {
            if (fxSounds != null) {

                fxSounds.stopReleaseSound();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Pauses the current voice when the fragment leaves the foreground; a released player throws
     * and the error is ignored.
     */
    @Override
    public void onPause() {

        super.onPause();
        try {
            speachSounds.pause();
        } catch (Exception r) {
        }
    }

    /**
     * Restarts the voice on return with the same rule as Continue: only if more than 100 ms of the
     * clip remain.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (speachSounds.getCurrentPosition() < speachSounds.getDuration() - 100) {
                speachSounds.start();
            }
        } catch (Exception r) {
        }
    }
}

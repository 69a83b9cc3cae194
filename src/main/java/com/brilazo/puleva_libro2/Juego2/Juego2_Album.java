/*
 * Runs a timed picture-matching game: each round fills a 4, 6 or 9 cell grid with photos, some of
 * them placed twice, and the player taps two cells to pair them. Setup happens once, on the first
 * layout pass: AssignarValores fills the level and photo lists, startCrono starts a 100 ms Timer,
 * canvilayout inflates the grid for the current level and StartAlbum deals the photos. Taps go
 * from onClick to gestionarImg to QuitarMarco, which either releases the click lock or, when the
 * round's last pair is found, calls Nextjoc to advance plays and nivel and deal a new grid. The
 * flags gestionandoOnclick and qttImagesSelected are shared by the click path and the animation
 * callbacks and block taps while a pair is being resolved. isPlayingSound keeps most spoken clips
 * from overlapping, and after 60 s of unpaused ticks the score goes to an end-of-game fragment.
 */
package com.brilazo.puleva_libro2.Juego2;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewAnimator;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.sounds.SoundManagerFfx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is itself the click listener that canvilayout sets on every grid photo, so onClick
 * has to turn a view id back into a cell and a grid position.
 */
public class Juego2_Album extends Fragment implements OnClickListener {

    View view;

    /**
     * Host activity, cast from getActivity() in onCreateView; it is used for music, tracking,
     * inflating, string lookup, fragment transactions and for running timer results on the UI
     * thread.
     */
    MainActivity p;

    /**
     * Set on the first global layout pass so the one-time game setup in that callback never runs
     * twice, even if another layout pass fires before the listener is removed.
     */
    boolean isVisible = false;

    /**
     * Read-only time bar: its max is timeMaxSegons * 10, one step per 100 ms timer tick, and its
     * touch listener swallows every drag.
     */
    SeekBar counterTime;

    // Agujas reloj
    ImageView aguja1, aguja2;

    /**
     * relTotal is the whole screen, used to time setup, to host the pause overlay and to disable
     * or enable controls; relAlbum holds only the grid layout that canvilayout inflates.
     */
    RelativeLayout relTotal, relAlbum;

    ViewAnimator viewAnimator1;

    /**
     * Shows the score; showPopupFinishGame parses this text back into an int, so it must always
     * hold a plain integer.
     */
    OutlineTextView aciertos;

    ImageView btn_pause;

    /**
     * Count of 100 ms ticks elapsed while unpaused, from 0 up to timeMaxSegons * 10; it is written
     * on the Timer thread and read later inside UI-thread runnables.
     */
    int progress = 0;
    /**
     * Game length in seconds; at 10 ticks per second the bar max and the final tick are 60 * 10 =
     * 600.
     */
    int timeMaxSegons = 60;
    /**
     * True from startCrono until the last tick or cancelTimers; the timer task does nothing while
     * it is false.
     */
    boolean isCounting = false;

    // IMg del nivel
    ImageView img1_1, img1_2, img1_3, img2_1, img2_2, img2_3, img3_1, img3_2, img3_3;
    /**
     * The backX_Y views are the frames behind each photo that gestionarImg colors yellow, green or
     * red; canvilayout reassigns only the cells that exist in the layout it inflates, so fields
     * for cells outside that layout are not touched.
     */
    ImageView back1_1, back1_2, back1_3, back2_1, back2_2, back2_3, back3_1, back3_2, back3_3;

    // variables de control del juego
    Levels levelactual;
    /**
     * Filled once by AssignarValores with eight Levels entries, indexed by nivel.
     */
    List<Levels> levels = new ArrayList<Levels>();
    /**
     * Pool of 18 photos from which each round draws pair photos and single photos; the same
     * TypoImg objects are reused across rounds and shared between lists, so setters called on one
     * (pair flag, views, position) are seen through every list holding it.
     */
    List<TypoImg> listimagenes = new ArrayList<TypoImg>();
    /**
     * Pair photos of the current round, each TypoImg added twice in a row, so entries 2k and 2k+1
     * are the same object.
     */
    List<TypoImg> listparelles = new ArrayList<TypoImg>();
    /**
     * Photos dealt to the grid, indexed by grid position; it holds limit + 1 entries and entry 0
     * is never displayed because positions run from 1.
     */
    List<TypoImg> listmostradas = new ArrayList<TypoImg>();
    /**
     * Distinct grid positions between 1 and limit that receive the pair photos, in the same order
     * as listparelles.
     */
    List<Integer> opcionesRandom = new ArrayList<Integer>();
    /**
     * Replaced by startCrono; cancelTimers cancels it and sets it to null.
     */
    Timer myTimer = new Timer();
    /**
     * Index into levels of the level being played.
     */
    int nivel = 0;
    /**
     * Rounds finished at the current level; set back to 0 whenever nivel advances.
     */
    int plays = 0;
    /**
     * Score; each completed round adds 3.
     */
    int puntuacioaciertos = 0;
    /**
     * Pairs found in the current round; the round ends when it equals the level's getPairs().
     */
    int parellesactual = 0;
    /**
     * Set by onClick before gestionarImg runs; cleared at once for a first pick or an unselect,
     * after QuitarMarco's 500 ms delay for a mismatch, or when the last shrink or grow animation
     * ends after a match.
     */
    boolean gestionandoOnclick; // control para no dejar hacer clic si estoy gestionando mostrar imagenes o comprobar aciertos etc

    // guardar la imagen seleccionada para comprobar que la siguiente foto clica sea igual a esta (para comprobar aciertos)
    TypoImg ImgSeleccionada = null;

    // variables para controlar la animacion de las agujas
    ObjectAnimator animRotationAguja1, animRotationAguja2;
    /**
     * Names cross over: timeAguja1 drives the aguja1 view through animRotationAguja2, and
     * timeAguja2 drives aguja2 through animRotationAguja1.
     */
    int timeAguja1 = 1000;    // velocidad de giro de la aguja 1
    int timeAguja2 = 2000;    // velocidad de giro de la aguja 2

    int lastBasura = -1;
    int lastPlaneta = -1;
    /**
     * Consecutive matches; the third plays a special clip and resets it to 0, and any mismatch
     * resets it.
     */
    int rachaacierto = 0;
    /**
     * Consecutive mismatches; the third plays a special clip and resets it to 0, and any match
     * resets it.
     */
    int rachaerror = 0;
    /**
     * Set the first time a 9-cell grid is built, so its spoken clip plays at most once per
     * fragment instance.
     */
    boolean complicacion = false;

    // variables para los sonidos
    MediaPlayer speachSounds = new MediaPlayer();
    /**
     * Short effects for select, correct and wrong taps; loaded in onCreateView and released in
     * stopSounds.
     */
    private SoundManagerFfx fxSounds = new SoundManagerFfx();
    int lastcorrecto = 0;
    int lastincorrecto = 0;
    /**
     * Starts at 1, so with the cycle of 3 in playLocucionInCorrecto the first wrong-answer clip
     * comes on the second call.
     */
    int counterInCorrectos = 1;
    /**
     * Starts at 1, so with the cycle of 5 in playLocucionCorrecto the first match clip comes on
     * the fourth call.
     */
    int counterCorrectos = 1;

    /**
     * Passed unchanged to the end-of-game fragment under the key limitepuntos.
     */
    int limitepuntos = 78;

    // variable para comprobar si es fin de partida
    boolean finishGame = false;

    // variable de formateo de fecha
    SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * Set by the pause button and by cancelTimers, cleared by Continue; the timer task skips every
     * tick while it is true, which is what stops the clock.
     */
    private boolean isPaused = false;
    /**
     * Shared by the spoken clips: most of them return early while it is true, so one clip plays at
     * a time; it is cleared on completion and on any failure to create or start the player.
     */
    boolean isPlayingSound = false;

    /**
     * Inflates the screen, starts the game music, wires the pause button and time bar, and leaves
     * all game setup to the first global layout callback on relTotal.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.juego2_main, container, false);

        p = (MainActivity) getActivity();
        p.setInHome(false);
        p.setVisibilityBarraButtons();
        p.trackPage("AlbumFamiliar");
        // Music is on or off according to the shared volumen preference, which defaults to on.
        p.playMusicGame(2, p.getAppUtils().getSharedPreferences().getBoolean("volumen", true), false);

        puntuacioaciertos = 0;

        aguja1 = (ImageView) view.findViewById(R.id.aguja1);
        aguja2 = (ImageView) view.findViewById(R.id.aguja2);

        relTotal = (RelativeLayout) view.findViewById(R.id.reltotal);
        relAlbum = (RelativeLayout) view.findViewById(R.id.relAlbum);

        btn_pause = (ImageView) view.findViewById(R.id.btn_pause);

        aciertos = (OutlineTextView) view.findViewById(R.id.aciertos);

        // tipografía del contador de aciertos
        aciertos.setTypeface(p.getAppUtils().getTipoGrobold());
        // Starts at 0 so the parse in showPopupFinishGame also works when no round was finished.
        aciertos.setText("0");

        // Pausing only flips isPaused: the Timer thread keeps firing but its ticks are ignored, so
        // progress freezes. Controls in relTotal are disabled first and the popup is added
        // afterwards, outside that call.
        btn_pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while already paused does nothing.
                if (!isPaused) {
                    // evitar doble clic
                    AppUtils.disableEnableControls(false, relTotal);

                    isPaused = true;
                    startAnimationAgujas(false);

                    // speachSounds may be released or never prepared; the resulting exception from
                    // pause is swallowed.
                    try {
                        speachSounds.pause();
                    } catch (Exception ignored) {
                    }

                    // inflar y mostrar popup pause
                    showPopupPause();
                }
            }
        });

        // slider bar de tiempo
        counterTime = (SeekBar) view.findViewById(R.id.countertime);
        // One bar step per 100 ms tick: 60 s times 10 gives 600 steps.
        counterTime.setMax(timeMaxSegons * 10);
        counterTime.setProgress(0);
        progress = 0;

        counterTime.setClickable(false);
        // Returns true for every touch so the bar cannot be dragged, while performClick keeps
        // accessibility click handling working.
        counterTime.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                return true;
            }

        });

        // The order inside matters: AssignarValores must fill levels before levels.get(nivel), and
        // canvilayout must create the cell views before StartAlbum writes photos into them. The
        // clock starts before the first grid is dealt.
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (!isVisible) {
                    isVisible = true;
                    AssignarValores();
                    startCrono();

                    levelactual = levels.get(nivel);

                    canvilayout();

                    checkLocucion();

                    StartAlbum();

                    // removeGlobalOnLayoutListener is the name used before API 16 for the same
                    // removal; removing the listener keeps later layout passes from reaching this
                    // code.
                    if (android.os.Build.VERSION.SDK_INT < 16)
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Assigned after the layout listener is registered, but that callback fires only once the
        // view is attached and laid out, after onCreateView returns, so checkLocucion finds this
        // field set.
        btn_replaylocucion = (ImageView) view.findViewById(R.id.btn_replaylocucion);
        btn_replaylocucion.setVisibility(View.GONE);

        fxSounds.initSounds(p, 2);

        return view;
    }

    /**
     * The intro plays automatically only while the locucionJuego2 preference is true, its default;
     * otherwise only the replay button is offered.
     */
    private void checkLocucion(){
        if (AppUtils.prefsPuleva.getBoolean("locucionJuego2", true)) {
            startLocucion();
        }else{
            showReplayLocucion();
        }
    }

    /**
     * With volume off it calls showReplayLocucion, which then hides the button. With volume on,
     * the preference is cleared before playback starts, so the intro is not auto-played again even
     * if the player cannot be created.
     */
    private void startLocucion(){
        if (AppUtils.prefsPuleva.getBoolean("volumen",true)) {
            AppUtils.prefsPuleva.edit().putBoolean("locucionJuego2", false).commit();

            isPlayingSound = true;

            try {
                // MediaPlayer.create returns null when the clip cannot be prepared; that path and
                // any exception both clear isPlayingSound so later clips are not blocked.
                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_intro);
                if (speachSounds != null) {
                    speachSounds.start();
                    speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                // The replay button appears only after the intro has finished.
                                showReplayLocucion();

                                mp.release();
                                isPlayingSound = false;
                            } catch (Exception ignored) {
                                isPlayingSound = false;
                            }
                        }
                    });
                } else {
                    isPlayingSound = false;
                }
            } catch (Exception ignored) {
                isPlayingSound = false;
            }
        }else{
            showReplayLocucion();
        }
    }

    ImageView btn_replaylocucion;

    /**
     * Sets a new click listener on every call; the button is hidden whenever the volumen
     * preference is off.
     */
    private void showReplayLocucion(){
        if (!AppUtils.prefsPuleva.getBoolean("volumen",true)) {
            btn_replaylocucion.setVisibility(View.GONE);
        }else {
            btn_replaylocucion.setVisibility(View.VISIBLE);

            btn_replaylocucion.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled and faded out over 200 ms while the clip plays; replayLocucion's
                    // completion callback enables it again and fades it back in.
                    btn_replaylocucion.setEnabled(false);

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(btn_replaylocucion, "Alpha", 1f, 0f).setDuration(200);
                    alpha.setInterpolator(new LinearInterpolator());
                    alpha.start();

                    replayLocucion();
                }
            });
        }
    }

    /**
     * Stops whatever speech clip is current, including one started by another method, and plays
     * the intro again without checking isPlayingSound; the tap is also reported to tracking.
     */
    private void replayLocucion(){
        p.trackEventAppsCategoria("","Ayuda_Album","Ayuda_Album");

        isPlayingSound = true;

        // speachSounds may already have been released by a completion callback; isPlaying then
        // throws IllegalStateException and the catch still calls release.
        try {
            if (speachSounds.isPlaying()) {
                speachSounds.stop();
            }

            speachSounds.release();
        } catch (IllegalStateException e) {
            if (speachSounds != null) {
                speachSounds.release();
            }
        }

        try {
            speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_intro);

            if (speachSounds != null) {
                speachSounds.start();

                speachSounds.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        try {
                            isPlayingSound = false;
                            mediaPlayer.release();

                            btn_replaylocucion.setEnabled(true);

                            ObjectAnimator alpha = ObjectAnimator.ofFloat(btn_replaylocucion, "Alpha", 0f, 1f).setDuration(200);
                            alpha.setInterpolator(new LinearInterpolator());
                            alpha.start();
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else {
                isPlayingSound = false;
            }
        } catch (Exception ignored) {
            isPlayingSound = false;
        }
    }

    /**
     * Runs after the round's last pair: hides the grid at once, counts the round, moves to the
     * next Levels entry when the level's plays are used up, then rebuilds and deals a new grid.
     */
    void Nextjoc() {

        final Handler handler1 = new Handler();
        // Both steps are posted to the main thread with 0 ms delay, so they run after the current
        // callback returns rather than inside it.
        handler1.postDelayed(new Runnable() {

            @Override
            public void run() {
                ocultartodoSintiempo();

                parellesactual = 0;
                plays++;

                // plays is incremented before the test. Example: with getPlays() of 2, the first
                // finished round leaves plays at 1, the second makes nivel + 1 and plays 0. The
                // entry with getLevel() 8 never advances, so it repeats until time runs out and
                // nivel stays within the eight entries.
                if (plays == levelactual.getPlays() && levelactual.getLevel() != 8) {

                    nivel++;
                    plays = 0;
                    levelactual.getLayout();
                    levelactual = levels.get(nivel);

                }

                final Handler handl1 = new Handler();
                handl1.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // canvilayout runs first so the cell fields point at the new views; they
                        // are shrunk to zero, filled by StartAlbum and grown by Mostrartodo, whose
                        // last frame animation releases the click lock left set by the final
                        // match.
                        canvilayout();
                        ocultartodoSintiempo();
                        StartAlbum();
                        Mostrartodo();
                    }
                }, 0);

            }
        }, 0);

    }

    /**
     * Inflates the grid chosen by levelactual.getLayout() (0 gives 2 by 2 cells, 1 gives 2 by 3, 2
     * gives 3 by 3), points the cell fields at its views and adds it to relAlbum. Inflating
     * against relTotal with attachToRoot false gives the grid RelativeLayout params without
     * attaching it there.
     */
    private void canvilayout() {
        LayoutInflater inflater = (LayoutInflater) p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (levelactual.getLayout()) {
            case 0:// *************************** 4 iconos
                RelativeLayout layout2 = (RelativeLayout) inflater.inflate(R.layout.juego2_4_main, relTotal, false);
                // obtengo cada item
                img1_1 = (ImageView) layout2.findViewById(R.id.img1_1);
                img1_2 = (ImageView) layout2.findViewById(R.id.img1_2);

                img2_1 = (ImageView) layout2.findViewById(R.id.img2_1);
                img2_2 = (ImageView) layout2.findViewById(R.id.img2_2);

                back1_1 = (ImageView) layout2.findViewById(R.id.back1_1);
                back1_2 = (ImageView) layout2.findViewById(R.id.back1_2);

                back2_1 = (ImageView) layout2.findViewById(R.id.back2_1);
                back2_2 = (ImageView) layout2.findViewById(R.id.back2_2);

                img1_1.setOnClickListener(this);
                img1_2.setOnClickListener(this);
                img2_1.setOnClickListener(this);
                img2_2.setOnClickListener(this);

                relAlbum.addView(layout2);
                break;

            case 1:// *************************** 6 iconos
                // Clears the previous grid so only the new one is shown.
                relAlbum.removeAllViews();
                RelativeLayout layout3 = (RelativeLayout) inflater.inflate(R.layout.juego2_6_main, relTotal, false);
                // obtengo cada item
                img1_1 = (ImageView) layout3.findViewById(R.id.img1_1);
                img1_2 = (ImageView) layout3.findViewById(R.id.img1_2);
                img1_3 = (ImageView) layout3.findViewById(R.id.img1_3);

                img2_1 = (ImageView) layout3.findViewById(R.id.img2_1);
                img2_2 = (ImageView) layout3.findViewById(R.id.img2_2);
                img2_3 = (ImageView) layout3.findViewById(R.id.img2_3);

                back1_1 = (ImageView) layout3.findViewById(R.id.back1_1);
                back1_2 = (ImageView) layout3.findViewById(R.id.back1_2);
                back1_3 = (ImageView) layout3.findViewById(R.id.back1_3);

                back2_1 = (ImageView) layout3.findViewById(R.id.back2_1);
                back2_2 = (ImageView) layout3.findViewById(R.id.back2_2);
                back2_3 = (ImageView) layout3.findViewById(R.id.back2_3);

                img1_1.setOnClickListener(this);
                img1_2.setOnClickListener(this);
                img1_3.setOnClickListener(this);
                img2_1.setOnClickListener(this);
                img2_2.setOnClickListener(this);
                img2_3.setOnClickListener(this);

                relAlbum.addView(layout3);
                break;

            case 2:// *************************** 9 iconos
                relAlbum.removeAllViews();

                // Only the first 9-cell grid built by this fragment plays the complication clip.
                if (!complicacion) {
                    complicacion = true;
                    playLocucionComplicacion();
                }

                RelativeLayout layout4 = (RelativeLayout) inflater.inflate(R.layout.juego2_9_main, relTotal, false);
                // obtengo cada item
                img1_1 = (ImageView) layout4.findViewById(R.id.img1_1);
                img1_2 = (ImageView) layout4.findViewById(R.id.img1_2);
                img1_3 = (ImageView) layout4.findViewById(R.id.img1_3);

                img2_1 = (ImageView) layout4.findViewById(R.id.img2_1);
                img2_2 = (ImageView) layout4.findViewById(R.id.img2_2);
                img2_3 = (ImageView) layout4.findViewById(R.id.img2_3);

                img3_1 = (ImageView) layout4.findViewById(R.id.img3_1);
                img3_2 = (ImageView) layout4.findViewById(R.id.img3_2);
                img3_3 = (ImageView) layout4.findViewById(R.id.img3_3);

                back1_1 = (ImageView) layout4.findViewById(R.id.back1_1);
                back1_2 = (ImageView) layout4.findViewById(R.id.back1_2);
                back1_3 = (ImageView) layout4.findViewById(R.id.back1_3);

                back2_1 = (ImageView) layout4.findViewById(R.id.back2_1);
                back2_2 = (ImageView) layout4.findViewById(R.id.back2_2);
                back2_3 = (ImageView) layout4.findViewById(R.id.back2_3);

                back3_1 = (ImageView) layout4.findViewById(R.id.back3_1);
                back3_2 = (ImageView) layout4.findViewById(R.id.back3_2);
                back3_3 = (ImageView) layout4.findViewById(R.id.back3_3);

                img1_1.setOnClickListener(this);
                img1_2.setOnClickListener(this);
                img1_3.setOnClickListener(this);
                img2_1.setOnClickListener(this);
                img2_2.setOnClickListener(this);
                img2_3.setOnClickListener(this);
                img3_1.setOnClickListener(this);
                img3_2.setOnClickListener(this);
                img3_3.setOnClickListener(this);

                relAlbum.addView(layout4);
                break;
        }
    }

    /**
     * 0 means no cell framed, 1 one cell framed, 2 a match being resolved; onClick rejects taps
     * while it is 2. A mismatch leaves it at 1 until QuitarMarco resets it to 0.
     */
    int qttImagesSelected = 0; // Comprobaremos el nombre de imagenes seleccionadas.

    /**
     * Which match clip played last (0 none yet, then 1 or 2); playLocucionCorrecto uses it to
     * alternate the two clips.
     */
    int lastCorrecto = 0;
    /**
     * How many three-in-a-row clips have been started: 0, 1 or 2.
     */
    int last3Correcto = 0;
    /**
     * Last wrong-answer clip (0 none yet, then 1 to 3); after the first random pick the clips
     * rotate.
     */
    int lastIncorrecto = 0;

    /**
     * Deals one round into the current grid. Example with a 2 by 3 grid and one pair A:
     * listmostradas gets 7 singles x0 to x6, positions 4 and 2 are drawn, both become A, and cells
     * 1 to 6 show x1, A, x3, A, x5, x6 while x0 is never shown.
     */
    void StartAlbum() {
        Log.v("QttElements", "StartAlbum" + " QttElements= " + qttImagesSelected);

        listparelles.clear();
        listmostradas.clear();
        opcionesRandom.clear();

        // Genera las parejas como tal.
        for (int i = 0; i < levelactual.getPairs(); i++) {
            // Cogemos una imagen al azar:
            TypoImg random = listimagenes.get(AppUtils.getRandom(0, listimagenes.size() - 1));
            // A photo already chosen is drawn again by undoing the loop step with i--; the loop
            // only ends once getPairs() distinct photos exist.
            if (listparelles.size() > 0) {
                if (listparelles.contains(random)) {
                    i--;
                } else {
                    // Marks the shared TypoImg as a pair photo; gestionarImg requires this flag
                    // before it accepts a match.
                    random.setEsparella(true);
                    listparelles.add(random);
                    listparelles.add(random);
                }
            } else {
                random.setEsparella(true);
                listparelles.add(random);
                listparelles.add(random);
            }
        }

        // Definimos el numero de cartas que se pintaran (Incluye parejas + las sueltas) teniendo en cuenta el layout del nivel.
        int limit = 4;
        // limit is the number of cells in the grid; the default of 4 holds for any other layout
        // value.
        switch (levelactual.getLayout()) {
            case 0:
                // Cuatro
                limit = 4;
                break;
            case 1:
                // Seis
                limit = 6;
                break;
            case 2:
                // Nueve
                limit = 9;
                break;
        }

        // Hacemos un array con las mostradas.
        for (int i = 0; i <= limit; i++) {
            // This loop runs limit + 1 times, i from 0 to limit, so every index from 1 to limit
            // exists as a grid position. The first draw goes in unchecked at index 0, never
            // displayed; later draws are repeated until neither shown nor a pair photo. With 4
            // pairs on 9 cells up to 14 of the 18 photos are used.
            TypoImg random = listimagenes.get(AppUtils.getRandom(0, listimagenes.size() - 1));
            if (listmostradas.size() > 0) {
                // Si la imagen generada al azar ya esta en la lista la este. || O si esta en la lista de emparejados.
                if (listmostradas.contains(random) || listparelles.contains(random)) {
                    i--;
                } else {
                    listmostradas.add(random);
                }
            } else {
                listmostradas.add(random);
            }
        }

        // Genera randoms de 1 a 4, 6 o 9 según nivel. Si son repetidos los descarta. (Para incluir los emparejados)
        for (int i = 0; i < levelactual.getPairs() * 2; i++) {
            // Positions come from AppUtils.getRandom(1, limit), and a repeat is drawn again with
            // i--, giving 2 * getPairs() distinct cells; 4 pairs take 8 of the 9 cells.
            int random = AppUtils.getRandom(1, limit);
            if (opcionesRandom.size() > 0) {
                if (!esRepetit(random)) {
                    opcionesRandom.add(random);
                } else {
                    i--;
                }
            } else {
                // The list is empty here, so the first position needs no repeat check.
                opcionesRandom.add(AppUtils.getRandom(1, limit));
            }
        }

        // Relaciona las parejas generadas antes con las randoms.
        for (int i = 0; i < opcionesRandom.size(); i++) {
            // Position opcionesRandom[i] receives listparelles[i]; since each pair photo sits
            // twice in a row in listparelles, the two positions drawn at i = 2k and 2k + 1 show
            // the same photo, and the single previously there is overwritten.
            listmostradas.set(opcionesRandom.get(i), listparelles.get(i));
            Log.i("random", "" + String.valueOf(opcionesRandom.get(i)));
        }

        // Index 0 is passed as well, but AssignarRandom has no case for it, so nothing is drawn
        // for it.
        for (int i = 0; i < listmostradas.size(); i++) {
            AssignarRandom(i, listmostradas.get(i));
        }
    }

    /**
     * True when pos is already one of the positions in opcionesRandom; a plain scan over at most 2
     * * getPairs() entries.
     */
    boolean esRepetit(int pos) {
        boolean repetit = false;
        for (int i = 0; i < opcionesRandom.size(); i++) {
            if (pos == opcionesRandom.get(i)) {
                repetit = true;
            }
        }

        return repetit;
    }

    /**
     * Description: This method fills the list of levels and the list of available photos
     */
    void AssignarValores() {
        // Called once per fragment from the first layout pass; since it only appends, a second
        // call would leave duplicate entries in both lists.
        levels.add(new Levels(1, 1, 5, 0));
        levels.add(new Levels(2, 2, 4, 0));

        levels.add(new Levels(3, 1, 2, 1));
        levels.add(new Levels(4, 2, 2, 1));

        levels.add(new Levels(5, 1, 2, 2));
        levels.add(new Levels(6, 2, 2, 2));
        levels.add(new Levels(7, 3, 2, 2));
        levels.add(new Levels(8, 4, 2, 2));

        // 18 distinct TypoImg objects; StartAlbum keeps singles distinct by object identity
        // through contains, and gestionarImg compares getTipo values to detect a match.
        listimagenes.add(new TypoImg(R.drawable.juego2_foto1, "abuelo1", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto2, "abuelo2", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto3, "abuelo3", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto4, "biberon1", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto5, "biberon2", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto6, "biberon3", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto7, "gateandoa1", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto8, "gateandoa2", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto9, "gateandoa3", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto10, "gateandob1", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto11, "gateandob2", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto12, "gateandob3", false));

        listimagenes.add(new TypoImg(R.drawable.juego2_foto13, "madre1", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto14, "madre2", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto15, "madre3", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto16, "padre1", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto17, "padre2", false));
        listimagenes.add(new TypoImg(R.drawable.juego2_foto18, "padre3", false));

    }

    /**
     * Maps a 1-based grid position, counted row by row, to the cell of the current layout and sets
     * its photo; position 0 and positions beyond the layout's cell count are ignored. Example: in
     * the 2 by 3 layout position 4 is img2_1, the first cell of the second row.
     */
    void AssignarRandom(int pos, TypoImg img) {
        switch (levelactual.getLayout()) {
            case 0:
                switch (pos) {
                    case 1:
                        img1_1.setImageResource(img.getImagen());
                        break;
                    case 2:
                        img1_2.setImageResource(img.getImagen());
                        break;
                    case 3:
                        img2_1.setImageResource(img.getImagen());
                        break;
                    case 4:
                        img2_2.setImageResource(img.getImagen());
                        break;
                }
                break;
            case 1:
                switch (pos) {
                    case 1:
                        img1_1.setImageResource(img.getImagen());
                        break;
                    case 2:
                        img1_2.setImageResource(img.getImagen());
                        break;
                    case 3:
                        img1_3.setImageResource(img.getImagen());
                        break;
                    case 4:
                        img2_1.setImageResource(img.getImagen());
                        break;
                    case 5:
                        img2_2.setImageResource(img.getImagen());
                        break;
                    case 6:
                        img2_3.setImageResource(img.getImagen());
                        break;
                }
                break;
            case 2:
                switch (pos) {
                    case 1:
                        img1_1.setImageResource(img.getImagen());
                        break;
                    case 2:
                        img1_2.setImageResource(img.getImagen());
                        break;
                    case 3:
                        img1_3.setImageResource(img.getImagen());
                        break;
                    case 4:
                        img2_1.setImageResource(img.getImagen());
                        break;
                    case 5:
                        img2_2.setImageResource(img.getImagen());
                        break;
                    case 6:
                        img2_3.setImageResource(img.getImagen());
                        break;
                    case 7:
                        img3_1.setImageResource(img.getImagen());
                        break;
                    case 8:
                        img3_2.setImageResource(img.getImagen());
                        break;
                    case 9:
                        img3_3.setImageResource(img.getImagen());
                        break;
                }
                break;
        }
    }

    /**
     * Resolves the second tap of a pair. imgclik is the frame of the second tap and carta its
     * photo; the first tap's frame and photo come from ImgSeleccionada. ImgSeleccionada is cleared
     * at once, while the visual work waits 500 ms so the green or red frames stay visible first.
     */
    void QuitarMarco(final ImageView imgclik, final ImageView carta, final boolean correcto) {
        Log.v("QttElements", "QuitarMarco" + " correcto= " + correcto);
        // Copied into finals now because ImgSeleccionada becomes null before the delayed code
        // runs.
        final ImageView imganterior = ImgSeleccionada.getImgview();
        final ImageView img2 = ImgSeleccionada.getImgviewcarta();

        // delay para que tarde un poquito en ocultar las fotos
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Both colored frames are hidden before either outcome is handled.
                imgclik.setVisibility(View.GONE);
                imganterior.setVisibility(View.GONE);

                if (correcto) {
                    parellesactual++;

                    // Last pair of the round: score plus 3 and Nextjoc. The click lock stays set
                    // on this path and is released by the final frame animation in Mostrartodo.
                    if (parellesactual == levels.get(nivel).getPairs()) {

                        Log.v("QttElements", "QuitarMarco" + " Nextjoc " + " QttElements= " + qttImagesSelected);
                        Log.v("QttElements", "QuitarMarco" + " gestionandoOnclick= " + gestionandoOnclick);

                        puntuacioaciertos += 3;

                        aciertos.setText(puntuacioaciertos + "");

                        Nextjoc();
                    } else {
                        Log.v("QttElements", "QuitarMarco" + " sizeDownEfecto" + " QttElements= " + qttImagesSelected);
                        Log.v("QttElements", "QuitarMarco" + " sizeDownEfecto" + " gestionandoOnclick=  " + gestionandoOnclick);

                        // Not the last pair: the two photos and two frames pop and shrink, and
                        // only the last call passes true, so the lock is released once, when that
                        // view's shrink ends.
                        sizeDownEfecto(imgclik, false);
                        sizeDownEfecto(imganterior, false);
                        sizeDownEfecto(carta, false);
                        sizeDownEfecto(img2, true);
                    }
                } else {
                    Log.v("QttElements", "QuitarMarco" + "  !correcto= ");
                    // Mismatch: nothing shrinks; after the 500 ms delay the lock is released and
                    // the player can try a new pair.
                    qttImagesSelected = 0;
                    gestionandoOnclick = false;
                }

            }
        }, 500);

        ImgSeleccionada = null;
    }

    /**
     * Shrinks a view to zero over 200 ms and removes its click listener so a hidden cell can no
     * longer be tapped; with finalImage true the end of the animation releases the click lock.
     */
    void sizeDown(final View v, final boolean finalImage) {
        v.setOnClickListener(null);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 0f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 0f);
        scaleDownX.setDuration(200);
        scaleDownY.setDuration(200);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);

        scaleDown.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finalImage) {
                    qttImagesSelected = 0;
                    gestionandoOnclick = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        scaleDown.start();
    }

    /**
     * Two-step pop: grows to (float) 110 / 100 = 1.1 times size in 100 ms, then on its end shrinks
     * to 0 in 200 ms, 300 ms in all. The click listener is removed first so a matched cell cannot
     * be tapped again, and only a finalImage call releases the click lock, at the end of the
     * shrink.
     */
    void sizeDownEfecto(final View v, final boolean finalImage) {
        v.setOnClickListener(null);
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(v, "scaleX", ((float) 110 / 100));
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(v, "scaleY", ((float) 110 / 100));
        scaleUpX.setDuration(100);
        scaleUpY.setDuration(100);

        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 0f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 0f);
                scaleDownX.setDuration(200);
                scaleDownY.setDuration(200);

                AnimatorSet scaleDown = new AnimatorSet();
                scaleDown.play(scaleDownX).with(scaleDownY);

                scaleDown.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (finalImage) {
                            qttImagesSelected = 0;
                            gestionandoOnclick = false;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                scaleDown.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        scaleUp.play(scaleUpX).with(scaleUpY);
        scaleUp.start();

    }

    /**
     * Zero-duration scale to 0, so the view disappears at once but keeps its click listener and
     * visibility; Nextjoc uses it around rebuilding the grid.
     */
    void sizeDownInstan(final View v) {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 0f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 0f);
        scaleDownX.setDuration(0);
        scaleDownY.setDuration(0);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);
        scaleDown.start();

    }

    /**
     * Grows a view back to full size after a random delay, so cells reappear one by one instead of
     * all together.
     */
    void sizeUp(final View v, final boolean finalImage) {
        // para darle mas espontaniedad se hará un delay aleatorio para que se muestren más tarde o más pronto
        int max = 500;
        int min = 100;
        double rand = Math.random();
        // round = max-(max-min+1)*rand  where rand=Math.random()
        final int round = (int) Math.floor(max - ((max - min) + 1) * rand);

        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(v, "scaleX", 1f);
                    ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(v, "scaleY", 1f);
                    scaleUpX.setDuration(200);
                    scaleUpY.setDuration(200);

                    AnimatorSet scaleUp = new AnimatorSet();
                    scaleUp.play(scaleUpX).with(scaleUpY);

                    scaleUp.addListener(new AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (finalImage) {
                                qttImagesSelected = 0;
                                gestionandoOnclick = false;
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    scaleUp.start();
                } catch (Exception ignored) {
                }
            }
        }, round);
    }

    /**
     * Handles a tap on grid position pos, given its frame carta and its photo img. Nothing
     * selected: frame yellow and remember the photo. Same cell again: unselect. A pair photo with
     * equal tipo in another cell: match. Anything else: mismatch. Match and mismatch both hand
     * over to QuitarMarco with the click lock still set.
     */
    void gestionarImg(ImageView carta, ImageView img, int pos) {
        Log.v("QttElements", "gestionarImg" + " QttElements= " + qttImagesSelected);

        if (ImgSeleccionada == null) {
            qttImagesSelected = 1;

            carta.setVisibility(View.VISIBLE);
            carta.setImageResource(R.drawable.juego2_destacado_amarillo);
            // The TypoImg object itself records frame, photo and position; both cells of a pair
            // share one object, so this overwrites whatever an earlier selection stored on it.
            ImgSeleccionada = listmostradas.get(pos);
            ImgSeleccionada.setImgview(carta);
            ImgSeleccionada.setPosactual(pos);
            ImgSeleccionada.setImgviewcarta(img);

            fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_seleccion_objeto, 100);

            // A single selection releases the lock at once so the second tap can arrive.
            gestionandoOnclick = false;
            Log.v("QttElements", "ImgSeleccionada == null" + " QttElements= " + qttImagesSelected);
        } else if (ImgSeleccionada.getPosactual() == pos) {
            carta.setVisibility(View.INVISIBLE);
            ImgSeleccionada = null;
            qttImagesSelected = 0;

            Log.v("QttElements", "ImgSeleccionada.getPosactual() == pos" + " QttElements= " + qttImagesSelected);

            gestionandoOnclick = false;
        } else if (ImgSeleccionada.isEsparella() && ImgSeleccionada.getTipo().equals(listmostradas.get(pos).getTipo()) && ImgSeleccionada.getPosactual() != pos) {
            // 2 makes onClick reject any tap until QuitarMarco or the following animations reset
            // it.
            qttImagesSelected = 2;
            Log.v("QttElements", "Correcte" + " QttElements= " + qttImagesSelected);
            // coincidencias
            carta.setVisibility(View.VISIBLE);
            carta.setImageResource(R.drawable.juego2_destacado_verde);

            ImgSeleccionada.getImgview().setImageResource(R.drawable.juego2_destacado_verde);

            QuitarMarco(carta, img, true);

            // controlar frases de acierto y error despues de 3 aciertos/errores consecutivos
            rachaacierto++;
            rachaerror = 0;

            fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_seleccion_correcta, 100);

            // Every third consecutive match plays the three-in-a-row clip instead of the normal
            // one. Example: matches 1 and 2 call playLocucionCorrecto, match 3 resets the streak
            // to 0 and calls playLocucion3Correctos.
            if (rachaacierto == 3) {
                rachaacierto = 0;
                playLocucion3Correctos();
            } else {
                playLocucionCorrecto();
            }
        } else {
            Log.v("QttElements", "Error" + " QttElements= " + qttImagesSelected);
            // errores
            carta.setVisibility(View.VISIBLE);
            carta.setImageResource(R.drawable.juego2_destacado_rojo);

            // Both frames turn red; qttImagesSelected stays 1 and the lock set by onClick keeps
            // taps out until QuitarMarco clears it 500 ms later.
            ImgSeleccionada.getImgview().setImageResource(R.drawable.juego2_destacado_rojo);

            QuitarMarco(carta, img, false);

            // controlar frases de acierto y error despues de 3 aciertos/errores consecutivos
            rachaerror++;
            rachaacierto = 0;

            fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_wrong_object, 100);

            // Every third consecutive mismatch plays one of the three-errors clips instead of the
            // normal wrong-answer clip, and resets the streak.
            if (rachaerror == 3) {
                rachaerror = 0;
                playLocucion3Errores();
            } else {
                playLocucionInCorrecto();
            }
        }
    }

    /**
     * Animated shrink of every cell of the current layout; only the last cell passes finalImage
     * true, so the click lock is released once, after that cell's animation.
     */
    void ocultartodo() {
        switch (levelactual.getLayout()) {
            case 0:
                sizeDown(img1_1, false);
                sizeDown(img1_2, false);
                sizeDown(img2_1, false);
                sizeDown(img2_2, true);
                break;
            case 1:
                sizeDown(img1_1, false);
                sizeDown(img1_2, false);
                sizeDown(img1_3, false);
                sizeDown(img2_1, false);
                sizeDown(img2_2, false);
                sizeDown(img2_3, true);
                break;
            case 2:
                sizeDown(img1_1, false);
                sizeDown(img1_2, false);
                sizeDown(img1_3, false);
                sizeDown(img2_1, false);
                sizeDown(img2_2, false);
                sizeDown(img2_3, false);
                sizeDown(img3_1, false);
                sizeDown(img3_2, false);
                sizeDown(img3_3, true);
                break;
        }
    }

    /**
     * Instant shrink of the photo views of the current layout only; the frames are left untouched.
     */
    void ocultartodoSintiempo() {
        switch (levelactual.getLayout()) {
            case 0:
                sizeDownInstan(img1_1);
                sizeDownInstan(img1_2);
                sizeDownInstan(img2_1);
                sizeDownInstan(img2_2);
                break;
            case 1:
                sizeDownInstan(img1_1);
                sizeDownInstan(img1_2);
                sizeDownInstan(img1_3);
                sizeDownInstan(img2_1);
                sizeDownInstan(img2_2);
                sizeDownInstan(img2_3);
                break;
            case 2:
                sizeDownInstan(img1_1);
                sizeDownInstan(img1_2);
                sizeDownInstan(img1_3);
                sizeDownInstan(img2_1);
                sizeDownInstan(img2_2);
                sizeDownInstan(img2_3);
                sizeDownInstan(img3_1);
                sizeDownInstan(img3_2);
                sizeDownInstan(img3_3);
                break;
        }
    }

    /**
     * Grows every photo and frame of the current layout, each after its own random delay; the last
     * frame passes finalImage true and releases the click lock. Because the delays are random,
     * that frame may finish before other cells have appeared.
     */
    void Mostrartodo() {
        switch (levelactual.getLayout()) {
            case 0:
                sizeUp(img1_1, false);
                sizeUp(img1_2, false);
                sizeUp(img2_1, false);
                sizeUp(img2_2, false);

                sizeUp(back1_1, false);
                sizeUp(back1_2, false);
                sizeUp(back2_1, false);
                sizeUp(back2_2, true);
                break;
            case 1:
                sizeUp(img1_1, false);
                sizeUp(img1_2, false);
                sizeUp(img1_3, false);
                sizeUp(img2_1, false);
                sizeUp(img2_2, false);
                sizeUp(img2_3, false);

                sizeUp(back1_1, false);
                sizeUp(back1_2, false);
                sizeUp(back1_3, false);
                sizeUp(back2_1, false);
                sizeUp(back2_2, false);
                sizeUp(back2_3, true);
                break;
            case 2:
                sizeUp(img1_1, false);
                sizeUp(img1_2, false);
                sizeUp(img1_3, false);
                sizeUp(img2_1, false);
                sizeUp(img2_2, false);
                sizeUp(img2_3, false);
                sizeUp(img3_1, false);
                sizeUp(img3_2, false);
                sizeUp(img3_3, false);

                sizeUp(back1_1, false);
                sizeUp(back1_2, false);
                sizeUp(back1_3, false);
                sizeUp(back2_1, false);
                sizeUp(back2_2, false);
                sizeUp(back2_3, false);
                sizeUp(back3_1, false);
                sizeUp(back3_2, false);
                sizeUp(back3_3, true);
                break;
        }
    }

    /**
     * Entry point for every cell tap. A tap is taken only when none is being handled and fewer
     * than two cells are selected; the lock is then set and the view id, photo or frame, is mapped
     * to the cell's frame, photo and 1-based position, counted row by row as in AssignarRandom.
     */
    @Override
    public void onClick(View v) {
        Log.v("Parelles", "OnClick");
        Log.v("QttElements", "onClick" + " QttElements= " + qttImagesSelected);
        Log.v("QttElements", "onClick" + " gestionandoOnclick= " + gestionandoOnclick);


        if (!gestionandoOnclick && qttImagesSelected < 2) {
            gestionandoOnclick = true;
            switch (levelactual.getLayout()) {
                case 0:
                    switch (v.getId()) {
                        case R.id.img1_1:
                            gestionarImg(back1_1, img1_1, 1);
                            break;
                        case R.id.img1_2:
                            gestionarImg(back1_2, img1_2, 2);
                            break;
                        case R.id.img2_1:
                            gestionarImg(back2_1, img2_1, 3);
                            break;
                        case R.id.img2_2:
                            gestionarImg(back2_2, img2_2, 4);
                            break;
                        case R.id.back1_1:
                            gestionarImg(back1_1, img1_1, 1);
                            break;
                        case R.id.back1_2:
                            gestionarImg(back1_2, img1_2, 2);
                            break;
                        case R.id.back2_1:
                            gestionarImg(back2_1, img2_1, 3);
                            break;
                        case R.id.back2_2:
                            gestionarImg(back2_2, img2_2, 4);
                            break;
                    }
                    break;
                case 1:
                    switch (v.getId()) {
                        case R.id.img1_1:
                            gestionarImg(back1_1, img1_1, 1);
                            break;
                        case R.id.img1_2:
                            gestionarImg(back1_2, img1_2, 2);
                            break;
                        case R.id.img1_3:
                            gestionarImg(back1_3, img1_3, 3);
                            break;
                        case R.id.img2_1:
                            gestionarImg(back2_1, img2_1, 4);
                            break;
                        case R.id.img2_2:
                            gestionarImg(back2_2, img2_2, 5);
                            break;
                        case R.id.img2_3:
                            gestionarImg(back2_3, img2_3, 6);
                            break;
                        case R.id.back1_1:
                            gestionarImg(back1_1, img1_1, 1);
                            break;
                        case R.id.back1_2:
                            gestionarImg(back1_2, img1_2, 2);
                            break;
                        case R.id.back1_3:
                            gestionarImg(back1_3, img1_3, 3);
                            break;
                        case R.id.back2_1:
                            gestionarImg(back2_1, img2_1, 4);
                            break;
                        case R.id.back2_2:
                            gestionarImg(back2_2, img2_2, 5);
                            break;
                        case R.id.back2_3:
                            gestionarImg(back2_3, img2_3, 6);
                            break;
                    }
                    break;
                case 2:
                    switch (v.getId()) {
                        case R.id.img1_1:
                            gestionarImg(back1_1, img1_1, 1);
                            break;
                        case R.id.img1_2:
                            gestionarImg(back1_2, img1_2, 2);
                            break;
                        case R.id.img1_3:
                            gestionarImg(back1_3, img1_3, 3);
                            break;
                        case R.id.img2_1:
                            gestionarImg(back2_1, img2_1, 4);
                            break;
                        case R.id.img2_2:
                            gestionarImg(back2_2, img2_2, 5);
                            break;
                        case R.id.img2_3:
                            gestionarImg(back2_3, img2_3, 6);
                            break;
                        case R.id.img3_1:
                            gestionarImg(back3_1, img3_1, 7);
                            break;
                        case R.id.img3_2:
                            gestionarImg(back3_2, img3_2, 8);
                            break;
                        case R.id.img3_3:
                            gestionarImg(back3_3, img3_3, 9);
                            break;

                        case R.id.back1_1:
                            gestionarImg(back1_1, img1_1, 1);
                            break;
                        case R.id.back1_2:
                            gestionarImg(back1_2, img1_2, 2);
                            break;
                        case R.id.back1_3:
                            gestionarImg(back1_3, img1_3, 3);
                            break;
                        case R.id.back2_1:
                            gestionarImg(back2_1, img2_1, 4);
                            break;
                        case R.id.back2_2:
                            gestionarImg(back2_2, img2_2, 5);
                            break;
                        case R.id.back2_3:
                            gestionarImg(back2_3, img2_3, 6);
                            break;
                        case R.id.back3_1:
                            gestionarImg(back3_1, img3_1, 7);
                            break;
                        case R.id.back3_2:
                            gestionarImg(back3_2, img3_2, 8);
                            break;
                        case R.id.back3_3:
                            gestionarImg(back3_3, img3_3, 9);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Skipped when volume is off or another clip is playing; otherwise replaces speachSounds with
     * the clip and releases the player when it completes. The other spoken clips below follow the
     * same pattern.
     */
    private void playLocucionComplicacion() {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
            isPlayingSound = true;

            try {
                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_complicacion_tk_1);
                if (speachSounds != null) {
                    speachSounds.start();
                    speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                isPlayingSound = false;

                                mp.release();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    isPlayingSound = false;
                }
            } catch (Exception ignored) {
                isPlayingSound = false;
            }
        }
    }

    /**
     * The counter advances only while volume is on and plays on reaching 5, then restarts at 0:
     * starting from 1, the fourth call plays, then every fifth call. If another clip is playing at
     * that moment this turn is lost, because the counter has already been reset.
     */
    private void playLocucionCorrecto(){
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            counterCorrectos++;
            if (counterCorrectos == 5) {
                counterCorrectos = 0;
                if (!isPlayingSound) {
                    isPlayingSound = true;

                    try {
                        int random = AppUtils.getRandom(1, 2);

                        // The random draw is replaced in every branch: lastCorrecto 0 or 2 gives
                        // tk_1 and stores 1, lastCorrecto 1 gives tk_2 and stores 2, so the two
                        // clips strictly alternate.
                        if (lastCorrecto == 0) {
                            speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_acierto_tk_1);
                            random = 1;
                        } else if (lastCorrecto == 1) {
                            speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_acierto_tk_2);
                            random = 2;
                        } else if (lastCorrecto == 2) {
                            speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_acierto_tk_1);
                            random = 1;
                        }

                        lastCorrecto = random;

                        if (speachSounds != null) {
                            speachSounds.start();
                            speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    try {
                                        isPlayingSound = false;

                                        mp.release();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } else {
                            isPlayingSound = false;
                        }
                    } catch (Exception ignored) {
                        isPlayingSound = false;
                    }
                }
            }
        }
    }

    /**
     * Only the first two qualifying calls create a new clip, tk_3 and then tk_4.
     */
    private void playLocucion3Correctos() {
        if (last3Correcto < 3 && AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
            isPlayingSound = true;

            try {
                if (last3Correcto == 0) {
                    speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_acierto_tk_3);
                    last3Correcto = 1;
                } else if (last3Correcto == 1) {
                    speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_acierto_tk_4);
                    last3Correcto = 2;
                }

                if (speachSounds != null) {
                    speachSounds.start();
                    speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                isPlayingSound = false;

                                mp.release();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    isPlayingSound = false;
                }
            } catch (Exception ignored) {
                isPlayingSound = false;
            }
        }
    }

    /**
     * Same counting as playLocucionCorrecto with a cycle of 3: starting from 1, the second call
     * plays and then every third. The first clip is picked by AppUtils.getRandom(1, 3); after that
     * they rotate, so a first pick of 2 is followed by tk_3, tk_1 and tk_2.
     */
    private void playLocucionInCorrecto(){
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            counterInCorrectos++;
            if (counterInCorrectos == 3) {
                counterInCorrectos = 0;

                if (!isPlayingSound) {
                    isPlayingSound = true;

                    try {
                        int random = AppUtils.getRandom(1, 3);

                        if (lastIncorrecto == 0) {
                            if (random == 1) {
                                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_error_tk_1);
                            } else if (random == 2) {
                                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_error_tk_2);
                            } else if (random == 3) {
                                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_error_tk_3);
                            }
                        } else if (lastIncorrecto == 1) {
                            speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_error_tk_2);
                            random = 2;
                        } else if (lastIncorrecto == 2) {
                            speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_error_tk_3);
                            random = 3;
                        } else if (lastIncorrecto == 3) {
                            speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_error_tk_1);
                            random = 1;
                        }

                        lastIncorrecto = random;

                        if (speachSounds != null) {
                            speachSounds.start();
                            speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    try {
                                        isPlayingSound = false;

                                        mp.release();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } else {
                            isPlayingSound = false;
                        }
                    } catch (Exception ignored) {
                        isPlayingSound = false;
                    }
                }
            }
        }
    }

    /**
     * Picks tk_4 or tk_5 from AppUtils.getRandom(1, 2) each time, with no alternation.
     */
    private void playLocucion3Errores() {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
            isPlayingSound = true;

            try {
                int random = AppUtils.getRandom(1, 2);

                if (random == 1) {
                    speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_error_tk_4);
                } else if (random == 2) {
                    speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_error_tk_5);
                }

                if (speachSounds != null) {
                    speachSounds.start();
                    speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                isPlayingSound = false;

                                mp.release();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    isPlayingSound = false;
                }
            } catch (Exception ignored) {
                isPlayingSound = false;
            }
        }
    }

    /**
     * Called from the Timer thread when progress is 500, after 500 * 100 ms = 50 s of unpaused
     * play, 10 s before the end; skipped if another clip is playing then.
     */
    private void playLocucionTiempo() {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
            isPlayingSound = true;

            try {
                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_album_tiempo_tk_1);
                if (speachSounds != null) {
                    speachSounds.start();
                    speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                isPlayingSound = false;

                                mp.release();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    isPlayingSound = false;
                }
            } catch (Exception ignored) {
                isPlayingSound = false;
            }
        }
    }

    /**
     * Adds the pause overlay on top of relTotal. Continue reverses the pause button's steps;
     * Restart and Exit replace this fragment, which runs onDestroyView and its cleanup.
     */
    private void showPopupPause() {
        LayoutInflater inflater = (LayoutInflater) p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout popupPause = (RelativeLayout) inflater.inflate(R.layout.popup_pause, relTotal, false);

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
            public void onClick(View v) {
                relTotal.removeView(popupPause);

                isPaused = false;
                startAnimationAgujas(true);

                // rehabilitar control clics
                AppUtils.disableEnableControls(true, relTotal);

                try {
                    // Resumes speech only if more than 100 ms of the clip remain, so a clip that
                    // already ended is not played again from the start; a released player throws
                    // and is ignored.
                    if (speachSounds.getCurrentPosition() < (speachSounds.getDuration() - 100)) {
                        speachSounds.start();
                    }
                } catch (Exception ignored) {
                }
            }
        });

        RelativeLayout btn_reiniciar = (RelativeLayout) popupPause.findViewById(R.id.btn_reiniciar);
        btn_reiniciar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotal.removeView(popupPause);

                // reemplazar fragmento
                p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Juego2_Album()).commit();
            }
        });

        RelativeLayout btn_salir = (RelativeLayout) popupPause.findViewById(R.id.btn_salir);
        btn_salir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotal.removeView(popupPause);

                // mostrar salir juegos
                p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
            }
        });

        relTotal.addView(popupPause);
    }

    /**
     * Runs only once because the finishGame flag blocks later calls; disables the controls before
     * opening the end screen.
     */
    private void finishGame() {
        if (!finishGame) {
            finishGame = true;

            // evitar doble clic
            AppUtils.disableEnableControls(false, relTotal);

            showPopupFinishGame();
        }
    }

    /**
     * The score is read from the on-screen text, which is set from puntuacioaciertos after each
     * round. commitAllowingStateLoss lets the replacement go through even if the activity has
     * already saved its state, since this is reached from a timer; any failure here is swallowed.
     */
    private void showPopupFinishGame() {
        try {
            p.trackEventAppsCategoria("","Fin_Album","Fin_Album");

            stopSounds();

            Fragment_Menu_FinJuego finjuego = new Fragment_Menu_FinJuego();
            Bundle bundle = new Bundle();
            bundle.putInt("totalAciertos", Integer.parseInt(aciertos.getText().toString()));
            bundle.putInt("juego", 2);
            bundle.putInt("limitepuntos", limitepuntos);
            bundle.putBoolean("finishCorrecto", true);
            finjuego.setArguments(bundle);
            p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, finjuego).commitAllowingStateLoss();

        } catch (Exception ignored) {
        }
    }

    /**
     * Stops and releases the current speech player, then the effects. isPlaying on a player
     * already released by a completion callback throws IllegalStateException, and the catch still
     * calls release.
     */
    public void stopSounds() {
        try {
            if (speachSounds != null && speachSounds.isPlaying()) {
                speachSounds.stop();
            }

            if (speachSounds != null) {
                speachSounds.release();
            }
        } catch (IllegalStateException e) {
            if (speachSounds != null) {
                speachSounds.release();
            }
        }

        if (fxSounds != null) {
            try {
                fxSounds.stopReleaseSound();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * true creates each infinite linear rotation on first use and resumes it afterwards; false
     * pauses both. Animator pause and resume exist only from API 19, so on older systems the hands
     * keep turning during a pause. A false call needs an earlier true call, since it uses both
     * animators directly.
     */
    @SuppressLint("NewApi")
    private void startAnimationAgujas(boolean start) {
        if (start) {
            if (animRotationAguja1 == null) {
                // Turns the aguja2 view once every timeAguja2 = 2000 ms; animRotationAguja2 below
                // turns aguja1 once every 1000 ms.
                animRotationAguja1 = ObjectAnimator.ofFloat(aguja2, "rotation", 0f, 360f).setDuration(timeAguja2);
                animRotationAguja1.setInterpolator(new LinearInterpolator());
                animRotationAguja1.setRepeatCount(Animation.INFINITE); // Repeat animation
                animRotationAguja1.setRepeatMode(ValueAnimator.RESTART);
                animRotationAguja1.start();
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                    animRotationAguja1.resume();
            }

            if (animRotationAguja2 == null) {
                animRotationAguja2 = ObjectAnimator.ofFloat(aguja1, "rotation", 0f, 360f).setDuration(timeAguja1);
                animRotationAguja2.setInterpolator(new LinearInterpolator());
                animRotationAguja2.setRepeatCount(Animation.INFINITE); // Repeat animation
                animRotationAguja2.setRepeatMode(ValueAnimator.RESTART);
                animRotationAguja2.start();
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                    animRotationAguja2.resume();
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                animRotationAguja1.pause();
                animRotationAguja2.pause();
            }
        }
    }

    /**
     * Sets isPaused and clears isCounting before cancelling, so a tick already running on the
     * Timer thread does nothing; the Timer is then dropped.
     */
    private void cancelTimers() {
        isCounting = false;
        isPaused = true;
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
    }

    /**
     * Schedules MyTimerTask at once and then every 100 ms on the Timer's own thread; isCounting is
     * set only after scheduling, so a very early tick may be skipped.
     */
    private void startCrono() {
        startAnimationAgujas(true);

        myTimer = new Timer();
        MyTimerTask myTimerTask = new MyTimerTask();

        myTimer.schedule(myTimerTask, 0, 100);
        isCounting = true;
    }

    /**
     * Each unpaused tick adds 1 to progress and updates the bar on the UI thread; when progress
     * reaches 600 counting stops and finishGame runs on the UI thread. Example: 600 ticks times
     * 100 ms is 60 s of unpaused time.
     */
    class MyTimerTask extends TimerTask {

        public void run() {
            if (isCounting && !isPaused) {
                // Checked before the increment, so the clip is attempted exactly once, on the tick
                // that finds progress at 500; paused ticks are skipped entirely and do not reach
                // this test.
                if (progress == 500) {
                    Log.v("Aliments", "progress==500");
                    playLocucionTiempo();
                }

                if (progress < timeMaxSegons * 10) {
                    progress++;
                    // The runnable reads progress when it runs on the UI thread, which may already
                    // be a later value than the one just set.
                    p.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            counterTime.setProgress(progress);
                        }
                    });
                } else {
                    // Later ticks skip everything, but the Timer keeps firing until cancelTimers
                    // runs in onDestroyView.
                    isCounting = false;
                    p.runOnUiThread(new Runnable() {
                        public void run() {
                            finishGame();
                        }
                    });
                }
            }
        }
    }

    /**
     * Releases view drawables, stops the clock and all sounds; runs whenever this fragment is
     * replaced, including by Restart, Exit and the end screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(relTotal != null){
            AppUtils.unbindDrawables(relTotal);
        }

        cancelTimers();
        stopSounds();
        p.cleanup();
    }

    /**
     * Only speech is paused here; isPaused is not touched, so the timer task keeps counting ticks.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            speachSounds.pause();
        } catch (Exception ignored) {
        }
    }

    /**
     * Also runs on first display, when speachSounds may still be the unprepared player from the
     * field initializer; any exception from that is swallowed. Otherwise speech resumes if more
     * than 100 ms of the clip remain.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (speachSounds.getCurrentPosition() < (speachSounds.getDuration() - 100)) {
                speachSounds.start();
            }
        } catch (Exception ignored) {
        }
    }
}

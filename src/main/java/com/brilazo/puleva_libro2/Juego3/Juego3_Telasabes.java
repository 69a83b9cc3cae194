/*
 * Runs a timed quiz game inside a support-library Fragment. It picks question items at random from
 * a fixed table, shows the question image, plays its voice clip and passes itself to the
 * SimulationView, which this class starts, stops, resets and finishes. A java.util.Timer ticks
 * every 10 ms, advancing a 60-second SeekBar from a background thread; when the bar is full,
 * finishGame stops everything and opens the end-of-game menu with the score shown in aciertos. The
 * isPaused flag is shared by the pause button, the pause popup, onPause/onResume and the timer
 * task. Decorative loops (propeller, blinking, floating, clock needles) run alongside the game.
 */
package com.brilazo.puleva_libro2.Juego3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewAnimator;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.juego3_ItemRespostas;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.sounds.SoundManagerFfx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Juego3_Telasabes extends Fragment {

	/**
	 * Hosting activity, cast in onCreateView; sound, tracking, preferences and every fragment
	 * replacement go through it.
	 */
	public MainActivity p;

	public ImageView imgcabeza;
	public ImageView imgelice;
	public ImageView imgefectoelice;
	public ImageView imgojoscerrados;
	public OutlineTextView aciertos;

	public ImageView pregunta;
	public Display mDisplay;
	public RelativeLayout relMaxi;

	Juego3_Telasabes juego;
	private PowerManager mPowerManager;
	private WakeLock mWakeLock;
	private WindowManager mWindowManager;

	public SimulationView mSimulationView;
	public SensorManager mSensorManager;

	/**
	 * Reset to 0 by initFirstJugada and shown in aciertos; the end screen reads the score from
	 * aciertos' text, not from this field.
	 */
	public int Puntuacio = 0; // lloc on es guarda la puntuació.

	// Variables d'objectes.
	public boolean girocabeza = true;
	/**
	 * The blink shows the left-facing closed-eyes image only when this is 1; the default 2 gives
	 * the right-facing one.
	 */
	public int DireccionCabeza = 2;

	public boolean inicialitzat = false;

	/**
	 * Index into listrespostes, drawn from 0 to 11 with Math.random() * 12, which matches the 12
	 * items InflateArrayItems adds.
	 */
	public int preguntaescollida = 0;
	public int principal = 1;
	/**
	 * correcte and falsa are always set as a pair, either 0/2 or 2/0, each time a question is
	 * chosen.
	 */
	public int correcte = 2;
	public int falsa = 0;
	public int direcciorotar = 0;

	/**
	 * Filled once by InflateArrayItems; list position is the question index.
	 */
	public List<juego3_ItemRespostas> listrespostes = new ArrayList<juego3_ItemRespostas>();

	RelativeLayout relTotal;
	View view;
	/**
	 * rotacionsx holds the target of the latest rotation; rotacionaladelta records which of 10,
	 * -10 or 0 a finished rotation reached, as 1, -1 or 0.
	 */
	public float rotacionsx = 0;
	public int rotacionaladelta = 0;

	/**
	 * Replaced by a new MediaPlayer.create result for every clip; completion listeners release the
	 * finished player while this field may still point at it, so later calls on it are wrapped in
	 * try/catch.
	 */
	public MediaPlayer speachSounds = new MediaPlayer();
	public SoundManagerFfx fxSounds = new SoundManagerFfx();
	/**
	 * Replaced by a looping propeller sound in animacionElice only when the volume preference is
	 * on.
	 */
	public MediaPlayer fxElice = new MediaPlayer();
	private AnimatorSet eliceSet;
	
	public int CorrectinRow = 0;

	boolean eyeopen = true;
	/**
	 * Bounds, in ms, used to draw the random gap between blinks.
	 */
	int blinkDelayStart = 5000;
	int blinkDelayEnd = 8000;

	SeekBar counterTime;
	ImageView aguja1, aguja2;
	/**
	 * animRotationAguja1 spins aguja2 using timeAguja2, and animRotationAguja2 spins aguja1 using
	 * timeAguja1.
	 */
	ObjectAnimator animRotationAguja1, animRotationAguja2, animatorrotacion;

	/**
	 * progress counts 10 ms timer ticks against a maximum of timeMaxSegons * 100, so 6000 ticks
	 * equal 60 seconds.
	 */
	int progress = 0;
	int timeMaxSegons = 60;
	boolean isCounting = false;

	/**
	 * difactual is the start angle of the next startAnimationRotar and is updated only when a
	 * rotation ends.
	 */
	float difactual = 0.0f, difsiguiente = 0.0f;

	ViewAnimator viewAnimator1;

	/**
	 * True while a rotation animation runs, so startAnimationRotar ignores calls until it ends.
	 */
	boolean animacionrotarstart = false;
	/**
	 * Replaced in startCrono and cancelled and set to null in cancelTimers.
	 */
	Timer myTimer = new Timer();
	
	/**
	 * Duration of one full needle turn, in ms.
	 */
	int timeAguja1 = 1*1000;
	int timeAguja2 = 2*1000;
	
	int lastBasura = -1;
	int lastPlaneta = -1;

	/**
	 * The most recent question indices, trimmed to five by siguienteGame so those five are not
	 * drawn again.
	 */
	ArrayList<Integer> preguntasescollidas = new ArrayList<Integer>();
	/**
	 * Becomes true once progress passes (60 - 15) * 100 = 4500 ticks, that is, during the last 15
	 * seconds.
	 */
	boolean SonidoPocoTiempo = false;
	int scoremostrada = 0;
	/**
	 * Passed unchanged to the end-of-game menu.
	 */
	int limitepuntos = 104;
	boolean hasTrofeo = false;
	boolean hasMedalla = false;
	/**
	 * Makes finishGame run its body only once, even if the timer and another caller both reach it.
	 */
	boolean finishGame = false;

	SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

	ImageView btn_pause;
	ImageView btn_replaylocucion;

	/**
	 * isPaused is read by the timer thread to freeze the countdown. pausadoEnSegundoPlano marks a
	 * pause that onPause set, so onResume clears only that kind and leaves a pause-button pause in
	 * place.
	 */
	private boolean isPaused 	= false;
	private boolean isVisible	= false;
	boolean isPlayingSound		=	false;
	private boolean pausadoEnSegundoPlano = false;
	/**
	 * Kept so onDestroyView can remove the self-reposting blink runnable.
	 */
	private Handler handlerParpadeo;

	/**
	 * Builds the screen and prepares the first question, but starts neither the voice nor the
	 * timer. Those start in the one-shot layout listener, after the views are laid out. The order
	 * matters: listrespostes and pregunta must exist before initFirstJugada, and a question must
	 * be chosen before mSimulationView.Init receives this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		p = (MainActivity) this.getActivity();
		p.setInHome(false);
		p.setVisibilityBarraButtons();
		p.trackPage("TeLaSabes");

		juego = this;

		p.playMusicGame(4, p.getAppUtils().getSharedPreferences().getBoolean("volumen", true), false);

		p.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		mSensorManager = (SensorManager) p.getSystemService(Context.SENSOR_SERVICE);
		mPowerManager = (PowerManager) p.getSystemService(Context.POWER_SERVICE);
		mWindowManager = (WindowManager) p.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
		// The wake lock is only created here; onResume acquires it and onPause releases it.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

		view = inflater.inflate(R.layout.juego3_main, container, false);

		aguja1 = (ImageView) view.findViewById(R.id.aguja1);
		aguja2 = (ImageView) view.findViewById(R.id.aguja2);

		relTotal = (RelativeLayout) view.findViewById(R.id.reltotal);
		relMaxi = (RelativeLayout) view.findViewById(R.id.relMaxi);
		imgcabeza = (ImageView) view.findViewById(R.id.imgcabeza);
		imgelice = (ImageView) view.findViewById(R.id.imgelice);
		imgefectoelice = (ImageView) view.findViewById(R.id.imgefectoelice);
		imgojoscerrados = (ImageView) view.findViewById(R.id.imgojoscerrados);
		aciertos = (OutlineTextView) view.findViewById(R.id.aciertos);

		// TEXTO PREGUNTA //
		pregunta = (ImageView) view.findViewById(R.id.pregunta);

		mSimulationView = (SimulationView) view.findViewById(R.id.viewgame);

		animacionElice();
		animacionParpadeo();

		startAnimationsFlotar(relMaxi, 0, 0, true);

		// Fills the table only when it is empty, so a second onCreateView on the same instance
		// does not append the 12 items again.
		if (listrespostes.size() == 0) {

			InflateArrayItems();

		}

		counterTime = (SeekBar) view.findViewById(R.id.countertime);
		// One progress unit per 10 ms tick: 60 * 100 = 6000 units for the full bar.
		counterTime.setMax(timeMaxSegons * 100);
		counterTime.setProgress(0);
		progress = 0;
		counterTime.setClickable(false);
		// Consuming every touch keeps the player from dragging the countdown bar; only the timer
		// moves it.
		counterTime.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				view.performClick();
				return true;
			}
		});

		btn_pause = (ImageView)view.findViewById(R.id.btn_pause);
		btn_pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only pauses; resuming is done by the popup's continue button, which clears
				// isPaused.
				if ( ! isPaused ) {

					isPaused	= true;
					// startAnimationAgujas(false) pauses both needle animators, so this relies on
					// startCrono having created them already.
					startAnimationAgujas(false);
					if (mSimulationView != null) {
						mSimulationView.stopSimulation();
					}
					try {
						if(speachSounds != null && speachSounds.isPlaying()){
							speachSounds.pause();
						}
					} catch (Exception e) {
					}
					try {
						fxElice.pause();
					} catch (Exception e) {
					}
					showPopupPause();

				}
			}
		});

		aciertos.setText(Puntuacio + "");
		aciertos.setTypeface(p.getAppUtils().getTipoGrobold());

		initFirstJugada();

		inicialitzat = true;

		mSimulationView.Init(juego);

		// Runs its body once, guarded by isVisible and by removing itself. The intro check comes
		// before startGame, so a playing intro sets isPlayingSound and the first question clip is
		// skipped. API levels below 16 only have the older removeGlobalOnLayoutListener name.
		relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if(!isVisible) {
					isVisible	= true;

					checkLocucion();
					startGame();
	
					if (Build.VERSION.SDK_INT < 16) {
						relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

				}
			}
		});

		// Kept hidden until startGame makes it visible.
		pregunta.setVisibility(View.INVISIBLE);

		btn_replaylocucion = (ImageView)view.findViewById(R.id.btn_replaylocucion);
		btn_replaylocucion.setVisibility(View.GONE);

		fxSounds.initSounds(p, 2);

		return view;

	}

	/**
	 * Resets the score, draws the correcte/falsa pair and the first question index, and records
	 * the index so siguienteGame avoids it.
	 */
	private void initFirstJugada() {
		Puntuacio = 0;
		principal = 1;

		// Math.random() * (-101) + 100 lies in (-1, 100]; the floor is at most 50 when the random
		// value exceeds 49/101, so correcte = 0 happens with probability 52/101, about 51.5%.
		int iscorrecte = (int) Math.floor(Math.random() * (-101) + 100);

		if (iscorrecte <= 50) {
			correcte = 0;
			falsa = 2;
		} else {
			correcte = 2;
			falsa = 0;
		}

		preguntaescollida = (int) Math.floor(Math.random() * 12);

		preguntasescollidas.add(preguntaescollida);

		pregunta.setImageResource(listrespostes.get(preguntaescollida).getPregunta());
	}

	/**
	 * Shows the question and plays its clip only if the volume preference is on and no other clip
	 * is playing, then starts the countdown and the simulation.
	 */
	private void startGame() {
		pregunta.setVisibility(View.VISIBLE);

		
		
		if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
			isPlayingSound = true;
			try {
				speachSounds = MediaPlayer.create(p, listrespostes.get(preguntaescollida).getMusic());

				if (speachSounds != null){
					speachSounds.start();

					speachSounds.setOnCompletionListener(new OnCompletionListener() {						

						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								isPlayingSound = false;
								// Releasing here frees the player, but speachSounds still
								// references it; later calls go through try/catch.
								mp.release();
							} catch (Exception e) {
								isPlayingSound = false;
							}
						}
					});
				}
			} catch (Exception e) {
				isPlayingSound = false;
			}
		}

		startCrono();

		mSimulationView.startSimulation();

	}
	
	/**
	 * The preference defaults to true and startLocucion sets it to false, so the intro plays
	 * automatically only on the first game; after that only the replay button is shown.
	 */
	private void checkLocucion() {
		
		if (AppUtils.prefsPuleva.getBoolean("locucionJuego3", true)) {
			startLocucion();
		} else {
			showReplayLocucion();
		}
		
	}

	/**
	 * Plays the two intro clips back to back, each started from the previous clip's completion
	 * listener, and shows the replay button after the second clip. With volume off it goes
	 * straight to showReplayLocucion, which then hides the button.
	 */
	private void startLocucion(){

		if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			
			// The preference is written before playback, so even a failed playback will not make
			// the intro play automatically again.
			AppUtils.prefsPuleva.edit().putBoolean("locucionJuego3", false).commit();
			
			isPlayingSound = true;
			
			try {
				speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_intro);

				if (speachSounds != null){
					speachSounds.start();

					speachSounds.setOnCompletionListener(new OnCompletionListener() {                        

						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								mp.release();

								speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_intro_tk_3);

								if (speachSounds != null){
									speachSounds.start();

									speachSounds.setOnCompletionListener(new OnCompletionListener() {                        

										@Override
										public void onCompletion(MediaPlayer mp) {
											try {
												mp.release();
												isPlayingSound = false;
												showReplayLocucion();
											} catch (Exception e) {
												isPlayingSound = false;
											}
										}
									});
								}
							} catch (Exception e) {
								isPlayingSound = false;
							}
						}
					});
				}
			} catch (Exception e) {
				isPlayingSound = false;
			}
		
		} else {
			
			showReplayLocucion();
			
		}
		
	}
	
	/**
	 * With volume off the button is hidden. Otherwise a click disables it and fades it out over
	 * 200 ms before replaying, so it cannot start overlapping replays.
	 */
	private void showReplayLocucion() {

		if (!AppUtils.prefsPuleva.getBoolean("volumen", true)) {

			btn_replaylocucion.setVisibility(View.GONE);

		} else {

			btn_replaylocucion.setVisibility(View.VISIBLE);
			btn_replaylocucion.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick(View view) {

					btn_replaylocucion.setEnabled(false);
					ObjectAnimator animator = ObjectAnimator.ofFloat(btn_replaylocucion, "Alpha", 1.0f, 0.0f).setDuration(200);
					animator.setInterpolator(new LinearInterpolator());
					animator.start();

					replayLocucion();

				}
			});
		}

	}
	
	/**
	 * Stops and releases the current speech player, then plays the same two intro clips in
	 * sequence. At the end of the second clip it re-enables the replay button and fades it back
	 * in.
	 */
	private void replayLocucion() {
		p.trackEventAppsCategoria("", "Ayuda_TeLaSabes", "Ayuda_TeLaSabes");

		isPlayingSound = true;

		try {
			if(speachSounds.isPlaying()) {
				speachSounds.stop();
			}
			// If the player was already released, isPlaying throws IllegalStateException; the
			// catch still releases it before a new one is created.
			speachSounds.release();
		} catch(IllegalStateException e) {
			if(speachSounds != null){
				speachSounds.release();
			}
		}

		try {
			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_intro);

			if (speachSounds != null){
				speachSounds.start();

				speachSounds.setOnCompletionListener(new OnCompletionListener() {                        

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.release();

							speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_intro_tk_3);

							if (speachSounds != null){
								speachSounds.start();

								speachSounds.setOnCompletionListener(new OnCompletionListener() {                        

									@Override
									public void onCompletion(MediaPlayer mp) {
										try {
											isPlayingSound = false;
											btn_replaylocucion.setEnabled(true);
											ObjectAnimator animator = ObjectAnimator.ofFloat(btn_replaylocucion, "Alpha", 0.0f, 1.0f).setDuration(200);
											animator.setInterpolator(new LinearInterpolator());
											animator.start();
										} catch (Exception e) {
											isPlayingSound = false;
										}
									}
								});
							}
						} catch (Exception e) {
						}
					}

				});
			} else {
				isPlayingSound = false;
			}
		} catch ( Exception e )	{
			isPlayingSound = false;
		}

	}
		
	/**
	 * Each item holds a question image, a correct image, an incorrect image and a voice clip. The
	 * order of listrespostes.add calls sets the question indices, and 12 items are added, matching
	 * the 0 to 11 range drawn elsewhere.
	 */
	private void InflateArrayItems() {
		
		juego3_ItemRespostas item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_paraguas_abierto);
		item.setImgcorrecte(R.drawable.juego3_obj_paraguas_amarillo);
		item.setImgincorrecte(R.drawable.juego3_obj_paraguas_lila);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_16);
		listrespostes.add(item);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_objeto_grande);
		item.setImgcorrecte(R.drawable.juego3_obj_guitarra);
		item.setImgincorrecte(R.drawable.juego3_obj_linterna);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_17);
		listrespostes.add(item);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_guitarra);
		item.setImgcorrecte(R.drawable.juego3_obj_guitarra);
		item.setImgincorrecte(R.drawable.juego3_obj_mapa);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_18);
		listrespostes.add(item);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_balon_futbol);
		item.setImgcorrecte(R.drawable.juego3_obj_pelota_futbol);
		item.setImgincorrecte(R.drawable.juego3_obj_pelota_basket);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_19);
		listrespostes.add(item);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_paraguas_verde);
		item.setImgcorrecte(R.drawable.juego3_obj_paraguas_verde);
		item.setImgincorrecte(R.drawable.juego3_obj_paraguas_amarillo);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_20);
		listrespostes.add(item);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_gorro_rojo);
		item.setImgcorrecte(R.drawable.juego3_obj_gorra_roja);
		item.setImgincorrecte(R.drawable.juego3_obj_gorra_lila);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_21);
		listrespostes.add(item);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_linterna);
		item.setImgcorrecte(R.drawable.juego3_obj_linterna);
		item.setImgincorrecte(R.drawable.juego3_obj_lupa);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_22);
		listrespostes.add(item);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_libro_abierto);
		item.setImgcorrecte(R.drawable.juego3_obj_libro_amarillo);
		item.setImgincorrecte(R.drawable.juego3_obj_libro_azul);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_24);
		listrespostes.add(item);


		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_mapa);
		item.setImgcorrecte(R.drawable.juego3_obj_mapa);
		item.setImgincorrecte(R.drawable.juego3_obj_pelota_basket);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_25);
		listrespostes.add(item);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_mochila);
		item.setImgcorrecte(R.drawable.juego3_obj_mochila);
		item.setImgincorrecte(R.drawable.juego3_obj_gorra_lila);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_26);
		listrespostes.add(item);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_objeto_pequeno);
		item.setImgcorrecte(R.drawable.juego3_obj_lupa);
		item.setImgincorrecte(R.drawable.juego3_obj_mochila);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_27);
		listrespostes.add(item);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_puleva);
		item.setImgcorrecte(R.drawable.juego3_obj_brick);		
		item.setImgincorrecte(R.drawable.juego3_obj_mochila);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_28);

		item = new juego3_ItemRespostas();
		item.setPregunta(R.drawable.juego3_txt_puleva_max);
		item.setImgcorrecte(R.drawable.juego3_obj_brick_max);
		item.setImgincorrecte(R.drawable.juego3_obj_gorra_lila);
		item.setMusic(R.raw.puleva_app_libro_2_te_la_sabes_tk_29);
		listrespostes.add(item);
		
	}

	/**
	 * Uses one runnable that reposts itself on the same Handler and alternates two states. Closing
	 * the eyes shows the closed-eyes image for 50 ms; opening them hides it and schedules the next
	 * blink. The first blink comes 200 ms after the call.
	 */
	private void animacionParpadeo(){
		final Handler handler = new Handler();
		handlerParpadeo = handler;
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (eyeopen)
				{
					eyeopen = false;

					if (DireccionCabeza == 1)
					{
						imgojoscerrados.setImageResource(R.drawable.juego3_ojos_cerrados_izquierda);
					}
					else
					{
						imgojoscerrados.setImageResource(R.drawable.juego3_ojos_cerrados_derecha);
					}
					imgojoscerrados.setVisibility(View.VISIBLE);

					// Keep the eyes closed for a very small amount of time
					handler.postDelayed(this, 50);
				}
				else
				{
					eyeopen = true;

					// The eyes open again, so the closed eyes image is hidden
					imgojoscerrados.setVisibility(View.GONE);

					// Here we prepare for the next blink randomly
					Double dd = Math.random() * (blinkDelayStart - (blinkDelayEnd + 1)) + blinkDelayEnd;

					// The expression is 8000 - 3001 * r for r in [0, 1), so the floor gives 4999
					// to 8000 ms; for example r = 0.5 gives 6499.5, which becomes 6499 ms.
					int nextBlink = (int) Math.floor(dd);
					handler.postDelayed(this, nextBlink);
				}
			}
		}, 200);	
	}


	/**
	 * Sets girocabeza back to true 50 ms after the call.
	 */
	public void countgirocabeza() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				girocabeza = true;
			}
		}, 50);
	}

	/**
	 * Posted with no delay on the main looper, so the work runs after the current call returns. It
	 * starts a looping propeller sound at 40% volume only when the volume preference is on, then
	 * spins imgelice endlessly and starts the frame animation behind imgefectoelice.
	 */
	private void animacionElice() {

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run () {

				if(AppUtils.prefsPuleva.getBoolean("volumen", true)){

					fxElice = MediaPlayer.create(p, R.raw.sfx_aircraft_twin_prop_warmup);
					fxElice.setVolume(0.4f, 0.4f);
					fxElice.setLooping(true);

					if (fxElice != null){
						fxElice.start();
					}
				}

				eliceSet = new AnimatorSet(); // Initialize our AnimatorSet object

				LinearInterpolator linearint = new LinearInterpolator(); 

				// Going from 360 down to 0 every 500 ms with a linear interpolator and infinite
				// repeats gives a steady counter-clockwise spin with no pause at the wrap.
				ValueAnimator rotatehelice = ObjectAnimator.ofFloat(imgelice, "rotation", new float[] { 360f, 0f }).setDuration(500); // from 360 down to 0
				rotatehelice.setRepeatCount(ValueAnimator.INFINITE);
				rotatehelice.setInterpolator(linearint);

				eliceSet.play(rotatehelice); // play the propeller rotation

				eliceSet.start(); // start spinning the propeller

				// Posting to the view defers the start of the AnimationDrawable until the view has
				// been processed by its message queue.
				imgefectoelice.post(new Runnable() {
					public void run() {
						AnimationDrawable counterAnimation = (AnimationDrawable) imgefectoelice.getBackground(); // Get the background, which has been compiled to an AnimationDrawable object.
						if (counterAnimation != null) {
							counterAnimation.selectDrawable(0); // Reset the start frame to the first frame.
							counterAnimation.start(); // Start the AnimationDrawable.
						}
					}
				});

			}
		}, 0);

	}

	/**
	 * Rotates Objeto from difactual to siguiente, but only one rotation runs at a time. A target
	 * equal to the last settled state (10 with 1, -10 with -1, 0 with 0) is ignored. For example,
	 * after reaching 10 a second call with 10 returns at once, while a call with -10 animates from
	 * 10 to -10. Targets other than these three still animate but leave rotacionaladelta
	 * unchanged.
	 */
	public void startAnimationRotar(RelativeLayout Objeto, float siguiente) {

		if(!animacionrotarstart){

			if(siguiente == 10 && rotacionaladelta == 1) {
				return;
			}

			if(siguiente == -10 && rotacionaladelta == -1) {
				return;
			}

			if(siguiente == 0.0f && rotacionaladelta == 0) {
				return;
			}

			Log.v("Rotacion", "Dentro rotacion");

			animacionrotarstart = true;

			rotacionsx = siguiente;

			animatorrotacion = ObjectAnimator.ofFloat(Objeto, "Rotation", difactual, siguiente);
			animatorrotacion.setInterpolator(new AccelerateDecelerateInterpolator());
			AnimatorSet animrotar = new AnimatorSet();
			animrotar.setInterpolator(new AccelerateDecelerateInterpolator());
			animrotar.play(animatorrotacion);
			animrotar.start();

			animrotar.addListener( new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {

					// difactual and the flag change only here, so a new rotation always starts
					// from the angle where the last one finished.
					difactual = siguiente;
					animacionrotarstart = false;

					Log.v("Rotacion", "fuera rotacion");

					if(siguiente == 10){
						rotacionaladelta = 1;
					} else if (siguiente == -10){
						rotacionaladelta = -1;
					} else if (siguiente == 0.0f){
						rotacionaladelta = 0;
					}

				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}
			});
		}
	}

	/**
	 * Makes the view bob up and down forever, one cycle per call. It moves from diffactual to a
	 * random offset over half of a 5000 to 6000 ms duration, then to the opposite offset over the
	 * other half, then calls itself again. For example, with an amplitude of 18 flipped to -18 the
	 * view goes 0 to -18, then -18 to 18, and the next call starts from 18. The sign is randomised
	 * only when izquierda is true, which holds on the first call only.
	 */
	private void startAnimationsFlotar(RelativeLayout tempRelSubir, final int diffinicial, final int diffactual, final boolean izquierda) {

		int valoranimacion = AppUtils.getRandom(15, 20);
		
		// Non-tablet mdpi screens get a smaller 5 to 10 offset.
		if ( ! AppUtils.isTablet && AppUtils.isMdpi ) {			
			valoranimacion = AppUtils.getRandom(5, 10);			
		}

		int tiempoanimacion = AppUtils.getRandom(5000, 6000);

		if(izquierda){
			if(AppUtils.getRandom(0, 1) == 1){
				valoranimacion = - valoranimacion;
			}
		}

		final int tempValue = valoranimacion;

		String atributo = "translationY";

		ObjectAnimator animsubir = ObjectAnimator.ofFloat(tempRelSubir, atributo, diffactual, valoranimacion).setDuration(tiempoanimacion / 2);
		animsubir.setInterpolator(new AccelerateDecelerateInterpolator());
		AnimatorSet animsu = new AnimatorSet();
		animsu.setInterpolator(new AccelerateDecelerateInterpolator());
		animsu.play(animsubir);
		animsu.start();

		animsu.addListener( new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {

				ObjectAnimator animbajar = ObjectAnimator.ofFloat(tempRelSubir, "translationY", tempValue, -tempValue).setDuration(tiempoanimacion / 2);
				animbajar.setInterpolator(new AccelerateDecelerateInterpolator());

				AnimatorSet animba = new AnimatorSet();
				animba.setInterpolator(new AccelerateDecelerateInterpolator());
				animba.play(animbajar);
				animba.start();

				animba.addListener( new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {

						startAnimationsFlotar(tempRelSubir, 0, -tempValue, false);

					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}
				});

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		});

	}

	/**
	 * Acquires the wake lock released in onPause. It clears isPaused only when onPause set it,
	 * then restarts the simulation and resumes both players. Player errors are ignored. If
	 * restarting the simulation throws, the fragment is replaced with the games menu.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mWakeLock.acquire();

		if (pausadoEnSegundoPlano) {
			pausadoEnSegundoPlano = false;
			isPaused = false;
		}

		try {

			if (inicialitzat) {
				mSimulationView.startSimulation();
			}

		} catch (Exception e) {
			p.getSupportFragmentManager()
					.beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
		}

		p.setVisibilityBarraButtons();

		try {
			fxElice.start();
		} catch (Exception e) {
		}

		try {
			speachSounds.start();
		} catch (Exception e) {
		}

	}

	/**
	 * Stops the simulation and pauses both players. isPaused and the background flag are set only
	 * if the game was not already paused, so a pause-button pause stays one after onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (inicialitzat && mSimulationView != null) {
			mSimulationView.stopSimulation();
		}

		try {
			fxElice.pause();
		} catch (Exception e) {
		}

		try {
			speachSounds.pause();
		} catch (Exception e) {
		}

		if (!isPaused) {
			isPaused = true;
			pausadoEnSegundoPlano = true;
		}

		mWakeLock.release();

	}

	/**
	 * Runs on the Timer's own thread every 10 ms, doing nothing while paused or not counting. The
	 * SeekBar update and finishGame are posted to the UI thread. At 6000 ticks it clears
	 * isCounting and calls finishGame, so later ticks are no-ops.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			if(isCounting && !isPaused) {
				if(progress > (timeMaxSegons - 15) * 100 && !SonidoPocoTiempo) {
					SonidoPocoTiempo = true;
				}

				if (progress < timeMaxSegons * 100){
					progress++;

					p.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							counterTime.setProgress(progress);
						}
					});

				} else {
					isCounting = false;

					p.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							finishGame();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Clears the flags first, so a tick already running does nothing, then cancels the Timer.
	 */
	private void cancelTimers(){
		isCounting = false;
		isPaused = true;
		
		if(myTimer != null){
			myTimer.cancel();
			myTimer = null;
		}
	}

	/**
	 * Creates a new Timer each call, starting at once with a 10 ms period. Ticks before isCounting
	 * becomes true do nothing.
	 */
	private void startCrono() {

		startAnimationAgujas(true);

		myTimer = new Timer();
		MyTimerTask myTimerTask = new MyTimerTask();
		myTimer.schedule(myTimerTask, 0, 10);

		isCounting = true;
	}

	/**
	 * Draws a question index not in the recent list, adds it, and drops the oldest entry once
	 * there are more than five. For example, [3, 7, 1, 9, 4] plus a new 6 becomes [7, 1, 9, 4, 6].
	 * With 12 indices and at most five excluded, at least seven remain to be drawn. It then
	 * redraws correcte/falsa, plays the clip unless another is playing, and resets the simulation.
	 */
	public void siguienteGame() {

		Log.d("AlaDelta", "siguienteGame");

		preguntaescollida = (int) Math.floor(Math.random() * 12);

		while(preguntasescollidas.contains(preguntaescollida)){
			preguntaescollida = (int) Math.floor(Math.random() * 12);
		}

		preguntasescollidas.add(preguntaescollida);

		if(preguntasescollidas.size() > 5){
			preguntasescollidas.remove(0);
		}

		int iscorrecte = (int) Math.floor(Math.random() * (-101) + 100);

		if (iscorrecte <= 50) {
			correcte = 0;
			falsa = 2;
		} else {
			correcte = 2;
			falsa = 0;
		}

		pregunta.setImageResource(listrespostes.get(preguntaescollida).getPregunta());
		Log.d("AlaDelta", "preguntaescollida=" + preguntaescollida);
				
		if(AppUtils.prefsPuleva.getBoolean("volumen", true)){

			Handler handler = new Handler();
			handler.post( new Runnable() {
				
				@Override
				public void run() {
					
					if(!isPlayingSound){
						isPlayingSound = true;
						
						try {
							
							speachSounds = MediaPlayer.create(p, listrespostes.get(preguntaescollida).getMusic());
							
							if (speachSounds != null){
								speachSounds.start();
								
								speachSounds.setOnCompletionListener(new OnCompletionListener() {									

									@Override
									public void onCompletion(MediaPlayer mp) {
										try {
											isPlayingSound = false;
											mp.release();
										} catch (Exception e) {
											isPlayingSound = false;
										}
									}
								});
							}
						} catch (Exception e)	{
							isPlayingSound = false;
						}

					}
				}
			});
			
		}

		// finishGame sets mSimulationView to null, so this call is skipped after the game has
		// ended.
		if (mSimulationView != null) {
			mSimulationView.NewGame(juego);
		}

	}
	
	/**
	 * Inflates the pause popup on top of relTotal. Continue removes it and clears isPaused, then
	 * resumes the needles, the simulation and both players. Restart replaces this fragment with a
	 * fresh instance, so all state resets through onDestroyView. Exit returns to the games menu.
	 */
	private void showPopupPause() {
		
		LayoutInflater li = (LayoutInflater) p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		final RelativeLayout popupPause = (RelativeLayout)li.inflate(R.layout.popup_pause, relTotal, false);
		
		//TEXTO CONTINUAR
		OutlineTextView textcontinuar = (OutlineTextView)popupPause.findViewById(R.id.textcontinuar);
		textcontinuar.setTypeface(p.getAppUtils().getTipoGrobold());
		textcontinuar.setText(p.getString(R.string.general_popup_pause_continuar));
		
		//TEXTO REINICIAR
		OutlineTextView textreiniciar = (OutlineTextView)popupPause.findViewById(R.id.textreiniciar);
		textreiniciar.setTypeface(p.getAppUtils().getTipoGrobold());
		textreiniciar.setText(p.getString(R.string.general_popup_pause_reiniciar));
		
		//TEXTO SALIR
		OutlineTextView textsalir = (OutlineTextView)popupPause.findViewById(R.id.textsalir);
		textsalir.setTypeface(p.getAppUtils().getTipoGrobold());
		textsalir.setText(p.getString(R.string.general_popup_pause_salir));
		
		//BOTON CONTINUAR
		RelativeLayout popupcontinuar = (RelativeLayout)popupPause.findViewById(R.id.btn_continuar);
		popupcontinuar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				relTotal.removeView(popupPause);
				isPaused = false;
				
				AppUtils.disableEnableControls(true, relTotal);
				
				startAnimationAgujas(true);
		        mSimulationView.startSimulation();
		        
		        p.setVisibilityBarraButtons();
		        
				try {
					fxElice.start();
				} catch (Exception e) {
				}

				try {
					speachSounds.start();
				} catch (Exception e) {
				}
				
			}
		});
		
		//BOTON REINICIAR
		RelativeLayout popupreiniciar = (RelativeLayout)popupPause.findViewById(R.id.btn_reiniciar);
		popupreiniciar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				relTotal.removeView(popupPause);

				p.getSupportFragmentManager()
					.beginTransaction().replace(R.id.fragment_content, new Juego3_Telasabes()).commit();
				
			}
		});
		
		//BOTON SALIR
		RelativeLayout popupsalir = (RelativeLayout)popupPause.findViewById(R.id.btn_salir);
		popupsalir.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				relTotal.removeView(popupPause);
				p.getSupportFragmentManager()
					.beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
				
			}
		});																		
		
		relTotal.addView(popupPause);
		
	}

	/**
	 * Stops and finishes the simulation, then drops the reference so siguienteGame, onPause and
	 * onDestroyView skip it. It then frees the propeller and effect sounds and moves on to the end
	 * screen.
	 */
	private void finishGame() {

		if (!finishGame) {
			finishGame = true;
	        mSimulationView.stopSimulation();
	        mSimulationView.finishSimulation();
			mSimulationView = null;

			try {

				fxElice.stop();
				fxElice.release();

			} catch (Exception e) {
			}

			try {
				if (fxSounds != null) {
					fxSounds.stopReleaseSound();
				}
			} catch (Exception e) {
			}


			showPopupFinishGame();
		}

	}

	/**
	 * The score is parsed from the text shown in aciertos. Any exception, including a parse
	 * failure, is swallowed, and the fragment is then not replaced.
	 */
	private void showPopupFinishGame() {

	    try{

			p.trackEventAppsCategoria("", "Fin_TeLaSabes", "Fin_TeLaSabes");

	    	stopSounds();

	        Fragment_Menu_FinJuego fragment = new Fragment_Menu_FinJuego();
	        Bundle bundle = new Bundle();
			bundle.putInt("totalAciertos", Integer.parseInt(aciertos.getText().toString()));
			bundle.putInt("juego", 4);

			bundle.putInt("limitepuntos", limitepuntos);
			bundle.putBoolean("finishCorrecto", true);

	        fragment.setArguments(bundle);
			p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();

	    }catch(Exception e){

	    }
	    

	}

	
	/**
	 * A player already released by a completion listener makes isPlaying throw
	 * IllegalStateException; the catch still releases it.
	 */
	public void stopSounds() {
		try {			
			if(speachSounds.isPlaying()) {
				speachSounds.stop();
			}
			speachSounds.release();
		} catch(IllegalStateException e) {
			if(speachSounds != null){
				speachSounds.release();
			}
		}
	}
	
	/**
	 * The first true call creates two endless linear full-turn animators; later true calls resume
	 * them. false pauses both, so it needs a prior true call. Pause and resume exist only from API
	 * 19 (KITKAT), so older devices keep the needles spinning.
	 */
	@SuppressLint("NewApi")
	private void startAnimationAgujas(boolean start){
		if(start){

			if(animRotationAguja1 == null){
				animRotationAguja1 = ObjectAnimator.ofFloat(aguja2, "rotation", 0f, 360f).setDuration(timeAguja2);
				animRotationAguja1.setInterpolator(new LinearInterpolator());
				animRotationAguja1.setRepeatCount(ValueAnimator.INFINITE);
				animRotationAguja1.setRepeatMode(ValueAnimator.RESTART);
				animRotationAguja1.start();
			} else {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					animRotationAguja1.resume();
				}
			}

			if(animRotationAguja2 == null){
				animRotationAguja2 = ObjectAnimator.ofFloat(aguja1, "rotation", 0f, 360f).setDuration(timeAguja1);
				animRotationAguja2.setInterpolator(new LinearInterpolator());
				animRotationAguja2.setRepeatCount(ValueAnimator.INFINITE);
				animRotationAguja2.setRepeatMode(ValueAnimator.RESTART);
				animRotationAguja2.start();
			} else {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					animRotationAguja2.resume();
				}
			}

		} else{

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				animRotationAguja1.pause();
				animRotationAguja2.pause();
			}
		}
	}

	/**
	 * Tears down everything this fragment started: blink callbacks, drawables, simulation and
	 * countdown timer, so no tick calls finishGame after the view is gone, followed by the speech,
	 * effect and propeller sounds.
	 */
	@Override
	public void onDestroyView() {
	    super.onDestroyView();

	    if (handlerParpadeo != null) {
	    	handlerParpadeo.removeCallbacksAndMessages(null);
	    }

	    if(relTotal != null) {
	    	AppUtils.unbindDrawables(relTotal);
	    }
	    	    
	    if (inicialitzat && mSimulationView != null) {    	
	    	mSimulationView.finishSimulation();
	    }

	    cancelTimers();
	    
	    p.cleanup();

	    try{
			if(speachSounds != null && speachSounds.isPlaying()) {
				speachSounds.stop();
			}
			if(speachSounds != null) {
				speachSounds.release();
			}
		}catch(Exception e){
			if(speachSounds != null){
				speachSounds.release();
			}
		}

	    try{
			if(fxSounds != null){
				fxSounds.stopReleaseSound();
			}
		}catch(Exception e){}

	    try{
	    	if(fxElice != null && fxElice.isPlaying()) {
				fxElice.stop();
			}
			if(fxElice != null) {
				fxElice.release();
			}
		}catch(Exception e){
			if(fxElice != null){
				fxElice.release();
			}
		}

	}
	
	public int getPixelsfromDp(float dp) {
	    Resources r = getResources();
	    // Adding 0.5 before the int cast rounds to the nearest pixel, so 3 dp at density 1.5 gives
	    // 4.5 + 0.5 = 5 px.
	    int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
	    return px;
	}

}

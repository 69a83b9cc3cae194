/*
 * Runs a timed two-phase game inside a support Fragment. Once relTotal has been laid out, an intro
 * clip or a tap starts a 60-second bar and two spinning needles. In the first phase the player
 * matches MaletaView objects by equal non-zero tags, and each match flies away and unlocks the
 * next pair through a spoken instruction. After four matches the timer is held while the second
 * phase is introduced, then three rounds ask for the right glowing item of a group, each round
 * chained 1300 ms after the previous answer. One MediaPlayer field is released and recreated for
 * every clip, and most steps advance from its completion callbacks, so with volume off or a null
 * player the same steps run at once. A background Timer advances the bar every 100 ms, and
 * finishGame, guarded by a flag, hands the text score plus a time bonus to the end-of-game
 * fragment.
 */
package com.brilazo.puleva_libro2.Juego1;

import static com.brilazo.pack.AppUtils.prefsPuleva;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewAnimator;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.Juego1.MaletaView.OnEndAnimationListener;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.sounds.SoundManagerFfx;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so every object view can share one handler. onClick branches on
 * fases: taps go to pair matching in the first phase and to group answers in the second.
 */
public class Juego1_LaMaleta extends Fragment implements OnClickListener {

	/**
	 * Host activity, cast once in onCreateView. Music, tracking, preferences and every fragment
	 * transaction in this class go through it.
	 */
	MainActivity p;
	View view;
	/**
	 * Self reference so anonymous listeners and callbacks can register this fragment as the click
	 * listener without qualifying this.
	 */
	Juego1_LaMaleta juego1;
	/**
	 * Guards the one-time layout setup and is also checked by the delayed error reset in onClick.
	 * It turns false when the player restarts or exits from the pause popup, so that reset then
	 * leaves the views alone.
	 */
	boolean isVisible = false;

	RelativeLayout relTotal, relItems, relseries, rel_screens;

	ImageView aguja1, aguja2, screen_parejas, screen_grupos, btn_pause;

	ViewAnimator viewAnimator1;

	/**
	 * Clickable objects. initFase1 gives each one a tag that decides what it can match, plus its
	 * normal, glow, OK and error images.
	 */
	MaletaView calcetines1, calcetines2, sarten, bufanda, gorro, guantes, reloj1, reloj2, patin1, patin2,
			walkie1, walkie2, gorra, bate, pelota, camara, gafas, linterna, aletas, libro, maleta;

	/**
	 * Overlay views for the second phase. The four of the sarten group are visible from the start,
	 * while the other eight start invisible and are revealed round by round.
	 */
	MaletaView pelota_glow, bate_glow, gorra_glow, camara_glow, gafas_glow, aletas_glow, linterna_glow,
			libro_glow, bufanda_glow, gorro_glow, sarten_glow, guantes_glow;

	OutlineTextView aciertos;
	// Variables Progress Bar
	SeekBar counterTime;
	// Valores progeress bar (0 = 0 secs & 600 = 60 secs) en décimas de seg
	int progress=0, timeMaxSegons=60;
	/**
	 * True only between startCrono and a time-out or teardown. The timer task skips ticks while it
	 * is false, and onPause and onResume stash and restore it through countingBeforePause.
	 */
	boolean isCounting=false; 
	private boolean countingBeforePause = false;
	/**
	 * Replaced by a fresh Timer in startCrono, then cancelled and nulled in cancelTimers.
	 */
	Timer myTimer = new Timer();

	/**
	 * Milliseconds per full turn: aguja1 turns once per second and aguja2 once every two seconds.
	 */
	int timeAguja1 = 1000, timeAguja2 = 2000;

	/**
	 * animRotationAguja1 drives aguja2 and animRotationAguja2 drives aguja1. Both stay null until
	 * the first startAnimationAgujas(true).
	 */
	@SuppressLint("NewApi")
	ObjectAnimator animRotationAguja1, animRotationAguja2;

	// Variables Juego
	int totalparellas = 4, totalOcultos=3, numocultos=0, numparellas=0;
	/**
	 * First view picked in the current attempt. Null means the next tap starts a new attempt.
	 */
	MaletaView tipoparella= null;
	/**
	 * Drawable the first pick showed before it glowed. It is cleared together with tipoparella.
	 */
	Drawable parellanormal=null;

	// Variables Fases
	int fases = 0, serie = 0;
	
	// Variables Sonidos
	MediaPlayer speachSounds = new MediaPlayer();
	/**
	 * Effects player for taps, errors and flights. onCreateView initialises it with the activity
	 * before any effect can play.
	 */
	private SoundManagerFfx fxSounds = new SoundManagerFfx();

	// Variables Controles
	private boolean isPaused = false;

	/**
	 * Threshold handed unchanged to the end-of-game fragment in its arguments.
	 */
	int limitepuntos = 90;

	SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.juego1_main, container, false);
		// The cast assumes the fragment is hosted by MainActivity, and later code calls its custom
		// methods through p.
		p = (MainActivity) getActivity();
		
		p.setVisibilityBarraButtons();
		p.setInHome(false);

		p.trackPage("LaMaleta");
		
		// Stores this preference flag as false each time the game screen is created.
		prefsPuleva.edit().putBoolean("locucionJuego1", false).commit();
		// Starts this game's background music with the stored volume setting, which defaults to
		// on.
		p.playMusicGame(1, p.getAppUtils().getSharedPreferences().getBoolean("volumen", true), false);

		juego1 = this;
		aguja1 = (ImageView) view.findViewById(R.id.aguja1);
		aguja2 = (ImageView) view.findViewById(R.id.aguja2);
		relTotal = (RelativeLayout) view.findViewById(R.id.reltotal);
		relItems = (RelativeLayout) view.findViewById(R.id.relItems);
		rel_screens = (RelativeLayout) view.findViewById(R.id.rel_screens);
		screen_parejas = (ImageView) view.findViewById(R.id.screen_parejas);
		screen_grupos = (ImageView) view.findViewById(R.id.screen_grupos);
		btn_pause = (ImageView) view.findViewById(R.id.btn_pause);
		aciertos = (OutlineTextView) view.findViewById(R.id.aciertos);
		aciertos.setTypeface(p.getAppUtils().getTipoGrobold());		
		// The score lives only in this text. Every hit parses it back with Integer.parseInt, so it
		// must always hold a plain integer.
		aciertos.setText("0");		

		// Pausing sets isPaused, which freezes the timer task, and disables every control under
		// relTotal; the popup's continue button undoes both. startFase2 also sets isPaused, so
		// this button does nothing until the second-phase intro clears it.
		btn_pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPaused) {
					AppUtils.disableEnableControls(false, relTotal);
					isPaused = true;
					startAnimationAgujas(false);

					// The player may already be released, so the exception is ignored.
					try {
						speachSounds.pause();
					} catch (Exception e) {
					}
					showPopupPause();
				}
			}
		});

		counterTime = (SeekBar) view.findViewById(R.id.countertime);
		counterTime.setClickable(false);
		// Consuming every touch keeps the bar read-only. performClick is still called, as the
		// framework's accessibility checks expect from touch listeners.
		counterTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				return true;
			}
		});

		// Setup waits for the first layout pass so relTotal has real width and height. OcultarView
		// later uses those sizes to compute flight paths.
		relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The listener can fire more than once before it is removed, so isVisible makes
				// the setup run once.
				if (!isVisible) {
					isVisible = true;

					Log.i("screen", "onCreateView: Height" + AppUtils.screenHeight);// Pantalla
					Log.i("screen", "onCreateView: Width" + AppUtils.screenWidth);// Pantalla
					Log.i("screen", "onCreateView: reltotalHeight" + relTotal.getHeight());
					Log.i("screen", "onCreateView: reltotalWidth" + relTotal.getWidth());

					AsignarValoresParejas();

					// The removal method was renamed in API 16, so devices below that level use
					// the older, deprecated name.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}

			}
		});
		
		// Must run before the first playSoundNotReadyWithVolume call, which the first tap can
		// trigger.
		fxSounds.initSounds(p, 2);
		
		return view;
	}

	@Override
	public void onPause() {

		super.onPause();
		// Remembers whether the clock was counting so onResume restarts it only in that case. The
		// Timer thread keeps firing, but it ignores ticks while isCounting is false.
		countingBeforePause = isCounting;
		isCounting = false;
		try {
			// The player may be released already; any exception is ignored.
			speachSounds.pause();
		} catch (Exception e) {

		}

	}

	@Override
	public void onResume() {

		super.onResume();
		// A game that was paused by the popup stays frozen, because isPaused is not touched here.
		if (countingBeforePause) {
			isCounting = true;
		}
		try {
			// Resumes speech unless it is within 100 ms of its end, so a finished clip is not
			// replayed. Calling this on a released player throws, and the exception is ignored.
			if (speachSounds.getCurrentPosition() <speachSounds.getDuration()-100){
				speachSounds.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Entry to the first phase. It shows the intro screen and either plays the intro clip, whose
	 * completion calls finishLocucionInicio, or waits for a tap that does the same.
	 */
	private void AsignarValoresParejas() {
		Log.v("Maleta", "AsignarValoresParejas");
		// fases 1 makes onClick send taps to GestionarParella.
		fases = 1;

		maleta = (MaletaView) view.findViewById(R.id.maleta);
		rel_screens.setVisibility(View.VISIBLE);
		screen_parejas.setVisibility(View.VISIBLE);

		// On the very first run the flag is stored and no tap handler is attached, so the intro
		// cannot be skipped. On later runs a tap on the screen skips it.
		if (!p.getAppUtils().getSharedPreferences().getBoolean("firstLocucionMaleta", false)) {
			p.getAppUtils().getSharedPreferences().edit().putBoolean("firstLocucionMaleta", true).commit();
		} else {
			rel_screens.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishLocucionInicio();
				}
			});
		}

		if (prefsPuleva.getBoolean("volumen", true)){
			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_intro);
			if (speachSounds != null) {
				// isPlayingSound blocks error speech while the intro plays.
				isPlayingSound = true;
				speachSounds.start();
				speachSounds.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.release();
						} catch (Exception e) {
						}
						isPlayingSound = false;

						finishLocucionInicio();
					}
				});
			}
		}else{
			// With volume off no clip ends the intro, so a tap handler is attached whatever the
			// first-run flag says.
			rel_screens.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishLocucionInicio();
				}
			});
		}
	}

	/**
	 * Ends the intro, whether a tap or the clip's end triggered it. It then starts the clock and
	 * hands over to the first instruction clip.
	 */
	private void finishLocucionInicio() {
		Log.v("Maleta", "finishLocucionInicio");
		// Stop-and-release step used before each new clip. isPlaying throws IllegalStateException
		// on a player that is already released, and the catch still calls release.
		try {
			if(speachSounds.isPlaying()){
				speachSounds.stop();
			}
			speachSounds.release();
		} catch (IllegalStateException e) {
			if(speachSounds!=null){
				speachSounds.release();
			}
		}
		isPlayingSound = false;

		// The bar counts tenths of a second: 60 s × 10 gives 600 steps, one per 100 ms timer tick.
		counterTime.setMax(timeMaxSegons* 10);
		counterTime.setProgress(0);
		progress=0;
		// The clock starts here, so the first instruction clip already uses up game time.
		startCrono();

		rel_screens.setVisibility(View.GONE);
		screen_parejas.setVisibility(View.GONE);


		startLocucionObligatoria1();

	}
	/**
	 * True while a spoken clip owns speachSounds. The error-speech paths skip their clip while it
	 * is set, so they never cut into instructions.
	 */
	boolean isPlayingSound = false;
	/**
	 * Plays the first pair's instruction clip, and initFase1 runs when it ends. With volume off or
	 * a null player, initFase1 runs at once.
	 */
	private void startLocucionObligatoria1() {
		Log.v("Maleta", "startLocucionObligatoria1");

		if (prefsPuleva.getBoolean("volumen", true)) {
			try {
				if(speachSounds.isPlaying()){
					speachSounds.stop();
				}
				speachSounds.release();
			} catch (IllegalStateException e) {
				if(speachSounds!=null){
					speachSounds.release();
				}
			}
			isPlayingSound = false;
			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_1);
			if (speachSounds!=null){
				speachSounds.start();
				isPlayingSound = true;
				speachSounds.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.release();
						} catch (Exception e) {
						}
						isPlayingSound = false;
						initFase1();
					}
				});
			}else{
				initFase1();
			}

		}else{
			initFase1();
		}

	}
	/**
	 * Binds every object view and sets its click handler, images and match tag. Only the two
	 * calcetines share a non-zero tag (1), so they are the only pair that can match at first; the
	 * Asignar methods hand out the later tags.
	 */
	private void initFase1() {
		Log.v("Maleta", "initFase1");
		isPlayingSound=false;

		calcetines1 = (MaletaView) view.findViewById(R.id.obj_calcetin_01);
		calcetines1.setOnClickListener(juego1);
		// Both views carry tag 1, and GestionarParella accepts two different views with the same
		// non-zero tag.
		calcetines1.setTag(1);
		calcetines1.setGlow(R.drawable.juego1_obj_calcetin_01_glow);
		calcetines1.setGlow_error(R.drawable.juego1_obj_calcetin_01_glow_error);
		calcetines1.setGlow_ok(R.drawable.juego1_obj_calcetin_01_glow_ok);
		calcetines1.setNormal(R.drawable.juego1_obj_calcetin_01);

		calcetines2 = (MaletaView) view.findViewById(R.id.obj_calcetin_02);
		calcetines2.setOnClickListener(juego1);
		calcetines2.setTag(1);
		calcetines2.setGlow(R.drawable.juego1_obj_calcetin_02_glow);
		calcetines2.setGlow_error(R.drawable.juego1_obj_sock_02_glow_error);
		calcetines2.setGlow_ok(R.drawable.juego1_obj_calcetin_02_glow_ok);
		calcetines2.setNormal(R.drawable.juego1_obj_calcetin_02);

		reloj1 = (MaletaView) view.findViewById(R.id.obj_reloj_01);
		// Tag 0 never matches in GestionarParella. The reloj, patin and walkie pairs keep it until
		// their own instruction clip finishes.
		reloj1.setTag(0);
		reloj1.setOnClickListener(juego1);
		reloj1.setGlow(R.drawable.juego1_obj_reloj_01_glow);
		reloj1.setGlow_error(R.drawable.juego1_obj_reloj_01_glow_error);
		reloj1.setGlow_ok(R.drawable.juego1_obj_reloj_01_glow_ok);
		reloj1.setNormal(R.drawable.juego1_obj_reloj_01);

		reloj2 = (MaletaView) view.findViewById(R.id.obj_reloj_02);
		reloj2.setTag(0);
		reloj2.setOnClickListener(juego1);
		reloj2.setGlow(R.drawable.juego1_obj_reloj_02_glow);
		reloj2.setGlow_error(R.drawable.juego1_obj_reloj_02_glow_error);
		reloj2.setGlow_ok(R.drawable.juego1_obj_reloj_02_glow_ok);
		reloj2.setNormal(R.drawable.juego1_obj_reloj_02);

		patin1 = (MaletaView) view.findViewById(R.id.obj_patin_01);
		patin1.setTag(0);
		patin1.setOnClickListener(juego1);
		patin1.setGlow(R.drawable.juego1_obj_patin_01_glow);
		patin1.setGlow_error(R.drawable.juego1_obj_patin_01_glow_error);
		patin1.setGlow_ok(R.drawable.juego1_obj_patin_01_glow_ok);
		patin1.setNormal(R.drawable.juego1_obj_patin_01);

		patin2 = (MaletaView) view.findViewById(R.id.obj_patin_02);
		patin2.setTag(0);
		patin2.setOnClickListener(juego1);
		patin2.setGlow(R.drawable.juego1_obj_patin_02_glow);
		patin2.setGlow_error(R.drawable.juego1_obj_patin_02_glow_error);
		patin2.setGlow_ok(R.drawable.juego1_obj_patin_02_glow_ok);
		patin2.setNormal(R.drawable.juego1_obj_patin_02);

		walkie1 = (MaletaView) view.findViewById(R.id.obj_walkie_01);
		walkie1.setTag(0);
		walkie1.setOnClickListener(juego1);
		walkie1.setGlow(R.drawable.juego1_obj_walkie_01_glow);
		walkie1.setGlow_error(R.drawable.juego1_obj_walkie_01_glow_error);
		walkie1.setGlow_ok(R.drawable.juego1_obj_walkie_01_glow_ok);
		walkie1.setNormal(R.drawable.juego1_obj_walkie_01);

		walkie2 = (MaletaView) view.findViewById(R.id.obj_walkie_02);
		walkie2.setTag(0);
		walkie2.setOnClickListener(juego1);
		walkie2.setGlow(R.drawable.juego1_obj_walkie_glow);
		walkie2.setGlow_error(R.drawable.juego1_obj_walkie_02_glow_error);
		walkie2.setGlow_ok(R.drawable.juego1_obj_walkie_02_glow_ok);
		walkie2.setNormal(R.drawable.juego1_obj_walkie);

		// The objects from here to libro keep tag 0 for the whole game, so picking them in the
		// first phase always counts as an error. They take part only as groups in the second
		// phase.
		bufanda = (MaletaView) view.findViewById(R.id.obj_bufanda);
		bufanda.setOnClickListener(juego1);
		bufanda.setTag(0);
		bufanda.setGlow(R.drawable.juego1_obj_bufanda_glow);
		bufanda.setGlow_error(R.drawable.juego1_obj_bufanda_glow_error);
		bufanda.setGlow_ok(R.drawable.juego1_obj_bufanda_glow_ok);
		bufanda.setNormal(R.drawable.juego1_obj_bufanda);

		gorro = (MaletaView) view.findViewById(R.id.obj_gorro_navidad);
		gorro.setTag(0);
		gorro.setGlow(R.drawable.juego1_obj_gorro_navidad_glow);
		gorro.setGlow_error(R.drawable.juego1_obj_gorro_n_glow_error);
		gorro.setGlow_ok(R.drawable.juego1_obj_gorro_n_glow_ok);
		gorro.setNormal(R.drawable.juego1_obj_gorro_navidad);
		gorro.setOnClickListener(juego1);

		guantes = (MaletaView) view.findViewById(R.id.obj_guantes);
		guantes.setTag(0);
		guantes.setOnClickListener(juego1);
		guantes.setGlow(R.drawable.juego1_obj_guantes_glow);
		guantes.setGlow_error(R.drawable.juego1_obj_guante_glow_error);
		guantes.setGlow_ok(R.drawable.juego1_obj_guante_glow_ok);
		guantes.setNormal(R.drawable.juego1_obj_guantes);

		sarten = (MaletaView) view.findViewById(R.id.obj_sarten);
		sarten.setTag(0);
		sarten.setOnClickListener(juego1);
		sarten.setGlow(R.drawable.juego1_obj_sarten_glow);
		sarten.setGlow_error(R.drawable.juego1_obj_sarten_glow_error);
		sarten.setGlow_ok(R.drawable.juego1_obj_sarten_glow_ok);
		sarten.setNormal(R.drawable.juego1_obj_sarten);

		gorra = (MaletaView) view.findViewById(R.id.obj_gorro);
		gorra.setTag(0);
		gorra.setOnClickListener(juego1);
		gorra.setGlow(R.drawable.juego1_obj_gorro_glow);
		gorra.setGlow_error(R.drawable.juego1_obj_gorro_glow_error);
		gorra.setGlow_ok(R.drawable.juego1_obj_gorro_glow_ok);
		gorra.setNormal(R.drawable.juego1_obj_gorro);

		bate = (MaletaView) view.findViewById(R.id.obj_bate);
		bate.setTag(0);
		bate.setOnClickListener(juego1);
		bate.setGlow(R.drawable.juego1_obj_bate_glow);
		bate.setGlow_error(R.drawable.juego1_obj_bate_glow_error);
		bate.setGlow_ok(R.drawable.juego1_obj_bate_glow_ok);
		bate.setNormal(R.drawable.juego1_obj_bate);

		pelota = (MaletaView) view.findViewById(R.id.obj_pelota_baseball);
		pelota.setTag(0);
		pelota.setOnClickListener(juego1);
		pelota.setGlow(R.drawable.juego1_obj_pelota_baseball_glow);
		pelota.setGlow_error(R.drawable.juego1_obj_ball_base_glow_error);
		pelota.setGlow_ok(R.drawable.juego1_obj_ball_base_glow_ok);
		pelota.setNormal(R.drawable.juego1_obj_pelota_baseball);

		camara = (MaletaView) view.findViewById(R.id.obj_camara);
		camara.setTag(0);
		camara.setOnClickListener(juego1);
		camara.setGlow(R.drawable.juego1_obj_camara_glow);
		camara.setGlow_error(R.drawable.juego1_obj_camara_glow_error);
		camara.setGlow_ok(R.drawable.juego1_obj_camara_glow_ok);
		camara.setNormal(R.drawable.juego1_obj_camara);

		gafas = (MaletaView) view.findViewById(R.id.obj_gafas);
		gafas.setTag(0);
		gafas.setOnClickListener(juego1);
		gafas.setGlow(R.drawable.juego1_obj_gafas_glow);
		gafas.setGlow_error(R.drawable.juego1_obj_gafas_glow_error);
		gafas.setGlow_ok(R.drawable.juego1_obj_gafas_glow_ok);
		gafas.setNormal(R.drawable.juego1_obj_gafas);

		aletas = (MaletaView) view.findViewById(R.id.obj_aletas);
		aletas.setTag(0);
		aletas.setOnClickListener(juego1);
		aletas.setGlow(R.drawable.juego1_obj_aletas_glow);
		aletas.setGlow_error(R.drawable.juego1_obj_aleta_glow_error);
		aletas.setGlow_ok(R.drawable.juego1_obj_aleta_glow_ok);
		aletas.setNormal(R.drawable.juego1_obj_aletas);

		linterna = (MaletaView) view.findViewById(R.id.obj_linterna);
		linterna.setTag(0);
		linterna.setOnClickListener(juego1);
		linterna.setGlow(R.drawable.juego1_obj_linterna_glow);
		linterna.setGlow_error(R.drawable.juego1_obj_linterna_glow_error);
		linterna.setGlow_ok(R.drawable.juego1_obj_linterna_glow_ok);
		linterna.setNormal(R.drawable.juego1_obj_linterna);

		libro = (MaletaView) view.findViewById(R.id.obj_libro);
		libro.setTag(0);
		libro.setOnClickListener(juego1);
		libro.setGlow(R.drawable.juego1_obj_libro_glow);
		libro.setGlow_error(R.drawable.juego1_obj_libro_glow_error);
		libro.setGlow_ok(R.drawable.juego1_obj_libro_glow_ok);
		libro.setNormal(R.drawable.juego1_obj_libro);

		// GLOWS
		bufanda_glow = (MaletaView) view.findViewById(R.id.obj_bufanda_glow);
		// These four overlays stay visible and clickable from the start. In the first phase their
		// tag 0 makes any tap on them an error, and in the second phase sarten_glow is round 1's
		// correct answer.
		bufanda_glow.setTag(0);
		bufanda_glow.setOnClickListener(juego1);
		bufanda_glow.setGlow(R.drawable.juego1_obj_bufanda_glow);
		bufanda_glow.setGlow_error(R.drawable.juego1_obj_bufanda_glow_error);

		gorro_glow = (MaletaView) view.findViewById(R.id.obj_gorro_navidad_glow);
		gorro_glow.setTag(0);
		gorro_glow.setOnClickListener(juego1);
		gorro_glow.setGlow(R.drawable.juego1_obj_gorro_navidad_glow);
		gorro_glow.setGlow_error(R.drawable.juego1_obj_gorro_n_glow_error);

		guantes_glow = (MaletaView) view.findViewById(R.id.obj_guantes_glow);
		guantes_glow.setTag(0);
		guantes_glow.setOnClickListener(juego1);
		guantes_glow.setGlow(R.drawable.juego1_obj_guante_glow_ok);
		guantes_glow.setGlow_error(R.drawable.juego1_obj_guante_glow_error);

		sarten_glow = (MaletaView) view.findViewById(R.id.obj_sarten_glow);
		sarten_glow.setTag(0);
		sarten_glow.setOnClickListener(juego1);
		sarten_glow.setGlow(R.drawable.juego1_obj_sarten_glow);
		sarten_glow.setGlow_error(R.drawable.juego1_obj_sarten_glow_error);

		gorra_glow = (MaletaView) view.findViewById(R.id.obj_gorro_glow);
		gorra_glow.setTag(0);
		// This overlay and the next seven start hidden with no click handler. FadeOut and
		// MostrarView bring them in during later rounds.
		gorra_glow.setVisibility(View.INVISIBLE);
		gorra_glow.setGlow(R.drawable.juego1_obj_gorro_glow);
		gorra_glow.setGlow_error(R.drawable.juego1_obj_gorro_glow_error);

		bate_glow = (MaletaView) view.findViewById(R.id.obj_bate_glow);
		bate_glow.setTag(0);
		bate_glow.setVisibility(View.INVISIBLE);
		bate_glow.setGlow(R.drawable.juego1_obj_bate_glow);
		bate_glow.setGlow_error(R.drawable.juego1_obj_bate_glow_error);

		pelota_glow = (MaletaView) view.findViewById(R.id.obj_pelota_baseball_glow);
		pelota_glow.setTag(0);
		pelota_glow.setVisibility(View.INVISIBLE);
		pelota_glow.setGlow(R.drawable.juego1_obj_pelota_baseball_glow);
		pelota_glow.setGlow_error(R.drawable.juego1_obj_ball_base_glow_error);

		camara_glow = (MaletaView) view.findViewById(R.id.obj_camara_glow);
		camara_glow.setTag(0);
		camara_glow.setVisibility(View.INVISIBLE);
		camara_glow.setGlow(R.drawable.juego1_obj_camara_glow);
		camara_glow.setGlow_error(R.drawable.juego1_obj_camara_glow_error);

		gafas_glow = (MaletaView) view.findViewById(R.id.obj_gafas_glow);
		gafas_glow.setTag(0);
		gafas_glow.setVisibility(View.INVISIBLE);
		gafas_glow.setGlow(R.drawable.juego1_obj_gafas_glow);
		gafas_glow.setGlow_error(R.drawable.juego1_obj_gafas_glow_error);

		aletas_glow = (MaletaView) view.findViewById(R.id.obj_aletas_glow);
		aletas_glow.setTag(0);
		aletas_glow.setVisibility(View.INVISIBLE);
		aletas_glow.setGlow(R.drawable.juego1_obj_aletas_glow);
		aletas_glow.setGlow_error(R.drawable.juego1_obj_aleta_glow_error);

		linterna_glow = (MaletaView) view.findViewById(R.id.obj_linterna_glow);
		linterna_glow.setTag(0);
		linterna_glow.setVisibility(View.INVISIBLE);
		linterna_glow.setGlow(R.drawable.juego1_obj_linterna_glow);
		linterna_glow.setGlow_error(R.drawable.juego1_obj_linterna_glow_error);

		libro_glow = (MaletaView) view.findViewById(R.id.obj_libro_glow);
		libro_glow.setTag(0);
		libro_glow.setVisibility(View.INVISIBLE);
		libro_glow.setGlow(R.drawable.juego1_obj_libro_glow);
		libro_glow.setGlow_error(R.drawable.juego1_obj_libro_glow_error);

	}

	

	/**
	 * Runs after the first match lands. It plays two clips in sequence and only then gives the
	 * patin views tag 2 and reopens selection, so the pair cannot be matched during the
	 * instructions; enableGestionParella has stayed false since the matching tap.
	 */
	void AsignarPatines() {
		Log.v("Maleta", "AsignarPatines");

		if (prefsPuleva.getBoolean("volumen", true)) {
			try {
				if(speachSounds.isPlaying()){
					speachSounds.stop();
				}
				speachSounds.release();
			} catch (IllegalStateException e) {
				if(speachSounds!=null){
					speachSounds.release();
				}
			}
			isPlayingSound = false;

			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_19);
			if (speachSounds != null) {
				speachSounds.start();
				isPlayingSound = true;
				speachSounds.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.release();
						} catch (Exception e) {
						}

						// The second clip is created inside the first clip's completion callback,
						// which reuses the same field.
						speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_2);
						if (speachSounds!=null){
							speachSounds.start();
							speachSounds.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										mp.release();
									} catch (Exception e) {
									}
									patin1.setTag(2);
									patin2.setTag(2);
									isPlayingSound = false;

									enableGestionParella = true;
								}
							});
						}
					}
				});
			}else{
				// Without a player the tags and the unlock apply at once, so play continues
				// silently.
				patin1.setTag(2);
				patin2.setTag(2);
				isPlayingSound = false;

				enableGestionParella = true;
			}
		}else{
			patin1.setTag(2);
			patin2.setTag(2);
			isPlayingSound = false;

			enableGestionParella = true;
		}
	}

	/**
	 * Same flow for the walkie pair with a single clip: once it ends, the pair gets tag 3 and
	 * selection reopens.
	 */
	void AsignarWalkies() {
		Log.v("Maleta", "AsignarWalkies");

		if (prefsPuleva.getBoolean("volumen", true)) {
			try {
				if(speachSounds.isPlaying()){
					speachSounds.stop();
				}
				speachSounds.release();
			} catch (IllegalStateException e) {
				if(speachSounds!=null){
					speachSounds.release();
				}
			}
			isPlayingSound = false;

			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_3);
			if (speachSounds != null) {
				speachSounds.start();
				isPlayingSound = true;
				speachSounds.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.release();
						} catch (Exception e) {
						}
						walkie1.setTag(3);
						walkie2.setTag(3);
						isPlayingSound = false;

						enableGestionParella = true;
					}
				});
			}else{
				walkie1.setTag(3);
				walkie2.setTag(3);
				isPlayingSound = false;
				enableGestionParella = true;
			}
		}else{
			walkie1.setTag(3);
			walkie2.setTag(3);
			isPlayingSound = false;
			enableGestionParella = true;
		}

	}

	/**
	 * Same two-clip flow for the reloj pair, which gets tag 4. This is the last pair before the
	 * second phase.
	 */
	void AsignarDespertadores() {
		Log.v("Maleta", "AsignarDespertadores");
		if (prefsPuleva.getBoolean("volumen", true)) {
			try {
				if(speachSounds.isPlaying()){
					speachSounds.stop();
				}
				speachSounds.release();
			} catch (IllegalStateException e) {
				if(speachSounds!=null){
					speachSounds.release();
				}
			}
			isPlayingSound = false;

			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_20);
			if (speachSounds != null) {
				speachSounds.start();
				isPlayingSound = true;
				speachSounds.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.release();
						} catch (Exception e) {
						}

						speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_4);
						if (speachSounds!=null){
							speachSounds.start();
							speachSounds.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										mp.release();
									} catch (Exception e) {
									}
									reloj1.setTag(4);
									reloj2.setTag(4);
									isPlayingSound = false;
									enableGestionParella = true;
								}
							});
						}
					}
				});
			}else{
				reloj1.setTag(4);
				reloj2.setTag(4);
				isPlayingSound = false;
				enableGestionParella = true;
			}
		}else{
			reloj1.setTag(4);
			reloj2.setTag(4);
			isPlayingSound = false;
			enableGestionParella = true;
		}
	}

	/**
	 * Despite its name, it hides the view instantly. A zero-length alpha animation from 1 to 0
	 * with fillAfter leaves it drawn fully transparent while onAnimationStart makes it VISIBLE. It
	 * stays that way until MostrarView starts a new animation on it.
	 */
	void FadeOut(final MaletaView v) {
		v.setVisibility(View.INVISIBLE);

		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setFillAfter(true);
		animation.setDuration(0);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		v.startAnimation(animation);
	}
	/**
	 * Lets the two flights of a match, or the three of a group, play the flight sound only once.
	 * The flag clears 300 ms after the sound starts.
	 */
	boolean playingFlyObjectsSound = false;

	/**
	 * Sends a view along a curve while spinning it twice (720°) over 1300 ms. finishImage marks
	 * the one flight per match whose arrival advances the first phase.
	 */
	void OcultarView(View view, final boolean finishImage) {

		if (!playingFlyObjectsSound) {
			playingFlyObjectsSound = true;
			fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_giro_objetos, 100);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					playingFlyObjectsSound = false;
				}
			}, 300);
		}

		// Example: relTotal 1000×600 with a view at left 100, top 200, size 80×80. This gives
		// 550−80−100 = 370 across and 540−80−200 = 260 down, the offset from the view's top-left
		// to a spot whose bottom-right sits at 55% width and 90% height.
		int diferenciaAncho = (int) ((relTotal.getWidth() * 0.55f) - view.getWidth() - view.getLeft());
		int diferenciaAlto = (int) ((relTotal.getHeight() * 0.9f) - view.getHeight() - view.getTop());

		// Control points sit halfway across and above the start, at −50% and −30% of the view's
		// top, so the path arcs upward first. In the example they are (185, −100) and (185, −60),
		// ending at (370, 260).
		int diferenciaAccu = diferenciaAncho / 2;

		MaletaView nuevaVista = (MaletaView) view;

		if (view.getId() != R.id.obj_bufanda) {
			nuevaVista.addPathPointCurve(diferenciaAccu, (int) -(view.getTop() * 0.5f), diferenciaAccu,
					(int) -(view.getTop() * 0.3f), diferenciaAncho, diferenciaAlto);
		} else {
			// bufanda puts both control points at the full horizontal distance instead of halfway.
			nuevaVista.addPathPointCurve(diferenciaAncho, (int) -(view.getTop() * 0.5f), diferenciaAncho,
					(int) -(view.getTop() * 0.3f), diferenciaAncho, diferenciaAlto);
		}

		nuevaVista.setInitialOrientation(0);
		// The rotation animator runs apart from the view's own path animation. Both last 1300 ms
		// so they end together, and onClick's delayed round changes wait the same 1300 ms.
		ObjectAnimator animacionrotar = ObjectAnimator.ofFloat(nuevaVista, "rotation", 720);
		animacionrotar.setDuration(1300);
		animacionrotar.start();

		nuevaVista.setDuration(1300);
		nuevaVista.setOnEndAnimationListener(new OnEndAnimationListener() {

			@Override
			public void onEndAnimation() {
				Log.i("Serie", "onEndAnimation");

				// Arrivals in the second phase (fases 3) do nothing here; the rounds advance from
				// onClick's delayed runnables instead.
				if (fases == 1) {
					if (finishImage){
						tipoparella = null;
						parellanormal=null;
						// Trace: calcetines land, giving 1 and patines; patines give 2 and
						// walkies; walkies give 3 and relojes; relojes give 4, which no case
						// handles, so the check below ends the phase.
						numparellas++;
						switch (numparellas) {
						case 1:
							AsignarPatines();
							break;
						case 2:
							AsignarWalkies();
							break;
						case 3:
							AsignarDespertadores();
							break;
						default:
							break;
						}
						// All handlers are dropped before startFase2, so no tap is handled while
						// the second phase is introduced.
						if (numparellas == totalparellas) {
							removeAllTouch();
							startFase2();
						}
					}

				}

			}
		});
		nuevaVista.startAllAnimations();
	}
	/**
	 * fases becomes 3 at once, and isPaused freezes both the timer and the pause button until the
	 * second-phase intro sets it back to false.
	 */
	private void startFase2() {
		Log.i("Serie", "startFase2");
		fases = 3;
		isPlayingSound=true;
		inFase2=true;
		isPaused = true;
		startAnimationAgujas(false);

		if (prefsPuleva.getBoolean("volumen", true)) {
			try {
				if(speachSounds.isPlaying()){
					speachSounds.stop();
				}
				speachSounds.release();
			} catch (IllegalStateException e) {
				if(speachSounds!=null){
					speachSounds.release();
				}
			}
			// AsignarValoresSeries runs when this clip ends, or at once with volume off or a null
			// player.
			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_5);
			if (speachSounds != null) {
				speachSounds.start();
				speachSounds.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.release();
						} catch (Exception e) {
						}
						isPlayingSound=false;
						AsignarValoresSeries();
					}
				});
			}else{
				AsignarValoresSeries();
			}

		}else{
			AsignarValoresSeries();
		}

	}
	
	/**
	 * Shows the second-phase screen. The first time with volume on it cannot be skipped and
	 * startLocucionFase2 starts round 1 when its clips end. Otherwise a tap starts round 1
	 * directly, while the same intro clip plays.
	 */
	private void AsignarValoresSeries() {
		try {
			relseries = (RelativeLayout) view.findViewById(R.id.relSeries);
			relseries.setVisibility(View.VISIBLE);
			rel_screens.setVisibility(View.VISIBLE);

			if (!p.getAppUtils().getSharedPreferences().getBoolean("firstLocucionMaleta2", false) && prefsPuleva.getBoolean("volumen", true)) {
				p.getAppUtils().getSharedPreferences().edit().putBoolean("firstLocucionMaleta2", true).commit();
				// Clears the first phase's tap handler so a tap cannot run finishLocucionInicio
				// again.
				rel_screens.setOnClickListener(null);
				screen_grupos.setVisibility(View.VISIBLE);
				startLocucionFase2();
			} else {
				rel_screens.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (prefsPuleva.getBoolean("volumen", true)) {
							try {
								if(speachSounds.isPlaying()){
									speachSounds.stop();
								}
								speachSounds.release();
							} catch (IllegalStateException e) {
								if(speachSounds!=null){
									speachSounds.release();
								}
							}
						}
						// Unpausing restarts the timer ticks, and the needles resume with it.
						isPaused = false;
						startAnimationAgujas(true);

						fases = 3;
						serie = 1;
						rel_screens.setVisibility(View.GONE);
						screen_grupos.setVisibility(View.GONE);

						isPlayingSound = false;
						// Hides the round 2 and 3 overlays at once. Only the four sarten-group
						// overlays are made clickable for round 1.
						FadeOut(camara_glow);
						FadeOut(pelota_glow);
						FadeOut(bate_glow);
						FadeOut(gorra_glow);
						FadeOut(gafas_glow);
						FadeOut(aletas_glow);
						FadeOut(libro_glow);
						FadeOut(linterna_glow);
						isPlayingSound = false;
						bufanda_glow.setOnClickListener(juego1);
						guantes_glow.setOnClickListener(juego1);
						gorro_glow.setOnClickListener(juego1);
						sarten_glow.setOnClickListener(juego1);
					}
				});
				screen_grupos.setVisibility(View.VISIBLE);
				startLocucionFase2();
			}
		} catch (Exception e) {
			finishGame(false);
		}
	}

	/**
	 * Does nothing with volume off. In that case AsignarValoresSeries has attached a tap handler,
	 * which is the only way to start round 1.
	 */
	private void startLocucionFase2() {
		if (prefsPuleva.getBoolean("volumen", true)) {
			try {
				if(speachSounds.isPlaying()){
					speachSounds.stop();
				}
				speachSounds.release();
			} catch (IllegalStateException e) {
				if(speachSounds!=null){
					speachSounds.release();
				}
			}
			isPlayingSound = true;
			// When this clip ends, round 1 starts: timer and needles resume, the later overlays
			// hide, and a second clip plays. The four sarten-group overlays get their click
			// handler only when that second clip ends.
			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_6);
			if (speachSounds != null) {
				speachSounds.start();
				speachSounds.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.release();
						} catch (Exception e) {
						}
						isPaused = false;
						startAnimationAgujas(true);

						fases = 3;
						serie = 1;
						rel_screens.setVisibility(View.GONE);
						screen_grupos.setVisibility(View.GONE);
						speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_8);
						if (speachSounds!=null){
							speachSounds.start();
							speachSounds.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										mp.release();
										bufanda_glow.setOnClickListener(juego1);
										guantes_glow.setOnClickListener(juego1);
										gorro_glow.setOnClickListener(juego1);
										sarten_glow.setOnClickListener(juego1);
									} catch (Exception e) {
									}
									isPlayingSound=false;

								}
							});
						}
						FadeOut(camara_glow);
						FadeOut(pelota_glow);
						FadeOut(bate_glow);
						FadeOut(gorra_glow);
						FadeOut(gafas_glow);
						FadeOut(aletas_glow);
						FadeOut(libro_glow);
						FadeOut(linterna_glow);

					}
				});

			}else{

				// Without a player, round 1 starts immediately with its overlays clickable.
				isPaused = false;
				startAnimationAgujas(true);

				fases = 3;
				serie = 1;
				rel_screens.setVisibility(View.GONE);
				screen_grupos.setVisibility(View.GONE);
				bufanda_glow.setOnClickListener(juego1);
				guantes_glow.setOnClickListener(juego1);
				gorro_glow.setOnClickListener(juego1);
				sarten_glow.setOnClickListener(juego1);

				isPlayingSound = false;
				FadeOut(camara_glow);
				FadeOut(pelota_glow);
				FadeOut(bate_glow);
				FadeOut(gorra_glow);
				FadeOut(gafas_glow);
				FadeOut(aletas_glow);
				FadeOut(libro_glow);
				FadeOut(linterna_glow);

				isPlayingSound=false;
			}
		}

	}
	/**
	 * Selection lock for the first phase. A match leaves it false through the flight and the next
	 * instruction clip, and an error reopens it after 500 ms.
	 */
	boolean enableGestionParella=true;
	/**
	 * Two-tap matching: the first tap highlights and remembers the view, the second compares tags
	 * with ==. That works because setTag boxes small ints through the Integer cache, so equal
	 * values share one object; tags must stay within −128..127. A match needs two different views
	 * with equal, non-zero tags.
	 */
	void GestionarParella(final MaletaView v) {
		if (enableGestionParella){
			enableGestionParella=false;
			if (tipoparella == null) {

				parellanormal=v.getDrawable();
				v.setImageResource(v.getGlow());
				fxSounds.playSoundNotReadyWithVolume(2, R.raw.sfx_seleccion_objeto, 100);
				tipoparella = v;
				enableGestionParella=true;

			} else {
				// Example: calcetines1 then calcetines2, both tag 1, match. Tapping calcetines1
				// twice is the same view, so it is an error. reloj1 then reloj2 before
				// AsignarDespertadores are both tag 0, so that is an error too.
				if (tipoparella.getTag() == v.getTag() && tipoparella != v && !tipoparella.getTag().equals(0) && !v.getTag().equals(0)) {
					v.setImageResource(v.getGlow_ok());
					tipoparella.setImageResource(tipoparella.getGlow_ok());
					// Removing and re-adding a child moves it to the end of relItems, where it
					// draws on top. maleta is re-added last, so it stays above both flying views.
					if (v.getId() == R.id.obj_patin_02 || tipoparella.getId() == R.id.obj_patin_02) {
						relItems.removeView(v);
						relItems.addView(v);
						relItems.removeView(tipoparella);
						relItems.addView(tipoparella);
						relItems.removeView(maleta);
						relItems.addView(maleta);
					}
					fxSounds.playSoundNotReadyWithVolume(2, R.raw.sfx_seleccion_correcta, 100);
					// Each match adds 15 to the score text.
					int textoposicion = Integer.parseInt(aciertos.getText().toString()) + 15;
					aciertos.setText("" + textoposicion);
					// Only the first pick's flight carries finishImage, so each match advances
					// numparellas once.
					OcultarView(v, false);
					OcultarView(tipoparella, true);

				} else {
					if(v instanceof MaletaView){
						v.setImageResource(v.getGlow_error());
					}
					tipoparella.setImageResource(tipoparella.getGlow_error());
					LocucionErrorParella();
					// Error images show for 500 ms before both views return to normal and a new
					// attempt can start.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if(v instanceof MaletaView){
								v.setImageResource(v.getNormal());
							}
							tipoparella.setImageResource(tipoparella.getNormal());
							tipoparella= null;
							parellanormal=null;
							enableGestionParella=true;

						}
					}, 500);
				}
			}
		}
	}

	/**
	 * Starts at 1 so the first error speech comes on the second wrong attempt.
	 */
	int counterInCorrectos=1;
	/**
	 * Always plays the error effect. With volume on it counts errors 1→2, then 3, which resets to
	 * 0 and speaks; after that every third error speaks, unless another clip is playing.
	 */
	void LocucionErrorParella() {

		fxSounds.playSoundNotReadyWithVolume(2, R.raw.sfx_wrong_object, 100);

		if (prefsPuleva.getBoolean("volumen", true)) {
			counterInCorrectos++;
			if (counterInCorrectos == 3){
				counterInCorrectos=0;
				if (!isPlayingSound){
					isPlayingSound=true;
					try{
						int rnd = AppUtils.getRandom(1, 2);
						// The first error clip is picked at random. After that lastErrorParella
						// makes the two clips alternate: 1 leads to the second clip and stores 2,
						// and 2 leads to the first and stores 1.
						if (lastErrorParella == 0) {
							if (rnd == 1) {
								speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_25);
							} else if (rnd == 2) {
								speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_26);
							}
						} else if (lastErrorParella == 1) {
							speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_26);
							rnd = 2;
						} else if (lastErrorParella == 2) {
							speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_25);
							rnd = 1;
						}
						lastErrorParella = rnd;

						if (speachSounds!=null){

							speachSounds.start();
							speachSounds.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										isPlayingSound=false;
										mp.release();
									} catch (Exception e) {
									}

								}
							});		
						}else{
							isPlayingSound=false;
						}
					}catch (Exception e) {
						isPlayingSound=false;
					}								

				}
			}
		}
	}

	/**
	 * Fades a view in over 300 ms. This animation replaces the transparent fill left by FadeOut,
	 * and because it has no fillAfter the view then draws at its normal opacity.
	 */
	void MostrarView(View view) {
		Log.i("mostrar", "mostrar: ");
		AlphaAnimation animacionAppear = new AlphaAnimation(0f, 1f);
		animacionAppear.setDuration(300);
		view.startAnimation(animacionAppear);		
	}

	/**
	 * Second-phase lock. Every accepted tap takes it. It is given back 500 ms after a wrong answer
	 * (only while isVisible) or when the next round's overlays become clickable.
	 */
	boolean enableFase3=true;
	@Override
	public void onClick(View v) {
		Log.i("Serie", "fase: " + fases);
		Log.i("Serie", "id: " + v.getId());

		// Non-MaletaView taps are ignored, and tags decide everything inside GestionarParella.
		if (fases == 1) {
			if (v instanceof MaletaView) {
				Log.i("Fases", "v instanceof MaletaView");
				GestionarParella((MaletaView) v);
			}

		} else if (fases == 3 && enableFase3) {
			enableFase3=false;
			switch (v.getId()) {

			// Correct answer of round 1.
			case R.id.obj_sarten_glow:
				Log.v("Serie", "finishSerie 1");

				// removeAllTouch runs first so no further tap lands during the 1300 ms flight.
				removeAllTouch();
				fxSounds.playSoundNotReadyWithVolume(2, R.raw.sfx_seleccion_correcta, 100);
				// finishImage is false and fases is 3, so these flights do nothing when they
				// arrive.
				OcultarView(bufanda, false);
				OcultarView(guantes, false);
				OcultarView(gorro, false);
				aciertos.setText(""+(Integer.parseInt(aciertos.getText().toString())+15));
				bufanda_glow.setVisibility(View.GONE);
				guantes_glow.setVisibility(View.GONE);
				gorro_glow.setVisibility(View.GONE);
				sarten_glow.setVisibility(View.GONE);
				// Waits as long as the flights so round 2 opens only after they land.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						StartSerie2();					
					}
				}, 1300);
				break;

			// Correct answer of round 2.
			case R.id.obj_camara_glow:
				Log.v("Serie", "finishSerie 2");

				removeAllTouch();
				fxSounds.playSoundNotReadyWithVolume(2, R.raw.sfx_seleccion_correcta, 100);
				OcultarView(gorra, false);
				OcultarView(bate, false);
				OcultarView(pelota, false);
				aciertos.setText(""+(Integer.parseInt(aciertos.getText().toString())+15));
				// setAlpha(0) makes camara and the round 2 overlays transparent; their handlers
				// are already cleared.
				camara.setAlpha(0);
				gorra_glow.setAlpha(0);
				bate_glow.setAlpha(0);
				pelota_glow.setAlpha(0);
				camara_glow.setAlpha(0);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						StartSerie3();					
					}
				}, 1300);
				break;


			// Correct answer of round 3, which ends the game as completed after the flights.
			case R.id.obj_libro_glow:
				removeAllTouch();
				Log.v("Serie", "finishSerie 3");
				fxSounds.playSoundNotReadyWithVolume(2, R.raw.sfx_seleccion_correcta, 100);
				OcultarView(gafas, false);
				OcultarView(aletas, false);
				OcultarView(linterna, false);
				aciertos.setText(""+(Integer.parseInt(aciertos.getText().toString())+15));
				libro.setAlpha(0);
				gafas_glow.setAlpha(0);
				aletas_glow.setAlpha(0);
				linterna_glow.setAlpha(0);
				libro_glow.setAlpha(0);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finishGame(true);					
					}
				}, 1300);
				break;

			default:
				// Any other clickable view in this phase is a MaletaView overlay, so the cast
				// holds.
				final MaletaView glowview = (MaletaView) v;
				glowview.setImageResource(glowview.getGlow_error());
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isVisible) {
							glowview.setImageResource(glowview.getGlow());
							enableFase3=true;
						}
					}
				}, 500);
				fxSounds.playSoundNotReadyWithVolume(2, R.raw.sfx_wrong_object, 100);
				// The counter starts at −1. In round 1 the first error makes it 0 and speaks,
				// errors two and three make it 1 and 2, and the fourth wraps 3 to 0 and speaks
				// again, so speech comes every third error.
				counterErrorFase2++;
				if (counterErrorFase2 == 3){
					counterErrorFase2=0;
				}
				switch (serie) {
				case 1:
					if (prefsPuleva.getBoolean("volumen", true) && counterErrorFase2 == 0) {
						if (!isPlayingSound){
							isPlayingSound=true;
							try{
								speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_30_v2);
								if (speachSounds!=null){

									speachSounds.start();
									speachSounds.setOnCompletionListener(new OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											try {
												isPlayingSound=false;
												mp.release();
											} catch (Exception e) {
											}

										}
									});		
								}else{
									isPlayingSound=false;
								}
							}catch (Exception e) {
								isPlayingSound=false;
							}								

						}
					}
					break;

				// Rounds 2 and 3 leave the speech choice to LocucionError.
				case 2:
					LocucionError(glowview);
					break;

				case 3:
					LocucionError(glowview);
					break;

				default:
					break;
				}
				break;
			}
		}
	}
	/**
	 * Speaks only when the counter is at 0, and bumps it to 1 straight away. With onClick's
	 * increment this gives speech every second error: from 1, the next error makes 2, the one
	 * after wraps 3 to 0 and speaks. The clip is picked at random.
	 */
	private void LocucionError(final MaletaView glowview) {
		if (prefsPuleva.getBoolean("volumen", true)) {
			if (counterErrorFase2 == 0) {
				counterErrorFase2++;
				if (counterErrorFase2 == 3) {
					counterErrorFase2 = 0;
				}
				if (!isPlayingSound){
					isPlayingSound=true;
					try{
						int rnd = AppUtils.getRandom(1, 3);
						if (rnd == 1) {
							speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_25);
						} else if (rnd == 2) {
							speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_sin_miedos_tk_12);
						} else if (rnd == 3) {
							speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_te_la_sabes_tk_13);
						}
						if (speachSounds!=null){

							speachSounds.start();
							speachSounds.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										isPlayingSound=false;
										mp.release();
									} catch (Exception e) {
									}

								}
							});		
						}else{
							isPlayingSound=false;

						}
					}catch (Exception e) {
						isPlayingSound=false;

					}								

				}
			}
		}
	}
	/**
	 * Detaches the handler from every object and overlay view. Each later round re-attaches only
	 * its own four overlays, so earlier objects stay inert.
	 */
	private void removeAllTouch() {
		calcetines1.setOnClickListener(null);
		calcetines2.setOnClickListener(null);
		reloj1.setOnClickListener(null);
		reloj2.setOnClickListener(null);
		patin1.setOnClickListener(null);
		patin2.setOnClickListener(null);
		walkie1.setOnClickListener(null);
		walkie2.setOnClickListener(null);
		bufanda.setOnClickListener(null);
		gorro.setOnClickListener(null);
		sarten.setOnClickListener(null);
		gorra.setOnClickListener(null);
		bate.setOnClickListener(null);
		pelota.setOnClickListener(null);
		camara.setOnClickListener(null);
		gafas.setOnClickListener(null);
		aletas.setOnClickListener(null);
		linterna.setOnClickListener(null);
		libro.setOnClickListener(null);

		bufanda_glow.setOnClickListener(null);
		gorro_glow.setOnClickListener(null);
		guantes_glow.setOnClickListener(null);
		sarten_glow.setOnClickListener(null);

		pelota_glow.setOnClickListener(null);
		bate_glow.setOnClickListener(null);
		gorra_glow.setOnClickListener(null);
		camara_glow.setOnClickListener(null);

		gafas_glow.setOnClickListener(null);
		aletas_glow.setOnClickListener(null);
		linterna_glow.setOnClickListener(null);
		libro_glow.setOnClickListener(null);

	}

	/**
	 * Opens round 2. serie becomes 2 so wrong taps go to LocucionError, the round's four overlays
	 * fade in, and three clips play in a row before the overlays become clickable and enableFase3
	 * reopens.
	 */
	private void StartSerie2() {
		Log.v("Serie", "StartSerie2");
		// Held true across the whole clip chain so error speech cannot overlap it.
		isPlayingSound=true;

		serie = 2;
		if (prefsPuleva.getBoolean("volumen", true)) {
			try {
				if(speachSounds.isPlaying()){
					speachSounds.stop();
				}
				speachSounds.release();
			} catch (IllegalStateException e) {
				if(speachSounds!=null){
					speachSounds.release();
				}
			}
			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_21);if (speachSounds!=null){


				MostrarView(gorra_glow);
				MostrarView(bate_glow);
				MostrarView(pelota_glow);
				MostrarView(camara_glow);;
				speachSounds.start();
				speachSounds.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.release();
							speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_10);
							if (speachSounds!=null){

								speachSounds.start();
								speachSounds.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										try {
											mp.release();
											speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_11);
											if (speachSounds!=null){

												speachSounds.start();
												speachSounds.setOnCompletionListener(new OnCompletionListener() {

													@Override
													public void onCompletion(MediaPlayer mp) {
														try {
															mp.release();
															isPlayingSound=false;
															pelota_glow.setOnClickListener(juego1);
															bate_glow.setOnClickListener(juego1);
															gorra_glow.setOnClickListener(juego1);
															camara_glow.setOnClickListener(juego1);	
															enableFase3=true;
														} catch (Exception e) {
														}

													}
												});		
											}
										} catch (Exception e) {
										}

									}
								});		
							}
						} catch (Exception e) {
						}

					}
				});	
			}else{

				// Without a player the overlays appear and become clickable at once.
				MostrarView(gorra_glow);
				MostrarView(bate_glow);
				MostrarView(pelota_glow);
				MostrarView(camara_glow);
				pelota_glow.setOnClickListener(juego1);
				bate_glow.setOnClickListener(juego1);
				gorra_glow.setOnClickListener(juego1);
				camara_glow.setOnClickListener(juego1);	
				isPlayingSound=false;
				enableFase3=true;
			}
		}else{
			MostrarView(gorra_glow);
			MostrarView(bate_glow);
			MostrarView(pelota_glow);
			MostrarView(camara_glow);
			pelota_glow.setOnClickListener(juego1);
			bate_glow.setOnClickListener(juego1);
			gorra_glow.setOnClickListener(juego1);
			camara_glow.setOnClickListener(juego1);	
			isPlayingSound=false;
			enableFase3=true;
		}
	}

	/**
	 * Same flow as StartSerie2 for round 3, with its own second and third clips. libro_glow is the
	 * correct answer.
	 */
	private void StartSerie3() {
		Log.v("Serie", "StartSerie3");
		isPlayingSound=true;

		serie = 3;
		if (prefsPuleva.getBoolean("volumen", true)) {
			try {
				if(speachSounds.isPlaying()){
					speachSounds.stop();
				}
				speachSounds.release();
			} catch (IllegalStateException e) {
				if(speachSounds!=null){
					speachSounds.release();
				}
			}
			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_21);
			if (speachSounds!=null){
				MostrarView(gafas_glow);
				MostrarView(aletas_glow);
				MostrarView(linterna_glow);
				MostrarView(libro_glow);
				speachSounds.start();
				speachSounds.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.release();
							speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_13);
							if (speachSounds!=null){
								speachSounds.start();
								speachSounds.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										try {
											mp.release();
											speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_14);
											if (speachSounds!=null){

												speachSounds.start();
												speachSounds.setOnCompletionListener(new OnCompletionListener() {

													@Override
													public void onCompletion(MediaPlayer mp) {
														try {
															mp.release();
															isPlayingSound=false;
															gafas_glow.setOnClickListener(juego1);
															aletas_glow.setOnClickListener(juego1);
															linterna_glow.setOnClickListener(juego1);
															libro_glow.setOnClickListener(juego1);
															enableFase3=true;

														} catch (Exception e) {
														}

													}
												});		
											}
										} catch (Exception e) {
										}

									}
								});		
							}
						} catch (Exception e) {
						}
					}
				});		
			}else{


				MostrarView(gafas_glow);
				MostrarView(aletas_glow);
				MostrarView(linterna_glow);
				MostrarView(libro_glow);
				gafas_glow.setOnClickListener(juego1);
				aletas_glow.setOnClickListener(juego1);
				linterna_glow.setOnClickListener(juego1);
				libro_glow.setOnClickListener(juego1);
				isPlayingSound=false;
				enableFase3=true;

			}
		}else{
			MostrarView(gafas_glow);
			MostrarView(aletas_glow);
			MostrarView(linterna_glow);
			MostrarView(libro_glow);
			gafas_glow.setOnClickListener(juego1);
			aletas_glow.setOnClickListener(juego1);
			linterna_glow.setOnClickListener(juego1);
			libro_glow.setOnClickListener(juego1);
			isPlayingSound=false;
			enableFase3=true;

		}
	}

	/**
	 * Builds the pause popup over relTotal. Each of its buttons removes the popup first.
	 */
	private void showPopupPause() {

		LayoutInflater inflater = (LayoutInflater) p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout popup = (RelativeLayout) inflater.inflate(R.layout.popup_pause, relTotal, false);

		OutlineTextView tvcontinuar = (OutlineTextView) popup.findViewById(R.id.textcontinuar);
		tvcontinuar.setTypeface(p.getAppUtils().getTipoGrobold());
		tvcontinuar.setText(p.getString(R.string.general_popup_pause_continuar));

		OutlineTextView tvreiniciar = (OutlineTextView) popup.findViewById(R.id.textreiniciar);
		tvreiniciar.setTypeface(p.getAppUtils().getTipoGrobold());
		tvreiniciar.setText(p.getString(R.string.general_popup_pause_reiniciar));

		OutlineTextView tvsalir = (OutlineTextView) popup.findViewById(R.id.textsalir);
		tvsalir.setTypeface(p.getAppUtils().getTipoGrobold());
		tvsalir.setText(p.getString(R.string.general_popup_pause_salir));

		

		RelativeLayout btn_continuar = (RelativeLayout) popup.findViewById(R.id.btn_continuar);
		OnClickListener clickListenerContinuar = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Continue clears isPaused, resumes speech unless it is within 100 ms of its end,
				// restarts the needles and re-enables the controls pause disabled.
				relTotal.removeView(popup);
				isPaused = false;
				try {
					if (speachSounds.getCurrentPosition() <speachSounds.getDuration()-100){
					speachSounds.start();
					}
				} catch (Exception e) {

				}
				startAnimationAgujas(true);
				AppUtils.disableEnableControls(true, relTotal);

			}
		};
		btn_continuar.setOnClickListener(clickListenerContinuar);

		RelativeLayout btn_reiniciar = (RelativeLayout) popup.findViewById(R.id.btn_reiniciar);
		OnClickListener clickListenerReiniciar = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restart clears isVisible so pending delayed resets leave the views alone, then
				// replaces this fragment with a fresh instance; onDestroyView then stops the timer
				// and releases speech.
				relTotal.removeView(popup);
				isVisible = false;
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Juego1_LaMaleta())
						.commit();
			}
		};
		btn_reiniciar.setOnClickListener(clickListenerReiniciar);

		RelativeLayout btn_salir = (RelativeLayout) popup.findViewById(R.id.btn_salir);
		OnClickListener clickListenerSalir = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exit does the same but replaces the game with the games menu.
				relTotal.removeView(popup);
				isVisible = false;
				p.getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
			}
		};
		btn_salir.setOnClickListener(clickListenerSalir);

		relTotal.addView(popup);
	}

	/**
	 * Set by the first finishGame call.
	 */
	boolean finishGame = false;

	/**
	 * Called on time-out from the timer, on a setup failure and after round 3's correct answer.
	 * Only the first call disables the controls and shows the result.
	 */
	private void finishGame(boolean finCorrecto) {
		if (!finishGame) {
			finishGame = true;
			AppUtils.disableEnableControls(false, relTotal);
			showPopupFinishGame(finCorrecto);
		}

	}

	/**
	 * Stops speech, adds the time bonus to the text score and replaces this fragment with the
	 * end-of-game fragment. It passes the total, game number 1, the threshold and whether the game
	 * was completed. Any exception is swallowed and the screen stays as it is.
	 */
	private void showPopupFinishGame(boolean finCorrecto) {

		try {
			p.trackEventAppsCategoria("", "Fin_LaMaleta", "Fin_LaMaleta");
			stopSounds();
			// A full run scores 7 hits × 15 = 105 in the text, plus up to 25 from the time bonus.
			int totalAciertos = Integer.parseInt(aciertos.getText().toString()) + getPointsByTime();
			Fragment_Menu_FinJuego fragmentFinJuego = new Fragment_Menu_FinJuego();
			Bundle args = new Bundle();
			args.putInt("totalAciertos", totalAciertos);
			args.putInt("juego", 1);
			args.putInt("limitepuntos", limitepuntos);
			args.putBoolean("finishCorrecto", finCorrecto);
			fragmentFinJuego.setArguments(args);

			p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragmentFinJuego).commit();

		} catch (Exception e) {

		}
	}

	/**
	 * Largest time bonus, reached only with the whole minute left.
	 */
	int incrementPointsByTime = 25;

	/**
	 * Scales the remaining whole seconds to a bonus of 0..25. Example: progress 245 gives 24 s
	 * used and 36 left, so 36 × 25 / 60 = 15.
	 */
	private int getPointsByTime() {
		Log.v("Puntos", "getPointsByTime");

		int puntos = 0;
		int columnas = progress;
		// Integer division drops the partial second, so 249 tenths still count as 24 s.
		int segons = columnas / 10;
		int tiempoRestante = timeMaxSegons - segons;

		Log.v("Puntos", "progress=" + progress);
		Log.v("Puntos", "tiempoRestante=" + tiempoRestante);
		// A time-out leaves progress at 600, so it earns no bonus.
		if (tiempoRestante > 0) {
			puntos = (tiempoRestante * incrementPointsByTime) / timeMaxSegons;
			Log.v("Puntos", "puntosExtra=" + puntos);
		}

		return puntos;
	}

	/**
	 * Same stop-and-release step as before each clip, used when the game ends.
	 */
	public void stopSounds() {
		try {
			if(speachSounds.isPlaying()){
				speachSounds.stop();
			}
			speachSounds.release();

		} catch (IllegalStateException e) {
			if(speachSounds!=null){
				speachSounds.release();
			}
		}
	}

	/**
	 * true starts both needles on the first call and resumes them on later calls; false pauses
	 * them. Animator pause and resume exist only from API 19, so on older devices the needles keep
	 * spinning through pauses.
	 */
	@SuppressLint("NewApi")
	private void startAnimationAgujas(boolean val) {

		if (val) {

			if (animRotationAguja1 == null) {
				animRotationAguja1 = ObjectAnimator.ofFloat(aguja2, "rotation", 0, 360).setDuration(timeAguja2);
				animRotationAguja1.setInterpolator(new LinearInterpolator());
				animRotationAguja1.setRepeatCount(ValueAnimator.INFINITE);
				animRotationAguja1.setRepeatMode(ValueAnimator.RESTART);
				animRotationAguja1.start();
			} else {
				if (android.os.Build.VERSION.SDK_INT >= 19) {
					animRotationAguja1.resume();
				}
			}

			if (animRotationAguja2 == null) {
				animRotationAguja2 = ObjectAnimator.ofFloat(aguja1, "rotation", 0, 360).setDuration(timeAguja1);
				animRotationAguja2.setInterpolator(new LinearInterpolator());
				animRotationAguja2.setRepeatCount(ValueAnimator.INFINITE);
				animRotationAguja2.setRepeatMode(ValueAnimator.RESTART);
				animRotationAguja2.start();
			} else {
				if (android.os.Build.VERSION.SDK_INT >= 19) {
					animRotationAguja2.resume();
				}
			}
		} else {

			if (android.os.Build.VERSION.SDK_INT >= 19) {
				// Before the first start both animators are null, so there is nothing to pause.
				if (animRotationAguja1 != null && animRotationAguja2 != null) {
					animRotationAguja1.pause();
					animRotationAguja2.pause();
				}
			}

		}
	}

	/**
	 * Also sets isPaused, so a tick already running cannot advance progress.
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
	 * The task runs at once and then every 100 ms on the Timer's own thread, and isCounting lets
	 * its ticks through.
	 */
	private void startCrono() {
		startAnimationAgujas(true);
		myTimer = new Timer();
		MyTimerTask myTask = new MyTimerTask();
		myTimer.schedule(myTask, 0, 100);

		isCounting = true;
	}

	/**
	 * Set true when the second phase begins.
	 */
	boolean inFase2=false;

	// Advances the time bar every tenth of a second and ends the game when time runs out
	class MyTimerTask extends TimerTask {
		public void run() {
			// Ticks while paused are dropped, so progress counts only time spent playing.
			if (isCounting && !isPaused) {

				if (progress < timeMaxSegons * 10) {
					progress++;
					// progress is changed on the timer thread, and the posted runnable reads it on
					// the UI thread to move the bar.
					p.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							counterTime.setProgress(progress);
						}
					});
				} else {
					// Clearing isCounting here stops further ticks, so each time-out posts the end
					// request once.
					isCounting = false;

					p.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							finishGame(false);
						}
					});
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (relTotal != null)
			AppUtils.unbindDrawables(relTotal);
		cancelTimers();
		p.cleanup();
		try {
			if (speachSounds != null && speachSounds.isPlaying()) {
				speachSounds.stop();
			}
			if (speachSounds != null) {
				speachSounds.release();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts at −1 so the first second-phase error brings it to 0, which triggers speech.
	 */
	int counterErrorFase2=-1;
	/**
	 * Last error clip played in the first phase; 0 means none yet, which lets the next choice be
	 * random.
	 */
	int lastErrorParella = 0;


}

/*
 * Runs a timed drag-and-drop matching game as a support-library Fragment, with four rounds and a
 * fifth step that ends the game. After the first layout, startGame starts a 100 ms Timer clock and
 * two spinning needle animations, then calls NextJoc. NextJoc picks one correct ImgSombra entry
 * for the current round and two distractors, and loads them into the three option views. Touching
 * an option creates a floating copy, imageMove, and forwards the gesture to it. On release,
 * Juego6_touchevent tests whether the copy lies near the target. A hit chains
 * AnimacionesTransicion, escondertabla and PrepararSiguienteJuego back into NextJoc; a miss slides
 * the copy home. State lives in shared fields (jocactual, numrandom, imgorigen, imageMove,
 * progress, isPlayingSound), so these calls must keep that order.
 */
package com.brilazo.puleva_libro2.Juego6;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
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
import com.plattysoft.leonids.ParticleSystem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment owns every view, timer and MediaPlayer it creates. onDestroyView stops the sounds
 * and cancels the timers, which also leaves a late timer tick with nothing to do.
 */
public class Juego6_SinMiedos extends Fragment {

	MainActivity activity;
	OutlineTextView aciertos;
	ObjectAnimator animRotationAguja1, animRotationAguja2;
	public boolean firstjocspecial;
	public ImageView imgdesti;
	RelativeLayout relTotal,relinflate,relfondo2;
	ImageView btn_pause,btn_replaylocucion;
	View view;
	ImageView imgbase,imgsombras,imgsombras_color;
	SeekBar counterTime;
	ImageView aguja1, aguja2;
	public ImageView imageMove;
	public boolean isCounting = false;
	boolean isVisible = false;
	/**
	 * progress counts 100 ms ticks of the whole-game clock. With timeMaxSegons at 24 the SeekBar
	 * maximum and the time limit are both 240 ticks. progressJOC is zeroed at the start of each
	 * round.
	 */
	int progress = 0, progressJOC = 0, timeMaxSegons = 24, timeMaxSegonsJOC = 6;
	/**
	 * Both timers are created again in startCrono and cancelled and nulled in cancelTimers.
	 */
	Timer myTimer = new Timer(), myTimerNextjoc = new Timer();
	/**
	 * jocactual is the round number, which NextJoc raises before each round. Values 1 to 4 select
	 * a silhouette set, and 5 ends the game.
	 */
	int Puntuacio = 0, jocactual = 0;
	/**
	 * arrSombras holds the fixed pool of 12 entries built by AsignarValores; each entry's getJoc
	 * tells which round it is the right answer for. opcions holds the three entries shown in the
	 * current round, and imgorigen is the option view the player is dragging.
	 */
	public ImgSombra[] arrSombras;
	public ImgSombra imgorigen;
	public List<ImgSombra> opcions;
	/**
	 * ImgMoveActiva is true between a drag's DOWN and its UP. imgmoveDisable, while true, stops
	 * MyFirstTouchListener from forwarding events to the floating copy.
	 */
	boolean ImgMoveActiva = false, imgmoveDisable = false;
	/**
	 * timeAguja1 and timeAguja2 are the periods in ms of one full needle turn. numrandom is the
	 * arrSombras index of the current round's correct entry, and OmplirRect and the drag scaling
	 * read it.
	 */
	int timeAguja1 = 1000, timeAguja2 = 2000, lastBasura = -1, lastPlaneta = -1, numrandom;
	ImgSombra opcio1, opcio2, opcio3;
	/**
	 * Iniciat turns true once startGame has run and gates needle pausing and listener
	 * re-registration. jocAcierto turns true after the first correct drop, and the shown code
	 * never clears it. From then on NextJoc fades the old round out in 0 ms instead of 300 ms.
	 */
	boolean Iniciat = false, jocAcierto = false;
	/**
	 * speachSounds is the single player shared by every voice clip, so each new clip replaces the
	 * reference to the previous one.
	 */
	MediaPlayer speachSounds = new MediaPlayer();
	private SoundManagerFfx fxSounds = new SoundManagerFfx();
	/**
	 * rachaerror and rachaacierto are the current miss and hit streaks, and they choose which
	 * voice clip plays. limitepuntos is passed to the end-of-game menu.
	 */
	int rachaerror = 0, rachaacierto = 0, limitepuntos = 100;
	boolean finishGame = false;
	SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

	/**
	 * xdesti and ydesti are the layout position of the correct target view, filled by OmplirRect
	 * on each touch of an option. Rounds 2 to 4 compare the dropped copy against them.
	 */
	float xdesti, ydesti;
	private boolean isPaused = false;
	private boolean isBackOfCardShowing = true;
	private Animation animation1, animation2;
    ViewAnimator viewAnimator1;
	/**
	 * isPlayingSound is set before a voice clip starts and cleared on completion or failure. Every
	 * play method returns early while it is set, so voice clips never overlap.
	 */
	boolean isPlayingSound = false;
	/**
	 * incrementPointsByTime is the largest time bonus, which a player gets only by finishing with
	 * the full 24 seconds left.
	 */
	int incrementPointsByTime = 25;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
		// The whole setup is wrapped in a try block. If inflating the artwork runs out of memory,
		// the fragment is replaced with the games menu instead.
		super.onCreateView(inflater, container, bundle);
		try {
			view = inflater.inflate(R.layout.juego6_main, container, false);
			activity = (MainActivity) getActivity();
			// activity is cast to MainActivity, so this fragment works only inside that activity.
			activity.setInHome(false);
			activity.setVisibilityBarraButtons();

			activity.trackPage("SinMiedos");

			// Starts the game's background music track 3; the "volumen" preference, true by
			// default, decides whether it is audible.
			activity.playMusicGame(3, activity.getAppUtils().getSharedPreferences().getBoolean("volumen", true), false);
			aguja1 = (ImageView) view.findViewById(R.id.aguja1);
			aguja2 = (ImageView) view.findViewById(R.id.aguja2);
			relTotal = (RelativeLayout) view.findViewById(R.id.reltotal);
			relinflate = (RelativeLayout) view.findViewById(R.id.relinflate);
			relfondo2 = (RelativeLayout) view.findViewById(R.id.relfondo2);

			btn_pause = (ImageView) view.findViewById(R.id.btn_pause);

			aciertos = (OutlineTextView) view.findViewById(R.id.aciertos);
			// The score lives as text in this view. escondertabla and showPopupFinishGame parse it
			// back with Integer.parseInt, so it must always hold a plain integer.
			aciertos.setText("0");
			aciertos.setTypeface(activity.getAppUtils().getTipoGrobold());

			imgbase = (ImageView) view.findViewById(R.id.imgbase);

			// The three options are ImgSombra views from the layout. Their images and correctness
			// flags are overwritten each round from arrSombras entries.
			opcio1 = (ImgSombra) view.findViewById(R.id.opcio1);
			opcio2 = (ImgSombra) view.findViewById(R.id.opcio2);
			opcio3 = (ImgSombra) view.findViewById(R.id.opcio3);


			// These start as the round-1 silhouette and its coloured version. NextJoc points them
			// at the views for each later round.
			imgsombras = (ImageView) view.findViewById(R.id.imgsombras1);
			imgsombras_color = (ImageView) view.findViewById(R.id.imgsombras1_color);

			// boton pause
			btn_pause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pausing disables every control under relTotal, stops the needles and pauses
					// speech. The clock also freezes, because MyTimerTask checks isPaused. The
					// Continue button in the popup undoes each of these steps.
					if (!isPaused) {
						// Boton pause en el juego
						AppUtils.disableEnableControls(false, relTotal);
						isPaused = true;
						startAnimationAgujas(false);
						try {
							speachSounds.pause();
						} catch (Exception e) {
						}
						showPopupPause();
					}
				}
			});

			counterTime = (SeekBar) view.findViewById(R.id.countertime);
			// Ten ticks per second gives a maximum of 240, matching the limit MyTimerTask counts
			// up to.
			counterTime.setMax(timeMaxSegons * 10);
			counterTime.setProgress(0);
			progress = 0;
			counterTime.setClickable(false);
			// Consumes every touch so the player cannot drag the time bar. performClick is still
			// called so accessibility services see a click.
			counterTime.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.performClick();
					return true;
				}
			});

			AsignarValores();

			// Waits for the first layout pass, so that getX, getY and getLocationOnScreen return
			// real positions before any round starts. isVisible makes the body run once even if
			// another layout pass happens before the listener is removed.
			relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					if (!isVisible) {
						isVisible = true;
						checkLocucion();
						startGame();
						// removeOnGlobalLayoutListener exists only from API 16; older devices need
						// the deprecated name.
						if (Build.VERSION.SDK_INT < 16) {
							relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				}
			});

			btn_replaylocucion = (ImageView) view.findViewById(R.id.btn_replaylocucion);
			btn_replaylocucion.setVisibility(View.GONE);

			// Sound effects play through their own pool with 2 streams, independent of the speech
			// player.
			fxSounds.initSounds(activity, 2);

        } catch (OutOfMemoryError error) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
        }
		return view;
	}

	/**
	 * The "locucionJuego6" preference defaults to true, so the intro speech plays automatically
	 * the first time. Later visits only show the replay button.
	 */
	private void checkLocucion() {
		if (AppUtils.prefsPuleva.getBoolean("locucionJuego6", true)) {
			startLocucion();
		} else {
			showReplayLocucion();
		}
	}

	private void startLocucion() {
		// The preference is cleared only when sound is on. A player who starts with the volume off
		// still hears the intro on a later visit with sound on.
		if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			AppUtils.prefsPuleva.edit().putBoolean("locucionJuego6", false).commit();
			isPlayingSound = true;
			try {
				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_4);
				// MediaPlayer.create returns null when the resource cannot be prepared, so start
				// is only attempted on a real player.
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								showReplayLocucion();
								mp.release();
								isPlayingSound = false;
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

	private void showReplayLocucion() {
		// With the volume off the replay button stays hidden. Otherwise it is shown and gets a
		// listener that fades it out and disables it while the clip replays.
		if (!AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			btn_replaylocucion.setVisibility(View.GONE);
		} else {
			btn_replaylocucion.setVisibility(View.VISIBLE);
			btn_replaylocucion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_replaylocucion.setEnabled(false);
					ObjectAnimator anim = ObjectAnimator.ofFloat(btn_replaylocucion, "Alpha", 1f, 0.0f).setDuration(200);
					anim.setInterpolator(new LinearInterpolator());
					anim.start();
					replayLocucion();
				}
			});
		}
	}

	/**
	 * Replays the intro clip after stopping and releasing whatever the shared player currently
	 * holds. On completion the button is re-enabled and faded back in.
	 */
	private void replayLocucion() {
		activity.trackEventAppsCategoria("", "Ayuda_Miedos", "Ayuda_Miedos");

		isPlayingSound = true;
		// If the shared player is in a state where isPlaying or stop throws IllegalStateException,
		// the catch still tries release before a new player is created.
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
			speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_4);
			if (speachSounds != null) {
				speachSounds.start();
				speachSounds.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							isPlayingSound = false;
							mp.release();
							btn_replaylocucion.setEnabled(true);
							ObjectAnimator anim = ObjectAnimator.ofFloat(btn_replaylocucion, "Alpha", 0f, 1.0f).setDuration(200);
							anim.setInterpolator(new LinearInterpolator());
							anim.start();
						} catch (Exception e) {
						}
					}
				});
			} else {
				isPlayingSound = false;
			}
		} catch (Exception e) {
			isPlayingSound = false;
		}
	}

	/**
	 * Order matters here. The clock and needles start first, then a fresh floating copy is made
	 * before the option listeners that fill it. NextJoc(true) then loads round 1 without fading.
	 * Iniciat is set last, before NextJoc's 300 ms fade-out ends, so that callback already sees it
	 * true.
	 */
	private void startGame() {

		startCrono();
		addImageViewCopy();

		opcio1.setOnTouchListener(new MyFirstTouchListener());
		opcio2.setOnTouchListener(new MyFirstTouchListener());
		opcio3.setOnTouchListener(new MyFirstTouchListener());
		NextJoc(true);
		Iniciat = true;
	}

	/**
	 * Builds the answer pool. Each entry holds a silhouette image, its coloured version, the id of
	 * the target view in the layout, the option image, a drag scale and the round it answers.
	 * Round 1 has three entries, rounds 2 and 3 two each, round 4 three, and round 5 two. Round 5
	 * is never played; reaching it ends the game.
	 */
	void AsignarValores() {
		firstjocspecial = true;
		arrSombras = new ImgSombra[12];

		arrSombras[0] = new ImgSombra(activity, R.drawable.juego6_fantasma1, R.drawable.juego6_fantasma1_color, R.id.opcio1_sombra1, R.drawable.juego6_copa, 1f, 1);
		arrSombras[1] = new ImgSombra(activity, R.drawable.juego6_fantasma1, R.drawable.juego6_fantasma1_color, R.id.opcio2_sombra1, R.drawable.juego6_copa, 1f, 1);
		arrSombras[2] = new ImgSombra(activity, R.drawable.juego6_fantasma1, R.drawable.juego6_fantasma1_color, R.id.opcio3_sombra1, R.drawable.juego6_copa, 1f, 1);

		arrSombras[3] = new ImgSombra(activity, R.drawable.juego6_fantasma2, R.drawable.juego6_fantasma2_color, R.id.opcio1_sombra2, R.drawable.juego6_croissant, 1f, 2);
		arrSombras[4] = new ImgSombra(activity, R.drawable.juego6_fantasma2, R.drawable.juego6_fantasma2_color, R.id.opcio2_sombra2, R.drawable.juego6_cesta, 1f, 2);

		arrSombras[5] = new ImgSombra(activity, R.drawable.juego6_fantasma4, R.drawable.juego6_fantasma4_color, R.id.opcio1_sombra4, R.drawable.juego6_paraguas1, 1f, 4);
		arrSombras[6] = new ImgSombra(activity, R.drawable.juego6_fantasma4, R.drawable.juego6_fantasma4_color, R.id.opcio2_sombra4, R.drawable.juego6_trofeo, 1f, 4);
		arrSombras[7] = new ImgSombra(activity, R.drawable.juego6_fantasma4, R.drawable.juego6_fantasma4_color, R.id.opcio3_sombra4, R.drawable.juego6_paraguas2, 1f, 4);

		arrSombras[8] = new ImgSombra(activity, R.drawable.juego6_fantasma3, R.drawable.juego6_fantasma3_color, R.id.opcio1_sombra3, R.drawable.juego6_aplique, 1f, 3);
		arrSombras[9] = new ImgSombra(activity, R.drawable.juego6_fantasma3, R.drawable.juego6_fantasma3_color, R.id.opcio2_sombra3, R.drawable.juego6_guirnalda, 1f, 3);

        arrSombras[10] = new ImgSombra(activity, R.drawable.juego6_fantasma3, R.drawable.juego6_fantasma3_color, R.id.opcio2_sombra3, R.drawable.juego6_brick, 1f, 5);
        arrSombras[11] = new ImgSombra(activity, R.drawable.juego6_fantasma3, R.drawable.juego6_fantasma3_color, R.id.opcio2_sombra3, R.drawable.juego6_brick_02, 1f, 5);
    }

	/**
	 * Starts the next round. It raises jocactual, fades out the options and the current
	 * silhouette, and does the real work in the fade-out's end callback. The fade takes 0 ms on
	 * the first round and after any correct drop, and 300 ms otherwise.
	 */
	void NextJoc(boolean first1) {
		Log.i("SinMiedos", "NextJoc");
		progressJOC = 0;
		jocactual++;
		// The options fade in the same time as the silhouette. For first1, only the options are
		// forced to 0 ms; the silhouette still uses time.
		int time = 300;
		if (jocAcierto) {
			time = 0;
		}
		// on the first round the options appear without fading
		FadeOutOpcions(opcio1, first1 ? 0 : time);
		FadeOutOpcions(opcio2, first1 ? 0 : time);
		FadeOutOpcions(opcio3, first1 ? 0 : time);

		ObjectAnimator imageView1Out = ObjectAnimator.ofFloat(imgsombras, "alpha", 1f, 0f).setDuration(time);

		imageView1Out.addListener(new AnimatorListener() {
			// jocactiu is local to this listener, so reaching round 5 stops only this call from
			// loading options.
			boolean jocactiu = true;

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				try {

					// Rounds 1 to 4 swap imgsombras and imgsombras_color to that round's views.
					// Later animations, and the drop code in AnimacionesTransicion, act on
					// whichever pair was picked here.
					switch (jocactual) {
						case 1:
							imgsombras = (ImageView) view.findViewById(R.id.imgsombras1);
							imgsombras_color = (ImageView) view.findViewById(R.id.imgsombras1_color);
							imgsombras.setVisibility(View.VISIBLE);

							break;
						case 2:
							imgsombras = (ImageView) view.findViewById(R.id.imgsombras2);
							imgsombras_color = (ImageView) view.findViewById(R.id.imgsombras2_color);
							imgsombras.setVisibility(View.VISIBLE);
							break;
						case 3:
							imgsombras = (ImageView) view.findViewById(R.id.imgsombras3);
							imgsombras_color = (ImageView) view.findViewById(R.id.imgsombras3_color);
							imgsombras.setVisibility(View.VISIBLE);
							break;
						case 4:
							imgsombras = (ImageView) view.findViewById(R.id.imgsombras4);
							imgsombras_color = (ImageView) view.findViewById(R.id.imgsombras4_color);
							imgsombras.setVisibility(View.VISIBLE);
							break;
						case 5:
							// The fifth call ends the game instead of loading a round, after the
							// four playable rounds. finishGame's own flag keeps the end popup from
							// opening twice.
							finishGame();

							jocactiu = false;
							break;

					}
					if (jocactiu) {
						opcions = new ArrayList<ImgSombra>();

						// Draws random indexes until it finds an entry whose round equals
						// jocactual. That entry becomes the correct answer, and its index stays in
						// numrandom for OmplirRect and the drag scaling.
						numrandom = AppUtils.getRandom(0, arrSombras.length - 1);

						while (arrSombras[numrandom].getJoc() != jocactual) {
							numrandom = AppUtils.getRandom(0, arrSombras.length - 1);
						}
						Log.i("SinMiedos", "jocactual=" + jocactual);
						Log.i("SinMiedos", "NextJoc: posarray escollida=" + numrandom);
						opcions.add(arrSombras[numrandom]);
						// setActiu writes to the shared arrSombras entry itself. Each round must
						// set the flag again on every chosen entry, which is why the distractors
						// are set to false below.
						opcions.get(0).setActiu(true);
						// Adds two distractors, which must belong to a different round and have a
						// different option image from those already chosen. A rejected draw
						// decrements i and tries again. In round 1, for example, only the seven
						// entries of rounds 2 to 4 qualify, because round-5 entries reuse a
						// round-3 image. This works only if every round has at least two such
						// entries in the pool.
						for (int i = 0; i < 2; i++) {

							ImgSombra objrandom = arrSombras[AppUtils.getRandom(0, arrSombras.length - 1)];
							if (!opcions.contains(objrandom) && objrandom.getJoc() != jocactual && Diferentsimg(objrandom)) {
								objrandom.setActiu(false);
								opcions.add(objrandom);
								Log.i("SinMiedos", "objrandom.actiu= " + objrandom.actiu);
							} else {
								i--;
							}

						}

						// Shuffling randomizes which of the three slots holds the correct answer
						// before the values are copied into the views.
						Collections.shuffle(opcions);
						Log.i("SinMiedos", "numrandom= " + numrandom);
						for (ImgSombra img : opcions) {
							Log.i("SinMiedos", "objrandom is actiu= " + img.actiu);
						}

						// Each option view gets every field of its entry, including the actiu
						// flag, because the drag code reads these values from the view through
						// imgorigen, not from opcions.
						opcio1.setImg(opcions.get(0).getImg());
						opcio1.setImgcorrecta(opcions.get(0).getImgcorrecta());

						opcio1.setDesti(opcions.get(0).getDesti());
						opcio1.setImageResource(opcions.get(0).getImgorigen());

						opcio1.setImgorigen(opcions.get(0).getImgorigen());
						opcio1.setActiu(opcions.get(0).isActiu());
						opcio2.setImageResource(opcions.get(1).getImgorigen());
						opcio2.setImg(opcions.get(1).getImg());
						opcio2.setImgcorrecta(opcions.get(1).getImgcorrecta());
						opcio2.setDesti(opcions.get(1).getDesti());

						opcio2.setImgorigen(opcions.get(1).getImgorigen());
						opcio2.setActiu(opcions.get(1).isActiu());
						opcio3.setImageResource(opcions.get(2).getImgorigen());
						opcio3.setImg(opcions.get(2).getImg());
						opcio3.setImgcorrecta(opcions.get(2).getImgcorrecta());
						opcio3.setDesti(opcions.get(2).getDesti());
						opcio3.setImgorigen(opcions.get(2).getImgorigen());
						opcio3.setActiu(opcions.get(2).isActiu());

						opcio1.setEnabled(true);
						opcio2.setEnabled(true);
						opcio3.setEnabled(true);

						// next joc
						MostrarSiguienteJuego();
						// The clock resumes only now. It was stopped on the previous correct drop,
						// so transition animations do not use up game time.
						isCounting = true;

						if (Iniciat) {
							startAnimationAgujas(true);
						}
					}
				} catch (Exception e) {
					Log.d("Sinmiedos", "ERROOOOOR: " + e);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		imageView1Out.start();

	}

	/**
	 * Fades a view from fully opaque to transparent over the given ms; a time of 0 makes it
	 * transparent at once. The listener does nothing.
	 */
	void FadeOutOpcions(final ImgSombra view, int time) {
		ObjectAnimator imageView1Out = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(time);
		imageView1Out.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		imageView1Out.start();
	}

	/**
	 * Fades the given option in from transparent to opaque over 300 ms.
	 */
	void MostrarOpcions(ImgSombra view) {
		ObjectAnimator imageView1Out = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(300);
		imageView1Out.start();
	}

	/**
	 * Returns false when any option already chosen for this round uses the same option image as
	 * the candidate, compared by drawable resource id. An empty list returns true.
	 */
	private boolean Diferentsimg(ImgSombra objrandom) {
		for (int i = 0; i < opcions.size(); i++) {
			if (opcions.get(i).getImgorigen() == objrandom.getImgorigen()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks up the target view of the correct entry, arrSombras[numrandom], whatever option was
	 * touched. xdesti and ydesti therefore always describe where the right answer belongs.
	 */
	public void OmplirRect() {
		Log.i("num array", numrandom + "");
		imgdesti = (ImageView) view.findViewById(arrSombras[numrandom].getImgdesti());
		xdesti = imgdesti.getX();
		ydesti = imgdesti.getY();

	}

	/**
	 * Snaps the view's scale from 0 to 0.7 on both axes over 1 ms; the listener does nothing.
	 */
	void reducirOpciones(final ImageView view) {

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 0.7f).setDuration(1);
		scaleX.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 0.7f).setDuration(1);
		scaleY.setInterpolator(new DecelerateInterpolator());

		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		scaleDown.play(scaleX).with(scaleY);
		scaleDown.start();
	}

	/**
	 * Runs after a correct drop's fade. It adds 25 to the displayed score, so the four rounds give
	 * at most 100. It slides imgbase down by its own height and enlarges the coloured silhouette
	 * and the background 1.4 times while moving the silhouette down by 60% of the base height.
	 * When the group ends it calls PrepararSiguienteJuego.
	 */
	public void escondertabla() {

		int puntos = Integer.parseInt(aciertos.getText()) + 25;
		aciertos.setText(puntos + "");
		fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_transition_whoosh_05, 100);

		// moveY runs on its own, outside the AnimatorSet below, so only the other animators decide
		// when PrepararSiguienteJuego is called.
		ObjectAnimator moveY = ObjectAnimator.ofFloat(imgbase, "translationY", imgbase.getHeight()).setDuration(1500);
		moveY.setInterpolator(new DecelerateInterpolator());
		moveY.start();

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(imgsombras_color, "scaleX", 1f, 1.4f).setDuration(1500);
		scaleX.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator scaleY = ObjectAnimator.ofFloat(imgsombras_color, "scaleY", 1f, 1.4f).setDuration(1500);
		scaleY.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator moveY2 = ObjectAnimator.ofFloat(imgsombras_color, "translationY", imgbase.getHeight() * 0.6f).setDuration(1500);
		moveY2.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(relfondo2, "scaleX", 1f, 1.4f).setDuration(1500);
		scaleX.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(relfondo2, "scaleY", 1f, 1.4f).setDuration(1500);
		scaleY.setInterpolator(new DecelerateInterpolator());

		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				PrepararSiguienteJuego();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		scaleDown.play(scaleX).with(scaleY).with(moveY2).with(scaleY2).with(scaleX2);

		scaleDown.start();

	}

	/**
	 * After a 2000 ms pause that leaves the coloured reveal on screen, it instantly hides the
	 * background and coloured silhouette, resets the background scale to 1, and then starts the
	 * next round with NextJoc(false).
	 */
	private void PrepararSiguienteJuego() {

		ObjectAnimator alphaFondo2 = ObjectAnimator.ofFloat(relfondo2, "alpha", 1f, 0f).setDuration(0);
		alphaFondo2.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator alphacolor = ObjectAnimator.ofFloat(imgsombras_color, "alpha", 1f, 0f).setDuration(0);
		alphacolor.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(relfondo2, "scaleX", 1f).setDuration(0);
		scaleX2.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator scaleY = ObjectAnimator.ofFloat(relfondo2, "scaleY", 1f).setDuration(0);
		scaleY.setInterpolator(new DecelerateInterpolator());

		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {


			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				NextJoc(false);


			}

			@Override
			public void onAnimationCancel(Animator animation) {


			}
		});

		scaleDown.play(alphaFondo2).with(alphacolor).with(scaleX2).with(scaleY);

		scaleDown.setStartDelay(2000);
		scaleDown.start();

	}

	/**
	 * From round 2 onward the base, which escondertabla slid down, is snapped back into place. The
	 * options and the new silhouette then fade in over 300 ms.
	 */
	private void MostrarSiguienteJuego() {
		if (jocactual > 1) {
			ObjectAnimator moveYBase = ObjectAnimator.ofFloat(imgbase, "translationY", 0).setDuration(0);
			moveYBase.setInterpolator(new DecelerateInterpolator());
			moveYBase.start();
		}


		ObjectAnimator R1o = ObjectAnimator.ofFloat(opcio1, "alpha", 0f, 1f).setDuration(300);
		R1o.setInterpolator(new DecelerateInterpolator());
		ObjectAnimator R2 = ObjectAnimator.ofFloat(imgsombras, "alpha", 0f, 1f).setDuration(300);
		R2.setInterpolator(new DecelerateInterpolator());
		ObjectAnimator R2o = ObjectAnimator.ofFloat(opcio2, "alpha", 0f, 1f).setDuration(300);
		R1o.setInterpolator(new DecelerateInterpolator());
		ObjectAnimator R3o = ObjectAnimator.ofFloat(opcio3, "alpha", 0f, 1f).setDuration(300);
		R1o.setInterpolator(new DecelerateInterpolator());

		AnimatorSet animacions = new AnimatorSet();
		animacions.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			// eliminarimgmove removes the option touch listeners during a transition. They are
			// added again only once the new round is fully visible, so the player cannot start
			// dragging half-shown options. On the first round, startGame has already set them.
			@Override
			public void onAnimationEnd(Animator animation) {
				imgmoveDisable = false;
				if (Iniciat) {
					opcio1.setOnTouchListener(new MyFirstTouchListener());
					opcio2.setOnTouchListener(new MyFirstTouchListener());
					opcio3.setOnTouchListener(new MyFirstTouchListener());

				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		animacions.play(R1o).with(R2).with(R2o).with(R3o);
		animacions.start();

	}


	/**
	 * Replaces the floating drag copy with a new, invisible, wrap-content ImageView inside
	 * relinflate. Removing the old one first keeps only one copy there. Its touch listener does
	 * the dragging and drop testing.
	 */
	public void addImageViewCopy() {
		Log.i("addimagevieCopy", "addImageViewCopy: dins");
		relinflate.removeView(imageMove);
		imageMove = new ImageView(activity);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageMove.setLayoutParams(params);
		imageMove.setPadding(10, 10, 10, 10);
		imageMove.setVisibility(View.INVISIBLE);
		imageMove.setPivotY(0.5f);
		imageMove.setPivotX(0.5f);
		imageMove.setOnTouchListener(new Juego6_touchevent());
		relinflate.addView(imageMove);

	}

	/**
	 * Plays one of three voice clips chosen at random, unless sound is off or another clip is
	 * playing.
	 */
	private void playLocucionMostrarFondo() {
		if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {

			isPlayingSound = true;
			try {
				int numrand = AppUtils.getRandom(1, 3);
				if (numrand == 1) {
					speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_1);
				} else if (numrand == 2) {
					speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_3);
				} else if (numrand == 3) {
					speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_4);
				}
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								isPlayingSound = false;
								mp.release();
							} catch (Exception e) {
							}
						}
					});
				} else {
					isPlayingSound = false;
				}
			} catch (Exception e) {
				isPlayingSound = false;
			}
		}
	}

	/**
	 * Plays the miss sound effect every time. A voice line follows for about 31% of calls, because
	 * the draw gives 0 to 99 and the check accepts 0 to 30. Below a streak of two qualifying
	 * misses, a normal line plays and the streak grows. When the streak has reached two, a
	 * different clip plays and both streaks reset.
	 */
	void playLocucionIncorrecto(boolean repeatimg) {
		fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_lanza_bola_incorrecta, 100);
		int numrandom = (int) Math.floor(Math.random() * (100 - 1 + 1));
		if (numrandom <= 30) {
			if (rachaerror < 2) {
				rachaerror++;
				rachaacierto = 0;
				int numrandom2 = 1;
				// Picks from three voice clips only when a wrong option was dragged (repeatimg
				// true); a correct option dropped in the wrong place always gets clip 1.
				// floor(random × -3 + 3) gives 0, 1 or 2, or 3 only if Math.random returns exactly
				// 0, which matches no branch and plays nothing.
				if (repeatimg) {
					numrandom2 = (int) Math.floor(Math.random() * (-3) + 3);
				}
				if (numrandom2 == 0) {
					if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {

						isPlayingSound = true;
						try {
							speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_10);
							if (speachSounds != null) {
								speachSounds.start();
								speachSounds.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										try {
											isPlayingSound = false;
											mp.release();
										} catch (Exception e) {
										}
									}
								});
							} else {
								isPlayingSound = false;
							}
						} catch (Exception e) {
							isPlayingSound = false;
						}
					}

				} else if (numrandom2 == 1) {
					if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {

						isPlayingSound = true;
						try {
							speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_11);
							if (speachSounds != null) {
								speachSounds.start();
								speachSounds.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										try {
											isPlayingSound = false;
											mp.release();
										} catch (Exception e) {
										}
									}
								});
							} else {
								isPlayingSound = false;
							}
						} catch (Exception e) {
							isPlayingSound = false;
						}
					}
				} else if (numrandom2 == 2) {
					if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {

						isPlayingSound = true;
						try {
							speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_12);
							if (speachSounds != null) {
								speachSounds.start();
								speachSounds.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										try {
											isPlayingSound = false;
											mp.release();
										} catch (Exception e) {
										}
									}
								});
							} else {
								isPlayingSound = false;
							}
						} catch (Exception e) {
							isPlayingSound = false;
						}
					}
				}

			} else {
				rachaerror = 0;
				rachaacierto = 0;
				if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {

					isPlayingSound = true;
					try {
						speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_14);
						if (speachSounds != null) {
							speachSounds.start();
							speachSounds.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										isPlayingSound = false;
										mp.release();
									} catch (Exception e) {
									}
								}
							});
						} else {
							isPlayingSound = false;
						}
					} catch (Exception e) {
						isPlayingSound = false;
					}
				}

			}
		}

	}

	/**
	 * Drags the floating copy by changing its RelativeLayout margins and tests the drop on
	 * release. It receives the DOWN, MOVE and UP events forwarded by MyFirstTouchListener from the
	 * option the finger actually touched.
	 */
	public class Juego6_touchevent implements OnTouchListener {
		/**
		 * parms is the copy's own LayoutParams, taken on DOWN and changed in place on MOVE and UP.
		 * dx and dy hold the finger's offset from the copy's top-left margin.
		 */
		RelativeLayout.LayoutParams parms;
		float dx = 0, dy = 0, x = 0, y = 0;
		List<Rect> ultimaparticula = new ArrayList<Rect>();
		int margentouch = 100;
		ParticleSystem particulaespuma;
		AnimatorSet animatorSet;


		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// The final position is applied first, so the getX and getY checks below
						// measure where the copy was dropped.
						try {
							x = event.getRawX();
							y = event.getRawY();
							ImgMoveActiva = false;
							parms.leftMargin = (int) (x - dx);
							parms.topMargin = (int) (y - dy);

							v.setLayoutParams(parms);
							int[] pos = new int[2];
							imageMove.getLocationOnScreen(pos);

							Log.v("TouchMiedos", "imgorigen.isActiu()= " + imgorigen.isActiu());
							Log.v("TouchMiedos", "jocactual= " + jocactual);
							// Only the round's correct option can score. Dropping a distractor
							// anywhere counts as a miss and calls playLocucionIncorrecto(true).
							if (imgorigen.isActiu()) {
								Log.v("TouchMiedos", "Entrem a actiu ");
								// In round 1 any of the three round-1 target views accepts the
								// correct item, so each is tested. Later rounds test only the
								// single target stored by OmplirRect.
								if (jocactual == 1) {

									Log.v("TouchMiedos", "Entrem a joc 1 ");
									ImageView rect1 = (ImageView) view.findViewById(R.id.opcio1_sombra1);
									ImageView rect2 = (ImageView) view.findViewById(R.id.opcio2_sombra1);
									ImageView rect3 = (ImageView) view.findViewById(R.id.opcio3_sombra1);
									float xrect1, yrect1, xrect2, yrect2, xrect3, yrect3;

									xrect1 = rect1.getX();
									yrect1 = rect1.getY();

									xrect2 = rect2.getX();
									yrect2 = rect2.getY();

									xrect3 = rect3.getX();
									yrect3 = rect3.getY();

									// A hit means the copy's top-left lies strictly within 30% of
									// its own width and height of the target's position. With a
									// copy 200 px wide and a target at x = 500, x must be between
									// 440 and 560; y is tested the same way.
									if (imageMove.getX() < xrect1 + (imageMove.getWidth() * 0.3f) && imageMove.getX() > xrect1 - (imageMove.getWidth() * 0.3f) && imageMove.getY() < yrect1 + (imageMove.getHeight() * 0.3f) && imageMove.getY() > yrect1 - (imageMove.getHeight() * 0.3f)) {

										Log.v("TouchMiedos", "case 1");
										firstjocspecial = false;
										// Stopping the clock on a hit freezes progress through the
										// transition; NextJoc turns it back on.
										isCounting = false;

										AnimacionesTransicion();


										playLocucionFin1();

										rachaerror = 0;
										rachaacierto++;

										// A new copy replaces imageMove right away. The fade in
										// AnimacionesTransicion holds the old copy, and
										// eliminarimgmove then removes the new one when that fade
										// ends.
										addImageViewCopy();
										fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_seleccion_correcta, 100);


									} else if (imageMove.getX() < xrect2 + (imageMove.getWidth() * 0.3f) && imageMove.getX() > xrect2 - (imageMove.getWidth() * 0.3f) && imageMove.getY() < yrect2 + (imageMove.getHeight() * 0.3f) && imageMove.getY() > yrect2 - (imageMove.getHeight() * 0.3f)) {
										Log.v("TouchMiedos", "case 2");
										firstjocspecial = false;
										isCounting = false;

										AnimacionesTransicion();


										playLocucionFin1();
										rachaerror = 0;
										rachaacierto++;

										addImageViewCopy();
										fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_seleccion_correcta, 100);

									} else if (imageMove.getX() < xrect3 + (imageMove.getWidth() * 0.3f) && imageMove.getX() > xrect3 - (imageMove.getWidth() * 0.3f) && imageMove.getY() < yrect3 + (imageMove.getHeight() * 0.3f) && imageMove.getY() > yrect3 - (imageMove.getHeight() * 0.3f)) {
										Log.v("TouchMiedos", "case 3");
										firstjocspecial = false;
										isCounting = false;

										AnimacionesTransicion();

										playLocucionFin1();

										rachaerror = 0;
										rachaacierto++;
										fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_seleccion_correcta, 100);
										addImageViewCopy();


									} else {
										Log.v("TouchMiedos", "case 4");
										playLocucionIncorrecto(false);
										animateToPosition();
									}

								} else {
									Log.v("TouchMiedos", "case joc no es 1");
									// Rounds 2 to 4 use the same 30% tolerance against xdesti and
									// ydesti, the position of the correct entry's target.
									if (imageMove.getX() < (xdesti + (imageMove.getWidth() * 0.3f)) && imageMove.getX() > (xdesti - (imageMove.getWidth() * 0.3f)) && imageMove.getY() < (ydesti + (imageMove.getHeight() * 0.3f)) && imageMove.getY() > (ydesti - (imageMove.getHeight() * 0.3f))) {
										isCounting = false;
										Log.v("TouchMiedos", "isCounting= " + isCounting);

										AnimacionesTransicion();

										rachaerror = 0;
										rachaacierto++;
										fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_seleccion_correcta, 100);
										switch (jocactual) {
											case 2:
												playLocucionFin2();
												break;
											case 3:
												// In round 3, a hit streak above two (three or more
												// hits in a row) plays one clip and resets the
												// streak; shorter streaks play another.
												if (rachaacierto > 2) {
													rachaacierto = 0;
													playLocucionFin3_1();
												} else {
													playLocucionFin3_2();
												}

												break;
											case 4:
												playLocucionFin3_3();
												break;
										}
										addImageViewCopy();
									} else {
										playLocucionIncorrecto(false);
										animateToPosition();
									}
								}
							} else {
								playLocucionIncorrecto(true);
								animateToPosition();
							}
						} catch (Exception e) {
						}
						// performClick runs after every release, hit or miss, for accessibility.
						v.performClick();
						break;

					case MotionEvent.ACTION_DOWN:
						try {
							ImgMoveActiva = true;
							// The option hides while dragging, so only the floating copy is seen
							// moving. Every drop path makes it visible again.
							imgorigen.setVisibility(View.INVISIBLE);

							imageMove.setPivotX(0.5f);
							imageMove.setPivotY(0.5f);

							x = 0;
							y = 0;
							dx = 0;
							dy = 0;
							parms = (RelativeLayout.LayoutParams) v.getLayoutParams();
							// The offset is the raw touch position minus the copy's margins. With
							// the copy placed at (300, 400) and the finger at raw (350, 420), dx
							// is 50 and dy is 20, so the copy keeps its grab point under the
							// finger on MOVE.
							dx = event.getRawX() - parms.leftMargin;
							dy = event.getRawY() - parms.topMargin;

							// The copy grows from half size to the correct entry's scale over 400
							// ms, using numrandom whichever option was touched.
							ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageMove, "scaleX", 0.5f, arrSombras[numrandom].getScale()).setDuration(400);
							scaleX.setInterpolator(new DecelerateInterpolator());
							ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageMove, "scaleY", 0.5f, arrSombras[numrandom].getScale()).setDuration(400);
							scaleY.setInterpolator(new DecelerateInterpolator());

							AnimatorSet scaleDown = new AnimatorSet();
							scaleDown.play(scaleX).with(scaleY);
							scaleDown.start();

						} catch (Exception e) {
						}
						break;

					case MotionEvent.ACTION_MOVE:
						try {
							x = event.getRawX();
							y = event.getRawY();
							parms.leftMargin = (int) (x - dx);
							parms.topMargin = (int) (y - dy);

							// bringToFront keeps the dragged copy drawn above its siblings in
							// relinflate.
							v.bringToFront();
							v.setLayoutParams(parms);
						}
						catch (Exception e) {
						}
						break;
			}
			return true;
		}

		/**
		 * Plays the correct-drop transition. It pauses the needles and crossfades the grey
		 * silhouette to its coloured version over 300 ms while the options and copy fade out. At
		 * the end it calls escondertabla and removes all drag handling until the next round is
		 * shown.
		 */
		private void AnimacionesTransicion() {
			relfondo2.setAlpha(1);
			startAnimationAgujas(false);
			ObjectAnimator R1 = ObjectAnimator.ofFloat(imgsombras, "alpha", 1f, 0f).setDuration(300);
			R1.start();
			ObjectAnimator R1c = ObjectAnimator.ofFloat(imgsombras_color, "alpha", 0f, 1f).setDuration(300);

			ObjectAnimator R1o = ObjectAnimator.ofFloat(opcio1, "alpha", 1f, 0f).setDuration(300);
			ObjectAnimator R2o = ObjectAnimator.ofFloat(opcio2, "alpha", 1f, 0f).setDuration(300);
			ObjectAnimator R3o = ObjectAnimator.ofFloat(opcio3, "alpha", 1f, 0f).setDuration(300);
			ObjectAnimator R4o = ObjectAnimator.ofFloat(imageMove, "alpha", 1f, 0f).setDuration(300);

			R1c.setInterpolator(new DecelerateInterpolator());
			R1o.setInterpolator(new DecelerateInterpolator());
			R2o.setInterpolator(new DecelerateInterpolator());
			R3o.setInterpolator(new DecelerateInterpolator());
			R4o.setInterpolator(new DecelerateInterpolator());

			AnimatorSet animacions = new AnimatorSet();
			animacions.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					escondertabla();
					imgorigen.setVisibility(View.VISIBLE);
					imgsombras.setVisibility(View.INVISIBLE);
					jocAcierto = true;
					eliminarimgmove();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

			animacions.play(R1c).with(R1o).with(R2o).with(R3o).with(R4o);
			animacions.start();

		}

		/**
		 * Returns a missed drop to its option. The screen distance between the copy and the
		 * original option becomes a translation over 100 ms, and the scale resets to 1. When that
		 * ends, the option reappears, the copy is removed, all three options are re-enabled, and a
		 * fresh copy is made.
		 */
		private void animateToPosition() {

			Log.v("TouchMiedos", "animateToPosition");

			int[] pos = new int[2];
			int[] pos2 = new int[2];
			imageMove.getLocationOnScreen(pos);
			imgorigen.getLocationOnScreen(pos2);
			float destinoy = pos2[1] - pos[1];
			float destinox = pos2[0] - pos[0];

			ObjectAnimator moveX = ObjectAnimator.ofFloat(imageMove, "translationX", (float) destinox).setDuration(100);
			ObjectAnimator moveY = ObjectAnimator.ofFloat(imageMove, "translationY", (float) destinoy).setDuration(100);
			ObjectAnimator scalefinX = ObjectAnimator.ofFloat(imageMove, "scaleX", 1f).setDuration(100);
			ObjectAnimator scalefinY = ObjectAnimator.ofFloat(imageMove, "scaleY", 1f).setDuration(100);

			moveX.setInterpolator(new LinearInterpolator());
			moveY.setInterpolator(new LinearInterpolator());

			animatorSet = new AnimatorSet();
			animatorSet.setInterpolator(new LinearInterpolator());
			animatorSet.play(moveX).with(moveY).with(scalefinX).with(scalefinY);
			animatorSet.start();
			// The listener is added after start, which still works because the set's end callback
			// fires only after 100 ms.
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					try {
						imgorigen.setVisibility(View.VISIBLE);
						imageMove.setVisibility(View.INVISIBLE);
						relinflate.removeView(imageMove);
						disableEnableOtherOpcions(null, true);
						addImageViewCopy();
					} catch (Exception e) {
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {

				}
			});

		}
	}

	/**
	 * Ends drag input for the round. It removes the option and copy listeners, shows the original
	 * option, and removes and nulls imageMove. MostrarSiguienteJuego puts the listeners back.
	 * MyFirstTouchListener checks for the null copy on MOVE and UP.
	 */
	private void eliminarimgmove() {
		Log.i("eliminarimgmove", "eliminarimgmove: dins");
		ImgMoveActiva = false;
		opcio1.setOnTouchListener(null);
		opcio2.setOnTouchListener(null);
		opcio3.setOnTouchListener(null);
		imageMove.setOnTouchListener(null);
		imgorigen.setVisibility(View.VISIBLE);
		imageMove.setVisibility(View.INVISIBLE);
		relinflate.removeView(imageMove);
		imageMove = null;
	}

	/**
	 * Starts a drag from an option. On DOWN it builds a new floating copy at the option's screen
	 * position, records the option as imgorigen, and refreshes the target position. It also
	 * disables the other two options and forwards the DOWN to the copy. MOVE and UP are forwarded
	 * only while a copy exists.
	 */
	private final class MyFirstTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View view, final MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				ImgSombra v = (ImgSombra) view;

				addImageViewCopy();
				// copiar margin

				int[] pos = new int[2];
				v.getLocationOnScreen(pos);

				imageMove.setImageResource(v.getImgorigen());

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The copy's margins are set to the option's screen coordinates, so it appears
				// directly over the option in relinflate.
				params.setMargins(pos[0], pos[1], 0, 0);
				imageMove.setLayoutParams(params);

				imageMove.setVisibility(View.VISIBLE);

				imgorigen = v;
				OmplirRect();
				// The other options are disabled by comparing each one's getImg with the touched
				// option's using !=.
				disableEnableOtherOpcions(v, false);

				if (!imgmoveDisable) {
					MotionEvent event2 = event;
					// Forwarding the same event gives the copy the same raw coordinates, so its
					// DOWN handler computes the grab offset from the option's position.
					imageMove.dispatchTouchEvent(event2);
				}

				// Returning true on DOWN makes the system send the rest of this gesture to the
				// option, which forwards it to the copy.
				return true;

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				if (imgmoveDisable || imageMove == null) {
					return true;
				}

				imageMove.dispatchTouchEvent(event);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				if (imgmoveDisable || imageMove == null) {
					return true;
				}
				imageMove.dispatchTouchEvent(event);
				view.performClick();
			} else {
				return false;
			}

			return false;
		}
	}

	/**
	 * Shows the pause popup over relTotal. Continue removes it and restores the state changed by
	 * the pause button. Restart replaces this fragment with a fresh instance, and Exit goes to the
	 * games menu.
	 */
	private void showPopupPause() {
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.popup_pause, relTotal, false);
		OutlineTextView continuar = (OutlineTextView) view.findViewById(R.id.textcontinuar);
		continuar.setTypeface(activity.getAppUtils().getTipoGrobold());
		continuar.setText(activity.getString(R.string.general_popup_pause_continuar));
		OutlineTextView reiniciar = (OutlineTextView) view.findViewById(R.id.textreiniciar);
		reiniciar.setTypeface(activity.getAppUtils().getTipoGrobold());
		reiniciar.setText(activity.getString(R.string.general_popup_pause_reiniciar));
		OutlineTextView salir = (OutlineTextView) view.findViewById(R.id.textsalir);
		salir.setTypeface(activity.getAppUtils().getTipoGrobold());
		salir.setText(activity.getString(R.string.general_popup_pause_salir));

		RelativeLayout btn_continuar = (RelativeLayout) view.findViewById(R.id.btn_continuar);
		btn_continuar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relTotal.removeView(view);
				isPaused = false;
				if (Iniciat) {
					startAnimationAgujas(true);
				}
				AppUtils.disableEnableControls(true, relTotal);
				try {
					// Speech resumes only if more than 100 ms of the clip remain, so a finished or
					// released player is not restarted; any exception from a released player is
					// ignored.
					if (speachSounds.getCurrentPosition() < speachSounds.getDuration() - 100) {
                        speachSounds.start();
                    }
				} catch (Exception e) {
				}
			}
		});
		RelativeLayout btn_reiniciar = (RelativeLayout) view.findViewById(R.id.btn_reiniciar);
		btn_reiniciar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Juego6_SinMiedos()).commit();
			}
		});
		RelativeLayout btn_salir = (RelativeLayout) view.findViewById(R.id.btn_salir);
		btn_salir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
			}
		});

		relTotal.addView(view);
	}

	/**
	 * Runs at most once, whether reached from the timer running out or from NextJoc reaching round
	 * 5. It disables all controls before opening the results screen.
	 */
	private void finishGame() {
		if (!finishGame) {
			finishGame = true;
			AppUtils.disableEnableControls(false, relTotal);
			showPopupFinishGame();
		}
	}

	private void showPopupFinishGame() {

		try {
			activity.trackEventAppsCategoria("", "Fin_Miedos", "Fin_Miedos");

			// The final score is the displayed score plus the time bonus. For example, 100 points
			// with 12 seconds left gives 100 + 12.
			int totalAciertos = Integer.parseInt(aciertos.getText()) + getPointsByTime();
			Fragment_Menu_FinJuego fragment = (Fragment_Menu_FinJuego) new Fragment_Menu_FinJuego();

			Bundle bundle = new Bundle();
			bundle.putInt("totalAciertos", totalAciertos);
			bundle.putInt("juego", 3);
			bundle.putInt("limitepuntos", limitepuntos);
			bundle.putBoolean("finishCorrecto", true);
			fragment.setArguments(bundle);
			// commitAllowingStateLoss lets the replacement go through even if the activity has
			// already saved its state, since the timer can end the game at any moment.
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
		} catch (Exception e) {
		}

	}

	/**
	 * Converts the seconds left into up to 25 bonus points using integer division. At progress
	 * 120, 24 − 12 = 12 seconds remain and 12 × 25 / 24 = 12. At progress 5, 5 / 10 is 0, so all
	 * 24 seconds count and the full 25 points are given. A time-out gives 0.
	 */
	private int getPointsByTime() {
		Log.v("Puntos", "getPointsByTime");
		int puntosExtra, tiempoRestante;
		tiempoRestante = timeMaxSegons - (progress / 10);
		Log.v("Puntos", "progress=" + progress);
		Log.v("Puntos", "tiempoRestante=" + tiempoRestante);
		if (tiempoRestante > 0) {
			puntosExtra = (tiempoRestante * incrementPointsByTime) / timeMaxSegons;
			Log.v("Puntos", "puntosExtra=" + puntosExtra);
		} else {
            puntosExtra = 0;
        }
		return puntosExtra;
	}

	/**
	 * Stops and releases the speech player, and also releases it when stop throws
	 * IllegalStateException. It then stops the effects pool.
	 */
	public void stopSounds() {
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
			if (fxSounds != null) {
                fxSounds.stopReleaseSound();
            }
		} catch (Exception e) {
		}
	}

	/**
	 * Setting isPaused as well as isCounting false keeps an already scheduled tick from counting
	 * after the timers are cancelled.
	 */
	private void cancelTimers() {
		isCounting = false;
		isPaused = true;
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
		if (myTimerNextjoc != null) {
			myTimerNextjoc.cancel();
			myTimerNextjoc = null;
		}
	}

	/**
	 * The clock task starts at once and runs every 100 ms on the Timer's own thread.
	 */
	private void startCrono() {
		startAnimationAgujas(true);

		myTimer = new Timer();
		MyTimerTask myMoveTask = new MyTimerTask();
		myTimer.schedule(myMoveTask, 0, 100);

		myTimerNextjoc = new Timer();
		isCounting = true;

	}

	/**
	 * On start, each needle's endless linear rotation is created the first time and resumed after
	 * that: aguja2 turns once per 2000 ms and aguja1 once per 1000 ms. pause and resume exist only
	 * from API 19. On older devices the needles keep turning through pauses, and start does not
	 * restart them.
	 */
	@SuppressLint("NewApi")
	public void startAnimationAgujas(boolean start) {
		if (start) {
			if (animRotationAguja1 == null) {
				animRotationAguja1 = ObjectAnimator.ofFloat(aguja2, "rotation", 0f, 360f).setDuration(timeAguja2);
				animRotationAguja1.setInterpolator(new LinearInterpolator());
				animRotationAguja1.setRepeatCount(ObjectAnimator.INFINITE);
				animRotationAguja1.setRepeatMode(ObjectAnimator.RESTART);
				animRotationAguja1.start();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animRotationAguja1.resume();
            }

			if (animRotationAguja2 == null) {
				animRotationAguja2 = ObjectAnimator.ofFloat(aguja1, "rotation", 0f, 360f).setDuration(timeAguja1);
				animRotationAguja2.setInterpolator(new LinearInterpolator());
				animRotationAguja2.setRepeatCount(ObjectAnimator.INFINITE);
				animRotationAguja2.setRepeatMode(ObjectAnimator.RESTART);
				animRotationAguja2.start();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animRotationAguja2.resume();
            }

		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Pausing is skipped before Iniciat, so the pause button does not stop the needles
				// before startGame has finished.
				if (Iniciat) {
					animRotationAguja1.pause();
					animRotationAguja2.pause();
				}
			}
		}
	}

	/**
	 * Advances the game clock one tick per run while counting and not paused. It posts the SeekBar
	 * update and the game end to the UI thread, because this code runs on the Timer thread.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (isCounting && !isPaused) {
				// ticks every 100 ms; progress counts tenths of a second
				Log.i("Tiempo", "Tiempo progress=" + progress);
				Log.i("Tiempo", "Tiempo timeMaxSegons=" + timeMaxSegons);
				Log.i("Tiempo", "Tiempo (timeMaxSegons) * 75 =" + (timeMaxSegons) * 75);

				// At tick 190 (19 seconds), a voice warning plays when 5 seconds are left. The
				// exact match means it fires once per game.
				if (progress == 190) {
					playLocucionTiempo();
				}
				// Counts up to 240 ticks. The next run after the limit stops counting and ends the
				// game.
				if (progress < (timeMaxSegons) * 10) {
					progress++;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							counterTime.setProgress(progress);
						}
					});
				} else {
					isCounting = false;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finishGame();
						}
					});
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopSounds();
		if (relTotal != null) {
			AppUtils.unbindDrawables(relTotal);
		}
		cancelTimers();
		activity.cleanup();
	}

	/**
	 * Plays the time warning clip started by MyTimerTask at tick 190, unless sound is off or
	 * another clip is playing.
	 */
	private void playLocucionTiempo() {
		if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
			isPlayingSound = true;
			try {
				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_album_tiempo_tk_1);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								isPlayingSound = false;
								mp.release();
							} catch (Exception e) {
							}
						}
					});
				} else {
					isPlayingSound = false;
				}
			} catch (Exception e) {
				 isPlayingSound = false;
			}
		}
	}

	/**
	 * Plays the clip for a correct drop in round 1; it is skipped while another clip plays or
	 * sound is off.
	 */
	private void playLocucionFin1() {
		if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
			isPlayingSound = true;
			try {
				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_6);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								isPlayingSound = false;
								mp.release();

							} catch (Exception e) {
							}
						}
					});
				} else {
					isPlayingSound = false;
				}
			} catch (Exception e) {
				 isPlayingSound = false;
			}
		}
	}

	/**
	 * Plays the clip for a correct drop in round 2.
	 */
	private void playLocucionFin2() {
		if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
			isPlayingSound = true;
			try {
				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_7);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								isPlayingSound = false;
								mp.release();
							} catch (Exception e) {
							}
						}
					});
				} else {
					isPlayingSound = false;
				}
			} catch (Exception e) {
				 isPlayingSound = false;
			}
		}
	}

	/**
	 * Plays the round-3 clip used when the hit streak has passed two.
	 */
	private void playLocucionFin3_1() {
		if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
			isPlayingSound = true;
			try {
				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_16);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								isPlayingSound = false;
								mp.release();
							} catch (Exception e) {
							}
						}
					});
				} else {
					isPlayingSound = false;
				}
			} catch (Exception e) {
				 isPlayingSound = false;
			}
		}
	}

	/**
	 * Plays the round-3 clip used for shorter hit streaks.
	 */
	private void playLocucionFin3_2() {
		if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
			isPlayingSound = true;
			try {
				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_8);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								isPlayingSound = false;
								mp.release();
							} catch (Exception e) {
							}
						}
					});
				} else {
					isPlayingSound = false;
				}
			} catch (Exception e) {
				isPlayingSound = false;
			}
		}
	}

	/**
	 * Plays the clip for a correct drop in round 4.
	 */
	private void playLocucionFin3_3() {
		if (AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
			isPlayingSound = true;
			try {
				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_tk_5);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								isPlayingSound = false;
								mp.release();
							} catch (Exception e) {
							}
						}
					});
				} else {
					isPlayingSound = false;
				}
			} catch (Exception e) {
				isPlayingSound = false;
			}
		}
	}

	/**
	 * With enable true all three options are enabled and view is ignored, which is why
	 * animateToPosition passes null. With enable false, every option whose getImg differs from
	 * view's is disabled, so view must not be null.
	 */
	private void disableEnableOtherOpcions(ImgSombra view, boolean enable) {
		if (enable) {
			opcio1.setEnabled(true);
			opcio2.setEnabled(true);
			opcio3.setEnabled(true);
		} else {
			if (opcio1.getImg() != view.getImg()) {
				opcio1.setEnabled(false);
			}
			if (opcio2.getImg() != view.getImg()) {
				opcio2.setEnabled(false);
			}
			if (opcio3.getImg() != view.getImg()) {
				opcio3.setEnabled(false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// The speech player is paused with the fragment. It may be null or released, so any
			// exception is ignored.
			speachSounds.pause();
		} catch (Exception e) {
		}


	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// On resume, speech continues only if more than 100 ms of the clip remain, using the
			// same check as the pause popup's Continue button.
			if (speachSounds.getCurrentPosition() < speachSounds.getDuration() - 100) {
                speachSounds.start();
            }
		} catch (Exception e) {
		}
	}

}

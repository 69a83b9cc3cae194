/*
 * End-of-game screen fragment. It receives the score, the game number, a point limit and a
 * completion flag as arguments, records the play on the selected child profile (play count, best
 * score, daily result, medals) and then runs a chained sequence of animations and voice clips.
 * After the first layout pass, startFinJuego chooses the voice and learning text and calls
 * GestionarMedalla, which sets the medal and trophy flags. It then pops in the panel, counts the
 * score up, flips to the learning side and may open a trophy or diploma popup. Every delayed step
 * checks the shared isVisible flag, so clearing it when leaving, restarting or destroying the view
 * makes pending steps do nothing.
 */
package com.brilazo.menus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.extendedviews.FlipAnimation;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Child;
import com.brilazo.pack.Points;
import com.brilazo.pack.Trophies;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.Juego1.Juego1_LaMaleta;
import com.brilazo.puleva_libro2.Juego2.Juego2_Album;
import com.brilazo.puleva_libro2.Juego3.Juego3_Telasabes;
import com.brilazo.puleva_libro2.Juego4.Juego4_Acrear;
import com.brilazo.puleva_libro2.Juego5.Juego5_Principal;
import com.brilazo.puleva_libro2.Juego6.Juego6_SinMiedos;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.sounds.SoundManagerFfx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Fragment_Menu_FinJuego extends Fragment {

	MainActivity activity;
	/**
	 * Sound pool set up in onCreateView with one stream and one effect under key 1, the tick
	 * played while the score counts up.
	 */
	private SoundManagerFfx fxSounds = new SoundManagerFfx(); // ATRIBUTO PRIVADO DONDE SE CARGAN LOS EFECTOS SONOROS (pooling)

	RelativeLayout relTotal;
	View view;

    /**
     * Reassigned by every playLocucion method, so onPause, onResume and stopSounds act on the most
     * recently created voice clip. It is null if MediaPlayer.create failed.
     */
    MediaPlayer speachSounds = new MediaPlayer(); // OBJETO MediaPlayer PARA CARGAR UN SONIDO INDIVIDUALMENTE

	User usuari;
	Child perfilSelected;

	/**
	 * Score passed in by the game. The value -1 hides the score and medal, and no medal logic
	 * runs.
	 */
	int totalAciertos = 0;
	/**
	 * Game number 1 to 6 from the arguments. It selects the voice, learning text, trophy image and
	 * the fragment that reiniciarJuego opens. Any other value falls through every switch.
	 */
	int juego = 0;
	/**
	 * Maximum points for the game, used to derive the bronze, silver and gold thresholds in
	 * GestionarMedalla.
	 */
	int limitepuntos = 0;
	/**
	 * Only read for game 1, where the end voice is skipped when the game was not finished
	 * correctly.
	 */
	boolean finishCorrecto = true;

	/**
	 * Set by GestionarMedalla when the sixth medal of a game is earned. It hides the normal
	 * buttons, suppresses the learning voice and leads to the trophy popup.
	 */
	boolean hasTrofeo = false;
	boolean hasMedalla = false;
	/**
	 * Value currently shown by the animated score counter. It starts at 0 and is never reset, so
	 * the count-up runs once per fragment instance.
	 */
	int scoremostrada=0;
	
	/**
	 * Set true on the first layout pass and false when leaving, restarting or destroying the view.
	 * Every posted or delayed step checks it before touching views or playing sounds.
	 */
	boolean isVisible=false;

	/**
	 * Together with formatoutT, turns the current moment into a timestamp with the time of day set
	 * to zero, used as the key for the daily result.
	 */
	SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
	SimpleDateFormat formatoutT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
	/**
	 * Zero-based game index used for profile statistics: games 1 to 4 map to 0 to 3. Games 5 and 6
	 * leave it at -1, which skips medal handling entirely.
	 */
	int idRealGame = -1;

	/**
	 * Set from checkTrofeos when a trophy is won. When true, the diploma popup is shown instead of
	 * the trophy popup.
	 */
	boolean has6Trofeos = false;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		try {

			// EXTRAIEM LA VISTA QUE TINDREM EN EL LAYOUT
			view = inflater.inflate(R.layout.popup_findejuego, container, false);

			// RECUPEREM LA REFERENCIA A L'ACTIVITAT PRINCIPAL
            activity = (MainActivity) getActivity();
			// Leaves the home state and refreshes the button bar, so the activity's navigation
			// matches a non-home screen.
			activity.setInHome(false);
			activity.setVisibilityBarraButtons();

            // CARREGUEM L'USUARI
			usuari = activity.getDataManager().getUsuari();

	        // The profile is only read when a user exists. Otherwise perfilSelected stays null and
	        // no statistics are saved.
	        if(usuari!=null){
	        	perfilSelected = activity.getDataManager().getPerfilSelected();
	        }

			// A VEURE SI HEM ANAT TOCANT COSES I TENIM PUNTUACIONS PER MOSTRAR
			try {
				// Wrapped in try because getArguments() can return null. In that case the field
				// defaults stay: score 0, game 0 (no voice, no text), limit 0 and finishCorrecto
				// true.
				totalAciertos = getArguments().getInt("totalAciertos", 0);
				juego = getArguments().getInt("juego", 0);
				limitepuntos = getArguments().getInt("limitepuntos", 0);
				finishCorrecto = getArguments().getBoolean("finishCorrecto", true);
			} catch (Exception e) {

            }

			// The animation sequence needs measured sizes and screen positions, for example in
			// translateXY, so it starts from the first global layout callback rather than from
			// onCreateView.
			relTotal = (RelativeLayout) view.findViewById(R.id.relfindejuego);
			relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {

					// Layout callbacks can fire repeatedly. The flag makes startFinJuego run once
					// even before the listener removal takes effect.
					if(!isVisible){
						isVisible=true;

						// COMENCEM AMB LA PANTALLA DE FI DEL JOC
						startFinJuego();

						// FETS AIXO PROCEDIM A ELIMINAR EL LISTENER DE LA VISTA
						if (Build.VERSION.SDK_INT < 16) {
							// Below API 16 only the older removal method exists. The newer name is
							// used from 16 on.
							relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				}
			});

            // A single stream is enough because only the score tick is played through the pool.
            fxSounds.initSounds(activity, 1); // INITSOUNDS LI PASSEM N (NUMERO DE STREAMS SOUNDPOOL)
            fxSounds.addSound(1, R.raw.sfx_puntos); // PREPAREM UNA INSTANCIA DE SOUNDPOOL CLAU 1 AMB 1 EFECTE DE SO

		} catch (OutOfMemoryError e) {
			// If inflating the screen runs out of memory, the games menu replaces this fragment
			// instead.
			activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_content, new Fragment_Menu_Juegos())
			.commit();
		}
		// RETORNEM EL FRAGMENT SORGIT DEL LAYOUT
		return view;
	}

	private void startFinJuego() {

		// Game 1 only speaks when finished correctly. Games 2 to 6 share one end clip, and any
		// other number stays silent.
		switch (juego) {
		case 1:
			if (finishCorrecto)
				playLocucionFinishJuego1();
			break;

		case 2:
			playLocucionFinishStandard();
			break;

		case 3:
			playLocucionFinishStandard();
			break;

		case 4:
			playLocucionFinishStandard();
			break;

		case 5:
			playLocucionFinishStandard();
			break;

		case 6:
			playLocucionFinishStandard();
			break;

		default:
			break;
		}

        TextView txtLearning = (TextView) view.findViewById(R.id.txt_popup_learning);
        txtLearning.setTypeface(activity.getAppUtils().getTipoAller());

		// Sets the learning caption and the zero-based idRealGame. Example: juego 3 gives the
		// "sinmiedos" text and idRealGame 2. Cases 5 and 6 set only the text, so their medal
		// handling below is skipped.
		switch (juego) {
		case 1:
			txtLearning.setText(activity.getString(R.string.txt_learning_maleta).toUpperCase(Locale.getDefault()));
			idRealGame = 0;
			break;

		case 2:
			txtLearning.setText(activity.getString(R.string.txt_learning_album).toUpperCase(Locale.getDefault()));
			idRealGame = 1;
			break;

		case 3:
			txtLearning.setText(activity.getString(R.string.txt_learning_sinmiedos).toUpperCase(Locale.getDefault()));
			idRealGame = 2;
			break;

		case 4:
			txtLearning.setText(activity.getString(R.string.txt_learning_telasabes).toUpperCase(Locale.getDefault()));
			idRealGame = 3;
			break;

		case 5:
			txtLearning.setText(activity.getString(R.string.txt_learning_drmaxi).toUpperCase(Locale.getDefault()));
			break;

		case 6:
			txtLearning.setText(activity.getString(R.string.txt_learning_acrear).toUpperCase(Locale.getDefault()));
			break;

		default:
			break;
		}

		TextView txtPuntos = (TextView) view.findViewById(R.id.textpuntos);
		txtPuntos.setTypeface(activity.getAppUtils().getTipoGrobold());
		final TextView qttPuntos = (TextView) view.findViewById(R.id.qttpuntos);
		qttPuntos.setTypeface(activity.getAppUtils().getTipoGrobold());
		// CONTROLEM UNA MICA LA PUNTUACIÓ

		final ImageView medalla = (ImageView) view.findViewById(R.id.medalla_popup);

		// The -1 sentinel hides the whole score area. Otherwise the medal is handled only for
		// games with an index and a loaded user and profile. The else belongs to the inner if, so
		// games 5 and 6 keep the medal's layout visibility untouched.
		if (totalAciertos == -1) {
			txtPuntos.setVisibility(View.INVISIBLE);
			qttPuntos.setVisibility(View.INVISIBLE);
			medalla.setVisibility(View.INVISIBLE);
		} else {
			if(idRealGame != -1)
				if(usuari!=null && perfilSelected!=null) {
					// Must run before the button check and the animations below, because it sets
					// hasTrofeo, hasMedalla and has6Trofeos, which both depend on.
					GestionarMedalla(idRealGame, medalla);
				}else
					medalla.setVisibility(View.INVISIBLE);
		}

		final RelativeLayout popupAnim = (RelativeLayout) view.findViewById(R.id.reltotalflipper);
		final RelativeLayout relContent = (RelativeLayout) view.findViewById(R.id.relcontentfin);
		final RelativeLayout relPopup2 = (RelativeLayout) view.findViewById(R.id.reltotalflipper2);

		ImageView btnSalir = (ImageView) view.findViewById(R.id.btn_salir);
		btnSalir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, new Fragment_Menu_Juegos())
				.commit();
				// Cleared after the transaction is committed, so any still-pending delayed step in
				// the sequence returns without acting.
				isVisible=false;
			}
		});

		ImageView btnReiniciar = (ImageView) view.findViewById(R.id.btn_reiniciar);
		btnReiniciar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				reiniciarJuego();
			}
		});


		// When a trophy or diploma popup will follow, the plain exit and restart buttons are
		// hidden because that popup supplies its own.
		if (hasTrofeo || has6Trofeos) {
			btnSalir.setVisibility(View.INVISIBLE);
			btnReiniciar.setVisibility(View.INVISIBLE);
		}

		// Posted so the pop-in starts after the current layout pass completes. The isVisible check
		// drops it if the user already left.
		relTotal.post(new Runnable() {

			@Override
			public void run() {
				if(isVisible) {
					// Scales the content from 0 past 1.1 back to 1 over 800 ms, giving a slight
					// overshoot bounce.
					ObjectAnimator scaleX = ObjectAnimator.ofFloat(relContent, "scaleX", 0, 1.1f, 1);
					ObjectAnimator scaleY = ObjectAnimator.ofFloat(relContent, "scaleY", 0, 1.1f, 1);
					AnimatorSet set = new AnimatorSet();
					set.setDuration(800);
					set.setInterpolator(new DecelerateInterpolator());
					set.play(scaleX).with(scaleY);
					set.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {
							if (isVisible) {
								relContent.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {

							// The medal was hidden by GestionarMedalla and is revealed here 300 ms
							// after the pop-in, shrinking from three times its size to normal.
							if (hasMedalla) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										if (isVisible) {
											ObjectAnimator scaleX = ObjectAnimator.ofFloat(medalla, "scaleX", 3, 1);
											ObjectAnimator scaleY = ObjectAnimator.ofFloat(medalla, "scaleY", 3, 1);
											AnimatorSet set = new AnimatorSet();
											set.setDuration(300);
											set.setInterpolator(new DecelerateInterpolator());
											set.play(scaleX).with(scaleY);
											set.addListener(new Animator.AnimatorListener() {

												@Override
												public void onAnimationStart(Animator arg0) {

													medalla.setVisibility(View.VISIBLE);
												}

												@Override
												public void onAnimationRepeat(Animator arg0) {
												}

												@Override
												public void onAnimationEnd(Animator arg0) {
												}

												@Override
												public void onAnimationCancel(Animator arg0) {
												}
											});
											set.start();
										}
									}
								}, 300);
							}

							// Counts the shown score up by one every 10 ms, from scoremostrada to
							// totalAciertos inclusive. Example: a score of 30 shows 0 to 30 in 31
							// ticks, and the tick sound plays on 0, 3, 6 and so on, 11 times in
							// all. Once the counter passes the score, the flip is scheduled.
							final Handler handlerscore = new Handler();
							handlerscore.postDelayed(new Runnable() {
								public void run() {
	
									try {
										if (scoremostrada <= totalAciertos) {
	
											if (scoremostrada % 3 == 0)
												fxSounds.playSoundWithVolume(1, 100); // RELLOTGERIA_PUNTOS
	
											qttPuntos.setText(scoremostrada + "");
											scoremostrada++;
											handlerscore.postDelayed(this, 10);
										} else {
	
											// Three seconds after the count ends, FlipAnimation
											// turns the popup from the score side to the learning
											// side.
											new Handler().postDelayed(new Runnable() {
												public void run() {
	
													try {
														if (isVisible) {
															FlipAnimation animation = new FlipAnimation(relContent, relPopup2);
															popupAnim.startAnimation(animation);
	
															// 400 ms after the flip starts, the learning voice
															// and book animation begin. They are checked again
															// against isVisible, since the user may have left
															// meanwhile.
															new Handler().postDelayed(new Runnable() {
																public void run() {
	
																	if (isVisible) {
	
																		try {
	
																			// With a trophy, the learning voice is skipped, and
																			// the trophy popup later plays its own clip.
																			if (!hasTrofeo)
																				switch (juego) {
																				case 1:
																					playLocucionLearningJuego1();
																					break;
	
																				case 2:
																					playLocucionLearningJuego2();
																					break;
	
																				case 3:
																					playLocucionLearningJuego3();
																					break;
	
																				case 4:
																					playLocucionLearningJuego4();
																					break;
	
																				case 5:
																					playLocucionLearningJuego5();
																					break;
	
																				case 6:
																					playLocucionLearningJuego6();
																					break;
	
																				default:
																					break;
																				}
	
																			final ImageView librolearn = (ImageView) view.findViewById(R.id.librolearn);
	
																			// The book shrinks from three times its size to
																			// normal in 200 ms. The six learning icons fly out
																			// only after it ends.
																			ObjectAnimator scaleX = ObjectAnimator.ofFloat(librolearn, "scaleX", 3, 1);
																			ObjectAnimator scaleY = ObjectAnimator.ofFloat(librolearn, "scaleY", 3, 1);
																			AnimatorSet set = new AnimatorSet();
																			set.setDuration(200);
																			set.setInterpolator(new DecelerateInterpolator());
																			set.play(scaleX).with(scaleY);
																			set.addListener(new Animator.AnimatorListener() {
	
																				@Override
																				public void onAnimationStart(Animator arg0) {
	
																					if (isVisible) {
	
																						librolearn.setVisibility(View.VISIBLE);
																					}
																				}
	
																				@Override
																				public void onAnimationRepeat(Animator arg0) {
																				}
	
																				@Override
																				public void onAnimationEnd(Animator arg0) {
	
																					if (isVisible) {
	
																						ImageView imgNaturaleza = (ImageView) view.findViewById(R.id.img_learning_naturaleza);
																						ImageView imgCulturas = (ImageView) view.findViewById(R.id.img_learning_culturas);
																						ImageView imgImaginacion = (ImageView) view.findViewById(R.id.img_learning_imaginacion);
																						ImageView imgMatematicas = (ImageView) view.findViewById(R.id.img_learning_matematicas);
																						ImageView imgMedico = (ImageView) view.findViewById(R.id.img_learning_medico);
																						ImageView imgMemoria = (ImageView) view.findViewById(R.id.img_learning_memoria);
	
																						ImageView libro = (ImageView) view.findViewById(R.id.librolearn);
	
																						// The destination number sets each icon's flight
																						// time to 50, 100, up to 300 ms, so the icons land
																						// one after another.
																						translateXY(libro, imgNaturaleza, 1);
																						translateXY(libro, imgCulturas, 2);
																						translateXY(libro, imgImaginacion, 3);
																						translateXY(libro, imgMatematicas, 4);
																						translateXY(libro, imgMedico, 5);
																						translateXY(libro, imgMemoria, 6);
	
																						// Three seconds after the icons start, the diploma
																						// is shown if all trophies are complete, otherwise
																						// the trophy popup. Both methods check isVisible
																						// again themselves.
																						if (hasTrofeo || has6Trofeos) {
	
																							new Handler().postDelayed(new Runnable() {
																								public void run() {
																									if (has6Trofeos)
																										showPopupDiploma();
																									else
																										showPopupTrofeo();
																								}
																							}, 3000);
																						}
																					}
																				}
	
																				@Override
																				public void onAnimationCancel(Animator arg0) {
																				}
																			});
																			set.start();
	
																		} catch (Exception e) {
																		}
																	}
																}
															}, 400);
														}
	
													} catch (Exception e) {
	
													}
	
												}
											}, 3000);
										}
	
									} catch (Exception e) {
									}
								}
	
							}, 10);
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
					set.start();
				}
			}
		});
	}

	/*
	 *
	 * PUNTUACIÓ
	 *
	 */
	private void GestionarMedalla(int juego, ImageView medalla1) {

		// The parameter juego is the zero-based idRealGame, not the game number field it shadows.
		// All profile calls here use that index, while thresholds use the fields limitepuntos and
		// totalAciertos.
		Log.v("GestionarMedalla","juego= "+juego);

		if(perfilSelected!=null){

			Log.v("GestionarMedalla","perfilSelected.getQttPartidasJuego(juego) abans= "+perfilSelected.getQttPartidasJuego(juego));
			// Every call counts one more play. The returned Trophies object is kept for saving and
			// is replaced if a medal is awarded below.
			Trophies trophies = perfilSelected.setQttPartidasJuego(juego, (perfilSelected.getQttPartidasJuego(juego) + 1));
			Log.v("GestionarMedalla","perfilSelected.getQttPartidasJuego(juego) despres= "+perfilSelected.getQttPartidasJuego(juego));

			if(totalAciertos > perfilSelected.getMaxPuntuacion(juego)){
				perfilSelected.setMaxPuntuacionJuego(juego, totalAciertos);
			}

			// Formats the current moment as a day only, parses it back to midnight and reformats
			// it, so the stored timestamp always ends in T00:00:00. If parsing fails, fecha keeps
			// the day-only form.
			String fecha = formateador.format(new Date());
			try {

				Date fechadate = formateador.parse(fecha);

				fecha = formatoutT.format(fechadate);

			}catch (Exception e){
			}

			Log.v("GestionarMedalla","fecha= "+fecha);

			Log.v("GestionarMedalla","(perfilSelected.hasResultJoc(fecha,juego)= "+perfilSelected.hasResultJoc(fecha,juego));

			Points addPoints = null;
			Points updatePoints = null;

			// A non-zero value from hasResultJoc means a result exists for this day and game. It
			// is overwritten only by a higher score; otherwise a new result is added.
			if(perfilSelected.hasResultJoc(fecha, juego) != 0 ) {

					if(perfilSelected.hasResultJoc(fecha, juego) < totalAciertos) {
						updatePoints = perfilSelected.putResultJoc(fecha, totalAciertos, juego, perfilSelected.getId(), true);
					}

			}else {

					Log.v("GestionarMedalla","putResultJoc");
					addPoints = perfilSelected.putResultJoc(fecha, totalAciertos, juego, perfilSelected.getId(), false);

			}

			// Hidden until the pop-in animation reveals it, and only if hasMedalla is set below.
			medalla1.setVisibility(View.INVISIBLE);

			int medallasJuego = perfilSelected.getMedallasJuego(juego);

			// Each medal counter value needs one more qualifying play, so each tier takes two
			// plays. Counts 0 and 1 are bronze, 2 and 3 silver, 4 and 5 gold, and the sixth medal
			// also wins the trophy. At counts of 6 or more no medal is awarded and all flags are
			// cleared.
			switch (medallasJuego){

				case 0:

					// MONTEM LA LOGICA PER EL BRONCE
					int puntosbronce = limitepuntos / 3;
					Log.v("GestionarMedalla","puntosbronce= "+puntosbronce);

					Log.v("GestionarMedalla","aciertos= "+totalAciertos);

					if (totalAciertos >= puntosbronce) {

						// PROCEDIM AL GUARDAT DE LA MEDALLA AL CHILD
						medalla1.setImageResource(R.drawable.popup_finjuego_medalla_bronce);
						trophies = perfilSelected.setSetMedallasJuego(juego,medallasJuego+1);

						// MOSTREM L'ANIMACIO DE RECOMPENSA
						hasTrofeo = false;
						hasMedalla = true;
					}

					break;

				case 1:

					// MONTEM LA LOGICA PER EL BRONCE
					int puntosbronce2 = limitepuntos / 3;
					Log.v("GestionarMedalla","puntosbronce= "+puntosbronce2);

					Log.v("GestionarMedalla","aciertos= "+totalAciertos);

					if (totalAciertos >= puntosbronce2) {

						// PROCEDIM AL GUARDAT DE LA MEDALLA AL CHILD
						medalla1.setImageResource(R.drawable.popup_finjuego_medalla_bronce);
						trophies = perfilSelected.setSetMedallasJuego(juego,medallasJuego+1);

						// MOSTREM L'ANIMACIO DE RECOMPENSA
						hasTrofeo = false;
						hasMedalla = true;
					}

					break;

				case 2:

					// MONTEM LA LOGICA PER LA PLATA
					double puntosplata = (limitepuntos) * 0.6666666667;

					Log.v("GestionarMedalla","puntosplata= "+((int)puntosplata));

					int aciertos = totalAciertos;

					Log.v("GestionarMedalla","aciertos= "+aciertos);

					if (aciertos >= (int)puntosplata) {

						// PROCEDIM AL GUARDAT DE LA MEDALLA AL CHILD
						medalla1.setImageResource(R.drawable.popup_finjuego_medalla_plata);
						trophies = perfilSelected.setSetMedallasJuego(juego,medallasJuego+1);
						// MOSTREM L'ANIMACIO DE RECOMPENSA
						hasTrofeo = false;
						hasMedalla = true;
					}

					break;

				case 3:

					// MONTEM LA LOGICA PER LA PLATA
					double puntosplata2 = (limitepuntos) * 0.6666666667;

					Log.v("GestionarMedalla","puntosplata= "+((int)puntosplata2));

					int aciertos2 = totalAciertos;

					Log.v("GestionarMedalla","aciertos= "+aciertos2);

					if (aciertos2 >= (int)puntosplata2) {

						// PROCEDIM AL GUARDAT DE LA MEDALLA AL CHILD
						medalla1.setImageResource(R.drawable.popup_finjuego_medalla_plata);
						trophies = perfilSelected.setSetMedallasJuego(juego,medallasJuego+1);
						// MOSTREM L'ANIMACIO DE RECOMPENSA
						hasTrofeo = false;
						hasMedalla = true;
					}

					break;

				case 4:

					// MONTEM LA LOGICA PER L'OR
					int puntosoro = limitepuntos;
					Log.v("GestionarMedalla","puntosoro= "+puntosoro);

					Log.v("GestionarMedalla","aciertos= "+totalAciertos);

					// Gold allows 15 points below the limit: a limit of 100 needs 85. A limit of
					// 15 or less needs 0 or fewer points, so any score qualifies.
					if (totalAciertos >= (puntosoro - 15)) {

						// PROCEDIM AL GUARDAT DE LA MEDALLA D'OR AL CHILD
						medalla1.setImageResource(R.drawable.popup_finjuego_medalla_oro);
						trophies = perfilSelected.setSetMedallasJuego(juego,medallasJuego+1);
						// MOSTREM L'ANIMACIO DE RECOMPENSA
						hasTrofeo = false;
						hasMedalla = true;
					}
					break;

				case 5:

					// MONTEM LA LOGICA PER L'OR
					int puntosoro2 = limitepuntos;
					Log.v("GestionarMedalla","puntosoro trofeo= "+puntosoro2);

					Log.v("GestionarMedalla","aciertos= "+totalAciertos);

					if (totalAciertos >= (puntosoro2 - 15)) {

						// PROCEDIM AL GUARDAT DE LA MEDALLA D'OR AL CHILD
						medalla1.setImageResource(R.drawable.popup_finjuego_medalla_oro);
						trophies = perfilSelected.setSetMedallasJuego(juego,medallasJuego+1);
						// MOSTREM L'ANIMACIO DE RECOMPENSA
						hasTrofeo = true;
						hasMedalla = true;
						// Only after this medal does the profile check whether trophies are
						// complete, which decides between the diploma and the trophy popup.
						has6Trofeos = perfilSelected.checkTrofeos();
					}

					break;

				default:
					medalla1.setVisibility(View.INVISIBLE);
					hasTrofeo = false;
					hasMedalla = false;
					has6Trofeos = false;
					break;
			}

			// The child is merged into the user before the user is saved. Points and trophies are
			// sent only when at least one of them changed in this call.
			activity.getDataManager().updateUsuari(activity.getDataManager().updateChild(usuari, perfilSelected));

			if(addPoints != null || updatePoints != null || trophies != null){

				activity.getDataManager().addPointsAndTrophies(addPoints, updatePoints, trophies);
			}

		}else{
			medalla1.setVisibility(View.INVISIBLE);
			hasTrofeo = false;
			hasMedalla = false;
		}

		Log.v("GestionarMedalla","hasTrofeo= "+hasTrofeo);
		Log.v("GestionarMedalla","hasMedalla= "+hasMedalla);
	}

	private void showPopupDiploma() {

		if(isVisible) {

			// The popup is inflated with relTotal as parent for layout parameters but not
			// attached, then added at the end after its buttons are wired.
			final LayoutInflater inflaterPartida = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE ); 
			final RelativeLayout popupFinJuegoTrofeo = (RelativeLayout) inflaterPartida.inflate(R.layout.popup_diploma, relTotal, false);

			TextView txtAlerta = (TextView) popupFinJuegoTrofeo.findViewById(R.id.textAlerta); 
			txtAlerta.setTypeface(activity.getAppUtils().getTipoAller()); 
			txtAlerta.setText(activity.getString(R.string.general_popup_premio_diploma).toUpperCase());

			ImageView btnSalir2 = (ImageView) popupFinJuegoTrofeo.findViewById(R.id.btn_salir);
			btnSalir2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each button leaves the screen, removes the popup, clears isVisible so
					// pending steps stop, and releases the popup's drawables.
					activity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, new Fragment_Menu_Juegos())
					.commit();

					relTotal.removeView(popupFinJuegoTrofeo);

					isVisible=false;

					AppUtils.unbindDrawables(popupFinJuegoTrofeo);
				}
			});

			ImageView btnReiniciar2 = (ImageView) popupFinJuegoTrofeo.findViewById(R.id.btn_reiniciar);
			btnReiniciar2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					reiniciarJuego();

					relTotal.removeView(popupFinJuegoTrofeo);
					isVisible=false;

					AppUtils.unbindDrawables(popupFinJuegoTrofeo);
				}
			});

			ImageView btnDatosPostales = (ImageView) popupFinJuegoTrofeo.findViewById(R.id.btn_datospostales); 
			btnDatosPostales.setOnClickListener(new View.OnClickListener() { 

				@Override 
				public void onClick(View v) { 

					// Opens the postal code screen, reached only from the diploma popup.
					activity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, new Fragment_Menu_Codigo_Postal())
					.commit();

					relTotal.removeView(popupFinJuegoTrofeo);
					isVisible=false;

					AppUtils.unbindDrawables(popupFinJuegoTrofeo);
				}
			});


			relTotal.addView(popupFinJuegoTrofeo);
		}

	}

	private void showPopupTrofeo() {

		if(isVisible) {

			final LayoutInflater inflaterPartida = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE ); 
			// Built like the diploma popup, but shows the final score and a trophy image chosen by
			// the game number. Game numbers outside 1 to 6 keep the layout's default image.
			final RelativeLayout popupFinJuegoTrofeo = (RelativeLayout) inflaterPartida.inflate(R.layout.popup_findejuego_trofeo, relTotal, false);

			TextView txtPuntos = (TextView) popupFinJuegoTrofeo.findViewById(R.id.textpuntostrofeo); 
			txtPuntos.setTypeface(activity.getAppUtils().getTipoGrobold()); 
			TextView qttPuntos = (TextView) popupFinJuegoTrofeo.findViewById(R.id.textqttpuntostrofeo); 
			qttPuntos.setTypeface(activity.getAppUtils().getTipoGrobold()); 
			
			qttPuntos.setText(totalAciertos+""); 
			ImageView trofeoImg = (ImageView) popupFinJuegoTrofeo.findViewById(R.id.trofeoimg); 
			switch (juego) { 
			case 1:
				trofeoImg.setImageResource(R.drawable.popup_finjuego_trofeo_maleta);
				break; 
			case 2: 
				trofeoImg.setImageResource(R.drawable.popup_finjuego_trofeo_album);
				 break; 
			 case 3: 
				 trofeoImg.setImageResource(R.drawable.popup_finjuego_trofeo_sinmiedo);
				 break; 
			 case 4: 
				 trofeoImg.setImageResource(R.drawable.popup_finjuego_trofeo_telasabes);
				 break; 
			 case 5: 
				 trofeoImg.setImageResource(R.drawable.popup_finjuego_trofeo_drmaxi);
				 break; 
			 case 6: 
				 trofeoImg.setImageResource(R.drawable.popup_finjuego_trofeo_acrear);
				 break; 
			 default: 
				 break; 
			} 
			
			ImageView btnSalir2 = (ImageView) popupFinJuegoTrofeo.findViewById(R.id.btn_salir); 
			btnSalir2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					activity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, new Fragment_Menu_Juegos())
					.commit();

					relTotal.removeView(popupFinJuegoTrofeo);

					isVisible=false;

					AppUtils.unbindDrawables(popupFinJuegoTrofeo);
				}
			});

			ImageView btnReiniciar2 = (ImageView) popupFinJuegoTrofeo.findViewById(R.id.btn_reiniciar);
			btnReiniciar2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					reiniciarJuego();

					relTotal.removeView(popupFinJuegoTrofeo);
					isVisible=false;

					AppUtils.unbindDrawables(popupFinJuegoTrofeo);
				}
			});

			// The trophy clip starts just before the popup is added, replacing the learning clip
			// that was skipped for trophies.
			playLocucionTrofeo();
			relTotal.addView(popupFinJuegoTrofeo);
		}
	
	}

	/**
	 * 
	 * LOCUCIONES DE FIN DE JUEGO
	 *
	 */
	private void playLocucionFinishStandard() {
		
		// Every voice method plays only when the "volumen" preference is on, which it is by
		// default. MediaPlayer.create returns null when the clip cannot be prepared, so the null
		// check skips playback.
		if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
	    	try {
	    		
	    		speachSounds = MediaPlayer.create(activity, R.raw.locucion_puleva_juego1_fin); 
				if(speachSounds!=null) {
		    		speachSounds.start();
				    speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							try {
					            // The player releases itself when the clip ends. After that, calls
					            // through speachSounds throw IllegalStateException, which the
					            // callers' try blocks absorb.
					            mediaPlayer.release();
							} catch (Exception e) {} 
						}
					});
				}
	    		
	    	} catch (Exception e) {} 
		}
	}
	
	private void playLocucionFinishJuego1() {
		if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
	    	try {
	    		
	    		speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_la_maleta_parejas_tk_18); 
				if(speachSounds!=null) {
		    		speachSounds.start();
				    speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							try {
					            mediaPlayer.release();
							} catch (Exception e) {} 
						}
					});
				}
	    		
	    	} catch (Exception e) {} 
		}
	}
	
	private void playLocucionLearningJuego1() {
		if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			try {

				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_la_maleta_pop_up_learning);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							try {
								mediaPlayer.release();
							} catch (Exception e) {
							}
						}
					});
				}

			} catch (Exception e) {
			}
		}
	}

	private void playLocucionLearningJuego2() {
		if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			try {

				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_album_pop_up_learning);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							try {
								mediaPlayer.release();
							} catch (Exception e) {
							}
						}
					});
				}

			} catch (Exception e) {
			}
		}
	}

	private void playLocucionLearningJuego3() {
		if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			try {

				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_sin_miedos_pop_up_learning);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							try {
								mediaPlayer.release();
							} catch (Exception e) {
							}
						}
					});
				}

			} catch (Exception e) {
			}
		}
	}

	private void playLocucionLearningJuego4() {
		if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			try {

				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_te_la_sabes_pop_up_learning);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							try {
								mediaPlayer.release();
							} catch (Exception e) {
							}
						}
					});
				}

			} catch (Exception e) {
			}
		}
	}

	private void playLocucionLearningJuego5() {
		if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			try {

				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_pop_up_learning);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							try {
								mediaPlayer.release();
							} catch (Exception e) {
							}
						}
					});
				}

			} catch (Exception e) {
			}
		}
	}

	private void playLocucionLearningJuego6() {
		if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			try {

				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_a_crear_pop_up_learning);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							try {
								mediaPlayer.release();
							} catch (Exception e) {
							}
						}
					});
				}

			} catch (Exception e) {
			}
		}
	}

	private void playLocucionTrofeo() {
		if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			try {

				speachSounds = MediaPlayer.create(activity, R.raw.locucion_puleva_trofeowin);
				if (speachSounds != null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							try {
								mediaPlayer.release();
							} catch (Exception e) {
							}
						}
					});
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces this screen with a new instance of the current game. The game numbers map to
	 * fragments as written here: 3 opens Juego6_SinMiedos, 4 opens Juego3_Telasabes and 6 opens
	 * Juego4_Acrear. Any other value replaces nothing but still clears isVisible.
	 */
	private void reiniciarJuego() {

		switch (juego) {
		case 1:

			// REINICIEM EL FRAGMENT
			activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_content, new Juego1_LaMaleta())
			.commit();
			break;
	
		case 2:
	
			// REINICIEM EL FRAGMENT
			activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_content, new Juego2_Album())
			.commit();
			break;
	
		case 3:
			// REINICIEM EL FRAGMENT
			activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_content, new Juego6_SinMiedos())
			.commit();
			break;
		
		case 4:
			// REINICIEM EL FRAGMENT
			activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_content, new Juego3_Telasabes())
			.commit();
			break;
		
		case 5:
			// REINICIEM EL FRAGMENT
			activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_content, new Juego5_Principal())
			.commit();
			break;
		
		case 6:
			// REINICIEM EL FRAGMENT
			activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_content, new Juego4_Acrear())
			.commit();
			break;
		
		default:
			break;
		}

		isVisible = false;

	}

	/**
	 * Makes the destination view appear to fly from the centre of the origin to its own layout
	 * position. The offset between the origin's centre and the destination's top-left corner
	 * becomes the start translation, which is animated to 0. Example: a book at (100,200) sized
	 * 80x80 has its centre at (140,240), so an icon at (300,50) starts at translation (-160,190).
	 */
	public void translateXY(ImageView imageOrigen, final ImageView imageDesti, int destiNumber) {
		
		try {
			
			int[] locations = new int[2];  
			imageOrigen.getLocationOnScreen(locations);  
			int sourceX = locations[0]+imageOrigen.getWidth()/2;  
			int sourceY =  locations[1]+imageOrigen.getHeight()/2; 
			
			int[] locationd = new int[2];  
			imageDesti.getLocationOnScreen(locationd);  
			sourceX = sourceX-locationd[0];
			sourceY = sourceY-locationd[1];
			
			ObjectAnimator animation = ObjectAnimator.ofFloat(imageDesti,"translationX",sourceX,0).setDuration(destiNumber*50);
			ObjectAnimator animation2 = ObjectAnimator.ofFloat(imageDesti,"translationY",sourceY,0).setDuration(destiNumber*50);
			animation2.setInterpolator(new DecelerateInterpolator());
			animation.setInterpolator(new DecelerateInterpolator());

			AnimatorSet set = new AnimatorSet();
			set.setInterpolator(new DecelerateInterpolator());
			set.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
					// The icons stay hidden until their flight starts, so they never flash at
					// their final position first.
					imageDesti.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			set.play(animation2).with(animation);
			set.start();
			
		} catch (Exception e) {} 

	}
	
	public void stopSounds() {

		// DESCARREGUEM DE MEMORIA EN CAS DE CARREGAR EL MEDIAPLAYER INDIVIDUAL D'UNA LOCUCIO
		try {
    		 
			// Stops a clip that is still playing before releasing it. If the player is already
			// released or in a bad state, the catch releases it again when it is not null.
			if (speachSounds.isPlaying()) {
				speachSounds.stop();
			}
			
			speachSounds.release();
		 
	 } catch (IllegalStateException e) {
	
		if (speachSounds != null) speachSounds.release();
	 } 
		
		if (fxSounds != null) {
			fxSounds.stopReleaseSound();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		try {
			// Pauses the current voice clip while the fragment is hidden. Exceptions from a null
			// or released player are ignored.
			speachSounds.pause();
		}catch (Exception e){}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try {
			// Resumes the clip only if more than 100 ms of it remain. Example: at 4950 ms of a
			// 5000 ms clip, it is not restarted.
			if(speachSounds.getCurrentPosition() < (speachSounds.getDuration()-100))
				speachSounds.start();
		}catch (Exception e){}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cleared first so any handler or animation still pending from startFinJuego returns
		// without touching the destroyed views.
		isVisible = false;

		if(relTotal!=null) {

			AppUtils.unbindDrawables(relTotal);

		}
		
		if (fxSounds != null) {
			fxSounds.stopReleaseSound();
		}

		stopSounds();

		// The activity's own cleanup runs after this fragment has released its drawables and
		// sounds.
		activity.cleanup();

	} 
	
}

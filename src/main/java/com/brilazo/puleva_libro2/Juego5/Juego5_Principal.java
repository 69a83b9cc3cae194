/*
 * Shows the game-five selection screen: four animal images, each of which replaces this fragment
 * with its own sub-game fragment, plus a back button. After the first layout pass it checks the
 * MusicON argument. When that argument is 1, it shows an animated hint and plays two intro clips
 * one after the other, and back then opens a pause popup. Otherwise the back button becomes a
 * close icon, and back ends the game through the end-game menu. A single MediaPlayer field holds
 * whichever clip is current, and the popup, the lifecycle callbacks and stopSounds pause, resume,
 * stop and release it.
 */
package com.brilazo.puleva_libro2.Juego5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

public class Juego5_Principal extends Fragment implements View.OnClickListener {

	MainActivity activity;
	ImageView imgraton, imgerizo, imgburro, imgbuho, btn_atras,interactraton1;
	View view;
	/**
	 * isVisible guards the one-time layout setup. isPlayed decides whether back shows the pause
	 * popup or finishes the game.
	 */
	boolean isVisible = false, isPlayed = false;
    RelativeLayout relTotal;
    /**
     * Starts as an unprepared player, so calls made on it before a clip is created can throw.
     * Every caller wraps such calls in a try block.
     */
    MediaPlayer speachSounds = new MediaPlayer();
    /**
     * finishGame keeps the end-game path from running twice. endingManual tells onDestroyView to
     * skip its delayed cleanup.
     */
    boolean isPlayingSound = false, finishGame = false, endingManual = false;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		activity = (MainActivity) getActivity();
		activity.setInHome(false);
		activity.setVisibilityBarraButtons();
		// Game music for game 5 starts at once and follows the stored volume setting, which
		// defaults to on.
		activity.playMusicGame(5, activity.getAppUtils().getSharedPreferences()
				.getBoolean("volumen", true), false);
		activity.trackPage("DrMaxi_Select");
        view = inflater
				.inflate(R.layout.juego5_main, container, false);
		imgraton = (ImageView) view.findViewById(R.id.imgraton);
		imgerizo = (ImageView) view.findViewById(R.id.imgerizo);		
		imgbuho = (ImageView) view.findViewById(R.id.imgbuho);
		imgburro = (ImageView) view.findViewById(R.id.imgburro);
		btn_atras = (ImageView) view.findViewById(R.id.btn_atras);
        relTotal = (RelativeLayout)  view.findViewById(R.id.reltotal);
		

		// SETONCLICKLISTENERS

		btn_atras.setOnClickListener(this);
		imgraton.setOnClickListener(this);
		imgerizo.setOnClickListener(this);		
		imgbuho.setOnClickListener(this);
		imgburro.setOnClickListener(this);

		// The listener is never removed, so the isVisible check makes the setup inside run only on
		// the first layout pass.
		relTotal.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						if (!isVisible) {
							isVisible = true;

							Bundle bundle = getArguments();
							// A missing bundle or a missing key both count as 0, so the intro
							// plays only when the caller passed MusicON 1.
							int isMusicON = bundle != null ? bundle.getInt(
									"MusicON", 0) : 0;
							if (isMusicON == 1) {

								interactraton1 = (ImageView) view
										.findViewById(R.id.interactraton1);
								interactraton1.setVisibility(View.VISIBLE);
								// Any failure to start the hint animation is ignored, such as a
								// background that is not an AnimationDrawable.
								try {
									((AnimationDrawable) interactraton1
											.getBackground()).start();
								} catch (Exception e) {
								}

                                startLocucion();

								isPlayed = false;
							} else {
								isPlayed = true;
								// With no intro, the back control becomes a close button that
								// finishes the game instead of pausing.
								btn_atras.setImageResource(R.drawable.general_btn_cerrar);
							}
						}
					}
				});
        return view;
	}


    private void startLocucion() {
        // The volume setting is read through AppUtils.prefsPuleva here, not through the activity's
        // preferences used in onCreateView.
        SharedPreferences settings = AppUtils.prefsPuleva;
        boolean reproducirSonidos = settings.getBoolean("volumen", true);
        if (reproducirSonidos) {
            isPlayingSound = true;
            try {
                // MediaPlayer.create returns null when the clip cannot be created, and in that
                // case nothing plays.
                speachSounds = MediaPlayer
                        .create(activity, R.raw.puleva_app_libro_2_dr_maxi_intro_tk_1);
                if (speachSounds != null) {
                    speachSounds.start();
                    speachSounds
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(
                                        MediaPlayer whistleSound) {
                                    // The first clip releases itself when it completes, and the
                                    // field is reassigned to the second clip. Pause and resume
                                    // therefore act on whichever clip is current.
                                    try {
                                        whistleSound.release();
                                        speachSounds = MediaPlayer
                                                .create(
                                                        activity,
                                                        R.raw.puleva_app_libro_2_dr_maxi_intro_tk_2);
                                        if (speachSounds != null) {
                                            speachSounds.start();
                                            speachSounds
                                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(
                                                                MediaPlayer whistleSound) {
                                                            try {
                                                                whistleSound
                                                                        .release();
                                                                // After the second clip ends it is released and
                                                                // nothing further is queued.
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
                                }
                            });
                }
            } catch (Exception e) {
                isPlayingSound = false;
            }

        }
    }


    @Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
		// Hardware layers exist from API 11. On older versions the animation is returned
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// When the superclass supplies no animation but a transition resource was given, it is
			// loaded here so the layer handling below still applies.
			if (anim == null && nextAnim != 0) {
				anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			}
			if (anim != null) {
				// The view is rendered into a hardware layer only while the transition runs, and
				// is switched back when it ends.
				getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// getView can be null if the view is already gone when the animation ends,
						// so errors here are ignored.
						try {
							getView().setLayerType(View.LAYER_TYPE_NONE,
									null);
						} catch (Exception e) {
						}
					}
				});
			}
		}
		return anim;
	}

	@Override
	public void onClick(View v) {

		// Any tap hides the intro hint.
		if (interactraton1 != null)
			interactraton1.setVisibility(View.INVISIBLE);
		
		switch (v.getId()) {
		case R.id.imgraton:
			// All four animals follow the same sequence: postpone the enter transition on API 21
			// and up, let the activity clean up, then replace the content fragment under a tag
			// naming the animal. The mouse and owl use the slide_in_left set, and the hedgehog and
			// donkey use the slide_in_right set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				activity.postponeEnterTransition();
			
			activity.cleanup();
			activity.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right, R.anim.slide_in_right,
					R.anim.slide_out_left)
			.replace(R.id.fragment_content, new Juego5_raton2(),
						"raton").commit();
			break;
		case R.id.imgerizo:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				activity.postponeEnterTransition();
			
			activity.cleanup();
			activity.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left, R.anim.slide_in_left,
					R.anim.slide_out_right)
			.replace(R.id.fragment_content, new Juego5_erizo2(),
						"erizo").commit();
			break;
			
		case R.id.imgburro:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				activity.postponeEnterTransition();
			
			activity.cleanup();
			activity.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left, R.anim.slide_in_left,
					R.anim.slide_out_right)
			.replace(R.id.fragment_content, new Juego5_burrito2(),
						"burro").commit();
			break;
		case R.id.imgbuho:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				activity.postponeEnterTransition();
			
			activity.cleanup();
			activity.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right, R.anim.slide_in_right,
					R.anim.slide_out_left)
			.replace(R.id.fragment_content, new Juego5_buho2(),
						"buho").commit();
			break;
		case R.id.btn_atras:
            // isPlayed is false only when the intro ran, so back pauses it. Otherwise back ends
            // the game.
            if (!isPlayed) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    activity.postponeEnterTransition();
                showPopupPause();
            } else
                showPopupFinishGame();

			break;

		default:
			break;

		}
	}

    private void showPopupPause() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against relTotal without attaching, so it gets that parent's layout parameters
        // before the addView call at the end.
        final RelativeLayout popupPause = (RelativeLayout) inflater.inflate(R.layout.popup_pause, relTotal, false);

        //Asignar Typografias
        OutlineTextView buttonContinuar = (OutlineTextView) popupPause.findViewById(R.id.textcontinuar);
        buttonContinuar.setTypeface(activity.getAppUtils().getTipoGrobold());
        buttonContinuar.setText(activity.getString(R.string.general_popup_pause_continuar));
        OutlineTextView buttonReiniciar = (OutlineTextView) popupPause.findViewById(R.id.textreiniciar);
        buttonReiniciar.setTypeface(activity.getAppUtils().getTipoGrobold());
        buttonReiniciar.setText(activity.getString(R.string.general_popup_pause_reiniciar));
        OutlineTextView buttonSalir = (OutlineTextView) popupPause.findViewById(R.id.textsalir);
        buttonSalir.setTypeface(activity.getAppUtils().getTipoGrobold());
        buttonSalir.setText(activity.getString(R.string.general_popup_pause_salir));

        RelativeLayout btnContinuar = (RelativeLayout) popupPause.findViewById(R.id.btn_continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                relTotal.removeView(popupPause);
                AppUtils.disableEnableControls(true, relTotal);
                try{
                    // Resumes only if more than 100 ms remain. With a duration of 8000 and a
                    // position of 7950, 7950 is not below 7900, so the clip is not restarted.
                    if(speachSounds.getCurrentPosition() < speachSounds.getDuration() - 100)
                        speachSounds.start();
                }catch (Exception e){
                }

            }
        });

        RelativeLayout btnReiniciar = (RelativeLayout) popupPause.findViewById(R.id.btn_reiniciar);
        btnReiniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                relTotal.removeView(popupPause);
                // The fresh instance gets no arguments, so it reads MusicON as 0, skips the intro,
                // and its back button then finishes the game.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id
                        .fragment_content, new Juego5_Principal()).commit();
            }
        });

        RelativeLayout btnSalir = (RelativeLayout) popupPause.findViewById(R.id.btn_salir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                relTotal.removeView(popupPause);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
            }
        });
        // The speech pauses and the controls in relTotal are disabled before the popup is added,
        // so the popup's own buttons are not part of that disabling pass.
        try{
            speachSounds.pause();
        }catch (Exception e){}
        AppUtils.disableEnableControls(false, relTotal);
        relTotal.addView(popupPause);

    }

    private void showPopupFinishGame() {
        try {
            // finishGame makes tracking, sound stopping and the fragment switch run only once,
            // even if back is tapped repeatedly.
            if (!finishGame) {
                activity.trackEventAppsCategoria("", "Fin_DrMaxi_Select", "Fin_DrMaxi_Select");
                // endingManual is set before the fragment is replaced, so onDestroyView sees it
                // and skips its delayed cleanup.
                endingManual = true;
                finishGame = true;
                stopSounds();

                Fragment_Menu_FinJuego fragmentEndGame = new Fragment_Menu_FinJuego();
                Bundle args = new Bundle();
                // Arguments for the end-game menu: game number 5, plus the fixed values -1, 0 and
                // true for its scoring fields.
                args.putInt("totalAciertos", -1);
                args.putInt("juego", 5);
                args.putInt("limitepuntos", 0);
                args.putBoolean("finishCorrecto", true);

	            fragmentEndGame.setArguments(args);

                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, fragmentEndGame)
                        .commit();
            }
        } catch (Exception e) {
        }
    }

    public void stopSounds() {

        // Stops the clip only if it is playing, then releases it. If the player is in a state
        // where this throws IllegalStateException, it is still released whenever the field is not
        // null.
        try {
            if (speachSounds.isPlaying())
                speachSounds.stop();
            speachSounds.release();

        } catch (IllegalStateException e) {
            if (speachSounds != null) {
                speachSounds.release();
            }
        }
    }
	@Override
	public void onDestroyView() {
		super.onDestroyView();

        // Unless the game ended through showPopupFinishGame, the drawables in relTotal are unbound
        // and the activity cleans up 5500 ms later. The delay runs on the looper of the thread
        // that created the Handler.
        if(!endingManual) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (relTotal != null)
                        AppUtils.unbindDrawables(relTotal);
                    activity.cleanup();
                }
            }, 5500);
        }
        // Sounds stop on every teardown, including the manual ending that already stopped them.
        stopSounds();

	}



    @Override
    public void onPause() {
        super.onPause();
        try{
            // Pausing fails quietly when no clip is prepared.
            speachSounds.pause();
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Uses the same 100 ms rule as the continue button, so a clip near its end is not
            // restarted when the fragment comes back.
            if(speachSounds.getCurrentPosition() < speachSounds.getDuration() - 100)
                speachSounds.start();
        }catch (Exception e){}

    }
}

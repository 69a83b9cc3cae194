/*
 * A tooth-brushing mini-game fragment in three stages, started when the fragment's enter animation
 * ends. First, StartBurro plays an intro clip and shows a tappable hint; tapping it crossfades the
 * donkey images into a zoomed mouth where eight bacteria swap frames every 500 ms and fade out
 * when tapped. Once all eight are gone, MostrarCepillo shows a draggable brush whose touch
 * listener drops foam particles inside the teeth area. When the foam count reaches EspumasTotales,
 * startDientesBlancos and finishBurro play the ending and replace this fragment with
 * Juego5_Principal. isVisible stops delayed callbacks after teardown, and isPlayingSound makes
 * narration clips on the single speachSounds player wait their turn.
 */
package com.brilazo.puleva_libro2.Juego5;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.ImageViewBacteria;
import com.brilazo.pack.ImageViewCepillo;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.sounds.SoundManagerFfx;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.util.ArrayList;
import java.util.List;

public class Juego5_burrito2 extends Fragment {

	/**
	 * Inflated root, kept so later callbacks can look up interactburrito1 long after onCreateView
	 * returns.
	 */
	View view; 
	/**
	 * Set to true on the first global layout and to false in onDestroyView or just before
	 * navigating away; almost every delayed or animation callback checks it, so no views are
	 * touched after teardown.
	 */
	boolean isVisible=false;
	ImageView burrostart,burrostart2,burrozoom,burroend;
	RelativeLayout relTotal,relinflate;
	RelativeLayout zonadientes;
	ImageViewCepillo cepillo;
	/**
	 * Espumas counts the foam that has been counted; the default of 60 for EspumasTotales is
	 * always overwritten in StartBurro with 20 or 40 before brushing can begin.
	 */
	int  Espumas=0,EspumasTotales=60; 
	/**
	 * When bacteriasquitadas equals totalbacterias (8), the brush stage starts; each bacterium
	 * removes its own listener on the first tap, so the count cannot pass 8.
	 */
	int totalbacterias=8,bacteriasquitadas=0;
	boolean Dientesactivas=false;
	ImageViewBacteria bacteria1,bacteria2,bacteria3,bacteria4,bacteria5,bacteria6,bacteria7,bacteria8;
	/**
	 * Every foam emitter created while brushing; they are cancelled and cleared at the win and in
	 * onDestroyView because each foam particle lives for 1,000,000 ms and would otherwise stay on
	 * screen.
	 */
	List<ParticleSystem> particulasMostradas=new ArrayList<ParticleSystem>();
	MainActivity p;  
	/**
	 * Bounds of zonadientes from defineRegionDesti; it is filled only when the brush appears, and
	 * the touch listener reads it on every move.
	 */
	Rect regionDesti;
	/**
	 * One player is reused for every narration clip: each MediaPlayer.create replaces the
	 * reference and the completion listeners release the finished one. It starts as an empty
	 * player, and any exception from pause or position calls on it is swallowed.
	 */
	MediaPlayer speachSounds = new MediaPlayer(); 
	/**
	 * Effect sounds on channel 1 (bacteria tap) and channel 2 (looped brush); initSounds(p, 2)
	 * runs at creation and again after every stopReleaseSound.
	 */
	public SoundManagerFfx fxSounds=new SoundManagerFfx();
	/**
	 * True while a narration chain runs; new clips are skipped while it is set. It is cleared in
	 * the chain's last completion listener, or when creating a clip fails.
	 */
	boolean isPlayingSound=false;
	/**
	 * Which frame set the toggle runnable shows next.
	 */
	boolean canviimg=false;
	ImageView btn_pause;
	private boolean isPaused=false;
	/**
	 * Set by the restart button so that onDestroyView cleans up at once instead of after 2500 ms.
	 */
	boolean replay=false;
	/**
	 * Latch so the win sequence in startDientesBlancos runs only once.
	 */
	boolean finishGame=false;
	
	// Funcionalidad para Rotar Bacterias
	boolean runningBacterias=false;
	/**
	 * The handler runs on the thread that created the fragment, so the frame toggling touches the
	 * bacteria views on the UI thread.
	 */
	Handler handlerBacterias = new Handler();
	/**
	 * Swaps all eight bacteria between their a and b frames and reposts itself every 500 ms while
	 * runningBacterias is true. Trace: the first run (100 ms after arming) finds canviimg false
	 * and shows b, the next shows a, and so on; while isVisible is false it keeps showing b.
	 */
	Runnable runnableBacterias = new Runnable() {
		  @Override
		  public void run() {
		     if(runningBacterias){
			     if((canviimg)&&(isVisible)){
			    	 bacteria1.setImageResource(R.drawable.juego5_bacteria1_a);
				     bacteria2.setImageResource(R.drawable.juego5_bacteria2_a);
				     bacteria3.setImageResource(R.drawable.juego5_bacteria3_a);
				     bacteria4.setImageResource(R.drawable.juego5_bacteria4_a);
				   	 bacteria5.setImageResource(R.drawable.juego5_bacteria5_a);
					 bacteria6.setImageResource(R.drawable.juego5_bacteria6_a);
					 bacteria7.setImageResource(R.drawable.juego5_bacteria7_a);
					 bacteria8.setImageResource(R.drawable.juego5_bacteria8_a);
				     canviimg=false;
			     }else{
			    	 bacteria1.setImageResource(R.drawable.juego5_bacteria1_b);
				     bacteria2.setImageResource(R.drawable.juego5_bacteria2_b);
				     bacteria3.setImageResource(R.drawable.juego5_bacteria3_b);
				     bacteria4.setImageResource(R.drawable.juego5_bacteria4_b);
				   	 bacteria5.setImageResource(R.drawable.juego5_bacteria5_b);
					 bacteria6.setImageResource(R.drawable.juego5_bacteria6_b);
					 bacteria7.setImageResource(R.drawable.juego5_bacteria7_b);
					 bacteria8.setImageResource(R.drawable.juego5_bacteria8_b);
				     canviimg=true;
			     }
		         // Reposting from inside run is what keeps the loop going; the loop ends only when
		         // runningBacterias is false on a later run.
		         handlerBacterias.postDelayed(runnableBacterias, 500);
		     }else{
		    	 // Drops any copy that is still queued once the loop has been stopped.
		    	 handlerBacterias.removeCallbacks(runnableBacterias);
		     }
		  }
	};
	
	/**
	 * Wires every view, sets the bacteria to frame a, adds the hidden brush and the pause button,
	 * and registers a one-shot layout listener; gameplay itself only begins in the enter-animation
	 * callback.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState); 
		 view = inflater.inflate(R.layout.juego5_burrito2, container,false);	
		 
		 // The host must be MainActivity, otherwise this cast throws.
		 p=(MainActivity)getActivity();
		 
		 p.trackPage("DrMaxi_Burro");
		 
		 relTotal=(RelativeLayout)view.findViewById(R.id.reltotal);
		 relinflate=(RelativeLayout)view.findViewById(R.id.relinflate);
		 zonadientes=(RelativeLayout)view.findViewById(R.id.dropzone);
		 
		 bacteria1=(ImageViewBacteria)view.findViewById(R.id.imgbacteria1);
		 bacteria2=(ImageViewBacteria)view.findViewById(R.id.imgbacteria2);
		 bacteria3=(ImageViewBacteria)view.findViewById(R.id.imgbacteria3);
		 bacteria4=(ImageViewBacteria)view.findViewById(R.id.imgbacteria4);
		 bacteria5=(ImageViewBacteria)view.findViewById(R.id.imgbacteria5);
		 bacteria6=(ImageViewBacteria)view.findViewById(R.id.imgbacteria6);
		 bacteria7=(ImageViewBacteria)view.findViewById(R.id.imgbacteria7);
		 bacteria8=(ImageViewBacteria)view.findViewById(R.id.imgbacteria8);
		 bacteria1.setImageResource(R.drawable.juego5_bacteria1_a);
		 bacteria2.setImageResource(R.drawable.juego5_bacteria2_a);
		 bacteria3.setImageResource(R.drawable.juego5_bacteria3_a);
		 bacteria4.setImageResource(R.drawable.juego5_bacteria4_a);
		 bacteria5.setImageResource(R.drawable.juego5_bacteria5_a);
		 bacteria6.setImageResource(R.drawable.juego5_bacteria6_a);
		 bacteria7.setImageResource(R.drawable.juego5_bacteria7_a);
		 bacteria8.setImageResource(R.drawable.juego5_bacteria8_a);
		 
		 burrostart=(ImageView)view.findViewById(R.id.burrostart);
		 burrostart2=(ImageView)view.findViewById(R.id.burrostart2);
		 burrozoom=(ImageView)view.findViewById(R.id.burrozoom);
		 burroend=(ImageView)view.findViewById(R.id.burroend);
		 
		 // The brush is created in code and added to a RelativeLayout, so its generated layout
		 // params are RelativeLayout.LayoutParams, which the touch listener casts and moves
		 // through its margins. It stays GONE until MostrarCepillo.
		 cepillo=new ImageViewCepillo(p);
		 cepillo.setImageResource(R.drawable.juego5_cepillo_recto);
		 cepillo.setVisibility(View.GONE);
		 relinflate.addView(cepillo);
		 
		 // pause button
		 btn_pause=(ImageView)view.findViewById(R.id.btn_pause);
		 // Disables the controls under relTotal, pauses the speech and shows the popup; further
		 // taps do nothing until Continue clears isPaused.
		 btn_pause.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				if(!isPaused){
	 					AppUtils.disableEnableControls(false, relTotal);
	 					isPaused=true;
	 					try{
	 						// Speech is paused so continue can resume it. Exceptions are ignored
	 						// because the player may already be released.
	 						speachSounds.pause();
						}catch(Exception e){
							
						}
	 					// dibujar popup
	 					showPopupPause();
	 				}
	 			}
	 		});
		 
		 /* Dibujamos objetos al final del layout */
		 relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
			    	// The listener runs its body once: the first layout marks the fragment
			    	// visible, releases the postponed transition and removes itself. Before API
			    	// 16, only the deprecated removal method exists.
			    	if(!isVisible){
			    		isVisible=true;
			    		startPostponedEnterTransition();
						if(android.os.Build.VERSION.SDK_INT < 16) {
							relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
			    	}
			   }
		 });
		 
		fxSounds.initSounds(p, 2);
		return view;
	}
	
	 /* Start Animation */
	 @Override
	    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
	       // Uses super's animation, or loads nextAnim when super returns null. On enter, it adds
	       // a hardware layer for the duration and calls StartBurro when the animation ends, so
	       // the game starts only when an enter animation exists on API 11 or later.
	       Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
	       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	          if (animation == null && nextAnim != 0) {
	                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
	            }
	          if (animation != null && enter) {
	              getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
	              animation.setAnimationListener(new AnimationListener() {

	                @Override
	                public void onAnimationStart(Animation animation) {
	                }

	                @Override
	                public void onAnimationEnd(Animation animation) {
	                    // Drops the hardware layer once the transition no longer needs it.
	                    getView().setLayerType(View.LAYER_TYPE_NONE, null);
	                    Log.d("burro","end");
	                    StartBurro();
	                }

	                @Override
	                public void onAnimationRepeat(Animation animation) {
	                }
	            });
	          }
	       }
	       return animation;
	    }
	 
	 @Override
	 public void startPostponedEnterTransition() {
		 // Defers to the next pre-draw of relTotal, so the activity's postponed transition starts
		 // only when this layout is ready to draw. The listener removes itself so it fires once,
		 // and returning true lets that frame draw.
		 relTotal.getViewTreeObserver().addOnPreDrawListener(new  OnPreDrawListener() {
			     @Override
			     public boolean onPreDraw() {
			         relTotal.getViewTreeObserver().removeOnPreDrawListener(this);
			         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			             p.startPostponedEnterTransition();
			         }
			         return true;
			     }
		    });
	 }

	/**
	 * Picks the foam target by device: a tablet gets 20, an hdpi phone 20 and any other phone 40.
	 * It then either plays the intro clip and shows the hint when the clip ends (first visit with
	 * sound on), shows the hint at once (first visit without sound), or on later visits plays the
	 * clip and shows the hint together.
	 */
	private void StartBurro(){
		if(!AppUtils.isTablet){
			if(AppUtils.isHdpi){
				EspumasTotales=20;
			}else{
				EspumasTotales=40;
			}
		}else{
			EspumasTotales=20;
		}
			
			// The burroFirst flag defaults to true and is written as false right away with a
			// synchronous commit, so every later entry takes the repeat branch.
			if(p.getAppUtils().getSharedPreferences().getBoolean("burroFirst", true)){
				p.getAppUtils().getSharedPreferences().edit().putBoolean("burroFirst", false).commit();
				// Funcion solo se Ejecutara la primera vez que se entre
				// reproducir sonido
				if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
					isPlayingSound=true;
					try {
						// MediaPlayer.create returns null when the resource cannot be prepared,
						// which is why the null branch clears isPlayingSound.
						speachSounds=MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_4_bye_bacterias_intro);
						if(speachSounds!=null){
							speachSounds.start();
							speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer arg0) {
									try{
										// The finished player is released before the hint is
										// shown, so speachSounds refers to a released player from
										// here on.
										arg0.release();
										isPlayingSound=false;
										// mostrar repetir animacion
										final ImageView interactburrito=(ImageView)view.findViewById(R.id.interactburrito1); 
										interactburrito.setVisibility(View.VISIBLE);
										try{
											AnimationDrawable gameAnimation = (AnimationDrawable) interactburrito.getBackground();
											gameAnimation.start();
										}catch(Exception e){}
										// Tapping the hint hides it and begins the image
										// crossfades; the listener is not removed, but the view
										// becomes invisible and so stops taking taps.
										interactburrito.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												interactburrito.setVisibility(View.INVISIBLE);
												interactburrito.setImageResource(0);
												startAnimationBurrito();
											}
										});
									}catch(Exception e){
										isPlayingSound=false;
									}
								}
							});
						}else{
							isPlayingSound=false;
						}
					} catch (Exception e) {
						isPlayingSound=false;
					}
				}else{
					// mostrar repetir animacion
					final ImageView interactburrito=(ImageView)view.findViewById(R.id.interactburrito1); 
					interactburrito.setVisibility(View.VISIBLE);
					try{
						AnimationDrawable gameAnimation = (AnimationDrawable) interactburrito.getBackground();
						gameAnimation.start();
					}catch(Exception e){}
					interactburrito.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							interactburrito.setVisibility(View.INVISIBLE);
							interactburrito.setImageResource(0);
							startAnimationBurrito();
						}
					});
				}
			}else{
				// reproducir sonido
				if(AppUtils.prefsPuleva.getBoolean("volumen", true)){
					if(!isPlayingSound){
						isPlayingSound=true;
						try {
							speachSounds=MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_4_bye_bacterias_intro);
							if(speachSounds!=null){
								speachSounds.start();
								speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer arg0) {
										try{
											arg0.release();
											isPlayingSound=false;
										}catch(Exception e){
											isPlayingSound=false;
										}
									}
								});
							}else{
								isPlayingSound=false;
							}
						} catch (Exception e) {
							isPlayingSound=false;
						}
					}
				}
				// mostrar repetir animacion
				final ImageView interactburrito=(ImageView)view.findViewById(R.id.interactburrito1); 
				interactburrito.setVisibility(View.VISIBLE);
				try{
					AnimationDrawable gameAnimation = (AnimationDrawable) interactburrito.getBackground();
					gameAnimation.start();
				}catch(Exception e){}
				interactburrito.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						interactburrito.setVisibility(View.INVISIBLE);
						interactburrito.setImageResource(0);
						startAnimationBurrito();
					}
				});
			}
	}
	
	
	/**
	 * Two chained crossfades. Stage one fades burrostart out over 600 ms while burrostart2 fades
	 * in over 300 ms. Stage two fades burrostart2 out over 600 ms while burrozoom and the teeth
	 * zone fade in over 300 ms, and narration tk_1 then tk_3 plays alongside. The end of stage two
	 * arms the bacteria.
	 */
	private void startAnimationBurrito(){
		if(isVisible){
			try{
				// hacer animacion de cambio de imagen
				ObjectAnimator a1=ObjectAnimator.ofFloat(burrostart, "alpha" , 1,0).setDuration(600);
				ObjectAnimator a2=ObjectAnimator.ofFloat(burrostart2, "alpha" , 0,1).setDuration(300);
				a1.setInterpolator(new LinearInterpolator());
				a2.setInterpolator(new LinearInterpolator());
				AnimatorSet set = new AnimatorSet();
				// Both animators start together; the set ends when the longer 600 ms fade
				// finishes.
				set.play(a2).with(a1);
				set.addListener(new Animator.AnimatorListener() {
					@Override   
					public void onAnimationStart(Animator arg0) {
						// The image is set in onAnimationStart, just before the view becomes
						// visible at alpha 0.
						burrostart2.setImageResource(R.drawable.juego5_burro_burrito_2);
						burrostart2.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animator arg0) {
						
					}
					@Override
					public void onAnimationEnd(Animator arg0) {
						// The fragment may have been destroyed during the 600 ms fade, so the view
						// work only happens while it is still visible.
						if(isVisible){
							try{
								burrostart.setVisibility(View.GONE);
								// Clearing the drawable frees the image that is no longer shown.
								burrostart.setImageResource(0);
								ObjectAnimator a1_2=ObjectAnimator.ofFloat(burrostart2, "alpha" , 1,0).setDuration(600);
								ObjectAnimator a2_2=ObjectAnimator.ofFloat(burrozoom, "alpha" , 0,1).setDuration(300);
								ObjectAnimator a2_3=ObjectAnimator.ofFloat(zonadientes, "alpha" , 0,1).setDuration(300);
								a1_2.setInterpolator(new LinearInterpolator());
								a2_2.setInterpolator(new LinearInterpolator());
								a2_3.setInterpolator(new LinearInterpolator());
								AnimatorSet set2 = new AnimatorSet();
								// All three fades start together; zonadientes must become visible
								// here because the bacteria and the brush region live inside it.
								set2.play(a2_2).with(a2_3).with(a1_2);
								set2.addListener(new Animator.AnimatorListener() {
									@Override   
									public void onAnimationStart(Animator arg0) {
										burrozoom.setImageResource(R.drawable.juego5_burro_burrito_3_zoom_dientes_negros);
										burrozoom.setVisibility(View.VISIBLE);
										zonadientes.setVisibility(View.VISIBLE);
									}
									@Override
									public void onAnimationRepeat(Animator arg0) {
										
									}
									@Override
									public void onAnimationEnd(Animator arg0) {
										if(isVisible){
											try{
												burrostart2.setVisibility(View.GONE);
												burrostart2.setImageResource(0);
												
												// click bacterias
												bacteria1.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														bacteria1.setOnClickListener(null);
														fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_pl_dirt2, 100);
														FadeOut(bacteria1);
														bacteriasquitadas++;
														MostrarCepillo();
													}
												});
												bacteria2.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														bacteria2.setOnClickListener(null);
														fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_pl_dirt2, 100);
														FadeOut(bacteria2);
														bacteriasquitadas++;
														MostrarCepillo();
													}
												});
												bacteria3.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														bacteria3.setOnClickListener(null);
														fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_pl_dirt2, 100);
														FadeOut(bacteria3);
														bacteriasquitadas++;
														MostrarCepillo();
													}
												});
												bacteria4.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														bacteria4.setOnClickListener(null);
														fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_pl_dirt2, 100);
														FadeOut(bacteria4);
														bacteriasquitadas++;
														MostrarCepillo();
													}
												});
												bacteria5.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														bacteria5.setOnClickListener(null);
														fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_pl_dirt2, 100);
														FadeOut(bacteria5);
														bacteriasquitadas++;
														MostrarCepillo();
													}
												});
												bacteria6.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														bacteria6.setOnClickListener(null);
														fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_pl_dirt2, 100);
														FadeOut(bacteria6);
														bacteriasquitadas++;
														MostrarCepillo();
													}
												});
												bacteria7.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														bacteria7.setOnClickListener(null);
														fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_pl_dirt2, 100);
														FadeOut(bacteria7);
														bacteriasquitadas++;
														MostrarCepillo();
													}
												});
												bacteria8.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														bacteria8.setOnClickListener(null);
														fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_pl_dirt2, 100);
														FadeOut(bacteria8);
														bacteriasquitadas++;
														MostrarCepillo();
													}
												});
												
												// Iniciar gestion bacterias
												runningBacterias=true;
												// The first toggle comes 100 ms after arming and
												// then every 500 ms.
												handlerBacterias.postDelayed(runnableBacterias, 100);
											
											}catch(Exception e){}
										}
									}
									@Override
									public void onAnimationCancel(Animator arg0) {
									}
								});
								set2.start();
								
								// sonido bacterias
								if(AppUtils.prefsPuleva.getBoolean("volumen", true)){
									if(!isPlayingSound){
										isPlayingSound=true;
										try {
											speachSounds=MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_4_bye_bacterias_tk_1);
											if(speachSounds!=null){
												speachSounds.start();
												speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													@Override
													public void onCompletion(MediaPlayer arg0) {
														try{
															arg0.release();
															// The second clip is created inside the first one's
															// completion listener, and the field is reassigned
															// so that onPause, onResume and Continue act on the
															// clip that is playing.
															speachSounds=MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_4_bye_bacterias_tk_3);
															if(speachSounds!=null){
																speachSounds.start();
																speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
																	@Override
																	public void onCompletion(MediaPlayer arg0) {
																		try{
																			// The flag is cleared only after the last clip of
																			// the chain, so a clip queued elsewhere waits for
																			// both.
																			isPlayingSound=false;
																			arg0.release();
																		}catch(Exception e){
																			
																		}
																		
																	}
																});
															}else{
																isPlayingSound=false;
															}
														}catch(Exception e){
															
														}
													}
												});
											}else{
												isPlayingSound=false;
											}
										} catch (Exception e) {
											isPlayingSound=false;
										}
									}
								}
							}catch(Exception e){
								
							}
						}
					}
					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				set.start();
			}catch(Exception e){
			}
		}
			
	}
	
	
	/**
	 * Fades the view from alpha 1 to 0 over 300 ms, then makes it GONE and clears its drawable;
	 * the alpha is left at 0.
	 */
	void FadeOut(final ImageView v){
		ObjectAnimator a2=ObjectAnimator.ofFloat(v, "alpha" , 1,0).setDuration(300);
		a2.addListener(new Animator.AnimatorListener() {
			@Override   
			public void onAnimationStart(Animator arg0) {
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				v.setVisibility(View.GONE);
				v.setImageResource(0);
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		a2.start();
	}
	
	/**
	 * Does nothing until bacteriasquitadas equals totalbacterias. For example, taps 1 to 7 return
	 * at once, and the 8th stops the frame toggling, removes all listeners, shows the brush and
	 * plays tk_5 then tk_7.
	 */
	private void MostrarCepillo(){
		if(bacteriasquitadas==totalbacterias){
			runningBacterias=false;
			// Cancels the queued run at once instead of waiting for it to see the cleared flag.
			handlerBacterias.removeCallbacks(runnableBacterias);
			// mostrar cepillo y habilitarlo
			bacteria1.setOnClickListener(null);
			bacteria2.setOnClickListener(null);
			bacteria3.setOnClickListener(null);
			bacteria4.setOnClickListener(null);
			bacteria5.setOnClickListener(null);
			bacteria6.setOnClickListener(null);
			bacteria7.setOnClickListener(null);
			bacteria8.setOnClickListener(null);
				
			// habilitar cepillo
			defineRegionDesti();
			cepillo.setVisibility(View.VISIBLE);
			// setY is applied as a translation, while dragging changes the layout margins, so this
			// offset stays on top of the dragged position.
			cepillo.setY(400);
			// A new listener instance gives each game fresh drag and foam state.
			cepillo.setOnTouchListener(new Juego5_burrito_touchevent());
			
			// sonido bacterias
			if(AppUtils.prefsPuleva.getBoolean("volumen", true)){
				if(!isPlayingSound){
					isPlayingSound=true;
					try {
						speachSounds=MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_4_bye_bacterias_tk_5);
						if(speachSounds!=null){
							speachSounds.start();
							speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer arg0) {
									try{
										arg0.release();
										speachSounds=MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_4_bye_bacterias_tk_7);
										if(speachSounds!=null){
											speachSounds.start();
											speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												@Override
												public void onCompletion(MediaPlayer arg0) {
													try{
														isPlayingSound=false;
														arg0.release();
													}catch(Exception e){
														
													}
													
												}
											});
										}else{
											isPlayingSound=false;
										}
									}catch(Exception e){
										
									}
								}
							});
						}else{
							isPlayingSound=false;
						}
					} catch (Exception e) {
						isPlayingSound=false;
					}
				}
			}
		}
	}
	
	/**
	 * Called after every counted foam and acts only when Espumas equals EspumasTotales. For
	 * example, on an hdpi phone the 20th counted foam triggers it, and finishGame then blocks any
	 * repeat.
	 */
	private void startDientesBlancos(){
		 if((Espumas==EspumasTotales)&&!finishGame){
			 try{
				 // Stops the looped brush sound and re-initialises the effect sounds with 2
				 // channels, as is done on finger-up.
				 if(fxSounds!=null)fxSounds.stopReleaseSound();
				 fxSounds.initSounds(p, 2);
			 }catch(Exception e){
				 
			 }
			 // Detaching the touch listener stops dragging and any further foam.
			 cepillo.setOnTouchListener(null);
			 finishGame=true;
			 // entrada dientes blancos y cambiar por fin
			 burrozoom.setImageResource(R.drawable.juego5_burro_burrito_3_zoom_dientes_blancos);
			 
				// leer particulas y borrarlas todas 
				for(int i=0; i<particulasMostradas.size(); i++){
					particulasMostradas.get(i).cancel();
				}
				particulasMostradas.clear();
		        
			 // Disparar particulas destellos blancos
			 new ParticleSystem(p, 10,R.drawable.juego5_burro_destello_burrito_4, 3000, R.id.background_hook)
			    .setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.02f)
			    .setAcceleration(0.000002f, 90)
			    .setInitialRotationRange(0, 360)
			    .setRotationSpeed(120)
			    .setFadeOut(2500)
			    .addModifier(new ScaleModifier(0f, 1.5f, 0, 1500))
			    .oneShot(zonadientes, 15);
			 
			 // There are three ways to leave. With sound on and no clip running, tk_8 then tk_9
			 // play and the end of tk_9 navigates away. With sound on but a clip running,
			 // waitForFinishSound polls until it can play them. With sound off, finishByFrames
			 // makes finishBurro navigate after its own animation.
			 if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
					isPlayingSound=true;
					try {
						speachSounds=MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_4_bye_bacterias_tk_8);
						if(speachSounds!=null){
							speachSounds.start();
							speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer arg0) {
									try{
										arg0.release();
										speachSounds=MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_4_bye_bacterias_tk_9);
										if(speachSounds!=null){
											speachSounds.start();
											speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												@Override
												public void onCompletion(MediaPlayer arg0) {
													try{
														isVisible=false;
														isPlayingSound=false;
														arg0.release();
														// isVisible is set to false before replacing the
														// fragment, so any callback still queued bails out.
														p.getSupportFragmentManager()
														.beginTransaction()
														.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
														.replace(R.id.fragment_content, new Juego5_Principal())
														.commit();
													}catch(Exception e){
														
													}
													
												}
											});
										}else{
											isPlayingSound=false;
										}
									}catch(Exception e){
										
									}
								}
							});
						}else{
							isPlayingSound=false;
						}
					} catch (Exception e) {
						isPlayingSound=false;
					}
				}else if((AppUtils.prefsPuleva.getBoolean("volumen", true))&&(isPlayingSound)){
					waitForFinishSound();
				}else{
					finishByFrames=true;
				}
		        
			 
			 // iniciar animacion fin
			 finishBurro();
		 }
	 }
	 
	 /**
	  * Set only when sound is off; it tells finishBurro to navigate itself, because no narration
	  * callback will.
	  */
	 private boolean finishByFrames=false;
	 /**
	  * Logs the finish event and tilts the brush by -30 degrees. After 1000 ms it fades the brush
	  * out (300 ms), the zoom view out (600 ms) and burroend in (300 ms), then hides the brush and
	  * zoom views. With sound off, the fragment leaves about 1000 + 600 + 1000 = 2600 ms after the
	  * win.
	  */
	 private void finishBurro(){
		 p.trackEventAppsCategoria("", "Fin_DrMaxi_Burro","Fin_DrMaxi_Burro");
		 if(isVisible){
			 try{
				 Handler handler = new Handler();
				 cepillo.setRotation(-30);
				 handler.postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 if(isVisible){
							 try{
								// entrada imagen burro
								ObjectAnimator a2=ObjectAnimator.ofFloat(cepillo, "alpha" , 1,0).setDuration(300);
								ObjectAnimator a1=ObjectAnimator.ofFloat(burrozoom, "alpha" , 1,0).setDuration(600);
								ObjectAnimator a3=ObjectAnimator.ofFloat(burroend, "alpha" , 0,1).setDuration(300);
								a2.setInterpolator(new LinearInterpolator());
								a3.setInterpolator(new LinearInterpolator());
								AnimatorSet set = new AnimatorSet();
								// The set ends when the 600 ms zoom fade finishes, which is when
								// the hidden views are cleared.
								set.play(a3).with(a2).with(a1);
								set.addListener(new Animator.AnimatorListener() {
									@Override   
									public void onAnimationStart(Animator arg0) {
										burroend.setImageResource(R.drawable.juego5_burro_burrito_4);
										burroend.setVisibility(View.VISIBLE);
									}
									@Override
									public void onAnimationRepeat(Animator arg0) {
										
									}
									@Override
									public void onAnimationEnd(Animator arg0) {
										// esperar x tiempo y lanzar siguiente juego
										if(isVisible){
											try{
												cepillo.setVisibility(View.GONE);
												cepillo.setImageResource(0);
												burrozoom.setVisibility(View.GONE);
												burrozoom.setImageResource(0);
												
												if(finishByFrames){
													Handler handler = new Handler();
													handler.postDelayed(new Runnable() {
														@Override
														public void run() {
															if(isVisible){
																// Cleared before the replace, so no other
																// visible-gated callback runs afterwards.
																isVisible=false;
																isPlayingSound=false;
																p.getSupportFragmentManager()
																.beginTransaction()
																.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
																.replace(R.id.fragment_content, new Juego5_Principal())
																.commit();
															}
														}
													}, 1000);
												}
											}catch(Exception e){
												
											}
										}
									}
									@Override
									public void onAnimationCancel(Animator arg0) {
									}
								});
								set.start();
							 }catch(Exception e){}
						 }
					 }
				 }, 1000);
			 }catch(Exception e){}
		 }
	 }
	 
	// comprobar si hay sonido y esperar a su finalizacion
    private void waitForFinishSound(){
    	// Polls every 500 ms while a clip is running and stops polling once the fragment is no
    	// longer visible. When the flag clears, it plays tk_8 and tk_9 and leaves at the end. For
    	// example, if tk_5/tk_7 is still playing at the win, tk_8 starts after tk_7's completion
    	// clears the flag.
    	if(isPlayingSound){
    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    			 @Override
    			 public void run() {
    				 if(isVisible) waitForFinishSound();
    			 }
    		}, 500);
    	}else{
    		// The flag is claimed before create, so another chain cannot start in between.
    		isPlayingSound=true;
    		try {
				speachSounds=MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_4_bye_bacterias_tk_8);
				if(speachSounds!=null){
					speachSounds.start();
					speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							try{
								arg0.release();
								speachSounds=MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_4_bye_bacterias_tk_9);
								if(speachSounds!=null){
									speachSounds.start();
									speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer arg0) {
											try{
												isVisible=false;
												isPlayingSound=false;
												arg0.release();
												p.getSupportFragmentManager()
												.beginTransaction()
												.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
												.replace(R.id.fragment_content, new Juego5_Principal())
												.commit();
											}catch(Exception e){
												
											}
											
										}
									});
								}else{
									isPlayingSound=false;
								}
							}catch(Exception e){
								
							}
						}
					});
				}else{
					isPlayingSound=false;
				}
			} catch (Exception e) {
				isPlayingSound=false;
			}
    	}
    }
	
	/**
	 * Copies the left, top, right and bottom of zonadientes, which are positions relative to its
	 * parent; the result is stored in regionDesti for the touch listener.
	 */
	private void defineRegionDesti(){
		Rect r = new Rect();
		r.left=zonadientes.getLeft();
		r.top=zonadientes.getTop();
		r.bottom=zonadientes.getBottom();
		r.right=zonadientes.getRight();
		regionDesti=r;
	}
	 public Rect getRegionDesti() {
			return regionDesti;
	 }
	 public void setRegionDesti(Rect regionDesti) {
			this.regionDesti = regionDesti;
	 }
	 
	/**
	 * Drags the brush by its layout margins and flips its image by direction of travel. It drops a
	 * foam particle wherever the brush tip (horizontal centre, top edge) is inside regionDesti and
	 * not inside an earlier foam rectangle, and counts each foam after the first towards the win.
	 */
	public class Juego5_burrito_touchevent implements OnTouchListener {
			
			 /**
			  * On touch-down, dX and dY hold the offset between the finger and the brush margins,
			  * so the brush keeps its grip point instead of jumping.
			  */
			 float dX = 0, dY = 0;
			 float xP=0,yP=0;
			 RelativeLayout.LayoutParams parms;
			 ImageViewCepillo pieza;
			 ParticleSystem particulaespuma;
			 /**
			  * Rectangles around each dropped foam, used to keep foam from piling onto the same
			  * spot.
			  */
			 List<Rect> ultimaparticula=new ArrayList<Rect>();
			 /**
			  * -1 means no horizontal position has been recorded yet in this drag sequence.
			  */
			 int ultimaposX=-1;
			 boolean fxcepillo=false;
			 
			 Juego5_burrito_touchevent(){
			 }
			 
			 @Override
			 public boolean onTouch(View v, MotionEvent event) {  
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pieza = (ImageViewCepillo) v;
						xP=0;yP=0;dX=0;dY=0;
		                parms = (RelativeLayout.LayoutParams) v.getLayoutParams();
						// Example: with the finger at rawX 500 and leftMargin 300, dX is 200;
						// moving the finger to rawX 520 gives leftMargin 320.
						dX = event.getRawX() - parms.leftMargin;
		                dY = event.getRawY() - parms.topMargin;

		            	 // Obtenemos la posicion absoluta de la pieza cuando le hacemos click
	        		   	 int[] location = new int[2];
	        		   	 pieza.getLocationOnScreen(location);
	        		   	 pieza.setStartX(location[0]);
	        		   	 pieza.setStartY(location[1]);
	        		   	 
	        		   	 // The looped brush sound starts on every touch-down and is stopped on
	        		   	 // finger-up.
	        		   	 SonidoFxCepillo();
		               break;
					case MotionEvent.ACTION_MOVE:
						xP = event.getRawX();
		                yP = event.getRawY();
		                parms.leftMargin = (int) (xP - dX);
		                parms.topMargin = (int) (yP - dY);
		                
		                int[] location3 = new int[2];
		        		// The screen position is read before the new margins are applied, so it
		        		// reflects the brush position from the previous layout pass.
		        		pieza.getLocationOnScreen(location3);
		        		pieza.setStartX(location3[0]);
		        		pieza.setStartY(location3[1]);
		        		
		        		// cambiar imagen segun izquierda derecha
		        		if(ultimaposX>0){
		        			if(ultimaposX>pieza.getStartX()){
		        				cepillo.setImageResource(R.drawable.juego5_cepillo_derecha);
			        			ultimaposX=pieza.getStartX();
		        			}else{
		        				cepillo.setImageResource(R.drawable.juego5_cepillo_izquierda);
			        			ultimaposX=pieza.getStartX();
		        			}
		        		}else{
		        			ultimaposX=pieza.getStartX();
		        		}
		        		
		        		// bringToFront keeps the brush above the other children, and
		        		// setLayoutParams requests the layout that applies the new margins.
		        		v.bringToFront();
		        		v.setLayoutParams(parms);
		        		
		        		// soltar particulas de espuma
	        			if(ultimaparticula.size()>0){
	        				// Rect.contains includes the left and top edges and excludes the right
	        				// and bottom ones, so a new tip must lie outside every earlier
	        				// rectangle.
	        				if(!ExisteParticula(location3[0]+pieza.getWidth()/2, location3[1])){
	        					if(Espumas<EspumasTotales ){
	        						if(regionDesti.contains(location3[0]+pieza.getWidth()/2, location3[1])){
	        							
			        					// A single motionless particle with a 1,000,000 ms life
			        					// that grows from 0.5 to 1.0 scale over 500 ms; it stays
			        					// until cancelled.
			        					particulaespuma=new ParticleSystem(p, 1,R.drawable.juego5_espuma_1, 1000000, R.id.background_hook) ;
			        					particulaespuma.setSpeedRange(0, 0);
							        	particulaespuma.addModifier(new ScaleModifier(0.5f,1.0f,0,500));
							        	particulaespuma.oneShot(pieza, 1);
							        	particulasMostradas.add(particulaespuma);
							        	Rect part = new Rect();
							        	part.top=location3[1]-50;
							        	part.right=location3[0]+pieza.getWidth()/2+50;
							        	part.bottom=location3[1]+50;
							        	part.left =location3[0]+pieza.getWidth()/2-50;
							        	ultimaparticula.add(part);
							        	Log.v("Pieza","startX= "+pieza.getStartX());
							        	Log.v("Pieza","startY= "+pieza.getStartY());
							        	Espumas++;
							        	Log.v("Espumas",Espumas+"");
							        	// Checks the win after each counted foam; the first,
							        	// uncounted foam never reaches this call.
							        	startDientesBlancos();
	        						}
	        					}
	        				}
	        			}else{
	        				if(regionDesti.contains(location3[0]+pieza.getWidth()/2, location3[1])){
	        					particulaespuma=new ParticleSystem(p, 1,R.drawable.juego5_espuma_1, 1000000, R.id.background_hook) ;
	        					particulaespuma.setSpeedRange(0, 0);
	        					particulaespuma.setFadeOut(200, new AccelerateInterpolator());
	        					particulaespuma.addModifier(new ScaleModifier(0.5f,1.0f,0,500));
	        					particulaespuma.oneShot(pieza, 1);
	        					particulasMostradas.add(particulaespuma);
	        					Rect part = new Rect();
	        					part.top=location3[1]-100;
	        					part.right=location3[0]+pieza.getWidth()/2+50;
	        					part.bottom=location3[1]+100;
	        					part.left =location3[0]+pieza.getWidth()/2-50;
	        					ultimaparticula.add(part);
	        					Log.v("Pieza","startX= "+pieza.getStartX());
		        				Log.v("Pieza","startY= "+pieza.getStartY());
	        				}
	        			}
		                
						break;
					case MotionEvent.ACTION_UP:
						 try{
								xP = event.getRawX();
								yP = event.getRawY();
								// The final margins are applied from the lift-off point, using the
								// same offset as the moves.
								parms.leftMargin = (int) (xP - dX);
								parms.topMargin = (int) (yP - dY);
								v.setLayoutParams(parms);
								
								// Obtenemos la posicion absoluta de la pieza cuando la soltamos
							 	 int[] location2 = new int[2];
							 	 pieza.getLocationOnScreen(location2);
							 	 pieza.getLocationOnScreen(location2);
							 	 pieza.setStartX(location2[0]);
							 	 pieza.setStartY(location2[1]);

		    	        	 // Stopping and re-initialising the effect sounds ends the looped
		    	        	 // brush sound when the finger lifts.
		    	        	 if(fxSounds!=null)fxSounds.stopReleaseSound();
		    	        	 fxSounds.initSounds(p, 2);
							 }catch(Exception e){
								
							 }
						 // Reports a click, as OnTouchListener code is expected to do for
						 // accessibility; returning true below consumes every event so the brush
						 // receives the whole down/move/up sequence.
						 v.performClick();
				         break;
					}
			   return true;   
			 }
			 
			 /**
			  * Linear scan over the foam rectangles; setting i to the list size ends the loop at
			  * the first match.
			  */
			 private boolean ExisteParticula(int x, int y){
				 boolean existe=false;
				for(int i=0;i<ultimaparticula.size();i++){
	   			   Rect zona=ultimaparticula.get(i);
	   			   if (zona.contains(x, y)){
	   					// particula existe
	   				   existe=true;
	   				   i=ultimaparticula.size(); // pausamos el bucle
	   			   }
	   			  
	   			}
				return existe;
			}
			 
			 /**
			  * Plays the brush loop on channel 2, the second of the two channels set up by
			  * initSounds.
			  */
			 void SonidoFxCepillo(){
					 fxSounds.playSoundNotReadyLooped(2, R.raw.sfx_cepillo_1_brush);
			 }
			
			/**
			 * Fades the piece in from alpha 0 to 1 over 200 ms, making it visible when the
			 * animation starts and clearing the animation when it ends.
			 */
			private void  startAnimationAlphaUp(final ImageViewCepillo pieza){
				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				alpha.setDuration(200); // duracion de la animacion
				pieza.startAnimation(alpha);
				alpha.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						pieza.setVisibility(View.VISIBLE);
						 Log.v("Diferencia","fi animation");
						 Log.v("Diferencia","pieza height= "+pieza.getHeight());
						 Log.v("Diferencia","pieza width= "+pieza.getWidth());
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						pieza.clearAnimation();	
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
				});
			}
	 }
	
	 /**
	  * Stops the frame toggling, marks the fragment invisible so pending callbacks bail out, stops
	  * all sounds and cancels the foam emitters. It then unbinds the drawables under relTotal and
	  * calls p.cleanup, 2500 ms later normally or at once when restarting.
	  */
	 @Override
	  public void onDestroyView() {
		    super.onDestroyView();
		    // desactivar recursivitat animacions
		    runningBacterias=false;
		    // removeCallbacks also drops a run that was already queued, since clearing the flag
		    // only takes effect when the next run executes.
		    try{
		        handlerBacterias.removeCallbacks(runnableBacterias);
		    }catch(Exception e){}
		    isVisible=false;
		    stopSounds(); 
			// leer particulas y borrarlas todas 
			try{
				for(int i=0; i<particulasMostradas.size(); i++){
					particulasMostradas.get(i).cancel();
				}
				particulasMostradas.clear();
			}catch(Exception e){
				
			}
		    // quitar listeners, borrar imagenes del layout y hacer clean, etc.
			if(!replay){
				   Handler handler = new Handler();
				    handler.postDelayed(new Runnable() {
						 @Override
						 public void run() {
							    if(relTotal!=null) AppUtils.unbindDrawables(relTotal);  
								p.cleanup();
						 }
				   }, 2500);
			}else{
				if(relTotal!=null) AppUtils.unbindDrawables(relTotal);  
				p.cleanup();
			}
	  }
	  
	  /**
	   * Stops the player if it is playing, then releases it. A released player throws
	   * IllegalStateException from isPlaying, and the catch then calls release again; errors from
	   * the effect sounds are ignored.
	   */
	  private void stopSounds(){
		  try{
			  if(speachSounds.isPlaying())speachSounds.stop();
			  speachSounds.release();
		  }catch(Exception e){
			  if(speachSounds!=null)speachSounds.release();
		  }
		  try{
				if(fxSounds!=null)fxSounds.stopReleaseSound();
		  }catch(Exception e){
			  
		  }
	  }
	  
	 @Override
	 public void onPause(){ 
	   super.onPause(); 
	   try{
		   // Pausing a released or empty player throws, and that exception is swallowed here.
		   speachSounds.pause();
	   }catch(Exception e){
		   
	   }
	 }
	 
	 @Override
	 public void onResume(){ 
		 super.onResume();  
		 try{
			 // Restarts the speech only when more than 100 ms remain, so a finished clip does not
			 // replay. Example: with a duration of 5000 and a position of 4950, nothing restarts.
			 // On the first resume the empty initial player throws, and that is ignored.
			 if(speachSounds.getCurrentPosition()<speachSounds.getDuration()-100)speachSounds.start();
		 }catch(Exception e){
			   
		 }
	 }
	  
	 // redibuja el popup pausa
	 private void showPopupPause() {
		// The popup is inflated with relTotal as the parent for its layout params but is not
		// attached until the end of this method, after its three buttons are wired.
		LayoutInflater layoutInflater = (LayoutInflater) p.getSystemService(p.LAYOUT_INFLATER_SERVICE);
		final ViewGroup popup = (ViewGroup)layoutInflater.inflate(R.layout.popup_pause, relTotal, false);
		
		OutlineTextView title =(OutlineTextView)popup.findViewById(R.id.textcontinuar);
		title.setTypeface(p.getAppUtils().getTipoGrobold());
		title.setText(p.getString(R.string.general_popup_pause_continuar));
		
		OutlineTextView title2 =(OutlineTextView)popup.findViewById(R.id.textreiniciar);
		title2.setTypeface(p.getAppUtils().getTipoGrobold());
		title2.setText(p.getString(R.string.general_popup_pause_reiniciar));
		
		OutlineTextView title3 =(OutlineTextView)popup.findViewById(R.id.textsalir);
		title3.setTypeface(p.getAppUtils().getTipoGrobold());
		title3.setText(p.getString(R.string.general_popup_pause_salir));
		
		// boton continuar
		RelativeLayout continuarbtn=(RelativeLayout)popup.findViewById(R.id.btn_continuar);
		continuarbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the popup, clears the pause flag and re-enables the controls, then
				// resumes the speech with the same 100 ms rule as onResume.
				relTotal.removeView(popup);
				isPaused=false;
				AppUtils.disableEnableControls(true, relTotal);
				try{
					if(speachSounds.getCurrentPosition()<speachSounds.getDuration()-100)speachSounds.start();
				}catch(Exception e){
				
				}
			}
		});
		
		// boton salir
		RelativeLayout salir=(RelativeLayout)popup.findViewById(R.id.btn_salir);
		salir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving replaces this fragment with Juego5_Principal; onDestroyView then does
				// the cleanup after its 2500 ms delay.
				relTotal.removeView(popup);
					p.getSupportFragmentManager()
			        .beginTransaction()
			        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
			        .replace(R.id.fragment_content, new Juego5_Principal())
			        .commit();
				
			}
		});
		
		RelativeLayout reiniciarbtn=(RelativeLayout)popup.findViewById(R.id.btn_reiniciar);
		reiniciarbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relTotal.removeView(popup);
					// With replay set, onDestroyView cleans up at once before the fresh instance
					// starts; burroFirst is already false, so the new run takes the repeat-visit
					// path in StartBurro.
					replay=true;
					p.getSupportFragmentManager()
			        .beginTransaction()
			        .setCustomAnimations(R.anim.slide_in_left_fast, R.anim.slide_out_right_fast)
			        .replace(R.id.fragment_content, new Juego5_burrito2())
			        .commit();
				
			}
		});
		// adding the popup
		relTotal.addView(popup);
	}

}

/*
 * Runs a touch mini-game that treats a hedgehog in stages: pull out six splinters, dab alcohol,
 * wipe six blood patches with cotton, then drop a plaster on a target area and return to
 * Juego5_Principal. The stages chain through callbacks. The enter transition calls StartErizo, tap
 * hints and AnimatorSet listeners advance the scene, and the two inner touch listeners call
 * showBotiquinAbrir, finishAlgodon and finishErizo when their counts or drop test succeed. Pending
 * callbacks check isVisible, isPlayingSound keeps speech clips from overlapping, and regionDestins
 * and Maregion must be filled before the listeners that read them are attached.
 */
package com.brilazo.puleva_libro2.Juego5;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.ImageViewCepillo;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.sounds.SoundManagerFfx;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the whole game in one fragment. The inner touch listeners read and change its counters and
 * views directly, so its fields are state shared between the scene callbacks and the drag
 * handlers.
 */
public class Juego5_erizo2 extends Fragment{

	//Defines
    public int qttGotas = 0;
    /**
     * qttGotas above counts drops emitted by PonerGota; the drop sequence itself stops when its
     * qtt argument reaches 3, not on these fields.
     */
    public int TotalGotas = 2;

	/**
	 * Host activity, cast in onCreateView and used for analytics calls, preferences, fragment
	 * transactions and cleanup, so this fragment must be attached to a MainActivity.
	 */
	MainActivity activity;
	View view;
	/**
	 * relTotal is the root that receives the pause popup and is disabled while paused; relinflate
	 * receives the cotton view created at runtime; relespaimano bounds the plaster drop target.
	 */
	RelativeLayout relTotal, relfondo,relinflate,relespaimano;
	
	//Astillas
    public ImageViewCepillo astilla1,astilla2,astilla3,astilla4,astilla5,astilla6;
    /**
     * Splinters (astilla) and the skin patches (piel) are paired by number. Patches start GONE and
     * splinters INVISIBLE until the zoom animation reveals them, and the six patches later define
     * the blood areas the cotton must wipe.
     */
    public ImageViewCepillo piel1,piel2,piel3,piel4,piel5,piel6;
	
    RelativeLayout relBotiquin;

	ImageView imgbotiquin,imgalgodon2,imgalgodon1,imgpaquetealgodon,imgtirita1,imgtirita2,imgtirita3,imgcuentagotas,imgalcohol,imgerizo1,imgerizo2,imgerizofinal,imgerizozoom;
	
	//Algodon
    public ImageViewCepillo imgagodonselect;

	/**
	 * Hit areas for the blood patches, filled by DefinirSangEspais in slots 1 to 6. Slot 0 stays
	 * null, and the cotton listener's loop starts at 1 to match. A wiped slot is set empty so it
	 * cannot be counted again.
	 */
	public Rect[] regionDestins = new Rect[7];
    /**
     * Drop area for the plaster, set by DefinirMaEspai before the plaster listener is attached.
     */
    public Rect Maregion;
    
    /**
     * Progress counters: when astillasquitadas reaches totalastillas the first-aid kit appears,
     * and when sangresquitadas reaches totalsangres the cotton stage ends.
     */
    int totalastillas= 6;
    int totalsangres= 6;
    int astillasquitadas= 0;
    int sangresquitadas= 0;
    /**
     * Set true on the first layout and false when leaving or being destroyed. Delayed runnables,
     * animator ends and sound completions check it so they stop touching views after the fragment
     * goes away.
     */
    boolean isVisible = false;
	boolean primerclick = true;
	/**
	 * particulaactiva blocks a new drop while one is being emitted. margensangre and offsetfondo
	 * pad and shift the hit areas; both start at 0 and are not changed in this class.
	 */
	Boolean particulaactiva = false;int margensangre = 0;int offsetfondo = 0;
	ParticleSystem particulagota;
	/**
	 * Holds the current speech clip. It is replaced by MediaPlayer.create for each clip, and
	 * pause, resume and stopSounds act on whichever player it holds at that moment.
	 */
	MediaPlayer speachSounds = new MediaPlayer();
	/**
	 * Effect sounds, initialised in onCreateView and rebuilt elsewhere after stopReleaseSound.
	 */
	public SoundManagerFfx fxSounds = new SoundManagerFfx();
	ImageView btn_pause;
	/**
	 * Screen position of the alcohol bottle and its offset to the pour spot. These are set when
	 * the bottle is tapped and reused by startOutAlchool to slide it back.
	 */
	int origenX = 0;
	int origenY = 0;
	int finalY = 0;
	int finalX = 0;
	
    /**
     * Inflates the layout, binds views, hides the splinters and patches, and wires the pause
     * button and a one-shot layout listener. The game itself starts later, from onCreateAnimation.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.juego5_erizo2,container, false);
        activity = (MainActivity) getActivity();
        
        // Records the screen view for analytics under this game's page name.
        activity.trackPage("DrMaxi_Erizo");

        
        relTotal = (RelativeLayout)  view.findViewById(R.id.reltotal);
        relfondo = (RelativeLayout)  view.findViewById(R.id.relfondo);
        relBotiquin= (RelativeLayout)  view.findViewById(R.id.relBotiquin);
        relespaimano = (RelativeLayout)  view.findViewById(R.id.relEspaiMano);
        relinflate = (RelativeLayout)  view.findViewById(R.id.relinflate);
        astilla1= (ImageViewCepillo)  view.findViewById(R.id.astilla1);piel1 = (ImageViewCepillo)  view.findViewById(R.id.piel1);astilla2= (ImageViewCepillo)  view.findViewById(R.id.astilla2);piel2 = (ImageViewCepillo)  view.findViewById(R.id.piel2);
        astilla3= (ImageViewCepillo)  view.findViewById(R.id.astilla3);piel3 = (ImageViewCepillo)  view.findViewById(R.id.piel3);
        astilla4= (ImageViewCepillo)  view.findViewById(R.id.astilla4);piel4 = (ImageViewCepillo)  view.findViewById(R.id.piel4);astilla5= (ImageViewCepillo)  view.findViewById(R.id.astilla5);piel5 = (ImageViewCepillo)  view.findViewById(R.id.piel5);
        astilla6= (ImageViewCepillo)  view.findViewById(R.id.astilla6);piel6 = (ImageViewCepillo)  view.findViewById(R.id.piel6);
        imgbotiquin  = (ImageView)  view.findViewById(R.id.imgbotiquin);
        
      // Splinters are INVISIBLE, which keeps their layout size, while patches are GONE and take no
      // space until the zoom animation shows them.
      piel1.setVisibility(View.GONE);astilla1.setVisibility(View.INVISIBLE);
      piel2.setVisibility(View.GONE);astilla2.setVisibility(View.INVISIBLE);
      piel3.setVisibility(View.GONE);astilla3.setVisibility(View.INVISIBLE);
      piel4.setVisibility(View.GONE);astilla4.setVisibility(View.INVISIBLE);
      piel5.setVisibility(View.GONE);astilla5.setVisibility(View.INVISIBLE);    
      piel6.setVisibility(View.GONE);astilla6.setVisibility(View.INVISIBLE);
        
        imgalcohol  = (ImageView)  view.findViewById(R.id.imgalcohol);
        imgalgodon2  = (ImageView)  view.findViewById(R.id.imgalgodon2);
        imgalgodon1  = (ImageView)  view.findViewById(R.id.imgalgodon1);
        imgpaquetealgodon  = (ImageView)  view.findViewById(R.id.imgpaquetealgodon);
        imgtirita1  = (ImageView)  view.findViewById(R.id.imgtirita1);
        imgtirita2  = (ImageView)  view.findViewById(R.id.imgtirita2);
        imgtirita3  = (ImageView)  view.findViewById(R.id.imgtirita3);
        imgcuentagotas  = (ImageView)  view.findViewById(R.id.imgcuentagotas);
        imgerizo1  = (ImageView)  view.findViewById(R.id.imgerizo1);
        imgerizo2  = (ImageView)  view.findViewById(R.id.imgerizo2);
        imgerizofinal = (ImageView)  view.findViewById(R.id.imgerizofinal);
        imgerizozoom = (ImageView)  view.findViewById(R.id.imgerizozoom);
        imgerizozoom = (ImageView)  view.findViewById(R.id.imgerizozoom);

        btn_pause = (ImageView)  view.findViewById(R.id.btn_pause);
        btn_pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps while already paused. Otherwise it disables the scene's controls,
                // pauses speech (any exception from the player is swallowed) and shows the popup.
                if (!isPaused) {
                    AppUtils.disableEnableControls(false,relTotal);
                	isPaused = true;
                	
                	try{
                	speachSounds.pause();
                	}catch(Exception ex){
                		
                	}
                	
                	showPopupPause();
                }
            }
        });

        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // Runs once: the first layout marks the fragment visible, asks for the postponed
                // transition, and removes itself, using the pre-16 method name on older APIs.
                if(!isVisible) {
                    isVisible = true;
                    startPostponedEnterTransition();

                    if (Build.VERSION.SDK_INT < 16) {
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    	
	    // Prepares the effect-sound manager; it is rebuilt the same way after stopReleaseSound in
	    // the release and finish paths.
	    fxSounds.initSounds(activity, 2);
	    	    
		return view;
	}
    
    /**
     * Defers the activity's postponed enter transition to the next pre-draw pass, so the first
     * frame is laid out before the transition starts. The listener removes itself, and returning
     * true lets that frame draw. The activity call is made only on API 21 and later.
     */
    @Override
    public void startPostponedEnterTransition() {
        relTotal.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                relTotal.getViewTreeObserver().removeOnPreDrawListener(this);
                if (Build.VERSION.SDK_INT >= 21)
                    activity.startPostponedEnterTransition();
                return true;
            }
        });      
    }
    	
	/**
	 * On API 11 and later, loads the fragment's transition animation if the framework gave none,
	 * and draws the view on a hardware layer while it runs. When an enter animation ends it starts
	 * the game; exit animations only drop the layer.
	 */
	@Override
	public Animation onCreateAnimation(int transit, final boolean enter, final int nextAnim) {
	    Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        if (anim == null && nextAnim != 0) {
	            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
	        }
	
	        if (anim != null) {
	            // The hardware layer is reset in onAnimationEnd, where getView is null-checked
	            // first.
	            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
	            anim.setAnimationListener(new AnimationListener() {
	                @Override
	                public void onAnimationStart(Animation animation) {
	                }
	
	                @Override
	                public void onAnimationRepeat(Animation animation) {
	                }
	
	                @Override
	                public void onAnimationEnd(Animation animation) {
	                    if (getView() != null) getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        if (enter) StartErizo(); //Comiença despres de la transició
	                }
	            });
	        }
	    }
	
	    return anim;
	}
	
	/**
	 * True while a speech clip chain is playing. The speech starters check that it is false before
	 * playing, except waitForFinishSound, which waits for it to clear. The last clip in each chain
	 * clears it on completion, or it is cleared when a clip cannot be created.
	 */
	boolean isPlayingSound = false;
	/**
	 * On the first run (the erizoFirst preference), with sound on and no clip playing, the tap
	 * hint appears only after the intro clip completes; otherwise it appears at once. On later
	 * runs the intro plays and the hint is shown at the same time. Tapping the hint hides it and
	 * calls startAnimationErizoGrande.
	 */
	private void StartErizo() {
						
			if(activity.getAppUtils().getSharedPreferences().getBoolean("erizoFirst", true)){
     		
			// Uses commit, which writes synchronously, so the first-run flag is cleared before the
			// intro starts.
			activity.getAppUtils().getSharedPreferences().edit().putBoolean("erizoFirst", false).commit();
    			 if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
         			isPlayingSound = true;
         			try{
         			 	speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_intro);if(speachSounds!=null){
         			 		speachSounds.start();speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
         					    public void onCompletion(MediaPlayer mp) {
         					    
         					    	// The hint is wired only if the fragment is still visible when
         					    	// the intro ends; the player is released here and
         					    	// isPlayingSound cleared.
         					    	if(isVisible){try{isPlayingSound = false ;mp.release();
         					    	
         							final ImageView interacterizo1 = (ImageView)  view.findViewById(R.id.interacterizo1);
         							interacterizo1.setVisibility(View.VISIBLE);
         							// The hint's background is cast to AnimationDrawable; if that
         							// fails, the exception is swallowed and the hint is shown
         							// without animation.
         							try {((AnimationDrawable) interacterizo1.getBackground()).start();}catch (Exception e) {}
         							interacterizo1.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {interacterizo1.setVisibility(View.INVISIBLE);interacterizo1.setImageResource(0);startAnimationErizoGrande();}});
							
         							}catch(Exception ex){}} 
         					}});
         			 	}else{isPlayingSound = false;}
         			}catch(Exception ex){isPlayingSound = false;}
    			}else{

					final ImageView interacterizo1 = (ImageView)  view.findViewById(R.id.interacterizo1);
			    	interacterizo1.setVisibility(View.VISIBLE);try {((AnimationDrawable) interacterizo1.getBackground()).start();}catch (Exception e) {}
			    	interacterizo1.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {interacterizo1.setVisibility(View.INVISIBLE);interacterizo1.setImageResource(0);startAnimationErizoGrande();}});
				
    			}
		}else{
			 // Later runs: the intro plays (sound permitting) while the hint below is shown
			 // straight away.
			 if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
       	    	isPlayingSound = true;
      			try{
       			 	speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_intro);if(speachSounds!=null){
       			 		speachSounds.start();speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
       					    public void onCompletion(MediaPlayer mp) {
       					    	if(isVisible){try{isPlayingSound = false ;mp.release();}catch(Exception ex){}} 
       					}});
       			 	}else{isPlayingSound = false;}
       			}catch(Exception ex){isPlayingSound = false;}
  			}
			 final ImageView interacterizo1 = (ImageView)  view.findViewById(R.id.interacterizo1);
						 	interacterizo1.setVisibility(View.VISIBLE);try {((AnimationDrawable) interacterizo1.getBackground()).start();}catch (Exception e) {}
						 	interacterizo1.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {interacterizo1.setVisibility(View.INVISIBLE);interacterizo1.setImageResource(0);startAnimationErizoGrande();}});
			}
    }
	/**
	 * Cross-fades the full hedgehog, fading imgerizo1 out over 1000 ms and imgerizo2 in over 300
	 * ms. It then plays the tk_9 effect with speech clips tk_1 and tk_2. One second later it fades
	 * in the zoomed wound view with its six splinters and patches, configures each splinter's drag
	 * geometry, and finally attaches the splinter touch listeners.
	 */
	private void startAnimationErizoGrande() {
		if(isVisible){
		try{ObjectAnimator anim = ObjectAnimator.ofFloat(imgerizo1, "alpha",1f ,0f).setDuration(1000);
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(imgerizo2, "alpha",0f ,1f).setDuration(300);
		    anim.setInterpolator(new LinearInterpolator()); 
		    anim2.setInterpolator(new LinearInterpolator());
		    AnimatorSet interAnimSet = new AnimatorSet();
		    interAnimSet.play(anim2).with(anim);
		    interAnimSet.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The image is assigned at the fade's start rather than taken from the layout.
					imgerizo2.setImageResource(R.drawable.juego5_erizo_2);
					imgerizo2.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					if(isVisible){try{
						
					// The old image is cleared after hiding so the view no longer references its
					// drawable.
					imgerizo1.setVisibility(View.GONE);imgerizo1.setImageResource(0);	
					 if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){

	            	    	isPlayingSound = true;
	            			try{
	            				// The tk_9 effect starts with the tk_1 speech. isPlayingSound
	            				// stays true until tk_2 completes, or is cleared if a clip cannot
	            				// be created.
	            				fxSounds.playSoundNotReadyWithVolume(1,R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_9_triste,50);
	            				
	            				speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_1);if(speachSounds!=null){
	            			 		speachSounds.start();speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            					    public void onCompletion(MediaPlayer mp) {
	            					    	try{mp.release();
	            					    	
	            					    	speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_2);if(speachSounds!=null){//segundo speak
	            				 		speachSounds.start();speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            						    public void onCompletion(MediaPlayer mp2) {
	            						    	
	            								try{isPlayingSound = false ;mp2.release();}catch(Exception ex){}
	            							}});
	            				 	}else{isPlayingSound = false;}
	            			}catch(Exception ex){}
	            					}});
	            			 	}else{isPlayingSound = false;}
	            			}catch(Exception ex){isPlayingSound = false;}
	            			
	            			}
					// The reveal starts 1000 ms after the cross-fade ends and does not wait for
					// the speech, which can still be playing.
					Handler handler = new Handler();
    					 handler.postDelayed(new Runnable() {
    						 public void run() {
    							if(isVisible){try{
    				 	// Fades imgerizo2 out while the six patches and six splinters fade in over
    				 	// 500 ms, all played together in one AnimatorSet.
    				 	ObjectAnimator anim4piel1 = ObjectAnimator.ofFloat(imgerizo2, "alpha",1f ,0f).setDuration(500);
    				 	ObjectAnimator anim4p1 = ObjectAnimator.ofFloat(piel1, "alpha",0f ,1f).setDuration(500);
    				 	ObjectAnimator anim4a1 = ObjectAnimator.ofFloat(astilla1, "alpha", 0f,1f).setDuration(500);
    					
    				 	ObjectAnimator anim4p2 = ObjectAnimator.ofFloat(piel2, "alpha",0f ,1f).setDuration(500);
    				 	ObjectAnimator anim4a2 = ObjectAnimator.ofFloat(astilla2, "alpha", 0f,1f).setDuration(500);
    				 	 
    					ObjectAnimator anim4p3 = ObjectAnimator.ofFloat(piel3, "alpha",0f ,1f).setDuration(500);
    				 	ObjectAnimator anim4a3 = ObjectAnimator.ofFloat(astilla3, "alpha", 0f,1f).setDuration(500);
    				 	
    					ObjectAnimator anim4p4 = ObjectAnimator.ofFloat(piel4, "alpha",0f ,1f).setDuration(500);
    				 	ObjectAnimator anim4a4 = ObjectAnimator.ofFloat(astilla4, "alpha", 0f,1f).setDuration(500);
    				 	
    					ObjectAnimator anim4p5 = ObjectAnimator.ofFloat(piel5, "alpha",0f ,1f).setDuration(500);
    				 	ObjectAnimator anim4a5 = ObjectAnimator.ofFloat(astilla5, "alpha", 0f,1f).setDuration(500);
    				 	
    					ObjectAnimator anim4p6 = ObjectAnimator.ofFloat(piel6, "alpha",0f ,1f).setDuration(500);
    				 	ObjectAnimator anim4a6 = ObjectAnimator.ofFloat(astilla6, "alpha", 0f,1f).setDuration(500);
    					
    						anim4piel1.setInterpolator(new LinearInterpolator()); 
    						anim4p1.setInterpolator(new LinearInterpolator());
    						AnimatorSet zoomerizo = new AnimatorSet();
    						zoomerizo.play(anim4p1).with(anim4piel1) .with(anim4a1).with(anim4p2)
    												.with(anim4a2).with(anim4p3)
    												.with(anim4a3).with(anim4p4)
    												.with(anim4a4).with(anim4p5)
    												.with(anim4a5).with(anim4p6)
    												.with(anim4a6);
    						
    						zoomerizo.addListener(new AnimatorListener() {
    							@Override
    							public void onAnimationStart(Animator animation) {
    								// The zoom image is shown at once, not faded. The patches and
    								// splinters are made VISIBLE here because their alpha
    								// animation starts from 0.
    								imgerizozoom.setImageResource(R.drawable.juego5_erizo_03_zoom);
    								imgerizozoom.setVisibility(View.VISIBLE);
    								piel1.setVisibility(View.VISIBLE);astilla1.setVisibility(View.VISIBLE);
    								piel2.setVisibility(View.VISIBLE);astilla2.setVisibility(View.VISIBLE);
    								piel3.setVisibility(View.VISIBLE);astilla3.setVisibility(View.VISIBLE);
    								piel4.setVisibility(View.VISIBLE);astilla4.setVisibility(View.VISIBLE);
    								piel5.setVisibility(View.VISIBLE);astilla5.setVisibility(View.VISIBLE);
    								piel6.setVisibility(View.VISIBLE);astilla6.setVisibility(View.VISIBLE);
    								
    								// Each splinter's drag origin is derived from its own size:
    								// startX = (width - 2 * paddingLeft) * PielX + getX, and
    								// startY = (height - 2 * paddingTop) * PielY. For example,
    								// width 200, padding 10, PielX 0.3 and getX 300 give 54 + 300
    								// = 354.
    								float PielX = 0.3f;
    					        	float PielY = 0.23f;

    					        	
    					        	float sumaX= (astilla1.getWidth()-(2*astilla1.getPaddingLeft()))*PielX;//Calcular la X
    					        	int startX=  (int) (sumaX+ astilla1.getX());
    					        	int startY=  (int) ((astilla1.getHeight()-(2*astilla1.getPaddingTop()))*PielY);//Calcular la Y
    					        	
    					        	astilla1.setStartX(startX);
    					        	astilla1.setStartY(startY);
    					        	// The rotation is read back by the touch listener and passed
    					        	// to Math.tan as the slope of the pull. The margin, in pixels
    					        	// from AppUtils.getPixelsByResolution, is how far right the
    					        	// splinter may be dragged before it counts as pulled out.
    					        	astilla1.setRotacionTotal(-6.0177207f);
    					        	astilla1.setMargenEspina((int) AppUtils.getPixelsByResolution(40));
    					        	
    					        	// Splinters 2 to 6 repeat the same computation with their own
    					        	// fractions, rotations and margins.
    					        	PielX = 0.4f;
    					        	PielY = 0.65f;
    					        	sumaX= (astilla2.getWidth()-(2*astilla2.getPaddingLeft()))*PielX;//Calcular la X
    					        	startX=  (int) (sumaX+ astilla2.getX());
    					        	startY=  (int) ((astilla2.getHeight()-(2*astilla2.getPaddingTop()))*PielY);//Calcular la Y
    					        	
    					        	astilla2.setStartX(startX);
    					        	astilla2.setStartY(startY);
    					        	astilla2.setRotacionTotal(1.32273f);
    					        	astilla2.setMargenEspina((int) AppUtils.getPixelsByResolution(10));
    					        	
    					        	PielX = 0.18f;
    					        	PielY = 0.18f;
    					        	sumaX= (astilla3.getWidth()-(2*astilla3.getPaddingLeft()))*PielX;//Calcular la X
    					        	startX=  (int) (sumaX+ astilla3.getX());
    					        	startY=  (int) ((astilla3.getHeight()-(2*astilla3.getPaddingTop()))*PielY);//Calcular la Y
    					        	
    					        	astilla3.setStartX(startX);
    					        	astilla3.setStartY(startY);
    					        	astilla3.setRotacionTotal(0.785398f);
    					        	astilla3.setMargenEspina((int) AppUtils.getPixelsByResolution(50));
    					        	
    					        	PielX = 0.2f;
    					        	PielY = 0.18f;
    					        	sumaX= (astilla4.getWidth()-(2*astilla4.getPaddingLeft()))*PielX;//Calcular la X
    					        	startX=  (int) (sumaX+ astilla4.getX());
    					        	startY=  (int) ((astilla4.getHeight()-(2*astilla4.getPaddingTop()))*PielY);//Calcular la Y
    					        	
    					        	astilla4.setStartX(startX);
    					        	astilla4.setStartY(startY);
    					        	astilla4.setRotacionTotal(0.523599f);
    					        	astilla4.setMargenEspina((int) AppUtils.getPixelsByResolution(50));
    					        	
    					        	PielX = 0.24f;
    					        	PielY = 0.23f;
    					        	sumaX= (astilla5.getWidth()-(2*astilla5.getPaddingLeft()))*PielX;//Calcular la X
    					        	startX=  (int) (sumaX+ astilla5.getX());
    					        	startY=  (int) ((astilla5.getHeight()-(2*astilla5.getPaddingTop()))*PielY);//Calcular la Y
    					        	
    					        	astilla5.setStartX(startX);
    					        	astilla5.setStartY(startY);
    					        	astilla5.setRotacionTotal(1.03446f);
    					        	astilla5.setMargenEspina((int) AppUtils.getPixelsByResolution(40));
    					        	
    					        	PielX = 0.15f;
    					        	PielY = 0.18f;
    					        	sumaX= (astilla6.getWidth()-(2*astilla6.getPaddingLeft()))*PielX;//Calcular la X
    					        	startX=  (int) (sumaX+ astilla6.getX());
    					        	startY=  (int) ((astilla6.getHeight()-(2*astilla6.getPaddingTop()))*PielY);//Calcular la Y
    					        	
    					        	astilla6.setStartX(startX);
    					        	astilla6.setStartY(startY);
    					        	astilla6.setRotacionTotal(1.03f);
    					        	astilla6.setMargenEspina((int) AppUtils.getPixelsByResolution(50));
    					        	
    					        	// Debug output of the last splinter's computed start point and
    					        	// top.
    					        	Log.v("Espina", " astilla6 getStartX "+astilla6.getStartX());
    					        	Log.v("Espina", "astilla6 getStartX= "+astilla6.getStartY());
    					        	Log.v("Espina", " astilla6.getTop= "+astilla6.getTop());
    							}
    							@Override
    							public void onAnimationRepeat(Animator animation) {}
    							@Override
    							public void onAnimationEnd(Animator animation) {
    								if(isVisible){
    								try{
    									
    									// The full hedgehog image is removed now that the zoom
    									// view is shown.
    									imgerizo2.setVisibility(View.GONE);imgerizo2.setImageBitmap(null);
    									
    									//Definir x inicial y y inicial
    			                        int[] location = new int[2];
    			                        
    			                        // Screen positions are captured here, after the fade, into
    			                        // each splinter's initial X and Y. One array is reused,
    			                        // and each pair is passed to the setters before the next
    			                        // getLocationOnScreen overwrites it.
    			                        astilla1.getLocationOnScreen(location);
    			                        astilla1.setInitialX(location[0]);
    			                        astilla1.setInitialY(location[1]);

    			                        astilla2.getLocationOnScreen(location);
    			                        astilla2.setInitialX(location[0]);
    			                        astilla2.setInitialY(location[1]);

    			                        astilla3.getLocationOnScreen(location);
    			                        astilla3.setInitialX(location[0]);
    			                        astilla3.setInitialY(location[1]);

    			                        astilla4.getLocationOnScreen(location);
    			                        astilla4.setInitialX(location[0]);
    			                        astilla4.setInitialY(location[1]);

    			                        astilla5.getLocationOnScreen(location);
    			                        astilla5.setInitialX(location[0]);
    			                        astilla5.setInitialY(location[1]);

    			                        astilla6.getLocationOnScreen(location);
    			                        astilla6.setInitialX(location[0]);
    			                        astilla6.setInitialY(location[1]);
    			                        
    			                        // The layout margins saved here are what returnPosition
    			                        // restores when a splinter is released before it is pulled
    			                        // far enough.
    			                        RelativeLayout.LayoutParams relparams = (RelativeLayout.LayoutParams) astilla1.getLayoutParams();
    			                        astilla1.setParamsTop(relparams.topMargin);
    			                        astilla1.setParamsLeft(relparams.leftMargin);
    			                        
    			                        RelativeLayout.LayoutParams relparams2 = (RelativeLayout.LayoutParams) astilla2.getLayoutParams();
    			                        astilla2.setParamsTop(relparams2.topMargin);
    			                        astilla2.setParamsLeft(relparams2.leftMargin);
    			                        
    			                        RelativeLayout.LayoutParams relparams3 = (RelativeLayout.LayoutParams) astilla3.getLayoutParams();
    			                        astilla3.setParamsTop(relparams3.topMargin);
    			                        astilla3.setParamsLeft(relparams3.leftMargin);
    			                        
    			                        RelativeLayout.LayoutParams relparams4 = (RelativeLayout.LayoutParams) astilla4.getLayoutParams();
    			                        astilla4.setParamsTop(relparams4.topMargin);
    			                        astilla4.setParamsLeft(relparams4.leftMargin);
    			                        
    			                        RelativeLayout.LayoutParams relparams5 = (RelativeLayout.LayoutParams) astilla5.getLayoutParams();
    			                        astilla5.setParamsTop(relparams5.topMargin);
    			                        astilla5.setParamsLeft(relparams5.leftMargin);
    			                        
    			                        RelativeLayout.LayoutParams relparams6 = (RelativeLayout.LayoutParams) astilla6.getLayoutParams();
    			                        astilla6.setParamsTop(relparams6.topMargin);
    			                        astilla6.setParamsLeft(relparams6.leftMargin);
    			            			// Each splinter gets its own listener instance, because
    			            			// the listener keeps per-gesture state such as posInicial.
    			            			astilla1.setOnTouchListener(new Juego5_erizo_touchevent_astilla());
    			            			astilla2.setOnTouchListener(new Juego5_erizo_touchevent_astilla());
    			            			astilla3.setOnTouchListener(new Juego5_erizo_touchevent_astilla());
    			            			astilla4.setOnTouchListener(new Juego5_erizo_touchevent_astilla());
    			            			astilla5.setOnTouchListener(new Juego5_erizo_touchevent_astilla());
    			            			astilla6.setOnTouchListener(new Juego5_erizo_touchevent_astilla()); 
    								}catch(Exception ex){}
					            	}}
    							@Override
    							public void onAnimationCancel(Animator animation) {}
    						});
    						zoomerizo.start();
					      	}catch(Exception ex){}}
    						}
    						}, 1000);
					}catch(Exception ex){}}}

				@Override
				public void onAnimationCancel(Animator animation) {}
			});
		    interAnimSet.start();}catch(Exception ex){}
		}
	}
	
    /**
     * Guards finishAlgodon so the cotton stage ends once, even if a listener reports completion
     * again.
     */
    private boolean finishAlgodon = false;
    /**
     * Ends the cotton stage. The cotton fades out over 300 ms, the plaster drop area is defined,
     * and the same view is reused as the plaster with a new image. A tap hint then fades the
     * plaster back in and attaches the plaster listener. Speech clips tk_6 then tk_7 play
     * alongside.
     */
    public void finishAlgodon(){
    	if(isVisible){
    	if(!finishAlgodon){
    		finishAlgodon = true;
    		
			try{
				
				// Touch is detached first so the fading cotton cannot trigger another pass.
				imgagodonselect.setOnTouchListener(null);
				
			ObjectAnimator anim = ObjectAnimator.ofFloat(imgagodonselect, "alpha",1f ,0f).setDuration(300);
		    
			AnimatorSet zoomerizo = new AnimatorSet();
			zoomerizo.play(anim);
			
			zoomerizo.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
		    		imgagodonselect.setVisibility(View.GONE);
		    		// Maregion is computed here, before the plaster listener exists, because that
		    		// listener's ACTION_UP reads it directly.
		    		DefinirMaEspai();
		    		imgagodonselect.setImageResource(R.drawable.juego5_erizo_tirita_select);
		    		// Places the left edge at the integer half of the root's width and the top at
		    		// 0.4 of its height; a 1080 by 1920 root gives 540 and 768.
		    		imgagodonselect.setX(relTotal.getWidth()/2);
		    		imgagodonselect.setY(relTotal.getHeight()*0.4f);
		    		
		    		final ImageView interacttirita = (ImageView)  view.findViewById(R.id.interacttirita);
		 			interacttirita.setVisibility(View.VISIBLE);try {((AnimationDrawable) interacttirita.getBackground()).start();}catch (Exception e) {}
		 			interacttirita.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {interacttirita.setVisibility(View.INVISIBLE);interacttirita.setImageResource(0);
		 				ObjectAnimator anim = ObjectAnimator.ofFloat(imgagodonselect, "alpha",0f ,1f).setDuration(300);
		 			    
		 			    AnimatorSet zoomerizo = new AnimatorSet();
		 			    zoomerizo.play(anim);
		 			    zoomerizo.addListener(new AnimatorListener() {
		 					@Override
		 					public void onAnimationStart(Animator animation) {
		 						imgagodonselect.setVisibility(View.VISIBLE);	
		 					}
		 					@Override
		 					public void onAnimationRepeat(Animator animation) {}
		 					@Override
		 					public void onAnimationEnd(Animator animation) {
		 						if(isVisible){
		 						// The plaster listener is built with false, which skips the blood
		 						// areas and instead tests Maregion on release.
		 						try{imgagodonselect.setOnTouchListener(new Juego5_erizo_touchevent_algodon(false));}catch(Exception ex){}}
		 					}
		 					@Override
		 					public void onAnimationCancel(Animator animation) {}
		 				});
			 			
			 			
			 			zoomerizo.start();
						
			 			}});
				}
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
			
			zoomerizo.start();
			
		 	// Speech runs in parallel with the fade; tk_7 follows tk_6 and clears isPlayingSound
		 	// when it completes.
		 	if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
	    	 	//reproducir audio;
	      		isPlayingSound = true;
	      		try{
	      			speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_6);
	      			if(speachSounds!=null){
	      				speachSounds.start();
	      			
	      				speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	      					public void onCompletion(MediaPlayer mp) {
	      					try{mp.release();
	      					
	  			 		 	speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_7);
	  			 		 	if(speachSounds!=null){
	  			 		 		speachSounds.start();
	  			 		 		speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	  			 				    public void onCompletion(MediaPlayer mp) {
	  			 						
	  			 					try{isPlayingSound = false ;mp.release();}catch(Exception ex){}
	  			 					}
	  			 			});
	  			 		 	}else{isPlayingSound = false;}
	  			 		 			 		 		 	
	  			 		  }catch(Exception ex){}
	  			 			
	  			 		}
	      			});
	      		 	}else{isPlayingSound = false;}
	      		}catch(Exception ex){isPlayingSound = false;}
	      	}			
			
			}catch(Exception ex){}
		
    	}
    }
}
    /**
     * Guards finishErizo so the closing sequence and analytics event run once.
     */
    private boolean finishErizo = false;
    /**
     * Closing sequence: records the finish event, resets effect sounds and removes the plaster,
     * then cross-fades the kit and zoom view out while the final hedgehog fades in. It swaps the
     * final image twice in 500 ms steps and plays the tk_11 effect and tk_8 speech. It leaves for
     * Juego5_Principal when the speech ends, after 500 ms if sound is off, or through
     * waitForFinishSound if an earlier clip is still playing.
     */
    private void finishErizo(){
    	if(isVisible){
    	if(!finishErizo){
    		activity.trackEventAppsCategoria("", "Fin_DrMaxi_Erizo", "Fin_DrMaxi_Erizo");
			// stopReleaseSound followed by initSounds rebuilds the effect manager before the
			// closing effect is played; errors are ignored.
			try{if(fxSounds!=null){fxSounds.stopReleaseSound();}fxSounds.initSounds(activity, 2);}catch(Exception ex){}
    		
    		finishErizo = true;
    		
    		
			try{
				
				imgagodonselect.setOnTouchListener(null);imgagodonselect.setVisibility(View.GONE);imgagodonselect.setImageBitmap(null);
				
			ObjectAnimator anim = ObjectAnimator.ofFloat(relBotiquin, "alpha",1f ,0f).setDuration(500);

			ObjectAnimator anim2 = ObjectAnimator.ofFloat(imgerizozoom, "alpha", 1f,0f).setDuration(600);
			ObjectAnimator anim3 = ObjectAnimator.ofFloat(imgerizofinal, "alpha",0f ,1f).setDuration(300);
		    
			anim.setInterpolator(new LinearInterpolator());
			anim3.setInterpolator(new LinearInterpolator());
				
			anim3.setInterpolator(new LinearInterpolator());
			AnimatorSet zoomerizo = new AnimatorSet();
			// The three animators run together, so the set ends with the longest one, the 600 ms
			// zoom fade.
			zoomerizo.play(anim).with(anim3).with(anim2);
			
			zoomerizo.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					imgerizofinal.setImageResource(R.drawable.juego5_erizo_4);
					imgerizofinal.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					if(isVisible){
						try{
					// The faded views are cleared before the timed image swaps begin.
					imgerizozoom.setVisibility(View.GONE);imgerizozoom.setImageBitmap(null);
					relBotiquin.setVisibility(View.GONE);
					
					Handler handler = new Handler();
					 handler.postDelayed(new Runnable() {
						 public void run() {
							 if(isVisible){try{
		    				imgerizofinal.setImageResource(R.drawable.juego5_erizo_5);	
	    					
	 						Handler handler = new Handler();
	 		        	    handler.postDelayed(new Runnable() {
	 		        	        public void run() {
	 							 if(isVisible){try{			
	 						    imgerizofinal.setImageResource(R.drawable.juego5_erizo_6);
	 						    
	 						if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
			 		    	    	isPlayingSound = true;
			 		    			try{
			 		    				fxSounds.playSoundNotReadyWithVolume(1,R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_11_contento,50);
			 		    			 	speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_8);if(speachSounds!=null){
			 		    			 		speachSounds.start();speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			 		    					    public void onCompletion(MediaPlayer mp) {
			 		    					    	try{mp.release();isPlayingSound = false ;
			 		    					    	// isVisible is cleared before the replace so the
			 		    					    	// fragment's pending callbacks stop acting during
			 		    					    	// the exit transition.
			 		    					    	isVisible = false;
			 				            			activity.getSupportFragmentManager()
			 				      				    .beginTransaction()
			 				      				     .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
			 				      				    .replace(R.id.fragment_content, new Juego5_Principal())
			 				      				    .commit();
			 		    					    
			 		    					    }catch(Exception ex){isPlayingSound = false;}} 
			 		    					
			 		    			});
			 		    			 	}else{isPlayingSound = false;}
			 		    			}catch(Exception ex){isPlayingSound = false;}
				 		      	}else{ 
				 		    		// Sound is on but another clip holds isPlayingSound, so the
				 		    		// final speech waits for it. With sound off, the game leaves
				 		    		// after 500 ms.
				 		    		if(AppUtils.prefsPuleva.getBoolean("volumen", true) && isPlayingSound ){
				 		    			waitForFinishSound();
				 					 
				 				}else{Handler handler = new Handler();
										 handler.postDelayed(new Runnable() {
											 public void run() {
												if(isVisible){
								            		    isVisible = false;
								activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.fragment_content, new Juego5_Principal()).commit();
								           		}}},500);
										}}
	 							 }catch(Exception ex){}}}},500);
					 				
					 				}catch(Exception ex){}}}},500);
		    		
						}catch(Exception ex){}}
					}
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
			zoomerizo.start();			

			}catch(Exception ex){}
		
    	}
    }
}
    /**
     * Polls every 500 ms while a clip is flagged as playing, and stops polling if the fragment is
     * no longer visible. Once the flag is clear, it plays tk_8 and leaves for Juego5_Principal
     * when the clip completes.
     */
    private void waitForFinishSound(){
		if(isPlayingSound){Handler handler = new Handler();
			 handler.postDelayed(new Runnable() {
				 public void run() {
				 if(isVisible) waitForFinishSound();
				}},500);
		}else{isPlayingSound = true;
			try{
	 		
 			 	speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_8);
 			 	if(speachSounds!=null){
 			 		speachSounds.start();
 			 		speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
 					    public void onCompletion(MediaPlayer mp) {
 					    
 					    	try{mp.release();
  					    	isVisible = false;
		 	    			activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.fragment_content, new Juego5_Principal()).commit();
  		      				}catch(Exception ex){}} 
  						
  				});
 			 	}else{isPlayingSound = false;}
 		
 	      		}catch(Exception ex){isPlayingSound = false;}}
		}
    /**
     * Called when the last splinter is pulled. It plays tk_3 then tk_4, fades in the closed kit
     * over 500 ms, and then shows a tap hint. Tapping the hint opens the kit with a latch sound
     * and reveals its items and an alcohol hint. Tapping the alcohol hint moves and rotates the
     * bottle to the pour spot, and PonerGota(0) starts the drops.
     */
    public void showBotiquinAbrir(){
    	if(isVisible){
		try{if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
    	    	isPlayingSound = true;
    			try{
    			 	speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_3);if(speachSounds!=null){
    			 		speachSounds.start();speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    					    public void onCompletion(MediaPlayer mp) {
    					    	try{mp.release();
    							 	speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_4);if(speachSounds!=null){
      				 		speachSounds.start();speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      						    public void onCompletion(MediaPlayer mp) {
      						    	try{isPlayingSound = false;mp.release();
      						    
      						}catch(Exception ex){}}
      					});
      				 	}else{isPlayingSound = false;}
			}catch(Exception ex){}
    					}});
    			 	}else{isPlayingSound = false;}
    			}catch(Exception ex){isPlayingSound = false;}
	    	}
				imgbotiquin.setImageResource(R.drawable.juego5_raton_botiquin_cerrado);
				ObjectAnimator anim = ObjectAnimator.ofFloat(imgbotiquin, "alpha",0f ,1f).setDuration(500);
			    anim.setInterpolator(new LinearInterpolator()); 
			    AnimatorSet interAnimSet = new AnimatorSet();
			    interAnimSet.play(anim);
			    interAnimSet.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						imgbotiquin.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationEnd(Animator animation) {
						if(isVisible){try {
						
						
						final ImageView interactbotiquin1  = (ImageView)  view.findViewById(R.id.interactbotiquin1);
	    				interactbotiquin1.setVisibility(View.VISIBLE);try {((AnimationDrawable) interactbotiquin1.getBackground()).start();}catch (Exception e) {}
	    				interactbotiquin1.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {interactbotiquin1.setVisibility(View.INVISIBLE);interactbotiquin1.setImageResource(0);
							fxSounds.playSoundNotReadyWithVolume(1,R.raw.sfx_latch_metal_lunch_box_open_01,100);
						imgbotiquin.setImageResource(R.drawable.juego5_raton_botiquin_abierto);
			    	imgalgodon2.setVisibility(View.VISIBLE);imgalgodon1.setVisibility(View.VISIBLE);imgpaquetealgodon.setVisibility(View.VISIBLE);imgtirita1.setVisibility(View.VISIBLE);imgtirita2.setVisibility(View.VISIBLE);imgtirita3.setVisibility(View.VISIBLE);
			    	imgcuentagotas.setVisibility(View.VISIBLE);
			    	imgalgodon2.setVisibility(View.VISIBLE);
			    	imgalcohol.setVisibility(View.VISIBLE);
			    	
        			final ImageView interactalcohol  = (ImageView)  view.findViewById(R.id.interactalcohol);
        			interactalcohol.setVisibility(View.VISIBLE);try {((AnimationDrawable) interactalcohol.getBackground()).start();}catch (Exception e) {}
        					interactalcohol.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {interactalcohol.setVisibility(View.INVISIBLE);interactalcohol.setImageResource(0);
			    	imgalcohol.setImageResource(R.drawable.juego5_erizo_alcohol_abierto);
			    	ImageView imgalcoholdesti = (ImageView) view.findViewById(R.id.imgalcoholdesti);
			    	int[] infot={0,0};
		    		// Both positions are screen coordinates, so their difference is the
		    		// translation needed. A bottle at (600, 900) and a target at (450, 700) give
		    		// finalX -150 and finalY -200.
		    		imgalcohol.getLocationOnScreen(infot);
		    		int[] finalpos={0,0};
		    		imgalcoholdesti.getLocationOnScreen(finalpos);
		    		
	            	origenX = infot[0];
	            	origenY = infot[1];
		    		finalY = finalpos[1]-infot[1];
		    		
			    	
		    		finalX = finalpos[0]-infot[0];
		    		
		    		ObjectAnimator ymove = ObjectAnimator.ofFloat(imgalcohol, "translationY",0f ,finalY).setDuration(500);
	            	ObjectAnimator xmove = ObjectAnimator.ofFloat(imgalcohol,"translationX", 0f,finalX).setDuration(500);
	            	// Translation and a -114 degree rotation run together over 500 ms;
	            	// startOutAlchool plays the same values in reverse.
	            	ObjectAnimator rotacion= ObjectAnimator.ofFloat(imgalcohol,"rotation", 0f,-114f).setDuration(500);
	            	
	            	
	            	ymove.setInterpolator(new LinearInterpolator()); 
	            	rotacion.setInterpolator(new LinearInterpolator());
	            	xmove.setInterpolator(new LinearInterpolator());
	            	AnimatorSet animdoble = new AnimatorSet();
	            	animdoble.setInterpolator(new LinearInterpolator());
	            	animdoble.play(ymove).with(xmove).with(rotacion);

	            	animdoble.addListener(new AnimatorListener() {
	                	@Override
	                	public void onAnimationStart(Animator animator) {}
	                	@Override
	                	public void onAnimationRepeat(Animator animator) {}
	                	@Override
	                	public void onAnimationCancel(Animator animator) {}
	                	@Override
	                	public void onAnimationEnd(Animator animator) {
	                		if(isVisible){try{
	                		
			                // Drops start only after the bottle has arrived.
			                PonerGota(0);
	                		}catch(Exception ex){}}
			           }                
	                });
                animdoble.start();

         		
				}});
	    				}});
					}catch(Exception ex){}}}
					@Override
					public void onAnimationCancel(Animator animation) {}
			});
			interAnimSet.start();}catch(Exception ex){}
    	}
	}
    
    //Particulas Gotas
    void PonerGota(final int qtt) {
    	
		// Emits one drop per call and chains through CancelarParticula, which calls back with
		// qtt+1 after 600 ms. So qtt 0, 1 and 2 emit three drops, and qtt 3 slides the bottle
		// back. A call while a drop is active, or with qtt above 3, does nothing.
		if(!particulaactiva && qtt<3){
			

			if(isVisible){
			
        	int[] infot={0,0};
    		imgalcohol.getLocationOnScreen(infot);
			
    		// Allows at most one particle, living 600 ms. The equal bounds of the speed range give
    		// each drop a fixed leftward and downward velocity, plus a tiny acceleration at angle
    		// 0.
    		particulagota = new ParticleSystem(activity, 1,R.drawable.juego5_raton_gota, 600);
    		particulagota.setSpeedByComponentsRange(-0.025f,-0.025f, 0.06f, 0.06f);
    		particulagota.setAcceleration(0.00001f, 0);	
    		// The drop stays opaque until 400 ms and fades out by 600 ms, while growing from half
    		// to full size over the first 1000 ms.
    		particulagota.addModifier(new AlphaModifier(255, 0, 400, 600));
    		
    		particulagota.addModifier(new ScaleModifier(0.5f, 1f,0, 1000));
    		
    		// On non-tablet hdpi screens the emit point sits 0.1 of the bottle width left of its
    		// X; elsewhere it is 0.2. Y is 75% down the bottle. For X 500 and width 100, that is
    		// 490 or 480.
    		if (!AppUtils.isTablet && AppUtils.isHdpi){
    			particulagota.emit((int) (imgalcohol.getX()-imgalcohol.getWidth()*0.1f),(int) (imgalcohol.getY()+imgalcohol.getHeight()*0.75f), 1);
    		}else{
    			particulagota.emit((int) (imgalcohol.getX()-imgalcohol.getWidth()*0.2f),(int) (imgalcohol.getY()+imgalcohol.getHeight()*0.75f), 1);
        	}
    		
    		qttGotas++;
    		
    		// Marks a drop as active and schedules the next call.
    		CancelarParticula(qtt);
			}
	    }else {
	    	if(qtt==3){
	    		startOutAlchool();
		    }          
	    }
    }
    /**
     * Runs after the third drop. It builds the blood hit areas and slides the bottle back to its
     * original place over 500 ms. It then creates the cotton view in relinflate with a cotton
     * listener (true) and plays tk_5.
     */
    private void startOutAlchool() {
    	int[] infot={0,0};
		imgalcohol.getLocationOnScreen(infot);
		int startX = origenX;
		int destinoX = finalX;
    	int startY = origenY;
    	int destinoY = finalY;
		// Must run before the cotton exists, since the cotton listener's ACTION_MOVE reads
		// regionDestins slots 1 to 6.
		DefinirSangEspais();
		//Slide back
		ObjectAnimator ymove = ObjectAnimator.ofFloat(imgalcohol, "translationY",finalY,0f).setDuration(500);
    	// Reverse of the pour move: from the stored offsets back to 0, and from -114 degrees back
    	// to 0.
    	ObjectAnimator xmove = ObjectAnimator.ofFloat(imgalcohol,"translationX", finalX,0f).setDuration(500);
    	
    	ObjectAnimator rotacion= ObjectAnimator.ofFloat(imgalcohol,"rotation", -114f,0f).setDuration(500);
    	ymove.setInterpolator(new LinearInterpolator()); 
    	rotacion.setInterpolator(new LinearInterpolator());
    	xmove.setInterpolator(new LinearInterpolator());

    	AnimatorSet animdoble = new AnimatorSet();
    	animdoble.setInterpolator(new LinearInterpolator());
    	animdoble.play(ymove).with(xmove).with(rotacion);
        
    	animdoble.addListener(new AnimatorListener() {
        	@Override
        	public void onAnimationStart(Animator animator) {}
        	@Override
        	public void onAnimationRepeat(Animator animator) {}
        	@Override
        	public void onAnimationCancel(Animator animator) {}
        	@Override
        	public void onAnimationEnd(Animator animator) {
        		if(isVisible){try{
        			
        			// A new view is created for the cotton here; finishAlgodon later reuses it as
        			// the plaster.
        			imgagodonselect = new ImageViewCepillo(activity);
        			imgagodonselect.setImageResource(R.drawable.juego5_erizo_algodon_select);
        			imgagodonselect.setOnTouchListener(new Juego5_erizo_touchevent_algodon(true));
        			imgagodonselect.setVisibility(View.GONE);
        			relinflate.addView(imgagodonselect);
        			imgagodonselect.setVisibility(View.VISIBLE);
        			// Placed with its left edge at half the root width and its top at 40% of the
        			// root height.
        			imgagodonselect.setX(relTotal.getWidth()/2);
        			imgagodonselect.setY(relTotal.getHeight()*0.4f);
				if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
                	isPlayingSound = true;
        			try{
		 		 	 	speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_dr_maxi_minijuego_2_erizo_tk_5);
		 		 	 	if(speachSounds!=null){
		 		 	 		speachSounds.start();
		 		 	 		speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		 				    public void onCompletion(MediaPlayer mp) {
		 						
		 					try{mp.release();isPlayingSound = false ;
		 					
		 					}catch(Exception ex){isPlayingSound = false;}}
		 		      	 });
		 		 	 	}else{isPlayingSound = false;}
		      		}catch(Exception ex){isPlayingSound = false;}
		      		
        			}
        			
        		}catch(Exception ex){}}
           }                
        });
        animdoble.start();
    }
   
    /**
     * Sets particulaactiva so PonerGota ignores overlapping calls. After 600 ms, matching the
     * particle's life, it stops emission, clears the flag and asks for the next drop. Nothing
     * happens if the fragment is no longer visible by then.
     */
    void CancelarParticula(final int qtt){
    	Handler handler = new Handler(); 
      	    particulaactiva  = true;
      	   
      	    handler.postDelayed(new Runnable() {				                    
                public void run() { 
                	if(isVisible){
        			particulagota.stopEmitting();
        			particulaactiva = false;
        			PonerGota(qtt+1);
        			}
          }}, 600L);	    		
	}
    /**
     * Builds the six blood hit areas from the patch views' layout bounds (relative to their
     * parent), grown by margensangre and shifted left and up by offsetfondo. With both at 0, a
     * patch at left 100, top 50, right 180 and bottom 130 gives exactly that rectangle.
     */
    public void DefinirSangEspais(){
		Rect regionMask1 = new Rect();
		regionMask1.left = piel1.getLeft()-margensangre- offsetfondo;
		regionMask1.top = piel1.getTop()-margensangre- offsetfondo;
		regionMask1.bottom = piel1.getBottom()+margensangre- offsetfondo;
		regionMask1.right = piel1.getRight()+margensangre- offsetfondo;
		regionDestins[1] = regionMask1;

		Rect regionMask2 = new Rect();
		regionMask2.left = piel2.getLeft()-margensangre- offsetfondo;
		regionMask2.top = piel2.getTop()-margensangre- offsetfondo;
		regionMask2.bottom = piel2.getBottom()+margensangre- offsetfondo;
		regionMask2.right = piel2.getRight()+margensangre- offsetfondo;
		regionDestins[2] = regionMask2;

		Rect regionMask3 = new Rect();
		regionMask3.left = piel3.getLeft()-margensangre- offsetfondo;
		regionMask3.top = piel3.getTop()-margensangre- offsetfondo;
		regionMask3.bottom = piel3.getBottom()+margensangre- offsetfondo;
		regionMask3.right = piel3.getRight()+margensangre- offsetfondo;
		regionDestins[3] = regionMask3;

		Rect regionMask4 = new Rect();
		regionMask4.left = piel4.getLeft()-margensangre- offsetfondo;
		regionMask4.top = piel4.getTop()-margensangre- offsetfondo;
		regionMask4.bottom = piel4.getBottom()+margensangre- offsetfondo;
		regionMask4.right = piel4.getRight()+margensangre- offsetfondo;
		regionDestins[4] = regionMask4;
		
		Rect regionMask5 = new Rect();
		regionMask5.left = piel5.getLeft()-margensangre- offsetfondo;
		regionMask5.top = piel5.getTop()-margensangre- offsetfondo;
		regionMask5.bottom = piel5.getBottom()+margensangre- offsetfondo;
		regionMask5.right = piel5.getRight()+margensangre- offsetfondo;
		regionDestins[5] = regionMask5;
		

		Rect regionMask6 = new Rect();
		regionMask6.left = piel6.getLeft()-margensangre- offsetfondo;
		regionMask6.top = piel6.getTop()-margensangre- offsetfondo;
		regionMask6.bottom = piel6.getBottom()+margensangre- offsetfondo;
		regionMask6.right = piel6.getRight()+margensangre- offsetfondo;
		regionDestins[6] = regionMask6;
		
    }
	/**
	 * Plaster drop area: relespaimano's bounds in its parent, with only the top and bottom shifted
	 * up by offsetfondo.
	 */
	public void DefinirMaEspai() {
		Rect regionMask = new Rect();
		regionMask.left = relespaimano.getLeft();
		regionMask.top = relespaimano.getTop()- offsetfondo;
		regionMask.right = relespaimano.getRight();
		regionMask.bottom = relespaimano.getBottom()- offsetfondo;
		Maregion = regionMask;
	}
	

	/**
	 * Disables the scene and shows the same popup as the pause button.
	 */
	private void finishGame() {
        AppUtils.disableEnableControls(false,relTotal);
		showPopupPause();
	}

	/**
	 * Inflates the pause popup into relTotal with three buttons. Continue removes it, re-enables
	 * controls and resumes speech if more than 100 ms remain. Restart marks replay and replaces
	 * this fragment with a fresh Juego5_erizo2. Exit returns to Juego5_Principal. Both leaving
	 * paths clear isVisible so pending callbacks stop.
	 */
	private void showPopupPause() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with relTotal as parent for its layout params, but attached only at the end of
        // this method.
        final RelativeLayout popupPause = (RelativeLayout) inflater.inflate(R.layout.popup_pause, relTotal, false);
        OutlineTextView textContinuar = (OutlineTextView) popupPause.findViewById(R.id.textcontinuar);
        textContinuar.setTypeface(activity.getAppUtils().getTipoGrobold());
        textContinuar.setText(activity.getString(R.string.general_popup_pause_continuar));
        OutlineTextView textReiniciar = (OutlineTextView) popupPause.findViewById(R.id.textreiniciar);
        textReiniciar.setTypeface(activity.getAppUtils().getTipoGrobold());
        textReiniciar.setText(activity.getString(R.string.general_popup_pause_reiniciar));
        OutlineTextView textSalir = (OutlineTextView) popupPause.findViewById(R.id.textsalir);
        textSalir.setTypeface(activity.getAppUtils().getTipoGrobold());
        textSalir.setText(activity.getString(R.string.general_popup_pause_salir));
        
        RelativeLayout btn_continuar = (RelativeLayout) popupPause.findViewById(R.id.btn_continuar);
        btn_continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotal.removeView(popupPause);
                isPaused = false;
                AppUtils.disableEnableControls(true, relTotal);
                try{
                	// Resumes only if the clip stopped before its last 100 ms. A player near its
                	// end is left alone, and exceptions from a released player are ignored.
                	if(speachSounds.getCurrentPosition() < (speachSounds.getDuration() - 100)) {
                	speachSounds.start();
					}
                	}catch(Exception ex){}
            }
        });
        RelativeLayout btn_reiniciar = (RelativeLayout) popupPause.findViewById(R.id.btn_reiniciar);
        btn_reiniciar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	isVisible=false;
                relTotal.removeView(popupPause);
                
                // replay makes onDestroyView clean up drawables immediately instead of after a
                // delay.
                replay = true;
    			activity.getSupportFragmentManager()
      				    .beginTransaction()
      				      .setCustomAnimations(R.anim.slide_in_left_fast, R.anim.slide_out_right_fast)
      				    .replace(R.id.fragment_content, new Juego5_erizo2())
      		    .commit();
  		   
            }
        });
        
        
      RelativeLayout btn_salir = (RelativeLayout) popupPause.findViewById(R.id.btn_salir);
        btn_salir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotal.removeView(popupPause);
                isVisible=false;
               
            	activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.fragment_content, new Juego5_Principal()).commit();
  			
            }
        });
        relTotal.addView(popupPause);
    }
	
	
	private boolean replay = false;
    /**
     * Set by the pause button and cleared by Continue; the pause button does nothing while it is
     * true.
     */
    private boolean isPaused = false;
    //Touch Pieza Astilla
 	public class Juego5_erizo_touchevent_astilla implements OnTouchListener {
        /**
         * Drag handler for one splinter gesture. The splinter moves rightwards along its slope,
         * from its X at touch down up to margenEspina pixels further; going past that marks it
         * pulled out. On release, a pulled splinter slides away and is counted, otherwise it snaps
         * back. The listener removes itself on release, and returnPosition attaches a fresh one,
         * so the state below covers a single gesture.
         */
        ImageViewCepillo pieza;
		RelativeLayout.LayoutParams parms;
		/**
		 * dx maps raw touch X to a left margin. dy is the splinter's top margin minus its startY,
		 * the base from which the slope offset y is subtracted. yTouch is the raw touch Y used by
		 * CercaY.
		 */
		float dx = 0,dy= 0,x= 0,y= 0,yTouch= 0;
		List<Rect> ultimaparticula = new ArrayList<Rect>();
		int posActual,posFinal,posInicial=0;
		/**
		 * Default margin, replaced by the splinter's own value on ACTION_DOWN.
		 */
		int margenEspina = 50;
		int margenY = 30;
		/**
		 * Becomes true once the drag passes the far limit; later moves are then ignored until
		 * release.
		 */
		boolean tirarespina = false;

		Juego5_erizo_touchevent_astilla(){
		}
        
		/**
		 * Returns true on every path, consuming the event so later moves and the release reach
		 * this listener; performClick on release keeps click handling working.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
				
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The view is cast to ImageViewCepillo, and its own margin is read on each
					// touch down.
					pieza =(ImageViewCepillo) view;
					margenEspina = pieza.getMargenEspina();
					parms = (RelativeLayout.LayoutParams) view.getLayoutParams();
					Log.v("Espina", "ACTION_DOWN margenEspina="+margenEspina);
					// Offsets are taken only while posInicial is 0, that is, at the first down
					// seen by this listener.
					if(posInicial==0){
						x = 0; y = 0;dx = 0; dy = 0;
						// dx is chosen so that raw X minus dx equals the left margin at the start.
						// With leftMargin 300 and a touch at 400, dx is 100, and moving to 430
						// gives posActual 330.
						dx = event.getRawX() - parms.leftMargin;dy = parms.topMargin - pieza.getStartY() ;
						// The lower bound of the drag is the splinter's X at touch down.
						posInicial = (int) pieza.getX();

						posActual = posInicial;posFinal=posActual+margenEspina;
					}
					pieza.bringToFront();
					break;
				case MotionEvent.ACTION_MOVE:
					if(!tirarespina){
					Log.v("Espina", "ACTION_MOVE ");
					x = (int) event.getRawX();yTouch = (int) event.getRawY();
					
					posActual = (int) (x-dx);
					Log.v("Espina", " parms.leftMargin=  "+posActual);
					Log.v("Espina", " margenEspina + posInicial=  "+(margenEspina+posInicial));
					Log.v("Espina", " CercaY()=  "+CercaY());
					
					// The vertical offset follows the splinter's rotation: y = tan(rotation) *
					// (posActual - startX), and the top margin becomes dy - y. For a rotation
					// whose tangent is 0.5, posActual 360 and startX 354 give y = 3, so the top
					// margin is dy - 3.
					double tan = Math.tan(pieza.getRotacionTotal());
					
					// La espina se desplaza siguiendo su propia inclinación
					y = (float) (tan*(posActual-pieza.getStartX()));
					
					// On 560 dpi screens a move is accepted on the X range alone. Elsewhere, the
					// raw touch point must also lie inside the splinter's layout bounds (CercaY).
					if(AppUtils.is560dpi){
						if(posActual<margenEspina+posInicial && posActual>posInicial ){
							parms.leftMargin = posActual;parms.topMargin = (int) (dy-y);tirarespina = false;
						}else{
							// A move out of range is not applied; only going past the far limit
							// sets tirarespina, after which later moves are skipped.
							if(posActual>margenEspina+posInicial){
								Log.v("Espina", "posActual > margenEspina + posInicial");
								tirarespina = true;
							}
						}
					}else{
						if(posActual<margenEspina+posInicial && posActual>posInicial && CercaY()){
							parms.leftMargin = posActual;parms.topMargin = (int) (dy-y);tirarespina = false;
						}else{
							if(posActual>margenEspina+posInicial){
								Log.v("Espina", "posActual > margenEspina + posInicial");
								tirarespina = true;
							}
						}
					}
					// The params are set even when unchanged, which reapplies the last accepted
					// position.
					pieza.setLayoutParams(parms);
					}
					break;
				// Removing the listener at once means a pulled splinter cannot be grabbed again;
				// returnPosition attaches a new listener for a snap-back.
				case MotionEvent.ACTION_UP:pieza.setOnTouchListener(null);
					if(tirarespina){
						Log.v("Espina", "ACTION_UP tirarespina");
						SlideToDown(pieza);
						astillasquitadas++;
						fxSounds.playSoundNotReadyWithVolume(1,R.raw.sfx_pop_10,100);
						// The sixth pulled splinter opens the kit stage.
						if(astillasquitadas==totalastillas){
							showBotiquinAbrir();
						}
					}else{
						Log.v("Espina", "ACTION_UP returnPosition");
						returnPosition(pieza);
					}       			
					
					pieza.bringToFront();
					view.performClick();
					break;
				default:
					break;
			}
			return true;
		}    
		 /**
		  * Tests the last raw touch point against the splinter's left, top, right and bottom,
		  * which are relative to its parent, using Rect.contains.
		  */
		 boolean CercaY(){
			Rect regionMask = new Rect();
			regionMask.left = pieza.getLeft();
			regionMask.top = pieza.getTop();
			regionMask.bottom = pieza.getBottom();
			regionMask.right = pieza.getRight();
			 if (regionMask.contains((int)x, (int)yTouch)) {
		    		return true;
		    	}
			return false;
		}    
    
		/**
		 * Slides the splinter down by 20 times its own height over 2000 ms and keeps the end
		 * position. It disables the splinter when the slide starts, then hides it and clears its
		 * bitmap when the slide ends.
		 */
		public void SlideToDown(final ImageViewCepillo pieza) {
	        Animation animFadeIn = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 20f);
	        animFadeIn.setDuration(2000);
	        animFadeIn.setFillAfter(true);
	        animFadeIn.setFillEnabled(true);
	        animFadeIn.setAnimationListener(new Animation.AnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	pieza.setVisibility(View.GONE);
	            	pieza.setImageBitmap(null);
	            }

				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {pieza.setEnabled(false);}
	        });
	        pieza.startAnimation(animFadeIn);
	    }
	

	}
    //Touch Pieza Algodon
 	public class Juego5_erizo_touchevent_algodon implements OnTouchListener {
        /**
         * Drag handler for the cotton (true) and for the plaster (false); both follow the finger
         * freely and start a looped effect on touch down. The cotton wipes any blood area its
         * frame fully covers during the drag, and on release ends the stage once all six are
         * wiped. The plaster finishes the game when released with its top-left corner in Maregion.
         */
        ImageViewCepillo pieza;RelativeLayout.LayoutParams parms;
		float dx = 0,dy= 0,x= 0,y= 0,yTouch= 0;
		boolean algodon = false,fxalgodon= false,finish = false;

		/**
		 * The flag chooses between the cotton behaviour (true) and the plaster behaviour (false)
		 * for the lifetime of this listener.
		 */
		Juego5_erizo_touchevent_algodon(boolean algodon){
			this.algodon = algodon;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
				
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					
					pieza =(ImageViewCepillo) view;
					x = 0; y = 0;dx = 0; dy = 0;
					parms = (RelativeLayout.LayoutParams) view.getLayoutParams();
					// dx and dy are the finger's offset from the view's margins, so the view keeps
					// the same grab point while moving.
					dx = event.getRawX() - parms.leftMargin;dy = event.getRawY() - parms.topMargin;
					  int[] downinfot={0,0};
				        pieza.getLocationOnScreen(downinfot);
				        // The start point is stored on the view at touch down; the cotton updates
				        // it on each move.
				        pieza.setStartX(downinfot[0]);
				        pieza.setStartY(downinfot[1]);
				        
				        SonidoFxAlgodon();
					break;
				case MotionEvent.ACTION_MOVE:
					x = (int) event.getRawX();y = (int) event.getRawY();
			        // getLocationOnScreen below reports the position from the last layout pass,
			        // since these params take effect only after setLayoutParams and a new layout.
			        parms.leftMargin = (int) (x-dx);parms.topMargin = (int) (y-dy);
			        
			        int[] infot={0,0};
			        pieza.getLocationOnScreen(infot);
					Log.i("manosMove","x: "+infot[0]+" y: "+infot[1]);
			        
			        if(algodon){
				        pieza.setStartX(infot[0]);
				        pieza.setStartY(infot[1]);
				        
				        // Checked on each move, so blood areas are wiped during the drag, not on
				        // release.
				        for(int i=1;i<regionDestins.length;i++){
				        	
				        	Rect creg = regionDestins[i];
				        	
				        	Log.i("manosMove",i+"left:"+creg.left+" top: "+creg.top+" right: "+creg.right+" bottom: "+creg.bottom);
				        	
				        	// The cotton's frame in screen coordinates, built from its location
				        	// and size.
				        	Rect move = new Rect();
				        	move.top = infot[1];move.left = infot[0];move.bottom = infot[1]+pieza.getHeight(); move.right = infot[0]+pieza.getWidth();       
				        	
				        	// The cotton's frame must fully enclose a patch's region, not just
				        	// touch it. A cleared region becomes 0,0,0,0 and is skipped, so each
				        	// patch is counted once.
				        	if(!creg.isEmpty() && move.contains(creg)){
				        		switch (i) {
				        		case 1:piel1.setVisibility(View.GONE);regionDestins[1].setEmpty();sangresquitadas++;break;
				        		case 2:piel2.setVisibility(View.GONE);regionDestins[2].setEmpty();sangresquitadas++;break;
				        		case 3:piel3.setVisibility(View.GONE);regionDestins[3].setEmpty();sangresquitadas++;break;
				        		case 4:piel4.setVisibility(View.GONE);regionDestins[4].setEmpty();sangresquitadas++;break;
				        		case 5:piel5.setVisibility(View.GONE);regionDestins[5].setEmpty();sangresquitadas++;break;
				        		case 6:piel6.setVisibility(View.GONE);regionDestins[6].setEmpty();sangresquitadas++;break;
				        		}
				        	}
				        	
				        }
			        	
			        }
			        
			        view.bringToFront();view.setLayoutParams(parms);
					break;
				case MotionEvent.ACTION_UP:
					try{
						
						x = (int) event.getRawX();y = (int) event.getRawY();
				        parms.leftMargin = (int) (x-dx);parms.topMargin = (int) (y-dy);
				        
				        final int[] finalinfot={0,0};
				        pieza.getLocationOnScreen(finalinfot);

						Log.i("manosMove","x: "+finalinfot[0]+" y: "+finalinfot[1]);
				        
				      // Tears down and rebuilds the effect manager on release, the counterpart of
				      // the looped effect started on touch down; errors are ignored.
				      try{if(fxSounds!=null){fxSounds.stopReleaseSound();}fxSounds.initSounds(activity, 2);}catch(Exception ex){}
				      
					      if(!algodon){
					    	
					  		// Only the view's top-left screen corner is tested against Maregion.
					  		if(Maregion.contains(finalinfot[0], finalinfot[1])){
				        		// On a hit, the plaster snaps to a third of the area's width and
				        		// half its height, offset from relespaimano's left and top. For a
				        		// width of 300 at left 100 and a height of 200 at top 500, that
				        		// gives X 200 and Y 600.
				        		imgagodonselect.setX(relespaimano.getWidth()/3+relespaimano.getLeft());
				        		imgagodonselect.setY(relespaimano.getHeight()/2+relespaimano.getTop());
				        		finishErizo();	
				    		}
				        view.bringToFront();
					    }else{if(sangresquitadas == totalsangres &&  !finish){finish = true;finishAlgodon();}}

					}catch(Exception e){}
					
					view.performClick();
					break;
				default:
					break;
			}
			return true;
		}    
		
		/**
		 * Starts the looped clothes effect with id 2.
		 */
		void SonidoFxAlgodon() {
			fxSounds.playSoundNotReadyLooped(2,R.raw.sfx_foley_clothes);
		}
	}
    /**
     * Restores the margins saved after the zoom animation and attaches a fresh splinter listener,
     * so the next drag starts with new per-gesture state.
     */
    public void returnPosition(ImageViewCepillo pieza){
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) pieza.getLayoutParams();
		parms.leftMargin = pieza.getParamsLeft();
		parms.topMargin = pieza.getParamsTop();
		pieza.setLayoutParams(parms);
		pieza.setOnTouchListener(new Juego5_erizo_touchevent_astilla());
		}
    
    @Override
	public void onDestroyView() {
    	super.onDestroyView();
    	// Clears isVisible first so pending callbacks stop, then releases sounds. With replay, the
    	// drawables are unbound and the activity cleaned up at once; otherwise that happens 2500
    	// ms later through a handler.
    	isVisible=false;
    	stopSounds();
    	if(replay){
    		if(relTotal!=null)AppUtils.unbindDrawables(relTotal);
			activity.cleanup();
    	}else{
    		new Handler().postDelayed(new Runnable() {                    
                public void run() { 
                	
        			if(relTotal!=null)AppUtils.unbindDrawables(relTotal);
        			activity.cleanup();                		
                }
          }, 2500L);	
    		
    	}
    	
	}

    /**
     * Stops and releases the current speech player. If the player is in an illegal state,
     * isPlaying throws IllegalStateException and the player is released in the catch. Effect
     * sounds are released separately, ignoring errors.
     */
    private void stopSounds() {
		try{
			if(speachSounds.isPlaying()){
				speachSounds.stop();
			}
			speachSounds.release();
			
		}catch(IllegalStateException e){
			if(speachSounds!=null){
				speachSounds.release();
			}
			
		}
		try{
			if(fxSounds!=null){
				fxSounds.stopReleaseSound();
			}
		}catch(Exception ex){}
		
	}   	

    
    /**
     * Pauses speech when the fragment pauses; errors from an unprepared or released player are
     * ignored.
     */
    @Override
	public void onPause() {
		super.onPause();
		
		try{
			speachSounds.pause();
		}catch(Exception ex){}
	}


	/**
	 * Resumes speech unless fewer than 100 ms remain, the same rule the Continue button uses.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try{
			if(speachSounds.getCurrentPosition() < (speachSounds.getDuration() - 100)){
				speachSounds.start();
				}
             }catch(Exception ex){}
	}
	

}

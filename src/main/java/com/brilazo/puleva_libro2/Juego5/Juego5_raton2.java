/*
 * Runs one staged mini-game inside a support Fragment: a sad mouse is zoomed in on, a first-aid
 * kit is opened, and the player drags a dropper over two eye zones until each has taken four
 * drops, after which the fragment replaces itself with Juego5_Principal. The steps are chained
 * through animator listeners, MediaPlayer completion callbacks and tap hints, so each stage starts
 * only when the previous animation or voice clip ends. The shared flags isVisible and
 * isPlayingSound gate every delayed callback and allow only one speech chain at a time. The drag
 * listener counts drops in TotalGotas1/TotalGotas2 and calls finRaton once both reach four. A
 * pause popup can resume, restart or leave the game.
 */
package com.brilazo.puleva_libro2.Juego5;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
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
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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

public class Juego5_raton2 extends Fragment{
    /**
     * Hosting activity, cast once in onCreateView; every callback below uses it for sounds,
     * preferences, tracking and fragment transactions, so none of them can run before
     * onCreateView.
     */
    MainActivity p;
    View view;

    // imagenes
    ImageView imgraton1,imgraton2,imgratonzoom,imgraton3,imgraton4,imgbotiquin;
    ImageView imgojos1,imgojos2,interactgotero;
    ImageViewCepillo gotero;
    /**
     * Drop targets for the two eyes, filled by defineRegionDesti only when the dropper has faded
     * in; they stay null before that, and the drag listener's hit tests sit inside a try block.
     */
    public Rect regionDesti1,regionDesti2;
    RelativeLayout relTotal,relfondo,relraton,relinflate,zonaojos1,zonaojos2;
    /**
     * Drops delivered to each eye, from 0 to 4; the drag listener never raises them past 4, and
     * finRaton starts once both equal 4.
     */
    public int TotalGotas1=0,TotalGotas2=0;
    /**
     * True from the first global layout until restart, exit or onDestroyView; every animation end,
     * completion callback and delayed runnable checks it before touching views or committing a
     * fragment transaction.
     */
    boolean isVisible=false;
    boolean firstclickbotiquin=true;
    Boolean particulaactiva=false;
    ParticleSystem particulagota;
    /**
     * The current voice clip; completion listeners replace it with the next clip in a chain, so
     * pause, resume and stopSounds always act on whichever clip was created last.
     */
    MediaPlayer speachSounds = new MediaPlayer();
    public SoundManagerFfx fxSounds = new SoundManagerFfx();
    /**
     * Guard so that only one speech chain plays at a time: it is set before a chain starts and
     * cleared when its last clip completes or when creation fails, and callers that find it set
     * skip their clip or, in finRaton, poll through waitForFinishSound.
     */
    boolean isPlayingSound=false;
    ImageView btn_pause;
    /**
     * Set by the pause button and cleared by "continue"; it keeps a second tap on the pause button
     * from stacking another popup.
     */
    private boolean isPaused=false,firstEnd=true;
    /**
     * Set only by the restart button so that onDestroyView frees drawables at once instead of
     * after the usual delay.
     */
    boolean replay=false;
    /**
     * Inflates the layout, looks up the views used from the first stage on, wires the pause
     * button, and waits for the first layout pass before marking the fragment visible. The game
     * itself is started later, from the enter animation's end in onCreateAnimation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.juego5_raton2, container, false);
        p=(MainActivity) getActivity();
        p.trackPage("DrMaxi_Raton");
        relTotal = (RelativeLayout)view.findViewById(R.id.reltotal);
        relfondo = (RelativeLayout)view.findViewById(R.id.relfondo);
        relraton = (RelativeLayout)view.findViewById(R.id.relraton);
        relinflate = (RelativeLayout)view.findViewById(R.id.relinflate);
        imgojos1 = (ImageView)view.findViewById(R.id.imgojos1);
        imgojos2 = (ImageView)view.findViewById(R.id.imgojos2);
        zonaojos1 = (RelativeLayout) view.findViewById(R.id.relojos1);
        zonaojos2 = (RelativeLayout) view.findViewById(R.id.relojos2);
        gotero=(ImageViewCepillo)view.findViewById(R.id.img_gotero);
        btn_pause = (ImageView)view.findViewById(R.id.btn_pause);
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing disables every control under relTotal and pauses the current clip. The
                // controls are enabled again only by "continue", and the clip is resumed there.
                if(!isPaused){
                    AppUtils.disableEnableControls(false, relTotal);
                    isPaused=true;
                    try {speachSounds.pause();} catch (Exception e) {}
                    // The popup is added to relTotal only after its controls were disabled, so its
                    // own buttons are not disabled and stay usable.
                    showPopupPause();
                }
            }
        });
        // The first layout pass marks the fragment visible and releases the postponed transition;
        // the flag plus the listener removal make this run once even if layout repeats.
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if(!isVisible){
                    isVisible=true;
                    startPostponedEnterTransition();
                    // The listener-removal method was renamed in API 16, so older devices need the
                    // deprecated name.
                    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }   
            }
        }); 
        // Prepares the effects player that the later fx calls use; the 2 is passed through
        // unchanged.
        fxSounds.initSounds(p, 2);
        return view;
    }
    //----------------------------------------------------------------------

    
    @Override
    public void startPostponedEnterTransition() { 
            // Defers the activity's postponed enter transition until the next frame is about to
            // draw, so the transition starts with the laid-out views; the activity call exists
            // only from API 21.
            relTotal.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() { 
                    @Override
                    public boolean onPreDraw() {
                            relTotal.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (Build.VERSION.SDK_INT >= 21) {
                                    p.startPostponedEnterTransition();
                            }
                            // Returning true lets that frame draw; the listener removes itself
                            // first so it runs for a single frame.
                            return true; 
                    } 
            }); 
        } 
    
    
    /**
     * Supplies the fragment's enter or exit animation, loading the resource itself when the
     * superclass returns none. A hardware layer is used while the animation plays and dropped at
     * its end. The end of an enter animation is where startraton is called, so the game starts
     * only once the fragment has finished sliding in.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if(Build.VERSION.SDK_INT >= 11){
            // nextAnim is 0 when no custom animation was set on the transaction, and then there is
            // nothing to load.
            if (anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
            if (anim != null) {
                getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                anim.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                    public void onAnimationEnd(Animation animation) {
                        try {
                            getView().setLayerType(View.LAYER_TYPE_NONE, null);
                            // getView() can be null if the view was torn down before the animation
                            // ended; the catch absorbs that.
                            if (enter) startraton();
                        }catch (Exception e) {
                        }
                    }
                });
            }
        }
        return anim;
    }
    
    //----------------------------------------------------------------------
    
    

    
    void startraton(){
        // Start of the game: the mouse and kit images are looked up here rather than in
        // onCreateView, and the first-run preference picks how the tap hint on the mouse appears.
        imgraton1 = (ImageView)view.findViewById(R.id.imgraton1);
        imgraton2 = (ImageView)view.findViewById(R.id.imgraton2);
        imgratonzoom = (ImageView)view.findViewById(R.id.imgratonzoom);
        imgraton3 = (ImageView)view.findViewById(R.id.imgraton3);
        imgraton4 = (ImageView)view.findViewById(R.id.imgraton4);
        imgbotiquin = (ImageView)view.findViewById(R.id.imgbotiquin);

        // "ratonFirst" defaults to true, so the first launch takes this branch; it is written back
        // as false straight away, and every later launch takes the else branch.
        if(p.getAppUtils().getSharedPreferences().getBoolean("ratonFirst", true)){
            p.getAppUtils().getSharedPreferences().edit().putBoolean("ratonFirst", false).commit();
            if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
                isPlayingSound=true;
                try{
                    // The sad sound effect starts at volume 50 together with the first voice clip.
                    fxSounds.playSoundNotReadyWithVolume(1, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_tk_triste_2,50);
                    this.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_intro_tk_1);
                    if (speachSounds != null) {
                    this.speachSounds.start();
                    // Chains two clips: when the first ends it is released and the second is
                    // created; only when the second ends is the tap hint shown. On the first
                    // launch with sound the player cannot tap the mouse until both clips have
                    // played.
                    speachSounds.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                mp.release();
                                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_intro_tk_4);
                                if (speachSounds != null) {
                                    speachSounds.start();
                                    speachSounds.setOnCompletionListener(new OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            try{
                                            isPlayingSound=false;
                                            mp.release();

                                            // The animated hint over the mouse; a tap hides it and
                                            // starts the zoom sequence. If the background is not
                                            // an AnimationDrawable the cast fails and the hint
                                            // stays static.
                                            final ImageView interactraton1 = (ImageView)view.findViewById(R.id.interactraton1);
                                            interactraton1.setVisibility(View.VISIBLE);
                                            try {
                                                ((AnimationDrawable) interactraton1.getBackground()).start();
                                            } catch (Exception e) {
                                            }
                                            interactraton1.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    interactraton1.setVisibility(View.INVISIBLE);
                                                    startAnimationShowRatonGrande();
                                                }
                                            });
                                            }catch (Exception e) {
                                            }
                                        }
                                    });
                                } else {isPlayingSound=false;}
                            }catch (Exception e) {}
                        }
                    });
                    } else {isPlayingSound=false;}
                }catch (Exception e) {isPlayingSound=false;}
            }else {
                // Sound is muted or a clip is already playing: no voice chain is started, so the
                // hint is shown at once.
                final ImageView interactraton1 = (ImageView)view.findViewById(R.id.interactraton1);
                interactraton1.setVisibility(View.VISIBLE);
                try {
                    ((AnimationDrawable) interactraton1.getBackground()).start();
                } catch (Exception e) {
                }
                interactraton1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        interactraton1.setVisibility(View.INVISIBLE);
                        // Clearing the image frees its bitmap once the hint has been used.
                        interactraton1.setImageResource(0);
                        startAnimationShowRatonGrande();
                    }
                });
            }
        }else{
            // Later launches play the same two clips, but the hint below is shown straight away,
            // without waiting for them.
            if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
                isPlayingSound=true;
                try{
                    fxSounds.playSoundNotReadyWithVolume(1, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_tk_triste_2,50);
                    this.speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_intro_tk_1);
                    if (speachSounds != null) {
                    this.speachSounds.start();
                    speachSounds.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try{
                                mp.release();
                                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_intro_tk_4);
                                if (speachSounds != null) {
                                    speachSounds.start();
                                    speachSounds.setOnCompletionListener(new OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            try{
                                            isPlayingSound=false;
                                            mp.release();
                                            }catch (Exception e) {}
                                        }
                                    });
                                } else {isPlayingSound=false;}
                            }catch (Exception e) {}
                        }
                    });
                    } else {isPlayingSound=false;}
                }catch (Exception e) {isPlayingSound=false;}
            }
            // Shown whatever the sound settings, so the player can skip the intro clips on later
            // launches.
            final ImageView interactraton1 = (ImageView)view.findViewById(R.id.interactraton1);
            interactraton1.setVisibility(View.VISIBLE);
            try {
                ((AnimationDrawable) interactraton1.getBackground()).start();
            } catch (Exception e) {
            }
            interactraton1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    interactraton1.setVisibility(View.INVISIBLE);
                    interactraton1.setImageResource(0);
                    startAnimationShowRatonGrande();
                }
            });
        }
    }
    
    //----------------------------------------------------------------------

    private void startAnimationShowRatonGrande(){
        // Two chained cross-fades of 500 ms each: the small mouse fades into the second mouse
        // image, then that fades into the zoomed mouse while the eye overlays and the closed kit
        // fade in. When the second fade ends, the hint over the kit is armed.
        if(isVisible){
            try{
                // Both animators run together in the set, so the out-fade and the in-fade overlap
                // exactly.
                ObjectAnimator objectAnimatorOut = ObjectAnimator.ofFloat(imgraton1, "alpha", 1.0f, 0.0f).setDuration(500);
                ObjectAnimator objectAnimatorIn = ObjectAnimator.ofFloat(imgraton2, "alpha", 0.0f, 1.0f).setDuration(500);
                objectAnimatorOut.setInterpolator(new LinearInterpolator());
                objectAnimatorIn.setInterpolator(new LinearInterpolator());
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(objectAnimatorIn).with(objectAnimatorOut);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The image is set and made visible when the fade starts, so it is not
                        // drawn before its alpha animation begins.
                        imgraton2.setImageResource(R.drawable.juego5_raton_2);
                        imgraton2.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        imgraton1.setVisibility(View.GONE);
                        imgraton1.setImageResource(0);
                        // The closed-kit image is set before it fades in with the zoom view.
                        imgbotiquin.setImageResource(R.drawable.juego5_raton_botiquin_cerrado);
                        ObjectAnimator objectAnimatorOut = ObjectAnimator.ofFloat(imgraton2, "alpha", 1.0f, 0.0f).setDuration(500);
                        ObjectAnimator objectAnimatorIn = ObjectAnimator.ofFloat(imgratonzoom, "alpha", 0.0f, 1.0f).setDuration(500);
                        ObjectAnimator objectAnimatorZoom1 = ObjectAnimator.ofFloat(imgojos1, "alpha", 0.0f, 1.0f).setDuration(500);
                        ObjectAnimator objectAnimatorZoom2 =  ObjectAnimator.ofFloat(imgojos2, "alpha", 0.0f, 1.0f).setDuration(500);
                        ObjectAnimator objectAnimatorZoom3 =  ObjectAnimator.ofFloat(imgbotiquin, "alpha", 0.0f, 1.0f).setDuration(500);
                        objectAnimatorOut.setInterpolator(new LinearInterpolator());
                        objectAnimatorIn.setInterpolator(new LinearInterpolator());
                        objectAnimatorZoom1.setInterpolator(new LinearInterpolator());
                        objectAnimatorZoom2.setInterpolator(new LinearInterpolator());
                        objectAnimatorZoom3.setInterpolator(new LinearInterpolator());
                        final AnimatorSet animatorSet1 = new AnimatorSet();
                        // All five animators run together for 500 ms.
                        animatorSet1.play(objectAnimatorOut).with(objectAnimatorIn).with(objectAnimatorZoom1).with(objectAnimatorZoom2).with(objectAnimatorZoom3);
                        animatorSet1.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                imgratonzoom.setImageResource(R.drawable.juego5_raton_3_zoom_a);
                                imgratonzoom.setVisibility(View.VISIBLE);
                                imgojos1.setVisibility(View.VISIBLE);
                                imgojos2.setVisibility(View.VISIBLE);
                                imgbotiquin.setVisibility(View.VISIBLE);
                                // The background switches to the zoomed scene when the zoom fade
                                // starts.
                                relfondo.setBackgroundResource(R.drawable.juego5_raton_fondo_zoom);
                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Skipped if the player restarted or left during the 500 ms fade.
                                if(isVisible){
                                    try{
                                    imgraton2.setVisibility(View.GONE);
                                    imgraton2.setImageResource(0);
                                    //showInteractBotiquin
                                    final ImageView interactbotiquin1 = (ImageView)view.findViewById(R.id.interactbotiquin1);
                                    interactbotiquin1.setVisibility(View.VISIBLE);
                                    try {
                                        ((AnimationDrawable) interactbotiquin1.getBackground()).start();
                                    } catch (Exception e) {
                                    }
                                    // The kit tap removes its own listener so a second tap cannot
                                    // start the sound or the dropper stage again.
                                    interactbotiquin1.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            interactbotiquin1.setVisibility(View.INVISIBLE);
                                            interactbotiquin1.setOnClickListener(null);
                                            imgbotiquin.setImageResource(R.drawable.juego5_botiquin_abierto_entero);
                                            // With sound on and no clip playing, the latch effect
                                            // and a voice clip play, and the dropper stage waits
                                            // for the clip to end; otherwise it starts at once.
                                            if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound){
                                                isPlayingSound=true;
                                                try{
                                                    fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_latch_metal_lunch_box_open_01,50);
                                                    speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_tk_4);
                                                    if (speachSounds != null) {
                                                    speachSounds.start();
                                                    speachSounds.setOnCompletionListener(new OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(MediaPlayer mp) {
                                                            try {
                                                                isPlayingSound=false;
                                                                mp.release();
                                                                if(isVisible)
                                                                    showInteractGotero();
                                                            } catch (Exception e) {}
                                                        }
                                                    });
                                                    } else {isPlayingSound=false;}
                                                }catch (Exception e) {isPlayingSound=false;}
                                            }else{
                                                // Covers muted sound and also the case where a clip
                                                // from another chain is still playing, so the player
                                                // is never left waiting.
                                                if(isVisible)
                                                    showInteractGotero();
                                            }
                                        }
                                    });
                                    }catch (Exception e) {}
                                }
                            }
                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        animatorSet1.start();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.start();
            }catch (Exception e) {}
        }
    }
    /**
     * Re-arms the kit's hint for a second tap; that tap fades the kit out and the dropper in over
     * 500 ms, then sets the eye targets, shows the dropper hint and attaches the drag listener.
     * Dragging is possible only after this fade has ended.
     */
    private void showInteractGotero(){
        if(isVisible){
            // The same hint view that was used for opening the kit is shown again; its listener
            // was set to null by the first tap and is replaced here.
            final ImageView interactbotiquin1 = (ImageView)view.findViewById(R.id.interactbotiquin1);
            interactbotiquin1.setVisibility(View.VISIBLE);
            try {
                ((AnimationDrawable) interactbotiquin1.getBackground()).start();
            } catch (Exception e) {
            }
            interactbotiquin1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    interactbotiquin1.setVisibility(View.INVISIBLE);
                    interactbotiquin1.setOnClickListener(null);
                    interactbotiquin1.setImageResource(0);
                    ObjectAnimator objectAnimatorOut1 = ObjectAnimator.ofFloat(imgbotiquin, "alpha", 1.0f, 0.0f).setDuration(500);
                    ObjectAnimator objectAnimatorIn1 = ObjectAnimator.ofFloat(gotero, "alpha", 0, 1.0f).setDuration(500);
                    objectAnimatorOut1.setInterpolator(new LinearInterpolator());
                    objectAnimatorIn1.setInterpolator(new LinearInterpolator());
                    final AnimatorSet animatorSet2 = new AnimatorSet();
                    animatorSet2.play(objectAnimatorIn1).with(objectAnimatorOut1);
                    animatorSet2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            gotero.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(isVisible){
                                try{
                                // The target rectangles are taken here, when the zoomed scene has
                                // been laid out, so the eye zones' bounds are final.
                                defineRegionDesti();
                                imgbotiquin.setVisibility(View.GONE);
                                imgbotiquin.setImageResource(0);

                                //show gota
                                interactgotero=(ImageView)Juego5_raton2.this.view.findViewById(R.id.interactgotero);
                                interactgotero.setVisibility(View.VISIBLE);
                                try {
                                    ((AnimationDrawable) interactgotero.getBackground()).start();
                                } catch (Exception e) {
                                }
                                // One listener instance is created per game run, so its own flags
                                // (the particle guard and the one-time "missed" clip) last for the
                                // whole dropper stage.
                                gotero.setOnTouchListener(new Juego5_raton_touchevent());
                                }catch (Exception e) {}
                            }
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animatorSet2.start();
                }
            });
        }
    }
    //----------------------------------------------------------------------

    public void finRaton(){
        // Ending sequence, started once both eyes have four drops: the dropper and zoomed mouse
        // fade out while the third mouse image fades in, then that image fades into the fourth
        // one. After that a closing voice chain plays, unless sound is muted, and the game moves
        // on to Juego5_Principal.
        p.trackEventAppsCategoria("", "Fin_DrMaxi_Raton", "Fin_DrMaxi_Raton");
        if(isVisible){
            try{
            // Removing the drag listener first keeps more drops from being counted while the fades
            // run.
            gotero.setOnTouchListener(null);
            ObjectAnimator objectAnimatorOut = ObjectAnimator.ofFloat(gotero, "alpha", 1.0f, 0.0f).setDuration(500);
            ObjectAnimator objectAnimatorIn = ObjectAnimator.ofFloat(imgratonzoom, "alpha", 1.0f, 0.0f).setDuration(500);
            // The incoming image fades in over 300 ms while the outgoing views take 500 ms, so the
            // new pose is fully shown before the old one has gone.
            ObjectAnimator objectAnimatorIn2 = ObjectAnimator.ofFloat(imgraton3, "alpha", 0.0f, 1.0f).setDuration(300);
            objectAnimatorOut.setInterpolator(new LinearInterpolator());
            objectAnimatorIn.setInterpolator(new LinearInterpolator());
            objectAnimatorIn2.setInterpolator(new LinearInterpolator());
            final AnimatorSet animatorSet3 = new AnimatorSet();
            animatorSet3.play(objectAnimatorOut).with(objectAnimatorIn).with(objectAnimatorIn2);
            animatorSet3.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    imgraton3.setImageResource(R.drawable.juego5_raton_4);
                    imgraton3.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(isVisible){
                        try{
                        gotero.setVisibility(View.GONE);
                        imgratonzoom.setVisibility(View.GONE);
                        gotero.setImageResource(0);
                        imgratonzoom.setImageResource(0);
                        // The background returns to the scene without zoom when the zoomed views
                        // are hidden.
                        relfondo.setBackgroundResource(R.drawable.juego5_raton_fondo);
                        ObjectAnimator objectAnimatorOut = ObjectAnimator.ofFloat(imgraton3, "alpha", 1.0f, 0.0f).setDuration(500);
                        ObjectAnimator objectAnimatorIn = ObjectAnimator.ofFloat(imgraton4, "alpha", 0.0f, 1.0f).setDuration(300);
                        objectAnimatorOut.setInterpolator(new LinearInterpolator());
                        objectAnimatorIn.setInterpolator(new LinearInterpolator());
                        final AnimatorSet animatorSet3 = new AnimatorSet();
                        animatorSet3.play(objectAnimatorOut).with(objectAnimatorIn);
                        animatorSet3.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                imgraton4.setImageResource(R.drawable.juego5_raton_5);
                                imgraton4.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if(isVisible){
                                    try{
                                    imgraton3.setVisibility(View.GONE);
                                    imgraton3.setImageResource(0);
                                    // Three cases: sound on with a clip still playing waits
                                    // through waitForFinishSound; sound muted navigates at once;
                                    // sound on and idle (the else branch below) plays the happy
                                    // clip and then the closing clip before navigating.
                                    if (!AppUtils.prefsPuleva.getBoolean("volumen", true) || isPlayingSound) {
                                        if(AppUtils.prefsPuleva.getBoolean("volumen", true) && isPlayingSound){
                                            waitForFinishSound();
                                        }else{
                                            if(isVisible)
                                                p.getSupportFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left)
                                                .replace(R.id.fragment_content, new Juego5_Principal())
                                                .commit();
                                        }
                                    }else{
                                        // The flag is claimed before the clips are created so the
                                        // drag listener's "missed" clip cannot start in between.
                                        isPlayingSound=true;
                                        try{
                                            speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_tk_8_feliz);
                                            if (speachSounds != null) {
                                                speachSounds.start();
                                                speachSounds.setOnCompletionListener(new OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mp) {
                                                        try {
                                                            mp.release();
                                                            speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_tk_7);
                                                            if (speachSounds != null) {
                                                                speachSounds.start();
                                                                speachSounds.setOnCompletionListener(new OnCompletionListener() {
                                                                    @Override
                                                                    public void onCompletion(MediaPlayer mp) {
                                                                        try{
                                                                        isPlayingSound=false;
                                                                        mp.release();
                                                                        if(isVisible)
                                                                            p.getSupportFragmentManager().beginTransaction()
                                                                            .setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left)
                                                                            .replace(R.id.fragment_content, new Juego5_Principal())
                                                                            .commit();
                                                                        }catch (Exception e) {}
                                                                    }
                                                                });
                                                            } else {
                                                                isPlayingSound = false;
                                                            }
                                                        }catch (Exception e) {}
                                                    }
                                                });
                                            } else {
                                                isPlayingSound = false;
                                            }
                                        }catch (Exception e) {isPlayingSound=false;}
                                    }
                                    }catch (Exception e) {}
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        animatorSet3.start();
                        }catch (Exception e) {}
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet3.start();
            }catch (Exception e) {}
        }
    }

    /**
     * Polls every 500 ms while another clip holds isPlayingSound; once it is free, plays the happy
     * clip and then the closing clip and navigates. Polling stops if the fragment is no longer
     * visible, so a restart or exit halts it.
     */
    private void waitForFinishSound(){
        if(isPlayingSound){
            // Each poll posts a new runnable on a Handler of the calling thread; the visibility
            // check runs before recursing, not before the post.
            new Handler().postDelayed(new Runnable() {public void run() {if(isVisible) waitForFinishSound();}}, 500);
        }else{
            isPlayingSound=true;
            try{
                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_tk_8_feliz);
                if (speachSounds != null) {
                    speachSounds.start();
                    speachSounds.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                mp.release();
                                speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_tk_7);
                                if (speachSounds != null) {
                                    speachSounds.start();
                                    speachSounds.setOnCompletionListener(new OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            try{
                                            isPlayingSound=false;
                                            mp.release();
                                            if(isVisible)
                                                p.getSupportFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left)
                                                .replace(R.id.fragment_content, new Juego5_Principal())
                                                .commit();
                                            }catch (Exception e) {}
                                        }
                                    });
                                } else {
                                    isPlayingSound = false;
                                }
                            }catch (Exception e) {}
                        }
                    });
                } else {
                    isPlayingSound = false;
                }
            }catch (Exception e) {isPlayingSound=false;}
        }
    }


    //----------------------------------------------------------------------
    
    void CancelarParticula(){
        Handler handler = new Handler();
        particulaactiva=true;
        handler.postDelayed(new Runnable() {
            public void run() {
                particulagota.stopEmitting();
                particulaactiva=false;
               }
        }, 400);
    }
    
    //--------------------------------------------------------------------------------------
    

	private void showPopupPause() {
		// Builds the pause popup and adds it on top of relTotal; each of its three buttons removes
		// the popup before acting.
		LayoutInflater layoutInflater = (LayoutInflater) p.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with relTotal as the parent only for layout parameters; it is attached by the
		// addView call at the end, after the listeners are set.
		final RelativeLayout popupPause = (RelativeLayout) layoutInflater.inflate(R.layout.popup_pause, relTotal, false);
		//continuar jugando
		OutlineTextView txtcontinuar = (OutlineTextView) popupPause.findViewById(R.id.textcontinuar);
		txtcontinuar.setTypeface(p.getAppUtils().getTipoGrobold());
		txtcontinuar.setText(p.getString(R.string.general_popup_pause_continuar));
		//reiniciar
		OutlineTextView txtreiniciar = (OutlineTextView) popupPause.findViewById(R.id.textreiniciar);
		txtreiniciar.setTypeface(p.getAppUtils().getTipoGrobold());
		txtreiniciar.setText(p.getString(R.string.general_popup_pause_reiniciar));
		//salir
		OutlineTextView txtsalir = (OutlineTextView) popupPause.findViewById(R.id.textsalir);
		txtsalir.setTypeface(p.getAppUtils().getTipoGrobold());
		txtsalir.setText(p.getString(R.string.general_popup_pause_salir));
		
		RelativeLayout btncontinuar = (RelativeLayout) popupPause.findViewById(R.id.btn_continuar);
		btncontinuar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relTotal.removeView(popupPause);
				isPaused=false;
				AppUtils.disableEnableControls(true, relTotal);
				// The clip is resumed only if more than 100 ms remain; for example, a 4000 ms clip
				// paused at 3950 ms is left alone. A released player throws here and the catch
				// ignores it.
				try{if (speachSounds.getCurrentPosition() < speachSounds.getDuration() - 100) {speachSounds.start();}	} catch (Exception e) {}
			}
		});
		RelativeLayout btnreiniciar = (RelativeLayout) popupPause.findViewById(R.id.btn_reiniciar);
		btnreiniciar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing isVisible first makes every pending animation end and clip completion
				// of this instance skip its work before the new instance replaces it.
				isVisible=false;
				relTotal.removeView(popupPause);
				// Marks a restart so onDestroyView frees this instance's drawables at once.
				replay=true;
				p.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_left_fast,R.anim.slide_out_right_fast)
				.replace(R.id.fragment_content, new Juego5_raton2())
				.commit();
			}
		});
		RelativeLayout btnsalir = (RelativeLayout) popupPause.findViewById(R.id.btn_salir);
		btnsalir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isVisible=false;
				relTotal.removeView(popupPause);
				// Leaving uses the forward slide, while restart uses the fast reverse slide.
				p.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left)
				.replace(R.id.fragment_content, new Juego5_Principal())
				.commit();
			}
		});
		//-----------------
		relTotal.addView(popupPause);
	}
    //--------------------------------------------------------------------------------------

    public class Juego5_raton_touchevent implements OnTouchListener
    {
        /**
         * Drag handler for the dropper. Down records the finger's offset from the view's margins,
         * move shifts the margins, and up re-places the view and tests its tip against both eye
         * targets. A hit emits one drop particle, raises that eye's count and swaps the eye image,
         * and a release that hits nothing may play a "missed" clip. These fields are the
         * listener's own; the particle fields shadow the fragment's ones of the same names.
         */
        RelativeLayout.LayoutParams parms;

        ImageViewCepillo pieza;
        /**
         * dx/dy hold the finger's offset from the view's left and top margins at touch-down, so
         * the view keeps its grab point instead of jumping its corner under the finger.
         */
        float dx=0, dy=0, x=0, y=0;
        ParticleSystem particulagota;
        /**
         * True for 400 ms after a drop is emitted; while true, no further drop is counted on
         * either eye.
         */
        Boolean particulaactiva=false;
        /**
         * Reset on every release: it starts true and becomes false on any hit, so it ends true
         * only for a miss.
         */
        boolean fueraojo=false;
        /**
         * Once set, the "missed" clip is never played again by this listener; it is set only when
         * the clip actually starts.
         */
        boolean fueraOjo=false;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            
            // The listener returns true for every event, so it receives the whole gesture, and
            // other event types (such as cancel) are ignored.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                
                interactgotero.setVisibility(View.INVISIBLE);
                interactgotero.setImageResource(0);
                
                pieza=(ImageViewCepillo)view;
                x=0;
                y=0;
                dx=0;
                dy=0;
                parms = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // For example, a finger at raw (300, 500) over margins (250, 420) gives dx = 50,
                // dy = 80; a later finger at (400, 600) places the margins at (350, 520).
                dx = event.getRawX() - parms.leftMargin;
                dy = event.getRawY() - parms.topMargin;
                int[] location = new int[2];
                pieza.getLocationOnScreen(location);
                // The screen location is stored on the dropper view on down, up and move.
                pieza.setStartX(location[0]);
                pieza.setStartY(location[1]);
                break;
            case MotionEvent.ACTION_UP:
               
            	// Assume a miss until one of the region tests below succeeds.
            	fueraojo=true;
            		
                x = event.getRawX();
                y = event.getRawY();
                // The release applies the final position before the hit test, so the test uses
                // where the dropper was dropped.
                parms.leftMargin = (int) (x - dx);
                parms.topMargin = (int) (y - dy);
                view.setLayoutParams(parms);
                int[] location1 = new int[2];
                pieza.getLocationOnScreen(location1);
                pieza.getLocationOnScreen(location1);
                pieza.setStartX(location1[0]);
                pieza.setStartY(location1[1]);
                try
                {
                    // The point tested is the dropper's bottom-right corner in screen coordinates.
                    // A drop counts only if that point is inside the first target, no drop is
                    // pending, and the eye has fewer than four.
                    if (regionDesti1.contains(location1[0] + pieza.getWidth(), location1[1] + pieza.getHeight()) && !particulaactiva && TotalGotas1<4)
                    {
                    	fueraojo=false;
                        Log.i("Pieza", "dentro1");
                        // A one-particle system with the drop image; its lifetime is 500 ms here
                        // and 300 ms for the second eye.
                        particulagota = new ParticleSystem(p, 1, R.drawable.juego5_raton_gota, 500);
                        particulagota.setSpeedByComponentsRange(0.025f, 0.025f, 0.060f, 0.080f);
                        particulagota.setAcceleration(0.00001f, 0);
                        particulagota.addModifier(new AlphaModifier(255, 0, 1000, 3000));
                        particulagota.addModifier(new ScaleModifier(0.5f, 2f, 0, 1000));
                        particulagota.emit((int) (location1[0] + pieza.getWidth()), (int) (location1[1] + pieza.getHeight()),1);
                        Log.v("Pieza", "startX= " + pieza.getStartX());
                        Log.v("Pieza", "startY= " + pieza.getStartY());
                        // The count is raised only below 4, which the condition above already
                        // guarantees, so each eye ends at exactly 4.
                        if(TotalGotas1<4)TotalGotas1++;
                        
                        // Each drop swaps in the next eye image (ojo3, then ojo2, then ojo1), and
                        // the fourth drop hides the eye; for example, the second hit on this eye
                        // shows juego5_raton_ojo2_dx.
                        switch (TotalGotas1) {
						case 1:
							imgojos1.setImageResource(R.drawable.juego5_raton_ojo3_dx);
							break;
						case 2:
							imgojos1.setImageResource(R.drawable.juego5_raton_ojo2_dx);
							break;
						case 3:
							imgojos1.setImageResource(R.drawable.juego5_raton_ojo1_dx);
							break;
						case 4:
							imgojos1.setVisibility(View.GONE);
							break;
						}
                        
                        // Starts the 400 ms guard; the finish check for both eyes runs when it
                        // expires.
                        CancelarParticula();
                    }else  Log.i("Pieza", "fuera");
                    



                    // Same test for the second eye. If the first test just hit, particulaactiva is
                    // already true, so one release never counts a drop on both eyes.
                    if(regionDesti2.contains(location1[0] + pieza.getWidth(), location1[1] + pieza.getHeight()) && !particulaactiva && TotalGotas2<4){
                    	fueraojo=false;
                    	Log.i("Pieza", "dentro2");
                    	particulagota = new ParticleSystem(p,1, R.drawable.juego5_raton_gota, 300);
                    	particulagota.setSpeedByComponentsRange( 0.025f, 0.025f, 0.060f, 0.080f);
                    	particulagota.setAcceleration(0.00001f, 0);
                    	particulagota.addModifier(new AlphaModifier(255, 0,1000, 3000));
                    	particulagota.addModifier(new ScaleModifier(0.5f, 2f, 0, 1000));
                    	particulagota.emit((int) (location1[0] + pieza.getWidth()),(int) (location1[1] + pieza.getHeight()),1);
                    	Log.v("Pieza", "startX= "+ pieza.getStartX());
                    	Log.v("Pieza", "startY= "+ pieza.getStartY());
                    	
                    	if(TotalGotas2<4)TotalGotas2++;
                    
                    	switch (TotalGotas2) {
						case 1:
							imgojos2.setImageResource(R.drawable.juego5_raton_ojo3_sx);
							break;
						case 2:
							imgojos2.setImageResource(R.drawable.juego5_raton_ojo2_sx);
							break;
						case 3:
							imgojos2.setImageResource(R.drawable.juego5_raton_ojo1_sx);
							break;
						case 4:
							imgojos2.setVisibility(View.GONE);
							break;
						}
                    	
                    	CancelarParticula();
                    }else  Log.i("Pieza", "fuera");










                    // Also reached when the tip was inside a target but a drop was still pending
                    // or that eye already had four, so those releases count as misses too.
                    if(fueraojo)fueraOjo();
                        
                    
                }
                catch (Exception e){}
                // Reports a click for accessibility; the view has no click listener in the shown
                // code.
                view.performClick();
                
                
                break;
            case MotionEvent.ACTION_MOVE:    

                x = event.getRawX();
                y = event.getRawY();
                // Uses the offsets from touch-down, so the grab point under the finger stays
                // fixed.
                parms.leftMargin = (int) (x - dx);
                parms.topMargin = (int) (y - dy);
               
                int[] location2 = new int[2];
                pieza.getLocationOnScreen(location2);
                pieza.getLocationOnScreen(location2);
                pieza.setStartX(location2[0]);
                pieza.setStartY(location2[1]);

                // Bringing the view to the front before applying the new layout keeps the dropper
                // drawn above the eye overlays while it is dragged.
                view.bringToFront();
                view.setLayoutParams(parms);    
                
                break;
        }
        return true;
    }
        
        
        
        
    //----------------------------------------------------------------------------------------------------------
    
        
        void fueraOjo(){
            // Plays the "missed" clip at most once per listener and only when sound is on and no
            // other clip is playing; if a clip was busy the flag stays unset, so a later miss can
            // still play it.
            if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound && !fueraOjo){
                fueraOjo=true;
                isPlayingSound=true;
                try{
                    speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_dr_maxi_minijuego_1_ratoncito_tk_6);
                    if (speachSounds != null) {
                        speachSounds.start();
                        speachSounds.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                try{
                                isPlayingSound=false;
                                mp.release();
                                }catch (Exception e) {}
                            }
                        });
                    } else {
                        isPlayingSound = false;
                    }
                }catch (Exception e) {isPlayingSound=false;}
            }
        }
        
      //----------------------------------------------------------------------------------------------------------
        private void startAnimationAlphaUp(final ImageViewCepillo pieza){
        	AlphaAnimation animation1 = new AlphaAnimation(0, 1);
        	animation1.setDuration(200);
        	pieza.startAnimation(animation1);
        	animation1.setAnimationListener(new AnimationListener() {
    			
    			@Override
    			public void onAnimationStart(Animation animation) {
            		
    				pieza.setVisibility(View.VISIBLE);
    				Log.v("Diferencia", "fi animation");
            		Log.v("Diferencia", "pieza height= "+ pieza.getHeight());
            		Log.v("Diferencia", "pieza width= "+ pieza.getWidth());
            		
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) {}
    			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				pieza.clearAnimation();
    			}
    		});
        }
        
      //----------------------------------------------------------------------------------------------------------
        
        void CancelarParticula(){
            // After 400 ms, stops the drop emitter, releases the guard and, if both eyes have four
            // drops, starts finRaton. The fourth drop on the last eye therefore ends the game 400
            // ms after it lands.
            Log.v("Raton","CancelarParticula");
            Handler handler = new Handler();
            // Set before posting so that any release in the next 400 ms fails both region tests.
            particulaactiva=true;
            handler.postDelayed(new Runnable() {
                public void run() {
                    particulagota.stopEmitting();
                    particulaactiva=false;
                   // Checked only here, after the guard expires, so finRaton is reached once from
                   // the final drop and not from the touch event itself.
                   if(TotalGotas1==4 && TotalGotas2==4 ){
                       finRaton();
                   }
                   }
            }, 400);
        }
    }
    
    //----------------------------------------------------------------------
    
    
    private void defineRegionDesti() {
        // Copies each eye zone's layout bounds, which are relative to that zone's parent, into a
        // new Rect, so later layout changes do not alter the stored targets.
        Rect areadesti1 = new Rect();
        areadesti1.left = zonaojos1.getLeft();
        areadesti1.top = zonaojos1.getTop();
        areadesti1.bottom = zonaojos1.getBottom();
        areadesti1.right = zonaojos1.getRight();

        setRegionDesti1(areadesti1);


        Rect areadesti2 = new Rect();
        areadesti2.left = zonaojos2.getLeft();
        areadesti2.top = zonaojos2.getTop();
        areadesti2.bottom = zonaojos2.getBottom();
        areadesti2.right = zonaojos2.getRight();
        
        setRegionDesti2(areadesti2);
    }

    public Rect getRegionDesti1(){
        return regionDesti1;
    }

    public void setRegionDesti1(Rect regionDesti1) {
        this.regionDesti1 = regionDesti1;
    }

    public Rect getRegionDesti2(){
        return regionDesti2;
    }

    public void setRegionDesti2(Rect regionDesti2) {
        this.regionDesti2 = regionDesti2;
    }

    
    //--------------------------RECURSOS+--------------------------------

    @Override
    public void onDestroyView() {
        // Stops everything tied to this view: visibility is cleared so pending callbacks do
        // nothing, sounds are stopped and released, and drawables are unbound. After a restart
        // this happens at once; otherwise it is delayed by 2500 ms.
        super.onDestroyView();
        isVisible=false;
        stopSounds();
        // A restart replaces this fragment with a new instance of the same screen, and the cleanup
        // is done straight away in that case.
        if(replay){
        	if(relTotal!=null)
        		AppUtils.unbindDrawables(relTotal);
        	p.cleanup();
        }else{
        	// The delayed cleanup still holds relTotal and the activity through the runnable until
        	// it runs.
        	new Handler().postDelayed(new Runnable() {public void run() {
 	           if(relTotal!=null)
 	           AppUtils.unbindDrawables(relTotal);
 	           p.cleanup();
 	       }}, 2500);
        }
    }
    
    
    private void stopSounds() {
		// Stops the current clip if it is playing and then releases it; a player already released
		// throws IllegalStateException from isPlaying, and the catch still calls release. The
		// effects player is then stopped and released.
		try {
			if (speachSounds != null && speachSounds.isPlaying()) speachSounds.stop();
			if (speachSounds != null) speachSounds.release();
		} catch (IllegalStateException e) {
			// Any exception from this second release is not caught here.
			if(speachSounds!=null)speachSounds.release();
		}
		try {
			if (fxSounds != null)fxSounds.stopReleaseSound();} catch (Exception e) {}
	}
    
    @Override
	public void onPause() {
		super.onPause();
		try {
			// Pausing a released or idle player throws, which is ignored, so this is harmless when
			// no clip is active.
			speachSounds.pause();
		} catch (Exception e) {}
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Resumes only when more than 100 ms of the clip remain; for example, a 3000 ms clip
			// paused at 2950 ms stays paused.
			if (speachSounds.getCurrentPosition() < speachSounds.getDuration() - 100) {
				speachSounds.start();
			}
		} catch (Exception e) {}
	}
    

}

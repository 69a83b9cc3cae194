/*
 * Plays an intro animation for a menu page whenever the fragment is marked visible, plus a
 * one-time hand gesture hint. setUserVisibleHint drives everything: hiding resets the animated
 * views to invisible, and showing calls start, which waits for the layout and then runs
 * StartAnimacion. StartAnimacion pops the second game image and, when that ends, slides in the
 * title and fades in the other images and labels through fadein, while AnimacionManoTutorial runs
 * the hand hint alongside. The isVisible flag is shared by all these callbacks and checked at each
 * stage, so a page swiped away stops its chain at the next step.
 */
package com.brilazo.menus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

/**
 * Relies on its host calling setUserVisibleHint(true); onCreateView starts no animation, so
 * without that call the views keep whatever visibility the layout gives them.
 */
public class Fragment_Menu_Inicio_1 extends Fragment{

    /**
     * Written by setUserVisibleHint, by start's delayed runnable and by onDestroyView, and read by
     * every animation listener before it launches the next stage; a stage already running
     * finishes, but nothing new starts once this is false.
     */
    private boolean isVisible = false;
    /**
     * Root view from onCreateView; it stays null until then, which is what start and
     * setUserVisibleHint test to know whether the child views below have been looked up.
     */
    View view;
    TextView txt_anos_juego1,txt_anos_juego2,txt_anos_juego3,txt_recomendado_juego1,txt_recomendado_juego2,txt_recomendado_juego3;
    ImageView img_titulo,img_juego1,img_juego2,img_juego3,tutorial_mano;
    MainActivity activity;
    RelativeLayout reltotalmano,relTotal;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_tutorial_menuinicio1, container, false);

        // The cast requires the host activity to be MainActivity, otherwise a ClassCastException
        // is thrown here; the reference is kept for its AppUtils, which supplies the typeface and
        // the shared preferences.
        activity = (MainActivity) getActivity();

        reltotalmano = (RelativeLayout) view.findViewById(R.id.reltotalmano);
        relTotal = (RelativeLayout) view.findViewById(R.id.reltutorialmenuinicio1);
        tutorial_mano =  (ImageView) view.findViewById(R.id.tutorial_mano);
        img_titulo =  (ImageView) view.findViewById(R.id.img_titulo);
        img_juego1 =  (ImageView) view.findViewById(R.id.img_juego1);
        img_juego2 =  (ImageView) view.findViewById(R.id.img_juego2);
        img_juego3 =  (ImageView) view.findViewById(R.id.img_juego3);
        txt_recomendado_juego1 =  (TextView) view.findViewById(R.id.txt_recomendado_juego1);
        txt_recomendado_juego2 =  (TextView) view.findViewById(R.id.txt_recomendado_juego2);
        txt_recomendado_juego3 =  (TextView) view.findViewById(R.id.txt_recomendado_juego3);
        txt_anos_juego1 =  (TextView) view.findViewById(R.id.txt_anos_juego1);
        txt_anos_juego2 =  (TextView) view.findViewById(R.id.txt_anos_juego2);
        txt_anos_juego3 =  (TextView) view.findViewById(R.id.txt_anos_juego3);

        // All six labels share one typeface from AppUtils; the images keep their layout styling.
        txt_recomendado_juego1.setTypeface(activity.getAppUtils().getTipoAller());
        txt_recomendado_juego2.setTypeface(activity.getAppUtils().getTipoAller());
        txt_recomendado_juego3.setTypeface(activity.getAppUtils().getTipoAller());
        txt_anos_juego1.setTypeface(activity.getAppUtils().getTipoAller());
        txt_anos_juego2.setTypeface(activity.getAppUtils().getTipoAller());
        txt_anos_juego3.setTypeface(activity.getAppUtils().getTipoAller());

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        Log.v("States", "setUserVisibleHint boolean= " + isVisibleToUser);

        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if(view != null){
                // Everything the intro animates is reset to INVISIBLE so that on the next showing
                // each fade and scale starts from hidden; their onAnimationStart handlers switch
                // the views back to VISIBLE.
                img_juego1.setVisibility(View.INVISIBLE);
                img_juego2.setVisibility(View.INVISIBLE);
                img_juego3.setVisibility(View.INVISIBLE);
                txt_anos_juego1.setVisibility(View.INVISIBLE);
                txt_anos_juego2.setVisibility(View.INVISIBLE);
                txt_anos_juego3.setVisibility(View.INVISIBLE);
                txt_recomendado_juego1.setVisibility(View.INVISIBLE);
                txt_recomendado_juego2.setVisibility(View.INVISIBLE);
                txt_recomendado_juego3.setVisibility(View.INVISIBLE);
                tutorial_mano.setVisibility(View.INVISIBLE);
                img_titulo.setVisibility(View.INVISIBLE);
                // The hand container is hidden too; AnimacionManoTutorial decides whether to show
                // it again.
                reltotalmano.setVisibility(View.INVISIBLE);

                isVisible=false;
            }
        } else {
            isVisible=true;
            start();
        }
    }

    /**
     * Two paths: with no view yet it reposts itself every 50 ms until onCreateView has run; once
     * the view exists it waits 500 ms and then animates. Handler() with no argument binds to the
     * calling thread's Looper, so this must be called from a thread that has one, such as the main
     * thread.
     */
    public void start(){

        Log.v("States", "start");

        if(view != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Visibility is read again after the delay, so if the user swiped away
                        // within those 500 ms isVisible becomes false and StartAnimacion does
                        // nothing.
                        isVisible = getUserVisibleHint();

                        // Any exception thrown while animating from this late runnable is
                        // swallowed rather than propagated.
                        StartAnimacion();
                    } catch (Exception e) {
                    }
                }
            }, 500);
        }else{
            // view not created yet: retry shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Retrying through the handler instead of a loop leaves the main thread
                        // free to finish creating the view; there is no limit on the number of
                        // retries.
                        start();
                    } catch (Exception e) {
                    }
                }
            }, 50);
        }
    }

    /**
     * Starts the hand hint first so both run together, then pops img_juego2; only when that pop
     * ends do the title and the remaining views appear.
     */
    public void StartAnimacion(){

        Log.v("States", "StartAnimacion");

        if(isVisible){
            if(isVisible) {
                AnimacionManoTutorial();
            }

            try {
                // Scale keyframes 3, 2, 1.5, 0.7, 1.3, 1 over 500 ms: the image shrinks from
                // triple size, undershoots to 70%, overshoots to 130% and settles at normal size,
                // giving a bounce.
                final ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(img_juego2, "scaleX", 3f, 2f,1.5f,.7f,1.3f, 1f).setDuration(500);
                scaleX2.setInterpolator(new DecelerateInterpolator());
                final ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(img_juego2, "scaleY",3f, 2f,1.5f,.7f,1.3f, 1f).setDuration(500);
                scaleY2.setInterpolator(new DecelerateInterpolator());
                // Alpha goes from 0 to 1 in 1 ms, so the image is fully opaque from the first
                // frames of the pop.
                ObjectAnimator alpha1 = ObjectAnimator.ofFloat(img_juego2, "alpha", 0f, 1f).setDuration(1);
                alpha1.setInterpolator(new DecelerateInterpolator());
                final AnimatorSet scaleAnima = new AnimatorSet();
                scaleAnima.play(scaleX2).with(scaleY2).with(alpha1);
                scaleAnima.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        img_juego2.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Checked again because the user can leave the page during the 500 ms pop;
                        // if so, the title and the other views stay hidden.
                        if(isVisible) {

                            //TWEEN TITULO
                            ObjectAnimator y = ObjectAnimator.ofFloat(img_titulo, "translationY", -(img_titulo.getHeight() + img_titulo.getTop()), 0f).setDuration(500);
                            // The title starts shifted up by its own height plus its top offset,
                            // which puts its bottom edge on the parent's top edge: with top 40 and
                            // height 100 it starts at -140, fully above the parent, then slides
                            // down to 0 in 500 ms while fading in.
                            y.setInterpolator(new DecelerateInterpolator());
                            ObjectAnimator alpha1 = ObjectAnimator.ofFloat(img_titulo, "alpha", 0f, 1f).setDuration(500);
                            alpha1.setInterpolator(new DecelerateInterpolator());
                            final AnimatorSet set = new AnimatorSet();
                            set.play(y).with(alpha1);
                            // Only onAnimationStart acts, making the title visible as the slide
                            // begins.
                            set.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    img_titulo.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            set.start();


                            //TWEEN IMAGENE JUEGO 1
                            fadein(img_juego1);

                            // The third column's image and labels start 200 ms later for a
                            // staggered entrance; the first and second columns' labels below fade
                            // in straight away.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fadein(img_juego3);
                                    fadein(txt_anos_juego3);
                                    fadein(txt_recomendado_juego3);
                                }
                            }, 200);

                            //TWEEANIMA Nº1
                            fadein(txt_anos_juego1);
                            //TWEEANIMA Nº2
                            fadein(txt_anos_juego2);
                            //TWEEANIMA Nº1
                            fadein(txt_recomendado_juego1);
                            //TWEEANIMA Nº2
                            fadein(txt_recomendado_juego2);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                scaleAnima.start();

                Log.v("Animacion","dentro animacion menu Inicio 1");
            } catch (Exception e) {
                Log.v("States", "StartAnimacion exception e=" + e.getMessage());
            }
        }
    }

    /**
     * Shown at most once per preferences store: the "manoTutorial" flag is saved as true before
     * the animation runs, so even an interrupted hint will not replay, and later calls only hide
     * the container.
     */
    void AnimacionManoTutorial(){

        Log.v("States", "AnimacionManoTutorial isVisible= " + isVisible);

        if (isVisible) {
            if (!activity.getAppUtils().getSharedPreferences().getBoolean("manoTutorial", false)) {
                reltotalmano.setVisibility(View.VISIBLE);
                // commit writes synchronously, so the flag is stored before this call returns.
                activity.getAppUtils().getSharedPreferences().edit().putBoolean("manoTutorial", true).commit();
                int[] finalPosition = new int[2];
                relTotal.getLocationOnScreen(finalPosition);
                final int[] prePosition = new int[2];
                tutorial_mano .getLocationOnScreen(prePosition);

                // Distance from the hand's current left edge to the horizontal centre of relTotal:
                // with relTotal at screen x 0 and 1080 px wide and the hand at x 100, translatex =
                // 0 + 540 - 100 = 440, so the hand's left edge ends on the centre. It is final
                // because the nested listeners reuse it for the second pass.
                final int translatex = (finalPosition[0] + (relTotal.getWidth() / 2)) - prePosition[0];
                // First stage of a chain: slide 1 s, fade out 0.5 s, restore alpha, slide again,
                // fade out, then release; each stage is started from the previous stage's
                // onAnimationEnd.
                ObjectAnimator translationx = ObjectAnimator.ofFloat(tutorial_mano, "translationX", 0, translatex).setDuration(1000);

                translationx.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        tutorial_mano.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isVisible) {
                            //TWEEN ALPHA
                            ObjectAnimator alpha = ObjectAnimator.ofFloat(tutorial_mano, "alpha", 1f, 0f).setDuration(500);
                            alpha.setInterpolator(new DecelerateInterpolator());
                            // The listener is attached after start; at most this misses
                            // onAnimationStart, which is empty, while onAnimationEnd still arrives
                            // once the fade finishes.
                            alpha.start();
                            alpha.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (isVisible) {
                                        // A zero-length tween restores full opacity so the second
                                        // slide can be seen.
                                        ObjectAnimator alpha = ObjectAnimator.ofFloat(tutorial_mano, "alpha", 1f).setDuration(0);
                                        alpha.start();
                                        //TWEEN MOVE
                                        ObjectAnimator translationx = ObjectAnimator.ofFloat(tutorial_mano, "translationX", 0, translatex).setDuration(1000);
                                        translationx.start();
                                        translationx.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (isVisible) {
                                                    ObjectAnimator alpha = ObjectAnimator.ofFloat(tutorial_mano, "alpha", 1f, 0f).setDuration(500);
                                                    alpha.setInterpolator(new DecelerateInterpolator());
                                                    alpha.addListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            // After the second fade the bitmap is dropped and
                                                            // the container taken out of layout with GONE;
                                                            // nothing here brings it back, and the saved flag
                                                            // keeps it from being shown again.
                                                            tutorial_mano.setImageBitmap(null);
                                                            reltotalmano.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {

                                                        }
                                                    });
                                                    alpha.start();
                                                }
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                translationx.start();
            } else {
                // The hint was already shown once, so its container stays hidden.
                reltotalmano.setVisibility(View.INVISIBLE);
            }
        }else{
            reltotalmano.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Fades a view from transparent to opaque over 500 ms and sets it VISIBLE as the fade begins,
     * so views hidden by setUserVisibleHint reappear starting from alpha 0 instead of at full
     * opacity.
     */
    void fadein(final View view){
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(500);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alpha.start();
    }

    @Override
    public void onDestroyView() {
        // Once the view is gone the drawables under the root are released through AppUtils, and
        // isVisible is cleared so listeners still pending stop launching further stages.
        super.onDestroyView();
        Log.v("Fragments", "onDestroy Fragment_Menu_Inicio_1");

        if(relTotal != null)
            AppUtils.unbindDrawables(relTotal);

        isVisible = false;
    }
}

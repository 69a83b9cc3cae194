/*
 * Shows a screen with a title image, a text and three image buttons, and animates them in each
 * time the page becomes visible to the user. setUserVisibleHint drives everything: becoming
 * visible sets isVisible and calls start, which waits until onCreateView has built the view and
 * then runs StartAnimacion. Becoming invisible hides the views again, so the next visit animates
 * from a hidden state. The shared preference "firstInici" chooses the path. When it is false, only
 * the title and text slide and fade in, and the buttons stay GONE. When it is true, the login,
 * register and guest buttons pop in at 0, 500 and 1000 ms, and the title, text and click listeners
 * follow once the login pop ends.
 */
package com.brilazo.menus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class Fragment_Menu_Inicio_4 extends Fragment {
    /**
     * Set in onCreateView by casting the host activity; used for the shared preferences, the font,
     * the fragment manager and event tracking.
     */
    MainActivity activity;
    RelativeLayout relTotal;
    /**
     * Non-null only between onCreateView and onDestroyView; start and setUserVisibleHint use it to
     * tell whether the child views exist yet.
     */
    View view;
    ImageView img_titulo, login, registrarse, invitado;
    TextView txt_menu4;
    /**
     * True while the page is shown to the user. Delayed runnables and animation-start listeners
     * check it again when they fire, so a button is not made visible after the user has already
     * left the page.
     */
    private boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_tutorial_menuinicio4, container, false);

        // The cast assumes the host is MainActivity; any other host would throw ClassCastException
        // here.
        activity = (MainActivity) getActivity();

        relTotal = ((RelativeLayout) view.findViewById(R.id.reltutorialmenuinicio4));
        img_titulo = ((ImageView) view.findViewById(R.id.img_titulo));
        login = ((ImageView) view.findViewById(R.id.img_boton_login));
        registrarse = ((ImageView) view.findViewById(R.id.img_boton_registrarse));
        invitado = ((ImageView) view.findViewById(R.id.img_boton_invitado));
        txt_menu4 = ((TextView) view.findViewById(R.id.txt_menu4));
        // Applies the typeface supplied by the activity's AppUtils to the menu text.
        txt_menu4.setTypeface(activity.getAppUtils().getTipoAller());


        // The key defaults to true when it is absent, so the buttons keep their layout visibility
        // on a first run. Once the guest button has stored false, all three buttons are GONE and
        // take no space.
        if(!activity.getAppUtils().getSharedPreferences().getBoolean("firstInici",true)){
            //EN EL CAS DE OBRIR I ENTRAR AL TUTORIAL, NO VOLEM QUE A LA PRIMERA PANTALLA DE TUTORIAL, ES VEGIN ELS BOTONS
            //ARA ES PERQUE NO ES TUTORIAL LA PRIMERA POT TORNAR. JA QUE ENLLAÇA UN SHAREDPREFERENCE MES ENDANT. QUE TINGAM ENTRA A MENJAR I ES TORNSEM ENRERRE QUE NO VEIEM ELS BOTONS TMPCO.
            login.setVisibility(View.GONE);
            registrarse.setVisibility(View.GONE);
            invitado.setVisibility(View.GONE);
        }



        return view;
    }

    /**
     * Runs the entry animation for the current state of "firstInici". It is only called through
     * start, after the view exists; with firstInici true it does nothing unless isVisible is set.
     */
    public void StartAnimacion(){
        // A false preference means the button flow has already been completed, so only the title
        // and text animate.
        if(!activity.getAppUtils().getSharedPreferences().getBoolean("firstInici", true)){
            fadein(img_titulo);
            fadein(txt_menu4);

            // Slides the view down from -(height + top) to 0 over 500 ms. For example, with height
            // 100 and top 40 it starts 140 px up, just above the parent's top edge, and
            // decelerates into its laid-out place. If the view has not been laid out yet, both
            // values are 0 and only the fade shows.
            ObjectAnimator a1 = ObjectAnimator.ofFloat(img_titulo, "translationY", -(img_titulo.getHeight() + img_titulo.getTop()), 0).setDuration(500);
            a1.setInterpolator(new DecelerateInterpolator());
            a1.addListener(new Animator.AnimatorListener(){
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        // Made VISIBLE here because setUserVisibleHint left it
                                        // INVISIBLE; fadein does the same, so either animation
                                        // starting reveals the view.
                                        img_titulo.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }
            );
            a1.start();
            // Same slide as for the title, computed from the text view's own height and top, and
            // started at the same moment.
            ObjectAnimator a2 = ObjectAnimator.ofFloat(txt_menu4, "translationY", -(txt_menu4.getHeight() + txt_menu4.getTop()), 0).setDuration(500);
            a2.setInterpolator(new DecelerateInterpolator());
            a2.addListener(new ObjectAnimator.AnimatorListener(){
                @Override
                public void onAnimationStart(Animator animation) {
                    txt_menu4.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }
            );
            a2.start();

        }else{
            // When the preference is true, nothing animates unless the page is currently shown.
            if(isVisible) {
                try{
                    //El efecto comienza
                    ObjectAnimator a1 = ObjectAnimator.ofFloat(login, "scaleX", 3, 2, 1.5f, 0.7f, 1.3f, 1).setDuration(800);
                    a1.setInterpolator(new DecelerateInterpolator());

                    ObjectAnimator a2 = ObjectAnimator.ofFloat(login, "scaleY", 3, 2, 1.5f, 0.7f, 1.3f, 1).setDuration(800);
                    a2.setInterpolator(new DecelerateInterpolator());

                    // A 1 ms fade brings the button to full opacity almost at once, so the scale
                    // bounce is fully visible.
                    ObjectAnimator a3 = ObjectAnimator.ofFloat(login, "alpha", 0, 1).setDuration(1);
                    a3.setInterpolator(new DecelerateInterpolator());


                    final AnimatorSet set = new AnimatorSet();
                    // play/with starts the X scale, Y scale and alpha together.
                    set.play(a1).with(a2).with(a3);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Checked again at start time, so a page that has just become
                            // invisible does not have its button revealed.
                            if (isVisible)
                                login.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Runs only after the 800 ms login pop, so the title and text start
                            // their slide after it and the buttons have no new listeners until
                            // then.
                            fadein(img_titulo);
                            fadein(txt_menu4);

                            // Same slide-in as the other branch; the title's height and top are
                            // read now, after the pop, rather than when StartAnimacion began.
                            ObjectAnimator a1 = ObjectAnimator.ofFloat(img_titulo, "translationY", -(img_titulo.getHeight() + img_titulo.getTop()), 0).setDuration(500);
                            a1.setInterpolator(new DecelerateInterpolator());
                            a1.addListener(new Animator.AnimatorListener(){
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        img_titulo.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }
                            );
                            a1.start();

                            ObjectAnimator a2 = ObjectAnimator.ofFloat(txt_menu4, "translationY", -(txt_menu4.getHeight() + txt_menu4.getTop()), 0).setDuration(500);
                            a2.setInterpolator(new DecelerateInterpolator());
                            a2.addListener(new ObjectAnimator.AnimatorListener(){
                                               @Override
                                               public void onAnimationStart(Animator animation) {
                                                   txt_menu4.setVisibility(View.VISIBLE);
                                               }

                                               @Override
                                               public void onAnimationEnd(Animator animation) {

                                               }

                                               @Override
                                               public void onAnimationCancel(Animator animation) {

                                               }

                                               @Override
                                               public void onAnimationRepeat(Animator animation) {

                                               }
                                           }
                            );
                            a2.start();

                            // Listeners are set each time the pop ends; setOnClickListener
                            // replaces the previous listener, so repeat visits do not stack
                            // handlers.
                            login.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Sends a tracking event with an empty first argument and the
                                    // same name as both label values.
                                    activity.trackEventAppsCategoria("", "Tutorial_Login", "Tutorial_Login");

                                    Fragment_Menu_Inicio_Acceso fActu = new Fragment_Menu_Inicio_Acceso();
                                    Bundle bd= new Bundle();
                                    // accesotipo 0 marks the login choice and register passes 1.
                                    // Both pass goingFromTutorial true to the access fragment.
                                    bd.putInt("accesotipo", 0);
                                    bd.putBoolean("goingFromTutorial", true);
                                    fActu.setArguments(bd);

                                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                    // replace swaps this page out of R.id.fragment_content. No
                                    // back-stack entry is added by this transaction.
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.fragment_content, fActu)
                                            .commit();
                                }

                            });

                            registrarse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Register follows the same steps as login, differing only in
                                    // the event name and accesotipo.
                                    activity.trackEventAppsCategoria("", "Tutorial_Registro", "Tutorial_Registro");

                                    Fragment_Menu_Inicio_Acceso fActu = new Fragment_Menu_Inicio_Acceso();
                                    Bundle bd= new Bundle();
                                    bd.putInt("accesotipo", 1);
                                    bd.putBoolean("goingFromTutorial", true);
                                    fActu.setArguments(bd);

                                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.fragment_content, fActu)
                                            .commit();
                                }

                            });

                            invitado.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    activity.trackEventAppsCategoria("", "Tutorial_Invitado", "Tutorial_Invitado");


                                    // Only the guest choice writes firstInici false, with a
                                    // synchronous commit before navigating. After that, this page
                                    // takes the no-button branch in onCreateView, StartAnimacion
                                    // and setUserVisibleHint.
                                    activity.getAppUtils().getSharedPreferences().edit().putBoolean("firstInici", false).commit();

                                    Fragment_Menu_Juegos fJuegos = new Fragment_Menu_Juegos();
                                    Bundle bd= new Bundle();
                                    // Asks the games menu to show its showMano option.
                                    bd.putBoolean("showMano", true);
                                    fJuegos.setArguments(bd);


                                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.fragment_content, fJuegos)
                                            .commit();
                                }

                            });

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    set.start();

                    // The Handler is bound to the calling thread's Looper, so the runnable runs on
                    // the UI thread 500 ms after the login pop started. This staggers the register
                    // button behind login.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isVisible is read when the delay expires, not when it was posted, so
                            // leaving within 500 ms skips this pop.
                            if(isVisible) {
                                try {
                                    //El efecto comienza
                                    ObjectAnimator a1 = ObjectAnimator.ofFloat(registrarse, "scaleX", 3, 2, 1.5f, 0.7f, 1.3f, 1).setDuration(800);
                                    a1.setInterpolator(new DecelerateInterpolator());

                                    ObjectAnimator a2 = ObjectAnimator.ofFloat(registrarse, "scaleY", 3, 2, 1.5f, 0.7f, 1.3f, 1).setDuration(800);
                                    a2.setInterpolator(new DecelerateInterpolator());

                                    ObjectAnimator a3 = ObjectAnimator.ofFloat(registrarse, "alpha", 0, 1).setDuration(1);
                                    a3.setInterpolator(new DecelerateInterpolator());


                                    final AnimatorSet set = new AnimatorSet();
                                    set.play(a1).with(a2).with(a3);
                                    set.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            if(isVisible)
                                                registrarse.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    // This set has no end action; the register click listener is
                                    // attached by the login set's end listener.
                                    set.start();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, 500);

                    Handler handler2 = new Handler();
                    // The guest button pops at 1000 ms, finishing the cascade 500 ms after the
                    // register button. Its listener also comes from the login set's end.
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The same visibility re-check as the register runnable, made when the
                            // 1000 ms delay expires.
                            if(isVisible) {
                                try {
                                    //El efecto comienza
                                    ObjectAnimator a1 = ObjectAnimator.ofFloat(invitado, "scaleX", 3, 2, 1.5f, 0.7f, 1.3f, 1).setDuration(800);
                                    a1.setInterpolator(new DecelerateInterpolator());

                                    ObjectAnimator a2 = ObjectAnimator.ofFloat(invitado, "scaleY", 3, 2, 1.5f, 0.7f, 1.3f, 1).setDuration(800);
                                    a2.setInterpolator(new DecelerateInterpolator());

                                    ObjectAnimator a3 = ObjectAnimator.ofFloat(invitado, "alpha", 0, 1).setDuration(1);
                                    a3.setInterpolator(new DecelerateInterpolator());

                                    final AnimatorSet set = new AnimatorSet();
                                    set.play(a1).with(a2).with(a3);
                                    set.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {if(isVisible)
                                            {invitado.setVisibility(View.VISIBLE);}
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    set.start();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, 1000);
                    // Logged once the login set has started and both delayed pops are posted.
                    Log.v("Animacion","dentro animacion menu Inicio 2");
                }catch(Exception ex) {}
            }
        }



    }

    /**
     * Called by the containing pager or manager whenever the page gains or loses user visibility,
     * possibly before onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.v("States","setUserVisibleHint boolean= "  + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // When leaving, every animated view is reset to INVISIBLE, so fadein, the slides and the
        // button pops run from a hidden state on the next visit.
        if (!isVisibleToUser) {   // If we are becoming invisible, then...
            // Before onCreateView the child fields are null, so the reset is skipped.
            if(view != null) {
                img_titulo.setVisibility(View.INVISIBLE);
                txt_menu4.setVisibility(View.INVISIBLE);
                login.setVisibility(View.INVISIBLE);
                registrarse.setVisibility(View.INVISIBLE);
                invitado.setVisibility(View.INVISIBLE);

                // GONE overrides the INVISIBLE above when the buttons belong to the
                // already-completed flow, matching the state set in onCreateView.
                if(!activity.getAppUtils().getSharedPreferences().getBoolean("firstInici",true)){
                    //EN EL CAS DE OBRIR I ENTRAR AL TUTORIAL, NO VOLEM QUE A LA PRIMERA PANTALLA DE TUTORIAL, ES VEGIN ELS BOTONS
                    //ARA ES PERQUE NO ES TUTORIAL LA PRIMERA POT TORNAR. JA QUE ENLLAÇA UN SHAREDPREFERENCE MES ENDANT.
                    // QUE TINGAM ENTRA A MENJAR I ES TORNSEM ENRERRE QUE NO VEIEM ELS BOTONS TMPCO.
                    login.setVisibility(View.GONE);
                    registrarse.setVisibility(View.GONE);
                    invitado.setVisibility(View.GONE);
                }

                // Cleared so pending runnables and start listeners from this visit leave the views
                // hidden.
                isVisible = false;
            }
        }
        else if (isVisibleToUser)
        {  // If we are becoming visible, then...
            // Set before start so that StartAnimacion's isVisible check, and the later runnable
            // checks, pass.
            isVisible = true;
            // A repeated visible hint reruns the full animation from whatever state the views are
            // in.
            start();
        }

    }

    /**
     * Retries every 50 ms until view is non-null. For example, a hint that arrives 120 ms before
     * inflation finishes runs StartAnimacion on the third retry, about 150 ms later.
     */
    public void start(){
        Log.v("States","start");
        if (view!=null)
        {
            StartAnimacion();
        }
        else
        {
            // The view is not created yet, try again shortly
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An exception from a retry is swallowed, and that attempt then schedules no
                    // further retry.
                    try{
                        start();
                    }catch(Exception ex) {}

                }
            }, 50);

        }
    }

    /**
     * Fades the given view from alpha 0 to 1 over 500 ms, in parallel with its slide, making it
     * VISIBLE when the fade begins.
     */
    void fadein(final View view){
        ObjectAnimator fadein = ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(500);
        fadein.setInterpolator(new DecelerateInterpolator());
        fadein.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {view.setVisibility(View.VISIBLE);}
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadein.start();
    }

    /**
     * The single-value ofFloat animates from the view's current alpha to 0. With duration 0 it
     * jumps straight to transparent.
     */
    void fadeout(View view){

        ObjectAnimator.ofFloat(view, "alpha", 0).setDuration(0).start();
    }

	@Override
    public void onDestroyView() {

        // Calls super first, then releases this page's state.
        super.onDestroyView();

        Log.v("Fragments","onDestroy Fragment_Menu_Inicio_4");
        if(relTotal!=null){
            // Releases drawables in the layout tree through AppUtils. The null check covers a
            // destroy before onCreateView ran.
            AppUtils.unbindDrawables(relTotal);
        }
        isVisible = false;
        // Clearing view makes a later start wait for the next onCreateView, and together with
        // isVisible false it stops pending delayed pops from showing buttons.
        view = null;

    }


}

/*
 * Drives a slide-out side menu for the game's menu screen, plus an addition question that gates
 * some of its entries. init must run first: it finds every view inside the root layout, routes
 * their clicks to this object and restores the volume icon from shared preferences. openCloseMenu
 * and openCloseMenuFast slide the content views sideways by qttTranslate pixels to reveal the
 * menu. openClosePregunta slides the menu buttons out and the question panel in. A correct answer
 * sets the "RespuestaMenuCorrecta" preference, so later taps skip the question and go straight to
 * callFragment. All three animation methods share one isAnimatingMenu flag, so a call made while
 * any of them is running is ignored.
 */
package com.brilazo.menus;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.GrandesRetosAplicattion;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.util.Locale;

public class MenuLibro implements OnClickListener {

    /**
     * Views owned by the layout passed to init; each stays null until init has run, so every other
     * method relies on init having been called first.
     */
    RelativeLayout relTotalApp, relMenu, frameContent, relContent, relPregunta, rel_btn_cuenta, relbtnjuego;
    RelativeLayout RelMenuNormal;
    MainActivity activity;
    /**
     * imageFront is an overlay faded in with the menu, and btn_closeMenu sits on it; both are
     * hidden whenever the menu is closed.
     */
    ImageView imageFront, btn_closeMenu,btn_promo,btn_beneficio,btn_perfiles,btn_biblioteca,btn_info,btn_volume,btn_atras;
    Fragment_Menu_Juegos menu_juego;
    /**
     * Horizontal slide distance in pixels, used for both the menu and the question panel; 0 means
     * not yet measured, which makeTamanys resolves.
     */
    int qttTranslate = 0;
    /**
     * Set true when any slide animation starts and cleared only in its end callback, so taps
     * during a 300 ms slide cannot start a second, overlapping animation.
     */
    boolean isAnimatingMenu = false;

    /**
     * Mirrors the "volumen" preference so the toggle can flip without rereading storage; init sets
     * it from the stored value.
     */
    boolean volumen = true;
    /**
     * The fragment's context is cast to MainActivity, so the fragment must be attached to that
     * activity or the cast throws. Every lookup searches only inside total, and the menu and
     * question panels start hidden here.
     */
    public void init(final Fragment_Menu_Juegos frag, RelativeLayout total) {
        activity = (MainActivity) frag.getContext();
        menu_juego = frag;

        relTotalApp = total;
        imageFront = (ImageView) relTotalApp.findViewById(R.id.frontclickable);
        btn_closeMenu = (ImageView) relTotalApp.findViewById(R.id.btnhomefront);
        btn_closeMenu.setVisibility(View.GONE);
        btn_closeMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isAnimatingMenu) {
                    // Clearing the flag means the addition question is asked again the next time a
                    // gated menu button is tapped after the menu closes.
                    activity.getAppUtils().getSharedPreferences().edit().putBoolean("RespuestaMenuCorrecta", false).commit();
                    openCloseMenu(false);
                }
            }
        });

        btn_atras = (ImageView) relTotalApp.findViewById(R.id.btn_atras);
        btn_atras.setOnClickListener(this);

        relContent = (RelativeLayout) relTotalApp.findViewById(R.id.relcontent);
        relPregunta = (RelativeLayout) relTotalApp.findViewById(R.id.relPregunta);

        frameContent = ((RelativeLayout) relTotalApp.findViewById(R.id.frameContent));
        relMenu = ((RelativeLayout) relTotalApp.findViewById(R.id.relMenu));
        RelMenuNormal = ((RelativeLayout) relTotalApp.findViewById(R.id.rel_buttons));

        relMenu.setVisibility(View.INVISIBLE);
        relPregunta.setVisibility(View.INVISIBLE);

        btn_perfiles= (ImageView) relTotalApp.findViewById(R.id.btn_perfiles);
        btn_promo= (ImageView) relTotalApp.findViewById(R.id.btn_promociones);
        btn_beneficio= (ImageView) relTotalApp.findViewById(R.id.btn_beneficios);
        btn_biblioteca= (ImageView) relTotalApp.findViewById(R.id.btn_biblioteca);
        btn_info= (ImageView) relTotalApp.findViewById(R.id.btn_info);

        btn_perfiles.setOnClickListener(this);
        btn_promo.setOnClickListener(this);
        btn_beneficio.setOnClickListener(this);
        btn_biblioteca.setOnClickListener(this);
        btn_info.setOnClickListener(this);


        relbtnjuego=(RelativeLayout)relTotalApp.findViewById(R.id.relbtnjuegomain);
        relbtnjuego.setOnClickListener(this);
        rel_btn_cuenta=(RelativeLayout)relTotalApp.findViewById(R.id.rel_btn_cuenta);
        rel_btn_cuenta.setOnClickListener(this);

        btn_volume=(ImageView)relTotalApp.findViewById(R.id.btn_volume);


        // The default is true, so a first run with no stored value shows the volume as on.
        if(activity.getAppUtils().getSharedPreferences().getBoolean("volumen",true)){
            btn_volume.setImageResource(R.drawable.menu_libro_ic_volumen_on);
            volumen=true;
        }
        else {
            btn_volume.setImageResource(R.drawable.menu_libro_ic_volumen_off);
            volumen=false;
        }

        btn_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.trackEventAppsCategoria("","Silenciar", "Silenciar");
                // Each tap flips the icon, the field and the stored preference together, then
                // reads the preference back to tell the activity whether music should play. Both
                // branches make the same playMusicGame call, differing only in the value just
                // stored.
                if(volumen) {
                    btn_volume.setImageResource(R.drawable.menu_libro_ic_volumen_off);
                    volumen = false;

                    activity.getAppUtils().getSharedPreferences().edit().putBoolean("volumen",false).commit();

                    activity.playMusicGame(100,activity.getAppUtils().getSharedPreferences().getBoolean("volumen", true), true);
                }
                else {
                    btn_volume.setImageResource(R.drawable.menu_libro_ic_volumen_on);
                    volumen = true;

                    activity.getAppUtils().getSharedPreferences().edit().putBoolean("volumen",true).commit();

                    activity.playMusicGame(100,activity.getAppUtils().getSharedPreferences().getBoolean("volumen", true), true);
                }
            }
        });


    }

    /**
     * Works out qttTranslate in three steps. A width stored under "qttMenu" by an earlier run
     * wins; otherwise the live width of relMenu is used; any non-zero result is then stored for
     * next time. For example, if relMenu measures 1080 px on first open, 1080 is written and later
     * sessions read it back without measuring. getWidth returns 0 before layout, which is why the
     * screen-type table below exists.
     */
    private void makeTamanys() {

        if(activity.getAppUtils().getSharedPreferences().getInt("qttMenu", 0)!=0)
        {

                Log.v("Menu", " p.getAppUtils().getSharedPreferences().getInt(\"qttMenu\", 0)!=0= "+ activity.getAppUtils().getSharedPreferences().getInt("qttMenu", 0));
                qttTranslate =  activity.getAppUtils().getSharedPreferences().getInt("qttMenu", 0);



        }
        // This branch is reached with 0 only when nothing was stored and no earlier call set the
        // field; a value left by an earlier call is kept and stored again.
        if(qttTranslate == 0){
            qttTranslate = relMenu.getWidth();
            Log.v("Menu", "relMenu.getWidth()= "+relMenu.getWidth());
        }
        // Storing happens before the fallback table, so a width taken from the table is used this
        // session but never persisted, and the next call measures again.
        if(qttTranslate != 0)
        {
            activity.getAppUtils().getSharedPreferences().edit().putInt("qttMenu",qttTranslate).commit();
            Log.v("Menu", "qttTranslate != 0");
        }
        Log.v("Menu", "makeTamanys= "+qttTranslate);
        // Fallback widths by screen type when the menu width is still unknown
        if (qttTranslate == 0) {
            // Only the first matching density flag in each chain applies. If no flag matches,
            // qttTranslate stays 0 and the slide animations run from 0 to 0, moving nothing.
            if (!AppUtils.isTablet) {
                // Telefono
                if (AppUtils.isXhdpi) {

                    qttTranslate = 1140;
                } else if (AppUtils.isXxhdpi) {

                    qttTranslate = 1710;
                } else if(AppUtils.is560dpi) {

                    qttTranslate = 2345;
                } else if(AppUtils.isXxxhdpi) {

                    qttTranslate = 2280;
                } else if(AppUtils.isHdpi) {

                    qttTranslate = 720;
                }
            } else {
                // Tablet
                if (AppUtils.isLargeScreen) {
                    if (AppUtils.isTvdpi) {
                        qttTranslate = 1132;
                    } else if(AppUtils.isMdpi) {
                        qttTranslate = 900;
                    }
                }
                // This is checked separately from the large-screen block, so when both screen
                // flags are true the extra-large values overwrite the large ones.
                if (AppUtils.isXLargeScreen) {
                    if (AppUtils.isMdpi) {

                        qttTranslate = 1150;
                    } else if(AppUtils.isHdpi) {

                        qttTranslate = 1725;
                    }
                }
            }
        }



    }

    /**
     * Unlike openCloseMenuFast, this re-runs makeTamanys on every open, and does so before the
     * busy check, even when the request itself will then be ignored.
     */
    public void openCloseMenu(final boolean open) {
        Log.v("Menu", "openCloseMenu");
        if(open) makeTamanys();

        if (!isAnimatingMenu) {

            isAnimatingMenu = true;
            // Opening moves relContent and frameContent right by qttTranslate while the overlay
            // and close button fade from 0 to 1. All four run in parallel over 300 ms, uncovering
            // the menu behind the content.
            if (open) {

                Log.v("Menu", "open qttTranslate="+qttTranslate);
                activity.setVisibilityBarraButtons();
                
                ObjectAnimator trans = ObjectAnimator
                        .ofFloat(relContent, "translationX", new float[] { 0, qttTranslate }).setDuration(300);
                trans.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans2 = ObjectAnimator
                        .ofFloat(frameContent, "translationX", new float[] { 0, qttTranslate }).setDuration(300);
                trans2.setInterpolator(new LinearInterpolator());
                
                ObjectAnimator trans3 = ObjectAnimator
                        .ofFloat(imageFront, "alpha", new float[] { 0, 1 }).setDuration(300);
                trans3.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans4 = ObjectAnimator
                        .ofFloat(btn_closeMenu, "alpha", new float[] { 0, 1 }).setDuration(300);
                trans4.setInterpolator(new LinearInterpolator());
                
                AnimatorSet set = new AnimatorSet();
                // The play(...).with(...) chain starts all four animators together; the set ends
                // when the longest one ends, and all of them here last the same 300 ms.
                set.play(trans).with(trans3).with(trans2).with(trans4);

               

                set.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {

                        // Visibility is switched on in onAnimationStart so the menu and overlay
                        // are shown from the first frame of the fade rather than popping in at the
                        // end. The fragment's home button is hidden while the menu is open.
                        relMenu.setVisibility(View.VISIBLE);
                        imageFront.setVisibility(View.VISIBLE);
                        btn_closeMenu.setVisibility(View.VISIBLE);
                        menu_juego.getBtn_home().setVisibility(View.GONE);

                        activity.setVisibilityBarraButtons();

                        // This is a static flag, so other screens can tell that the menu is open;
                        // only the closing paths set it false again.
                        GrandesRetosAplicattion.menuOpen = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        isAnimatingMenu = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
                set.start();
            } else {

                // Closing reverses the four animations. Views are hidden and state reset only in
                // onAnimationEnd, after the content has slid back to 0.
                ObjectAnimator trans = ObjectAnimator
                        .ofFloat(relContent, "translationX", new float[] { qttTranslate, 0 }).setDuration(300);
                trans.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans2 = ObjectAnimator
                        .ofFloat(frameContent, "translationX", new float[] { qttTranslate, 0 }).setDuration(300);
                trans2.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans3 = ObjectAnimator
                        .ofFloat(imageFront, "alpha", new float[] { 1, 0 }).setDuration(300);
                trans3.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans4 = ObjectAnimator
                        .ofFloat(btn_closeMenu, "alpha", new float[] { 1, 0 }).setDuration(300);
                trans4.setInterpolator(new LinearInterpolator());

                AnimatorSet set = new AnimatorSet();
                set.play(trans).with(trans3).with(trans2).with(trans4);

             
                set.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {


                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {

                        relMenu.setVisibility(View.GONE);
                        imageFront.setVisibility(View.GONE);
                        btn_closeMenu.setVisibility(View.GONE);
                        menu_juego.getBtn_home().setVisibility(View.VISIBLE);
                        // The busy flag is cleared before openClosePregunta is called at the end
                        // of this callback. In the reverse order, that call would see the flag
                        // still set and do nothing, leaving the question panel in place.
                        isAnimatingMenu = false;
                        menu_juego.deletePreviousFragments();
                        activity.setVisibilityBarraButtons();

                        GrandesRetosAplicattion.menuOpen = false;
                        openClosePregunta(false, 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
                set.start();
            }

        }

    }

    /**
     * Guards playSoundZonaPadres so the recording is not started again while an earlier playback
     * is still going.
     */
    boolean isPlayingSound = false;
    /**
     * Replaced by the instance MediaPlayer.create returns on each play; the instance created here
     * is only the starting value.
     */
    MediaPlayer speachSounds = new MediaPlayer();
    /**
     * Plays the recording once when the question panel opens, but only if the "volumen" value read
     * from AppUtils.prefsPuleva is true and no playback is in progress. MediaPlayer.create returns
     * null when the resource can't be prepared; nothing then plays and the flag stays false. The
     * completion listener releases the player and clears the flag, and an exception during setup
     * also clears it.
     */
    private void playSoundZonaPadres ()  {

        if(AppUtils.prefsPuleva.getBoolean("volumen", true) && !isPlayingSound) {
            try{
                speachSounds = MediaPlayer.create(activity, R.raw.locucion_puleva_zonapadres);



                if (speachSounds != null) {
                    isPlayingSound = true;
                    speachSounds.start();
                    speachSounds.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try{
                                mp.release();
                                isPlayingSound = false;
                            }
                            catch(Exception e){
                            }

                        }
                    });
                }

            }catch(Exception e){
                isPlayingSound = false;
            }

        }
    }

    /**
     * Makes the same view changes as openCloseMenu but with zero-length animators, so the views
     * jump straight to their end values. It measures only while qttTranslate is still 0 and
     * otherwise keeps the value from earlier calls. Its callbacks leave the activity's bar buttons
     * alone, and its close path does not close the question panel.
     */
    public void openCloseMenuFast(final boolean open) {
        Log.v("Menu", "openCloseMenu");
        if(qttTranslate == 0 )makeTamanys();

        if (!isAnimatingMenu) {

            isAnimatingMenu = true;
            if (open) {
               
                Log.v("Menu", "open qttTranslate="+qttTranslate);
                activity.setVisibilityBarraButtons();

                ObjectAnimator trans = ObjectAnimator
                        .ofFloat(relContent, "translationX", new float[] { 0, qttTranslate }).setDuration(0);
                trans.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans2 = ObjectAnimator
                        .ofFloat(frameContent, "translationX", new float[] { 0, qttTranslate }).setDuration(0);
                trans2.setInterpolator(new LinearInterpolator());
                
                ObjectAnimator trans3 = ObjectAnimator
                        .ofFloat(imageFront, "alpha", new float[] { 0, 1 }).setDuration(0);
                trans3.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans4 = ObjectAnimator
                        .ofFloat(btn_closeMenu, "alpha", new float[] { 0, 1 }).setDuration(0);
                trans4.setInterpolator(new LinearInterpolator());

                AnimatorSet set = new AnimatorSet();
                set.play(trans).with(trans3).with(trans2).with(trans4);

                set.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {

                        relMenu.setVisibility(View.VISIBLE);
                        imageFront.setVisibility(View.VISIBLE);
                        btn_closeMenu.setVisibility(View.VISIBLE);
                        menu_juego.getBtn_home().setVisibility(View.GONE);
 
                        GrandesRetosAplicattion.menuOpen = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        isAnimatingMenu = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
                set.start();
            } else {

                ObjectAnimator trans = ObjectAnimator
                        .ofFloat(relContent, "translationX", new float[] { qttTranslate, 0 }).setDuration(0);
                trans.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans2 = ObjectAnimator
                        .ofFloat(frameContent, "translationX", new float[] { qttTranslate, 0 }).setDuration(0);
                trans2.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans3 = ObjectAnimator
                        .ofFloat(imageFront, "alpha", new float[] { 1, 0 }).setDuration(0);
                trans3.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans4 = ObjectAnimator
                        .ofFloat(btn_closeMenu, "alpha", new float[] { 1, 0 }).setDuration(0);
                trans4.setInterpolator(new LinearInterpolator());

                AnimatorSet set = new AnimatorSet();
                set.play(trans).with(trans3).with(trans2).with(trans4);
         

                set.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {



                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {

                        relMenu.setVisibility(View.GONE);
                        imageFront.setVisibility(View.GONE);
                        btn_closeMenu.setVisibility(View.GONE);
                        menu_juego.getBtn_home().setVisibility(View.VISIBLE);
                        isAnimatingMenu = false;
                        menu_juego.deletePreviousFragments();

                        GrandesRetosAplicattion.menuOpen = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
                set.start();
            }

        }

    }

    /**
     * Slides RelMenuNormal out to the left by qttTranslate while relPregunta enters from the
     * right, and fades the volume button out as the back button fades in; closing runs the same
     * four animations in reverse. tipo is used only when the answer is correct, to pick the screen
     * in callFragment. The bar buttons are refreshed, and qttTranslate is measured if needed, even
     * when the busy flag stops the animation.
     */
    public void openClosePregunta(final boolean open, final int tipo) {
        Log.v("Menu", "openCloseMenu");
        activity.setVisibilityBarraButtons();
        if(qttTranslate == 0 ) { makeTamanys(); }

        if (!isAnimatingMenu) {
            isAnimatingMenu = true;
            if (open) {
                // Started before the slide, so the recording overlaps the animation;
                // playSoundZonaPadres itself decides whether anything plays.
                playSoundZonaPadres();

            
                Log.v("Menu", "openPregunta qttTranslate="+qttTranslate);
                ObjectAnimator trans = ObjectAnimator
                        .ofFloat(RelMenuNormal, "translationX", new float[] { 0, -qttTranslate }).setDuration(300);
                trans.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans2 = ObjectAnimator
                        .ofFloat(relPregunta, "translationX", new float[] { qttTranslate, 0 }).setDuration(300);
                trans2.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans3 = ObjectAnimator
                        .ofFloat(btn_atras, "alpha", new float[] { 0, 1 }).setDuration(300);
                trans3.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans4 = ObjectAnimator
                        .ofFloat(btn_volume, "alpha", new float[] { 1, 0 }).setDuration(300);
                trans4.setInterpolator(new LinearInterpolator());

                AnimatorSet set = new AnimatorSet();
                set.play(trans).with(trans2).with(trans3).with(trans4);


                set.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {

                        btn_atras.setVisibility(View.VISIBLE);

                        relPregunta.setVisibility(View.VISIBLE);

                        // A fresh pair of numbers is drawn every time the panel opens. The editor
                        // listener set below replaces any earlier one, so only the latest pair's
                        // sum is accepted.
                        final int result1 = AppUtils.getRandom(1,10);
                        final int result2 = AppUtils.getRandom(1,10);

                        // For example, 3 and 7 give 10. The listener captures this sum and checks
                        // the answer against it, not against the text shown in numero1 and
                        // numero2.
                        final int resultCorrecte = result1+result2;

                        final TextView texto = (TextView)relTotalApp.findViewById(R.id.textAlerta);
                        texto.setTypeface(activity.getAppUtils().getTipoAller());
                        texto.setText(activity.getString(R.string.general_menu_pregunta_numero));
                        texto.setTextColor(Color.argb(255,34,82,159));

                        TextView textIgual=(TextView)relTotalApp.findViewById(R.id.numeromas);
                        textIgual.setTypeface(activity.getAppUtils().getTipoAller());

                        TextView numeroIgual=(TextView)relTotalApp.findViewById(R.id.numeroigual);
                        numeroIgual.setTypeface(activity.getAppUtils().getTipoAller());


                        TextView numero1=(TextView)relTotalApp.findViewById(R.id.numero1);
                        numero1.setTypeface(activity.getAppUtils().getTipoAller());
                        numero1.setText(result1+"");

                        TextView numero2=(TextView)relTotalApp.findViewById(R.id.numero2);
                        numero2.setTypeface(activity.getAppUtils().getTipoAller());
                        numero2.setText(result2+"");

                        final EditText editnumero=(EditText)relTotalApp.findViewById(R.id.editnumero);
                        editnumero.setTypeface(activity.getAppUtils().getTipoAller());
                        // Cleared so that an answer typed for an earlier question is not left in
                        // the field.
                        editnumero.setText("");

                        editnumero.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                            @Override
                            public boolean onEditorAction(TextView v, int actionId,
                                    KeyEvent event) {

                                // Only the keyboard's Done action submits. The keyboard is hidden
                                // first, an empty field is ignored without showing an error, and
                                // returning true marks the action as handled.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    if(!TextUtils.isEmpty(editnumero.getText().toString())){

                                        // comprovarNumero returns true on error, so the negation
                                        // means a correct answer: the gate flag is stored and the
                                        // chosen screen opened. Otherwise the prompt turns red and
                                        // shows the wrong-number message, upper-cased for the
                                        // device locale.
                                        if(!comprovarNumero(editnumero.getText().toString(),resultCorrecte)){

                                            activity.setVisibilityBarraButtons();

                                            activity.getAppUtils().getSharedPreferences().edit().putBoolean("RespuestaMenuCorrecta", true).commit();
                                            callFragment(tipo);
                                        }
                                        else{
                                            texto.setTextColor(Color.RED);
                                            texto.setText(activity.getString(R.string.general_popup_pregunta_numeroincorrecto).toUpperCase(Locale.getDefault()));
                                        }
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });


                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {

                        isAnimatingMenu = false;
                        // Hidden only after its fade to alpha 0 ends, so it cannot take taps while
                        // the question panel is shown.
                        btn_volume.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
                set.start();
            } else {


                // Runs whether or not the panel is currently open. It is also called from the
                // menu-closing path and after each opened screen in callFragment, returning the
                // menu buttons to 0 and pushing relPregunta back off-screen to the right.
                ObjectAnimator trans = ObjectAnimator
                        .ofFloat(RelMenuNormal, "translationX", new float[] { -qttTranslate, 0 }).setDuration(300);
                trans.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans2 = ObjectAnimator
                        .ofFloat(relPregunta, "translationX", new float[] { 0, qttTranslate }).setDuration(300);
                trans2.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans3 = ObjectAnimator
                        .ofFloat(btn_atras, "alpha", new float[] { 1, 0 }).setDuration(300);
                trans3.setInterpolator(new LinearInterpolator());

                ObjectAnimator trans4 = ObjectAnimator
                        .ofFloat(btn_volume, "alpha", new float[] { 0, 1 }).setDuration(300);
                trans4.setInterpolator(new LinearInterpolator());

                AnimatorSet set = new AnimatorSet();
                set.play(trans).with(trans2).with(trans3).with(trans4);

  
                set.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        // Made visible at the start so its fade from 0 to 1 can be seen, whereas
                        // btn_atras and relPregunta are hidden only at the end.
                        btn_volume.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                    
                        relPregunta.setVisibility(View.INVISIBLE);
                        isAnimatingMenu = false;
                        btn_atras.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });

              
                set.start();
            }

        }

    }
    /**
     * Every view registered with this object in init lands here. The four gated menu buttons and
     * the account button open their screen directly when "RespuestaMenuCorrecta" is true;
     * otherwise they open the question panel carrying that screen's tipo. The info button and the
     * game button replace the content fragment with no gate.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // MENU
            case R.id.btn_perfiles:

                // Runs before either path, whether or not the gate has already been passed.
                activity.setPerfilEditar(null);
                if (activity.getAppUtils().getSharedPreferences().getBoolean("RespuestaMenuCorrecta", false)) {
                    callFragment(1);
                }
                else {
                    openClosePregunta(true, 1);
                }


                break;
            case R.id.btn_promociones:

                if (activity.getAppUtils().getSharedPreferences().getBoolean("RespuestaMenuCorrecta", false)) {
                    callFragment(0);
                }
                else {
                    openClosePregunta(true, 0);
                }

                break;
            case R.id.btn_beneficios:
                if (activity.getAppUtils().getSharedPreferences().getBoolean("RespuestaMenuCorrecta", false)) {
                    callFragment(2);
                }
                else {
                    openClosePregunta(true,2);
                }
                break;
            case R.id.btn_biblioteca:
                if (activity.getAppUtils().getSharedPreferences().getBoolean("RespuestaMenuCorrecta", false)) {
                    callFragment(3);
                }
                else {
                    openClosePregunta(true,3);
                }

                break;
            case R.id.btn_info:
                activity.trackEventAppsCategoria("","Menu_Tutorial", "Menu_Tutorial");

                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Tutorial()).commit();


                break;

            case R.id.rel_btn_cuenta:
                if (activity.getAppUtils().getSharedPreferences().getBoolean("RespuestaMenuCorrecta", false)) {
                    callFragment(4);
                }
                else {
                    openClosePregunta(true,4);
                }

                break;

            case R.id.relbtnjuegomain:
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Libros()).commit();

                break;

            case R.id.btn_atras:

                // -1 is never read when closing; tipo matters only on open.
                openClosePregunta(false,-1);
                break;


        }
    }

    /**
     * Maps tipo to a fragment: 0 Fragment_Menu_Promociones, 1 Fragment_Menu_Perfiles, 2
     * Fragment_Menu_BeneficiosNou, 3 Fragment_Menu_Biblioteca, 4 Fragment_Menu_Cuenta; any other
     * value does nothing. For a registered user the content fragment is replaced and the question
     * panel slid closed. Otherwise the menu fragment shows its registration popup and the panel
     * stays where it is.
     */
    void callFragment(int tipo){
        switch (tipo) {
            case 0:
                if(activity.getDataManager().isRegisteredUser()){
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Promociones()).commit();
                    // The 0 passed here is not read on close. If a slide is still running, the
                    // busy flag makes this close do nothing.
                    openClosePregunta(false, 0);
                }else{
                    menu_juego.inflatePopupRegistro(true);
                }
                break;
            case 1:
                if(activity.getDataManager().isRegisteredUser()){
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Perfiles()).commit();
                    openClosePregunta(false, 0);
                }else{
                    menu_juego.inflatePopupRegistro(true);
                }
                break;
            case 2:
                if(activity.getDataManager().isRegisteredUser()){
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_BeneficiosNou()).commit();
                    openClosePregunta(false, 0);
                }else{
                    menu_juego.inflatePopupRegistro(true);
                }
                break;
            case 3:
                if(activity.getDataManager().isRegisteredUser()){
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Biblioteca()).commit();
                    openClosePregunta(false, 0);
                }else{
                    menu_juego.inflatePopupRegistro(true);
                }
                break;
            case 4:
                if(activity.getDataManager().isRegisteredUser()){
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Cuenta()).commit();
                    openClosePregunta(false, 0);
                }else{
                    menu_juego.inflatePopupRegistro(true);
                }
                break;
            default:
                break;
        }
    }

    // Returns true when the answer is not a number or does not match the expected result
    private boolean comprovarNumero(String num,int resultCorrecte){
        boolean error = true;
        int numInt = -1;

        try{
            // Integer.parseInt rejects spaces, decimals and values outside the int range, all of
            // which leave error true. A leading zero or plus sign still parses, so "010" and "+10"
            // both count as 10.
            numInt = Integer.parseInt(num);
            error= false;
        }catch(Exception e){
        }

        // Only text that parsed reaches the comparison; for a sum of 10, "10" gives false and "9"
        // gives true.
        if(!error){
            if(numInt == resultCorrecte) error = false;
            else error = true;

        }

        return error;

    }


}

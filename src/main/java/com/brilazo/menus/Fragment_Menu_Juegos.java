/*
 * Runs the home menu as an animated book of pages 0 to 7: a horizontal swipe on the touch layer
 * turns one page, and a tap opens the game fragment for the current page. Popups for registration,
 * sound level, intelligences and other apps are added to the activity's root layout. A page turn
 * starts a Timer whose task posts frame steps to the UI thread, and also starts the background
 * crossfade and the button fades. A Handler callback one second later stops the timer, moves
 * indexJuego by one, saves it to shared preferences and restarts the hand hint. While the shared
 * inAnimationLibro flag is set, swipes and taps are ignored, and selecting a profile row saves the
 * user through the data manager.
 */
package com.brilazo.menus;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.extendedviews.HorizontalScrollViewNotScroll;
import com.brilazo.extendedviews.OutlineTextViewFitStroke;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Child;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.GrandesRetosAplicattion;
import com.brilazo.puleva_libro2.Juego1.Juego1_LaMaleta;
import com.brilazo.puleva_libro2.Juego1.Juego1_MaletaIntro;
import com.brilazo.puleva_libro2.Juego2.Juego2_Album;
import com.brilazo.puleva_libro2.Juego3.Juego3_Telasabes;
import com.brilazo.puleva_libro2.Juego4.Juego4_Acrear;
import com.brilazo.puleva_libro2.Juego5.Juego5_Principal;
import com.brilazo.puleva_libro2.Juego6.Juego6_SinMiedos;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.reverseanimation.AnimationListener;
import com.brilazo.reverseanimation.ReversibleAnimationDrawable;
import com.brilazo.sounds.SoundManagerFfx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listeners, the timer task and the delayed callbacks all share state through the fields below.
 * Every path runs on the UI thread except the timer tick itself, which posts its work back with
 * runOnUiThread.
 */
public class Fragment_Menu_Juegos extends Fragment {
    /**
     * Current book page from 0 to 7: page 0 is the cover with the profile picker, pages 1 to 6
     * open games, and page 7 is the closed back cover. The value is read from the "indexJuego"
     * preference and written back after every turn, so the menu reopens on the same page.
     */
    int indexJuego = 0;
    View view;
    MainActivity mainActivity;
    User usuari;
    ImageView btn_menu, btn_trofeos, btn_inteligencias, btn_left_perfiles, btn_right_perfiles;
    RelativeLayout relTotal, relMenu, relContent, frameContent, relSwipe, relJuegos, relJuegosBack, relseleccionperfiles, relTotalApp;
    ImageView libro, libro2, sombraLibro1, sombraLibro2;
    /**
     * Set for the whole of a page turn. swipeLeft, swipeRight and the tap path all check it, so a
     * second turn or a game launch cannot start in the middle of an animation.
     */
    boolean inAnimationLibro = false;
    /**
     * These two flags pick the open or the close frame sequence in MyTimerTask. When both are
     * false, the timer steps through the normal page frames.
     */
    boolean inAnimationLibroOpen = false;
    boolean inAnimationLibroClose = false;
    Fragment_Menu_Juegos menu_juego;
    ControllerHome controllerMenu = new ControllerHome();
    /**
     * Minimum horizontal finger travel, in pixels, for a swipe; any shorter movement counts as a
     * tap. setInitialValues raises it on denser screens.
     */
    int qttPassGame = 20;
    MenuLibro menulibro = new MenuLibro();
    Child perfilActual = null;
    /**
     * Frame cursors into listLibroOpen, listLibroClose and listLibroNormal. Each swipe sets its
     * starting cursor before the timer runs: 0 for a forward turn, the last index for a backward
     * turn.
     */
    int indexPageLibroOpen = 0;
    int indexPageLibroClose = 0;
    int indexPageLibro = 0;
    /**
     * Each page turn replaces this with a new Timer, and the matching stop call cancels it and
     * sets it to null, so a stop call must always follow a start.
     */
    Timer myTimer = new Timer();
    ImageView btn_intro;
    /**
     * Arrays of drawable resource ids for the book frames, taken from the activity. Their lengths
     * set the frame ranges the timer steps through and the frames at which sounds play.
     */
    int[] listLibroOpen, listLibroClose, listLibroNormal;
    List<Child> listPerfiles = new ArrayList<>();
    LinearLayout inflatePerfiles;
    /**
     * Index of the first profile row in the three-row window; the arrow buttons move it by one.
     */
    int indexListPerfiles = 0;
    HorizontalScrollViewNotScroll scrollPerfiles;
    ImageView fondo1, fondo2;
    /**
     * Pixel width of one profile row, measured in adjustSizeScroll; showNextListPerfiles scrolls
     * by this amount per step.
     */
    int sizeScrollItem = 0;
    /**
     * Set by turns that cross the cover or the back cover, and read by the animation listener,
     * which plays the open/close sound once and then clears the flag.
     */
    boolean playSoundCerrarLibro = false;
    boolean menuOpen = false;
    /**
     * Makes the layout setup run only once. onDestroyView clears it, so page-turn callbacks still
     * pending when the view goes away change nothing.
     */
    private boolean isVisible = false;
    /**
     * 1 for a forward turn (page index rising) and 0 for a backward one. MyTimerTask, the
     * animation listener and getNextFondo all read it, so each swipe sets it before starting any
     * of them.
     */
    private int directionLibro = 1;
    /**
     * Duration in milliseconds of the background crossfade and of the button fades.
     */
    int timeTransition = 800;
    private SoundManagerFfx fxSounds = new SoundManagerFfx();
    /**
     * Callbacks for a ReversibleAnimationDrawable page animation. The start callback marks the
     * book as animating and cancels the hand hint on boundary pages. The frame callback plays the
     * open/close sound once at a set frame. The end callback moves indexJuego one step in
     * directionLibro, saves it and starts the hint for the new page.
     */
    private AnimationListener mAnimationListener = new AnimationListener.AnimationListenerAdapter() {

        @Override
        public void onAnimationStart(ReversibleAnimationDrawable animation) {
            Log.v("TestMenu", "onAnimationStart");
            inAnimationLibro = true;
            // cancelAnimation can throw when no hand animation is running. The exception is
            // swallowed so the turn still goes ahead.
            if (directionLibro == 1 && indexJuego == 6) {
                try {
                    controllerMano.cancelAnimation();
                } catch (Exception e) {
                }
            }
            if (directionLibro == 1 && indexJuego == 0) {
                try {
                    controllerMano.cancelAnimation();
                } catch (Exception e) {
                }
            } else if (directionLibro == 0 && indexJuego == 1) {
                try {
                    controllerMano.cancelAnimation();
                } catch (Exception e) {
                }
            } else if (directionLibro == 0 && indexJuego == 7) {
                try {
                    controllerMano.cancelAnimation();
                } catch (Exception e) {
                }
            }

        }

        @Override
        public void onNextFrame(ReversibleAnimationDrawable animation, int frame,
                Drawable frameDrawable, boolean isReversed) {
            Log.v("TestMenu", "onNextFrame= " + frame);
            // The sound frame is a share of the frame count, truncated by the int cast: with 40
            // close frames the forward sound plays at frame 28, and with 40 open frames the
            // backward sound plays at frame 12.
            if (directionLibro == 1 && frame == (int) (listLibroClose.length * 0.7)) {
                Log.i("TestMenu", "directionLibro==1&&frame==(int)(listLibroClose.length*0.8)");
                if (playSoundCerrarLibro) {
                    playSoundCerrarLibro = false;
                    fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_abrir_cerrarlibro, 100);
                }
            } else if (directionLibro == 0 && frame == (int) (listLibroOpen.length * 0.3)) {
                if (playSoundCerrarLibro) {
                    playSoundCerrarLibro = false;
                    fxSounds.playSoundNotReadyWithVolume(1, R.raw.sfx_abrir_cerrarlibro, 100);
                }
            }

        }

        @Override
        public void onAnimationEnd(ReversibleAnimationDrawable animation) {
            Log.v("TestMenu", "onAnimationEnd");
            if (directionLibro == 1) {
                indexJuego++;
                // commit() writes the new page to storage before it returns, so the saved page
                // matches the one now shown.
                mainActivity.getAppUtils().getSharedPreferences().edit()
                        .putInt("indexJuego", indexJuego).commit();
                // On inner pages the first-time hint variant (true) plays only while the "mano2"
                // preference is unset; the flag is set right away, so later turns pass false.
                // swipeLeft, swipeRight and the layout setup share the same flag.
                if (indexJuego == 1 || indexJuego == 2 || indexJuego == 3 || indexJuego == 4
                        || indexJuego == 5 || indexJuego == 6) {

                    if (!mainActivity.getAppUtils().getSharedPreferences()
                            .getBoolean("mano2", false)) {
                        mainActivity.getAppUtils().getSharedPreferences().edit()
                                .putBoolean("mano2", true).commit();
                        controllerMano.startAnimationManoOtrasPaginas(true);
                    } else {
                        controllerMano.startAnimationManoOtrasPaginas(false);
                    }
                } else if (indexJuego == 0) {
                    controllerMano.startAnimationManoPagina0Definitiva(false);
                } else if (indexJuego == 7) {
                    controllerMano.startAnimationManoPagina0Inversa();
                }

            } else {
                indexJuego--;
                mainActivity.getAppUtils().getSharedPreferences().edit()
                        .putInt("indexJuego", indexJuego).commit();

                if (indexJuego == 1 || indexJuego == 2 || indexJuego == 3 || indexJuego == 4
                        || indexJuego == 5 || indexJuego == 6) {
                    if (!mainActivity.getAppUtils().getSharedPreferences()
                            .getBoolean("mano2", false)) {
                        mainActivity.getAppUtils().getSharedPreferences().edit()
                                .putBoolean("mano2", true).commit();
                        controllerMano.startAnimationManoOtrasPaginas(true);
                    } else {
                        controllerMano.startAnimationManoOtrasPaginas(false);
                    }

                } else if (indexJuego == 0) {
                    controllerMano.startAnimationManoPagina0Definitiva(false);
                }
            }
            // Cleared only after the page index and the hint are updated, so a new swipe sees the
            // new page.
            inAnimationLibro = false;
        }
    };
    ControlesAnimationsMano controllerMano = new ControlesAnimationsMano();

    /**
     * Decodes the resource as a full-size Bitmap with a sample size of 1. It returns whatever
     * BitmapFactory returns, which is null when the resource cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth,
            int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_libro2_menu_juegos, container, false);
        // A hardware layer keeps the frequently redrawn menu composited on the GPU.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mainActivity = (MainActivity) getActivity();
        // Reaching this menu clears the firstInici preference.
        mainActivity.getAppUtils().getSharedPreferences().edit()
                .putBoolean("firstInici", false).commit();

        mainActivity.setVisibilityBarraButtons();
        mainActivity.playMusicGame(100,
                mainActivity.getAppUtils().getSharedPreferences()
                        .getBoolean("volumen", true), false);
        mainActivity.trackPage("Home");
        // relTotalApp is looked up on the activity, not on this fragment's view. Every popup here
        // is added to it and removed from it again.
        relTotalApp = (RelativeLayout) mainActivity.findViewById(R.id.relTotalApp);
        usuari = mainActivity.getDataManager().getUsuari();
        // With no user, listPerfiles stays an empty list and perfilActual stays null. That leads
        // to the new-profile row and a hidden trophies button.
        if (usuari != null) {
            listPerfiles = usuari.getListChildren();
            perfilActual = mainActivity.getDataManager().getPerfilSelected();
        }
        listLibroOpen = mainActivity.getListLibroOpen();
        listLibroClose = mainActivity.getListLibroClose();
        listLibroNormal = mainActivity.getListLibroNormal();

        // A failed read of the static menuOpen flag leaves menuOpen false.
        try {
            menuOpen = GrandesRetosAplicattion.menuOpen;
        } catch (Exception e) {

        }
        menu_juego = this;
        relTotal = (RelativeLayout) view.findViewById(R.id.relmenu);
        // The hand-hint controller needs relTotal, so it is set up right after relTotal is found.
        controllerMano.init(mainActivity, relTotal);


        relSwipe = (RelativeLayout) view.findViewById(R.id.relswipe);
        relMenu = (RelativeLayout) view.findViewById(R.id.relMenu);
        scrollPerfiles = (HorizontalScrollViewNotScroll) view.findViewById(R.id.scrollPerfiles);
        // The profile strip cannot be dragged by the user. It moves only through smoothScrollTo
        // calls from the arrow buttons.
        scrollPerfiles.setEnableScrolling(false);
        scrollPerfiles.setClickable(false);
        scrollPerfiles.setFocusable(false);
        scrollPerfiles.setFocusableInTouchMode(false);
        relMenu.setVisibility(View.GONE);
        relContent = (RelativeLayout) view.findViewById(R.id.relcontent);
        frameContent = (RelativeLayout) view.findViewById(R.id.frameContent);
        relJuegos = (RelativeLayout) view.findViewById(R.id.relJuegos);
        relJuegosBack = (RelativeLayout) view.findViewById(R.id.relJuegosBack);
        // The page must be read before controllerMenu.init and getFondoByIndexJuego below, since
        // both depend on it.
        indexJuego = mainActivity.getAppUtils().getSharedPreferences()
                .getInt("indexJuego", 0);
        Log.v("TestMenu", "Create menujuegos indexJuego= " + indexJuego);
        controllerMenu.init(mainActivity, relJuegos, relJuegosBack, indexJuego);

        btn_inteligencias = (ImageView) view.findViewById(R.id.btn_inteligencias);
        fondo1 = (ImageView) view.findViewById(R.id.fondo1);
        fondo2 = (ImageView) view.findViewById(R.id.fondo2);
        btn_intro = (ImageView) view.findViewById(R.id.intro);
        fondo1.setImageResource(getFondoByIndexJuego());
        libro = (ImageView) view.findViewById(R.id.libro);
        libro.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // All swipe and tap input comes through this one touch layer.
        relSwipe.setOnTouchListener(new MyTouchListenerEngine());

        // Runs after the first layout pass, when view sizes are known; adjustSizeScroll needs a
        // measured row width. The isVisible check and the listener removal at the end keep the
        // setup from running twice.
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        if (!isVisible) {
                            setInitialValues();
                            checkPermissions();
                            isVisible = true;
                            controllerMenu.setVisible(true);
                            mainActivity.setInHome(true);
                            // checkPrimerHijo is evaluated first and may show the other-apps popup
                            // itself; when it returns true, the short-circuit skips the
                            // registration popup, so the two popups are never stacked. The
                            // registration popup also waits while the side menu is open or the
                            // time limiter is active.
                            if (!checkPrimerHijo() && !menuOpen
                                    && !mainActivity.checkLimitadorTiempo()
                                    && mainActivity.checkPopupRegistro()) {
                                showPopupsRegistro();
                            }
                            // The scroll window is narrowed to three row widths only when there
                            // are at least three profiles; with fewer, every row fits and the
                            // arrows stay hidden.
                            if (listPerfiles.size() >= 3) {
                                adjustSizeScroll();
                            }
                            controllerMano.setVisible(true);
                            // The hand hint starts only when the side menu is closed. Page 0 uses
                            // the "mano1" flag in the same first-time way as the inner pages use
                            // "mano2", and page 7 starts no hint here.
                            if (!menuOpen) {
                                if (indexJuego == 0) {
                                    if (!mainActivity.getAppUtils().getSharedPreferences()
                                            .getBoolean("mano1", false)) {
                                        mainActivity.getAppUtils().getSharedPreferences().edit()
                                                .putBoolean("mano1", true)
                                                .commit();
                                        controllerMano.startAnimationManoPagina0Definitiva(
                                                true);
                                    } else {
                                        controllerMano.startAnimationManoPagina0Definitiva(
                                                false);
                                    }

                                } else if (indexJuego >= 1 && indexJuego < 7) {
                                    if (!mainActivity.getAppUtils().getSharedPreferences()
                                            .getBoolean("mano2", false)) {
                                        mainActivity.getAppUtils().getSharedPreferences().edit()
                                                .putBoolean("mano2", true)
                                                .commit();
                                        controllerMano.startAnimationManoOtrasPaginas(true);
                                    } else {
                                        controllerMano.startAnimationManoOtrasPaginas(false);
                                    }

                                }
                            }

                            // finishSplash removes leftover fragments and rebuilds the profile
                            // rows.
                            finishSplash();
                            // removeOnGlobalLayoutListener exists only from API 16, so older
                            // versions use the deprecated name.
                            if (Build.VERSION.SDK_INT < 16) {
                                relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(
                                        this);
                            } else {
                                relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(
                                        this);
                            }

                        }

                    }
                });
        btn_menu = (ImageView) view.findViewById(R.id.menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.trackEventAppsCategoria("", "Menu", "Menu");
                // Opens the side menu, which MenuLibro controls.
                menulibro.openCloseMenu(true);


            }
        });
        btn_trofeos = (ImageView) view.findViewById(R.id.trofeos);
        btn_trofeos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trophies screen replaces this fragment in the content container.
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, new Fragment_Menu_Trofeos()).commit();

            }
        });
        btn_inteligencias.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupInteligencias();

            }
        });
        btn_intro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("Intro", "play intro");
                mainActivity.trackEventAppsCategoria("", "Intro", "Intro");
                // The flag makes the splash fragment play its video; the splash then replaces this
                // menu.
                mainActivity.setForceVideo(true);
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, new Fragment_Splash()).commit();
            }
        });
        // Sound pool for the page-turn and open/close effects, released in onDestroyView.
        fxSounds.initSounds(mainActivity, 2);
        relseleccionperfiles = (RelativeLayout) view.findViewById(R.id.relseleccionperfiles);
        inflatePerfiles = (LinearLayout) view.findViewById(R.id.inflatePerfiles);
        btn_right_perfiles = (ImageView) view.findViewById(R.id.btn_right_perfiles);
        btn_left_perfiles = (ImageView) view.findViewById(R.id.btn_left_perfiles);
        btn_right_perfiles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each arrow press shifts the profile window by one row.
                showNextListPerfiles(true);
            }
        });

        btn_left_perfiles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextListPerfiles(false);
            }
        });
        // Builds the profile rows before visibility is set; finishSplash builds them again after
        // the first layout.
        inflatePerfiles();
        // Initial state for each page, matching updateData. Page 0 shows the intro button and the
        // profile picker. Pages 1 to 6 show the menu and intelligences buttons, plus trophies when
        // a profile is selected. Page 7 hides intelligences. The book image is set to an open
        // frame, a normal page frame or a closed frame to suit the page.
        if (indexJuego == 0) {
            btn_intro.setVisibility(View.VISIBLE);
            btn_menu.setVisibility(View.INVISIBLE);
            btn_trofeos.setVisibility(View.INVISIBLE);
            btn_inteligencias.setVisibility(View.INVISIBLE);
            relseleccionperfiles.setVisibility(View.VISIBLE);
            libro.setImageResource(R.drawable.menu_open0000);

        } else if (indexJuego > 0 && indexJuego < 7) {
            btn_intro.setVisibility(View.INVISIBLE);
            btn_menu.setVisibility(View.VISIBLE);
            if (perfilActual == null) {
                btn_trofeos.setVisibility(View.INVISIBLE);
            } else {
                btn_trofeos.setVisibility(View.VISIBLE);
            }
            btn_inteligencias.setVisibility(View.VISIBLE);
            relseleccionperfiles.setVisibility(View.INVISIBLE);
            libro.setImageResource(R.drawable.menu_book0000);
        } else if (indexJuego == 7) {
            btn_intro.setVisibility(View.INVISIBLE);
            btn_menu.setVisibility(View.VISIBLE);
            if (perfilActual == null) {
                btn_trofeos.setVisibility(View.INVISIBLE);
            } else {
                btn_trofeos.setVisibility(View.VISIBLE);
            }
            btn_inteligencias.setVisibility(View.INVISIBLE);
            relseleccionperfiles.setVisibility(View.INVISIBLE);
            libro.setImageResource(R.drawable.menu_close040);
        }

        Log.v("TestMenu", "menuOpen" + menuOpen);
        // menulibro is set up once the buttons exist. If the side menu was open before, it opens
        // again here without animation.
        menulibro.init(menu_juego, relTotal);
        if (menuOpen) {
            menulibro.openCloseMenuFast(true);
        }

        return view;
    }

    /**
     * Asks for the external storage write permission when it is not granted. The system delivers
     * the answer to the activity with request code 0.
     */
    private void checkPermissions() {
        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mainActivity
                    , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , 0
            );
        }
    }

    /**
     * Narrows the scroll window to exactly three rows, using the first row's width for every row.
     * For example, a 200 px row gives a 600 px window and a 200 px scroll step for
     * showNextListPerfiles.
     */
    private void adjustSizeScroll() {
        Log.v("Scroll", "adjustSizeScroll");
        RelativeLayout relChild = (RelativeLayout) inflatePerfiles.getChildAt(0);
        sizeScrollItem = relChild.getWidth();
        Log.v("Scroll", "sizeScrollItem= " + sizeScrollItem);
        Log.v("Scroll", "scrollPerfiles.getLayoutParams().width= " + scrollPerfiles.getLayoutParams().width);
        scrollPerfiles.getLayoutParams().width = (sizeScrollItem * 3);
        Log.v("Scroll", "scrollPerfiles.getLayoutParams().width= " + scrollPerfiles.getLayoutParams().width);

    }

    /**
     * Rebuilds the profile strip from listPerfiles and scrolls back to the first row. An empty
     * list gets one new-profile row; otherwise there is one row per child, with the name, a photo
     * or a placeholder, and a radio image that shows the selection.
     */
    private void inflatePerfiles() {
        indexListPerfiles = 0;
        inflatePerfiles.removeAllViews();
        scrollPerfiles.smoothScrollTo(0, 0);
        // With no profiles, neither arrow is needed.
        if (listPerfiles.size() == 0) {
            btn_right_perfiles.setVisibility(View.INVISIBLE);
            btn_left_perfiles.setVisibility(View.INVISIBLE);
            LayoutInflater inflater = (LayoutInflater) mainActivity
                    .getSystemService(mainActivity.LAYOUT_INFLATER_SERVICE);
            final RelativeLayout relChild = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_libro3_menu_inflate_noperfil, inflatePerfiles, false);
            TextView textnuevoperfil = (TextView) relChild.findViewById(R.id.textnuevoperfil);
            textnuevoperfil.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
            relChild.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mainActivity.setPerfilEditar(null);
                    // Only registered users reach the profile editor; everyone else gets the
                    // registration popup.
                    if (mainActivity.getDataManager().isRegisteredUser()) {
                        mainActivity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_content, new Fragment_Menu_Perfiles_Editar2()).commit();

                    } else {
                        inflatePopupRegistro(true);
                    }
                }
            });
            inflatePerfiles.addView(relChild);
        } else {
            // Arrows appear only when there are more than three profiles. The window starts at the
            // first row, so only the right arrow shows at first.
            if (listPerfiles.size() <= 3) {
                btn_right_perfiles.setVisibility(View.INVISIBLE);
                btn_left_perfiles.setVisibility(View.INVISIBLE);

            } else {
                btn_right_perfiles.setVisibility(View.VISIBLE);
                btn_left_perfiles.setVisibility(View.INVISIBLE);

            }
            LayoutInflater inflater = (LayoutInflater) mainActivity
                    .getSystemService(mainActivity.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < listPerfiles.size(); i++) {

                // This final local copy shadows the field perfilActual, so each click listener
                // captures its own child.
                final Child perfilActual = listPerfiles.get(i);
                final RelativeLayout relChild = (RelativeLayout) inflater.inflate(
                        R.layout.fragment_libro3_menu_inflate_perfil, inflatePerfiles, false);
                // Ids from 10000 upward give each row its own view id. The tag set below carries
                // the child's id, which setAllOtherPerfilesUnselect matches against.
                relChild.setId(10000 + i);
                OutlineTextViewFitStroke nombre = (OutlineTextViewFitStroke) relChild
                        .findViewById(R.id.nombre);
                nombre.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
                nombre.setText(listPerfiles.get(i).getTx_nombre_hijo());
                final ImageView foto = (ImageView) relChild.findViewById(R.id.foto);
                final ImageView fondoFoto = (ImageView) relChild.findViewById(R.id.fondoperfilfoto);

                // An empty photo path leaves the placeholder image in the background view.
                // Otherwise the file is decoded at full size into the photo view, and that view is
                // made visible.
                if (TextUtils.isEmpty(listPerfiles.get(i).getRecurso())) {
                    fondoFoto.setImageResource(R.drawable.menu_perfiles_ic_imagen);
                } else {
                    foto.setImageBitmap(BitmapFactory.decodeFile(listPerfiles.get(i).getRecurso()));
                    foto.setVisibility(View.VISIBLE);
                }
                final ImageView itemSelected = (ImageView) relChild.findViewById(R.id.imageselected);
                if (perfilActual.isSelected()) {
                    itemSelected
                            .setImageResource(R.drawable.menu_perfiles_editar_radio_button_selected);


                }
                relChild.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a row that is already selected does nothing. Otherwise the row
                        // becomes selected, and every other child and row is cleared.
                        if (!perfilActual.isSelected()) {
                            itemSelected
                                    .setImageResource(R.drawable.menu_perfiles_editar_radio_button_selected);
                            perfilActual.setSelected(true);

                            setAllOtherPerfilesUnselect(perfilActual);
                        }

                    }
                });
                // The tag must be the child id as a string, because setAllOtherPerfilesUnselect
                // compares it with the selected child's id.
                relChild.setTag("" + perfilActual.getId());
                inflatePerfiles.addView(relChild);
            }
        }
    }

    /**
     * Moves the three-row window one row and updates the arrows. With 5 profiles, pressing right
     * twice brings indexListPerfiles to 2; since 2 + 3 == 5, the right arrow hides. Pressing left
     * back to 0 hides the left arrow.
     */
    private void showNextListPerfiles(boolean next) {
        Log.v("Scroll", "Scroll width= " + scrollPerfiles.getWidth());
        if (next) {
            indexListPerfiles++;
            if (indexListPerfiles + 3 == listPerfiles.size()) {
                btn_right_perfiles.setVisibility(View.INVISIBLE);
            }
            btn_left_perfiles.setVisibility(View.VISIBLE);

            // Scrolls by one row width from the current offset, so the step depends on
            // sizeScrollItem having been measured.
            scrollPerfiles.smoothScrollTo(scrollPerfiles.getScrollX() + sizeScrollItem, 0);
        } else {
            indexListPerfiles--;
            if (indexListPerfiles == 0) {
                btn_left_perfiles.setVisibility(View.INVISIBLE);
            }
            btn_right_perfiles.setVisibility(View.VISIBLE);
            scrollPerfiles.smoothScrollTo(scrollPerfiles.getScrollX() - sizeScrollItem, 0);
        }

    }

    /**
     * Clears the selection on every other child, compared by reference, and resets the radio image
     * on each row whose tag differs from the selected child's id. It then saves the user so the
     * new selection persists.
     */
    private void setAllOtherPerfilesUnselect(Child perfilSelect) {
        Log.v("PerfilTag", "setAllOtherPerfilesUnselect");
        for (Child perfil : listPerfiles) {
            Log.v("PerfilTag", "PerfilTag perfil id = " + perfil.getId());
            if (perfilSelect != perfil) {
                perfil.setSelected(false);
            } else {
                Log.v("PerfilTag", "perfilSelect==perfil ");
            }

        }
        for (int i = 0; i < inflatePerfiles.getChildCount(); i++) {
            RelativeLayout relChild = (RelativeLayout) inflatePerfiles.getChildAt(i);
            Log.v("PerfilTag", "PerfilTag layout= " + relChild.getTag());
            // Tags are compared as strings, so the empty new-profile row would need a tag here;
            // only child rows exist whenever this runs.
            if (((String) relChild.getTag()).compareTo("" + perfilSelect.getId()) != 0) {
                ((ImageView) relChild.findViewById(R.id.imageselected))
                        .setImageResource(R.drawable.menu_perfiles_editar_radio_button_normal);
            }

        }
        // Saving the whole user stores every child's selected flag at once.
        mainActivity.getDataManager().updateUsuari(usuari);
    }

    /**
     * Opens the game directly when media volume is at least 30 % of the maximum; otherwise it
     * shows the sound popup first. For example, volume 4 of 15 gives 26.7 % and the popup, while 5
     * of 15 gives 33.3 % and the game. When the maximum is 0, neither happens and the tap has no
     * effect.
     */
    private void checkSoundLow(final int typeError, final Fragment frag) {
        AudioManager audioManager = (AudioManager) mainActivity
                .getSystemService(mainActivity.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (maxVolume > 0) {
            // Float division keeps the fraction: with integers, 4 * 100 / 15 would drop the
            // fractional part.
            float porcentVolume = (float) currentVolume * 100 / (float) maxVolume;
            if (porcentVolume < 30) {
                inflatePopupSonido(typeError, frag);
            } else {
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, frag).commit();
            }

        }
    }

    /**
     * Runs once after the first layout.
     */
    public void finishSplash() {
        Log.v("ManoHome", "finishSplash");
        deletePreviousFragments();
    }

    public ImageView getBtn_home() {
        return btn_menu;
    }

    /**
     * Swipe threshold by screen class. Phones: hdpi or xhdpi 20 px, xxhdpi 40 px, xxxhdpi or
     * 560dpi 50 px. Tablets: xlarge 50 px, large 40 px. Any other case keeps the default of 20 px.
     */
    private void setInitialValues() {

        if (!AppUtils.isTablet) {
            if (AppUtils.isXhdpi || AppUtils.isHdpi) {
                qttPassGame = 20;
            } else if (AppUtils.isXxhdpi) {
                qttPassGame = 40;
            } else if (AppUtils.isXxxhdpi) {
                qttPassGame = 50;
            } else if (AppUtils.is560dpi) {
                qttPassGame = 50;
            }
        } else {
            if (AppUtils.isXLargeScreen) {
                qttPassGame = 50;
            } else if (AppUtils.isLargeScreen) {
                qttPassGame = 40;
            }
        }

    }

    /**
     * Opens the game for the current page. The page order is not numeric: page 3 opens Juego6,
     * page 4 opens Juego3 and page 6 opens Juego4, matching the background order in
     * getFondoByIndexJuego. Pages 1, 4 and 5 go through checkSoundLow, and pages 0 and 7 open
     * nothing.
     */
    private void makeSelectJoc() {
        switch (indexJuego) {
            case 1:

                // With sound on and the locucionJuego1 preference true (its default), game 1
                // starts with its intro fragment; otherwise it starts the game directly. Error
                // type 0 picks the "sound required" popup text.
                if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
                    if (AppUtils.prefsPuleva.getBoolean("locucionJuego1", true)) {
                        checkSoundLow(0, new Juego1_MaletaIntro());
                    } else {
                        checkSoundLow(0, new Juego1_LaMaleta());
                    }
                } else {
                    checkSoundLow(0, new Juego1_LaMaleta());
                }
                break;

            case 2:
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, new Juego2_Album()).commit();
                break;
            case 3:
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, new Juego6_SinMiedos()).commit();
                break;
            case 4:
                checkSoundLow(1, new Juego3_Telasabes());
                break;
            case 5:
                Fragment frag5 = new Juego5_Principal();
                Bundle bundle5 = new Bundle();
                // Game 5 gets the MusicON argument set to 1.
                bundle5.putInt("MusicON", 1);
                frag5.setArguments(bundle5);
                checkSoundLow(1, frag5);
                break;
            case 6:
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, new Juego4_Acrear()).commit();
                break;

        }
    }

    /**
     * Turns one page back (the finger moved right). Page 1 plays the opening frames backwards to
     * the cover, page 7 plays the closing frames backwards to page 6, and pages 2 to 6 play the
     * normal frames backwards. Each case starts the frame timer and both fades at once. After 1000
     * ms it stops the timer, decrements and saves indexJuego, and starts the next hint. Page 0, or
     * a turn already running, does nothing, and any exception here is swallowed.
     */
    private void swipeLeft() {
        Log.v("TestMenu", "swipeLeft indexJuego= " + indexJuego);
        try {
            if (indexJuego == 1 && !inAnimationLibro) {
                try {
                    controllerMano.cancelAnimation();
                } catch (Exception e) {
                }
                // Crossing the cover plays the open/close sound from the frame steps instead of
                // the page-turn sound.
                playSoundCerrarLibro = true;
                // controllerMenu is given the target page right away, while indexJuego changes
                // only when the delay ends.
                controllerMenu.makeTransition(indexJuego - 1);
                // A backward open animation starts at the last open frame and steps down toward
                // frame 0.
                indexPageLibroOpen = listLibroOpen.length - 1;
                directionLibro = 0;
                startStopLibroAnimation(true, true, false);
                // The isVisible check keeps the callback from changing state if the view was
                // destroyed during that second.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isVisible) {
                            indexJuego--;


                            mainActivity.getAppUtils().getSharedPreferences().edit()
                                    .putInt("indexJuego", indexJuego).commit();
                            startStopLibroAnimation(true, false, false);


                            if (indexJuego == 0) {
                                controllerMano.startAnimationManoPagina0Definitiva(false);
                            }
                        }
                    }
                }, 1000);
                // Called with the current page; getNextFondo pairs it with directionLibro 0 to
                // pick the previous page's background.
                startTransitionFondos(indexJuego);
                transitionButtons(indexJuego, indexJuego - 1);
            } else if (indexJuego == 7 && !inAnimationLibro) {
                try {
                    controllerMano.cancelAnimation();
                } catch (Exception e) {
                }
                fxSounds.playSoundNotReadyWithVolume(1, R.raw.pasar_pagina2, 50);
                controllerMenu.makeTransition(indexJuego - 1);
                // The backward close animation starts from the last closed frame.
                indexPageLibroClose = listLibroClose.length - 1;
                directionLibro = 0;
                startStopLibroAnimation(false, true, true);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isVisible) {
                            indexJuego--;

                            mainActivity.getAppUtils().getSharedPreferences().edit()
                                    .putInt("indexJuego", indexJuego).commit();
                            startStopLibroAnimation(false, false, true);


                            if (!mainActivity.getAppUtils().getSharedPreferences()
                                    .getBoolean("mano2", false)) {
                                mainActivity.getAppUtils().getSharedPreferences().edit()
                                        .putBoolean("mano2", true).commit();
                                controllerMano.startAnimationManoOtrasPaginas(true);
                            } else {
                                controllerMano.startAnimationManoOtrasPaginas(false);
                            }


                        }
                    }
                }, 1000);
                // Background and buttons fade back from the back cover to page 6.
                startTransitionFondos(indexJuego);
                transitionButtons(indexJuego, indexJuego - 1);
            } else if (indexJuego > 1 && !inAnimationLibro) {
                fxSounds.playSoundNotReadyWithVolume(1, R.raw.pasar_pagina2, 50);
                controllerMenu.makeTransition(indexJuego - 1);
                directionLibro = 0;
                // Normal page frames play from last to first on a backward turn.
                indexPageLibro = listLibroNormal.length - 1;
                startStopLibroAnimation(false, true, false);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isVisible) {
                            indexJuego--;
                            startStopLibroAnimation(false, false, false);


                            mainActivity.getAppUtils().getSharedPreferences().edit()
                                    .putInt("indexJuego", indexJuego).commit();
                            if (!mainActivity.getAppUtils().getSharedPreferences()
                                    .getBoolean("mano2", false)) {
                                mainActivity.getAppUtils().getSharedPreferences().edit()
                                        .putBoolean("mano2", true).commit();
                                controllerMano.startAnimationManoOtrasPaginas(true);
                            } else {
                                controllerMano.startAnimationManoOtrasPaginas(false);
                            }


                        }
                    }
                }, 1000);
                startTransitionFondos(indexJuego);
                transitionButtons(indexJuego, indexJuego - 1);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Turns one page forward (the finger moved left), mirroring swipeLeft. Page 0 plays the
     * opening frames, page 6 plays the closing frames to page 7, and pages 1 to 5 play the normal
     * frames. Page 7, or a turn already running, does nothing, and any exception here is
     * swallowed.
     */
    private void swipeRight() {
        Log.v("TestMenu", "swipeRight indexJuego= " + indexJuego);
        try {
            if (indexJuego == 0 && !inAnimationLibro) {
                try {
                    controllerMano.cancelAnimation();
                } catch (Exception e) {
                }
                fxSounds.playSoundNotReadyWithVolume(1, R.raw.pasar_pagina2, 50);
                controllerMenu.makeTransition(indexJuego + 1);
                // A forward open animation starts at frame 0 and steps up.
                indexPageLibroOpen = 0;
                directionLibro = 1;
                startStopLibroAnimation(true, true, false);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isVisible) {
                            indexJuego++;
                            Log.v("TestMenu", "swipeRight indexJuego final= " + indexJuego);

                            mainActivity.getAppUtils().getSharedPreferences().edit()
                                    .putInt("indexJuego", indexJuego).commit();
                            startStopLibroAnimation(true, false, false);

                            Log.v("TestMenu", "swipeRight indexJuego final 2= " + indexJuego);

                            if (indexJuego == 1 || indexJuego == 2 || indexJuego == 3
                                    || indexJuego == 4 || indexJuego == 5 || indexJuego == 6) {

                                if (!mainActivity.getAppUtils().getSharedPreferences()
                                        .getBoolean("mano2", false)) {
                                    mainActivity.getAppUtils().getSharedPreferences().edit()
                                            .putBoolean("mano2", true).commit();
                                    controllerMano.startAnimationManoOtrasPaginas(true);
                                } else {
                                    controllerMano.startAnimationManoOtrasPaginas(false);
                                }
                            }
                        }
                    }
                }, 1000);
                startTransitionFondos(indexJuego);
                transitionButtons(indexJuego, indexJuego + 1);
            } else if (indexJuego == 6 && !inAnimationLibro) {
                try {
                    controllerMano.cancelAnimation();
                } catch (Exception e) {
                }
                // Closing the book plays the open/close sound from the frame steps instead of the
                // page-turn sound.
                playSoundCerrarLibro = true;
                controllerMenu.makeTransition(indexJuego + 1);
                indexPageLibroClose = 0;
                directionLibro = 1;
                startStopLibroAnimation(false, true, true);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isVisible) {
                            indexJuego++;
                            Log.v("TestMenu", "swipeRight indexJuego final= " + indexJuego);

                            mainActivity.getAppUtils().getSharedPreferences().edit()
                                    .putInt("indexJuego", indexJuego).commit();
                            startStopLibroAnimation(false, false, true);

                            // Arriving on the back cover starts its own hint animation.
                            if (indexJuego == 7) {
                                controllerMano.startAnimationManoPagina0Inversa();
                            }
                            Log.v("TestMenu", "swipeRight indexJuego final 2= " + indexJuego);


                        }
                    }
                }, 1000);
                startTransitionFondos(indexJuego);
                transitionButtons(indexJuego, indexJuego + 1);
            } else if (indexJuego < 6 && !inAnimationLibro) {
                fxSounds.playSoundNotReadyWithVolume(1, R.raw.pasar_pagina2, 50);
                controllerMenu.makeTransition(indexJuego + 1);
                indexPageLibro = 0;
                directionLibro = 1;
                startStopLibroAnimation(false, true, false);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isVisible) {
                            indexJuego++;
                            Log.v("TestMenu", "swipeRight indexJuego final= " + indexJuego);


                            mainActivity.getAppUtils().getSharedPreferences().edit()
                                    .putInt("indexJuego", indexJuego).commit();
                            startStopLibroAnimation(false, false, false);
                            Log.v("TestMenu", "swipeRight indexJuego final 2= " + indexJuego);

                            if (indexJuego == 1 || indexJuego == 2 || indexJuego == 3
                                    || indexJuego == 4 || indexJuego == 5 || indexJuego == 6) {
                                if (!mainActivity.getAppUtils().getSharedPreferences()
                                        .getBoolean("mano2", false)) {
                                    mainActivity.getAppUtils().getSharedPreferences().edit()
                                            .putBoolean("mano2", true).commit();
                                    controllerMano.startAnimationManoOtrasPaginas(true);
                                } else {
                                    controllerMano.startAnimationManoOtrasPaginas(false);
                                }

                            }


                        }
                    }
                }, 1000);
                startTransitionFondos(indexJuego);
                transitionButtons(indexJuego, indexJuego + 1);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Starts or stops the frame timer and the flags that MyTimerTask reads. isOpen selects the
     * open sequence, isClose (when isOpen is false) the close sequence, and neither the normal
     * pages. A start creates a new Timer that ticks at once and then every 80 ms, or every 160 ms
     * when mainActivity.isAnimationLitle() is true; about 13 or 7 ticks fit before the 1000 ms
     * stop. A stop clears the flags and cancels the timer, so it must follow a start.
     */
    private void startStopLibroAnimation(boolean isOpen, boolean start, boolean isClose) {

        if (isOpen) {
            if (start) {
                inAnimationLibro = true;
                inAnimationLibroOpen = true;
                myTimer = new Timer();
                MyTimerTask myTimerTask = new MyTimerTask();
                if (!mainActivity.isAnimationLitle()) {
                    myTimer.schedule(myTimerTask, 0, 80);
                } else {
                    myTimer.schedule(myTimerTask, 0, 80 * 2);
                }

            } else {
                inAnimationLibro = false;
                inAnimationLibroOpen = false;
                myTimer.cancel();
                myTimer = null;
            }
        } else if (isClose) {
            if (start) {
                inAnimationLibro = true;
                inAnimationLibroClose = true;
                myTimer = new Timer();
                MyTimerTask myTimerTask = new MyTimerTask();
                if (!mainActivity.isAnimationLitle()) {
                    myTimer.schedule(myTimerTask, 0, 80);
                } else {
                    myTimer.schedule(myTimerTask, 0, 80 * 2);
                }
            } else {
                inAnimationLibro = false;
                inAnimationLibroClose = false;
                myTimer.cancel();
                myTimer = null;
            }
        } else {
            if (start) {
                inAnimationLibro = true;
                myTimer = new Timer();
                MyTimerTask myTimerTask = new MyTimerTask();
                if (!mainActivity.isAnimationLitle()) {
                    myTimer.schedule(myTimerTask, 0, 80);
                } else {
                    myTimer.schedule(myTimerTask, 0, 80 * 2);
                }
            } else {
                inAnimationLibro = false;
                myTimer.cancel();
                myTimer = null;
            }
        }

    }

    /**
     * Fades buttons only for the four transitions that change which buttons are visible: 0↔1
     * (intro and profile picker against menu, intelligences and trophies) and 6↔7 (intelligences).
     * Pages 1 to 6 share one button set, so other pairs such as 2→3 change nothing. Views fading
     * in are made VISIBLE at the start, and views fading out are hidden at the end.
     */
    private void transitionButtons(int beforeIndexJuego, int nowIndexJuego) {
        if (beforeIndexJuego == 0 && nowIndexJuego == 1) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(btn_menu, "Alpha", 0f, 1f).setDuration(
                    timeTransition);
            anim1.setInterpolator(new LinearInterpolator());
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(btn_intro, "Alpha", 1f, 0f).setDuration(
                    timeTransition);
            anim2.setInterpolator(new LinearInterpolator());
            // The profile picker fades out in half the time, 400 ms with the default duration.
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(relseleccionperfiles, "Alpha", 1f, 0f)
                    .setDuration(timeTransition / 2);
            anim3.setInterpolator(new LinearInterpolator());
            ObjectAnimator anim4 = ObjectAnimator.ofFloat(btn_inteligencias, "Alpha", 0f, 1f)
                    .setDuration(timeTransition);
            anim4.setInterpolator(new LinearInterpolator());
            // The trophies fade exists only when a profile is selected. The play chain below is
            // chosen on the same condition, so the null animator is never passed to the set.
            ObjectAnimator anim5 = null;
            if (perfilActual != null) {
                anim5 = ObjectAnimator.ofFloat(btn_trofeos, "Alpha", 0f, 1f).setDuration(
                        timeTransition);
                anim5.setInterpolator(new LinearInterpolator());
            }

            AnimatorSet animSet = new AnimatorSet();
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    if (perfilActual != null) {
                        btn_trofeos.setVisibility(View.VISIBLE);
                    }
                    btn_inteligencias.setVisibility(View.VISIBLE);
                    // The picker is forced visible for the fade and then hidden in onAnimationEnd.
                    if (relseleccionperfiles.getVisibility() == View.INVISIBLE) {
                        relseleccionperfiles.setVisibility(View.VISIBLE);
                    }
                    btn_menu.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once faded out, the intro button and the profile picker are hidden so they
                    // take no taps.
                    btn_intro.setVisibility(View.INVISIBLE);
                    relseleccionperfiles.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            if (perfilActual != null) {
                animSet.play(anim1).with(anim2).with(anim5).with(anim3).with(anim4);
            } else {
                animSet.play(anim1).with(anim2).with(anim3).with(anim4);
            }

            animSet.start();
        } else if (beforeIndexJuego == 1 && nowIndexJuego == 0) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(btn_menu, "Alpha", 1f, 0f).setDuration(
                    timeTransition);
            anim1.setInterpolator(new LinearInterpolator());
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(btn_intro, "Alpha", 0f, 1f).setDuration(
                    timeTransition);
            anim2.setInterpolator(new LinearInterpolator());
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(relseleccionperfiles, "Alpha", 0f, 1f)
                    .setDuration(timeTransition);
            anim3.setInterpolator(new LinearInterpolator());
            ObjectAnimator anim4 = ObjectAnimator.ofFloat(btn_inteligencias, "Alpha", 1f, 0f)
                    .setDuration(timeTransition);
            anim4.setInterpolator(new LinearInterpolator());
            ObjectAnimator anim5 = null;
            if (perfilActual != null) {
                anim5 = ObjectAnimator.ofFloat(btn_trofeos, "Alpha", 1f, 0f).setDuration(
                        timeTransition);
                anim5.setInterpolator(new LinearInterpolator());
            }

            AnimatorSet animSet = new AnimatorSet();
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    btn_intro.setVisibility(View.VISIBLE);
                    if (relseleccionperfiles.getVisibility() == View.INVISIBLE) {
                        relseleccionperfiles.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Buttons that faded to alpha 0 become INVISIBLE, so they no longer take taps
                    // on the cover.
                    if (perfilActual != null) {
                        btn_trofeos.setVisibility(View.INVISIBLE);
                    }
                    btn_inteligencias.setVisibility(View.INVISIBLE);
                    btn_menu.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            if (perfilActual != null) {
                animSet.play(anim1).with(anim2).with(anim5).with(anim3).with(anim4);
            } else {
                animSet.play(anim1).with(anim2).with(anim3).with(anim4);
            }

            animSet.start();
        } else if (beforeIndexJuego == 6 && nowIndexJuego == 7) {
            ObjectAnimator anim4 = ObjectAnimator.ofFloat(btn_inteligencias, "Alpha", 1f, 0f)
                    .setDuration(timeTransition);
            anim4.setInterpolator(new LinearInterpolator());
            AnimatorSet animSet = new AnimatorSet();
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    btn_inteligencias.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animSet.play(anim4);
            animSet.start();
        } else if (beforeIndexJuego == 7 && nowIndexJuego == 6) {
            ObjectAnimator anim4 = ObjectAnimator.ofFloat(btn_inteligencias, "Alpha", 0f, 1f)
                    .setDuration(timeTransition);
            anim4.setInterpolator(new LinearInterpolator());

            AnimatorSet animSet = new AnimatorSet();
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    btn_inteligencias.setVisibility(View.VISIBLE);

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
            animSet.play(anim4);
            animSet.start();

        }

    }

    /**
     * Crossfades from fondo1 to fondo2, which holds the target page's background. At the end, that
     * image is copied into fondo1 at full alpha and fondo2 is emptied, so fondo1 holds the current
     * background between turns. For example, a forward turn from page 2 loads menu_juego6_fondo,
     * the image getFondoByIndexJuego returns for page 3.
     */
    private void startTransitionFondos(final int indexJuegoTransition) {
        fondo2.setImageResource(getNextFondo(indexJuegoTransition));
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(fondo2, "Alpha", 0f, 1f).setDuration(
                timeTransition);
        anim1.setInterpolator(new LinearInterpolator());
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(fondo1, "Alpha", 1f, 0f).setDuration(
                timeTransition);
        anim2.setInterpolator(new LinearInterpolator());

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                fondo2.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fondo1.setImageResource(getNextFondo(indexJuegoTransition));
                // A zero-duration animator resets fondo1's alpha to 1 after the fade left it at 0.
                ObjectAnimator animAlpha1 = ObjectAnimator.ofFloat(fondo1, "Alpha", 0f, 1f)
                        .setDuration(0);
                animAlpha1.setInterpolator(new LinearInterpolator());
                animAlpha1.start();
                fondo2.setImageBitmap(null);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animSet.play(anim1).with(anim2);

        animSet.start();
    }

    /**
     * Background for the current page; pages 0 and 7 share the balloons image. Any other index
     * returns 0.
     */
    private int getFondoByIndexJuego() {
        switch (indexJuego) {
            case 0:
                return R.drawable.fondo_globos;
            case 1:
                return R.drawable.menu_juego1_fondo;
            case 2:
                return R.drawable.menu_juego2_fondo;
            case 3:
                return R.drawable.menu_juego6_fondo;
            case 4:
                return R.drawable.menu_juego3_fondo;
            case 5:
                return R.drawable.menu_juego5_fondo;
            case 6:
                return R.drawable.menu_juego4_fondo;
            case 7:
                return R.drawable.fondo_globos;

        }
        return 0;
    }

    /**
     * Returns the background of the page one step from the given page in directionLibro. With
     * direction 1, getNextFondo(i) equals getFondoByIndexJuego(i + 1); with direction 0 it equals
     * getFondoByIndexJuego(i - 1). The parameter shadows the field, and an index outside the table
     * returns 0.
     */
    private int getNextFondo(int indexJuego) {
        if (directionLibro == 1) {
            switch (indexJuego) {
                case 0:
                    return R.drawable.menu_juego1_fondo;
                case 1:
                    return R.drawable.menu_juego2_fondo;
                case 2:
                    return R.drawable.menu_juego6_fondo;
                case 3:
                    return R.drawable.menu_juego3_fondo;
                case 4:
                    return R.drawable.menu_juego5_fondo;
                case 5:
                    return R.drawable.menu_juego4_fondo;
                case 6:
                    return R.drawable.fondo_globos;

            }
        } else {
            switch (indexJuego) {
                case 1:
                    return R.drawable.fondo_globos;
                case 2:
                    return R.drawable.menu_juego1_fondo;
                case 3:
                    return R.drawable.menu_juego2_fondo;
                case 4:
                    return R.drawable.menu_juego6_fondo;
                case 5:
                    return R.drawable.menu_juego3_fondo;
                case 6:
                    return R.drawable.menu_juego5_fondo;
                case 7:
                    return R.drawable.menu_juego4_fondo;
            }
        }
        return 0;
    }

    /**
     * Returns true only when the PrimerHijo flag is set and the popup has not yet been shown. In
     * that case it also shows the other-apps popup as a side effect.
     */
    private boolean checkPrimerHijo() {
        if (mainActivity.getAppUtils().getSharedPreferences()
                .getBoolean("PrimerHijo", false)) {
            if (!mainActivity.getAppUtils().getSharedPreferences()
                    .getBoolean("PrimerHijoShowPopup", false)) {
                inflatePopupOtrasApps();
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the other-apps popup on the root layout. PrimerHijoShowPopup is stored first, so
     * checkPrimerHijo returns true only once. The two app rows open an external store page through
     * a VIEW intent, and failures such as no app to handle it are ignored; only the exit button
     * removes the popup.
     */
    public void inflatePopupOtrasApps() {
        mainActivity.setInHome(false);
        mainActivity.getAppUtils().getSharedPreferences().edit()
                .putBoolean("PrimerHijoShowPopup", true).commit();
        LayoutInflater inflater = (LayoutInflater) mainActivity
                .getSystemService(mainActivity.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout popupRegistro = (RelativeLayout) inflater.inflate(
                R.layout.popup_otras_apps, relTotalApp, false);

        TextView textAlerta = (TextView) popupRegistro.findViewById(R.id.textAlerta);
        textAlerta.setTypeface(mainActivity.getAppUtils().getTipoAller());

        TextView textApp1recomentado = (TextView) popupRegistro
                .findViewById(R.id.textApp1recomentado);
        textApp1recomentado.setTypeface(mainActivity.getAppUtils().getTipoAller());

        TextView textApp1 = (TextView) popupRegistro.findViewById(R.id.textApp1);
        textApp1.setTypeface(mainActivity.getAppUtils().getTipoAller());

        TextView textApp2recomentado = (TextView) popupRegistro
                .findViewById(R.id.textApp2recomentado);
        textApp2recomentado.setTypeface(mainActivity.getAppUtils().getTipoAller());

        TextView textApp2 = (TextView) popupRegistro.findViewById(R.id.textApp2);
        textApp2.setTypeface(mainActivity.getAppUtils().getTipoAller());

        ImageView btn_salir = (ImageView) popupRegistro.findViewById(R.id.btn_salir);
        btn_salir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.setInHome(true);
                relTotalApp.removeView(popupRegistro);
                // Popups are removed from the root layout and their drawables unbound, so closing
                // one leaves nothing behind when this fragment later goes away.
                AppUtils.unbindDrawables(popupRegistro);
            }
        });

        RelativeLayout relbtnapp1 = (RelativeLayout) popupRegistro.findViewById(R.id.relbtnapp1);
        relbtnapp1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.setInHome(true);
                try {
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.grandesretos1"));
                    mainActivity.startActivity(i);
                } catch (Exception e) {

                }

            }
        });

        RelativeLayout relbtnapp2 = (RelativeLayout) popupRegistro.findViewById(R.id.relbtnapp2);
        relbtnapp2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.setInHome(true);
                try {
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.grandesretos3"));
                    mainActivity.startActivity(i);
                } catch (Exception e) {

                }

            }
        });
        relTotalApp.addView(popupRegistro);
    }

    /**
     * Picks one of two popups using AppUtils.getRandom(1, 2); any value other than 1 or 2 shows
     * nothing.
     */
    private void showPopupsRegistro() {

        Log.v("Popup", "showPopupsRegistro");
        int typePopup = AppUtils.getRandom(1, 2);
        switch (typePopup) {
            case 1:
                inflatePopupRegistro(true);
                break;

            case 2:
                inflatePopupPremioPacks();
                break;
        }
    }

    /**
     * Shows the registration prompt with a translucent black backdrop. The register button
     * replaces this menu with the access fragment, passing accesotipo 1.
     */
    @SuppressLint("NewApi")
    public void inflatePopupRegistro(boolean isPromo) {
        mainActivity.setInHome(false);
        mainActivity.setVisibilityBarraButtons();
        LayoutInflater inflater = (LayoutInflater) mainActivity
                .getSystemService(mainActivity.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout popupRegistro = (RelativeLayout) inflater.inflate(
                R.layout.popup_noregistrado, relTotalApp, false);
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            popupRegistro.setBackground(null);
        } else {
            popupRegistro.setBackgroundDrawable(null);
        }
        // An alpha of 80 out of 255 gives a black backdrop at about 31 % opacity.
        popupRegistro.setBackgroundColor(Color.argb(80, 0, 0, 0));
        TextView texto = (TextView) popupRegistro.findViewById(R.id.textAlerta);
        texto.setTypeface(mainActivity.getAppUtils().getTipoAller());
        texto.setText(mainActivity
                .getString(R.string.general_popup_registro_texto)
                .toUpperCase(Locale.getDefault()));
        ImageView btn_salir = (ImageView) popupRegistro.findViewById(R.id.btn_salir);
        btn_salir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.setInHome(true);
                relTotalApp.removeView(popupRegistro);
                AppUtils.unbindDrawables(popupRegistro);
            }
        });
        ImageView btn_acceso = (ImageView) popupRegistro.findViewById(R.id.btn_registrarse);
        btn_acceso.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.trackEventAppsCategoria("", "Popup_Registro", "Popup_Registro");
                Fragment_Menu_Inicio_Acceso frag = new Fragment_Menu_Inicio_Acceso();
                Bundle bundle = new Bundle();
                bundle.putInt("accesotipo", 1);
                frag.setArguments(bundle);
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, frag).commit();
                // The popup sits outside the fragment container, so it has to be removed by hand
                // after the transaction.
                relTotalApp.removeView(popupRegistro);
                AppUtils.unbindDrawables(popupRegistro);
            }
        });

        relTotalApp.addView(popupRegistro);

    }

    /**
     * Uses the same texts and buttons as the registration popup but a different layout. Here the
     * access fragment is added on top and pushed onto the back stack as "menu", so going back
     * returns to this menu without rebuilding it.
     */
    public void inflatePopupPremioPacks() {
        mainActivity.setInHome(false);
        LayoutInflater inflater = (LayoutInflater) mainActivity
                .getSystemService(mainActivity.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout popupRegistro = (RelativeLayout) inflater.inflate(
                R.layout.popup_premio_pack, relTotalApp, false);
        TextView texto = (TextView) popupRegistro.findViewById(R.id.textAlerta);
        texto.setTypeface(mainActivity.getAppUtils().getTipoAller());
        texto.setText(mainActivity
                .getString(R.string.general_popup_registro_texto)
                .toUpperCase(Locale.getDefault()));
        ImageView btn_salir = (ImageView) popupRegistro.findViewById(R.id.btn_salir);
        btn_salir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.setInHome(true);
                relTotalApp.removeView(popupRegistro);
                AppUtils.unbindDrawables(popupRegistro);
            }
        });
        ImageView btn_acceso = (ImageView) popupRegistro.findViewById(R.id.btn_registrarse);
        btn_acceso.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.trackEventAppsCategoria("", "Popup_Registro", "Popup_Registro");
                Fragment_Menu_Inicio_Acceso frag = new Fragment_Menu_Inicio_Acceso();
                Bundle bundle = new Bundle();
                bundle.putInt("accesotipo", 1);
                frag.setArguments(bundle);
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_content, frag).addToBackStack("menu").commit();
                relTotalApp.removeView(popupRegistro);
                AppUtils.unbindDrawables(popupRegistro);
            }
        });

        relTotalApp.addView(popupRegistro);

    }

    /**
     * Warns about low volume before a game. Type 0 uses the "required" text and any other type the
     * "need" text. OK still opens the game fragment; exit just closes the popup and stays on the
     * menu.
     */
    void inflatePopupSonido(int typeError, final Fragment frag) {
        mainActivity.setInHome(false);
        LayoutInflater inflater = (LayoutInflater) mainActivity
                .getSystemService(mainActivity.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout popupRegistro = (RelativeLayout) inflater.inflate(
                R.layout.popup_alerta_sonido, relTotalApp, false);
        TextView texto = (TextView) popupRegistro.findViewById(R.id.textAlerta);
        texto.setTypeface(mainActivity.getAppUtils().getTipoAller());
        if (typeError == 0) {
            texto.setText(mainActivity
                    .getString(R.string.popup_sonido_required)
                    .toUpperCase(Locale.getDefault()));
        } else {
            texto.setText(mainActivity
                    .getString(R.string.popup_sonido_need)
                    .toUpperCase(Locale.getDefault()));
        }
        ImageView btn_salir = (ImageView) popupRegistro.findViewById(R.id.btn_salir);
        btn_salir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.setInHome(true);
                relTotalApp.removeView(popupRegistro);
                AppUtils.unbindDrawables(popupRegistro);
            }
        });
        ImageView btn_acceso = (ImageView) popupRegistro.findViewById(R.id.btn_ok);
        btn_acceso.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, frag).commit();
                relTotalApp.removeView(popupRegistro);
                AppUtils.unbindDrawables(popupRegistro);
            }
        });

        relTotalApp.addView(popupRegistro);

    }

    /**
     * Reloads the user, the profile list and the selected profile from the data manager. It then
     * sets the button visibility for the current page and rebuilds the profile rows. With no user,
     * the earlier list and selection stay as they were, and the book image is left as it is.
     */
    public void updateData() {
        usuari = mainActivity.getDataManager().getUsuari();
        if (usuari != null) {
            listPerfiles = usuari.getListChildren();
            perfilActual = mainActivity.getDataManager().getPerfilSelected();
        }
        if (indexJuego == 0) {
            btn_intro.setVisibility(View.VISIBLE);
            btn_menu.setVisibility(View.INVISIBLE);
            btn_trofeos.setVisibility(View.INVISIBLE);
            btn_inteligencias.setVisibility(View.INVISIBLE);
            relseleccionperfiles.setVisibility(View.VISIBLE);
        } else if (indexJuego > 0 && indexJuego < 7) {
            btn_intro.setVisibility(View.INVISIBLE);
            btn_menu.setVisibility(View.VISIBLE);
            if (perfilActual == null) {
                btn_trofeos.setVisibility(View.INVISIBLE);
            } else {
                btn_trofeos.setVisibility(View.VISIBLE);
            }
            btn_inteligencias.setVisibility(View.VISIBLE);
            relseleccionperfiles.setVisibility(View.INVISIBLE);
        } else if (indexJuego == 7) {
            btn_intro.setVisibility(View.INVISIBLE);
            btn_menu.setVisibility(View.VISIBLE);
            if (perfilActual == null) {
                btn_trofeos.setVisibility(View.INVISIBLE);
            } else {
                btn_trofeos.setVisibility(View.VISIBLE);
            }
            btn_inteligencias.setVisibility(View.INVISIBLE);
            relseleccionperfiles.setVisibility(View.INVISIBLE);
        }
        inflatePerfiles();
    }

    /**
     * Refreshes the data, then, when the manager holds more than one fragment, removes the
     * onboarding, tutorial and other menu fragments left behind, keeping this menu and any other
     * fragment type. All removals go in a single transaction.
     */
    public void deletePreviousFragments() {
        updateData();
        Log.v("Fragments", "deletePreviousFragments");
        List<Fragment> listFragment = mainActivity.getSupportFragmentManager().getFragments();
        if (listFragment != null && listFragment.size() > 1) {
            Log.v("Fragments", "deletePreviousFragments size= " + listFragment.size());
            FragmentTransaction fragmento = mainActivity.getSupportFragmentManager()
                    .beginTransaction();
            for (Fragment f : listFragment) {
                try {
                    Log.v("Fragments", "f= " + f.toString());
                } catch (Exception e) {
                }
                if (f instanceof Fragment_Menu_Inicio_1 || f instanceof Fragment_Menu_Inicio_2
                        || f instanceof Fragment_Menu_Inicio_3 || f instanceof Fragment_Menu_Inicio_4
                        || f instanceof Fragment_Tutorial) {
                    Log.v("Fragments", "remove");
                    fragmento.remove(f);
                } else if (f instanceof Fragment_Menu_Inicio_Acceso
                        || f instanceof Fragment_Menu_Perfiles
                        || f instanceof Fragment_Menu_Perfiles_Editar2
                        || f instanceof Fragment_Menu_BeneficiosNou
                        || f instanceof Fragment_Menu_Promociones || f instanceof Fragment_Menu_Biblioteca
                        || f instanceof Fragment_Menu_Trofeos) {
                    Log.v("Fragments", "remove otros ");
                    fragmento.remove(f);
                } else if (f instanceof Fragment_Menu_Juegos) {
                    Log.v("Fragments", "Fragment_Menu_Juegos");
                }
            }

            // commitAllowingStateLoss commits even if the activity state has already been saved,
            // where commit() would throw.
            fragmento.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the intelligences popup for the current game page with the matching icon row. The
     * progress button leads registered users to the arithmetic check, and anyone else to the
     * registration popup.
     */
    private void showPopupInteligencias() {
        mainActivity.trackPage("Home_IntelegienciasMultiples");
        mainActivity.setInHome(false);
        if (indexJuego > 0 && indexJuego < 7) {
            LayoutInflater inflater = (LayoutInflater) mainActivity
                    .getSystemService(mainActivity.LAYOUT_INFLATER_SERVICE);
            final RelativeLayout popupRegistro = (RelativeLayout) inflater.inflate(
                    R.layout.popup_inteligencias, relTotalApp, false);
            ImageView btn_salir = (ImageView) popupRegistro.findViewById(R.id.btn_salir);
            btn_salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainActivity.setInHome(true);
                    relTotalApp.removeView(popupRegistro);
                    AppUtils.unbindDrawables(popupRegistro);
                }
            });
            ImageView btn_progresso = (ImageView) popupRegistro.findViewById(R.id.btn_progresso);
            btn_progresso.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The intelligences popup is removed in both branches, after the next popup is
                    // added.
                    if (mainActivity.getDataManager().isRegisteredUser()) {
                        showPopupInteligenciasProgreso();
                    } else {
                        inflatePopupRegistro(true);
                    }
                    relTotalApp.removeView(popupRegistro);
                    AppUtils.unbindDrawables(popupRegistro);
                }
            });
            RelativeLayout rel1 = (RelativeLayout) popupRegistro.findViewById(R.id.rel1inteligencias);
            RelativeLayout rel2 = (RelativeLayout) popupRegistro.findViewById(R.id.rel2inteligencias);
            RelativeLayout rel3 = (RelativeLayout) popupRegistro.findViewById(R.id.rel3inteligencias);
            RelativeLayout rel4 = (RelativeLayout) popupRegistro.findViewById(R.id.rel4inteligencias);
            RelativeLayout rel5 = (RelativeLayout) popupRegistro.findViewById(R.id.rel5inteligencias);
            RelativeLayout rel6 = (RelativeLayout) popupRegistro.findViewById(R.id.rel6inteligencias);

            // Pages 1 and 4 use the five-icon row, pages 2, 3 and 5 the six-icon row, and page 6
            // the four-icon row. Each branch sets that row's icons and makes only that row
            // visible.
            if (indexJuego == 1) {
                ((ImageView) popupRegistro.findViewById(R.id.intel5primera)).setImageResource(R.drawable.popup_inteligencias_ic_logico);
                ((ImageView) popupRegistro.findViewById(R.id.intel5segona)).setImageResource(R.drawable.popup_inteligencias_ic_intrapersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel5tercera)).setImageResource(R.drawable.popup_inteligencias_ic_interpersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel5quarta)).setImageResource(R.drawable.popup_inteligencias_ic_corporal);
                ((ImageView) popupRegistro.findViewById(R.id.intel5quinta)).setImageResource(R.drawable.popup_inteligencias_ic_visual);
                rel5.setVisibility(View.VISIBLE);
            } else if (indexJuego == 2) {
                ((ImageView) popupRegistro.findViewById(R.id.intel6primera)).setImageResource(R.drawable.popup_inteligencias_ic_logico);
                ((ImageView) popupRegistro.findViewById(R.id.intel6segona)).setImageResource(R.drawable.popup_inteligencias_ic_intrapersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6tercera)).setImageResource(R.drawable.popup_inteligencias_ic_interpersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6quarta)).setImageResource(R.drawable.popup_inteligencias_ic_verbal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6quinta)).setImageResource(R.drawable.popup_inteligencias_ic_corporal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6sexta)).setImageResource(R.drawable.popup_inteligencias_ic_visual);
                rel6.setVisibility(View.VISIBLE);
            } else if (indexJuego == 3) {
                ((ImageView) popupRegistro.findViewById(R.id.intel6primera)).setImageResource(R.drawable.popup_inteligencias_ic_logico);
                ((ImageView) popupRegistro.findViewById(R.id.intel6segona)).setImageResource(R.drawable.popup_inteligencias_ic_intrapersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6tercera)).setImageResource(R.drawable.popup_inteligencias_ic_interpersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6quarta)).setImageResource(R.drawable.popup_inteligencias_ic_verbal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6quinta)).setImageResource(R.drawable.popup_inteligencias_ic_corporal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6sexta)).setImageResource(R.drawable.popup_inteligencias_ic_visual);
                rel6.setVisibility(View.VISIBLE);
            } else if (indexJuego == 4) {
                ((ImageView) popupRegistro.findViewById(R.id.intel5primera)).setImageResource(R.drawable.popup_inteligencias_ic_logico);
                ((ImageView) popupRegistro.findViewById(R.id.intel5segona)).setImageResource(R.drawable.popup_inteligencias_ic_interpersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel5tercera)).setImageResource(R.drawable.popup_inteligencias_ic_verbal);
                ((ImageView) popupRegistro.findViewById(R.id.intel5quarta)).setImageResource(R.drawable.popup_inteligencias_ic_visual);
                ((ImageView) popupRegistro.findViewById(R.id.intel5quinta)).setImageResource(R.drawable.popup_inteligencias_ic_corporal);
                rel5.setVisibility(View.VISIBLE);
            } else if (indexJuego == 5) {
                ((ImageView) popupRegistro.findViewById(R.id.intel6primera)).setImageResource(R.drawable.popup_inteligencias_ic_naturalista);
                ((ImageView) popupRegistro.findViewById(R.id.intel6segona)).setImageResource(R.drawable.popup_inteligencias_ic_verbal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6tercera)).setImageResource(R.drawable.popup_inteligencias_ic_interpersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6quarta)).setImageResource(R.drawable.popup_inteligencias_ic_intrapersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6quinta)).setImageResource(R.drawable.popup_inteligencias_ic_corporal);
                ((ImageView) popupRegistro.findViewById(R.id.intel6sexta)).setImageResource(R.drawable.popup_inteligencias_ic_visual);
                rel6.setVisibility(View.VISIBLE);
            } else if (indexJuego == 6) {
                ((ImageView) popupRegistro.findViewById(R.id.intel4primera)).setImageResource(R.drawable.popup_inteligencias_ic_interpersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel4segona)).setImageResource(R.drawable.popup_inteligencias_ic_intrapersonal);
                ((ImageView) popupRegistro.findViewById(R.id.intel4tercera)).setImageResource(R.drawable.popup_inteligencias_ic_visual);
                ((ImageView) popupRegistro.findViewById(R.id.intel4quarta)).setImageResource(R.drawable.popup_inteligencias_ic_corporal);
                rel4.setVisibility(View.VISIBLE);
            }
            relTotalApp.addView(popupRegistro);
        }
    }

    /**
     * Checks the user before opening the intelligences report: two numbers from
     * AppUtils.getRandom(1, 10) are shown, and Fragment_Menu_BeneficiosNou opens only when their
     * sum is typed. For example, with 3 and 7 shown, typing 10 passes, while 9 or text that is not
     * a number shows the incorrect-number message. The Done key and the progress button both check
     * the answer, and the numbers stay the same while the popup is open.
     */
    private void showPopupInteligenciasProgreso() {
        LayoutInflater inflater = (LayoutInflater) mainActivity
                .getSystemService(mainActivity.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout popupRegistro = (RelativeLayout) inflater.inflate(
                R.layout.popup_pregunta_inteligencias, relTotalApp, false);
        final int numero1 = AppUtils.getRandom(1, 10);
        final int numero2 = AppUtils.getRandom(1, 10);
        final int numeroCorrecto = numero1 + numero2;
        final TextView texto = (TextView) popupRegistro.findViewById(R.id.textAlerta);
        texto.setTypeface(mainActivity.getAppUtils().getTipoAller());
        // The prompt text starts dark blue; on the Done key a wrong answer turns it red.
        texto.setTextColor(Color.argb(255, 34, 82, 159));
        TextView numeromas = (TextView) popupRegistro.findViewById(R.id.numeromas);
        numeromas.setTypeface(mainActivity.getAppUtils().getTipoAller());
        TextView numeroigual = (TextView) popupRegistro.findViewById(R.id.numeroigual);
        numeroigual.setTypeface(mainActivity.getAppUtils().getTipoAller());
        TextView n1 = (TextView) popupRegistro.findViewById(R.id.numero1);
        n1.setTypeface(mainActivity.getAppUtils().getTipoAller());
        n1.setText("" + numero1);
        TextView n2 = (TextView) popupRegistro.findViewById(R.id.numero2);
        n2.setTypeface(mainActivity.getAppUtils().getTipoAller());
        n2.setText("" + numero2);
        final EditText editnumero = (EditText) popupRegistro.findViewById(R.id.editnumero);
        editnumero.setTypeface(mainActivity.getAppUtils().getTipoAller());
        editnumero.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        InputMethodManager imm = (InputMethodManager) v
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden on Done even when the field is empty.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (!TextUtils.isEmpty(editnumero.getText()
                                .toString())) {
                            // comprovarNumero returns true for a wrong answer, so this negated
                            // branch is the correct-answer path.
                            if (!comprovarNumero(
                                    editnumero.getText().toString(),
                                    numeroCorrecto)) {
                                mainActivity.trackEventAppsCategoria("",
                                        "InteligenciasMultiples_Informe",
                                        "InteligenciasMultiples_Informe");
                                mainActivity.setVisibilityBarraButtons();
                                mainActivity
                                        .getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.fragment_content,
                                                new Fragment_Menu_BeneficiosNou())
                                        .commit();

                                relTotalApp.removeView(popupRegistro);
                                AppUtils.unbindDrawables(popupRegistro);
                            } else {
                                texto.setTextColor(Color.RED);
                            }
                            texto.setText(mainActivity
                                    .getString(
                                            R.string.general_popup_pregunta_numeroincorrecto)
                                    .toUpperCase(Locale.getDefault()));
                        }
                        // Consumes the Done action; any other action returns false, so the default
                        // editor handling runs.
                        return true;
                }
                return false;
            }
        });
        ImageView btn_salir = (ImageView) popupRegistro.findViewById(R.id.btn_salir);
        btn_salir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.setInHome(true);
                mainActivity.setVisibilityBarraButtons();
                relTotalApp.removeView(popupRegistro);
                AppUtils.unbindDrawables(popupRegistro);
            }
        });
        ImageView btn_progresso = (ImageView) popupRegistro
                .findViewById(R.id.btn_progresso);
        btn_progresso.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editnumero.getText()
                        .toString())) {

                    // Same check as the Done key; the button shows the incorrect-number text but
                    // leaves the text color unchanged.
                    if (!comprovarNumero(
                            editnumero.getText().toString(),
                            numeroCorrecto)) {
                        mainActivity.trackEventAppsCategoria("",
                                "InteligenciasMultiples_Informe",
                                "InteligenciasMultiples_Informe");
                        mainActivity.setVisibilityBarraButtons();
                        mainActivity
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_content,
                                        new Fragment_Menu_BeneficiosNou())
                                .commit();
                        relTotalApp.removeView(popupRegistro);
                        AppUtils.unbindDrawables(popupRegistro);

                    } else {
                        texto.setText(mainActivity
                                .getString(
                                        R.string.general_popup_pregunta_numeroincorrecto)
                                .toUpperCase(Locale.getDefault()));
                    }

                }
            }
        });
        relTotalApp.addView(popupRegistro);
    }

    /**
     * Returns true when the text is not a parseable int or differs from numeroCorrecto, and false
     * only on an exact match. For example, "10" against 10 gives false, while "1O" or " 10" give
     * true through the parse exception.
     */
    private boolean comprovarNumero(String numeroComprovar, int numeroCorrecto) {
        boolean numeroIncorrecto = false;
        int numero = -1;
        try {
            numero = Integer.parseInt(numeroComprovar);
            numeroIncorrecto = false;
        } catch (Exception e) {
            numeroIncorrecto = true;
        }
        if (!numeroIncorrecto) {
            if (numero != numeroCorrecto) {
                numeroIncorrecto = true;
            } else {
                numeroIncorrecto = false;
            }
        }

        return numeroIncorrecto;
    }

    /**
     * Sets a book frame from the activity's memory cache, keyed by the resource id as a string. On
     * a miss, BitmapWorkerTask decodes the frame off the UI thread, caches it and sets it when
     * done.
     */
    public void loadBitmap(int resId, ImageView imageView) {
        Bitmap photo = getBitmapFromMemCache(String.valueOf(resId));

        if (photo == null) {
            Log.v("Memory", "load in background");
            BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            task.execute(resId);
        } else {
            Log.v("Memory", "loadFrom memory");
            imageView.setImageBitmap(getBitmapFromMemCache(String.valueOf(resId)));
        }
    }

    /**
     * Stores the bitmap only when its key is missing, so the first decode of a frame is the one
     * kept.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mainActivity.getmMemoryCache().put(key, bitmap);
            Log.v("Memory", "addBitmapToMemoryCache key=" + key);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        Log.v("Memory", "getBitmapFromMemCache key=" + key);
        return mainActivity.getmMemoryCache().get(key);
    }

    /**
     * Decodes one frame resource in the background and puts it into the memory cache before
     * handing it back on the UI thread. The ImageView is held through a WeakReference.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        public int data = 0;

        public BitmapWorkerTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Integer... params) {
            // data keeps the resource id being decoded.
            data = params[0];
            Bitmap mBitmap = decodeSampledBitmapFromResource(
                    mainActivity.getResources(), data, 1305, 750);
            // Caching happens on the background thread, so later ticks for the same frame take the
            // direct path in loadBitmap.
            addBitmapToMemoryCache(String.valueOf(params[0]), mBitmap);
            return mBitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Nothing is set when the decode returned null or the view has already been collected.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Clearing isVisible makes pending page-turn callbacks do nothing. The hint and menu
     * controllers are hidden, drawables unbound, sounds released, and the activity's cleanup runs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isVisible = false;
        controllerMano.setVisible(false);
        controllerMenu.setVisible(false);
        if (relTotal != null) {
            AppUtils.unbindDrawables(relTotal);
        }
        if (fxSounds != null) {
            fxSounds.stopReleaseSound();
        }
        mainActivity.cleanup();

    }

    /**
     * Treats the gesture as a swipe or a tap from only the down and up x positions. With
     * qttPassGame 20 and a down at 100: up at 130 passes 100 < 110 and turns back, up at 75 passes
     * 80 > 75 and turns forward, and up at 110 is a tap that opens the game.
     */
    private class MyTouchListenerEngine implements View.OnTouchListener {
        float x1, x2;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_UP:
                    Log.v("TestMenu", "ACTION_UP");
                    x2 = event.getX();
                    // The finger moving right by more than the threshold turns back a page.
                    if (x1 < x2 - qttPassGame) {

                        swipeLeft();
                    } else if (x1 - qttPassGame > x2) {

                        swipeRight();
                    } else {
                        // A tap during a page turn is dropped, so a game cannot open on a page
                        // that is still changing.
                        if (!inAnimationLibro) {
                            makeSelectJoc();
                        }
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    break;
            }
            // Returning true for every event, ACTION_DOWN included, is what keeps the ACTION_UP
            // for the same gesture coming to this listener.
            return true;
        }

    }

    /**
     * One tick of the page animation, run on the Timer thread. It posts to the UI thread and moves
     * the active frame cursor one step in directionLibro.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // After a stop, inAnimationLibro is false, so a tick already queued on the UI
                    // thread does nothing.
                    if (inAnimationLibro) {
                        Log.v("Libro", "inAnimationLibro direcionLibro= " + directionLibro);
                        if (!inAnimationLibroOpen && !inAnimationLibroClose) {
                            if (directionLibro == 1) {
                                Log.v("Libro", "indexPageLibro= " + indexPageLibro);
                                Log.v("Libro", "listLibroNormal.length-1= "
                                        + (listLibroNormal.length - 1));
                                // The cursor stops at the last frame; ending the turn is left to
                                // the one-second callback.
                                if (indexPageLibro < listLibroNormal.length - 1) {
                                    indexPageLibro++;
                                    loadBitmap(listLibroNormal[indexPageLibro], libro);
                                }
                            } else {
                                if (indexPageLibro > 0) {
                                    indexPageLibro--;
                                    loadBitmap(listLibroNormal[indexPageLibro], libro);
                                }
                            }
                        } else if (inAnimationLibroOpen) {

                            if (directionLibro == 1) {
                                if (indexPageLibroOpen < listLibroOpen.length - 1) {
                                    indexPageLibroOpen++;
                                    loadBitmap(listLibroOpen[indexPageLibroOpen], libro);
                                }
                            } else {
                                if (indexPageLibroOpen > 0) {
                                    indexPageLibroOpen--;
                                    Log.v("Libro", "indexPageLibro= " + indexPageLibroOpen);
                                    // A backward open turn plays the open/close sound when it
                                    // reaches open frame 4.
                                    if (indexPageLibroOpen == 4) {
                                        fxSounds.playSoundNotReadyWithVolume(1,
                                                R.raw.sfx_abrir_cerrarlibro, 100);

                                    }
                                    loadBitmap(listLibroOpen[indexPageLibroOpen], libro);
                                }
                            }

                        } else if (inAnimationLibroClose) {

                            if (directionLibro == 1) {
                                if (indexPageLibroClose < listLibroClose.length - 1) {
                                    indexPageLibroClose++;
                                    // A forward close turn plays the open/close sound when it
                                    // reaches close frame 8.
                                    if (indexPageLibroClose == 8) {
                                        fxSounds.playSoundNotReadyWithVolume(1,
                                                R.raw.sfx_abrir_cerrarlibro, 100);

                                    }
                                    loadBitmap(listLibroClose[indexPageLibroClose], libro);
                                }
                            } else {
                                if (indexPageLibroClose > 0) {
                                    indexPageLibroClose--;
                                    loadBitmap(listLibroClose[indexPageLibroClose], libro);
                                }
                            }

                        }
                    }
                }
            });
        }

    }

}

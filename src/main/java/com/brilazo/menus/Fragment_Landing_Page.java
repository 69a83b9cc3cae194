/*
 * Shows an entry screen with three image buttons and resets some stored progress flags each time
 * its view is built. On creation it tells the hosting MainActivity it is not on the home screen,
 * refreshes the button bar, clears the shared menu-open flag, and writes indexJuego,
 * PrimerHijoShowPopup and PrimerHijo back to their start values. Login and register both stack
 * Fragment_Menu_Inicio_Acceso with an accesotipo argument of 0 or 1, while the guest button swaps
 * the content for Fragment_Menu_Juegos. When the view is destroyed, the root layout's drawables
 * are released.
 */
package com.brilazo.menus;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.GrandesRetosAplicattion;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

public class Fragment_Landing_Page extends Fragment {
    MainActivity activity;
    View view;
    ImageView login, registrarse, invitado, img_titulo;
    RelativeLayout relTotal;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_landing_page, container, false);
        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        activity = (MainActivity)getActivity();
        activity.setInHome(false);
        activity.setVisibilityBarraButtons();
        GrandesRetosAplicattion.menuOpen = false;

        // Each preference is written with its own commit(), which writes synchronously, so these
        // are three separate disk writes on the UI thread before the layout is wired up.
        activity.getAppUtils().getSharedPreferences().edit().putInt("indexJuego",0).commit();
        activity.getAppUtils().getSharedPreferences().edit().putBoolean("PrimerHijoShowPopup",false).commit();
        activity.getAppUtils().getSharedPreferences().edit().putBoolean("PrimerHijo",false).commit();
        relTotal  = (RelativeLayout)view.findViewById(R.id.relTotal);
        img_titulo = (ImageView)view.findViewById(R.id.img_titulo);
        login = (ImageView)view.findViewById(R.id.img_boton_login);
        registrarse = (ImageView)view.findViewById(R.id.img_boton_registrarse);
        invitado = (ImageView)view.findViewById(R.id.img_boton_invitado);
        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_Menu_Inicio_Acceso accesugeneral = new Fragment_Menu_Inicio_Acceso();
                Bundle bundle = new Bundle();
                bundle.putInt("accesotipo", 0);
                accesugeneral.setArguments(bundle);
                // add() rather than replace() keeps this page under the access screen, and
                // addToBackStack("menu") lets Back return here.
                activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_content,accesugeneral).addToBackStack("menu").commit();
            }
        });
        registrarse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_Menu_Inicio_Acceso accesugeneral = new Fragment_Menu_Inicio_Acceso();
                Bundle bundle = new Bundle();
                // Same transaction as login; the only difference is accesotipo 1 instead of 0.
                bundle.putInt("accesotipo", 1);
                accesugeneral.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_content,accesugeneral).addToBackStack("menu").commit();
            }
        });
        invitado.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getAppUtils().getSharedPreferences().edit().putBoolean("RespuestaMenuCorrecta", false).commit();
                Fragment_Menu_Juegos juegos = new Fragment_Menu_Juegos();
                activity.getAppUtils().getSharedPreferences().edit().putBoolean("firstInici", false).commit();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showMano", true);
                juegos.setArguments(bundle);
                // replace() without addToBackStack means Back does not return to this page;
                // RespuestaMenuCorrecta and firstInici are cleared and showMano=true is passed
                // before the switch.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, juegos).commit();
            }
        });

        return view;
    }


    /**
     * Fades the view from alpha 0 to 1 over 500 ms, slowing toward the end.
     */
    void fadein(View myImageView){

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(myImageView, "alpha", 0f, 1f);
        fadeIn.setDuration(500);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.start();

    }

    /**
     * With a single target value and duration 0, this sets alpha to 0 immediately from whatever it
     * currently is.
     */
    void fadeout(View myImageView){
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(myImageView, "alpha", 0f);
        fadeOut.setDuration(0);
        fadeOut.start();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("Fragments", "onDestroy Fragment_Menu_Inicio_4");
        // relTotal is only assigned in onCreateView, so the guard covers a view that was never
        // found.
        if (relTotal!=null)
            AppUtils.unbindDrawables(relTotal);
    }

}

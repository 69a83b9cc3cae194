/*
 * Shows a menu of two other apps. Tapping either one logs a tracking event and calls launchApp,
 * which opens the installed app or falls back to a sum-based gate before opening that app's store
 * link. Every method works through the host activity p and the root layout relTotal. Both are
 * assigned in onCreateView, so they must be set before any click handler runs. The gate is a popup
 * added to relTotal; each way of closing it removes it from relTotal and releases its drawables.
 */
package com.brilazo.menus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.util.Locale;

public class Fragment_Menu_Libros extends Fragment {

    View view;

    /**
     * Root container: the gate popup and the offline alert are attached to it, and onDestroyView
     * releases its drawables.
     */
    RelativeLayout relTotal;
    TextView textpeu, txttitulo1, txttitulo2, descripcio1, descripcio2, txtlibro1, txtlibro2;

    /**
     * Host activity, cast and stored in onCreateView; launchApp, the popup and all listeners read
     * it, so they must not run before that assignment.
     */
    MainActivity p;
    RelativeLayout relInflatePerfiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstance) {
        view = inflater.inflate(R.layout.fragment_libro2_menu_libros, container, false);

        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        p = (MainActivity) getActivity();
        p.setInHome(false);
        p.setVisibilityBarraButtons();
        p.trackPage("Menu_Libros");

        relTotal = (RelativeLayout) view.findViewById(R.id.reltotal);

        ImageView btnAttras = (ImageView) view.findViewById(R.id.btn_atras);
        btnAttras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back replaces the content area with the games menu and, because addToBackStack
                // is never called, records no back-stack entry for this screen.
                p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos())
                        .commit();
            }
        });

        OutlineTextView titul = (OutlineTextView) view.findViewById(R.id.titulo);
        titul.setTypeface(p.getAppUtils().getTipoGrobold());
        TextView subtidul = (TextView) view.findViewById(R.id.subtitulo);
        subtidul.setTypeface(p.getAppUtils().getTipoAller());

        textpeu = (TextView)view.findViewById(R.id.txtlibropeu);
        txttitulo1 = (TextView)view.findViewById(R.id.txtlibroDescripcion1_titulo);
        txttitulo2 = (TextView)view.findViewById(R.id.txtlibroDescripcion2_titulo);
        descripcio1 = (TextView)view.findViewById(R.id.txtlibroDescripcion1);
        descripcio2 = (TextView)view.findViewById(R.id.txtlibroDescripcion2);
        txtlibro1 = (TextView)view.findViewById(R.id.txtlibro1);
        txtlibro2 = (TextView)view.findViewById(R.id.txtlibro2);

        textpeu.setTypeface(p.getAppUtils().getTipoAller());
        textpeu.setText(p.getString(R.string.general_menu_libros_text).toUpperCase());
        txttitulo1.setTypeface(p.getAppUtils().getTipoAller());
        txttitulo2.setTypeface(p.getAppUtils().getTipoAller());
        descripcio1.setTypeface(p.getAppUtils().getTipoAller());
        descripcio2.setTypeface(p.getAppUtils().getTipoAller());
        txtlibro1.setTypeface(p.getAppUtils().getTipoGrobold());
        txtlibro2.setTypeface(p.getAppUtils().getTipoGrobold());

        // The package id and its store link are built once and captured by the click listener as
        // final locals.
        final String idaplicacio1="com.brilazo.grandesretos1";
        final String urlLink1="https://play.google.com/store/apps/details?id="+idaplicacio1;

        txtlibro1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                p.trackEventAppsCategoria("", "OtrosLibros_GR1", "OtrosLibros_GR1");
                // Any exception thrown by launchApp is swallowed, so a tap never crashes the
                // screen.
                try {
                    launchApp(idaplicacio1, urlLink1);
                }catch(Exception e){
                }
            }
        });

        final String idaplicacio2="com.brilazo.grandesretos3";
        final String urlLink2="https://play.google.com/store/apps/details?id="+idaplicacio2;

        txtlibro2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                p.trackEventAppsCategoria("", "OtrosLibros_GR3", "OtrosLibros_GR3");
                try {
                    launchApp(idaplicacio2, urlLink2);
                }catch(Exception e){
                }
            }
        });

        return view;
    }

    private void launchApp(String idaplicacio, String urlLink){

        // Starts true and becomes false only in the catch branches, so it is false exactly when
        // launching failed.
        boolean isPackageInstalled = true;

        PackageManager manager = p.getPackageManager();
        try {
            // A null launch intent means the package has no launchable activity, for example when
            // it is not installed.
            Intent appIntent = manager.getLaunchIntentForPackage(idaplicacio);
            if (appIntent != null) {
                appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                p.startActivity(appIntent);
            }else{
                // Throwing here sends the null case into the same catch path as a real lookup
                // failure.
                throw new PackageManager.NameNotFoundException();
            }
        } catch (PackageManager.NameNotFoundException e) {
            isPackageInstalled = false;
        }catch (Exception e) {
            isPackageInstalled = false;
        }

        if(!isPackageInstalled){
            // With a connection the gate is shown. Without one, a single-button alert is placed on
            // relTotal and no link is opened.
            if(p.getAppUtils().getConnexio(p))
                showPopupInteligenciasProgreso(urlLink);
            else{
                p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_nointernet), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
            }
        }
    }

    private void showPopupInteligenciasProgreso(final String urlLink){

        LayoutInflater inflater = (LayoutInflater) p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout popupInteligencias = (RelativeLayout) inflater.inflate(R.layout.popup_pregunta_inteligencias, relTotal, false);

        // The expected answer is the sum of two random operands; for example, 3 and 4 give
        // resultCorrecte 7, and only an input parsing to 7 opens the link.
        final int num1 = AppUtils.getRandom(1, 10);
        final int num2 = AppUtils.getRandom(1, 10);

        ImageView titulo = (ImageView) popupInteligencias.findViewById(R.id.titintelifencias);
        // The title image is hidden but still takes up its layout space.
        titulo.setVisibility(View.INVISIBLE);

        final int resultCorrecte = num1 + num2;

        final TextView texto = (TextView) popupInteligencias.findViewById(R.id.textAlerta);
        texto.setTypeface(p.getAppUtils().getTipoAller());
        texto.setTextColor(Color.argb(255, 34, 82, 159));

        TextView txtmes = (TextView) popupInteligencias.findViewById(R.id.numeromas);
        txtmes.setTypeface(p.getAppUtils().getTipoAller());
        TextView txtiguales = (TextView) popupInteligencias.findViewById(R.id.numeroigual);
        txtiguales.setTypeface(p.getAppUtils().getTipoAller());

        TextView txtnum1 = (TextView) popupInteligencias.findViewById(R.id.numero1);
        txtnum1.setTypeface(p.getAppUtils().getTipoAller());
        txtnum1.setText(num1 + "");

        TextView txtnum2 = (TextView) popupInteligencias.findViewById(R.id.numero2);
        txtnum2.setTypeface(p.getAppUtils().getTipoAller());
        txtnum2.setText(num2 + "");

        final EditText editnumero = (EditText) popupInteligencias.findViewById(R.id.editnumero);
        editnumero.setTypeface(p.getAppUtils().getTipoAller());
        editnumero.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action is handled. The keyboard is hidden first, and true is
                // returned even when the field is empty, so the event is consumed with no other
                // effect.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (!TextUtils.isEmpty(editnumero.getText().toString())) {
                        // A true result means the answer is wrong. The popup stays open with a red
                        // message so the user can try again.
                        if (comprovarNumero(editnumero.getText().toString(), resultCorrecte)) {
                            texto.setTextColor(Color.RED);
                            texto.setText(p.getString(R.string.general_popup_pregunta_numeroincorrecto).toUpperCase(Locale.getDefault()));
                        }else {
                            // If opening the link fails, for example because no activity can view
                            // it, the exception is ignored and the popup is still closed.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(urlLink));
                                p.startActivity(intent);
                            } catch (Exception e) {
                            }
                            p.setVisibilityBarraButtons();
                            // The popup is removed from relTotal before its drawables are unbound,
                            // so it is detached before its images are released.
                            relTotal.removeView(popupInteligencias);
                            AppUtils.unbindDrawables(popupInteligencias);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        ImageView btnsalir = (ImageView) popupInteligencias.findViewById(R.id.btn_salir);
        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Exit sets inHome to true before refreshing the bar. The success paths only
                // refresh the bar and leave inHome as onCreateView set it.
                p.setInHome(true);
                p.setVisibilityBarraButtons();
                relTotal.removeView(popupInteligencias);
                AppUtils.unbindDrawables(popupInteligencias);
            }
        });

        ImageView btnprogres = (ImageView) popupInteligencias.findViewById(R.id.btn_progresso);
        btnprogres.setImageResource(R.drawable.btn_desbloquear);
        btnprogres.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same check as the Done action. An empty field is ignored silently, with no
                // message shown.
                if (!TextUtils.isEmpty(editnumero.getText().toString())) {
                    if (comprovarNumero(editnumero.getText().toString(), resultCorrecte)) {
                        texto.setTextColor(Color.RED);
                        texto.setText(p.getString(R.string.general_popup_pregunta_numeroincorrecto).toUpperCase(Locale.getDefault()));
                    }else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(urlLink));
                            p.startActivity(intent);
                        } catch (Exception e) {
                        }
                        p.setVisibilityBarraButtons();
                        relTotal.removeView(popupInteligencias);
                        AppUtils.unbindDrawables(popupInteligencias);
                    }
                }
            }
        });
        // The popup is added only after all its listeners are wired, and it sits on top of
        // relTotal's existing children.
        relTotal.addView(popupInteligencias);
    }

    // Returns true when the answer is not a number or does not match the expected sum.
    private boolean comprovarNumero(String result, int resultCorrecte){

        // esInt records whether parsing succeeded. numero is set to -1 in the catch block only so
        // it is definitely assigned; it is never compared when esInt is false.
        boolean esInt = true;
        int numero;
        try {
            // parseInt accepts a leading sign and leading zeros, so "07" gives 7. Non-digits and
            // values outside the int range throw and count as a wrong answer.
            numero = Integer.parseInt(result);
        } catch (Exception e) {
            esInt = false;
            numero = -1;
        }

        if(esInt){
            // With resultCorrecte 7, input "7" returns false (correct) and input "8" returns true
            // (wrong).
            return (!(numero == resultCorrecte));
        }else{
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.v("Fragments", "onDestroy Fragment_Menu_Libros");

        // relTotal is null if onCreateView never assigned it, so unbinding is skipped in that
        // case.
        if (relTotal != null)
            AppUtils.unbindDrawables(relTotal);
    }
}

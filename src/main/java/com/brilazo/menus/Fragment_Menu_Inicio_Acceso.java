/*
 * Presents one form that switches between a login mode and a sign-up mode, checks what the user
 * typed, runs the matching web-service call on a background AsyncTask, and then navigates or shows
 * an alert. onCreateView binds the views and picks the first mode from the fragment arguments.
 * inflateLogin and inflateRegister change which views are visible and re-bind the action button,
 * which validates the fields before starting InitTaskLogin or InitTaskRegister. Those tasks call
 * the private helpers registerTask, loginTask and getMe, which return true on failure and post
 * their own error alert to the UI thread. The tasks share the progres dialog, the EditTexts and
 * the checkbox flags with the rest of the fragment.
 */
package com.brilazo.menus;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The hosting activity is cast to MainActivity in onCreateView, so this fragment only works inside
 * that activity, which supplies tracking, AppUtils, web services and the fragment container.
 */
public class Fragment_Menu_Inicio_Acceso extends Fragment {

    View view;

    /**
     * Each task reference is replaced by a new instance on every accepted button press and is
     * never cancelled here.
     */
    protected InitTaskLogin loginTask;
    protected InitTaskRegister registerTask;

    /**
     * Starting mode from the "accesotipo" argument: 0 sets up login, 1 sets up sign-up, and any
     * other value calls neither setup method, leaving the layout as inflated.
     */
    int tipo = 0;

    MainActivity p;
    /**
     * Shared by both tasks and by the background helpers, which each dismiss it. On a failure the
     * dialog can therefore be dismissed twice, and every dismiss is wrapped in try.
     */
    ProgressDialog progres;
    ImageView btn_acceder, btn_back, chkbox_comercial, chkbox_nota_legal, img_pregunta_registrado, img_pregunta_ya_registrado, img_titulo, imgemail, imgnombre, imgpass, olvidepassword;
    TextView nota_error, txt_comercial, txt_nota_legal;
    RelativeLayout linearNotaLegal, relTotal, releditnombre,releditemail,releditpassword;
    /**
     * When true, the back button returns to the tutorial instead of the games menu.
     */
    boolean goingFromTutorial = false;

    EditText Edittextemail, Edittextnombre, Edittextpassword;

    /**
     * Set to false only in onDestroyView. The global-layout listener in onCreateView does its work
     * only when this is false.
     */
    boolean isVisible = true;

    /**
     * Checkbox states toggled by the two image views. checkLegal gates sign-up, and checkComercial
     * decides whether registerTask calls promocion.
     */
    boolean checkComercial = false;
    boolean checkLegal = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() returns null when no Bundle was set, and the resulting exception is
        // swallowed, so the defaults tipo 0 (login) and goingFromTutorial false stay in place.
        try {
            tipo = getArguments().getInt("accesotipo", 0);
            goingFromTutorial = getArguments().getBoolean("goingFromTutorial", false);
        } catch (Exception e) {
        }

        view = inflater.inflate(R.layout.fragment_menuinicio_acceso, container, false);
        p = (MainActivity) getActivity();

        // The host is told the home screen is no longer shown and to refresh its button bar before
        // the page is tracked under "Login_Registro".
        p.setInHome(false);
        p.setVisibilityBarraButtons();
        p.trackPage("Login_Registro");

        img_titulo = (ImageView) view.findViewById(R.id.img_titulo);

        relTotal = (RelativeLayout) view.findViewById(R.id.relprimeracceso);
        linearNotaLegal = (RelativeLayout) view.findViewById(R.id.linearNotaLegal);

        releditpassword = (RelativeLayout) view.findViewById(R.id.releditpassword);
        releditemail = (RelativeLayout) view.findViewById(R.id.editrelemail);
        releditnombre = (RelativeLayout) view.findViewById(R.id.releditnombre);

        chkbox_nota_legal = (ImageView) view.findViewById(R.id.chkbox_nota_legal);
        chkbox_comercial = (ImageView) view.findViewById(R.id.chkbox_comercial);
        // Each tap flips the flag and swaps the drawable so the image always matches the boolean.
        // The legal checkbox below follows the same pattern.
        chkbox_comercial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkComercial) {
                    checkComercial = false;
                    chkbox_comercial.setImageResource(R.drawable.registro_radio_button_normal);
                } else {
                    checkComercial = true;
                    chkbox_comercial.setImageResource(R.drawable.registro_radio_button_selected);
                }
            }
        });

        chkbox_nota_legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkLegal) {
                    checkLegal = false;
                    chkbox_nota_legal.setImageResource(R.drawable.registro_radio_button_normal);
                } else {
                    checkLegal = true;
                    chkbox_nota_legal.setImageResource(R.drawable.registro_radio_button_selected);
                }
            }
        });

        olvidepassword = (ImageView) view.findViewById(R.id.olvidepassword);
        // Opens the password-recovery page in an external browser. An exception, for example when
        // no activity can handle the intent, is swallowed so the tap simply does nothing.
        olvidepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dairybrand.example/request-forgot-password"));
                    p.startActivity(browserIntent);
                } catch (Exception e) {
                }
            }
        });
        btn_acceder = (ImageView) view.findViewById(R.id.btn_acceder);
        btn_back = (ImageView) view.findViewById(R.id.btn_back);
        img_pregunta_registrado = (ImageView) view.findViewById(R.id.img_pregunta_registrado);
        img_pregunta_ya_registrado = (ImageView) view.findViewById(R.id.img_pregunta_ya_registrado);

        nota_error = (TextView) view.findViewById(R.id.nota_error);
        nota_error.setTypeface(p.getAppUtils().getTipoAller());

        txt_nota_legal = (TextView) view.findViewById(R.id.txt_nota_legal);
        txt_nota_legal.setTypeface(p.getAppUtils().getTipoAller());

        txt_comercial = (TextView) view.findViewById(R.id.txt_comercial);
        txt_comercial.setTypeface(p.getAppUtils().getTipoAller());

        // The legal-note string is split into two clickable regions by fixed character offsets, so
        // any change to this resource's wording must be matched by new offsets below.
        String textRegistro = p.getString(R.string.registro_nota_legal_checkbox);

        SpannableString ss = new SpannableString(textRegistro);
        ClickableSpan privacidad = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try {
                    p.trackEventAppsCategoria("","Privacidad","Privacidad");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dairybrand.example/documents/13930/265614/PoliticaPrivacidad-BRAND.pdf"));
                    p.startActivity(browserIntent);
                } catch (Exception e){}


            }
        };
        ClickableSpan legal = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try {
                    p.trackEventAppsCategoria("","Avisolegal","Avisolegal");
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dairybrand.example/documents/13930/265614/AvisoLegal-BRAND.pdf"));
                    p.startActivity(browserIntent);
                } catch (Exception e){}


            }
        };

        // The privacy link covers characters 21 up to 43, exclusive, of the resource string. If
        // the text is shorter than these offsets, setSpan throws.
        ss.setSpan(privacidad, 21, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The legal-notice link runs from offset 46 to the end of the string, so only its start
        // depends on the wording.
        ss.setSpan(legal, 46, textRegistro.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        txt_nota_legal.setText(ss);
        // Without LinkMovementMethod, the TextView would not dispatch taps to the ClickableSpans.
        txt_nota_legal.setMovementMethod(LinkMovementMethod.getInstance());

        imgnombre = (ImageView) view.findViewById(R.id.imgnombre);
        imgemail = (ImageView) view.findViewById(R.id.imgemail);
        imgpass = (ImageView) view.findViewById(R.id.imgpass);

        Edittextnombre = (EditText) view.findViewById(R.id.Edittextname);
        Edittextemail = (EditText) view.findViewById(R.id.Edittextemail);
        Edittextpassword = (EditText) view.findViewById(R.id.Edittextpassword);

        // Mode setup must run after all views are bound, because both setup methods touch every
        // field, icon and checkbox found above.
        if (tipo == 0) {
            inflateLogin();

        } else if (tipo == 1) {
            inflateRegister();
        }

        // Back navigation replaces the content container rather than popping the back stack. From
        // the tutorial it reopens the tutorial at page 3.
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(goingFromTutorial){
                    Fragment_Tutorial fragment_tutorial = new Fragment_Tutorial();
                    Bundle args = new Bundle();
                    args.putInt("page",3);
                    fragment_tutorial.setArguments(args);
                    p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment_tutorial).commit();
                }else {
                    p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
                }
            }
        });

        // fitSizeCamps needs measured widths, which exist only after layout, so it is triggered
        // from a global-layout callback that removes itself once it has run.
        final ViewTreeObserver viewTreeObserver = relTotal.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // The body only runs after isVisible has been set to false. It then sets the flag
                // back to true before resizing and unregistering.
                if (!isVisible) {
                    isVisible = true;

                    fitSizeCamps();

                    // removeOnGlobalLayoutListener exists only from API 16, so older devices use
                    // the deprecated name.
                    if (Build.VERSION.SDK_INT < 16) {
                        relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

            }
        });

        return view;
    }



    private boolean checkEmail(String a_value) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        return emailPattern.matcher(a_value).matches();
    }

    /**
     * Pins each field's maximum width to its current laid-out width so long input cannot widen the
     * field. If it runs before layout, the widths are 0.
     */
    @SuppressWarnings("deprecation")
    private void fitSizeCamps() {
        Log.v("FitSizes", "fitSize size Edittextemail.getWidth()= "+Edittextemail.getWidth());
        Edittextemail.setMaxWidth(Edittextemail.getWidth());
        Edittextnombre.setMaxWidth(Edittextnombre.getWidth());
        Edittextpassword.setMaxWidth(Edittextpassword.getWidth());
    }

    /**
     * Switches the form to login mode: it hides the name field, the commercial checkbox and the
     * legal note, shows the forgot-password link and the link to sign-up, then attaches text
     * watchers and a login click handler. Each call adds another set of text watchers to the same
     * EditTexts.
     */
    void inflateLogin() {
        // Duration-0 fade makes the error text transparent immediately. Its visibility is
        // unchanged, so it still takes up its layout space.
        fadeout(nota_error);

        txt_comercial.setVisibility(View.GONE);
        chkbox_comercial.setVisibility(View.GONE);

        olvidepassword.setVisibility(View.VISIBLE);
        img_titulo.setImageResource(R.drawable.registro_txt_titulo_acceso);

        btn_acceder.setImageResource(R.drawable.registro_boton_acceder);

        releditnombre.setVisibility(View.INVISIBLE);
        linearNotaLegal.setVisibility(View.GONE);
        img_pregunta_registrado.setVisibility(View.VISIBLE);
        img_pregunta_ya_registrado.setVisibility(View.GONE);

        Edittextemail.setTypeface(p.getAppUtils().getTipoAller());
        Edittextpassword.setTypeface(p.getAppUtils().getTipoAller());

        // On every edit the text colour is reset to the normal blue, which undoes any other
        // colour, and the field's icon is shown only while the field is empty.
        Edittextemail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Edittextemail.setTextColor(Color.parseColor("#22529E"));

                if (TextUtils.isEmpty(Edittextemail.getText().toString()))
                    imgemail.setVisibility(View.VISIBLE);
                else
                    imgemail.setVisibility(View.GONE);

            }
        });

        Edittextpassword.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Edittextpassword.setTextColor(Color.parseColor("#22529E"));

                if (TextUtils.isEmpty(Edittextpassword.getText().toString()))
                    imgpass.setVisibility(View.VISIBLE);
                else
                    imgpass.setVisibility(View.GONE);

            }
        });

        // Replaces any earlier click listener, including the sign-up one, so the button always
        // follows the mode set last.
        btn_acceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                p.setVisibilityBarraButtons();
                // Checks run in order: both fields non-empty, then email format, then
                // connectivity. Only the first failing check sets the message or alert.
                if (ComprovarEdittext(Edittextemail) && ComprovarEdittext(Edittextpassword)) {
                    if (checkEmail(Edittextemail.getText().toString())) {

                        // getConnexio is checked before a task is created. With no connection, a
                        // one-button alert is shown and no task runs.
                        if (p.getAppUtils().getConnexio(p)) {
                            fadeout(nota_error);
                            loginTask = new InitTaskLogin();
                            // From API 11, execute() runs tasks one at a time on a shared queue.
                            // The thread pool lets this task start without waiting behind other
                            // AsyncTasks.
                            if (Build.VERSION.SDK_INT >= 11)
                                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
                            else
                                loginTask.execute(p);

                        } else {
                            p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_nointernet), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                        }
                    } else {
                        nota_error.setText(p.getString(R.string.webservices_pulevaregister_email));
                        fadein(nota_error);
                    }
                } else {
                    nota_error.setText("Todos los campos son obligatorios");
                    fadein(nota_error);
                }
            }
        });

        // The link under login switches the same fragment to sign-up mode without a new
        // transaction, so field contents are kept.
        img_pregunta_registrado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                p.setVisibilityBarraButtons();
                inflateRegister();
            }
        });

    }

    /**
     * Switches the form to sign-up mode: it shows the name field, the commercial and legal
     * checkboxes and the link back to login, hides forgot-password, and attaches watchers and a
     * sign-up click handler. Like inflateLogin, every call adds more text watchers.
     */
    void inflateRegister() {

        fadeout(nota_error);

        txt_comercial.setVisibility(View.VISIBLE);
        chkbox_comercial.setVisibility(View.VISIBLE);

        olvidepassword.setVisibility(View.GONE);

        img_titulo.setImageResource(R.drawable.registro_txt_titulo_registro);

        btn_acceder.setImageResource(R.drawable.registro_postal_btn_registrarse);

        releditnombre.setVisibility(View.VISIBLE);
        img_pregunta_registrado.setVisibility(View.GONE);
        img_pregunta_ya_registrado.setVisibility(View.VISIBLE);
        // This listener is attached here, not in onCreateView, so the link back to login does
        // nothing until sign-up mode has been set up at least once.
        img_pregunta_ya_registrado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inflateLogin();
            }
        });

        linearNotaLegal.setVisibility(View.VISIBLE);

        Edittextemail.setTypeface(p.getAppUtils().getTipoAller());
        Edittextpassword.setTypeface(p.getAppUtils().getTipoAller());
        Edittextnombre.setTypeface(p.getAppUtils().getTipoAller());

        Edittextemail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Edittextemail.setTextColor(Color.parseColor("#22529E"));

                if (TextUtils.isEmpty(Edittextemail.getText().toString()))
                    imgemail.setVisibility(View.VISIBLE);
                else
                    imgemail.setVisibility(View.GONE);

            }
        });

        Edittextpassword.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Edittextpassword.setTextColor(Color.parseColor("#22529E"));

                if (TextUtils.isEmpty(Edittextpassword.getText().toString()))
                    imgpass.setVisibility(View.VISIBLE);
                else
                    imgpass.setVisibility(View.GONE);

            }
        });

        Edittextnombre.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Edittextnombre.setTextColor(Color.parseColor("#22529E"));

                if (TextUtils.isEmpty(Edittextnombre.getText().toString()))
                    imgnombre.setVisibility(View.VISIBLE);
                else
                    imgnombre.setVisibility(View.GONE);
            }
        });

        // The sign-up handler checks the legal checkbox first, then that name, password and email
        // are all non-empty, then email format, then connectivity, in that order.
        btn_acceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                p.setVisibilityBarraButtons();

                // Without the legal checkbox, none of the fields are examined, and only the
                // legal-note message is shown.
                if (checkLegal) {
                    if (ComprovarEdittext(Edittextnombre) && ComprovarEdittext(Edittextpassword) && ComprovarEdittext(Edittextemail)) {
                        if (checkEmail(Edittextemail.getText().toString())) {

                            if (p.getAppUtils().getConnexio(p)) {
                                fadeout(nota_error);
                                registerTask = new InitTaskRegister();
                                if (Build.VERSION.SDK_INT >= 11)
                                    registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
                                else
                                    registerTask.execute(p);

                            } else {
                                p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_nointernet), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                            }
                        } else {
                            nota_error.setText(p.getString(R.string.webservices_pulevaregister_email));
                            fadein(nota_error);
                        }
                    } else {
                        nota_error.setText("Todos los campos son obligatorios");
                        fadein(nota_error);
                    }
                } else {
                    nota_error.setText("Debes aceptar la nota legal antes de registrarte");
                    fadein(nota_error);
                }
            }
        });
    }

    /**
     * Fades the view to full opacity over 300 ms, starting from its current alpha.
     */
    void fadein(View lay) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(lay, "alpha", 1f);
        fade.setDuration(300);
        fade.start();
    }

    /**
     * Hides the view at once by setting alpha to 0 through a zero-length animation.
     */
    void fadeout(View lay) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(lay, "alpha", 0f);
        fade.setDuration(0);
        fade.start();
    }

    /**
     * Returns true only when the field has at least one character. Whitespace counts, so "  "
     * passes, and the email check is the only further content test.
     */
    boolean ComprovarEdittext(EditText ed) {
        if (ed.getText().toString().length() > 0 && ed.getText().toString() != null && !ed.getText().toString().equals(""))
            return true;
        else
            return false;

    }

    /**
     * Sign-up task: the progress dialog is shown on the UI thread, registerTask runs on a
     * background thread, and on success the user gets a confirmation alert and is moved to login
     * mode.
     */
    protected class InitTaskRegister extends AsyncTask<Context, Integer, String> {
        /**
         * True means the sign-up failed. The returned string is always "Correcte", so the outcome
         * travels only through this flag.
         */
        boolean errorTotal = false;

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // ProgressDialog.show can throw if the activity is going away. The exception is
                // ignored, leaving progres null or holding an older dialog.
                progres = ProgressDialog.show(p, p.getString(R.string.webservices_puleva_generals_esperar), p.getString(R.string.webservices_puleva_registrando), true);
            } catch (Exception e) {
            }

            p.trackEventAppsCategoria("","Registro","Registro");

        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs the sign-up call off the UI thread. registerTask reads the EditTexts and reports
         * failure through its return value, having already queued its own alert.
         */
        @Override
        protected String doInBackground(Context... params) {
            errorTotal = registerTask();
            return "Correcte";
        }

        @SuppressLint("NewApi")
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progres.dismiss();
            } catch (Exception e) {
            }

            // Errors have already been shown by registerTask, so only the success path acts here.
            if (!errorTotal) {
                // The confirmation appends the typed email. inflateLogin does not clear the
                // fields, so the same email and password are ready for logging in.
                p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_login_correcto_mensaje_login) + " " + Edittextemail.getText().toString(), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                inflateLogin();
            }
        }
    }

    /**
     * Login task: it shows a progress dialog, then runs loginTask and, if that succeeds, getMe. On
     * full success it opens the games menu.
     */
    protected class InitTaskLogin extends AsyncTask<Context, Integer, String> {
        boolean errorTotal = false;

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progres = ProgressDialog.show(p, p.getString(R.string.webservices_puleva_generals_esperar), p.getString(R.string.webservices_puleva_registrando), true);
            } catch (Exception e) {
            }
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Two calls are chained on the same background thread, and getMe runs only when loginTask
         * reports success. For example, if login fails, errorTotal stays true and getMe is
         * skipped.
         */
        @Override
        protected String doInBackground(Context... params) {

            errorTotal = loginTask();

            if (!errorTotal)
                errorTotal = getMe();

            return "Correcte";
        }

        /**
         * Dismisses the dialog, ignoring failures such as a null progres, and navigates only when
         * both calls succeeded.
         */
        @SuppressLint("NewApi")
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progres.dismiss();
            } catch (Exception e) {
            }

            if (!errorTotal) {
                // Two preference flags are cleared and the host's registration popup is stopped
                // before the games menu opens. The games menu is passed showMano=true.
                p.getAppUtils().getSharedPreferences().edit().putBoolean("RespuestaMenuCorrecta", false).commit();
                p.stopPopupRegistro();
                Fragment_Menu_Juegos fragment_juegos = new Fragment_Menu_Juegos();
                p.getAppUtils().getSharedPreferences().edit().putBoolean("firstInici", false).commit();
                Bundle args = new Bundle();
                args.putBoolean("showMano", true);
                fragment_juegos.setArguments(args);
                p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment_juegos).commit();
            }
        }
    }

    /**
     * Calls the sign-up web service with the name, email and password text and returns false on
     * success. Presence of the "Correcte" key marks success, and its value is used below.
     */
    private boolean registerTask() {
        Log.v("Register", "registerTask");
        final HashMap<String, String> respostaRegistre = p.getWebServices().registerTask(Edittextnombre.getText().toString(), Edittextemail.getText().toString(), Edittextpassword.getText().toString());

        if (respostaRegistre.containsKey("Correcte")) {

            // When the commercial checkbox is not ticked and the "Correcte" value is anything
            // other than "0", that value is passed to promocion before success is reported.
            if (!checkComercial) {
                Log.v("Register", "registerTask response= " + respostaRegistre.get("Correcte"));
                String response = respostaRegistre.get("Correcte");
                if (!response.equals("0")) {
                    p.getWebServices().promocion(response);
                }
            }
            return false;
        }

        // Failure feedback must touch views, so it is posted to the UI thread. It shows the
        // server's "Error" text if there is one, otherwise a general sign-up error.
        p.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progres.dismiss();
                    if (respostaRegistre.containsKey("Error")) {
                        p.getAppUtils().callAlertOneButton(respostaRegistre.get("Error"), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                    } else {
                        p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_registro_error_general), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                    }
                } catch (Exception e) {
                    p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_registro_error_general), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                }
            }
        });

        // Returning true tells InitTaskRegister not to show the success alert or switch modes.
        return true;
    }

    /**
     * Calls the login web service with the email and password and returns false only when the
     * response map contains "Correcte". Any other response queues an alert and returns true.
     */
    private boolean loginTask() {
        Log.v("Register", "registerTask");
        final HashMap<String, String> respostaLogin = p.getWebServices().loginTask(Edittextemail.getText().toString(), Edittextpassword.getText().toString());

        // Only the key's presence matters here. Its value is ignored.
        if (respostaLogin.containsKey("Correcte"))
            return false;

        p.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progres.dismiss();
                    if (respostaLogin.containsKey("Error")) {
                        p.getAppUtils().callAlertOneButton(respostaLogin.get("Error"), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                    } else {
                        p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_login_error_general), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                    }
                } catch (Exception e) {
                    p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_login_error_general), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                }
            }
        });

        return true;
    }

    /**
     * Second step of login: it asks getMyUser with the password text, returns false when that
     * reports true, and otherwise posts a general login error and returns true.
     */
    private boolean getMe() {

        // The call runs on the task's background thread, reading the EditText from there.
        final boolean resposta = p.getWebServices().getMyUser(Edittextpassword.getText().toString());

        if (resposta)
            return false;


        p.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progres.dismiss();
                    p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_login_error_general), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                } catch (Exception e) {
                    p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_login_error_general), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                }
            }
        });
        return true;
    }

    /**
     * Marks the view as gone so a pending global-layout callback will do its work, then hands the
     * root layout to AppUtils.unbindDrawables.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("Fragments", "onDestroy Fragment_Menu_Inicio_Acceso");
        isVisible = false;
        // relTotal is null when onCreateView never bound it, so the call is guarded.
        if (relTotal != null) AppUtils.unbindDrawables(relTotal);
    }
}

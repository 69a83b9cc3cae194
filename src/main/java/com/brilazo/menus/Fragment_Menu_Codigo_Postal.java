/*
 * Shows and submits a postal-data form for the signed-in user. On creation it binds the form views
 * and attaches a small marker image to each field that shows while the field is empty. If a
 * connection is available, it starts a background load of the user's saved postal data and copies
 * that data into the form. Entering a postcode and pressing Done runs a background lookup that
 * fills in the locality and province. Submitting checks the legal checkbox and the required
 * fields, then a background task builds a UserCP from the form, falls back to the loaded values
 * for empty fields, and sends it. The three tasks share the progress dialog field, userCp and the
 * province code with the UI thread.
 */
package com.brilazo.menus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilazo.extendedviews.ScrollViewDetect;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Provincias;
import com.brilazo.pack.User;
import com.brilazo.pack.UserCP;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is bound in onCreateView, so the helper methods and tasks below rely on
 * onCreateView having run first, and they cast the host to MainActivity for web services,
 * utilities and navigation.
 */
public class Fragment_Menu_Codigo_Postal extends Fragment {

    /**
     * Set from getActivity() in onCreateView. A host that is not a MainActivity makes that cast
     * throw, and every web service, tracking and alert call goes through this reference.
     */
    MainActivity activity;
    /**
     * The signed-in user from the activity's data manager. makeUserCp, getDatosPostales and
     * crearDatosPostales fall back to its ids when the loaded postal data has none.
     */
    User usuari;
    View view;
    /**
     * Shared by all three background tasks. Each onPreExecute stores the dialog it shows here, so
     * the field holds the most recently shown one, and each onPostExecute dismisses whatever it
     * holds at that moment.
     */
    ProgressDialog progres;
    /**
     * The listener set on this scroll view hides the info panel and restores the activity's button
     * bar whenever the form scrolls.
     */
    ScrollViewDetect scroll;
    RelativeLayout relbtni, relTotal;

    /**
     * listProvincia holds the province names offered by the picker dialog, in the same order as
     * listProvinciasClass when that list is loaded. listSexo and listCalle come straight from
     * string arrays.
     */
    String[] listProvincia, listSexo, listCalle;
    TextView Edittextprovincia, Edittextsexo, Edittextcalle, nota_error;
    ImageView imgprovincia, imgsexo, imgcalle;

    /**
     * Static so that DatePickerFragment, a static nested class with no reference to this fragment,
     * can write the picked day, month and year. They point at the views of the most recently
     * created form.
     */
    static TextView Edittextdia, Edittextmes, Edittextano;
    static ImageView imgdia, imgmes, imgano;

    /**
     * Each EditText is paired with the ImageView of similar name declared below. A TextWatcher
     * shows that image while the field is empty and hides it once it has text.
     */
    EditText Edittextnombre, Edittextapellido, Edittextseundoapellido, Edittextnif, Edittextdireccion,
            Edittextnumero, Edittextpiso, Edittextrestodirect, Edittextpcp,
            Edittextlocalidad, Edittexttelfijo, Edittexttelmobil;

    ImageView imgnombre, imgapellido, imgsegundoapellido, imgeditnif, imgdireccion,
            imgnumero, imgpiso, imgnrestodirec, imgcp,
            imglocalidad, imgtelfijo, imgtelmobil;

    CheckBox chkbox_comercial, chkbox_nota_legal;
    LinearLayout linear_chk_comercial;

    /**
     * The birth date as d/M/yyyy, such as "5/3/1990". It is written by the date picker or by the
     * loaded data and read by makeUserCp. Being static, it keeps its value across new instances of
     * this fragment.
     */
    static String fechanac = "";
    protected InitTaskSendDatosPostales sendDatosPostalesTask;
    protected InitTaskGetProvincia provinciaTask;
    protected InitTaskGetDatosPostales getDatosPostalesTask;
    /**
     * Postal data loaded from the server. It starts as an empty object and the background load
     * replaces it, with null when the server gives no "Correcte" entry. makeUserCp reads it as the
     * fallback for fields left empty in the form.
     */
    UserCP userCp = new UserCP();

    List<Provincias> listProvinciasClass = new ArrayList<Provincias>();
    /**
     * formatin parses the birth date received from the server, formatinoutDate formats the birth
     * date that is sent, and formatout parses the d/M/yyyy text in fechanac.
     */
    SimpleDateFormat formatin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat formatinoutDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    SimpleDateFormat formatout = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Province id that is sent to the server. It is set by the province picker, by a successful
     * postcode lookup, or by the loaded data's province id.
     */
    String codidoProvincia = "";
    /**
     * Passed to sendDatosPostales. It stays true until the loaded data already contains a DNI, at
     * which point the NIF field is locked and this becomes false.
     */
    boolean newDni = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu_codigo_postal, container, false);

        activity = (MainActivity) getActivity();
        // Marks the activity as no longer on its home screen and records a page view under the
        // form's tracking name before any data is loaded.
        activity.setInHome(false);
        activity.trackPage("Menu_Registro_Postal");

        // The user is read once here. Later changes in the data manager are not seen by this form
        // until it is recreated.
        usuari = activity.getDataManager().getUsuari();
        Log.v("IdPuleva", "Usuari getIdPuleva= " + usuari.getId_puleva());

        relTotal = (RelativeLayout) view.findViewById(R.id.relregistropostal);

        scroll = (ScrollViewDetect) view.findViewById(R.id.scroll);
        // Any scroll closes the info panel opened by btn_i and asks the activity to refresh its
        // button bar.
        scroll.setScrollViewListener(new ScrollViewDetect.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewDetect scrollView, int x, int y, int oldx, int oldy) {
                relbtni.setVisibility(View.GONE);
                activity.setVisibilityBarraButtons();
            }
        });
        relTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setVisibilityBarraButtons();
            }
        });
        // When the extractor returns provinces, their names fill the picker. Otherwise the picker
        // uses the string array, and findCodigoProvincia then has no ids to match, so a pick from
        // an empty loaded list leaves the province code as "".
        listProvinciasClass = activity.getPlistExtractor().loadProvincias(activity);
        if (listProvinciasClass != null && listProvinciasClass.size() > 0) {
            listProvincia = new String[listProvinciasClass.size()];
            for (int i = 0; i < listProvinciasClass.size(); i++) {
                listProvincia[i] = listProvinciasClass.get(i).getName();
            }
        } else {
            listProvincia = getResources().getStringArray(R.array.provincias);
        }
        listSexo = getResources().getStringArray(R.array.sexo);
        listCalle = getResources().getStringArray(R.array.calle);

        chkbox_comercial = (CheckBox) view.findViewById(R.id.chkbox_comercial);
        chkbox_nota_legal = (CheckBox) view.findViewById(R.id.chkbox_nota_legal);
        linear_chk_comercial = (LinearLayout) view.findViewById(R.id.linear_chk_comercial);

        ImageView btn_back = (ImageView) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back replaces this fragment with the games menu without adding to the back
                // stack, so nothing typed into the form is kept.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
            }
        });

        ImageView btn_acceder = (ImageView) view.findViewById(R.id.btn_acceder);
        // Checks run in a fixed order: legal checkbox, then required fields, then connectivity.
        // Each failure shows one alert and stops, and only when all three pass is a new send task
        // started.
        btn_acceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboard();
                if (chkbox_nota_legal.isChecked()) {
                    if (checkDadesCorrectes()) {
                        if (activity.getAppUtils().getConnexio(activity)) {
                            sendDatosPostalesTask = new InitTaskSendDatosPostales();
                            // From Honeycomb on, the thread pool executor is used so this task can
                            // run alongside the other tasks instead of waiting behind them on the
                            // serial executor.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                sendDatosPostalesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
                            else
                                sendDatosPostalesTask.execute(activity);
                        } else {
                            // Without a connection nothing is sent and the form keeps its
                            // contents.
                            activity.getAppUtils().callAlertOneButton(activity.getString(R.string.webservices_puleva_nointernet), activity.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                        }
                    } else {
                        activity.getAppUtils().callAlertOneButton(activity.getString(R.string.codigo_postal_campos_asterisco), activity.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                    }
                } else {
                    // This message is a fixed literal, unlike the other alerts, which come from
                    // string resources.
                    activity.getAppUtils().callAlertOneButton("Debes aceptar la nota legal", activity.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                }
            }
        });

        TextView txt_comercial = (TextView) view.findViewById(R.id.txt_comercial);
        txt_comercial.setTypeface(activity.getAppUtils().getTipoAller());
        TextView txt_nota_legal = (TextView) view.findViewById(R.id.txt_nota_legal);
        txt_nota_legal.setTypeface(activity.getAppUtils().getTipoAller());

        //Validació nota legal
        nota_error = (TextView) view.findViewById(R.id.nota_error);
        nota_error.setVisibility(View.INVISIBLE);

        relbtni = (RelativeLayout) view.findViewById(R.id.relbtni);
        relbtni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relbtni.setVisibility(View.GONE);
            }
        });

        TextView textinfo = (TextView) view.findViewById(R.id.textinfo);
        textinfo.setTypeface(activity.getAppUtils().getTipoAller());
        ImageView btn_i = (ImageView) view.findViewById(R.id.btn_i);
        btn_i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relbtni.getVisibility() == View.GONE)
                    relbtni.setVisibility(View.VISIBLE);
                else
                    relbtni.setVisibility(View.GONE);
            }
        });

        String nota_legal = activity.getString(R.string.datospostales_nota_legal_checkbox);
        SpannableString colorednota_legal = new SpannableString(nota_legal);
        // Each span opens its document in whatever app handles ACTION_VIEW. Any exception, such as
        // having no app to open it, is swallowed, so the tap just does nothing.
        ClickableSpan clickableTyc = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.brand.example/documents/PoliticaPrivacidad.pdf"));
                    activity.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        };
        ClickableSpan clickablePrivacy = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.brand.example/documents/AvisoLegal.pdf"));
                    activity.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        };
        // The span bounds are character offsets into the datospostales_nota_legal_checkbox string,
        // so changing that text changes which characters are clickable. setSpan throws if the text
        // is shorter than these offsets.
        colorednota_legal.setSpan(clickableTyc, 21, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorednota_legal.setSpan(clickablePrivacy, 46, nota_legal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_nota_legal.setText(colorednota_legal);
        // LinkMovementMethod is what sends taps on the spans to their onClick. Without it the text
        // would show but the links would not react.
        txt_nota_legal.setMovementMethod(LinkMovementMethod.getInstance());

        nota_error = (TextView) view.findViewById(R.id.nota_error);
        nota_error.setVisibility(View.INVISIBLE);

        // The commercial checkbox row starts out gone. It becomes invisible, still holding its
        // space, only after saved postal data loads.
        linear_chk_comercial.setVisibility(View.GONE);

        Edittextnombre = (EditText) view.findViewById(R.id.Edittextnombre);
        imgnombre = (ImageView) view.findViewById(R.id.imgnombre);
        Edittextnombre.setTypeface(activity.getAppUtils().getTipoAller());
        // The same watcher pattern repeats for each text field below. It reads the field's current
        // text instead of s, and shows the marker image when that text is empty.
        Edittextnombre.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittextnombre.getText().toString()))
                    imgnombre.setVisibility(View.VISIBLE);
                else
                    imgnombre.setVisibility(View.GONE);
            }
        });

        Edittextapellido = (EditText) view.findViewById(R.id.Edittextapellido);
        imgapellido = (ImageView) view.findViewById(R.id.imgapellido);
        Edittextapellido.setTypeface(activity.getAppUtils().getTipoAller());
        Edittextapellido.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittextapellido.getText().toString()))
                    imgapellido.setVisibility(View.VISIBLE);
                else
                    imgapellido.setVisibility(View.GONE);
            }
        });

        Edittextseundoapellido = (EditText) view.findViewById(R.id.Edittextseundoapellido);
        imgsegundoapellido = (ImageView) view.findViewById(R.id.imgsegundoapellido);
        Edittextseundoapellido.setTypeface(activity.getAppUtils().getTipoAller());
        Edittextseundoapellido.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittextseundoapellido.getText().toString()))
                    imgsegundoapellido.setVisibility(View.VISIBLE);
                else
                    imgsegundoapellido.setVisibility(View.GONE);
            }
        });

        // Loaded data can disable this field once a DNI is already stored on the server.
        Edittextnif = (EditText) view.findViewById(R.id.Edittextnif);
        imgeditnif = (ImageView) view.findViewById(R.id.imgeditnif);
        Edittextnif.setTypeface(activity.getAppUtils().getTipoAller());
        Edittextnif.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittextnif.getText().toString()))
                    imgeditnif.setVisibility(View.VISIBLE);
                else
                    imgeditnif.setVisibility(View.GONE);
            }
        });

        Edittextdireccion = (EditText) view.findViewById(R.id.Edittextdireccion);
        imgdireccion = (ImageView) view.findViewById(R.id.imgdireccion);
        Edittextdireccion.setTypeface(activity.getAppUtils().getTipoAller());
        Edittextdireccion.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittextdireccion.getText().toString()))
                    imgdireccion.setVisibility(View.VISIBLE);
                else
                    imgdireccion.setVisibility(View.GONE);
            }
        });

        Edittextnumero = (EditText) view.findViewById(R.id.Edittextnumero);
        imgnumero = (ImageView) view.findViewById(R.id.imgnumero);
        Edittextnumero.setTypeface(activity.getAppUtils().getTipoAller());
        Edittextnumero.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittextnumero.getText().toString()))
                    imgnumero.setVisibility(View.VISIBLE);
                else
                    imgnumero.setVisibility(View.GONE);
            }
        });

        Edittextpiso = (EditText) view.findViewById(R.id.Edittextpiso);
        imgpiso = (ImageView) view.findViewById(R.id.imgpiso);
        Edittextpiso.setTypeface(activity.getAppUtils().getTipoAller());
        Edittextpiso.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittextpiso.getText().toString()))
                    imgpiso.setVisibility(View.VISIBLE);
                else
                    imgpiso.setVisibility(View.GONE);
            }
        });

        Edittextrestodirect = (EditText) view.findViewById(R.id.Edittextrestodirect);
        imgnrestodirec = (ImageView) view.findViewById(R.id.imgnrestodirec);
        Edittextrestodirect.setTypeface(activity.getAppUtils().getTipoAller());
        Edittextrestodirect.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittextrestodirect.getText().toString()))
                    imgnrestodirec.setVisibility(View.VISIBLE);
                else
                    imgnrestodirec.setVisibility(View.GONE);
            }
        });

        // The postcode field also drives the province and locality lookup below when the
        // keyboard's Done action is used.
        Edittextpcp = (EditText) view.findViewById(R.id.Edittextpcp);
        imgcp = (ImageView) view.findViewById(R.id.imgcp);
        Edittextpcp.setTypeface(activity.getAppUtils().getTipoAller());
        Edittextpcp.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittextpcp.getText().toString()))
                    imgcp.setVisibility(View.VISIBLE);
                else
                    imgcp.setVisibility(View.GONE);
            }
        });
        Edittextpcp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView viewen, int actionId, KeyEvent event) {
                // Only the Done action is consumed. Returning false for other actions lets the
                // system handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    closeAllKeyboard();
                    // The lookup runs only for a non-empty postcode with a connection. Otherwise
                    // Done just closes the keyboard.
                    if (!TextUtils.isEmpty(Edittextpcp.getText().toString()) && activity.getAppUtils().getConnexio(activity)) {
                        provinciaTask = new InitTaskGetProvincia();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            provinciaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Edittextpcp.getText().toString());
                        else
                            provinciaTask.execute(Edittextpcp.getText().toString());
                    }
                    // Done is reported as handled even when no lookup was started, so the system
                    // does not apply its default Done behaviour.
                    return true;
                }
                return false;
            }
        });

        Edittextlocalidad = (EditText) view.findViewById(R.id.Edittextlocalidad);
        imglocalidad = (ImageView) view.findViewById(R.id.imglocalidad);
        Edittextlocalidad.setTypeface(activity.getAppUtils().getTipoAller());
        Edittextlocalidad.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittextlocalidad.getText().toString()))
                    imglocalidad.setVisibility(View.VISIBLE);
                else
                    imglocalidad.setVisibility(View.GONE);
            }
        });

        Edittexttelfijo = (EditText) view.findViewById(R.id.Edittexttelfijo);
        imgtelfijo = (ImageView) view.findViewById(R.id.imgtelfijo);
        Edittexttelfijo.setTypeface(activity.getAppUtils().getTipoAller());
        Edittexttelfijo.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittexttelfijo.getText().toString()))
                    imgtelfijo.setVisibility(View.VISIBLE);
                else
                    imgtelfijo.setVisibility(View.GONE);
            }
        });

        Edittexttelmobil = (EditText) view.findViewById(R.id.Edittexttelmobil);
        imgtelmobil = (ImageView) view.findViewById(R.id.imgtelmobil);
        Edittexttelmobil.setTypeface(activity.getAppUtils().getTipoAller());
        Edittexttelmobil.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(Edittexttelmobil.getText().toString()))
                    imgtelmobil.setVisibility(View.VISIBLE);
                else
                    imgtelmobil.setVisibility(View.GONE);
            }
        });

        Edittextdia = (TextView) view.findViewById(R.id.Edittextdia);
        Edittextdia.setTypeface(activity.getAppUtils().getTipoAller());
        imgdia = (ImageView) view.findViewById(R.id.imgdia);
        // The day, month and year views are not typed into. Each one opens the same date picker,
        // which fills all three at once.
        Edittextdia.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboard();
                showDatePicker();
            }
        });

        Edittextmes = (TextView) view.findViewById(R.id.Edittextmes);
        Edittextmes.setTypeface(activity.getAppUtils().getTipoAller());
        imgmes = (ImageView) view.findViewById(R.id.imgmes);
        Edittextmes.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboard();
                showDatePicker();
            }
        });

        Edittextano = (TextView) view.findViewById(R.id.Edittextano);
        Edittextano.setTypeface(activity.getAppUtils().getTipoAller());
        imgano = (ImageView) view.findViewById(R.id.imgano);
        Edittextano.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllKeyboard();
                showDatePicker();
            }
        });

        Edittextprovincia = (TextView) view.findViewById(R.id.Edittextprovincia);
        Edittextprovincia.setTypeface(activity.getAppUtils().getTipoAller());
        imgprovincia = (ImageView) view.findViewById(R.id.imgprovincia);
        Edittextprovincia.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setTitle(activity.getString(R.string.codigo_postal_select_provincia));
                // The picked index points into listProvincia. The code is then looked up by name,
                // so two provinces with the same name would both give the first one's id.
                builder.setItems(listProvincia, new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Checks for -1 before indexing into listProvincia, since -1 is not a
                        // valid position in the array.
                        if (which != -1) {
                            Edittextprovincia.setText(listProvincia[which]);
                            imgprovincia.setVisibility(View.GONE);
                            // Keeps the id in step with the shown name. When the name has no match
                            // in listProvinciasClass, the code becomes "".
                            codidoProvincia = findCodigoProvincia(listProvincia[which]);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                builder.show();
            }
        });

        Edittextsexo = (TextView) view.findViewById(R.id.Edittextsexo);
        Edittextsexo.setTypeface(activity.getAppUtils().getTipoAller());
        imgsexo = (ImageView) view.findViewById(R.id.imgsexo);
        Edittextsexo.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setTitle(activity.getString(R.string.codigo_postal_select_sexo));
                // Sex and street type store only the shown text. Unlike province, they have no
                // separate code.
                builder.setItems(listSexo, new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != -1) {
                            Edittextsexo.setText(listSexo[which]);
                            imgsexo.setVisibility(View.GONE);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                builder.show();
            }
        });

        Edittextcalle = (TextView) view.findViewById(R.id.Edittextcalle);
        Edittextcalle.setTypeface(activity.getAppUtils().getTipoAller());
        imgcalle = (ImageView) view.findViewById(R.id.imgcalle);
        Edittextcalle.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setTitle(activity.getString(R.string.codigo_postal_select_calle));
                builder.setItems(listCalle, new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != -1) {
                            Edittextcalle.setText(listCalle[which]);
                            imgcalle.setVisibility(View.GONE);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                builder.show();
            }
        });
        // The saved data loads once per view creation. Without a connection the form starts empty,
        // and makeUserCp falls back to the initial empty userCp.
        if (activity.getAppUtils().getConnexio(activity)) {
            getDatosPostalesTask = new InitTaskGetDatosPostales();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getDatosPostalesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
            else
                getDatosPostalesTask.execute(activity);
        }
        return view;
    }

    /**
     * Fifteen views must be non-empty. The floor, rest-of-address and landline fields are
     * optional. The check only tests for emptiness and does not check the format of the NIF, phone
     * or postcode.
     */
    private boolean checkDadesCorrectes() {
        boolean correcte = true;

        if (TextUtils.isEmpty(Edittextnombre.getText().toString()) ||
                TextUtils.isEmpty(Edittextapellido.getText().toString()) ||
                TextUtils.isEmpty(Edittextseundoapellido.getText().toString()) ||
                TextUtils.isEmpty(Edittextnif.getText().toString()) ||
                TextUtils.isEmpty(Edittexttelmobil.getText().toString()) ||
                TextUtils.isEmpty(Edittextsexo.getText().toString()) ||
                TextUtils.isEmpty(Edittextpcp.getText().toString()) ||
                TextUtils.isEmpty(Edittextprovincia.getText().toString()) ||
                TextUtils.isEmpty(Edittextlocalidad.getText().toString()) ||
                TextUtils.isEmpty(Edittextdia.getText().toString()) ||
                TextUtils.isEmpty(Edittextmes.getText().toString()) ||
                TextUtils.isEmpty(Edittextano.getText().toString()) ||
                TextUtils.isEmpty(Edittextdireccion.getText().toString()) ||
                TextUtils.isEmpty(Edittextnumero.getText().toString()) ||
                TextUtils.isEmpty(Edittextcalle.getText().toString())) {
            correcte = false;
        }
        return correcte;
    }

    /**
     * A new picker fragment is shown each time. It always opens at today's date, not at a date
     * already chosen.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        date.show(activity.getSupportFragmentManager(), "datePicker");
    }

    /**
     * Hides the keyboard through the window token of each text field so that it closes whichever
     * one has focus. It also refreshes the activity's button bar, which onDestroyView relies on
     * too.
     */
    private void closeAllKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(Edittextnombre.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(Edittextapellido.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(Edittextseundoapellido.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(Edittextnif.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(Edittextdireccion.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(Edittextnumero.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(Edittextpiso.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(Edittextrestodirect.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(Edittextpcp.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(Edittexttelfijo.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(Edittexttelmobil.getWindowToken(), 0);
        activity.setVisibilityBarraButtons();
    }

    /**
     * Linear search of listProvinciasClass by id, returning the first matching name. For example
     * "28" gives the name whose getId() equals "28", or "" when nothing matches.
     */
    private String getProvinciaText(String listProvinci) {
        String nomProvincia = "";
        for (int i = 0; i < listProvinciasClass.size(); i++) {
            if (listProvinciasClass.get(i).getId().equals(listProvinci))
                return listProvinciasClass.get(i).getName();
        }
        return nomProvincia;
    }

    /**
     * Blocking web-service call, so it must run off the UI thread, as both of its callers do. It
     * returns the map only when it holds a "Correcte" entry and null otherwise, so callers need
     * only a null check.
     */
    private HashMap<String, String> getProvincia(final String codiPostal) {
        HashMap<String, String> createChild = activity.getWebServices().getProvincia(codiPostal);
        if (createChild.containsKey("Correcte")) {
            Log.v("getProvincia", "createChild.containsKey(\"Correcte\")");
            return createChild;
        }
        return null;
    }

    /**
     * Postcode lookup task. The postcode string goes to doInBackground, and onPostExecute writes
     * locality and province into the form on the UI thread.
     */
    protected class InitTaskGetProvincia extends AsyncTask<String, Integer, HashMap<String, String>> {
        HashMap<String, String> resposta;
        boolean errorTotal = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Showing the dialog can fail, for example if the activity is finishing. The
                // exception is ignored so the lookup still runs.
                progres = ProgressDialog.show(activity, activity.getString(R.string.webservices_puleva_generals_esperar), activity.getString(R.string.codigo_postal_buscando), true);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            // Stored in the field as well as returned, but onPostExecute only uses its argument.
            resposta = getProvincia(params[0]);
            return resposta;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final HashMap<String, String> result) {
            super.onPostExecute(result);
            try {
                // Guarded because progres may be null, or may refer to a dialog that another task
                // has already dismissed.
                progres.dismiss();
            } catch (Exception e) {
            }
            activity.setVisibilityBarraButtons();
            if (result != null) {
                Log.v("getProvincia", "result!=null");
                if (result.containsKey("Correcte")) {
                    String response = result.get("Correcte");
                    Log.v("getProvincia", "response= " + response);
                    try {
                        // The response is a JSON array and only its first object is read. An empty
                        // array makes getJSONObject(0) throw a JSONException, which is caught
                        // below and leaves the form unchanged.
                        JSONArray myObjectArray = new JSONArray(response);
                        Log.v("getProvincia", "myObjectArray lenght= " + myObjectArray.length());
                        JSONObject myObject = new JSONObject(myObjectArray.getJSONObject(0).toString());
                        if (myObject.has("tx_localidad")) {
                            Log.v("getProvincia", "myObject.has(\"tx_localidad\"");
                            Edittextlocalidad.setText(myObject.getString("tx_localidad"));
                            imglocalidad.setVisibility(View.GONE);
                            // The first two characters of the postcode typed in the field serve as
                            // the province id. For example "28001" gives "28", which is then
                            // looked up in listProvinciasClass.
                            String codiProvincia = Edittextpcp.getText().toString().substring(0, 2);
                            Log.v("getProvincia", "codiProvincia= " + codiProvincia);
                            String myProvincia = getProvinciaText(codiProvincia);
                            if (!TextUtils.isEmpty(myProvincia)) {
                                Edittextprovincia.setText(myProvincia);
                                imgprovincia.setVisibility(View.GONE);
                                // The code is updated only when the id matches a loaded province,
                                // so a failed match keeps any earlier picked province and its
                                // code.
                                codidoProvincia = codiProvincia;
                            }
                        }
                    } catch (JSONException e) {
                        Log.v("getProvincia", "JSONException= e= " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Send task. Its Boolean result is always true, and success or failure travels through
     * errorTotal, which sendDatosPostales sets to false only when the server answers "Correcte".
     */
    protected class InitTaskSendDatosPostales extends AsyncTask<Context, Integer, Boolean> {
        boolean errorTotal = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progres = ProgressDialog.show(activity, activity.getString(R.string.webservices_puleva_generals_esperar), activity.getString(R.string.codigo_postal_enviando_datos_postales), true);
            } catch (Exception e) {
            }
            // The tracking event is recorded when the send starts, whatever its outcome.
            activity.trackEventAppsCategoria("", "Cuenta_Postal_Enviar", "Cuenta_Postal_Enviar");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            // makeUserCp reads the form views from this background thread and never returns null,
            // so the send always happens.
            UserCP user = makeUserCp();
            if (user != null) {
                Log.v("DatosPostales", "user!=null2");

                Log.v("DatosPostales", "Usuari getIdPuleva= " + user.getIdPuleva());
                Log.v("DatosPostales", "Usuari getId_ru_d_usuarios= " + user.getId_ru_d_usuarios());
                // On failure, sendDatosPostales has already queued the error alert on the UI
                // thread.
                errorTotal = sendDatosPostales(user);
            }
            return true;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            try {
                progres.dismiss();
            } catch (Exception e) {
            }
            activity.setVisibilityBarraButtons();
            // The success alert shows only when errorTotal is false. Failures show their own alert
            // from sendDatosPostales instead.
            if (!errorTotal) {
                activity.getAppUtils().callAlertOneButton(activity.getString(R.string.codigo_postal_enviando_datos_postales_correcto), activity.getString(R.string.general_grandesretos_aceptar), relTotal, true);
            }
        }
    }

    /**
     * Returns false on success and true on failure, which is the reverse of a typical ok flag.
     * newDni tells the web service whether the DNI is new.
     */
    private boolean sendDatosPostales(UserCP user) {

        // Blocking network call, so this method runs only inside the send task's doInBackground.
        final HashMap<String, String> createChild = activity.getWebServices().sendDatosPostales(user, newDni);
        if (createChild.containsKey("Correcte")) {
            Log.v("DatosPostales", "createChild.containsKey(\"Correcte\")");
            return false;
        } else {
            // Alerts touch views, so the failure handling is posted to the UI thread. This
            // dismissal may run before or after the one in onPostExecute, and both are wrapped in
            // try.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        progres.dismiss();
                        // When a numeric ErrorCode is present, a generic localized message is
                        // shown, and the code's value is not displayed.
                        if (createChild.containsKey("ErrorCode")) {
                            // A non-numeric error code falls through to the generic error alert
                            Integer.parseInt(createChild.get("ErrorCode"));
                            String msgerror = activity.getString(R.string.codigo_postal_enviando_datos_postales_error);
                            activity.getAppUtils().callAlertOneButton(msgerror, activity.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                        } else {
                            // Without ErrorCode, the server's "Error" text is shown directly. That
                            // value can be null if the map has neither key.
                            activity.getAppUtils().callAlertOneButton(createChild.get("Error"), activity.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                        }

                    } catch (Exception e) {
                        // Any exception in the branch above, including a non-numeric ErrorCode,
                        // ends in the same generic error alert.
                        activity.getAppUtils().callAlertOneButton(activity.getString(R.string.codigo_postal_enviando_datos_postales_error), activity.getString(R.string.general_grandesretos_aceptar), relTotal, true);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Builds the object to send. For most fields the form text wins, and when it is empty the
     * value loaded into userCp is used. The address is always rebuilt from the form alone.
     */
    private UserCP makeUserCp() {
        UserCP user = new UserCP();
        // Id precedence: userCp's first id, then its id_ru_d_usuarios, then the signed-in user's
        // first id, then the user's id_ru_d_usuarios. The first non-empty one wins, and both ids
        // end up in setIdPuleva.
        if (userCp != null) {
            Log.i("DatosPostales", "userCp!=null");
            if (usuari != null) {
                if (!TextUtils.isEmpty(userCp.getIdPuleva())) {
                    user.setIdPuleva(userCp.getIdPuleva());
                } else if (!TextUtils.isEmpty(userCp.getId_ru_d_usuarios())) {
                    user.setIdPuleva(userCp.getId_ru_d_usuarios());
                } else if (!TextUtils.isEmpty(usuari.getId_puleva())) {
                    user.setIdPuleva(usuari.getId_puleva());
                } else if (!TextUtils.isEmpty(usuari.getId_ru_d_usuarios())) {
                    user.setIdPuleva(usuari.getId_ru_d_usuarios());
                }
            } else {
                if (!TextUtils.isEmpty(userCp.getIdPuleva())) {
                    user.setIdPuleva(userCp.getIdPuleva());
                } else if (!TextUtils.isEmpty(userCp.getId_ru_d_usuarios())) {
                    user.setIdPuleva(userCp.getId_ru_d_usuarios());
                }
            }
        } else {
            // With no loaded data, only the signed-in user's ids are tried, in the same order.
            Log.i("DatosPostales", "userCp is null");
            if (usuari != null) {
                if (!TextUtils.isEmpty(usuari.getId_puleva())) {
                    user.setIdPuleva(usuari.getId_puleva());
                } else if (!TextUtils.isEmpty(usuari.getId_ru_d_usuarios())) {
                    user.setIdPuleva(usuari.getId_ru_d_usuarios());
                }
            }
        }
        // Each block below uses the same rule. For example, if the sex field is empty and
        // userCp.getTx_sexo() is "M", then "M" is sent.
        if (!TextUtils.isEmpty(Edittextsexo.getText().toString())) {
            user.setTx_sexo(Edittextsexo.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_sexo())) {
            user.setTx_sexo(userCp.getTx_sexo());
        }

        if (!TextUtils.isEmpty(Edittextcalle.getText().toString())) {
            user.setTipoVia(Edittextcalle.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTipoVia())) {
            user.setTx_sexo(userCp.getTipoVia());
        }
        // Province uses the code, not the shown name, so a province typed without a matching id
        // falls back to the loaded value.
        if (!TextUtils.isEmpty(codidoProvincia)) {
            user.setTx_provincia(codidoProvincia);
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_provincia())) {
            user.setTx_provincia(userCp.getTx_provincia());
        }
        if (!TextUtils.isEmpty(Edittextnombre.getText().toString())) {
            user.setTx_nombre(Edittextnombre.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_nombre())) {
            user.setTx_nombre(userCp.getTx_nombre());
        }
        if (!TextUtils.isEmpty(Edittextapellido.getText().toString())) {
            user.setTx_apellido1(Edittextapellido.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_apellido1())) {
            user.setTx_apellido1(userCp.getTx_apellido1());
        }
        if (!TextUtils.isEmpty(Edittextseundoapellido.getText().toString())) {
            user.setTx_apellido2(Edittextseundoapellido.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_apellido2())) {
            user.setTx_apellido2(userCp.getTx_apellido2());
        }
        if (!TextUtils.isEmpty(Edittextnif.getText().toString())) {
            user.setTx_dni(Edittextnif.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_dni())) {
            user.setTx_dni(userCp.getTx_dni());
        }
        if (!TextUtils.isEmpty(Edittextnif.getText().toString())) {
            user.setTx_dni(Edittextnif.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_dni())) {
            user.setTx_dni(userCp.getTx_dni());
        }
        // Direccion tx_direccion
        String direccion = "";
        // Address parts are joined with "@" in a fixed order: street type, street, number, floor,
        // rest. Empty parts keep their slot, so street type "Calle", street "Mayor", number "5"
        // and nothing else gives "Calle@Mayor@5@@".
        if (!TextUtils.isEmpty(Edittextcalle.getText().toString())) {
            direccion += Edittextcalle.getText().toString() + "@";
        } else {
            direccion += "@";
        }
        if (!TextUtils.isEmpty(Edittextdireccion.getText().toString())) {
            direccion += Edittextdireccion.getText().toString() + "@";
        } else {
            direccion += "@";
        }
        if (!TextUtils.isEmpty(Edittextnumero.getText().toString())) {
            direccion += Edittextnumero.getText().toString() + "@";
        } else {
            direccion += "@";
        }
        if (!TextUtils.isEmpty(Edittextpiso.getText().toString())) {
            direccion += Edittextpiso.getText().toString() + "@";
        } else {
            direccion += "@";
        }
        if (!TextUtils.isEmpty(Edittextrestodirect.getText().toString())) {
            // The last part has no trailing "@", so there are always exactly four separators,
            // which is the layout getDatosPostales splits apart.
            direccion += Edittextrestodirect.getText().toString();
        }
        user.setTx_direccion(direccion);
        user.setTx_direccion(direccion);
        if (!TextUtils.isEmpty(Edittextpcp.getText().toString())) {
            user.setTx_cp(Edittextpcp.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_cp())) {
            user.setTx_cp(userCp.getTx_cp());
        }
        if (!TextUtils.isEmpty(Edittexttelfijo.getText().toString())) {
            user.setTx_telefono_fijo(Edittexttelfijo.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_telefono_fijo())) {
            user.setTx_telefono_fijo(userCp.getTx_telefono_fijo());
        }
        if (!TextUtils.isEmpty(Edittexttelmobil.getText().toString())) {
            user.setTx_telefono(Edittexttelmobil.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_telefono())) {
            user.setTx_telefono(userCp.getTx_telefono());
        }
        if (!TextUtils.isEmpty(Edittextlocalidad.getText().toString())) {
            user.setTx_localidad(Edittextlocalidad.getText().toString());
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getTx_localidad())) {
            user.setTx_localidad(userCp.getTx_localidad());
        }
        // Converts fechanac from d/M/yyyy to the send format. For example "5/3/1990" becomes
        // "1990-03-05T00:00:00". A parse failure is ignored, and no date is set in that case.
        if (!TextUtils.isEmpty(fechanac)) {
            try {
                Date date1 = formatout.parse(fechanac);
                String format3 = formatinoutDate.format(date1);
                user.setFh_nacimiento(format3);
                Log.v("getProvincia", "Fecha fechanac= " + fechanac);
                Log.v("getProvincia", "Fecha out1= " + format3);
            } catch (Exception e) {
            }
        } else if (userCp != null && !TextUtils.isEmpty(userCp.getFh_nacimiento())) {
            user.setFh_nacimiento(userCp.getFh_nacimiento());
        }
        return user;
    }

    /**
     * Runs in the load task's background thread when no postal data exists. It reads usuari
     * without a null check, so usuari must be set, and the web service's return value is not used.
     */
    private void crearDatosPostales() {
        Log.i("DatosPostales", "crearDatosPostales");
        String idPuleva = "";
        if (!TextUtils.isEmpty(usuari.getId_puleva())) {
            idPuleva = usuari.getId_puleva();
        } else if (!TextUtils.isEmpty(usuari.getId_ru_d_usuarios())) {
            idPuleva = usuari.getId_ru_d_usuarios();
        }
        activity.getWebServices().crearDatosPostales(idPuleva);
    }


    /**
     * Loads the saved postal data on a background thread, stores it in userCp, and returns it, or
     * null when there is no "Correcte" entry. Along the way it fills in a missing id, splits the
     * address, refreshes the locality from the postcode, and resolves the province name and code.
     */
    private UserCP getDatosPostales() {
        Log.i("DatosPostales", "getDatosPostales");
        HashMap<String, String> createChild = activity.getWebServices().getDatosPostales();
        if (createChild.containsKey("Correcte")) {
            String response = createChild.get("Correcte");
            Log.v("DatosPostales", "createChild.containsKey(\"Correcte\")");
            Gson gson = new Gson();
            // Gson maps the response JSON onto UserCP fields. The field is written from this
            // background thread and read later by onPostExecute and makeUserCp.
            userCp = gson.fromJson(response.toString(), UserCP.class);
            Log.v("DatosPostales", "PRE userCp REBUT getIdPuleva= " + userCp.getIdPuleva());
            Log.v("DatosPostales", "PRE userCp REBUT getId_ru_d_usuarios= " + userCp.getId_ru_d_usuarios());
            // An empty primary id is filled from the record's id_ru_d_usuarios. When that is also
            // empty and a user is signed in, the user's id_ru_d_usuarios is used.
            if (usuari != null) {
                if (TextUtils.isEmpty(userCp.getIdPuleva())) {
                    if (!TextUtils.isEmpty(userCp.getId_ru_d_usuarios())) {
                        userCp.setIdPuleva(userCp.getId_ru_d_usuarios());
                    } else if (!TextUtils.isEmpty(usuari.getId_ru_d_usuarios())) {
                        userCp.setIdPuleva(usuari.getId_ru_d_usuarios());
                    }
                }
            } else if (TextUtils.isEmpty(userCp.getIdPuleva())) {
                if (!TextUtils.isEmpty(userCp.getId_ru_d_usuarios())) {
                    userCp.setIdPuleva(userCp.getId_ru_d_usuarios());
                }
            }
            Log.v("DatosPostales", "POST userCp REBUT getIdPuleva= " + userCp.getIdPuleva());
            Log.v("DatosPostales", "POST userCp REBUT getId_ru_d_usuarios= " + userCp.getId_ru_d_usuarios());
            String direccion = userCp.getTx_direccion();

            try {
                // Reverses the address layout built in makeUserCp. String.split drops trailing
                // empty strings, so "Calle@Mayor@5@@" gives three parts and leaves floor and rest
                // unset. A null address makes split throw, and the catch skips the whole address.
                String[] cadena = direccion.split("@");
                Log.v("DatosPostales", "userCp getTx_direccion= " + userCp.getTx_direccion());
                // Indexes past 4 are ignored, so any extra "@" in the rest-of-address text drops
                // whatever follows it.
                for (int i = 0; i < cadena.length; i++) {
                    if (i == 0) {
                        userCp.setTipoVia(cadena[0]);
                    } else if (i == 1) {
                        userCp.setDireccion(cadena[1]);
                    } else if (i == 2) {
                        userCp.setNumero(cadena[2]);
                    } else if (i == 3) {
                        userCp.setPiso(cadena[3]);
                    } else if (i == 4) {
                        userCp.setRestoDireccion(cadena[4]);
                    }
                }
            } catch (Exception e) {
            }
            Log.v("DatosPostales", "userCp direccion= " + userCp.getDireccion());
            Log.v("DatosPostales", "userCp getNumero= " + userCp.getNumero());
            Log.v("DatosPostales", "userCp getPiso= " + userCp.getPiso());
            Log.v("DatosPostales", "userCp getRestoDireccion= " + userCp.getRestoDireccion());

            // A second blocking call. Its locality overrides whatever locality was stored, but the
            // province is not taken from this lookup.
            if (!TextUtils.isEmpty(userCp.getTx_cp())) {
                final HashMap<String, String> result = getProvincia(userCp.getTx_cp());
                if (result != null && result.containsKey("Correcte")) {
                    String response2 = result.get("Correcte");
                    Log.v("DatosPostales", "response= " + response2);
                    try {
                        JSONArray myObjectArray = new JSONArray(response2);
                        Log.v("DatosPostales", "userCp lenght= " + myObjectArray.length());
                        JSONObject myObject = new JSONObject(myObjectArray.getJSONObject(0).toString());
                        if (myObject.has("tx_localidad")) {
                            userCp.setTx_localidad(myObject.getString("tx_localidad"));
                        }
                    } catch (JSONException e) {
                        Log.v("DatosPostales", "userCp= e= " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            Log.v("DatosPostales", "userCp getTx_localidad= " + userCp.getTx_localidad());
            // Resolves the stored province id to its display name and adopts it as the code to
            // send, so an unchanged form sends back the same province.
            if (!TextUtils.isEmpty(userCp.getTx_provincia())) {
                userCp.setNomProvincia(getNomProvinciaById(userCp.getTx_provincia()));
                codidoProvincia = userCp.getTx_provincia();
            }
            return userCp;
        }
        return null;
    }

    /**
     * First-match search by id. It returns "" when listProvinciasClass holds no match, and the
     * form then leaves the province field untouched.
     */
    private String getNomProvinciaById(String id) {
        String name = "";
        for (int i = 0; i < listProvinciasClass.size(); i++) {
            if (listProvinciasClass.get(i).getId().equals(id)) {
                name = listProvinciasClass.get(i).getName();
                return name;
            }
        }
        return name;
    }

    /**
     * Reverse of getNomProvinciaById: it maps a shown name back to its id. It is called with the
     * names built from listProvinciasClass, so a match exists whenever that list was loaded.
     */
    private String findCodigoProvincia(String name) {
        String cod = "";
        for (int i = 0; i < listProvinciasClass.size(); i++) {
            if (listProvinciasClass.get(i).getName().equals(name)) {
                cod = listProvinciasClass.get(i).getId();
                return cod;
            }
        }
        return cod;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // closeAllKeyboard still reaches the text fields and the activity because the fields keep
        // their references after super.onDestroyView().
        closeAllKeyboard();
        if (relTotal != null)
            AppUtils.unbindDrawables(relTotal);
    }

    /**
     * Initial load task. doInBackground fetches or creates the postal record, and onPostExecute
     * copies every non-empty loaded value into the form.
     */
    protected class InitTaskGetDatosPostales extends AsyncTask<Context, Integer, HashMap<String, String>> {
        HashMap<String, String> resposta;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progres = ProgressDialog.show(activity, activity.getString(R.string.webservices_puleva_generals_esperar), activity.getString(R.string.codigo_postal_buscando_datos_postales), true);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected HashMap<String, String> doInBackground(Context... params) {
            // A null result replaces the initial empty userCp, so later sends fall back only to
            // the signed-in user's ids.
            userCp = getDatosPostales();
            if (userCp == null) {
                // No saved data, so an empty record is created on the server for the user's id,
                // and the form stays blank.
                crearDatosPostales();
            }
            // This task does not set resposta, so onPostExecute works from the userCp field rather
            // than its argument.
            return resposta;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final HashMap<String, String> result) {
            super.onPostExecute(result);
            try {
                progres.dismiss();
            } catch (Exception e) {
            }
            activity.setVisibilityBarraButtons();
            // Only non-empty loaded values are written. A field the user already typed into keeps
            // its text when the loaded value is empty, and an earlier value is overwritten when a
            // loaded value exists.
            if (userCp != null) {
                Log.v("DatosPostales", "userCp!=null");
                Log.v("DatosPostales", "Usuari getIdPuleva= " + userCp.getIdPuleva());
                Log.v("DatosPostales", "Usuari getId_ru_d_usuarios= " + userCp.getId_ru_d_usuarios());
                // The commercial consent row is shown only for users without saved data. Here it
                // becomes invisible but keeps its space.
                linear_chk_comercial.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(userCp.getTx_sexo())) {
                    Edittextsexo.setText(userCp.getTx_sexo());
                    imgsexo.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getTipoVia())) {
                    Edittextcalle.setText(userCp.getTipoVia());
                    imgcalle.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getNomProvincia())) {
                    Edittextprovincia.setText(userCp.getNomProvincia());
                    imgprovincia.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getTx_nombre())) {
                    Edittextnombre.setText(userCp.getTx_nombre());
                    imgnombre.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getTx_apellido1())) {
                    Edittextapellido.setText(userCp.getTx_apellido1());
                    imgapellido.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getTx_apellido2())) {
                    Edittextseundoapellido.setText(userCp.getTx_apellido2());
                    imgsegundoapellido.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getTx_dni())) {
                    Edittextnif.setText(userCp.getTx_dni());
                    imgeditnif.setVisibility(View.GONE);
                    // A stored DNI locks the field and switches newDni to false, so the send tells
                    // the server the DNI already exists.
                    Edittextnif.setEnabled(false);
                    newDni = false;
                }
                if (!TextUtils.isEmpty(userCp.getDireccion())) {
                    Edittextdireccion.setText(userCp.getDireccion());
                    imgdireccion.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getNumero())) {
                    Edittextnumero.setText(userCp.getNumero());
                    imgnumero.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getPiso())) {
                    Edittextpiso.setText(userCp.getPiso());
                    imgpiso.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getRestoDireccion())) {
                    Edittextrestodirect.setText(userCp.getRestoDireccion());
                    imgnrestodirec.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getTx_cp())) {
                    Edittextpcp.setText(userCp.getTx_cp());
                    imgcp.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getTx_telefono_fijo())) {
                    Edittexttelfijo.setText(userCp.getTx_telefono_fijo());
                    imgtelfijo.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getTx_telefono())) {
                    Edittexttelmobil.setText(userCp.getTx_telefono());
                    imgtelmobil.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(userCp.getTx_localidad())) {
                    Edittextlocalidad.setText(userCp.getTx_localidad());
                    imglocalidad.setVisibility(View.GONE);
                }
                // Asigno valores a cada sección de la fecha
                if (!TextUtils.isEmpty(userCp.getFh_nacimiento())) {
                    try {
                        // The stored date must match yyyy-MM-dd HH:mm:ss. Otherwise the parse
                        // throws, the catch leaves the date fields empty, and the required-field
                        // check then blocks submission until a date is picked.
                        Date date1 = formatin.parse(userCp.getFh_nacimiento());
                        Calendar myCal = Calendar.getInstance();
                        myCal.setTime(date1);
                        Log.v("getProvincia", "Fecha= " + fechanac);
                        int mDay = myCal.get(Calendar.DAY_OF_MONTH);
                        int mMonth = myCal.get(Calendar.MONTH);
                        int mYear = myCal.get(Calendar.YEAR);
                        Edittextdia.setText("" + mDay);
                        // Calendar months start at 0, hence the +1. For example a stored
                        // 1990-03-05 gives the fields 5, 3 and 1990, and fechanac becomes
                        // "5/3/1990".
                        Edittextmes.setText("" + (mMonth + 1));
                        Edittextano.setText("" + mYear);
                        fechanac = mDay + "/" + (mMonth + 1) + "/" + mYear;
                        imgdia.setVisibility(View.GONE);
                        imgmes.setVisibility(View.GONE);
                        imgano.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
                Log.v("getProvincia", "result!=null");
            }
        }
    }

    /**
     * Static nested dialog fragment with no reference to the form. It reaches the form only
     * through the static views and fechanac of the outer class.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        int mYear, mMonth, mDay;

        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker always opens at the current date. mYear, mMonth and mDay are set only
            // here and are not read elsewhere in this class.
            Calendar myCalendar = Calendar.getInstance();
            mYear = myCalendar.get(Calendar.YEAR);
            mMonth = myCalendar.get(Calendar.MONTH);
            mDay = myCalendar.get(Calendar.DAY_OF_MONTH);

            // Set Current Date in Date Picker
            return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);

        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Writes straight into the static views, so this fills the most recently created form
            // and fails with a NullPointerException if none has been created yet.
            Edittextdia.setText("" + day);
            Edittextmes.setText("" + (month + 1));
            Edittextano.setText("" + year);
            // DatePicker months start at 0. Picking 5 March 1990 arrives as month 2, shows "3" and
            // stores "5/3/1990", which makeUserCp later converts to the send format.
            fechanac = day + "/" + (month + 1) + "/" + year;
            imgdia.setVisibility(View.GONE);
            imgmes.setVisibility(View.GONE);
            imgano.setVisibility(View.GONE);
        }
    }

}

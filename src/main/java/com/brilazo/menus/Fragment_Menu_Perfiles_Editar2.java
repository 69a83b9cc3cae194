/*
 * onCreateView fills the form and wires listeners that keep three fields current: sexo,
 * fechaNacimiento and foto. onActivityResult sets foto from the camera or the gallery. The save
 * button checks the name and the connection, then runs InitTaskGuardarChild, whose background step
 * guardarChild encodes the photo and calls createChild or updateChild. On success, recargarUsuari
 * reloads the account and the screen returns to the profiles list. On failure, an alert is posted
 * to the UI thread and the form stays open.
 */
package com.brilazo.menus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Child;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Creates a child profile, or edits the one handed over with MainActivity.setPerfilEditar: name,
 * girl or boy, birth date and an optional photo from the camera or the gallery. The profile is
 * saved on the server and the account is then reloaded, so the stored user holds the child with
 * its server id, its trophies and its photo.
 */
public class Fragment_Menu_Perfiles_Editar2 extends Fragment {
	// MainActivity.onActivityResult hands on the results of these two request codes.
	private static final int REQUEST_CAMARA=342;
	private static final int REQUEST_GALERIA=20;
	// Longest side, in px, of the photo sent to the server.
	private static final int MIDA_FOTO=300;

	/**
	 * Read once when the view is created. recargarUsuari takes the children and password from it
	 * before the reload replaces the stored user.
	 */
	User usuari;
	MainActivity mainActivity;
	View view;
	// null for a new profile, otherwise the child being edited.
	Child perfilEditar;
	RelativeLayout relTotal;
	EditText editNombre;
	TextView textFecha;
	ImageView imFoto,fondoFotoPerfil,radioNina,radioNino;
	ProgressDialog progres;
	/**
	 * A new task is made on every save tap, because an AsyncTask instance can run only once.
	 */
	protected InitTaskGuardarChild guardarChildTask;
	// 0 niña, 1 niño: WebServiceController.createChild sends 0 as "M" and 1 as "V".
	int sexo=0;
	/**
	 * Starts at the current time for a new profile; the time of day never reaches the server,
	 * because formatEnvio writes a fixed midnight.
	 */
	Calendar fechaNacimiento=Calendar.getInstance();
	// Only a photo taken or picked here; null keeps the one already on the server.
	Bitmap foto;
	SimpleDateFormat formatEnvio=new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US);
	/**
	 * parse(String) reads only the leading yyyy-MM-dd and ignores the rest of the stored text.
	 */
	SimpleDateFormat formatLectura=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Two-digit day and month, then the year, in the device locale.
	 */
	SimpleDateFormat formatVista=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_libro2_menu_perfiles_editar2,container,false);

		// This cast makes the fragment depend on being hosted by MainActivity.
		mainActivity = ((MainActivity) getActivity());
		mainActivity.setInHome(false);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.trackPage("Menu_Perfiles_Editar");
		usuari = mainActivity.getDataManager().getUsuari();
		// Read once, so later changes to the activity's profile do not reach a form that is
		// already open.
		perfilEditar = mainActivity.getPerfilEditar();
		relTotal = (RelativeLayout) view.findViewById(R.id.reltotaleditar);

		OutlineTextView titulo = (OutlineTextView) view.findViewById(R.id.titulo);
		titulo.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		titulo.setText(mainActivity.getString(perfilEditar==null ? R.string.perfiles_editar_titulo_nuevo : R.string.perfiles_editar_titulo_editar));

		// These labels and buttons share the Grobold font; the editable fields below use Aller.
		int[] textosGrobold={R.id.textnombre,R.id.textsexo,R.id.textnacimiento,R.id.text_nina,R.id.text_nino,
				R.id.btn_camara,R.id.btn_galeria,R.id.btn_guardar};
		for (int id : textosGrobold){
			((TextView) view.findViewById(id)).setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		}

		editNombre = (EditText) view.findViewById(R.id.Edittextnombre);
		editNombre.setTypeface(mainActivity.getAppUtils().getTipoAller());
		textFecha = (TextView) view.findViewById(R.id.Edittextfecha);
		textFecha.setTypeface(mainActivity.getAppUtils().getTipoAller());
		imFoto = (ImageView) view.findViewById(R.id.foto);
		fondoFotoPerfil = (ImageView) view.findViewById(R.id.fondoperfilfoto);
		radioNina = (ImageView) view.findViewById(R.id.radio_nina);
		radioNino = (ImageView) view.findViewById(R.id.radio_nino);

		// Editing fills the form from the child; its stored date reads as "yyyy-MM-dd'T'00:00:00".
		if (perfilEditar!=null){
			editNombre.setText(perfilEditar.getTx_nombre_hijo());
			// Any gender other than V, including null, shows as girl.
			sexo = "V".equals(perfilEditar.getGender()) ? 1 : 0;
			// A null or unparsable date is caught here and leaves fechaNacimiento at the current
			// date.
			try {
				fechaNacimiento.setTime(formatLectura.parse(perfilEditar.getDate()));
			}catch(Exception e){
			}
		}
		if (perfilEditar==null || TextUtils.isEmpty(perfilEditar.getRecurso())){
			fondoFotoPerfil.setImageResource(R.drawable.menu_perfiles_ic_imagen);
		}else{
			// recurso is a local file path; if it cannot be decoded, decodeFile returns null and
			// the image stays empty.
			imFoto.setImageBitmap(BitmapFactory.decodeFile(perfilEditar.getRecurso()));
			imFoto.setVisibility(View.VISIBLE);
		}
		// Draws the initial state; the listeners below call the same two methods after each
		// change.
		mostrarSexo();
		mostrarFecha();

		ImageView buttonAtras = (ImageView) view.findViewById(R.id.btn_atras);
		buttonAtras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				volverPerfiles();
			}
		});

		view.findViewById(R.id.rel_nina).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sexo=0;
				mostrarSexo();
			}
		});
		view.findViewById(R.id.rel_nino).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sexo=1;
				mostrarSexo();
			}
		});

		textFecha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on the current fechaNacimiento, and only onDateSet changes it,
				// so cancelling keeps the old date.
				new DatePickerDialog(mainActivity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int month, int day) {
						// The picker's month is 0-based, the same as Calendar's.
						fechaNacimiento.set(year, month, day);
						mostrarFecha();
					}
				}, fechaNacimiento.get(Calendar.YEAR), fechaNacimiento.get(Calendar.MONTH),
						fechaNacimiento.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		// Both are started from the activity, whose onActivityResult hands the result on to
		// this fragment's onActivityResult.
		view.findViewById(R.id.btn_camara).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If no app can take the intent, the catch swallows the error and nothing
					// opens.
					mainActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMARA);
				}catch(Exception e){
				}
			}
		});
		view.findViewById(R.id.btn_galeria).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				try {
					mainActivity.startActivityForResult(intent, REQUEST_GALERIA);
				}catch(Exception e){
				}
			}
		});

		view.findViewById(R.id.btn_guardar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.setVisibilityBarraButtons();
				// Leading and trailing spaces are dropped, so a name of only spaces counts as
				// empty.
				String nombre=editNombre.getText().toString().trim();
				if (TextUtils.isEmpty(nombre)){
					mainActivity.getAppUtils().callAlertOneButton(mainActivity.getString(R.string.perfiles_editar_nombre_obligatorio),
							mainActivity.getString(R.string.general_grandesretos_aceptar),
							relTotal, true);
				}else if (mainActivity.getAppUtils().getConnexio(mainActivity)){
					String accion = perfilEditar==null ? "Perfil_Nuevo" : "Perfil_Editar";
					mainActivity.trackEventAppsCategoria("", accion, accion);
					guardarChildTask = new InitTaskGuardarChild();
					// From API 11 on, plain execute runs tasks one after another; the thread pool
					// lets this save run alongside other tasks.
					if (Build.VERSION.SDK_INT >= 11)
						guardarChildTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nombre);
					else
						guardarChildTask.execute(nombre);
				}else{
					mainActivity.getAppUtils().callAlertOneButton(
							mainActivity.getString(R.string.webservices_puleva_nointernet),
							mainActivity.getString(R.string.general_grandesretos_aceptar),
							relTotal, true);
				}
			}
		});
		return view;
	}

	private void mostrarSexo(){
		// Exactly one of the two radios shows as selected, since sexo only ever holds 0 or 1.
		radioNina.setImageResource(sexo==0 ? R.drawable.menu_perfiles_editar_radio_button_selected : R.drawable.menu_perfiles_editar_radio_button_normal);
		radioNino.setImageResource(sexo==1 ? R.drawable.menu_perfiles_editar_radio_button_selected : R.drawable.menu_perfiles_editar_radio_button_normal);
	}

	private void mostrarFecha(){
		textFecha.setText(formatVista.format(fechaNacimiento.getTime()));
	}

	/**
	 * Replaces this fragment instead of popping the back stack; both the back button and a
	 * successful save use it.
	 */
	private void volverPerfiles(){
		mainActivity.getSupportFragmentManager().beginTransaction()
		.replace(R.id.fragment_content, new Fragment_Menu_Perfiles())
		.commit();
	}

	/**
	 * Receives the camera (342) and gallery (20) results from MainActivity. The camera answers
	 * with its thumbnail in the "data" extra, the gallery with the picked image's uri.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty answer changes nothing, so any photo chosen earlier is kept.
		if (resultCode!=Activity.RESULT_OK || data==null){
			return;
		}
		Bitmap bitmap=null;
		try {
			// Any other request code leaves bitmap null, and the photo is not changed.
			if (requestCode==REQUEST_CAMARA){
				bitmap=(Bitmap) data.getExtras().get("data");
			}else if (requestCode==REQUEST_GALERIA){
				bitmap=leerFotoGaleria(data.getData());
			}
		}catch(Exception e){
			Log.v("Perfiles", "foto no leida "+e);
		}
		if (bitmap!=null){
			// Scaled before it is stored, so foto's longest side is never more than MIDA_FOTO.
			foto=escalarFoto(bitmap);
			imFoto.setImageBitmap(foto);
			imFoto.setVisibility(View.VISIBLE);
		}
	}

	// Reads the picked image already reduced by a power of two, so a large photo never has to be
	// decoded at full size.
	private Bitmap leerFotoGaleria(Uri uri) throws IOException{
		BitmapFactory.Options opciones=new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight, without decoding pixels.
		opciones.inJustDecodeBounds=true;
		InputStream is=mainActivity.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, opciones);
		is.close();
		opciones.inSampleSize=1;
		// Doubles while one more halving still leaves the longest side at MIDA_FOTO or more. A
		// 4000 px side goes 1, 2, 4, 8 and stops because 4000/16 = 250 < 300, so it decodes at 500
		// px and escalarFoto brings it down to 300.
		while (Math.max(opciones.outWidth, opciones.outHeight)/(opciones.inSampleSize*2)>=MIDA_FOTO){
			opciones.inSampleSize*=2;
		}
		opciones.inJustDecodeBounds=false;
		// The uri is opened again because the first pass used up its stream.
		is=mainActivity.getContentResolver().openInputStream(uri);
		Bitmap bitmap=BitmapFactory.decodeStream(is, null, opciones);
		is.close();
		return bitmap;
	}

	private Bitmap escalarFoto(Bitmap bitmap){
		// Both sides scale by MIDA_FOTO/mida in integer arithmetic: 640x480 becomes 300x225.
		int mida=Math.max(bitmap.getWidth(), bitmap.getHeight());
		// A photo that is already small enough is returned as it is and never enlarged.
		if (mida<=MIDA_FOTO){
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*MIDA_FOTO/mida, bitmap.getHeight()*MIDA_FOTO/mida, true);
	}

	//Guarda el perfil en el servidor mostrando un dialogo de progreso.
	protected class InitTaskGuardarChild extends AsyncTask<String, Integer, String> {
		/**
		 * Written by doInBackground and read by onPostExecute; true means guardarChild has already
		 * shown its error.
		 */
		boolean errorTotal=false;
		protected void onPreExecute() {
			super.onPreExecute();
			try {
			// Stored in the fragment field so that guardarChild can also dismiss it from the UI
			// thread.
			progres=	ProgressDialog.show(mainActivity,
					mainActivity.getString(R.string.webservices_puleva_generals_esperar),
					mainActivity.getString(perfilEditar==null ? R.string.webservices_puleva_creandochild : R.string.webservices_puleva_actualizandochild), true);
			}catch(Exception e){
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Only errorTotal carries the outcome; the returned string is always the same.
			errorTotal=guardarChild(arg0[0]);
			return "Correcte";
		}

		@SuppressLint("NewApi") @Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
			progres.dismiss();
			}catch(Exception e){
			}
			// On failure the form stays open with what the user typed.
			if (!errorTotal){
				volverPerfiles();
			}
		}
	}

	/**
	 * Returns true on failure, after posting the alert to the UI thread. The photo goes as Base64
	 * of a PNG; without a new photo the image is left out and the server keeps its own.
	 */
	private boolean guardarChild(String nombre){
		String imagen="";
		if (foto!=null){
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			foto.compress(Bitmap.CompressFormat.PNG, 100, stream);
			imagen=Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
		}
		String fecha=formatEnvio.format(fechaNacimiento.getTime());
		HashMap<String, String> response;
		// Both calls run on the task's background thread; updateChild also needs the server id of
		// the child being edited.
		if (perfilEditar==null){
			response=mainActivity.getWebServices().createChild(sexo, nombre, fecha, imagen);
		}else{
			response=mainActivity.getWebServices().updateChild(sexo, nombre, fecha, imagen, perfilEditar.getId());
		}
		Log.v("Child", "guardarChild response= "+response);

		String error;
		// Correcte means the server saved the child, but a failed reload afterwards is still
		// reported as a failure.
		if (response.containsKey("Correcte")){
			if (recargarUsuari()){
				return false;
			}
			error=mainActivity.getString(R.string.webservices_puleva_error_actualizando_hijo);
		}else if (response.containsKey("Error")){
			// The server's own message is shown as it arrived.
			error=response.get("Error");
		}else{
			error=mainActivity.getString(R.string.webservices_puleva_error_actualizando_hijo);
		}
		final String textError=error;
		// This method runs in doInBackground, so the alert is posted to the UI thread, and the
		// progress dialog is closed first so the alert is not left underneath it.
		mainActivity.runOnUiThread(new Runnable(){
			public void run() {
				try {
					progres.dismiss();
				}catch(Exception e){
				}
				mainActivity.getAppUtils().callAlertOneButton(textError,
						mainActivity.getString(R.string.general_grandesretos_aceptar),
						relTotal, true);
			}
		});
		return true;
	}

	/**
	 * Reloads the account as the login does, so the stored user holds the saved child with its
	 * server id, its trophies and its downloaded photo. getMyUser also selects the first child and
	 * marks the first-child popup as shown, neither of which a save should change, so both are put
	 * back. Returns false when the reload fails.
	 */
	private boolean recargarUsuari(){
		SharedPreferences prefs=mainActivity.getAppUtils().getSharedPreferences();
		boolean popupMostrado=prefs.getBoolean("PrimerHijoShowPopup", false);
		// Counted before the reload: an empty list means the child being saved is the account's
		// first.
		boolean primerHijo=usuari.getListChildren().size()==0;
		Child seleccionado=null;
		// If several children are marked as selected, the last one wins.
		for (Child c : usuari.getListChildren()){
			if (c.isSelected()){
				seleccionado=c;
			}
		}

		// Reuses the password held in the user object read before the save.
		if (!mainActivity.getWebServices().getMyUser(usuari.getPassword())){
			return false;
		}
		prefs.edit().putBoolean("PrimerHijoShowPopup", popupMostrado).commit();
		// The home book's one-time popup waits for the first child.
		if (perfilEditar==null && primerHijo){
			prefs.edit().putBoolean("PrimerHijo", true).commit();
		}

		// If no child was selected before, the choice made by the reload stands.
		if (seleccionado!=null){
			// The reload stored a new user object, so it is read from the DataManager; usuari
			// still refers to the old one.
			User usuariNou=mainActivity.getDataManager().getUsuari();
			for (Child c : usuariNou.getListChildren()){
				// Children are matched by server id, so a newly created child, absent before, ends
				// up unselected.
				c.setSelected(c.getId()==seleccionado.getId());
			}
			mainActivity.getDataManager().updateUsuari(usuariNou);
		}
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("Fragments", "onDestroy Fragment_Menu_Perfiles_Editar2");
		if (relTotal!=null){
		AppUtils.unbindDrawables(relTotal);
		}
	}
}

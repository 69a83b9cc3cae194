/*
 * Decides when to show a rating popup and a sharing popup over a given RelativeLayout, and handles
 * what each one leads to. init must run first: it stores the MainActivity and the container,
 * advances a counter in shared preferences that opens the sharing popup on every tenth counted
 * call, and otherwise runs checkShowPopup, whose day and launch counters decide when the rating
 * popup appears. The star count chosen in the rating popup leads to enviarValoracion plus an
 * addition check that opens an external address, to a comment popup, or to a new NextDay date. The
 * sharing popup starts BitmapWorkerTask, which decodes a drawable, saves it as a JPEG, registers
 * it in MediaStore and sends it with ACTION_SEND, passing the content URI through the uriToShare
 * field.
 */
package com.brilazo.menus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ControllerValorar {

	MainActivity mainActivity;
	RelativeLayout relToInflate;
	LayoutInflater inflater;
	/**
	 * Dates are stored and compared as yyyyMMdd strings; with this fixed width, string order
	 * equals date order, which the >= test against NextDay in checkShowPopup relies on.
	 */
	SimpleDateFormat formatout = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
	/**
	 * Holds the latest image task started from the sharing popup; each share button creates a new
	 * task because an AsyncTask can be executed only once.
	 */
	protected BitmapWorkerTask makeBitmapTask;
	/**
	 * Set by BitmapWorkerTask.onPreExecute and dismissed only through closeLoading.
	 */
	ProgressDialog progres;
	/**
	 * Selected star count, 0 to 5; reset to 0 each time the rating popup opens, changed by the
	 * five star listeners, and read by the send buttons of the rating and comment popups and by
	 * the task in enviarValoracion.
	 */
	int qttEstrellas = 0;
	private MediaPlayer speachSounds = new MediaPlayer();
	/**
	 * Content URI of the last saved image, set by saveBitmapInGalery after the MediaStore insert
	 * and read by shareBitmap as the stream to send; cleared when the sharing popup opens and at
	 * the start of each save.
	 */
	Uri uriToShare = null;
	
	public void init(Context context,RelativeLayout relToInflate){

		// The context must be the MainActivity, since the cast fails otherwise and every popup
		// reaches preferences, fonts and navigation through it.
		mainActivity = (MainActivity)context;
		this.relToInflate = relToInflate;
		this.inflater=(LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Set when the sharing popup opens, so the rating check is skipped on the same call and
		// the two popups never stack.
		boolean check = false;
		
		if(mainActivity.getAppUtils().getSharedPreferences().getBoolean("CompartirApp", true)){
			
			// CountCompartir counts calls while sharing is still enabled; e.g. a stored 9 becomes
			// 10, opens the popup and is written back as 0, so the popup returns after ten more
			// calls unless a share button turns CompartirApp off.
			int counts = mainActivity.getAppUtils().getSharedPreferences().getInt("CountCompartir", 0);
			counts++;
			if(counts ==10){
				showPopupCompartir();
				counts = 0;
				check= true;
			}
			
			mainActivity.getAppUtils().getSharedPreferences().edit().putInt("CountCompartir", counts).commit();					
		}
		
		// The rating check needs ValorarApp still true (sending one or more stars sets it false
		// for good), no sharing popup on this call, and getConnexio reporting a connection.
		if(mainActivity.getAppUtils().getSharedPreferences().getBoolean("ValorarApp", true)&&!check && mainActivity.getAppUtils().getConnexio(mainActivity)){
			
			checkShowPopup();
		}
	}

	/**
	 * Works in two phases keyed by ValorarShowFirstCop. Before the first showing, it counts
	 * launches within a day and distinct days, and opens the rating popup on the third launch in
	 * one day or on the fifth distinct day, setting the flag first. After that, it opens the popup
	 * only when today is on or after the NextDay date written by the popup's buttons.
	 */
	private void checkShowPopup() {
		
		Log.v("Valorar", "checkShowPopup");
		if(!mainActivity.getAppUtils().getSharedPreferences().getBoolean("ValorarShowFirstCop", false)){
			
			Log.v("Valorar", "ValorarShowFirstCop= "+mainActivity.getAppUtils().getSharedPreferences().getBoolean("ValorarShowFirstCop", false));
			String lastDayPresented = mainActivity.getAppUtils().getSharedPreferences().getString("ValorarLastDay", "");
			Log.v("Valorar", "lastDay= "+lastDayPresented);
			
			// An empty last day means the first counted call: it counts day 1 and starts the
			// same-day counter at 1.
			if(TextUtils.isEmpty(lastDayPresented)){
				
				int dias = mainActivity.getAppUtils().getSharedPreferences().getInt("ValorarCounterDay", 0);
				dias++;
				mainActivity.getAppUtils().getSharedPreferences().edit().putString("ValorarLastDay", formatout.format(new Date())).putInt("ValorarCounterMateixDay", 1).putInt("ValorarCounterDay", dias).commit();
			}
			else{
				
				String dayActual = formatout.format(new Date());
				Log.v("Valorar", "dayActual= "+dayActual);
				
				if(dayActual.equals(lastDayPresented)){
					
					Log.v("Valorar", "dayActual.equals(lastDay)");
					
					// Same day: e.g. a stored 2 becomes 3, which sets the flag and opens the
					// popup; the equality test fires once because the flag sends later calls to
					// the other branch.
					int lances = mainActivity.getAppUtils().getSharedPreferences().getInt("ValorarCounterMateixDay", 0);
					lances++;
					mainActivity.getAppUtils().getSharedPreferences().edit().putInt("ValorarCounterMateixDay", lances).commit();
					
					if(lances==3){
						
						mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("ValorarShowFirstCop", true).commit();
						showPopupValorar();
					}
				}else{
					
					// New day: the day counter grows and the same-day counter restarts at 1, e.g.
					// a stored 4 becomes 5 and opens the popup. Days need not be consecutive; any
					// change of date counts.
					int dias = mainActivity.getAppUtils().getSharedPreferences().getInt("ValorarCounterDay", 0);
					dias++;
					mainActivity.getAppUtils().getSharedPreferences().edit().putString("ValorarLastDay", formatout.format(new Date())).putInt("ValorarCounterMateixDay", 1).putInt("ValorarCounterDay", dias).commit();				
					if(dias==5){
						
						mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("ValorarShowFirstCop", true).commit();
						showPopupValorar();
					}
				}
			}
		}else{
			// NextDay is written by the rating popup's exit button and by sending zero stars;
			// while it is empty, this phase shows nothing.
			String lastDayPresented = mainActivity.getAppUtils().getSharedPreferences().getString("NextDay", "");
			Log.v("Valorar", "nextDay= "+lastDayPresented);
			if(!TextUtils.isEmpty(lastDayPresented)){
					
				String dayActual = formatout.format(new Date());
				Log.v("Valorar", "dayActual= "+dayActual);			
				// Because of the fixed yyyyMMdd width, string comparison works as date comparison;
				// from NextDay onward the popup reappears on each call until a button writes a new
				// date or ValorarApp turns false.
				if(dayActual.compareTo(lastDayPresented)>=0){
					showPopupValorar();
				}
			}
		}
	}
	
	private void showPopupValorar(){
		
		try{
			
			Log.v("Valorar", "showPopupValorar");
			// Cleared so that each new popup starts at zero stars.
			qttEstrellas = 0;
			final RelativeLayout relValorar =(RelativeLayout) inflater.inflate(R.layout.popup_valorar, relToInflate,false);
			
			TextView textoAlerta = (TextView) relValorar.findViewById(R.id.textAlerta);
			textoAlerta.setTypeface(mainActivity.getAppUtils().getTipoAller());
			
			// Picks one of two messages, depending on whether getRandom(1, 2) returns 1.
			if(AppUtils.getRandom(1, 2) == 1){
				textoAlerta.setText(mainActivity.getString(R.string.popup_valorar_mensaje1));	
			}else{
				textoAlerta.setText(mainActivity.getString(R.string.popup_valorar_mensaje2));
			}
			
			final ImageView estrella1 = (ImageView) relValorar.findViewById(R.id.estrella1);
			final ImageView estrella2 = (ImageView) relValorar.findViewById(R.id.estrella2);
			final ImageView estrella3 = (ImageView) relValorar.findViewById(R.id.estrella3);
			final ImageView estrella4 = (ImageView) relValorar.findViewById(R.id.estrella4);
			final ImageView estrella5 = (ImageView) relValorar.findViewById(R.id.estrella5);
			
			OnClickListener l;
			// Each star listener works the same way for its position N: if at least N stars are
			// selected, star N is emptied and the count becomes N-1; otherwise stars 1 to N are
			// filled and the count becomes N. Either way, every star after N is emptied. E.g. with
			// 3 selected, tapping star 2 empties stars 2 to 5 and leaves a count of 1, while
			// tapping star 3 with 1 selected fills stars 1 to 3 for a count of 3.
			estrella1.setOnClickListener(l = new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// With one star selected, tapping the first star clears the selection to zero.
					if(qttEstrellas>=1){
						estrella1.setImageResource(R.drawable.popup_valorar_estrella_vacia);
						qttEstrellas = 0;
					}
					else{
						estrella1.setImageResource(R.drawable.popup_valorar_estrella_llena);
						qttEstrellas = 1;
					}
					estrella2.setImageResource(R.drawable.popup_valorar_estrella_vacia);
					estrella3.setImageResource(R.drawable.popup_valorar_estrella_vacia);
					estrella4.setImageResource(R.drawable.popup_valorar_estrella_vacia);
					estrella5.setImageResource(R.drawable.popup_valorar_estrella_vacia);
				}
			});
			
			estrella2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(qttEstrellas>=2){
						estrella2.setImageResource(R.drawable.popup_valorar_estrella_vacia);
						qttEstrellas = 1;
					}
					else{
						estrella1.setImageResource(R.drawable.popup_valorar_estrella_llena);
						estrella2.setImageResource(R.drawable.popup_valorar_estrella_llena);
						qttEstrellas = 2;
					}
					estrella3.setImageResource(R.drawable.popup_valorar_estrella_vacia);
					estrella4.setImageResource(R.drawable.popup_valorar_estrella_vacia);
					estrella5.setImageResource(R.drawable.popup_valorar_estrella_vacia);
				}
			});
			
			estrella3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(qttEstrellas>=3){
						estrella3.setImageResource(R.drawable.popup_valorar_estrella_vacia);
						qttEstrellas = 2;
					}
					else{
						estrella1.setImageResource(R.drawable.popup_valorar_estrella_llena);
						estrella2.setImageResource(R.drawable.popup_valorar_estrella_llena);
						estrella3.setImageResource(R.drawable.popup_valorar_estrella_llena);
						qttEstrellas = 3;
					}
					estrella4.setImageResource(R.drawable.popup_valorar_estrella_vacia);
					estrella5.setImageResource(R.drawable.popup_valorar_estrella_vacia);
				}
			});
			
			estrella4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(qttEstrellas>=4){
						estrella4.setImageResource(R.drawable.popup_valorar_estrella_vacia);
						qttEstrellas = 3;
					}
					else{
						estrella1.setImageResource(R.drawable.popup_valorar_estrella_llena);
						estrella2.setImageResource(R.drawable.popup_valorar_estrella_llena);
						estrella3.setImageResource(R.drawable.popup_valorar_estrella_llena);
						estrella4.setImageResource(R.drawable.popup_valorar_estrella_llena);
						qttEstrellas = 4;
					}
					estrella5.setImageResource(R.drawable.popup_valorar_estrella_vacia);
				}
			});
			
			estrella5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// No star follows the fifth, so only star 5 changes when it is deselected; ==5
					// matches >=5 because the count never exceeds 5.
					if(qttEstrellas ==5){
						estrella5.setImageResource(R.drawable.popup_valorar_estrella_vacia);
						qttEstrellas = 4;
					}
					else{
						estrella1.setImageResource(R.drawable.popup_valorar_estrella_llena);
						estrella2.setImageResource(R.drawable.popup_valorar_estrella_llena);
						estrella3.setImageResource(R.drawable.popup_valorar_estrella_llena);
						estrella4.setImageResource(R.drawable.popup_valorar_estrella_llena);
						estrella5.setImageResource(R.drawable.popup_valorar_estrella_llena);
						qttEstrellas = 5;
					}
				}
			});
			
			ImageView btnSalir = (ImageView) relValorar.findViewById(R.id.btn_salir);
			btnSalir.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// NextTimePeriod records the last delay. After no delay or the one-day delay,
					// closing postpones the popup by 2 days; after that, each close postpones it
					// by 22 days. E.g. the first close sets NextDay to today plus 2 and period 2,
					// and the next close sets today plus 22 and period 22. Calendar.add carries
					// over month and year ends.
					if(mainActivity.getAppUtils().getSharedPreferences().getInt("NextTimePeriod",0)==0||mainActivity.getAppUtils().getSharedPreferences().getInt("NextTimePeriod",0)==1){
						
						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date());
						cal.add(Calendar.DAY_OF_MONTH, 2);
						mainActivity.getAppUtils().getSharedPreferences().edit().putString("NextDay",formatout.format(new Date(cal.getTimeInMillis()))).putInt("NextTimePeriod", 2).commit();
						
					}else if(mainActivity.getAppUtils().getSharedPreferences().getInt("NextTimePeriod",0)==2){
						
						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date());
						cal.add(Calendar.DAY_OF_MONTH, 22);
						mainActivity.getAppUtils().getSharedPreferences().edit().putString("NextDay",formatout.format(new Date(cal.getTimeInMillis()))).putInt("NextTimePeriod", 22).commit();
						
					}else{
						
						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date());
						cal.add(Calendar.DAY_OF_MONTH, 22);
						mainActivity.getAppUtils().getSharedPreferences().edit().putString("NextDay",formatout.format(new Date(cal.getTimeInMillis()))).putInt("NextTimePeriod", 22).commit();
					}
					relToInflate.removeView(relValorar);
				}
			});
			
			ImageView btnEnviar = (ImageView) relValorar.findViewById(R.id.btn_enviar);
			btnEnviar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The popup is removed before branching, so every outcome, including zero
					// stars, closes it.
					relToInflate.removeView(relValorar);
					
					// Four or five stars send the rating with no text, stop all future rating
					// popups, and open the addition check that guards the given web address.
					if(qttEstrellas >=4){
						
						enviarValoracion(qttEstrellas,"");
						mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("ValorarApp",false).commit();
						showPopupInteligenciasProgreso("https://play.google.com/store/apps/details?id=com.brilazo.puleva_libro2&hl=es");
					}
					else if(qttEstrellas <4 && qttEstrellas >0){
						
						mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("ValorarApp",false).commit();
						showPopupOpinion();
					}
					else if(qttEstrellas == 0){
						
						// Sending with no stars acts as a short postponement: the popup may return
						// from tomorrow, and period 1 makes the next close use the 2-day delay.
						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date());
						cal.add(Calendar.DAY_OF_MONTH, 1);
						mainActivity.getAppUtils().getSharedPreferences().edit().putString("NextDay",formatout.format(new Date(cal.getTimeInMillis()))).putInt("NextTimePeriod", 1).commit();						
					}
				}
			});
			
			relToInflate.addView(relValorar);
			
		}
		catch(Exception e){
			
			// If building the popup fails, the flag is cleared so checkShowPopup goes back to its
			// first-phase counting on later calls.
			mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("ValorarShowFirstCop", false).commit();
			Log.v("Valorar", "showPopupValorar exception e= "+e.getMessage());
		}
	}
	
	/**
	 * Shown after a rating of one to three stars. When sending, it reads qttEstrellas, which still
	 * holds the value chosen in the rating popup because nothing resets it until the rating popup
	 * opens again.
	 */
	private void showPopupOpinion(){
		
		Log.v("Valorar", "showPopupOpinion");
		try{
			
			final RelativeLayout relValorarOpinion =(RelativeLayout) inflater.inflate(R.layout.popup_valorar_opinion, relToInflate,false);
			
			TextView textoAlerta = (TextView) relValorarOpinion.findViewById(R.id.textAlerta);
			textoAlerta.setTypeface(mainActivity.getAppUtils().getTipoAller());
			final EditText editcomentario = (EditText) relValorarOpinion.findViewById(R.id.editcomentario);
			editcomentario.setTypeface(mainActivity.getAppUtils().getTipoAller());
			
			ImageView btnSalir = (ImageView) relValorarOpinion.findViewById(R.id.btn_salir);
			btnSalir.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closing drops the comment without sending it; ValorarApp was already set
					// false, so the rating popup does not return.
					relToInflate.removeView(relValorarOpinion);
					InputMethodManager imm = (InputMethodManager) editcomentario.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        		imm.hideSoftInputFromWindow(editcomentario.getWindowToken(), 0);
	        		mainActivity.setVisibilityBarraButtons();
				}
			});
			
			ImageView btnEnviar = (ImageView) relValorarOpinion.findViewById(R.id.btn_enviar);
			btnEnviar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The keyboard is hidden and the button bar restored before validation, so
					// both happen even when the empty-text alert keeps the popup open.
					InputMethodManager imm = (InputMethodManager) editcomentario.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        		imm.hideSoftInputFromWindow(editcomentario.getWindowToken(), 0);
	        		mainActivity.setVisibilityBarraButtons();
					// An empty comment shows an alert over the container and leaves the popup in
					// place for another try.
					if(TextUtils.isEmpty(editcomentario.getText().toString())){
						
						mainActivity.getAppUtils().callAlertOneButton(mainActivity.getString(R.string.gradesretos_grandeslogros_no_texto), mainActivity.getString(R.string.general_grandesretos_aceptar), relToInflate, true);
					}
					else{
						
						enviarValoracion(qttEstrellas, editcomentario.getText().toString());
						relToInflate.removeView(relValorarOpinion);
					}
				}
			});
			
			relToInflate.addView(relValorarOpinion);
			
		}catch(Exception e){
			
			Log.v("Valorar", "showPopupOpinion exception e= "+e.getMessage());
		}
	}

	/**
	 * Sends the rating on a background thread without waiting for the result or reporting it. From
	 * API 11, executeOnExecutor with THREAD_POOL_EXECUTOR lets the call run alongside other
	 * AsyncTasks instead of on the default serial executor; older systems offer only execute(),
	 * which is why NewApi is suppressed.
	 */
	@SuppressLint("NewApi")
	private void enviarValoracion(final int qttEstrellas, final String texto) {
		
		AsyncTask<Void, Void, Void> a = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				
				// the current star count is read when the task runs
				mainActivity.getWebServices().valorateTask(ControllerValorar.this.qttEstrellas, texto);
				return null;
			}
		};
		
		if(Build.VERSION.SDK_INT>=11)
			a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			a.execute();
	}
	
	/**
	 * Shows an addition question built from two random numbers. Only a correct sum opens urlLink
	 * through ACTION_VIEW, either from the keyboard's Done action or from btn_progresso, which
	 * share the same check and outcome.
	 */
	private void showPopupInteligenciasProgreso(final String urlLink) {
		
		LayoutInflater inflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout r =(RelativeLayout) inflater.inflate(R.layout.popup_pregunta_inteligencias, this.relToInflate,false);
		try{
			
			int n1 = AppUtils.getRandom(1, 10);
			int n2 = AppUtils.getRandom(1,10);
			
			ImageView txtinteligencia = (ImageView) r.findViewById(R.id.titintelifencias);
			txtinteligencia.setVisibility(RelativeLayout.INVISIBLE);
			// The expected answer, e.g. 3 and 4 give 7; it is final so that both listeners can
			// capture it.
			final int resultCorrecte = n1 + n2;
			
			final TextView textAlerta = (TextView)r.findViewById(R.id.textAlerta);
			textAlerta.setTypeface(mainActivity.getAppUtils().getTipoAller());
			textAlerta.setTextColor(Color.argb(255, 34, 82, 159));
			
			TextView numeromas = (TextView) r.findViewById(R.id.numeromas);
			numeromas.setTypeface(mainActivity.getAppUtils().getTipoAller());
			
			TextView numeroigual = (TextView) r.findViewById(R.id.numeroigual);
			numeroigual.setTypeface(mainActivity.getAppUtils().getTipoAller());

			TextView numero1 = (TextView) r.findViewById(R.id.numero1);
			numero1.setTypeface(mainActivity.getAppUtils().getTipoAller());
			numero1.setText(n1+"");
			
			TextView numero2 = (TextView) r.findViewById(R.id.numero2);
			numero2.setTypeface(mainActivity.getAppUtils().getTipoAller());
			numero2.setText(n2+"");
			
			final EditText editnumero = (EditText) r.findViewById(R.id.editnumero);
			editnumero.setTypeface(mainActivity.getAppUtils().getTipoAller());
			
			editnumero.setOnEditorActionListener(new OnEditorActionListener() {
	
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					
					// Only the Done action is handled and consumed; other actions return false, so
					// the editor applies its default behaviour.
					if(actionId == EditorInfo.IME_ACTION_DONE){
						
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        		
		        		// Empty input is ignored without an error message. comprovarNumero returns
		        		// false for a right answer, so the negation below reads as "the answer is
		        		// right".
		        		if(!TextUtils.isEmpty(editnumero.getText().toString()) ){
		        			
		        			if(!comprovarNumero(editnumero.getText().toString(),resultCorrecte)){
								
								final Intent intent = new Intent(Intent.ACTION_VIEW);
								// A failure to start the viewer, such as no app able to open the
								// address, is ignored, and the popup still closes.
								try{ 
								   intent.setData(Uri.parse(urlLink));
				           			mainActivity.startActivity(intent);
								}catch(Exception e){	}
		        				
		        				mainActivity.setVisibilityBarraButtons();
								relToInflate.removeView(r);
								AppUtils.unbindDrawables(r);
			
		        			}else{
		        				// A wrong or non-numeric answer keeps the popup open and shows a
		        				// red uppercase error text; the numbers are not regenerated, so
		        				// the same sum can be retried.
		        				textAlerta.setTextColor(Color.RED);
		        				textAlerta.setText(mainActivity.getString(R.string.general_popup_pregunta_numeroincorrecto).toUpperCase(Locale.getDefault()));
		        			}
		        		}
						return true;
						
					}else return false;
				}});
			
			ImageView btnSalir = (ImageView) r.findViewById(R.id.btn_salir);
			btnSalir.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {  
					
					// Closing marks the activity as back at home before restoring the button bar;
					// the address is not opened.
					mainActivity.setInHome(true);
					mainActivity.setVisibilityBarraButtons();
					relToInflate.removeView(r);
					AppUtils.unbindDrawables(r);
				}
			});
			
			ImageView btnProgreso = (ImageView) r.findViewById(R.id.btn_progresso);
			btnProgreso.setImageResource(R.drawable.btn_desbloquear);
			btnProgreso.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Same check and outcome as the Done action, but the keyboard is not hidden
					// here.
					if(!TextUtils.isEmpty(editnumero.getText().toString()) ){
        				
        				if(!comprovarNumero(editnumero.getText().toString(),resultCorrecte)){
        					
    						final Intent intent = new Intent(Intent.ACTION_VIEW);
    						try{ 
    							intent.setData(Uri.parse(urlLink));
   	    	           			mainActivity.startActivity(intent);
    						}catch(Exception e){	}
    						
    						mainActivity.setVisibilityBarraButtons();
        					relToInflate.removeView(r);
        					AppUtils.unbindDrawables(r);

        				}else{
        					textAlerta.setTextColor(Color.RED);
        					textAlerta.setText(mainActivity.getString(R.string.general_popup_pregunta_numeroincorrecto).toUpperCase(Locale.getDefault()));
        				}
        			}
					
				}
			});
		
    	relToInflate.addView(r);
				
        } catch (Exception e) {
        	// If setup fails, the same cleanup as closing runs; each step may itself fail, e.g.
        	// when the view was never added, so any error here is ignored.
        	try {
        		mainActivity.setInHome(true);
        		mainActivity.setVisibilityBarraButtons();
				relToInflate.removeView(r);
	        	AppUtils.unbindDrawables(r);
        	} catch (Exception ex) { }
        	
        }
	}

	/**
	 * Returns true when the answer is wrong and false when it is right. Unparseable text such as
	 * "abc", or a value beyond int range, makes parseInt throw and counts as wrong; e.g. with
	 * resultCorrecte 7, "7" gives false and "8" gives true.
	 */
	private boolean comprovarNumero(String numero, int resultCorrecte) {
		
		int numero2 = -1;
		boolean result = false;
		
		try {
			numero2= Integer.parseInt(numero);
		} catch (Exception e) {
			result = true;
		}
		
		if(!result){
			
			if(numero2 == resultCorrecte){
				result = false;	
			}
			else{
				result = true;
			}
			
		}
		return result;
	}
	

	
	/**
	 * Opens the sharing popup and plays its voice clip. Each share button turns CompartirApp off,
	 * so init stops counting once any share is attempted, even when no matching app is found; the
	 * exit button leaves it on, so the popup comes back after another ten counted calls.
	 */
	private void showPopupCompartir(){
		
		uriToShare = null;
		playlocucionCompartir();
		LayoutInflater inflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout relcompartir =(RelativeLayout) inflater.inflate(R.layout.popup_valorar_compartir, relToInflate,false);
	
		TextView textoAlerta = (TextView) relcompartir.findViewById(R.id.textAlerta);
		textoAlerta.setTypeface(mainActivity.getAppUtils().getTipoAller());

		// Chooses among three messages: getRandom returning 1 or 2 picks those, and any other
		// value picks the third.
		int rand = AppUtils.getRandom(1, 3);
		if(rand == 1)
			textoAlerta.setText(mainActivity.getString(R.string.popup_compartir_mensaje1));	
		else if(rand ==2)
			textoAlerta.setText(mainActivity.getString(R.string.popup_compartir_mensaje2));
		else
			textoAlerta.setText(mainActivity.getString(R.string.popup_compartir_mensaje3));
		
		ImageView btnfacebook = (ImageView) relcompartir.findViewById(R.id.btn_facebook);
		btnfacebook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("CompartirApp",false).commit();
				mainActivity.trackEventAppsCategoria("", "Compartir_Facebook", "Compartir_Facebook");				
				// Tries candidate package names in order and keeps the first installed one; an
				// empty result means none was found.
				String packet = "";
				if(ControllerValorar.isPackageExisted(mainActivity,"com.facebook.orca"))
					packet = "com.facebook.orca";
				else if(ControllerValorar.isPackageExisted(mainActivity,"com.facebook.katana"))
					packet = "com.facebook.katana";
				else if(ControllerValorar.isPackageExisted(mainActivity,"com.example.facebook"))
					packet = "com.example.facebook";
				else if(ControllerValorar.isPackageExisted(mainActivity,"com.example.facebook"))
					packet = "com.facebook.android";
				
				// When a package was found, the popup is removed and a BitmapWorkerTask saves and
				// shares the image aimed at that package; otherwise an alert is shown and the
				// popup stays open.
				if(!TextUtils.isEmpty(packet)){
					mainActivity.waitCompatir();
				    makeBitmapTask = new BitmapWorkerTask();
					if(Build.VERSION.SDK_INT>=11)
						makeBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packet);
					else
						makeBitmapTask.execute(packet);
					AppUtils.unbindDrawables(relcompartir);
					relToInflate.removeView(relcompartir);										
				}		
				else
					mainActivity.getAppUtils().callAlertOneButton(mainActivity.getString(R.string.gradesretos_grandeslogros_noapp), mainActivity.getString(R.string.general_grandesretos_aceptar), relToInflate, true);
			}
		});
		
		ImageView btntwitter = (ImageView) relcompartir.findViewById(R.id.btn_twitter);
		btntwitter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("CompartirApp",false).commit();
				mainActivity.trackEventAppsCategoria("", "Compartir_Twitter", "Compartir_Twitter");				
				String packet = "";
				packet = isPackageExisted(mainActivity,"com.twitter.android")? "com.twitter.android":"";

				
				if(!TextUtils.isEmpty(packet)){
					mainActivity.waitCompatir();
					makeBitmapTask = new BitmapWorkerTask();
					if(Build.VERSION.SDK_INT>=11)
						makeBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packet);
					else
						makeBitmapTask.execute(packet);
					AppUtils.unbindDrawables(relcompartir);
					relToInflate.removeView(relcompartir);
				}
				else
					mainActivity.getAppUtils().callAlertOneButton(mainActivity.getString(R.string.gradesretos_grandeslogros_noapp), mainActivity.getString(R.string.general_grandesretos_aceptar), relToInflate, true);
			}
		});
		
		ImageView btnotros = (ImageView) relcompartir.findViewById(R.id.btn_otros);
		btnotros.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("CompartirApp",false).commit();
				mainActivity.trackEventAppsCategoria("", "Compartir_Otros", "Compartir_Otros");				
				// The empty package makes shareBitmap use the system chooser instead of targeting
				// one app.
				mainActivity.waitCompatir();
				makeBitmapTask = new BitmapWorkerTask();
				if(Build.VERSION.SDK_INT>=11)
					makeBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
				else
					makeBitmapTask.execute("");
				AppUtils.unbindDrawables(relcompartir);
				relToInflate.removeView(relcompartir);
			}
		});
		
		ImageView btnsalir = (ImageView) relcompartir.findViewById(R.id.btn_salir);
		btnsalir.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Closing only removes the popup; CountCompartir was already reset to 0 by init.
				AppUtils.unbindDrawables(relcompartir);
				relToInflate.removeView(relcompartir);
				
			}
		});
		
		relToInflate.addView(relcompartir);
	}
	
	/**
	 * Metodo que comprueba si existe el paquete instalado o no
	 * 
	 * @param String packet identifica la app
	 * @return boolean
	 */
	public static boolean isPackageExisted(Context context, String packet){
		
	    // Relies on getPackageInfo throwing NameNotFoundException for a package that is not
	    // installed; any other exception is not caught and reaches the caller.
	    try{
	    	context.getPackageManager().getPackageInfo(packet, PackageManager.GET_META_DATA);
	    } catch(NameNotFoundException e){
	        return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Metodo para salvar bitmap en galeria de fotos del dispositivo
	 * 
	 * @param Bitmap sourceBitmap es el bitmap a guardar
	 * @param boolean shareAfterSave si se debe compartir despues de guardar
	 * @param String packet identifica la app con la que compartir
	 */
	public void saveBitmapInGalery(Bitmap sourceBitmap, boolean shareAfterSave, String packet) {
		
		// Runs from BitmapWorkerTask.doInBackground. The file name uses the current milliseconds,
		// so repeated saves get distinct names; a null or recycled bitmap only logs and leaves
		// uriToShare null, so nothing is shared.
		Log.v("SaveImage", "SaveImage");
		
        String savedImageUrl = "GrandesRetos_"+System.currentTimeMillis();
        FileOutputStream fileOutputStream = null;
        
        uriToShare = null;
        
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
        	
        	String targetPath = Environment.getExternalStorageDirectory() + "/GrandesRetos1/Pictures/";
            
            File targetDirectory = new File(targetPath);

            // The result is not checked; if the directory cannot be made, opening the stream
            // throws, the exception is logged and saved stays false.
            targetDirectory.mkdirs();
            
            File savedImageFile = new File(targetDirectory, String.format("%s.jpg", savedImageUrl));
            
            boolean saved = false;
            try{

                fileOutputStream = new FileOutputStream(savedImageFile);
                Log.v("SaveImage", "SaveImage imageFile="+ savedImageFile.getAbsolutePath());
                // Quality 100 is the maximum JPEG quality; compress returns false when encoding
                // fails, which also skips registration and sharing.
                saved = sourceBitmap.compress(CompressFormat.JPEG, 100, fileOutputStream);
            }
            catch(Exception e){
            	
            	Log.v("SaveImage", "SaveImage exception e="+ e.getMessage());
            }
            finally {
                // Flush and close run whether or not compress succeeded; a close failure is
                // printed but does not change saved.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (saved) {
            	
            	  // Registers the file with MediaStore, storing its absolute path in the DATA
            	  // column; the returned content URI, not the file path, is what shareBitmap
            	  // sends.
            	  ContentValues values = new ContentValues(3);
            	  values.put(Images.Media.TITLE, savedImageUrl);
            	  values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
            	  values.put(Images.Media.MIME_TYPE, "image/jpeg");
            	  values.put(MediaStore.Images.ImageColumns.DATA, savedImageFile.getAbsolutePath());
            	  
            	  uriToShare = mainActivity.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            	
                	// Sharing happens only after a successful save and the insert call; the path
                	// is passed to shareBitmap only for logging.
                	if(shareAfterSave){
        				shareBitmap(savedImageFile.getAbsolutePath(), packet);
                	}                          
            }
        }else{
        	Log.v("SaveImage", "sourceBitmap is null");
        }
    }
	
	/**
	 * Metodo para compartir la imagen guardada
	 * 
	 * @param String path ruta de la imagen
	 * @param String packet identifica la app con la que compartir
	 */
	@SuppressLint("InlinedApi")
	private void shareBitmap(String path, String packet) {
    
		// Builds an ACTION_SEND intent for a JPEG with uriToShare as EXTRA_STREAM. When a package
		// is given, it searches the activities that accept this intent for the first whose
		// lowercased package name starts with it and targets that one directly; if none matches,
		// or no package is given, it shows a chooser. Any failure to start an activity is only
		// logged.
		Log.v("ShareImage", "ShareImage "+path);
		
		try {
			
			Log.v("Compartir", "uriToShare= "+uriToShare);
			
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, uriToShare);

			if(!TextUtils.isEmpty(packet)){
				
				Log.v("Compartir", "!TextUtils.isEmpty(packet)= "+packet);
				PackageManager pm = mainActivity.getPackageManager();
				List<ResolveInfo> appsList = pm.queryIntentActivities(share, 0);
				boolean found = false;
				for(ResolveInfo ri : appsList){
				     // startsWith also accepts longer names, e.g. packet a.b matches a.b.lite and
				     // a.bc alike.
				     if(ri.activityInfo.packageName.toLowerCase().startsWith(packet)){ 
				          share.setPackage(ri.activityInfo.packageName);
				          found = true;
				          Log.v("Compartir", "found!!!");
				          break;
				     }
				}
				if(found){
					Log.v("Compartir", "startActivity");
					mainActivity.startActivity(share);
				}
				else {
					Log.v("Compartir", "Intent.createChooser");
					mainActivity.startActivity(Intent.createChooser(share, "Compartiendo imagen"));
				}				
			}
			else
				mainActivity.startActivity(Intent.createChooser(share, "Compartiendo imagen"));
			
		} catch (Exception e) {
			Log.v("Compartir", "Exception e share= "+e.getMessage());
		}
	}
	
	/**
	 * Metodo para reproducir locucion de compartir
	 */
	private void playlocucionCompartir() {

		// Plays the clip only when the volumen preference, default true, is on. MediaPlayer.create
		// returns null when it cannot prepare the resource, hence the check; the player is
		// released on completion, and any error is ignored so the popup still opens.
		if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
			
			try {
				
				speachSounds = MediaPlayer.create(mainActivity, R.raw.locucion_puleva_compartir);
				
				if (speachSounds != null) {
					
					speachSounds.start();
					speachSounds
							.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer player) {

									try {
										
										player.release();
									} catch (Exception e) { }
								}
							});
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Method for close a load screen
	 * 
	 */
	public void closeLoading(){
		
		// Dismisses the dialog shown by BitmapWorkerTask; calling it before any task has run,
		// while progres is still null, throws inside the try and is ignored.
		try{
			progres.dismiss();
		}
		catch(Exception ex){ }
	}
	
	/**
	 * Tarea que genera la imagen a compartir, la guarda en la galeria y la comparte
	 * con la app indicada por el paquete recibido
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Void>{

		/**
		 * Each of the three share buttons executes it with exactly one String: the target package,
		 * or empty text. onPreExecute shows an indeterminate progress dialog on the UI thread;
		 * doInBackground decodes imagen_market, then saves and shares it, swallowing failures;
		 * onPostExecute restores the button bar but leaves the dialog for closeLoading to dismiss.
		 */
		Bitmap bitmacompartir;
        String packet = "";
        boolean error = false;
        
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			try{
				progres = ProgressDialog.show(mainActivity, mainActivity.getString(R.string.general_grandesretos_esperar), mainActivity.getString(R.string.gradesretos_grandeslogros_generandoimagen), true);
			}
			catch(Exception e){ }
			
		}

		@Override
		protected Void doInBackground(String... params) {
			packet = params[0];
			
			try{
				bitmacompartir = BitmapFactory.decodeResource(mainActivity.getResources(),R.drawable.imagen_market);
				saveBitmapInGalery(bitmacompartir,true,packet);
			}
			catch(Exception e){
			}
		return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mainActivity.setVisibilityBarraButtons();
		}
	}
}

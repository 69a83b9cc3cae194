/*
 * Shows the user's child profiles as a two-column grid of inflated rows. From it the user can mark
 * one profile as selected, open one in the editor, add a new one, or delete one. onCreateView sets
 * up the screen and calls inflatePerfiles, which rebuilds every row from the user held by the
 * activity's data manager. Selection changes and deletions both write that user back through
 * updateUsuari. Deletion runs as InitTaskDeleteChild: a progress dialog is shown, deleteChild
 * calls the web service off the main thread, and onPostExecute rebuilds the rows only when the
 * server confirmed success.
 */
package com.brilazo.menus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.extendedviews.OutlineTextViewFitStroke;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Child;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_Menu_Perfiles extends Fragment {
	/**
	 * Read again from the data manager on every rebuild. setAllOtherPerfilesUnselect and
	 * borrarPerfil persist this object, so it should be the same user the rows were built from.
	 */
	User usuari;
	MainActivity mainActivity;
	View view;
	/**
	 * Replaced by the user's child list on each rebuild, so the initial empty list only matters
	 * before the first inflatePerfiles call. Its size drives the 20-profile limit on the
	 * new-profile button.
	 */
	List<Child> listPerfiles = new ArrayList<Child>();
	RelativeLayout relTotal,relInflatePerfiles;
	/**
	 * Shown by the delete task's onPreExecute and dismissed either by deleteChild's error path on
	 * the UI thread or by onPostExecute.
	 */
	ProgressDialog progres;
	protected InitTaskDeleteChild deleteChildTask; 
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_libro2_menu_perfiles,container,false);

       
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// MainActivity.
		mainActivity = ((MainActivity) getActivity());
		mainActivity.setInHome(false);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.trackPage("Menu_Perfiles");
		usuari = mainActivity.getDataManager().getUsuari();
		relTotal = (RelativeLayout) view.findViewById(R.id.reltotalperfiles);
		relInflatePerfiles = (RelativeLayout) view.findViewById(R.id.relinflateperfiles);
		
		OutlineTextView titulo = (OutlineTextView) view.findViewById(R.id.titulo);
		titulo.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		titulo.setText(mainActivity.getString(R.string.perfiles_titulo_general));
		
		// Rows are built only after relInflatePerfiles has been looked up, because inflatePerfiles
		// clears and fills that container.
		inflatePerfiles();
		
		TextView textoNuevoPerfil = (TextView) view.findViewById(R.id.textnuevoperfil);
		textoNuevoPerfil.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		
		
		ImageView buttonAtras = (ImageView) view.findViewById(R.id.btn_atras);
		buttonAtras.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mainActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, new Fragment_Menu_Juegos())
				.commit();
				
			}
		});
		
		RelativeLayout btn_nuevoperfil = (RelativeLayout) view.findViewById(R.id.btn_nuevoperfil);
		btn_nuevoperfil.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With 20 or more profiles, an alert is shown inside relTotal instead of opening
				// the editor.
				if(listPerfiles.size()>=20){
					mainActivity.getAppUtils().callAlertOneButton(mainActivity.getString(R.string.gradesretos_perfiles_maximo),
							mainActivity.getString(R.string.general_grandesretos_aceptar), 
							relTotal, true);
				}else{
					// Clears the profile to edit before opening the editor, unlike the edit
					// button, which passes the chosen Child.
					mainActivity.setPerfilEditar(null);
					mainActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, new Fragment_Menu_Perfiles_Editar2())
					.commit();
				}
				
			}
		});
		return view;
	}
	
	//Recogemos los perfiles que tiene el usuario, lo inflamos a la vista y le damos el listener de selected,editar y borrar
	private void inflatePerfiles(){
		// Drawables are unbound and old rows removed first, so a rebuild after a deletion does not
		// stack new rows on old ones or keep old bitmaps.
		AppUtils.unbindDrawables(relInflatePerfiles);
		relInflatePerfiles.removeAllViews();
		RelativeLayout previousRel=null;
		
		LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The user is read again so that a rebuild reflects changes saved by borrarPerfil.
		usuari = mainActivity.getDataManager().getUsuari();
		listPerfiles=usuari.getListChildren();
		RelativeLayout rel1=null;
		Log.v("PerfilTag", "listPerfiles= "+(listPerfiles==null ? "null" : String.valueOf(listPerfiles.size())));
		
		
		// A null list leaves the container empty.
		if (listPerfiles!=null){
			boolean perfilOdd=false;
			for(int i=0;i<listPerfiles.size();i++){

				Log.v("Perfiles", "perfiles i= "+i);
				final Child perfilActual=listPerfiles.get(i);
				rel1 = (RelativeLayout) inflater.inflate(R.layout.fragment_libro2_menu_perfiles_inflateperfil, relInflatePerfiles,false);
				// Ids start at 10000+i so that each later row can point at the previous one in its
				// RelativeLayout rules.
				rel1.setId(10000+i);
				
				TextView textoBorrar = (TextView) rel1.findViewById(R.id.textborrar);
				textoBorrar.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
				
				OutlineTextViewFitStroke nombreTextview= (OutlineTextViewFitStroke) rel1.findViewById(R.id.nombre);
				nombreTextview.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
				nombreTextview.setText(listPerfiles.get(i).getTx_nombre_hijo());
				
				ImageView imFoto=(ImageView) rel1.findViewById(R.id.foto);
				
				ImageView fondoFotoPerfil = (ImageView) rel1.findViewById(R.id.fondoperfilfoto);
				// Without a photo path, the placeholder is set on the background image and the
				// photo view keeps its layout visibility. Otherwise the file at that path is
				// decoded into the photo view, which is then made visible.
				if (TextUtils.isEmpty(listPerfiles.get(i).getRecurso())){
					fondoFotoPerfil.setImageResource(R.drawable.menu_perfiles_ic_imagen);
				}else{
					imFoto.setImageBitmap(BitmapFactory.decodeFile(listPerfiles.get(i).getRecurso()));
					imFoto.setVisibility(View.VISIBLE);
				}
				
					
				
				// The first row keeps the params from inflate and sits top-left. perfilOdd flips
				// on each pass, so it is true exactly when i is odd. Traced: i=1 aligns right and
				// with the top of row 0; i=2 goes left, below row 1; i=3 goes right, level with
				// row 2. This gives two columns.
				if(previousRel!=null){
					LayoutParams rel2=new LayoutParams(
			                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				
					
					if(perfilOdd){
						Log.v("Perfiles", "alignRight"+perfilOdd);
						rel2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
				
					if (i%2==0){
						Log.v("Perfiles", "i%2==0");
						rel2.addRule(RelativeLayout.BELOW, previousRel.getId());
					}else{
						rel2.addRule(RelativeLayout.ALIGN_TOP, previousRel.getId());
					}
					rel1.setLayoutParams(rel2);
				}
				
				perfilOdd=!perfilOdd;
				final ImageView itemSelected=(ImageView) rel1.findViewById(R.id.imageselected);
				// Only the selected state sets the radio image here; unselected rows keep the
				// layout's default image.
				if (perfilActual.isSelected()){
					itemSelected.setImageResource(R.drawable.menu_perfiles_editar_radio_button_selected);
				}
				
				RelativeLayout relNombre = (RelativeLayout) rel1.findViewById(R.id.relnombre);
				relNombre.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a profile that is already selected does nothing. Otherwise this
						// row's radio is set, and setAllOtherPerfilesUnselect clears the others
						// and saves.
						if (!perfilActual.isSelected()){
							itemSelected.setImageResource(R.drawable.menu_perfiles_editar_radio_button_selected);
							perfilActual.setSelected(true);
							setAllOtherPerfilesUnselect(perfilActual);
						}
					}
				});


				RelativeLayout relEditar = (RelativeLayout) rel1.findViewById(R.id.btn_editar);
				relEditar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.setPerfilEditar(perfilActual);
						mainActivity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_content, new Fragment_Menu_Perfiles_Editar2())
						.commit();
					}
				});
				
				
				RelativeLayout relBorrar = (RelativeLayout) rel1.findViewById(R.id.btn_borrar);
				
				relBorrar.setVisibility(View.VISIBLE);
				relBorrar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.trackEventAppsCategoria("", "Perfil_Borrar", "Perfil_Borrar");
						// The popup is added to relTotal. Only its accept button is wired here,
						// and that button removes the popup before doing anything else.
						final RelativeLayout popup=	mainActivity.getAppUtils().callAlertTwoButton(mainActivity.getString(R.string.gradesretos_perfiles_borrar),
								relTotal, false);
						
						RelativeLayout btn_popup_aceptar = (RelativeLayout) popup.findViewById(R.id.btn_popup_aceptar);
						btn_popup_aceptar.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								relTotal.removeView(popup);
								if (mainActivity.getAppUtils().getConnexio(mainActivity)){
									deleteChildTask = new InitTaskDeleteChild();
									// From API 11 the task runs on the thread pool executor rather
									// than the default serial one, so it is not queued behind
									// other AsyncTasks.
									if (android.os.Build.VERSION.SDK_INT >= 11)
										deleteChildTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, perfilActual);
									else
										deleteChildTask.execute(perfilActual);
								}else{
									mainActivity.getAppUtils().callAlertOneButton(
											mainActivity.getString(R.string.webservices_puleva_nointernet), 
											mainActivity.getString(R.string.general_grandesretos_aceptar), 
											relTotal, true);
								}
								
								
								
							}
						});

					}
				});

				// The tag holds the profile id as a string; setAllOtherPerfilesUnselect matches
				// rows to profiles through it.
				rel1.setTag(perfilActual.getId()+"");
				relInflatePerfiles.addView(rel1);
				// Kept so the next row can be placed relative to this one.
				previousRel=rel1;
			}
		}
	}
	
	
	//Los perfiles en la vista tienen un radiobutton selected, al hacer una seleccion se deselecciona todos los demás.
	private void setAllOtherPerfilesUnselect(Child perfilSelect){
		Log.v("PerfilTag", "setAllOtherPerfilesUnselect");
		// Clears the selected flag on every other child in the user's list, matching them by id.
		for(Child perfil: usuari.getListChildren()){
			Log.v("PerfilTag", "PerfilTag perfil id = "+perfil.getId());
			if (perfilSelect.getId()!=perfil.getId()){
				perfil.setSelected(false);
			}else{
				Log.v("PerfilTag", "perfilSelect==perfil ");
			}
		}
		// Then resets the radio image on each row whose tag differs from the selected id. For
		// example, with tags "5" and "7" and profile 7 selected, only row "5" is reset.
		for (int i = 0; i < relInflatePerfiles.getChildCount(); i++) {		
		    RelativeLayout layout = (RelativeLayout) relInflatePerfiles.getChildAt(i);
		    Log.v("PerfilTag", "PerfilTag layout= "+layout.getTag());
		    if (((String) layout.getTag()).compareTo(perfilSelect.getId()+"")!=0){
		    ImageView itemSelected=(ImageView) layout.findViewById(R.id.imageselected);	
		    itemSelected.setImageResource(R.drawable.menu_perfiles_editar_radio_button_normal);
		    }
		}
		// The selection is saved only after both the data and the views have been updated.
		mainActivity.getDataManager().updateUsuari(usuari);
	}
	
	//Borramos el perfil.
	private void borrarPerfil(Child perfilBorrar){
		if (perfilBorrar!=null){
			// Runs on the delete task's background thread, by way of deleteChild. The remove
			// result is only logged, so a profile missing from the list still has its photo
			// deleted and the user saved.
			boolean eliminado=listPerfiles.remove(perfilBorrar);
			Log.v("Directori", "eliminado= "+eliminado);
			// Any failure while deleting the photo file is ignored, so the profile is still
			// removed and saved.
			if (!TextUtils.isEmpty(perfilBorrar.getRecurso())) {
				try{
				File file = new File(perfilBorrar.getRecurso());
				if (file.exists()) {
						file.delete();
				}
				}catch (Exception e){
					//ignore
				}
			}
			mainActivity.getDataManager().updateUsuari(usuari);
		}
	}
	
	//Borra el perfil en el servidor mostrando un dialogo de progreso.
		protected class	InitTaskDeleteChild extends AsyncTask<Child, Integer, String> {
			/**
			 * Holds the result of deleteChild: true means the server did not confirm the deletion.
			 */
			boolean errorTotal=false;
			protected void onPreExecute() {
				super.onPreExecute();
				
				// Exceptions while showing the dialog are swallowed, leaving progres as it was.
				try {
				progres=	ProgressDialog.show(mainActivity, 
						mainActivity.getString(R.string.webservices_puleva_generals_esperar), 
						mainActivity.getString(R.string.webservices_puleva_eliminandochild), true);
				}catch(Exception e){
					
				}
			}
						
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			@Override
			protected String doInBackground(Child... arg0) {
				Child child=arg0[0];
				errorTotal=deleteChild(child);
				
				// The returned string is not used; onPostExecute decides what to do from
				// errorTotal.
				return "Correcte";
			}

			@SuppressLint("NewApi") @Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
				progres.dismiss();
				}catch(Exception e){	
				}
				// On failure, deleteChild has already dismissed the dialog and shown an alert, so
				// only success rebuilds the rows.
				if (!errorTotal){	
					reloadData();
				}
			}
			
			
		}
		
		private boolean deleteChild(Child child){
			// Runs on the background thread, and the web service call blocks until the response
			// map is returned.
			final HashMap response = mainActivity.getWebServices().deleteChild(child.getId());
			// A "Correcte" key means success. The profile is removed locally and false, meaning no
			// error, is returned.
			if (response.containsKey("Correcte")){
				Log.v("Child", "createChild.containsKey(\"Correcte\")");
				String  stringResponse= (String) response.get("Correcte");
				borrarPerfil(child);
				Log.v("Child", "response= "+stringResponse);
				return false;
			}else{
				// The failure UI is posted to the main thread because this method runs inside
				// doInBackground.
				mainActivity.runOnUiThread(new Runnable(){
					public void run() {
						try {
							progres.dismiss();
						if (response.containsKey("ErrorCode")){
							// The parsed code is discarded. A non-numeric ErrorCode throws and
							// ends in the catch below, which shows the same generic message.
							Integer.parseInt((String) response.get("ErrorCode"));
							mainActivity.getAppUtils().callAlertOneButton(mainActivity.getString(R.string.webservices_puleva_error_actualizando_hijo), 
									mainActivity.getString(R.string.general_grandesretos_aceptar), 
									relTotal, true);
							
						}else{
							// Without an ErrorCode, the server's Error text is shown as it
							// arrived.
							mainActivity.getAppUtils().callAlertOneButton((String) response.get("Error"), 
									mainActivity.getString(R.string.general_grandesretos_aceptar), 
									relTotal, true);
							
						}
						}catch(Exception e){
							mainActivity.getAppUtils().callAlertOneButton(mainActivity.getString(R.string.webservices_puleva_error_actualizando_hijo), 
									mainActivity.getString(R.string.general_grandesretos_aceptar), 
									relTotal, true);
						}
					}
				});
				return true;
			}
			
		}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("Fragments", "onDestroy Fragment_Menu_Perfiles");
		// Guarded because relTotal is only assigned in onCreateView. Unbinding releases the
		// drawables of the whole screen when the view is torn down.
		if (relTotal!=null){
		AppUtils.unbindDrawables(relTotal);
		}
	}
	
	/**
	 * Public entry point for rebuilding the profile rows; the delete task calls it after a
	 * confirmed deletion.
	 */
	public void reloadData(){
		inflatePerfiles();
	}
}

/*
 * Lists two PDF booklets, downloads each to public Downloads storage on request and then opens the
 * saved copy in an external PDF viewer. The list comes from the activity's data manager; when it
 * is empty, two default entries are created and saved. Each button shows a view icon when its
 * item's recurso holds a local path and a download icon otherwise, and a click either opens that
 * path through a FileProvider URI or starts InitTaskDownloadPDF. Click handlers and the task share
 * itemDownloading and itemToDownload to know which item and which button a finished download
 * updates.
 */
package com.brilazo.menus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.pack.AppUtils;
import com.brilazo.pack.BibliotecaItem;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class Fragment_Menu_Biblioteca extends Fragment {

	View view;
	MainActivity activity;
	RelativeLayout relTotal;
	
	ImageView img_descargar1, img_descargar2;
	TextView nombre_libro1, nombre_libro2;
	/**
	 * Replaced in onCreateView by the data manager's list; the handlers read indexes 0 and 1
	 * directly.
	 */
	ArrayList<BibliotecaItem> items = new ArrayList<BibliotecaItem>();
	ProgressDialog progres;

	protected InitTaskDownloadPDF downloadPdfTask;
	/**
	 * Both are set by a click handler just before the task starts; downloadPDF reads the item, and
	 * onPostExecute treats itemToDownload 0 as the first button and any other value as the second.
	 */
	BibliotecaItem itemDownloading;
	int itemToDownload=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_libro3_menu_biblioteca, container, false);
		activity = (MainActivity) getActivity();
		activity.setInHome(false);
		activity.setVisibilityBarraButtons();
		activity.trackPage("Menu_Biblioteca");		
		relTotal = (RelativeLayout)view.findViewById(R.id.reltotalperfiles);
		
		ImageView btn_atras = (ImageView) view.findViewById(R.id.btn_atras);
		btn_atras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment_Menu_Juegos fragment_menu_inicio_4 = new Fragment_Menu_Juegos();
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_content, fragment_menu_inicio_4).commit();
			}
		});

		items = activity.getDataManager().getBiblioteca();
		
		if (items!=null && items.size()==0) {		
			// Each URL is the files.url system property, or the literal default when unset, plus
			// the file name; recurso starts empty so both buttons begin in download state.
			BibliotecaItem libro1 = new BibliotecaItem(R.drawable.menu_biblioteca_ic_libro_azul, "AEP. Guía práctica para padres", System.getProperty("files.url", "http://files.example/biblioteca/") + "guia_practica_padres_aep_1.pdf", "");
			BibliotecaItem libro2 = new BibliotecaItem(R.drawable.menu_biblioteca_ic_libro_amarillo, "La importancia de la leche en la etapa infantil", System.getProperty("files.url", "http://files.example/biblioteca/") + "decalogo-importancialecheetapainfantil.pdf", "");
			items.add(libro1);
			items.add(libro2);
			activity.getDataManager().updateBiblioteca(items);
		}
		
		nombre_libro1 = (TextView) view.findViewById(R.id.nombre_libro1);
		nombre_libro1.setTypeface(activity.getAppUtils().getTipoAller());
		
		nombre_libro2 = (TextView) view.findViewById(R.id.nombre_libro2);
		nombre_libro2.setTypeface(activity.getAppUtils().getTipoAller());
		
		img_descargar1 = (ImageView) view.findViewById(R.id.img_descargar1);
		img_descargar1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// A non-empty recurso means an earlier download saved a file path.
				if(!TextUtils.isEmpty(items.get(0).getRecurso())){
					activity.trackEventAppsCategoria("", "Biblioteca_Ver", "Biblioteca_Ver");
					try{
						File file = new File(items.get(0).getRecurso());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// getUriForFile needs a provider with this authority declared for the app
						// and throws if the path lies outside its configured roots; that and a
						// missing viewer app are both caught below.
						Uri uri = FileProvider.getUriForFile(activity, "com.brilazo.puleva_libro2.provider", file);

						intent.setDataAndType(uri, "application/pdf");
						// setFlags replaces all flags, so the read grant is added afterwards; it
						// lets the viewer open the content URI.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						activity.startActivity(intent);
					}catch(Exception e){
						// Any failure clears the stored path and saves the list, so the button
						// reverts to download and the next click fetches the file again.
						items.get(0).setRecurso("");
						activity.getDataManager().updateBiblioteca(items);
						img_descargar1.setImageResource(R.drawable.menu_biblioteca_boton_descargar);
					}

				} else {
					activity.trackEventAppsCategoria("", "Biblioteca_Descargar", "Biblioteca_Descargar");
					// Without a connection only an alert is shown and nothing is started.
					if(activity.getAppUtils().getConnexio(activity)){
						itemDownloading = items.get(0);
						itemToDownload = 0;
						downloadPdfTask = new InitTaskDownloadPDF();
				        // From Honeycomb on, execute() runs tasks one at a time, so the
				        // thread-pool executor is chosen to let this task run alongside others.
				        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							downloadPdfTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
				        else
				        	downloadPdfTask.execute(activity);
					} else
						activity.getAppUtils().callAlertOneButton(
								activity.getString(R.string.webservices_puleva_nointernet), 
								activity.getString(R.string.general_grandesretos_aceptar), relTotal, true);
				}					
			}
		}); 
		// Sets the starting icon from the persisted state: a saved path shows view, otherwise
		// download.
		if(!TextUtils.isEmpty(items.get(0).getRecurso()))
			img_descargar1.setImageResource(R.drawable.boton_ver);
		else
			img_descargar1.setImageResource(R.drawable.menu_biblioteca_boton_descargar);
		
		img_descargar2 = (ImageView) view.findViewById(R.id.img_descargar2);
		img_descargar2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Mirror of the first handler for index 1, with the exception message logged.
				if(!TextUtils.isEmpty(items.get(1).getRecurso())){
					activity.trackEventAppsCategoria("", "Biblioteca_Ver", "Biblioteca_Ver");
					try{
						File file = new File(items.get(1).getRecurso());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = FileProvider.getUriForFile(activity, "com.brilazo.puleva_libro2.provider", file);

						intent.setDataAndType(uri, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						activity.startActivity(intent);
					}catch(Exception e){
						Log.i("Pdf", "Exception e= "+e.getMessage());
						items.get(1).setRecurso("");
						activity.getDataManager().updateBiblioteca(items);
						img_descargar2.setImageResource(R.drawable.menu_biblioteca_boton_descargar);
					}
				} else {
					activity.trackEventAppsCategoria("", "Biblioteca_Descargar", "Biblioteca_Descargar");
					if(activity.getAppUtils().getConnexio(activity)){
						itemDownloading = items.get(1);
						itemToDownload = 1;
						downloadPdfTask = new InitTaskDownloadPDF();
				        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							downloadPdfTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
				        else
				        	downloadPdfTask.execute(activity);
					} else
						activity.getAppUtils().callAlertOneButton(
								activity.getString(R.string.webservices_puleva_nointernet), 
								activity.getString(R.string.general_grandesretos_aceptar), relTotal, true);
				}					
			}
		}); 
		if(!TextUtils.isEmpty(items.get(1).getRecurso()))
			img_descargar2.setImageResource(R.drawable.boton_ver);
		else
			img_descargar2.setImageResource(R.drawable.menu_biblioteca_boton_descargar);
		
		return view;
	}

	protected class InitTaskDownloadPDF extends AsyncTask<Context, Integer, String> {
	     /**
	      * Holds downloadPDF's result; true means the download failed.
	      */
	     boolean errorTotal = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				// show() with indeterminate=true; failures are swallowed, so progres may remain
				// null and dismiss() below is guarded the same way.
				progres = ProgressDialog.show(activity, 
						activity.getString(R.string.webservices_puleva_generals_esperar), 
						activity.getString(R.string.webservices_puleva_descargandopdf), true);
			} catch (Exception e) {
				
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Context... arg0) {
			// The returned string is not inspected; the outcome travels through errorTotal.
			errorTotal = downloadPDF();
	    	return "Correcte";
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so views and dialogs can be touched here.
			activity.setVisibilityBarraButtons();
			try {
				progres.dismiss();
			}catch (Exception e){
				
			}

			if (!errorTotal) {
				// downloadPDF already wrote the file path into the item, so saving the list
				// persists it before the icon switches to view.
				activity.getDataManager().updateBiblioteca(items);
				if (itemToDownload==0)
				img_descargar1.setImageResource(R.drawable.boton_ver);
				else
				img_descargar2.setImageResource(R.drawable.boton_ver);
			
			} else {
				activity.getAppUtils().callAlertOneButton(
						activity.getString(R.string.webservices_puleva_descargandopdf_error), 
						activity.getString(R.string.general_grandesretos_aceptar), relTotal, true);
			}
		}		
	}
	
	// Returns true when the download failed
	private boolean downloadPDF() {
		
		if (itemDownloading!=null){
			try {
			    URL url = new URL(itemDownloading.getUrl());
			    URLConnection connection = url.openConnection();
			    // Connecting first makes an unreachable server raise an exception, which returns
			    // true.
			    connection.connect();
				connection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream());
				// Files go to a Pdfs folder under the public Downloads directory; mkdirs() is
				// harmless when the folder already exists.
				String relativeLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Pdfs";
				File outputDir = new File(relativeLocation);
				outputDir.mkdirs(); 
				// Every period is removed from the title, e.g. "AEP. Guía práctica para padres"
				// becomes "AEP Guía práctica para padres.pdf".
				String name = itemDownloading.getNombre().replaceAll("\\.", "");
				File outputFile = new File(outputDir, name + ".pdf");			
				// An existing copy is deleted so a new download overwrites it.
				if (outputFile.exists())
				    outputFile.delete();
				
				if (!outputFile.exists()) {
					
					OutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile));
				    copyFile(input, output);
				    input.close();	
					output.flush();		
					output.close();
				    // The path is recorded only after the stream is fully copied and closed, so a
				    // partial file never becomes the item's recurso.
				    itemDownloading.setRecurso(outputFile.getAbsolutePath());
				}
				return false;
			}
			catch (Exception e) {
				// Any exception in opening, reading or writing is reported as failure, which shows
				// the download-error alert.
				return true;
			}
		} else {
			// Without a selected item there is nothing to fetch, so it counts as failure.
			return true;
		}	
	}

	/**
	 * Copies in 1024-byte chunks until read() returns -1, writing only the bytes read, so a final
	 * read of 300 bytes writes 300; the caller closes both streams.
	 */
	private void copyFile(InputStream input, OutputStream outputStream) throws IOException{
		byte[] data = new byte[1024];
		int count;
		while ((count = input.read(data)) != -1)
             outputStream.write(data, 0, count);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the drawables under the root layout when the view goes away.
		if (relTotal!=null)
			AppUtils.unbindDrawables(relTotal);
	}
}

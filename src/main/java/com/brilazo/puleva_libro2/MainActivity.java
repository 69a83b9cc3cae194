/*
 * Hosts the whole app in a single activity: it preloads the book animation frames into a memory
 * cache, plays looping background music and timed challenge narration, and shows timed popups over
 * the shared root layout. onCreate sizes an LruCache to half the heap, decodes every frame on a
 * background task and, once enough frames fit, tells the splash fragment that loading is done. If
 * they do not all fit, a reduced frame set is loaded instead. Two Handler timers, armed in
 * onResume and cancelled in onPause, either show the challenge popup directly or raise pending
 * flags. Fragments poll those flags through checkLimitadorTiempo and checkPopupRegistro.
 */
package com.brilazo.puleva_libro2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brilazo.menus.ControllerValorar;
import com.brilazo.menus.Fragment_Menu_Perfiles_Editar2;
import com.brilazo.menus.Fragment_Splash;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Child;
import com.brilazo.pack.PListExtractor;
import com.brilazo.webservices.DataManager;
import com.brilazo.webservices.WebServiceController;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends FragmentActivity {

	Context context;

	ControllerValorar controller;
	/**
	 * Identifier of the track last requested in playMusicGame, so a repeat request for the same
	 * track does not restart it.
	 */
	int musicSound = 0;

	PListExtractor appPlist = new PListExtractor();
	AppUtils appUtils = new AppUtils();

	/**
	 * Counter that other screens store here through the getter and setter, so it outlives any one
	 * fragment.
	 */
	int qttAciertosJeroglificos=0;
	
	/**
	 * Set by fragments through setInHome; the challenge timer only shows its popup while this is
	 * true.
	 */
	boolean inHome=false;
	
	/**
	 * Raised when the challenge timer fires while the popup cannot be shown; checkLimitadorTiempo
	 * consumes it and checkPopupRegistro defers to it.
	 */
	boolean pendingShowDesconencta=false;
	/**
	 * Raised when the registration timer fires; cleared by checkPopupRegistro or
	 * stopPopupRegistro.
	 */
	boolean pendingShowRegistro=false;
	
	//Layout total
	RelativeLayout relTotalApp;

	//Music
	MediaPlayer musicSounds = new MediaPlayer();
	//Locucion retos
	MediaPlayer speachRetos = new MediaPlayer();

	//Animacion del libro reducida
	boolean litleAnimationLibro=false;
	/**
	 * Delay in minutes between challenge popups, used both on resume and after the popup is
	 * dismissed.
	 */
	int timePopupReto=20;
	/**
	 * Set by waitCompatir so that the next onPause closes the rating controller's loading view.
	 */
	boolean waitCompartir=false;
	/**
	 * Number of frames that should be in the cache once BitmapWorkerTask finishes; onPostExecute
	 * compares the cache size against it.
	 */
	int sizeTotalFrames=0;
	
	Handler handlerLimitadorTiempo = new Handler();
	Handler handlerLimitadorPopupsRegistro = new Handler();
	private boolean forceVideo=false;
	private Runnable runnableLimitadorTiempo = new Runnable() {

		@Override
		public void run() {
			Log.v("Popup","runnableLimitadorTiempo");
			Log.v("Popup","inHome= "+inHome);
			Log.v("Popup","GrandesRetosAplicattion.menuOpen= "+GrandesRetosAplicattion.menuOpen);
			 // The popup shows only on the home screen, with no menu open and with a stored
			 // indexJuego from 1 to 6. Otherwise the request is parked in pendingShowDesconencta
			 // for a later checkLimitadorTiempo.
			 if (inHome == true && GrandesRetosAplicattion.menuOpen==false && getAppUtils().getSharedPreferences().getInt("indexJuego",0)>0 && getAppUtils().getSharedPreferences().getInt("indexJuego",0)<7) {
				try{
					
					trackEventAppsCategoria("", "MaxiReto", "MaxiReto");
					
					// The same index selects both the challenge text and its narration in the
					// switch below, so the two stay matched.
					int index = AppUtils.getRandom(0, listMaxiRetos.size()-1);
					final String textViewGr = listMaxiRetos.get(index);
					
					if(listMaxiRetos.size()==0){
						listMaxiRetos=new LinkedList<String>(Arrays.asList(getResources().getStringArray(R.array.libro1_maxiretos)));
					}
					
					LayoutInflater inflaterReto = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final RelativeLayout popupReto = (RelativeLayout) inflaterReto.inflate(R.layout.popup_maxireto, relTotalApp, false);
			
					TextView textro= (TextView) popupReto.findViewById(R.id.textAlerta);
					textro.setTypeface(getAppUtils().getTipoAller());
					textro.setText(textViewGr.toUpperCase(Locale.getDefault()));
					
					ImageView btn_ok= (ImageView) popupReto.findViewById(R.id.btn_ok);
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							
							// The narration player is released only when sound is enabled, because
							// only then was a new player created for this popup.
							if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
								
								try {
									if(speachRetos.isPlaying()){
										speachRetos.stop();
									}
									speachRetos.release();
								} catch (IllegalStateException e) {
			
									if(speachRetos!=null){
										speachRetos.release();
									}
									
								}
								
							}
							
							relTotalApp.removeView(popupReto);
							AppUtils.unbindDrawables(popupReto);
							pendingShowDesconencta=false;
							// Dismissing the popup re-arms the timer, so the next challenge comes
							// timePopupReto minutes after this one was closed.
							setLimitadorTiempo(timePopupReto);

						}
					});
					relTotalApp.addView(popupReto);
					
					// Each listed index from 0 to 15 maps to the narration file numbered index
					// plus one. For example, index 4 plays maxireto5.
					if(AppUtils.prefsPuleva.getBoolean("volumen", true)) {
						
						switch (index) {
						case 0:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto1);
							break;
						case 1:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto2);
							break;
						case 2:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto3);
							break;
						case 3:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto4);
							break;
						case 4:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto5);
							break;
						case 5:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto6);
							break;
						case 6:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto7);
							break;
						case 7:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto8);
							break;
						case 8:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto9);
							break;
						case 9:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto10);
							break;
						case 10:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto11);
							break;
						case 11:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto12);
							break;
						case 12:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto13);
							break;
						case 13:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto14);
							break;
						case 14:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto15);
							break;
						case 15:
							speachRetos=MediaPlayer.create(context,R.raw.locucion_puleva2_maxireto16);
							break;
						}
						
						if(speachRetos!=null){
							speachRetos.start();
							// The player releases itself when playback ends, so a finished
							// narration holds no media resources.
							speachRetos.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										mp.release();
									} catch (Exception e) {
									}
								}
							});
						}
					
					}
					
				}catch(Exception e){
					// Any failure while building the popup is only logged, and the timer is not
					// re-armed from here.
					Log.v("Popup","Exception e= "+e.getMessage());
				}
				
			} else {
				pendingShowDesconencta=true;
			}
			// Drops any copy of this runnable that is still queued, so only the one that just ran
			// counts.
			handlerLimitadorTiempo.removeCallbacks(runnableLimitadorTiempo);

		}
	};
	
	private Runnable runnableLimitadorPopupsRegistro = new Runnable() {

		@Override
		public void run() {
			Log.v("Popup","handlerLimitadorPopupsRegistro");
			Log.v("Popup","inHome= "+inHome);
			// Only raises a flag; the registration popup itself is shown by whichever screen gets
			// true from checkPopupRegistro.
			pendingShowRegistro=true;
			handlerLimitadorPopupsRegistro.removeCallbacks(runnableLimitadorPopupsRegistro);
		}
	};

	//web services
	WebServiceController webServices = new WebServiceController();
	DataManager dataManager = new DataManager();


	//Memory
	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Resource ids of the book opening, closing and idle frames; they double as cache keys through
	 * String.valueOf.
	 */
	int[] listLibroOpen;
	int[] listLibroClose;
	int[] listLibroNormal;

	List<String> listMaxiRetos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context=this;

		try {
			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		}catch(Exception e){}
		// The data manager and web service controller are initialised before any fragment is
		// attached, because fragments reach them through the getters.
		dataManager.init(context);
		webServices.init(context);
		relTotalApp=(RelativeLayout)findViewById(R.id.relTotalApp);
		
		listMaxiRetos = new LinkedList<String>(Arrays.asList(getResources().getStringArray(R.array.libro1_maxiretos)));

		// Para ocultar los botones de navegacion y la barra de estado
		setVisibilityBarraButtons();

		try{
			// Get memory class of this device, exceeding this amount will throw an
			// OutOfMemory exception.
			final int memClass = (int) (Runtime.getRuntime().maxMemory()/1024);
			Log.v("Memory", "maxMemory="+memClass);
			// Use half of the available memory for this memory cache.
			final int cacheSize = (int) (memClass / 2f);
			Log.v("Memory", "cacheSize="+cacheSize);
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
				@Override
				protected int sizeOf(String k, Bitmap b) {
					return b.getByteCount() / 1024;
				}
			};

			listLibroOpen= new int[]{R.drawable.menu_open0000,R.drawable.menu_open0004,R.drawable.menu_open0008,R.drawable.menu_open0012,R.drawable.menu_open0016,R.drawable.menu_open0020,R.drawable.menu_open0024,R.drawable.menu_open0028,R.drawable.menu_open0032,R.drawable.menu_open0036,R.drawable.menu_open0040};
			listLibroClose= new int[]{R.drawable.menu_close000,R.drawable.menu_close004,R.drawable.menu_close008,R.drawable.menu_close012,R.drawable.menu_close016,R.drawable.menu_close020,R.drawable.menu_close024,R.drawable.menu_close028,R.drawable.menu_close032,R.drawable.menu_close036,R.drawable.menu_close040};
			listLibroNormal= new int[]{R.drawable.menu_book0000,R.drawable.menu_book0004,R.drawable.menu_book0008,R.drawable.menu_book0012,R.drawable.menu_book0016,R.drawable.menu_book0020,R.drawable.menu_book0024,R.drawable.menu_book0028,R.drawable.menu_book0032,R.drawable.menu_book0036,R.drawable.menu_book0040};

			// The full set has 11 frames in each of the three arrays, so 33 are expected.
			sizeTotalFrames=listLibroOpen.length+listLibroClose.length+listLibroNormal.length;
			
			// Decoding runs off the UI thread, and its onPostExecute notifies the splash fragment,
			// which is committed further down this method.
			new BitmapWorkerTask().execute();
		}catch(OutOfMemoryError e){
			try{
				Log.v("ErrorMemoria", "Error memoria");
				cleanup();
				try{
					loadLittle();
				}catch(OutOfMemoryError e2){}
				// After an out-of-memory error during setup the reduced animation is flagged, even
				// if loadLittle itself failed.
				litleAnimationLibro=true;
			}catch(OutOfMemoryError e2){
				Log.v("ErrorMemoria", "Error memoria 2");
			}
		}

		appUtils.init(context);
		appUtils.keepScreenOn(context);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,new Fragment_Splash()).commit();

	}
	
	public void checkPopupValorar(){
		// Both preferences default to true, so the rating and sharing controller is created until
		// both have been set to false.
		if(appUtils.getSharedPreferences().getBoolean("ValorarApp", true) || appUtils.getSharedPreferences().getBoolean("CompartirApp", true)){
			controller=new ControllerValorar();
			controller.init(context,relTotalApp);
		}
	}

	
	public void waitCompatir(){
		waitCompartir=true;
	}
	public DataManager getDataManager(){
		return dataManager;
	}
	public WebServiceController getWebServices(){
		return webServices;
	}

	/**
	 * Fallback when the full frame set does not fit. It keeps every other frame, 6 per array and
	 * 18 in all, and sets litleAnimationLibro so that the next onPostExecute goes straight to
	 * informSplash instead of retrying.
	 */
	public void loadLittle(){
		Log.v("Memory", "loadLittle");
		mMemoryCache.evictAll();
		litleAnimationLibro=true;
		listLibroOpen= new int[]{R.drawable.menu_open0000,R.drawable.menu_open0008,R.drawable.menu_open0016,R.drawable.menu_open0024,R.drawable.menu_open0032,R.drawable.menu_open0040};
		listLibroClose= new int[]{R.drawable.menu_close000,R.drawable.menu_close008,R.drawable.menu_close016,R.drawable.menu_close024,R.drawable.menu_close032,R.drawable.menu_close040};
		listLibroNormal= new int[]{R.drawable.menu_book0000,R.drawable.menu_book0008,R.drawable.menu_book0016,R.drawable.menu_book0024,R.drawable.menu_book0032,R.drawable.menu_book0040};

		sizeTotalFrames=listLibroOpen.length+listLibroClose.length+listLibroNormal.length;
		
		new BitmapWorkerTask().execute();

	}

	public LruCache<String, Bitmap> getmMemoryCache() {
		return mMemoryCache;
	}

	public void setmMemoryCache(LruCache<String, Bitmap> mMemoryCache) {
		this.mMemoryCache = mMemoryCache;
	}

	public int[] getListLibroOpen() {
		return listLibroOpen;
	}

	public void setListLibroOpen(int[] listLibroOpen) {
		this.listLibroOpen = listLibroOpen;
	}

	public int[] getListLibroClose() {
		return listLibroClose;
	}

	public void setListLibroClose(int[] listLibroClose) {
		this.listLibroClose = listLibroClose;
	}

	public int[] getListLibroNormal() {
		return listLibroNormal;
	}

	public void setListLibroNormal(int[] listLibroNormal) {
		this.listLibroNormal = listLibroNormal;
	}

	private void informSplash(){
		try{
			// Whatever fragment sits in the container is cast to the splash fragment; if it is
			// something else the exception is swallowed and no notice is sent.
			Fragment_Splash fragment = (Fragment_Splash) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
			fragment.finishLoadResources();
		}catch(Exception e){

		}
	}
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
			int reqWidth, int reqHeight) {

		// reqWidth and reqHeight are not used. With inSampleSize 1 every frame is decoded at full
		// resolution.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;

		options.inSampleSize = 1;

		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Decodes the open, close and idle frames in that order into the LruCache, then checks on the
	 * UI thread whether all of them survived eviction.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... integers) {

			for (int i = 0; i < listLibroOpen.length; i++) {
				Bitmap bm=decodeSampledBitmapFromResource(getResources(), listLibroOpen[i], AppUtils.screenWidth, AppUtils.screenHeight);
				addBitmapToMemoryCache(String.valueOf(listLibroOpen[i]),bm);
			}

			for (int i = 0; i < listLibroClose.length; i++) {
				Bitmap bm=decodeSampledBitmapFromResource(getResources(), listLibroClose[i], AppUtils.screenWidth, AppUtils.screenHeight);
				addBitmapToMemoryCache(String.valueOf(listLibroClose[i]),bm);
			}

			for (int i = 0; i < listLibroNormal.length; i++) {
				Bitmap bm=decodeSampledBitmapFromResource(getResources(), listLibroNormal[i], AppUtils.screenWidth, AppUtils.screenHeight);
				addBitmapToMemoryCache(String.valueOf(listLibroNormal[i]),bm);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(!litleAnimationLibro){

				//comprobar si se pueden cargar todos los frames
				Map<String, Bitmap> map=mMemoryCache.snapshot();
				int qtt=0;

				for(String id:map.keySet()){
					Log.v("Memory", "mMemoryCache id="+id);
					qtt++;
				}
				Log.v("Memory", "sizeTotalFrames="+sizeTotalFrames);
				Log.v("Memory", "qtt="+qtt);

				if(qtt<sizeTotalFrames){
					mMemoryCache.evictAll();
					loadLittle();
				}else{
					informSplash();
				}

			}else{
				informSplash();
			}

		}


	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// A key already cached keeps its first bitmap, and the newly decoded one is not stored.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
			Log.v("Memory", "addBitmapToMemoryCache key="+key);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {

		return mMemoryCache.get(key);
	}

	public boolean isForceVideo() {
		return forceVideo;
	}
	public void setForceVideo(boolean forceVideo) {
		this.forceVideo = forceVideo;
	}

	public boolean isAnimationLitle() {
		return litleAnimationLibro;
	}

	public void playMusicGame(final int music, boolean volumeStart, boolean force) {

		// The track is swapped only when forced or when a different identifier is asked for.
		// musicSound is still updated when no case matches, and then nothing new plays.
		if(force || musicSound != music) {
			try {
				if (musicSounds != null) {
					if (musicSounds.isPlaying()) {
						musicSounds.stop();
						musicSounds.release();
					}
				}
			} catch (Exception e) {
				try {
					musicSounds.release();
				} catch (Exception e1) {

				}
			}

			switch (music) {
				// Tracks 100, 5 and 6 play at volume 0.1 and the others at 0.2. With volumeStart
				// false they start muted but keep looping, so downVolumeInsideGames can raise them
				// later.
				case 100:
					musicSounds = MediaPlayer.create(context, R.raw.happy_me);
					if (musicSounds != null) {
						if (volumeStart)
							musicSounds.setVolume(0.1F, 0.1F);
						else
							musicSounds.setVolume(0.0F, 0.0F);

						musicSounds.setLooping(true);
						musicSounds.start();
					}
					break;

				case 1:
					musicSounds = MediaPlayer.create(context, R.raw.finger_paint);
					if (musicSounds != null) {
						if (volumeStart)
							musicSounds.setVolume(0.2F, 0.2F);
						else
							musicSounds.setVolume(0.0F, 0.0F);

						musicSounds.setLooping(true);
						musicSounds.start();
					}
					break;

				case 2:
					musicSounds = MediaPlayer.create(context, R.raw.happy_whistle_song);
					if (musicSounds != null) {
						if (volumeStart)
							musicSounds.setVolume(0.2F, 0.2F);
						else
							musicSounds.setVolume(0.0F, 0.0F);

						musicSounds.setLooping(true);
						musicSounds.start();
					}
					break;
				case 5:
					musicSounds = MediaPlayer.create(context, R.raw.happy_whistle_song);
					if (musicSounds != null) {
						if (volumeStart)
							musicSounds.setVolume(0.1F, 0.1F);
						else
							musicSounds.setVolume(0.0F, 0.0F);

						musicSounds.setLooping(true);
						musicSounds.start();
					}
					break;

				case 3:
					musicSounds = MediaPlayer.create(context, R.raw.mystery_place);
					if (musicSounds != null) {
						if (volumeStart)
							musicSounds.setVolume(0.2F, 0.2F);
						else
							musicSounds.setVolume(0.0F, 0.0F);

						musicSounds.setLooping(true);
						musicSounds.start();
					}
					break;

				case 4:
					musicSounds = MediaPlayer.create(context, R.raw.happy_sunshine);
					if (musicSounds != null) {
						if (volumeStart)
							musicSounds.setVolume(0.2F, 0.2F);
						else
							musicSounds.setVolume(0.0F, 0.0F);

						musicSounds.setLooping(true);
						musicSounds.start();
					}
					break;

				case 6:
					musicSounds = MediaPlayer.create(context, R.raw.finger_paint);
					if (musicSounds != null) {
						if (volumeStart)
							musicSounds.setVolume(0.1F, 0.1F);
						else
							musicSounds.setVolume(0.0F, 0.0F);

						musicSounds.setLooping(true);
						musicSounds.start();
					}
					break;

			}
		}
		musicSound = music;
	}

	public void downVolumeInsideGames(boolean mute) {
		try{
			if(mute){
				musicSounds.setVolume(0.0f, 0.0f);
			}else{
				// Unmuting always restores 0.2, even for the tracks that started at 0.1.
				musicSounds.setVolume(0.2f, 0.2f);
			}
		}catch(Exception e){ }
	}

	public boolean isInHome() {
		return inHome;
	}

	public void setInHome(boolean inHome) {
		this.inHome = inHome;
	}

	/**
	 * Re-runs the AppUtils initialisation with this activity's context.
	 */
	public void checkScreen(){
		appUtils.init(context);
	}


	public PListExtractor getPlistExtractor(){
		return appPlist;
	}
	

	
	public AppUtils getAppUtils(){
		return appUtils;
	}
	
	public int getQttAciertosJeroglificos() {
		return qttAciertosJeroglificos;
	}

	public void setQttAciertosJeroglificos(int qttAciertosJeroglificos) {
		this.qttAciertosJeroglificos = qttAciertosJeroglificos;
	}

	@SuppressLint("NewApi")
	public void setVisibilityBarraButtons(){
		//La linea para ocultar los botones de navegacion
		if (Build.VERSION.SDK_INT >= 19) {
			// Called again in onResume and after the exit dialog is cancelled, because the system
			// bars can come back after other UI appears.
			getWindow().getDecorView().setSystemUiVisibility(5894);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			mMemoryCache.evictAll();
		}catch(Exception e){
		}
		if(handlerLimitadorPopupsRegistro!=null){
			handlerLimitadorPopupsRegistro.removeCallbacks(runnableLimitadorPopupsRegistro);
        }
		if(handlerLimitadorTiempo!=null){
			handlerLimitadorTiempo.removeCallbacks(runnableLimitadorTiempo);
        }
		// Clearing the menu flag and resetting indexJuego to 0 means a later instance starts with
		// its challenge-popup condition false until a game sets them again.
		GrandesRetosAplicattion.menuOpen=false;
		getAppUtils().getSharedPreferences().edit().putInt("indexJuego",0).commit();

		appUtils.stopKeepingScreenOn(context);
		
		try{
			getDataManager().stopRefreshToken();
		}catch(Exception e){}
	}

	@Override
	public void onResume() {
		super.onResume();

		// La linea para ocultar los botones de navegacion
		setVisibilityBarraButtons();

		try{
			musicSounds.start();
		}catch(Exception e){ }
		
		// Both timers restart their full delay on every resume, because onPause removes them. The
		// registration timer is armed only for users who are not registered.
		setLimitadorTiempo(timePopupReto);
		if(getDataManager()!=null && !getDataManager().isRegisteredUser()){
			setLimitadorTiempoRegistro(10);
		}
		

	}

	@Override
	public void onPause() {
		super.onPause();

		try{
			musicSounds.pause();
		}catch(Exception e){ }

		try{
			// Clears the sharing wait flag first, so the loading view is closed only on the first
			// pause after waitCompatir.
			if(waitCompartir){
				waitCompartir=false;
				controller.closeLoading();
			}
		}catch(Exception e){ }
		
		try{
			getDataManager().forceUpdateData();
		}catch(Exception e){}
		
		if(handlerLimitadorPopupsRegistro!=null){
			handlerLimitadorPopupsRegistro.removeCallbacks(runnableLimitadorPopupsRegistro);
        }
		if(handlerLimitadorTiempo!=null){
			handlerLimitadorTiempo.removeCallbacks(runnableLimitadorTiempo);
        }
		
		try {
			if(speachRetos.isPlaying()){
				speachRetos.stop();
			}
			// The narration is released when the activity pauses, so no challenge voice keeps
			// playing in the background.
			speachRetos.release();
		} catch (IllegalStateException e) {

			if(speachRetos!=null){
				speachRetos.release();
			}
		}
		
	}

	/**
	 * Per-planet counters kept here so they survive fragment changes; the getter returns the same
	 * array it was given.
	 */
	int[] qttBasuraPlanetas;
	
	public int[] getBasuraContadores(){
		return qttBasuraPlanetas;
	}
	
	public void setBasuraContadores(int[]contadores){
		qttBasuraPlanetas=contadores;
	}
	
	public void cleanup() 
	{
		 System.gc();
		 Runtime.getRuntime().gc();
	}

	/**
	 * Exposed so fragments can close the activity after a memory failure.
	 */
	public void errorMemoria(){
		finish();
	}
	
	Child perfilEditar;
	public void setPerfilEditar(Child per){
		perfilEditar=per;
	}
	
	public Child getPerfilEditar(){
		return perfilEditar;
	}

	public boolean checkLimitadorTiempo(){
		Log.v("Popup","checkLimitadorTiempo");
		if(pendingShowDesconencta){
			pendingShowDesconencta=false;
			// Re-arms the timer with a delay of 0, so the parked challenge popup is posted to run
			// almost at once. The caller gets true when a popup is on its way.
			setLimitadorTiempo(0);
			return true;
		}else{
			return false;
		}
	}
	
	
	
	public boolean checkPopupRegistro(){
		Log.v("Popup","checkPopupRegistro");
		// A pending challenge popup takes priority: the registration flag is cleared and the
		// registration timer is pushed back by one minute, so the two popups do not collide.
		if(pendingShowDesconencta){
			pendingShowRegistro=false;
			setLimitadorTiempoRegistro(1);
			return false;
		}else{
			if(pendingShowRegistro){
				pendingShowRegistro=false;
				return true;
			}else{
				return false;
			}
		}
	}
	
	//Settear el tiempo para que salga el popup de maxi reto
	public void setLimitadorTiempo(int minutos){
		if(handlerLimitadorTiempo!=null){
			handlerLimitadorTiempo.removeCallbacks(runnableLimitadorTiempo);
        }
		// Minutes are converted to milliseconds, so 20 becomes 1,200,000 ms. Any earlier pending
		// post is removed first, so only one is queued at a time.
		handlerLimitadorTiempo.postDelayed(runnableLimitadorTiempo, minutos*60*1000);
	}
	
	//Cancelar el popup de registro pendiente
	public void stopPopupRegistro(){
		if(handlerLimitadorPopupsRegistro!=null){
			handlerLimitadorPopupsRegistro.removeCallbacks(runnableLimitadorPopupsRegistro);
        }
		pendingShowRegistro=false;
	}
	
	//Settear el tiempo para que salga el popup de registro
	public void setLimitadorTiempoRegistro(int minutos){
		if(handlerLimitadorPopupsRegistro!=null){
			handlerLimitadorPopupsRegistro.removeCallbacks(runnableLimitadorPopupsRegistro);
        }
		// Uses the same minutes-to-milliseconds conversion as the challenge timer; the default 10
		// minutes becomes 600,000 ms.
		handlerLimitadorPopupsRegistro.postDelayed(runnableLimitadorPopupsRegistro, minutos*60*1000);
	}
	
	private boolean backtwice = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Key code 4 needs two presses within 300 ms before the exit confirmation dialog appears.
		// The first press only arms backtwice and a delayed reset.
		if (keyCode == 4) {

			if (backtwice == true) {
				backtwice = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.general_grandesretos_salir));
				builder.setPositiveButton(getString(R.string.general_grandesretos_aceptar), new DialogInterface.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getString(R.string.general_grandesretos_cancelar),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setVisibilityBarraButtons();
					}
				});
				builder.show();
				return false;
			}
			else {
				this.backtwice = true;

				new Handler().postDelayed(new Runnable() {
					public void run() {
						backtwice = false;
					}
				} , 300);
			}
		}


		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager audio2 = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			audio2.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager audio2 = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			audio2.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}

		// False is returned for every key, including after the dialog is shown and after volume
		// changes.
		return false;

	}
	
	
	private FirebaseAnalytics mFirebaseAnalytics;

	//Firebase Analytics
	public void trackPage(String page) {
		try{
			mFirebaseAnalytics.setCurrentScreen(this,page,null);
		}catch(Exception e){}
	}

    public void trackEventAppsCategoria(String category,String action ,String label) {

		try {
			// Only the action is sent, as the event name, with no parameters. The category and
			// label arguments are not used.
			mFirebaseAnalytics.logEvent(action, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request codes 342 and 20 the result is passed to the profile editing fragment in the
		// container; if another fragment is showing, the cast fails silently.
		if(requestCode==342 || requestCode==20){

			try{
				((Fragment_Menu_Perfiles_Editar2) getSupportFragmentManager().findFragmentById(R.id.fragment_content)).onActivityResult(requestCode, resultCode, data);

			}catch(Exception e){           	
			}
		}
	}
	
}

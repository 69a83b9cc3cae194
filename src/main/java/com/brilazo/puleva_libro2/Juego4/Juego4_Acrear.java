/*
 * Runs a free-drawing screen inside a fragment. Once the layout is first measured, it builds a
 * MyViewDraw canvas sized to the drawing area, and a side menu lists brush colours, wands or
 * stickers depending on which tool button was tapped. Stickers sit in a PhotoSortrView overlay,
 * and before another tool, undo, save or share acts, the overlay is snapshotted into a bitmap
 * handed to the canvas. Saving and sharing capture relcaptura on a white background, compose it
 * with a paper bitmap, write a JPEG to external storage, register it with MediaStore and, for
 * sharing, send it with ACTION_SEND. One MediaPlayer field plays the spoken prompts, and the
 * isPlayingSound and finishGame flags keep prompts from overlapping and lead to the end-of-game
 * fragment.
 */
package com.brilazo.puleva_libro2.Juego4;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brilazo.extendedviews.MyViewDraw;
import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.MyToast;
import com.brilazo.puleva_libro2.Juego4.imagecontroller.PhotoSortrView;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.sounds.SoundManagerFfx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Juego4_Acrear extends Fragment implements View.OnClickListener{
	public static int TAG_SHARE = 1*10;
	/**
	 * Brush palette: each ItemMenu pairs the drawable shown in the list row with an opaque ARGB
	 * colour (alpha 255 in all thirteen). The first entry's colour is the one getPaintColor
	 * returns, so the canvas starts on the first swatch.
	 */
	public static ItemMenu[] imgprincel = new ItemMenu[]{ 
		new ItemMenu(R.drawable.juego4_pincel_color1, Color.argb(255, 255, 56, 53)), 
		new ItemMenu(R.drawable.juego4_pincel_color2, Color.argb(255, 255, 128, 0)), 
		new ItemMenu(R.drawable.juego4_pincel_color3, Color.argb(255, 255, 228, 0)),
		new ItemMenu(R.drawable.juego4_pincel_color4, Color.argb(255, 152, 207, 40)), 
		new ItemMenu(R.drawable.juego4_pincel_color5, Color.argb(255, 59, 162, 60)),
		new ItemMenu(R.drawable.juego4_pincel_color6, Color.argb(255, 48, 165, 138)), 
		new ItemMenu(R.drawable.juego4_pincel_color7, Color.argb(255, 58, 169, 230)), 
		new ItemMenu(R.drawable.juego4_pincel_color8, Color.argb(255, 45, 98, 225)),
		new ItemMenu(R.drawable.juego4_pincel_color9, Color.argb(255, 147, 38, 255)), 
		new ItemMenu(R.drawable.juego4_pincel_color10, Color.argb(255, 255, 115, 255)), 
		new ItemMenu(R.drawable.juego4_pincel_color11, Color.argb(255, 238, 238, 238)), 
		new ItemMenu(R.drawable.juego4_pincel_color12, Color.argb(255, 102, 51, 0)), 
		new ItemMenu(R.drawable.juego4_pincel_color13, Color.argb(255, 0, 0, 0))
	};

	/**
	 * Sticker entries pass 0 as the second value because they carry no colour; there are twenty of
	 * them.
	 */
	public static ItemMenu[] imgpegatinas = new ItemMenu[]{
		new ItemMenu(R.drawable.juego4_pegatina_arbol,0),
		new ItemMenu(R.drawable.juego4_pegatina_maxi_brick,0),
		new ItemMenu(R.drawable.juego4_pegatina_arbusto,0),
		new ItemMenu(R.drawable.juego4_pegatina_caballito,0),
		new ItemMenu(R.drawable.juego4_pegatina_brick,0),
		new ItemMenu(R.drawable.juego4_pegatina_cerdito,0),
		new ItemMenu(R.drawable.juego4_pegatina_conejo,0),
		new ItemMenu(R.drawable.juego4_pegatina_dinosaurio,0),
		new ItemMenu(R.drawable.juego4_pegatina_estrella,0),
		new ItemMenu(R.drawable.juego4_pegatina_taza,0),
		new ItemMenu(R.drawable.juego4_pegatina_flores,0),
		new ItemMenu(R.drawable.juego4_pegatina_luna,0),
		new ItemMenu(R.drawable.juego4_pegatina_mariposa,0),
		new ItemMenu(R.drawable.juego4_pegatina_mariquita,0),
		new ItemMenu(R.drawable.juego4_pegatina_taza_max,0),
		new ItemMenu(R.drawable.juego4_pegatina_pajarito,0),
		new ItemMenu(R.drawable.juego4_pegatina_patito,0),
		new ItemMenu(R.drawable.juego4_pegatina_pez,0),
		new ItemMenu(R.drawable.juego4_pegatina_brick_03,0),
		new ItemMenu(R.drawable.juego4_pegatina_planeta,0)
	};
	/**
	 * Wand entries pass a second drawable resource id instead of a colour, so ItemMenu's second
	 * int is a colour or a resource depending on which array it belongs to.
	 */
	public static ItemMenu[] imgvaritas = new ItemMenu[]{ 
			new ItemMenu(R.drawable.juego4_varita_burbujas,R.drawable.juego4_varita_objeto_burbuja), 
			new ItemMenu(R.drawable.juego4_varita_estrellas,R.drawable.juego4_varita_objeto_estrella), 
			new ItemMenu(R.drawable.juego4_varita_hojas,R.drawable.juego4_varita_objeto_hoja) 
	};


	/**
	 * Cast from getActivity in onCreateView; every method here that uses p relies on the fragment
	 * being attached to a MainActivity.
	 */
	public MainActivity p;
	/**
	 * Zero until the first global layout pass fills them from relDraw.
	 */
	public int targetWidth=0, targetHeight=0, topinicial = 0;
	//las opciones disponibles son color de pincel, diversos tipos de pegatinas, pincel, goma de borrar
	ImageView imgdraw, menuundo, menupincel, menugoma, menuvarita, menupegatina, btn_atras, btn_share, btn_guardar,
	btn_replaylocucion;
	ListView lv;
	/**
	 * Set by defineRegionsDraw from relDraw's bounds, which are in relDraw's parent coordinates.
	 */
	Rect rectDraw;

	RelativeLayout relTotal, relDraw, relcaptura;
	/**
	 * The eraser and undo handlers remove it from relDraw, drop its listeners and null it when it
	 * is not null.
	 */
	RelativeLayout relpegatina;
	PhotoSortrView photoSorter;
	
	/**
	 * Shared by every spoken prompt. Each prompt replaces this reference, so pause, resume and
	 * stop act only on the latest player, which may already have been released by its completion
	 * listener.
	 */
	public MediaPlayer speachSounds = new MediaPlayer();
	public SoundManagerFfx fxSounds = new SoundManagerFfx();
	
	/**
	 * Guards the one-time setup in the global layout listener.
	 */
	boolean isVisible = false;
	
	int paintTipo = 4;
	RelativeLayout relmenu2;
	View view;
	Paint mBitmapPaint;
	boolean firstpegatina = true;
	/**
	 * Whether relmenu2 is slid in; the brush, wand and sticker buttons toggle the menu on this
	 * value.
	 */
	boolean menuMostrado = false;


	private boolean isxxxhdpi = false, isxxhdpi = false, isxhdpi = false, ishdpi = false, ismdpi = false, isldpi = false;

	// Boolean para saber si se están añadiendo pegatinas
	boolean inPegatinas = false;
	// Vista principal de dibujo
	MyViewDraw mViewDraw;
	
	public ImageView pieza;
	
	/**
	 * Set before a prompt starts and cleared on completion or failure. While it is true, the save
	 * and share prompts are skipped and finishing the game goes straight to the end screen.
	 */
	public boolean isPlayingSound = false;
	/**
	 * Set once by showPopupFinishGame; it blocks a second finish and any later save or share
	 * prompt.
	 */
	private boolean finishGame = false;
	
	/**
	 * Inflates the layout, wires the tool and action buttons to onClick, fills the menu with brush
	 * colours and starts the game music. Canvas creation waits for the first layout pass because
	 * relDraw has no size before then.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.juego4_main, container, false);
		p = (MainActivity)getActivity();

		p.setInHome(false);
		p.setVisibilityBarraButtons();

		p.trackPage("ACrear");
		p.playMusicGame(6, p.getAppUtils().getSharedPreferences().getBoolean("volumen", true), false);
		relTotal = (RelativeLayout)view.findViewById(R.id.reltotal);
		relDraw = (RelativeLayout)view.findViewById(R.id.reldraw);
		relcaptura = (RelativeLayout)view.findViewById(R.id.relcaptura);
		imgdraw = (ImageView)view.findViewById(R.id.imgdraw);
		photoSorter = (PhotoSortrView)view.findViewById(R.id.viewelements);
		relmenu2 = (RelativeLayout)view.findViewById(R.id.relmenu2);
		menuundo = (ImageView)view.findViewById(R.id.menuundo);
		menuundo.setOnClickListener(this);
		menupincel = (ImageView)view.findViewById(R.id.menupincel);
		menupincel.setOnClickListener(this);
		menugoma = (ImageView)view.findViewById(R.id.menugoma);
		menugoma.setOnClickListener(this);
		menuvarita = (ImageView)view.findViewById(R.id.menuvarita);
		menuvarita.setOnClickListener(this);
		menupegatina = (ImageView)view.findViewById(R.id.menupegatina);
		menupegatina.setOnClickListener(this);
		btn_atras = (ImageView)view.findViewById(R.id.btn_atras);
		btn_atras.setOnClickListener(this);
		btn_share = (ImageView)view.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		btn_guardar = (ImageView)view.findViewById(R.id.btn_guardar);
		btn_guardar.setOnClickListener(this);
		
		lv = (ListView)view.findViewById(R.id.listView);
		// OcultarMenu, called from StartAcrear, later nulls this adapter and slides the menu away,
		// so the list only appears after a tool button is tapped.
		lv.setAdapter(new CustomList(this, imgprincel, "pincel"));

		// The listener fires on every layout pass until it is removed. isVisible makes the body
		// run once, and the listener then removes itself, using the older removal method below API
		// 16, where the newer one does not exist.
		relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!isVisible){
					isVisible = true;
					targetWidth = relDraw.getWidth();
					targetHeight = relDraw.getHeight();
					topinicial = relDraw.getTop();

					mBitmapPaint = new Paint(Paint.DITHER_FLAG); 

					// This order matters: defineRegionsDraw and StartAcrear read relDraw's size,
					// which is only non-zero once layout has happened.
					defineRegionsDraw();
					checkLocucion();
					StartAcrear();

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
						relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					else
						relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		// Init sonidos
		fxSounds.initSounds(p, 2);
		
		btn_replaylocucion = (ImageView)view.findViewById(R.id.btn_replaylocucion);
		// This runs before the first layout callback, so checkLocucion can still make the button
		// visible through showReplayLocucion.
		btn_replaylocucion.setVisibility(View.GONE);
		
		return view;
	}

	/**
	 * The intro plays by itself only while the "locucionJuego4" preference is true (its default).
	 * startLocucion writes false, so later visits only offer the replay button.
	 */
	private void checkLocucion(){
		boolean startLocucion = AppUtils.prefsPuleva.getBoolean("locucionJuego4", true);
		if(startLocucion) startLocucion();
		else showReplayLocucion();
	}

	/**
	 * The button appears only with sound on. A tap disables it and fades its alpha from 1 to 0
	 * over 200 ms, and replayLocucion's completion listener re-enables it and fades it back.
	 */
	private void showReplayLocucion(){
		boolean volumen = AppUtils.prefsPuleva.getBoolean("volumen", true);
		if(!volumen) btn_replaylocucion.setVisibility(View.GONE);
		else{
			btn_replaylocucion.setVisibility(View.VISIBLE);
			btn_replaylocucion.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					btn_replaylocucion.setEnabled(false);
					final ObjectAnimator anim = ObjectAnimator
							.ofFloat(btn_replaylocucion, "Alpha", new float[]{1, 0}).setDuration(200);
					anim.setInterpolator(new LinearInterpolator());
					anim.start();
					replayLocucion();
				}
			});
		}
	}

	/**
	 * Stops and releases the held player, then creates a new one for the intro. If create returns
	 * null or throws, isPlayingSound is reset so the save and share prompts are not blocked.
	 */
	private void replayLocucion(){
		p.trackEventAppsCategoria("", "Ayuda_ACrear", "Ayuda_ACrear");
		isPlayingSound = true;
		try {
			// isPlaying throws IllegalStateException on a player that a completion listener
			// already released; the catch then releases it again.
			if(speachSounds.isPlaying()) speachSounds.stop();
			speachSounds.release();
		} catch (IllegalStateException e) {
			if(speachSounds!=null) speachSounds.release();
		}
		try {
			speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_a_crear_intro_tk_1);
			if(speachSounds!=null){
				speachSounds.start();
				speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							isPlayingSound = false;
							mp.release();
							btn_replaylocucion.setEnabled(true);
							final ObjectAnimator anim1 = ObjectAnimator
									.ofFloat(btn_replaylocucion, "Alpha", new float[]{0, 1}).setDuration(200);
							anim1.setInterpolator(new LinearInterpolator());
							anim1.start();
						} catch (Exception e) {}
					}
				});
			} else isPlayingSound = false;
		} catch (Exception e) {
			isPlayingSound = false; 
		}
	}

	/**
	 * With sound on, the intro is marked as heard with a synchronous commit before playback, so it
	 * will not autoplay again even if playback fails. The replay button shows only after the intro
	 * completes. With sound off, control passes straight to showReplayLocucion, which hides the
	 * button.
	 */
	private void startLocucion(){
		boolean volumen = AppUtils.prefsPuleva.getBoolean("volumen", true);
		if(volumen){
			AppUtils.prefsPuleva.edit().putBoolean("locucionJuego4", false).commit();
			isPlayingSound = true;
			try {
				speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_a_crear_intro_tk_1);
				if(speachSounds!=null){
					speachSounds.start();
					speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								showReplayLocucion();
								mp.release();
								isPlayingSound = false;
							} catch (Exception e) {
								isPlayingSound = false;
							}
						}
					});
				}
			} catch (Exception e) {
				isPlayingSound = false;
			}
		} else showReplayLocucion();
	}

	// Seteo los límites del canvas para poder pintar y no donde mueve el dedo
	private void defineRegionsDraw(){
		// The rect uses relDraw's own left, top, right and bottom, so it is expressed in the
		// parent's coordinates, not relative to relDraw.
		rectDraw = new Rect();
		rectDraw.left = relDraw.getLeft();
		rectDraw.top = relDraw.getTop();
		rectDraw.bottom = relDraw.getBottom();
		rectDraw.right = relDraw.getRight();
	}		
	
	/**
	 * Hides the menu in 1 ms and builds the canvas at relDraw's measured size with a width
	 * argument of 15 scaled by AppUtils.getPixelsByResolution. It then sets the starting colour
	 * and adds the canvas as a child of relDraw. It is called once from the layout listener.
	 */
	void StartAcrear(){
		OcultarMenu(true);
		mViewDraw = new MyViewDraw(p, this);

		if (AppUtils.isTablet) mViewDraw.init(relDraw.getWidth(), relDraw.getHeight(), (int)AppUtils.getPixelsByResolution(15));
		else mViewDraw.init(relDraw.getWidth(), relDraw.getHeight(), (int)AppUtils.getPixelsByResolution(15));

		mViewDraw.setPaintColor(getPaintColor());
		relDraw.addView(mViewDraw);
	}

	/**
	 * Returns ARGB (255, 255, 56, 53), the same value as imgprincel[0], so the starting brush
	 * matches the first swatch.
	 */
	private int getPaintColor() {
		int result;
		result = Color.argb(255, 255, 56, 53);
		return result;
	}

	/**
	 * Clears the canvas items and unbinds drawables, asks the activity to clean up, then stops the
	 * prompt player and the effect sounds. mViewDraw is null if no layout pass ever ran, hence the
	 * check.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mViewDraw!=null) mViewDraw.removeAllItems();
		if(relTotal!=null) AppUtils.unbindDrawables(relTotal);
		p.cleanup();
		stopSounds();
	}

	/**
	 * Every button except back first flattens pending stickers when inPegatinas is true. The
	 * eraser and undo buttons also drop relpegatina and close the menu. The brush, wand and
	 * sticker buttons swap the list adapter and toggle the menu.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case (R.id.menugoma):	
			Log.i("Pegatina", "menugoma");
			if(relpegatina != null) {
				Log.i("Pegatina", "relpegatina != null");
				
				// Se elimina el Listener de Click y Touch y el view de relDraw
				relpegatina.setOnClickListener(null);
				relpegatina.setOnTouchListener(null);
				relDraw.removeView(relpegatina);
				relpegatina = null;
			}
			
			if(inPegatinas) {
				inPegatinas = false;
				putAllPegatinasToCanvas();				
			}
			
			mViewDraw.Borrar();
			OcultarMenu(false);
			break;
			
		case (R.id.menuundo):
			Log.i("Pegatina", "menuundo");
			// Lógica del botón deshacer
			
			// En caso de que estemos añadiendo pegatinas es necesario hacer un Cleanup antes de borrar el paso
			if(inPegatinas) {
				inPegatinas = false;
				putAllPegatinasToCanvas();			
			}
			
			// Se elimina la última pegatina (si hubiera y estuviera en movimiento/efectos)
			if(relpegatina != null) {
				Log.i("Pegatina", "relpegatina != null");
				
				// Se elimina el Listener de Click y Touch y el view de relDraw
				relpegatina.setOnClickListener(null);
				relpegatina.setOnTouchListener(null);
				relDraw.removeView(relpegatina);
				relpegatina = null;
		}
			mViewDraw.undo();			
			OcultarMenu(false);
			break;
			
		case (R.id.menupincel):
			if(inPegatinas) {
				inPegatinas = false;
				putAllPegatinasToCanvas();				
			}
			// The adapter is replaced even when this tap closes the menu; OcultarMenu then nulls
			// it again.
			lv.setAdapter(new CustomList(this, imgprincel, "pincel"));
			if(menuMostrado)
				OcultarMenu(false);
			else MostrarMenu();
			break;

		case (R.id.menuvarita):
			if(inPegatinas) {
				inPegatinas = false;
				putAllPegatinasToCanvas();				
			}
			lv.setAdapter(new CustomList(this, imgvaritas, "varita"));

			if(menuMostrado)
				OcultarMenu(false);
			else MostrarMenu();
			break;

		case (R.id.menupegatina):
			if(inPegatinas) {
				inPegatinas = false;
				putAllPegatinasToCanvas();				
			}
			lv.setAdapter(new CustomList(this, imgpegatinas, "pegatina"));
			if(menuMostrado)
				OcultarMenu(false);
			else MostrarMenu();
		
			break;

		case (R.id.btn_atras):
			showPopupFinishGame();
			break;

		// The prompt starts before the capture. relcaptura is painted white only while its drawing
		// cache is built, so the JPEG has no transparent background, and transparency is restored
		// afterwards. The toast shows whether or not the save succeeded.
		case (R.id.btn_guardar):
			playlocucionGuardar();
			// En caso de que estemos añadiendo pegatinas es necesario hacer un Cleanup antes de guardar o compartir el dibujo
			if(inPegatinas) {
				inPegatinas = false;
				putAllPegatinasToCanvas();				
			}
			p.trackEventAppsCategoria("", "Acrear_Galeria", "Acrear_Galeria");
			relcaptura.setDrawingCacheEnabled(true);
			relcaptura.setBackgroundColor(Color.WHITE);
			relcaptura.buildDrawingCache();
			// The cache bitmap belongs to the view and is discarded when the cache is disabled, so
			// saveBitmapInGalery must composite it before the next line runs.
			Bitmap b = relcaptura.getDrawingCache();
			saveBitmapInGalery(b, false, "");
			relcaptura.setDrawingCacheEnabled(false);
			relcaptura.setBackgroundColor(Color.TRANSPARENT);
			MyToast.show(p, "Guardado en el carrete", false);
			break;
		case (R.id.btn_share):
			// En caso de que estemos añadiendo pegatinas es necesario hacer un Cleanup antes de guardar o compartir el dibujo
			if(inPegatinas) {
				inPegatinas = false;
				putAllPegatinasToCanvas();				
			}
			showPopupCompartir();
			break;
		}
	}
	
	/**
	 * Snapshots the sticker overlay's drawing cache and copies it into a mutable ARGB_8888 bitmap,
	 * because the cache is dropped as soon as it is disabled. It passes the copy to the canvas,
	 * then hides and empties the overlay. On OutOfMemoryError the overlay keeps its images,
	 * although the caller has already cleared inPegatinas.
	 */
	private void putAllPegatinasToCanvas(){
		Log.i("Pegatina", "putAllPegatinasToCanvas");
		try {
			// Deshabilito la pegatina seleccionada
			photoSorter.disableSelected();	
			
			photoSorter.setDrawingCacheEnabled(true);
			photoSorter.buildDrawingCache();
			
			// Lo paso a Bitmap para poder guardarlo y ponerlo en el OnDraw
			Bitmap bitmap = photoSorter.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
	
			
			// Deshabilito la caché
			photoSorter.setDrawingCacheEnabled(false);
			
			// Añado las pegatinas al dibujo
			mViewDraw.addPegatina(bitmap);
				 
			// Limpio todo
			photoSorter.setVisibility(View.GONE);
			photoSorter.removeImages();
		} catch(OutOfMemoryError e){}
	}

	/**
	 * Slides relmenu2 to a translationX of 120 resolution-scaled pixels. rapido uses 1 ms so the
	 * hide is effectively instant at startup; otherwise it takes 100 ms. The adapter is nulled so
	 * no list rows are kept while the menu is hidden.
	 */
	void OcultarMenu(boolean rapido){	
		menuMostrado = false;	
		lv.setAdapter(null);
		ObjectAnimator anim = null;
		if(rapido)
			anim = ObjectAnimator.ofFloat(relmenu2, "translationX", new float[]{AppUtils.getPixelsByResolution(120)}).setDuration(1);
		else anim = ObjectAnimator.ofFloat(relmenu2, "translationX", new float[]{AppUtils.getPixelsByResolution(120)}).setDuration(100);
		anim.start();
	}

	/**
	 * Slides relmenu2 back to translationX 0 over 100 ms. The caller sets the adapter before
	 * calling this.
	 */
	void MostrarMenu(){
		menuMostrado = true;
		ObjectAnimator anim = ObjectAnimator.ofFloat(relmenu2, "translationX", new float[]{0}).setDuration(100);
		anim.start();
	}
	

	
	/**
	 * Inflates the share popup into relTotal with four buttons. The two app-specific buttons look
	 * for an installed package; if one is found, they remove the popup, capture relcaptura on
	 * white and save-and-share aimed at that package, and otherwise they show a one-button alert.
	 * The third button shares with an empty package, which opens a chooser. The exit button only
	 * removes the popup. Every path that closes the popup unbinds its drawables first.
	 */
	private void showPopupCompartir(){
		playlocucionCompartir();
		
		p.trackEventAppsCategoria("", "Acrear_Compartir", "Acrear_Compartir");
		LayoutInflater inflater = (LayoutInflater) p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout popupCompartir = (RelativeLayout)inflater.inflate(R.layout.popup_compartir, relTotal, false);

		ImageView btn_facebook = (ImageView)popupCompartir.findViewById(R.id.btn_facebook);
		btn_facebook.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				p.trackEventAppsCategoria("", "Acrear_Compartir_Facebook", "Acrear_Compartir_Facebook");
				// Valido si existe el facebook de packet com.facebook.orca o com.facebook.katana
				String packet = "";
				// Packages are checked in order and the first installed one wins. The chosen
				// string is used in shareBitmap as a prefix of the target package name.
				if(isPackageExisted(p, "com.facebook.orca")) packet = "com.facebook.orca";
				else if(isPackageExisted(p, "com.facebook.katana")) packet ="com.facebook.katana";
				else if(isPackageExisted(p, "com.example.facebook")) packet ="com.example.facebook";
				else if(isPackageExisted(p, "com.example.facebook")) packet ="com.facebook.android";

				if(!TextUtils.isEmpty(packet)){
					AppUtils.unbindDrawables(popupCompartir);
					relTotal.removeView(popupCompartir);
					relcaptura.setDrawingCacheEnabled(true);
					relcaptura.setBackgroundColor(Color.WHITE);
					relcaptura.buildDrawingCache();
					Bitmap b = relcaptura.getDrawingCache();
					saveBitmapInGalery(b, true, packet);
					relcaptura.setBackgroundColor(Color.TRANSPARENT);
				} else {
					p.getAppUtils().callAlertOneButton(p.getString(R.string.gradesretos_grandeslogros_noapp) 
							, p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
				}
			}
		});
		ImageView btn_twitter = (ImageView)popupCompartir.findViewById(R.id.btn_twitter);
		btn_twitter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				p.trackEventAppsCategoria("", "Acrear_Compartir_Twitter", "Acrear_Compartir_Twitter");
				// Valido si existe el twitter de packet com.twitter.android
				String packet = "";
				if(isPackageExisted(p, "com.twitter.android")) packet ="com.twitter.android";
				if(!TextUtils.isEmpty(packet)){
					AppUtils.unbindDrawables(popupCompartir);
					relTotal.removeView(popupCompartir);
					relcaptura.setDrawingCacheEnabled(true);
					relcaptura.setBackgroundColor(Color.WHITE);
					relcaptura.buildDrawingCache();
					Bitmap b = relcaptura.getDrawingCache();
					saveBitmapInGalery(b, true, packet);
					relcaptura.setBackgroundColor(Color.TRANSPARENT);
				} else {
					p.getAppUtils().callAlertOneButton(p.getString(R.string.gradesretos_grandeslogros_noapp) 
							, p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
				}
			}
		});
		ImageView btn_otros = (ImageView)popupCompartir.findViewById(R.id.btn_otros);
		btn_otros.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				p.trackEventAppsCategoria("", "Acrear_Compartir_Otros", "Acrear_Compartir_Otros");
				AppUtils.unbindDrawables(popupCompartir);
				relTotal.removeView(popupCompartir);
				relcaptura.setDrawingCacheEnabled(true);
				relcaptura.setBackgroundColor(Color.WHITE);
				relcaptura.buildDrawingCache();
				Bitmap b = relcaptura.getDrawingCache();
				saveBitmapInGalery(b, true, "");
				relcaptura.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		ImageView btn_salir = (ImageView)popupCompartir.findViewById(R.id.btn_salir);
		btn_salir.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AppUtils.unbindDrawables(popupCompartir);
				relTotal.removeView(popupCompartir);
			}
		});
		
		relTotal.addView(popupCompartir);
	}

	/**
	 * Returns true when PackageManager finds the package info and false on NameNotFoundException;
	 * any other exception propagates to the caller.
	 */
	public static boolean isPackageExisted(Context context, String targetPackage){
		try  {
			context.getPackageManager().getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e){
			return false;
		}
		return true;
	}

	// URI para compartir
	Uri uriToShare = null;

	/**
	 * Sends uriToShare, set by saveBitmapInGalery, as an image/jpeg stream. With a packet, it pins
	 * the intent to the first ACTION_SEND handler whose lowercased package name starts with
	 * packet; for example, "com.a" matches "com.a.lite". With no packet or no match, a chooser
	 * opens. pathofBmp is only logged, and exceptions such as a missing handler are logged and
	 * swallowed.
	 */
	private void shareBitmap(String pathofBmp, String packet){
		Log.v("ShareImage", "ShareImage "+pathofBmp);
		try {
			Log.v("Compartir", "uriToShare= "+uriToShare);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/jpeg");
			sendIntent.putExtra(Intent.EXTRA_STREAM, uriToShare);
			if(!TextUtils.isEmpty(packet)){
				Log.v("Compartir", "!TextUtils.isEmpty(packet)= "+packet);
				PackageManager pm = p.getPackageManager();
				boolean encontrado = false;
				for (final ResolveInfo app : pm.queryIntentActivities(sendIntent, 0)) {
					if (app.activityInfo.packageName.toLowerCase().startsWith(packet)) {
						sendIntent.setPackage(app.activityInfo.packageName);
						encontrado = true;
						Log.v("Compartir", "found!!!");
						break;
					}
				}
				if(encontrado){
					Log.v("Compartir", "startActivity");
					startActivity(sendIntent);
				} else {
					Log.v("Compartir", "Intent.createChooser");
					startActivity(Intent.createChooser(sendIntent, "Compartiendo imagen"));
				}
			} else startActivity(Intent.createChooser(sendIntent, "Compartiendo imagen"));
		} catch (Exception e) {
			Log.v("Compartir", "Exception e share= "+e.getMessage());
		}
	}

	/**
	 * The result takes bmp1's size and config, so bmp2 is cropped to it. The canvas is filled
	 * white, then bmp2 is drawn, then bmp1 on top, both at the origin. As called here, the paper
	 * bitmap is bmp1 and lies over the capture.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2){
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bmp2, new Matrix(), null);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		return bmOverlay;		        
	}

	/**
	 * Saves the composite as a quality-90 JPEG named GrandesRetos_ plus the current milliseconds,
	 * in GrandesRetos2/Pictures under external storage, creating the folders if needed. Only when
	 * compress reports success does it register the file with MediaStore and, if share is true,
	 * hand off to shareBitmap. A null or recycled source is only logged.
	 */
	public void saveBitmapInGalery(Bitmap sourceBitmap, boolean share, String packet){
		Log.v("SaveImage", "SaveImage");
		String fileName = "GrandesRetos_"+System.currentTimeMillis();
		FileOutputStream s = null;
		// Cleared first so uriToShare only ever refers to an image registered by this call.
		uriToShare = null;
		if(sourceBitmap!=null && !sourceBitmap.isRecycled()){	      
			Bitmap galeria = BitmapFactory.decodeResource(getResources(), R.drawable.juego4_papel_galeria);
			Bitmap bitoverlap = overlay(galeria, sourceBitmap);
			String root2 = Environment.getExternalStorageDirectory() + "/GrandesRetos2/Pictures/";
			File file = new File(root2); 
			file.mkdirs();
			String fname = String.format("%s.jpg", fileName);
			File f = new File(file, fname);
			boolean success = false;
			try {
				s = new FileOutputStream(f);
				Log.v("SaveImage", "SaveImage imageFile="+f.getAbsolutePath());
				success = bitoverlap.compress(Bitmap.CompressFormat.JPEG, 90, s);
			} catch(Exception e) {
				Log.v("SaveImage", "SaveImage exception e="+e.getMessage());
			} finally {
				try {
					// The stream is flushed and closed in finally whether compress succeeded or
					// threw.
					if (s != null) { s.flush(); s.close(); }
				} catch (IOException e) { e.printStackTrace(); }
			}

			if(success){
				ContentValues values = new ContentValues(3);  
				values.put(MediaStore.Images.Media.TITLE, fileName);  
				values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");  
				values.put(MediaStore.Images.ImageColumns.DATA, f.getAbsolutePath());

				// This content URI, not the file path, is what shareBitmap attaches to the intent.
				uriToShare = p.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if(share){
					shareBitmap(f.getAbsolutePath(), packet);
				}
			}
		} else {
			Log.v("SaveImage", "sourceBitmap is null");
		}
	}
	
	/**
	 * Plays the save prompt only when the game is not finishing, no prompt is playing and volume
	 * is on. isPlayingSound is set only after create returns a player and is cleared by the
	 * completion listener.
	 */
	private void playlocucionGuardar(){
		if(!finishGame){
			if(!isPlayingSound && AppUtils.prefsPuleva.getBoolean("volumen", true)){
				try {
					speachSounds = MediaPlayer.create(p, R.raw.locucion_puleva_acrear_guardar);
					if(speachSounds!=null){
						isPlayingSound = true;
						speachSounds.start();
						speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								try {
									mp.release();
									isPlayingSound = false;
								} catch (Exception e) {}
							}
						});
					}
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Uses the same gating as playlocucionGuardar, but plays the share prompt.
	 */
	private void playlocucionCompartir(){
		if(!finishGame){
			if(!isPlayingSound && AppUtils.prefsPuleva.getBoolean("volumen", true)){
				try {
					speachSounds = MediaPlayer.create(p, R.raw.locucion_puleva_compartir);
					if(speachSounds!=null){
						isPlayingSound = true;
						speachSounds.start();
						speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								try {
									mp.release();
									isPlayingSound = false;
								} catch (Exception e) {}
							}
						});
					}
				} catch (Exception e) {}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Exceptions are ignored because the field may hold a player that cannot pause, such as one
	 * already released.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try{ speachSounds.pause(); } catch (Exception e) {}
	}

	/**
	 * Resumes the prompt only if more than 100 ms remain. For example, at 3000 of 5000 ms it
	 * restarts, but at 4950 it stays paused because 4950 is not below 4900. Failures from a
	 * released or idle player are swallowed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			int actual = speachSounds.getCurrentPosition();
			int total = speachSounds.getDuration();
			if(actual<(total-100)) speachSounds.start();
		} catch (Exception e) { }
	}
	
	/**
	 * Runs only once, guarded by finishGame, and disables every control under relTotal. With
	 * volume off or a prompt already playing, it stops sounds and opens the end screen at once.
	 * Otherwise it plays the closing prompt and opens the end screen on completion, or immediately
	 * if create returns null.
	 */
	private void showPopupFinishGame(){
		try {
			p.trackEventAppsCategoria("", "Fin_ACrear", "Fin_ACrear");
			// Utilizado para finalizar el juego
			if(!finishGame){
				AppUtils.disableEnableControls(false, relTotal);
				finishGame = true;
				// ponemos locución
				boolean volumen = AppUtils.prefsPuleva.getBoolean("volumen", true);
				// A prompt that is already playing is cut off rather than waited for.
				if(!volumen || isPlayingSound){
					stopSounds();
					// Lanzamos el fragment del fin de juego
					openFinJuego();
				} else {
					isPlayingSound = true;
					try {
						speachSounds = MediaPlayer.create(p, R.raw.puleva_app_libro_2_a_crear_tk__7);
						if(speachSounds!=null){
							speachSounds.start();
							speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										mp.release();
										
										openFinJuego();
									} catch (Exception e) {
										isPlayingSound = false;
									}
								}
							});
						} else {
							isPlayingSound = false;
							stopSounds();
							openFinJuego();
						}
					} catch (Exception e) {
						isPlayingSound = false;
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Opens the end screen. The game number 6 matches the one passed to playMusicGame.
	 */
	private void openFinJuego(){
		Fragment_Menu_FinJuego f = new Fragment_Menu_FinJuego();
		Bundle argsFragment = new Bundle();
		argsFragment.putInt("totalAciertos", -1 );
		argsFragment.putInt("juego", 6 );
		argsFragment.putInt("limitepuntos", 0 );
		argsFragment.putBoolean("finishCorrecto", true);
		f.setArguments(argsFragment);
		// replace removes this fragment, so its onDestroyView runs next and stops the sounds.
		p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, f).commit();
	}

	/**
	 * Stops and releases the prompt player, retrying the release when isPlaying throws on a player
	 * that is already released, then stops and releases the effect sounds. The field keeps
	 * pointing at the released player afterwards.
	 */
	public void stopSounds(){
		try {
			if(speachSounds!=null && speachSounds.isPlaying()) speachSounds.stop();
			if(speachSounds!=null) speachSounds.release();
		} catch (IllegalStateException e) {
			if(speachSounds!=null) speachSounds.release();
		}
		try {
			if(fxSounds != null) fxSounds.stopReleaseSound();
		} catch (Exception e) {}
	}
}

/*
 * Shows the benefits screen for six pages of content, with the selected child's trophies, play
 * counts and a score-history chart for the first four pages. onCreateView loads the benefit list
 * and the user's children from MainActivity, wires the paging, back and child-picker buttons, and
 * waits for the first layout pass before building page 1. Every page change goes through
 * transitionPage, which fades the content out and then calls inflatePage. inflatePage rebuilds the
 * views for the current index and calls transitionPageFinal to fade them back in. The shared
 * loadingData flag is raised at the start of that sequence and cleared at its end, and the arrow
 * buttons ignore taps while it is set.
 */
package com.brilazo.menus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilazo.extendedviews.GraficaView;
import com.brilazo.extendedviews.OutlineTextViewFitStroke;
import com.brilazo.extendedviews.ScrollViewDetect;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Beneficio;
import com.brilazo.pack.Child;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Fragment_Menu_BeneficiosNou extends Fragment {
	
	/**
	 * Guards the one-time first build in the global-layout listener; onDestroyView resets it so a
	 * recreated view builds its first page again.
	 */
	private boolean isVisible = false;
	
	MainActivity mainActivity;
	View view;
	RelativeLayout relTotal, relinflatebeneficios, reltitulopuntos;
	ImageView btn_left, btn_right, juegoimg, titselectchild;
	
	
	/**
	 * Benefit pages read from MainActivity's extractor. The page with index n shows entry n-1, so
	 * pages 1 to 6 read entries 0 to 5.
	 */
	List<Beneficio> listBeneficios;
	
	/**
	 * True from the start of a fade-out until the matching fade-in ends; the arrow handlers check
	 * it so a second page change can't start mid-transition.
	 */
	boolean loadingData = false;
	
	LayoutInflater layoutInflater;
	/**
	 * Both formats are used only by getDay; the first is for compact date keys and the second for
	 * keys with a T separator.
	 */
	SimpleDateFormat  formateador = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
	SimpleDateFormat  formatoutT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());

	LinearLayout inflateinteligencias;
	ProgressBar loadinglist;
	
	//perfiles
	TextView textexplicacionpuntuacion, nombre_hijo, textexplicaciongrafica;
	LinearLayout lininflateperfiles;
	ScrollView scrollperfiles;
	ScrollViewDetect scrollbeneficios;
	Button btn_selecthijo;
	RelativeLayout inflatetrofeos;
	User usuari;
	/**
	 * Starts as an empty list and is replaced by the user's children when a user exists;
	 * inflatePerfiles builds the picker rows from it.
	 */
	List<Child> listPerfiles = new ArrayList<Child>();
	/**
	 * The child whose stats are shown; null when there is no user or no children, which makes
	 * inflatePage hide the trophy and chart sections.
	 */
	Child perfilSelected;
	
	/**
	 * One-based page number, kept between 1 and 6 by the arrow handlers; inflatePage and
	 * inflateTrofeos both select their content from it.
	 */
	int index = 1;

	/**
	 * Builds the view, configures the child selector according to how many children the user has,
	 * and defers the first page to the first layout pass; with no benefits it replaces itself with
	 * the games menu instead.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view =  inflater.inflate(R.layout.fragment_libro2_menu_beneficiosnou, container, false);
		mainActivity = (MainActivity)getActivity();
		mainActivity.setInHome(false);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.trackPage("Menu_Informes");
		
		layoutInflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		relTotal = (RelativeLayout)view.findViewById(R.id.relbeneficios);
		relinflatebeneficios = (RelativeLayout)view.findViewById(R.id.relinflatebeneficios);
		scrollbeneficios = (ScrollViewDetect)view.findViewById(R.id.scrollbeneficios);
		inflateinteligencias = (LinearLayout)view.findViewById(R.id.inflateinteligencias);
		
		// Loaded before any view is built from it; an empty or null result takes the branch at the
		// end of this method that leaves the screen.
		listBeneficios = mainActivity.getPlistExtractor().loadBeneficios(mainActivity);
		
		loadinglist = (ProgressBar)view.findViewById(R.id.loadinglist);
		
		juegoimg = (ImageView)view.findViewById(R.id.juegoimg);
		
		titselectchild = (ImageView)view.findViewById(R.id.titselectchild);
		
		textexplicacionpuntuacion = (TextView)view.findViewById(R.id.textexplicacionpuntuacion);
		textexplicacionpuntuacion.setTypeface(mainActivity.getAppUtils().getTipoAlertLight());
		
		textexplicaciongrafica = (TextView)view.findViewById(R.id.textexplicaciongrafica);
		textexplicaciongrafica.setTypeface(mainActivity.getAppUtils().getTipoAlertLight());
		
		
		//Acces a dades de l'usuari, perfil, i trofeis.
		btn_selecthijo = (Button) view.findViewById(R.id.btn_selecthijo);
		btn_selecthijo.setTypeface(mainActivity.getAppUtils().getTipoAller());
		
		lininflateperfiles = (LinearLayout) view.findViewById(R.id.lininflateperfiles);
		inflatetrofeos = (RelativeLayout) view.findViewById(R.id.inflatetrofeos);
		reltitulopuntos = (RelativeLayout) view.findViewById(R.id.reltitulopuntos);
		scrollperfiles = (ScrollView) view.findViewById(R.id.scrollperfiles);
		nombre_hijo = (TextView) view.findViewById(R.id.bennombre_hijo);
		nombre_hijo.setTypeface(mainActivity.getAppUtils().getTipoAller());
		
		
		// Four cases follow: more than one child, exactly one, none, and no user. The first two
		// read the selected profile from the data manager and call getTx_nombre_hijo on it, so
		// they rely on that profile being non-null.
		usuari = mainActivity.getDataManager().getUsuari();
		if(usuari!=null){
			listPerfiles = usuari.getListChildren();

			// With several children the button becomes a picker; each tap rebuilds the list so
			// that the current selection is listed first.
			if(listPerfiles!=null&&listPerfiles.size()>1){//mostrar tots els perfils presents en el usari.
				perfilSelected  = mainActivity.getDataManager().getPerfilSelected();
				btn_selecthijo.setBackgroundResource(R.drawable.menu_beneficios_btn_picker);
				btn_selecthijo.setText(perfilSelected.getTx_nombre_hijo());
				// The list is rebuilt on every tap so that its order and highlight match a
				// selection changed by an earlier pick.
				btn_selecthijo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						//mostrar tots els perfils.
						inflatePerfiles(perfilSelected);
						scrollperfiles.setVisibility(View.VISIBLE);
					}
				});
			
			}else if(listPerfiles!=null&&listPerfiles.size()==1){//Tan sols hi ha una persona. No cal cap acció. 
				// With one child there is nothing to pick: the blank background, right gravity,
				// zero right padding and white text make the button read as a plain name label,
				// and the picker title is removed.
				perfilSelected  = mainActivity.getDataManager().getPerfilSelected();
				btn_selecthijo.setBackgroundResource(R.drawable.menu_beneficios_btn_picker_blank);
				btn_selecthijo.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				// Only the right padding is zeroed, so the right-aligned name sits flush against
				// the edge while the other paddings keep their layout values.
				btn_selecthijo.setPadding(btn_selecthijo.getPaddingLeft(), btn_selecthijo.getPaddingTop(), 0, btn_selecthijo.getPaddingBottom());
				btn_selecthijo.setTextColor(Color.argb(255,255,255,255));
				btn_selecthijo.setText(perfilSelected.getTx_nombre_hijo());
				titselectchild.setVisibility(View.GONE);
			
			}else if(listPerfiles!=null&&listPerfiles.size()==0){//llista buida.
				 // No children: the selector and every trophy and chart element are hidden, and
				 // perfilSelected stays null, so later pages also skip the per-child sections.
				 Log.v("Beneficios", "listPerfiles!=null&&listPerfiles.size()==0");
				 titselectchild.setVisibility(View.INVISIBLE);
				 btn_selecthijo.setVisibility(View.INVISIBLE);
				 inflatetrofeos.setVisibility(View.GONE);
				 textexplicacionpuntuacion.setVisibility(View.GONE);
				 RelativeLayout relexplicaciongrafica = (RelativeLayout)view.findViewById(R.id.relexplicaciongrafica);
				 relexplicaciongrafica.setVisibility(View.GONE);
				 RelativeLayout relcontenttotalgrafica = (RelativeLayout)view.findViewById(R.id.relcontenttotalgrafica);
				 relcontenttotalgrafica.setVisibility(View.GONE);
				 reltitulopuntos.setVisibility(View.GONE);
				 ImageView linia2 = (ImageView)view.findViewById(R.id.linia2);
				 linia2.setVisibility(View.GONE);
				 ImageView linia0 = (ImageView)view.findViewById(R.id.linia0);
				 linia0.setVisibility(View.GONE);
				 ImageView titulotrofeos = (ImageView)view.findViewById(R.id.titulotrofeos);
				 titulotrofeos.setVisibility(View.GONE);
			}
		}else{
			// Same hiding as the empty-children case, applied when the data manager returns no
			// user.
			titselectchild.setVisibility(View.INVISIBLE);
			btn_selecthijo.setVisibility(View.INVISIBLE);
			inflatetrofeos.setVisibility(View.GONE);
			textexplicacionpuntuacion.setVisibility(View.GONE);
			RelativeLayout relexplicaciongrafica = (RelativeLayout)view.findViewById(R.id.relexplicaciongrafica);
			relexplicaciongrafica.setVisibility(View.GONE);
			RelativeLayout relcontenttotalgrafica = (RelativeLayout)view.findViewById(R.id.relcontenttotalgrafica);
			relcontenttotalgrafica.setVisibility(View.GONE);
			reltitulopuntos.setVisibility(View.GONE);
			ImageView linia2 = (ImageView)view.findViewById(R.id.linia2);
			linia2.setVisibility(View.GONE);
			ImageView linia0 = (ImageView)view.findViewById(R.id.linia0);
			linia0.setVisibility(View.GONE);
			ImageView titulotrofeos = (ImageView)view.findViewById(R.id.titulotrofeos);
			titulotrofeos.setVisibility(View.GONE);
		}
		
		// Buttons and the first-layout hook are only wired when there is content to page through.
		if(listBeneficios!=null&&listBeneficios.size()>0){
		
		ImageView back = (ImageView)view.findViewById(R.id.btn_atras);
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Going back replaces this fragment in fragment_content with the games menu rather
				// than popping a back stack.
				mainActivity.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_content, new Fragment_Menu_Juegos())
				.commit();
			}
		});
		
		btn_right = (ImageView)view.findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				// Moves forward one page and hides the right arrow on page 6. For example, from
				// index 5 a tap sets index 6, starts the transition and hides btn_right; the left
				// arrow is shown again in case it was hidden on page 1.
				if(!loadingData&&index<6){
					index++;
					transitionPage();
					
					// The check comes after the increment, so the arrow disappears as soon as the
					// last page is requested.
					if(index==6){
						btn_right.setVisibility(View.GONE);
					}
					if(btn_left.getVisibility()!=View.VISIBLE){btn_left.setVisibility(View.VISIBLE);}
				}
			}
		});
		
		btn_left = (ImageView)view.findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				// Mirrors the right arrow: index stops at 1, where btn_left is hidden, and
				// btn_right is made visible again.
				if(!loadingData&&index>1){
					index--;
					transitionPage();
					
					if(index==1){
						btn_left.setVisibility(View.GONE);	
					}
					if(btn_right.getVisibility()!=View.VISIBLE){btn_right.setVisibility(View.VISIBLE);}
				}
			}
		});
		
		// The first page is built only after the first layout pass, so sizes measured by then,
		// such as the rellineas height used for the chart, are available when inflatePage reads
		// them.
		relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() 
			{
				if(!isVisible)
				{
					isVisible = true;
					transitionPage();
					// removeOnGlobalLayoutListener exists only from API 16; older versions need
					// the deprecated name. Either way the listener is removed so later layout
					// passes don't restart the transition.
					if (Build.VERSION.SDK_INT < 16) {
						relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else  {
						relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
				
			}
		});
		}else{
			// No benefits to show, so the fragment immediately swaps itself for the games menu;
			// the view is still returned because onCreateView must return one.
			mainActivity.getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_content, new Fragment_Menu_Juegos())
			.commit();
		}
		
		return view;
	}
	
	
	
	/**
	 * Rebuilds the picker rows with the given child first and highlighted, followed by every other
	 * child in list order. Children are matched by getId, so a child that shares the selected id
	 * is not listed a second time.
	 */
	private void inflatePerfiles(final Child child) {
		
		// Clears the rows from the previous opening so repeated taps don't stack duplicates.
		lininflateperfiles.removeAllViews();
		
		inflateChild(child, true);
		
		for(int i=0;i<listPerfiles.size();i++){
			final Child perfil = (Child)listPerfiles.get(i);
			if(perfil.getId()!=child.getId()){
				inflateChild(perfil, false);
			}
		}
		
	}
	
	/**
	 * Inflates one picker row into lininflateperfiles and adds it there. The selected row gets
	 * blue text and the others grey. A tap on the row hides the picker and, only for a different
	 * child, switches the selection.
	 */
	private void inflateChild(final Child child, boolean selected) {
		LayoutInflater layoutInflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relchild = (RelativeLayout) layoutInflater.inflate(R.layout.beneficios_inflateperfil, lininflateperfiles, false);
		TextView nombre = (TextView)relchild.findViewById(R.id.nombre_hijo);
		nombre.setTypeface(mainActivity.getAppUtils().getTipoAller());
		nombre.setText(child.getTx_nombre_hijo());
		
		if(selected){
			nombre.setTextColor(Color.argb(255,34,82,158));
		}else{
			nombre.setTextColor(Color.argb(255,130,132,134));
		}
		
		relchild.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				// A different child only replaces this fragment's perfilSelected field and the
				// button text, then reruns the transition so the current page shows that child's
				// data; tapping the current child just closes the list.
				if(perfilSelected.getId()!=child.getId()){
					perfilSelected = child;
					btn_selecthijo.setText(child.getTx_nombre_hijo());
					scrollperfiles.setVisibility(View.INVISIBLE);
					
					transitionPage();
					
				}else{
					scrollperfiles.setVisibility(View.INVISIBLE);
				}
					
			}
		});
		
		lininflateperfiles.addView(relchild);
				
	}



	/**
	 * First half of a page change: it raises loadingData, scrolls to the top and shows the
	 * spinner, then fades relinflatebeneficios and juegoimg from opaque to transparent together
	 * over 200 ms. When the fade ends both views are set invisible and inflatePage rebuilds the
	 * content.
	 */
	private void transitionPage(){

		loadingData = true;
		// Resetting the scroll here means a new page always starts at the top, even if the
		// previous one was scrolled.
		scrollbeneficios.scrollTo(0, 0);
		loadinglist.setVisibility(View.VISIBLE);
		
		ObjectAnimator relpage = ObjectAnimator.ofFloat(relinflatebeneficios, "alpha", 1F, 0F).setDuration(200);
		relpage.setInterpolator(new LinearInterpolator());
		
		ObjectAnimator juego = ObjectAnimator.ofFloat(juegoimg, "alpha", 1F, 0F).setDuration(200);
		juego.setInterpolator(new LinearInterpolator());
		
		final AnimatorSet set = new AnimatorSet();
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {}
			
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				// The views are hidden before inflatePage changes them, so the rebuild is not
				// seen; transitionPageFinal makes them visible again when its fade-in starts.
				relinflatebeneficios.setVisibility(View.INVISIBLE);
				juegoimg.setVisibility(View.INVISIBLE);
				inflatePage();
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
		});
		
		// with() runs both fades at once, so the end callback fires once, after both have
		// finished.
		set.play(relpage).with(juego);
		set.start();
		
	}
	
	
	/**
	 * Fills the current page: game image, benefit texts, intelligence rows, then the selected
	 * child's trophies, counters and chart. It ends by starting the fade-in, so the views it
	 * changes stay hidden until then.
	 */
	private void inflatePage() {

		// index is one-based, so page 1 reads element 0.
		Beneficio beneficio = listBeneficios.get(index-1);
		
		// imagen y texto con los beneficios.
		juegoimg.setImageResource(getResourceByString(mainActivity, beneficio.getImage()));
		
		// Rows from the previous page are cleared before the new ones are added; inflatetrofeos is
		// cleared the same way on the next line.
		inflateinteligencias.removeAllViews();
		
		//inflate del perfil y trofeos conseguidos. 
		inflatetrofeos.removeAllViews();
		// Everything a previous page or the no-child path may have hidden is made visible again
		// first. inflateTrofeos then hides it again for pages 5 and 6, and the null-profile branch
		// hides it when there is no child.
		inflatetrofeos.setVisibility(View.VISIBLE);
		textexplicacionpuntuacion.setVisibility(View.VISIBLE);
		RelativeLayout relexplicaciongrafica = (RelativeLayout)view.findViewById(R.id.relexplicaciongrafica);
		relexplicaciongrafica.setVisibility(View.VISIBLE);
		RelativeLayout relcontenttotalgrafica = (RelativeLayout)view.findViewById(R.id.relcontenttotalgrafica);
		relcontenttotalgrafica.setVisibility(View.VISIBLE);
		reltitulopuntos.setVisibility(View.VISIBLE);
		ImageView linia2 = (ImageView)view.findViewById(R.id.linia2);
		linia2.setVisibility(View.VISIBLE);
		ImageView linia0 = (ImageView)view.findViewById(R.id.linia0);
		linia0.setVisibility(View.VISIBLE);
		ImageView titulotrofeos = (ImageView)view.findViewById(R.id.titulotrofeos);
		titulotrofeos.setVisibility(View.VISIBLE);
		nombre_hijo.setVisibility(View.VISIBLE);
		
		TextView titintprimarias =  (TextView)view.findViewById(R.id.titintprimarias);
		titintprimarias.setTypeface(mainActivity.getAppUtils().getTipoAlertLight());
		TextView titintsecundarias =  (TextView)view.findViewById(R.id.titintsecundarias);
		titintsecundarias.setTypeface(mainActivity.getAppUtils().getTipoAlertLight());
		TextView titintterciarias =  (TextView)view.findViewById(R.id.titintterciarias);
		titintterciarias.setTypeface(mainActivity.getAppUtils().getTipoAlertLight());
		TextView titlearnings =  (TextView)view.findViewById(R.id.titlearnings);
		titlearnings.setTypeface(mainActivity.getAppUtils().getTipoAlertLight());
		TextView tittotalpartidas =  (TextView)view.findViewById(R.id.tittotalpartidas);
		tittotalpartidas.setTypeface(mainActivity.getAppUtils().getTipoAller());
		TextView titmejorpuntuacion =  (TextView)view.findViewById(R.id.titmejorpuntuacion);
		titmejorpuntuacion.setTypeface(mainActivity.getAppUtils().getTipoAller());
		
		TextView textprimarias = (TextView)view.findViewById(R.id.textprimarias);
		textprimarias.setTypeface(mainActivity.getAppUtils().getTipoAller());
		textprimarias.setText(beneficio.getPrimaryIntelligences());
		TextView textsecundarias = (TextView)view.findViewById(R.id.textsecundarias);
		textsecundarias.setTypeface(mainActivity.getAppUtils().getTipoAller());
		textsecundarias.setText(beneficio.getSecondaryIntelligences());
		TextView textterciarias  = (TextView)view.findViewById(R.id.textterciarias);
		textterciarias.setTypeface(mainActivity.getAppUtils().getTipoAller());
		textterciarias.setText(beneficio.getTerciaryIntelligences());
		TextView textbeneficios = (TextView)view.findViewById(R.id.textbeneficios);
		textbeneficios.setTypeface(mainActivity.getAppUtils().getTipoAlertLight());
		textbeneficios.setText(beneficio.getMessage());
		TextView textlearnings = (TextView)view.findViewById(R.id.textlearnings);
		textlearnings.setTypeface(mainActivity.getAppUtils().getTipoAller());
		textlearnings.setText(beneficio.getLearning());
		
		
		// The two lists are read in parallel by position: entry i of getListInteligencias is shown
		// with entry i of getListLevelsInteligencias.
		for(int i=0; i<beneficio.getListInteligencias().size();i++){
			inflateInteligencia(beneficio.getListInteligencias().get(i), beneficio.getListLevelsInteligencias().get(i));
		}
		
		// inflateTrofeos runs before the counters are set. For pages 5 and 6 it hides the trophy
		// and chart containers, while the code below still fills their views.
		if(perfilSelected!=null){
			inflateTrofeos(index);
			
			nombre_hijo.setText(perfilSelected.getTx_nombre_hijo());
			
			HashMap<String, Integer> hashMapByJoc = null;
			int qttPartidasJuego = 0, maxPuntuacion = 0;

			// Pages 1 to 4 map to game index 0 to 3. Pages 5 and 6 match no case, so the map stays
			// null and both counters stay 0, which leads to the no-data branch further down.
			switch (index) {
			
			case 1:
				
				hashMapByJoc = perfilSelected.getHashMapByJoc(0);
				qttPartidasJuego = perfilSelected.getQttPartidasJuego(0);
				maxPuntuacion = perfilSelected.getMaxPuntuacion(0);
								
				break;
			case 2:
				hashMapByJoc = perfilSelected.getHashMapByJoc(1);
				qttPartidasJuego = perfilSelected.getQttPartidasJuego(1);
				maxPuntuacion = perfilSelected.getMaxPuntuacion(1);
				break;
			case 3:
				hashMapByJoc = perfilSelected.getHashMapByJoc(2);
				qttPartidasJuego = perfilSelected.getQttPartidasJuego(2);
				maxPuntuacion = perfilSelected.getMaxPuntuacion(2);
				break;
			case 4:
				hashMapByJoc = perfilSelected.getHashMapByJoc(3);
				qttPartidasJuego = perfilSelected.getQttPartidasJuego(3);
				maxPuntuacion = perfilSelected.getMaxPuntuacion(3);
				break;
			}
			
			
			TextView texttotalpartidas = (TextView)view.findViewById(R.id.texttotalpartidas);
			texttotalpartidas.setTypeface(mainActivity.getAppUtils().getTipoAller());
			texttotalpartidas.setText(""+qttPartidasJuego);
			TextView textmejorpuntuacion = (TextView)view.findViewById(R.id.textmejorpuntuacion);
			textmejorpuntuacion.setTypeface(mainActivity.getAppUtils().getTipoAller());
			textmejorpuntuacion.setText(""+maxPuntuacion);
			
			
			RelativeLayout relnografica, relgrafica, rellineas;
			
			relnografica = (RelativeLayout)view.findViewById(R.id.relnografica);
			relgrafica = (RelativeLayout)view.findViewById(R.id.relgrafica);
			rellineas = (RelativeLayout)view.findViewById(R.id.rellineas);
			
			relgrafica.removeAllViews();
			
			TextView textnografica = (TextView)view.findViewById(R.id.textnografica);
			textnografica.setTypeface(mainActivity.getAppUtils().getTipoAller());
			
			final GraficaView grafica = new GraficaView(mainActivity);
			
			// Only a non-empty history draws a chart; null or empty shows relnografica instead.
			if(hashMapByJoc!=null&&hashMapByJoc.size()>0){
				// After this call the map holds at most the 30 largest keys, newest first in
				// insertion order.
				hashMapByJoc = sortByValues(hashMapByJoc);
				
				List<Integer> listResultados = new ArrayList<Integer>();
				List<String>  listFechas = new ArrayList<String>();
				// The key of each entry becomes a day/month label and its value becomes the
				// plotted point, so the two lists stay aligned by position.
				for (Map.Entry<String, Integer> entry : hashMapByJoc.entrySet()) {
					listFechas.add(getDay(entry.getKey()));
					listResultados.add(entry.getValue());
				}
				
				// Both lists are reversed together, so the chart runs from oldest to newest while
				// dates and results stay paired.
				java.util.Collections.reverse(listResultados);
				java.util.Collections.reverse(listFechas);
				
				
				relgrafica.setVisibility(View.VISIBLE);
				rellineas.setVisibility(View.VISIBLE);
				relnografica.setVisibility(View.INVISIBLE);
				
				// A fresh GraficaView is created on every page build; relgrafica was emptied
				// above, so only one chart is present at a time.
				relgrafica.addView(grafica);
				
				TextView text1 = (TextView)view.findViewById(R.id.text1);
				text1.setTypeface(mainActivity.getAppUtils().getTipoAller());
				text1.setText(""+maxPuntuacion);
				
				TextView text2 = (TextView)view.findViewById(R.id.text2);
				text2.setTypeface(mainActivity.getAppUtils().getTipoAller());
				
				TextView text3 = (TextView)view.findViewById(R.id.text3);
				text3.setTypeface(mainActivity.getAppUtils().getTipoAller());
				
				TextView text4 = (TextView)view.findViewById(R.id.text4);
				text4.setTypeface(mainActivity.getAppUtils().getTipoAller());
				
				TextView text5 = (TextView)view.findViewById(R.id.text5);
				text5.setTypeface(mainActivity.getAppUtils().getTipoAller());
				// The axis labels split maxPuntuacion into quarters. For example, with a maximum
				// of 10, parte is 2.5, so text4 shows 3, text3 shows 5, text2 shows 8 and text1
				// shows 10; text5 only gets its typeface here.
				float parte = ((float) maxPuntuacion/4);
				text4.setText(""+Math.round(parte));
				text3.setText(""+Math.round(parte*2));
				text2.setText(""+Math.round(parte*3));
				
				// rellineas is made visible a few lines above, but its height is read from the
				// layout already done, which is why the first build waits for onGlobalLayout.
				initGrafica(grafica, listResultados, listFechas,  rellineas.getHeight());
			
			}else{//no hay datos para el juego seleccionado.
				// No history for this game or page, so the chart and its grid lines are hidden and
				// the placeholder text is shown.
				relgrafica.setVisibility(View.INVISIBLE);
				rellineas.setVisibility(View.INVISIBLE);
				relnografica.setVisibility(View.VISIBLE);
			}
			
			
			
			
		}else{
			// No selected child: the picker and every trophy and chart section are hidden. The
			// method still goes on to start the fade-in below.
			titselectchild.setVisibility(View.INVISIBLE);
			btn_selecthijo.setVisibility(View.INVISIBLE);
			inflatetrofeos.setVisibility(View.GONE);
			textexplicacionpuntuacion.setVisibility(View.GONE);
			relexplicaciongrafica = (RelativeLayout)view.findViewById(R.id.relexplicaciongrafica);
			relexplicaciongrafica.setVisibility(View.GONE);
			relcontenttotalgrafica = (RelativeLayout)view.findViewById(R.id.relcontenttotalgrafica);
			relcontenttotalgrafica.setVisibility(View.GONE);
			reltitulopuntos.setVisibility(View.GONE);
			linia2 = (ImageView)view.findViewById(R.id.linia2);
			linia2.setVisibility(View.GONE);
			linia0 = (ImageView)view.findViewById(R.id.linia0);
			linia0.setVisibility(View.GONE);
			titulotrofeos = (ImageView)view.findViewById(R.id.titulotrofeos);
			titulotrofeos.setVisibility(View.GONE);
		}
		
		// Starts the fade-in that ends the transition, whatever branch ran above.
		transitionPageFinal();
	}
	
	/**
	 * Hides the trophy, score, explanation and chart sections, plus the child's name, on pages
	 * without game statistics.
	 */
	private void ocultarTrofeosYGrafica(){
		inflatetrofeos.setVisibility(View.GONE);
		nombre_hijo.setVisibility(View.GONE);
		textexplicacionpuntuacion.setVisibility(View.GONE);
		RelativeLayout relexplicaciongrafica = (RelativeLayout)view.findViewById(R.id.relexplicaciongrafica);
		relexplicaciongrafica.setVisibility(View.GONE);
		RelativeLayout relcontenttotalgrafica = (RelativeLayout)view.findViewById(R.id.relcontenttotalgrafica);
		relcontenttotalgrafica.setVisibility(View.GONE);
		reltitulopuntos.setVisibility(View.GONE);
		ImageView linia2 = (ImageView)view.findViewById(R.id.linia2);
		linia2.setVisibility(View.GONE);
		ImageView linia0 = (ImageView)view.findViewById(R.id.linia0);
		linia0.setVisibility(View.GONE);
		ImageView titulotrofeos = (ImageView)view.findViewById(R.id.titulotrofeos);
		titulotrofeos.setVisibility(View.GONE);
	}
	
	/**
	 * Pages 1 to 4 each inflate their own game's trophy card; pages 5 and 6 hide the statistics
	 * instead. Any other value does nothing.
	 */
	private void inflateTrofeos(int index) {
		
		switch (index) {
		case 1:
			inflateTrofeoMaleta();
			break;
		case 2:
			inflateTrofeoAlbum();
			break;
		case 3:
			inflateTrofeoSinMiedos();
			break;
		case 4:
			inflateTrofeoTelaSabes();
			break;
		case 5:
			ocultarTrofeosYGrafica();
			break;
		case 6:
			ocultarTrofeosYGrafica();
			break;
		}
		
	}

	
	/**
	 * Builds the trophy card for game index 0: the title, the best score from getMaxPuntuacion(0)
	 * and a row of six medals plus a completion image. The inflated card is added to
	 * inflatetrofeos.
	 */
	private void inflateTrofeoMaleta(){
		LayoutInflater layoutInflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relTrofeoMaleta = (RelativeLayout) layoutInflater.inflate(R.layout.beneficios_inflate_trofeo_maleta, inflatetrofeos, false);
		
		//INFLATE PUNTOS MALETA
		OutlineTextViewFitStroke puntosmaletatitulo = (OutlineTextViewFitStroke)relTrofeoMaleta.findViewById(R.id.puntosmaletatitulo); 
		puntosmaletatitulo.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		puntosmaletatitulo.setText(mainActivity.getString(R.string.trofeos_puntos_titulo));
		
		OutlineTextViewFitStroke puntosmaleta = (OutlineTextViewFitStroke)relTrofeoMaleta.findViewById(R.id.puntosmaleta); 
		puntosmaleta.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		puntosmaleta.setText(""+perfilSelected.getMaxPuntuacion(0));
		
		ImageView maletamedalla1 = (ImageView)relTrofeoMaleta.findViewById(R.id.maletamedalla1);
		ImageView maletamedalla2 = (ImageView)relTrofeoMaleta.findViewById(R.id.maletamedalla2);
		ImageView maletamedalla3 = (ImageView)relTrofeoMaleta.findViewById(R.id.maletamedalla3);
		ImageView maletamedalla4 = (ImageView)relTrofeoMaleta.findViewById(R.id.maletamedalla4);
		ImageView maletamedalla5 = (ImageView)relTrofeoMaleta.findViewById(R.id.maletamedalla5);
		ImageView maletamedalla6 = (ImageView)relTrofeoMaleta.findViewById(R.id.maletamedalla6);
		ImageView maletamedallatotal = (ImageView)relTrofeoMaleta.findViewById(R.id.maletamedallatotal);
		
		// The medal count n leaves medals 1 to n as the layout has them and hides the higher ones
		// and the total image. For example, 3 hides medals 4 to 6 and the total. A count of 0
		// hides all seven images, and 6 or any value outside 0 to 5 hides none.
		switch (perfilSelected.getMedallasJuego(0)) {
		case 0:
			maletamedallatotal.setVisibility(View.INVISIBLE);
			maletamedalla6.setVisibility(View.INVISIBLE);
			maletamedalla5.setVisibility(View.INVISIBLE);
			maletamedalla4.setVisibility(View.INVISIBLE);
			maletamedalla3.setVisibility(View.INVISIBLE);
			maletamedalla2.setVisibility(View.INVISIBLE);
			maletamedalla1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			maletamedallatotal.setVisibility(View.INVISIBLE);
			maletamedalla6.setVisibility(View.INVISIBLE);
			maletamedalla5.setVisibility(View.INVISIBLE);
			maletamedalla4.setVisibility(View.INVISIBLE);
			maletamedalla3.setVisibility(View.INVISIBLE);
			maletamedalla2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			maletamedallatotal.setVisibility(View.INVISIBLE);
			maletamedalla6.setVisibility(View.INVISIBLE);
			maletamedalla5.setVisibility(View.INVISIBLE);
			maletamedalla4.setVisibility(View.INVISIBLE);
			maletamedalla3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			maletamedallatotal.setVisibility(View.INVISIBLE);
			maletamedalla6.setVisibility(View.INVISIBLE);
			maletamedalla5.setVisibility(View.INVISIBLE);
			maletamedalla4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			maletamedallatotal.setVisibility(View.INVISIBLE);
			maletamedalla6.setVisibility(View.INVISIBLE);
			maletamedalla5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			maletamedallatotal.setVisibility(View.INVISIBLE);
			maletamedalla6.setVisibility(View.INVISIBLE);
			break;
		}
		
		// Added after the medal visibilities are set, into a container that inflatePage has just
		// emptied.
		inflatetrofeos.addView(relTrofeoMaleta);
		
	}
	
	/**
	 * Same card as inflateTrofeoMaleta, built from the album layout and filled from game index 1.
	 */
	private void inflateTrofeoAlbum(){
		LayoutInflater layoutInflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relTrofeoAlbum = (RelativeLayout) layoutInflater.inflate(R.layout.beneficios_inflate_trofeo_album, inflatetrofeos, false);
		
		//INFLATE PUNTOS ALBUM
		OutlineTextViewFitStroke puntosalbumtitulo = (OutlineTextViewFitStroke)relTrofeoAlbum.findViewById(R.id.puntosalbumtitulo); 
		puntosalbumtitulo.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		puntosalbumtitulo.setText(mainActivity.getString(R.string.trofeos_puntos_titulo));
		
		OutlineTextViewFitStroke puntosalbum = (OutlineTextViewFitStroke)relTrofeoAlbum.findViewById(R.id.puntosalbum); 
		puntosalbum.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		puntosalbum.setText(""+perfilSelected.getMaxPuntuacion(1));
		
		ImageView albummedalla1 = (ImageView)relTrofeoAlbum.findViewById(R.id.albummedalla1);
		ImageView albummedalla2 = (ImageView)relTrofeoAlbum.findViewById(R.id.albummedalla2);
		ImageView albummedalla3 = (ImageView)relTrofeoAlbum.findViewById(R.id.albummedalla3);
		ImageView albummedalla4 = (ImageView)relTrofeoAlbum.findViewById(R.id.albummedalla4);
		ImageView albummedalla5 = (ImageView)relTrofeoAlbum.findViewById(R.id.albummedalla5);
		ImageView albummedalla6 = (ImageView)relTrofeoAlbum.findViewById(R.id.albummedalla6);
		ImageView albummedallatotal = (ImageView)relTrofeoAlbum.findViewById(R.id.albummedallatotal);
		
		// Medal count for game index 1 drives the same rule: counts 0 to 5 hide the medals above
		// the count and the total image, and other counts hide nothing.
		switch (perfilSelected.getMedallasJuego(1)) {
		case 0:
			albummedallatotal.setVisibility(View.INVISIBLE);
			albummedalla6.setVisibility(View.INVISIBLE);
			albummedalla5.setVisibility(View.INVISIBLE);
			albummedalla4.setVisibility(View.INVISIBLE);
			albummedalla3.setVisibility(View.INVISIBLE);
			albummedalla2.setVisibility(View.INVISIBLE);
			albummedalla1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			albummedallatotal.setVisibility(View.INVISIBLE);
			albummedalla6.setVisibility(View.INVISIBLE);
			albummedalla5.setVisibility(View.INVISIBLE);
			albummedalla4.setVisibility(View.INVISIBLE);
			albummedalla3.setVisibility(View.INVISIBLE);
			albummedalla2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			albummedallatotal.setVisibility(View.INVISIBLE);
			albummedalla6.setVisibility(View.INVISIBLE);
			albummedalla5.setVisibility(View.INVISIBLE);
			albummedalla4.setVisibility(View.INVISIBLE);
			albummedalla3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			albummedallatotal.setVisibility(View.INVISIBLE);
			albummedalla6.setVisibility(View.INVISIBLE);
			albummedalla5.setVisibility(View.INVISIBLE);
			albummedalla4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			albummedallatotal.setVisibility(View.INVISIBLE);
			albummedalla6.setVisibility(View.INVISIBLE);
			albummedalla5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			albummedallatotal.setVisibility(View.INVISIBLE);
			albummedalla6.setVisibility(View.INVISIBLE);
			break;
		}
		
		inflatetrofeos.addView(relTrofeoAlbum);
	}
	
	/**
	 * Same card built from the sinmiedo layout, filled from game index 2.
	 */
	private void inflateTrofeoSinMiedos(){
		LayoutInflater layoutInflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relTrofeoSinmiedo = (RelativeLayout) layoutInflater.inflate(R.layout.beneficios_inflate_trofeo_sinmiedo, inflatetrofeos, false);
		
		//INFLATE PUNTOS SINMIEDO
		OutlineTextViewFitStroke puntossinmiedotitulo = (OutlineTextViewFitStroke)relTrofeoSinmiedo.findViewById(R.id.puntossinmiedotitulo); 
		puntossinmiedotitulo.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		puntossinmiedotitulo.setText(mainActivity.getString(R.string.trofeos_puntos_titulo));
		
		OutlineTextViewFitStroke puntossinmiedo = (OutlineTextViewFitStroke)relTrofeoSinmiedo.findViewById(R.id.puntossinmiedo); 
		puntossinmiedo.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		puntossinmiedo.setText(""+perfilSelected.getMaxPuntuacion(2));
		
		ImageView sinmiedomedalla1 = (ImageView)relTrofeoSinmiedo.findViewById(R.id.sinmiedomedalla1);
		ImageView sinmiedomedalla2 = (ImageView)relTrofeoSinmiedo.findViewById(R.id.sinmiedomedalla2);
		ImageView sinmiedomedalla3 = (ImageView)relTrofeoSinmiedo.findViewById(R.id.sinmiedomedalla3);
		ImageView sinmiedomedalla4 = (ImageView)relTrofeoSinmiedo.findViewById(R.id.sinmiedomedalla4);
		ImageView sinmiedomedalla5 = (ImageView)relTrofeoSinmiedo.findViewById(R.id.sinmiedomedalla5);
		ImageView sinmiedomedalla6 = (ImageView)relTrofeoSinmiedo.findViewById(R.id.sinmiedomedalla6);
		ImageView sinmiedomedallatotal = (ImageView)relTrofeoSinmiedo.findViewById(R.id.sinmiedomedallatotal);
		
		// Medals above the count for game index 2 are hidden, along with the total image; counts
		// outside 0 to 5 change nothing.
		switch (perfilSelected.getMedallasJuego(2)) {
		case 0:
			sinmiedomedallatotal.setVisibility(View.INVISIBLE);
			sinmiedomedalla6.setVisibility(View.INVISIBLE);
			sinmiedomedalla5.setVisibility(View.INVISIBLE);
			sinmiedomedalla4.setVisibility(View.INVISIBLE);
			sinmiedomedalla3.setVisibility(View.INVISIBLE);
			sinmiedomedalla2.setVisibility(View.INVISIBLE);
			sinmiedomedalla1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			sinmiedomedallatotal.setVisibility(View.INVISIBLE);
			sinmiedomedalla6.setVisibility(View.INVISIBLE);
			sinmiedomedalla5.setVisibility(View.INVISIBLE);
			sinmiedomedalla4.setVisibility(View.INVISIBLE);
			sinmiedomedalla3.setVisibility(View.INVISIBLE);
			sinmiedomedalla2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			sinmiedomedallatotal.setVisibility(View.INVISIBLE);
			sinmiedomedalla6.setVisibility(View.INVISIBLE);
			sinmiedomedalla5.setVisibility(View.INVISIBLE);
			sinmiedomedalla4.setVisibility(View.INVISIBLE);
			sinmiedomedalla3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			sinmiedomedallatotal.setVisibility(View.INVISIBLE);
			sinmiedomedalla6.setVisibility(View.INVISIBLE);
			sinmiedomedalla5.setVisibility(View.INVISIBLE);
			sinmiedomedalla4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			sinmiedomedallatotal.setVisibility(View.INVISIBLE);
			sinmiedomedalla6.setVisibility(View.INVISIBLE);
			sinmiedomedalla5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			sinmiedomedallatotal.setVisibility(View.INVISIBLE);
			sinmiedomedalla6.setVisibility(View.INVISIBLE);
			break;
		}
		
		inflatetrofeos.addView(relTrofeoSinmiedo);
	}
	
	/**
	 * Same card built from the telasabes layout, filled from game index 3.
	 */
	private void inflateTrofeoTelaSabes(){
		LayoutInflater layoutInflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relTrofeoTELASABES = (RelativeLayout) layoutInflater.inflate(R.layout.beneficios_inflate_trofeo_telasabes, inflatetrofeos, false);
		
		//INFLATE PUNTOS TELASABES
		OutlineTextViewFitStroke puntostelasabestitulo = (OutlineTextViewFitStroke)relTrofeoTELASABES.findViewById(R.id.puntostelasabestitulo); 
		puntostelasabestitulo.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		puntostelasabestitulo.setText(mainActivity.getString(R.string.trofeos_puntos_titulo));
		
		OutlineTextViewFitStroke puntostelasabes = (OutlineTextViewFitStroke)relTrofeoTELASABES.findViewById(R.id.puntostelasabes); 
		puntostelasabes.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		puntostelasabes.setText(""+perfilSelected.getMaxPuntuacion(3));
		
		ImageView telasabesmedalla1 = (ImageView)relTrofeoTELASABES.findViewById(R.id.telasabesmedalla1);
		ImageView telasabesmedalla2 = (ImageView)relTrofeoTELASABES.findViewById(R.id.telasabesmedalla2);
	    ImageView telasabesmedalla3 = (ImageView)relTrofeoTELASABES.findViewById(R.id.telasabesmedalla3);
		ImageView telasabesmedalla4 = (ImageView)relTrofeoTELASABES.findViewById(R.id.telasabesmedalla4);
		ImageView telasabesmedalla5 = (ImageView)relTrofeoTELASABES.findViewById(R.id.telasabesmedalla5);
		ImageView telasabesmedalla6 = (ImageView)relTrofeoTELASABES.findViewById(R.id.telasabesmedalla6);
		ImageView telasabesmedallatotal = (ImageView)relTrofeoTELASABES.findViewById(R.id.telasabesmedallatotal);	

		// Applies the same count-to-visibility rule for game index 3; for example, a count of 5
		// hides only medal 6 and the total image.
		switch (perfilSelected.getMedallasJuego(3)) {
		case 0:
			telasabesmedallatotal.setVisibility(View.INVISIBLE);
			telasabesmedalla6.setVisibility(View.INVISIBLE);
			telasabesmedalla5.setVisibility(View.INVISIBLE);
			telasabesmedalla4.setVisibility(View.INVISIBLE);
			telasabesmedalla3.setVisibility(View.INVISIBLE);
			telasabesmedalla2.setVisibility(View.INVISIBLE);
			telasabesmedalla1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			telasabesmedallatotal.setVisibility(View.INVISIBLE);
			telasabesmedalla6.setVisibility(View.INVISIBLE);
			telasabesmedalla5.setVisibility(View.INVISIBLE);
			telasabesmedalla4.setVisibility(View.INVISIBLE);
			telasabesmedalla3.setVisibility(View.INVISIBLE);
			telasabesmedalla2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			telasabesmedallatotal.setVisibility(View.INVISIBLE);
			telasabesmedalla6.setVisibility(View.INVISIBLE);
			telasabesmedalla5.setVisibility(View.INVISIBLE);
			telasabesmedalla4.setVisibility(View.INVISIBLE);
			telasabesmedalla3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			telasabesmedallatotal.setVisibility(View.INVISIBLE);
			telasabesmedalla6.setVisibility(View.INVISIBLE);
			telasabesmedalla5.setVisibility(View.INVISIBLE);
			telasabesmedalla4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			telasabesmedallatotal.setVisibility(View.INVISIBLE);
			telasabesmedalla6.setVisibility(View.INVISIBLE);
			telasabesmedalla5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			telasabesmedallatotal.setVisibility(View.INVISIBLE);
			telasabesmedalla6.setVisibility(View.INVISIBLE);
			break;
		}

		inflatetrofeos.addView(relTrofeoTELASABES);
	}


	/**
	 * Turns a result key into "day/month". Calendar.MONTH is zero-based, so month index 2 prints
	 * as 3. The compact yyyyMMdd form is tried first, strictly, so that a key in the ISO-like form
	 * with a T (as FinJuego writes them) fails it and is read by the second. A key that fits
	 * neither form yields "0".
	 */
	private String getDay(String IdResultado) {
		
		try {
			
			// formateador is a field that keeps its settings between calls; strictness is set
			// again on every call before parsing.
			formateador.setLenient(false);
			Date fecha = formateador.parse(IdResultado);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(fecha);
			int dia = calendar.get(Calendar.DAY_OF_MONTH);
			int mes = calendar.get(Calendar.MONTH);
			mes++;
			return dia+"/"+mes;
		
		} catch (ParseException e) {
			try {

				// Reached only when the compact parse throws. Any failure here is swallowed, and
				// the method falls through to the "0" return.
				Date fecha = formatoutT.parse(IdResultado);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(fecha);
				int dia = calendar.get(Calendar.DAY_OF_MONTH);
				int mes = calendar.get(Calendar.MONTH);
				mes++;
				return dia+"/"+mes;

			} catch (Exception f) {
				// formato de fecha desconocido
			}
		}
		return "0";
	}
	
	
	/**
	 * Orders the keys by string comparison from greatest to smallest and copies at most 30 of
	 * them, with their values, into a LinkedHashMap so that the order survives. Values take no
	 * part in the ordering. For yyyyMMdd keys string order is date order, so for example
	 * "20240105" comes before "20231231".
	 */
	private HashMap<String, Integer> sortByValues(HashMap<String, Integer> unsortMap) {

        // claves (fechas) ordenadas de la más reciente a la más antigua
        List list = new LinkedList();
        for (Map.Entry entry : unsortMap.entrySet()) {
            list.add(entry.getKey());
        }
        
        // Plain String.compareTo gives ascending order; the reverse on the next step makes it
        // descending.
        java.util.Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String _some1, String _some2) {
                return _some1.compareTo(_some2);
            }
        });
 
        java.util.Collections.reverse(list);

        // se conservan como máximo las 30 más recientes
        HashMap sortedHashMap = new LinkedHashMap();
        int contador = 0;
        // Keys come from the input map itself, so each get returns the value stored for that key.
        for (Iterator it = list.iterator(); it.hasNext();) {
        	String clave = (String)it.next();
        	
        	Log.v("Beneficio", "List fecha= "+clave);
        	Log.v("Beneficio", "List valor= "+unsortMap.get(clave));
        	
        	sortedHashMap.put(clave, unsortMap.get(clave));
        	
        	contador++;
        	// The count is checked after each put, so the loop stops once 30 entries are copied;
        	// smaller maps are copied whole.
        	if(contador==30)break;
        	
        }
        
        return sortedHashMap;
    } 
	
	/**
	 * Sizes and draws the chart for the device class flagged in AppUtils. The width is the number
	 * of points times a per-density spacing plus 100, and the same spacing is passed to
	 * setDispersio. If no flag matches, the chart keeps its default size and draw is not called.
	 */
	private void initGrafica(final GraficaView grafica, final List<Integer> listResultados, final List<String> listFechas, final int height) {
		
		if(!AppUtils.isTablet){
			if (AppUtils.isXhdpi){//default 320dpi (xhdpi)
				// At xhdpi each point gets 120 px. For example, 30 results give a width of
				// 30*120+100 = 3700, and the same width is passed to draw with the rellineas
				// height.
				RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(listResultados.size()*120+100, height);	
				grafica.setLayoutParams(lprams);
				grafica.setDispersio(120);
				grafica.setTypeface(mainActivity.getAppUtils().getTipoAller());
				grafica.setIsxhdpi(true);
				grafica.setListResultados(listResultados);
				grafica.setListFechas(listFechas);
				Log.v("Grafica", "grafica height= "+grafica.getMeasuredHeight());
				grafica.clearCanvas(false);
				// clearCanvas(false) runs before draw, after the lists and the density flag have
				// been set on the view.
				grafica.draw(listResultados.size()*120+100, height);
			}else if(AppUtils.isHdpi){//240hdpi.
				RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(listResultados.size()*90+100, height);	
				grafica.setLayoutParams(lprams);
				grafica.setDispersio(90);
				grafica.setTypeface(mainActivity.getAppUtils().getTipoAller());
				grafica.setIsHdpi(true);
				grafica.setListResultados(listResultados);
				grafica.setListFechas(listFechas);
				Log.v("Grafica", "grafica height= "+grafica.getMeasuredHeight());
				grafica.clearCanvas(false);
				grafica.draw(listResultados.size()*90+100, height);
			}else if(AppUtils.is560dpi){//560dpi.
				
				RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(listResultados.size()*250+100, height);	
				grafica.setLayoutParams(lprams);
				grafica.setDispersio(250);
				grafica.setTypeface(mainActivity.getAppUtils().getTipoAller());
				grafica.setIs560dpi(true);
				grafica.setListResultados(listResultados);
				grafica.setListFechas(listFechas);
				Log.v("Grafica", "grafica height= "+grafica.getMeasuredHeight());
				grafica.clearCanvas(false);
				grafica.draw(listResultados.size()*250+100, height);
			}else if(AppUtils.isXxhdpi){//480xxhdpi.
				RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(listResultados.size()*150+100, height);	
				grafica.setLayoutParams(lprams);
				grafica.setDispersio(150);
				grafica.setTypeface(mainActivity.getAppUtils().getTipoAller());
				grafica.setIsxxhdpi(true);
				grafica.setListResultados(listResultados);
				grafica.setListFechas(listFechas);
				Log.v("Grafica", "grafica height= "+grafica.getMeasuredHeight());
				grafica.clearCanvas(false);
				grafica.draw(listResultados.size()*150+100, height);
			}else if(AppUtils.isXxxhdpi){//xxxhdpi.
				RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(listResultados.size()*250+100, height);	
				grafica.setLayoutParams(lprams);
				grafica.setDispersio(250);
				grafica.setTypeface(mainActivity.getAppUtils().getTipoAller());
				grafica.setIsxxxhdpi(true);
				grafica.setListResultados(listResultados);
				grafica.setListFechas(listFechas);
				Log.v("Grafica", "grafica height= "+grafica.getMeasuredHeight());
				grafica.clearCanvas(false);
				grafica.draw(listResultados.size()*250+100, height);
			}
			
		}else if(AppUtils.isLargeScreen){
			// On large screens the tvdpi and mdpi checks are separate ifs rather than an else-if
			// chain; each one that is true sizes and draws the chart with 120 px spacing.
			if(AppUtils.isTvdpi){
				RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(listResultados.size()*120+100, height);	
				grafica.setLayoutParams(lprams);
				grafica.setDispersio(120);
				grafica.setTypeface(mainActivity.getAppUtils().getTipoAller());
				grafica.setIslargeTvdpi(true);
				grafica.setListResultados(listResultados);
				grafica.setListFechas(listFechas);
				Log.v("Grafica", "grafica height= "+grafica.getMeasuredHeight());
				grafica.clearCanvas(false);
				grafica.draw(listResultados.size()*120+100, height);
			}
			
			// Same 120 px spacing as tvdpi, with the large-mdpi flag set on the chart instead.
			if(AppUtils.isMdpi){
				RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(listResultados.size()*120+100, height);	
				grafica.setLayoutParams(lprams);
				grafica.setDispersio(120);
				grafica.setTypeface(mainActivity.getAppUtils().getTipoAller());
				grafica.setIslargeMdpi(true);
				grafica.setListResultados(listResultados);
				grafica.setListFechas(listFechas);
				Log.v("Grafica", "grafica height= "+grafica.getMeasuredHeight());
				grafica.clearCanvas(false);
				grafica.draw(listResultados.size()*120+100, height);
			}
		}else if(AppUtils.isXLargeScreen){
			// Extra-large screens use 150 px spacing at mdpi and 170 px at hdpi, again as two
			// separate checks.
			if(AppUtils.isMdpi){
				RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(listResultados.size()*150+100, height);	
				grafica.setLayoutParams(lprams);
				grafica.setDispersio(150);
				grafica.setTypeface(mainActivity.getAppUtils().getTipoAller());
				grafica.setIsXlargeMdpi(true);
				grafica.setListResultados(listResultados);
				grafica.setListFechas(listFechas);
				Log.v("Grafica", "grafica height= "+grafica.getMeasuredHeight());
				grafica.clearCanvas(false);
				grafica.draw(listResultados.size()*150+100, height);
			}
			// At 170 px, 10 points give a width of 10*170+100 = 1800.
			if(AppUtils.isHdpi){
				RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(listResultados.size()*170+100, height);	
				grafica.setLayoutParams(lprams);
				grafica.setDispersio(170);
				grafica.setTypeface(mainActivity.getAppUtils().getTipoAller());
				grafica.setIsXlargeHdpi(true);
				grafica.setListResultados(listResultados);
				grafica.setListFechas(listFechas);
				Log.v("Grafica", "grafica height= "+grafica.getMeasuredHeight());
				grafica.clearCanvas(false);
				grafica.draw(listResultados.size()*170+100, height);
			}
		}

	}
	
	/**
	 * Adds one row with the intelligence icon and its level bar; it uses the layoutInflater field
	 * set up in onCreateView.
	 */
	private void inflateInteligencia(int inteligencia, int level){
		
		RelativeLayout inflateInteligencia = (RelativeLayout) layoutInflater.inflate(R.layout.fragment_libro2_menu_beneficiosnou_inflateinteligencia, inflateinteligencias, false);

		ImageView inteligencialogo = (ImageView)inflateInteligencia.findViewById(R.id.imageinteligencia);
		inteligencialogo.setImageResource(getInteligencia(inteligencia));
		
		ImageView barrainteligencia = (ImageView)inflateInteligencia.findViewById(R.id.inteligenciabarra);
		barrainteligencia.setImageResource(getLevel(level));
		
		inflateinteligencias.addView(inflateInteligencia);
		
	}

	
	/**
	 * Looks up a drawable by its resource name in this app's package. getIdentifier returns 0 when
	 * no drawable has that name, and a null name also gives 0.
	 */
	private int getResourceByString(Context act, String imageName) {

		int resId =0;

		if(imageName != null)
			resId = act.getResources().getIdentifier(
					imageName, 
					"drawable", act.getPackageName());

		return resId;
	}
	
	
	/**
	 * Second half of a page change: the content and game image fade from transparent to opaque
	 * over 200 ms. They are made visible when the fade starts, because transitionPage left them
	 * invisible. When it ends the spinner is hidden and loadingData is cleared, which re-enables
	 * the arrows.
	 */
	private void transitionPageFinal(){
		
		ObjectAnimator relpage = ObjectAnimator.ofFloat(relinflatebeneficios, "alpha", 0F, 1F).setDuration(200);
		relpage.setInterpolator(new LinearInterpolator());
		
		ObjectAnimator juego = ObjectAnimator.ofFloat(juegoimg, "alpha", 0F, 1F).setDuration(200);
		juego.setInterpolator(new LinearInterpolator());
		
		final AnimatorSet set = new AnimatorSet();
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
				relinflatebeneficios.setVisibility(View.VISIBLE);
				juegoimg.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				// Cleared only here, so the arrows stay blocked until both the fade-out and this
				// fade-in have finished.
				loadingData = false;
				loadinglist.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
		});
		
		set.play(relpage).with(juego);
		set.start();
		
	}
	
	
	/**
	 * Drawables under relTotal are released when the view is destroyed, and the first-layout guard
	 * is reset.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Lets the next onCreateView on this fragment build its first page again once layout
		// completes.
		isVisible = false;
		
		if(relTotal!=null) AppUtils.unbindDrawables(relTotal);
		
	}
	
	/**
	 * Maps intelligence codes 0 to 7 to their icon drawables; any other code returns 0.
	 */
	private int getInteligencia(int inteligencia){
		switch (inteligencia) {
		case 0:
			return R.drawable.menu_beneficios_ic_corporal;
		case 1:
			return R.drawable.menu_beneficios_ic_interpersonal;
		case 2:
			return R.drawable.menu_beneficios_ic_intrapersonal;
		case 3:
			return R.drawable.menu_beneficios_ic_verbal;
		case 4:
			return R.drawable.menu_beneficios_ic_logico;
		case 5:
			return R.drawable.menu_beneficios_ic_musical;
		case 6:
			return R.drawable.menu_beneficios_ic_naturalista;
		case 7:
			return R.drawable.menu_beneficios_ic_visual;
		}
		
		return 0;
	}
	
	
	/**
	 * Maps levels 1 to 3 to progress-bar drawables; any other level, including 0, returns 0.
	 */
	private int getLevel(int level){
		switch (level) {
		case 1:
			return R.drawable.menu_beneficios_barra_01;
		case 2:
			return R.drawable.menu_beneficios_barra_02;
		case 3:
			return R.drawable.menu_beneficios_barra_03;
		}
		
		return 0;
	}
	
	
	

}

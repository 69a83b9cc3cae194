/*
 * Builds a two-page trophy screen for the profile the activity's data manager has selected,
 * showing a best score and a row of medal icons for each of the indices 0 to 3 passed to
 * getMaxPuntuacion and getMedallasJuego. onCreateView fetches the activity, user and profile, sets
 * up the header and creates a two-item pager adapter. It then wires the back, right and left
 * buttons, and the arrows move the pager while numPage records which page is shown. The adapter
 * inflates page 0 or page 1 only when the pager asks for it and passes the new view to
 * controllerTrofeos1 or controllerTrofeos2, which read the shared perfilActual field.
 * onDestroyView hands the root layout to AppUtils.unbindDrawables.
 */
package com.brilazo.menus;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.extendedviews.OutlineTextViewFitStroke;
import com.brilazo.extendedviews.ViewPagerDurationNotTouch;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Child;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

/**
 * 
 * Menu de trofeos
 *
 */
public class Fragment_Menu_Trofeos extends Fragment {
	
	/**
	 * Holds the user returned by the data manager; it is only used here to decide whether
	 * perfilActual gets looked up.
	 */
	User usuari;
	/**
	 * The hosting activity, set in onCreateView and used by the click listeners, the adapter
	 * constructor and both page controllers, so none of them may run before onCreateView.
	 */
	MainActivity p;
	
	private ViewPagerDurationNotTouch viewPager;
    private ImagePagerAdapter myAdapter;
    /**
     * One-based page number kept in step with the pager: page 1 is pager item 0 and page 2 is item
     * 1; the arrow listeners check it before moving.
     */
    int numPage = 1;
    
    // Buttons
    ImageView btn_right;
    /**
     * Assigned after btn_right's listener is created, but that listener only dereferences it on a
     * click, by which time onCreateView has finished.
     */
    ImageView btn_left;
    
    /**
     * Root layout of the screen, kept so onDestroyView can pass it to AppUtils.unbindDrawables.
     */
    RelativeLayout relTotal;
    
    // Texto cabecera
    OutlineTextView titulo;
    
    /**
     * Stays null when usuari is null; both page controllers call methods on it, so a selected
     * profile must exist before the pager builds its pages.
     */
    Child perfilActual = null;
	
	/**
	 * Root view inflated in onCreateView and returned to the framework.
	 */
	View view;
	
	/**
	 * Public no-argument constructor, which the Fragment framework uses when it recreates the
	 * fragment.
	 */
	public Fragment_Menu_Trofeos() {}

	/**
	 * Inflates the layout, configures the activity and header, then connects the pager and
	 * buttons; the adapter is created only after p is set because its constructor reads the
	 * activity's inflater.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_libro2_menu_trofeos, container, false);
		
		p = (MainActivity) getActivity();
		
		// Tells the activity this screen is not the home screen before it updates the visibility
		// of its button bar.
		p.setInHome(false);
		p.setVisibilityBarraButtons();
		
		// Reports this screen to the activity's page tracking under the label "Trofeos".
		p.trackPage("Trofeos");
		
		usuari = p.getDataManager().getUsuari();
		
		// The profile lookup is skipped when there is no user, leaving perfilActual null.
		if (usuari != null) {
			perfilActual = p.getDataManager().getPerfilSelected();
		}
		
		titulo = (OutlineTextView) view.findViewById(R.id.titulo);
		// Uses the typeface supplied by the activity's AppUtils, as every outlined text on both
		// pages does.
		titulo.setTypeface(p.getAppUtils().getTipoGrobold());
		titulo.setText(p.getString(R.string.trofeos_titulo));
		
		relTotal = (RelativeLayout) view.findViewById(R.id.reltrofeos);
	    
		myAdapter = new ImagePagerAdapter();
	    
        viewPager = (ViewPagerDurationNotTouch) view.findViewById(R.id.pager);
        // Passes 3 to the custom pager's scroll duration setting before it starts being used.
        viewPager.setScrollDurationFactor(3);
        // Setting the adapter lets the pager request pages 0 and 1 from ImagePagerAdapter, which
        // in turn runs the page controllers.
        viewPager.setAdapter(myAdapter);
		
		ImageView btn_atras = (ImageView) view.findViewById(R.id.btn_atras);
		btn_atras.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View view) {
				// Swaps the whole content area for a new Fragment_Menu_Juegos; the transaction is
				// not added to the back stack, so this fragment is not restored by going back.
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
		    }
		});
		
		btn_right = (ImageView) view.findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View view) {
				// Acts only from page 1: it moves to pager item 1 with animation, hides the right
				// arrow and shows the left one. Further clicks do nothing because numPage is then
				// 2.
				if (numPage == 1) {
					numPage += 1;
					viewPager.setCurrentItem(1, true);
					btn_right.setVisibility(View.GONE);
					btn_left.setVisibility(View.VISIBLE);
				}
		    }
		});
		
		btn_left = (ImageView) view.findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View view) {
				// The mirror of the right arrow: only from page 2, it goes back to item 0 and
				// swaps which arrow is visible.
				if (numPage == 2) {
					numPage -= 1;
					viewPager.setCurrentItem(0, true);
					btn_right.setVisibility(View.VISIBLE);
					btn_left.setVisibility(View.GONE);
				}				
		    }
		});
		
		// Starts on the first page, matching the initial numPage of 1.
		viewPager.setCurrentItem(0);
		
		return view;
	}

	/**
	 * Serves exactly two page views built from separate layouts and uses each page's View as its
	 * own key object.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImagePagerAdapter() {
            // Needs p to be set already, which holds because the adapter is created in
            // onCreateView after the activity is read.
            inflater = p.getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Two pages, so the pager only asks for positions 0 and 1 and the null layout case
            // below is never reached.
            return 2;
        }

        @Override
        public Object instantiateItem(View view, int position) {

            // Position 0 builds the page for indices 0 and 1, position 1 the page for indices 2
            // and 3. Each page is filled in as soon as it is inflated.
            View layout = null;
            if (position == 0) {
                layout = inflater.inflate(R.layout.fragment_libro2_menu_trofeos_page1, null);
                controllerTrofeos1(layout);
            } else if (position == 1) {
                layout = inflater.inflate(R.layout.fragment_libro2_menu_trofeos_page2, null);
                controllerTrofeos2(layout);
            }
            ((ViewPager) view).addView(layout, 0);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            // Works because instantiateItem returns the page view itself as the key.
            return container.equals(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1) {}

        /**
         * Returning null means the adapter keeps no state of its own across recreation;
         * restoreState ignores what it receives.
         */
        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View arg0) {}

        public void finishUpdate(View arg0) {}
    }
	
	/**
	 * Fills the first page for indices 0 and 1. Each index gets a title, a best score from
	 * getMaxPuntuacion, and medal icons set by getMedallasJuego.
	 */
	private void controllerTrofeos1(View view) {
		
		OutlineTextViewFitStroke puntosMaletaTitulo = (OutlineTextViewFitStroke) view.findViewById(R.id.puntosmaletatitulo);
		puntosMaletaTitulo.setTypeface(p.getAppUtils().getTipoGrobold());
		puntosMaletaTitulo.setText(p.getString(R.string.trofeos_puntos_titulo));
		
		OutlineTextViewFitStroke puntosMaleta = (OutlineTextViewFitStroke) view.findViewById(R.id.puntosmaleta);
		puntosMaleta.setTypeface(p.getAppUtils().getTipoGrobold());
		// Appending an empty string turns the score into text for setText.
		puntosMaleta.setText(perfilActual.getMaxPuntuacion(0) +"");
		
		ImageView maletaMedalla1 = (ImageView) view.findViewById(R.id.maletamedalla1);
		ImageView maletaMedalla2 = (ImageView) view.findViewById(R.id.maletamedalla2);
		ImageView maletaMedalla3 = (ImageView) view.findViewById(R.id.maletamedalla3);
		ImageView maletaMedalla4 = (ImageView) view.findViewById(R.id.maletamedalla4);
		ImageView maletaMedalla5 = (ImageView) view.findViewById(R.id.maletamedalla5);
		ImageView maletaMedalla6 = (ImageView) view.findViewById(R.id.maletamedalla6);
		ImageView maletaMedallaTotal = (ImageView) view.findViewById(R.id.maletamedallatotal);
		
		// A count n keeps medals 1 to n and hides medals n+1 to 6 plus the total icon. For
		// example, 3 hides the total icon and medals 6, 5 and 4, leaving 1 to 3. A count of 6
		// hides nothing, and a value outside 0 to 6 matches no case, so every icon keeps its
		// layout visibility.
		switch (perfilActual.getMedallasJuego(0)) {
		case 0:
            // Medalla maleta
            maletaMedallaTotal.setVisibility(View.INVISIBLE);
            maletaMedalla6.setVisibility(View.INVISIBLE);
            maletaMedalla5.setVisibility(View.INVISIBLE);
            maletaMedalla4.setVisibility(View.INVISIBLE);
            maletaMedalla3.setVisibility(View.INVISIBLE);
            maletaMedalla2.setVisibility(View.INVISIBLE);
            maletaMedalla1.setVisibility(View.INVISIBLE);
			break;
		case 1:
            // Medalla maleta
            maletaMedallaTotal.setVisibility(View.INVISIBLE);
            maletaMedalla6.setVisibility(View.INVISIBLE);
            maletaMedalla5.setVisibility(View.INVISIBLE);
            maletaMedalla4.setVisibility(View.INVISIBLE);
            maletaMedalla3.setVisibility(View.INVISIBLE);
            maletaMedalla2.setVisibility(View.INVISIBLE);
			break;
		case 2:
            // Medalla maleta
            maletaMedallaTotal.setVisibility(View.INVISIBLE);
            maletaMedalla6.setVisibility(View.INVISIBLE);
            maletaMedalla5.setVisibility(View.INVISIBLE);
            maletaMedalla4.setVisibility(View.INVISIBLE);
            maletaMedalla3.setVisibility(View.INVISIBLE);
			break;
		case 3:
            // Medalla maleta
            maletaMedallaTotal.setVisibility(View.INVISIBLE);
            maletaMedalla6.setVisibility(View.INVISIBLE);
            maletaMedalla5.setVisibility(View.INVISIBLE);
            maletaMedalla4.setVisibility(View.INVISIBLE);
			break;
		case 4:
            // Medalla maleta
            maletaMedallaTotal.setVisibility(View.INVISIBLE);
            maletaMedalla6.setVisibility(View.INVISIBLE);
            maletaMedalla5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			// At five medals only the sixth and the total icon stay hidden.
			maletaMedallaTotal.setVisibility(View.INVISIBLE);
            maletaMedalla6.setVisibility(View.INVISIBLE);
			break;
		case 6:
			// Six medals: every icon, including the total, keeps its layout visibility.
			break;
		}	
		
		OutlineTextViewFitStroke puntosAlbumTitulo = (OutlineTextViewFitStroke) view.findViewById(R.id.puntosalbumtitulo);
		puntosAlbumTitulo.setTypeface(p.getAppUtils().getTipoGrobold());
		puntosAlbumTitulo.setText(p.getString(R.string.trofeos_puntos_titulo));
		
		OutlineTextViewFitStroke puntosAlbum = (OutlineTextViewFitStroke) view.findViewById(R.id.puntosalbum);
		puntosAlbum.setTypeface(p.getAppUtils().getTipoGrobold());
		// Same score display as above, for index 1.
		puntosAlbum.setText(perfilActual.getMaxPuntuacion(1) +"");
		
		ImageView albumMedalla1 = (ImageView) view.findViewById(R.id.albummedalla1);
		ImageView albumMedalla2 = (ImageView) view.findViewById(R.id.albummedalla2);
		ImageView albumMedalla3 = (ImageView) view.findViewById(R.id.albummedalla3);
		ImageView albumMedalla4 = (ImageView) view.findViewById(R.id.albummedalla4);
		ImageView albumMedalla5 = (ImageView) view.findViewById(R.id.albummedalla5);
		ImageView albumMedalla6 = (ImageView) view.findViewById(R.id.albummedalla6);
		ImageView albumMedallaTotal = (ImageView) view.findViewById(R.id.albummedallatotal);
		
		// Same count-to-icons rule as the first switch, applied to index 1's icons.
		switch (perfilActual.getMedallasJuego(1)) {
		case 0:
			albumMedallaTotal.setVisibility(View.INVISIBLE);
			albumMedalla6.setVisibility(View.INVISIBLE);
			albumMedalla5.setVisibility(View.INVISIBLE);
			albumMedalla4.setVisibility(View.INVISIBLE);
			albumMedalla3.setVisibility(View.INVISIBLE);
			albumMedalla2.setVisibility(View.INVISIBLE);
            albumMedalla1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			albumMedallaTotal.setVisibility(View.INVISIBLE);
			albumMedalla6.setVisibility(View.INVISIBLE);
			albumMedalla5.setVisibility(View.INVISIBLE);
			albumMedalla4.setVisibility(View.INVISIBLE);
			albumMedalla3.setVisibility(View.INVISIBLE);
			albumMedalla2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			albumMedallaTotal.setVisibility(View.INVISIBLE);
			albumMedalla6.setVisibility(View.INVISIBLE);
			albumMedalla5.setVisibility(View.INVISIBLE);
			albumMedalla4.setVisibility(View.INVISIBLE);
			albumMedalla3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			albumMedallaTotal.setVisibility(View.INVISIBLE);
			albumMedalla6.setVisibility(View.INVISIBLE);
			albumMedalla5.setVisibility(View.INVISIBLE);
			albumMedalla4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			albumMedallaTotal.setVisibility(View.INVISIBLE);
			albumMedalla6.setVisibility(View.INVISIBLE);
			albumMedalla5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			albumMedallaTotal.setVisibility(View.INVISIBLE);
			albumMedalla6.setVisibility(View.INVISIBLE);
			break;
		case 6:
			break;
		}	
	}
	
	/**
	 * Fills the second page for indices 2 and 3, following the same title, score and medal pattern
	 * as controllerTrofeos1.
	 */
	private void controllerTrofeos2(View view) {	
		OutlineTextViewFitStroke puntosSinMiedoTitulo = (OutlineTextViewFitStroke) view.findViewById(R.id.puntossinmiedotitulo);
		puntosSinMiedoTitulo.setTypeface(p.getAppUtils().getTipoGrobold());
		puntosSinMiedoTitulo.setText(p.getString(R.string.trofeos_puntos_titulo));
		
		OutlineTextViewFitStroke puntosSinMiedo = (OutlineTextViewFitStroke) view.findViewById(R.id.puntossinmiedo);
		puntosSinMiedo.setTypeface(p.getAppUtils().getTipoGrobold());
		puntosSinMiedo.setText(perfilActual.getMaxPuntuacion(2) +"");
		
		ImageView sinMiedoMedalla1 = (ImageView) view.findViewById(R.id.sinmiedomedalla1);
		ImageView sinMiedoMedalla2 = (ImageView) view.findViewById(R.id.sinmiedomedalla2);
		ImageView sinMiedoMedalla3 = (ImageView) view.findViewById(R.id.sinmiedomedalla3);
		ImageView sinMiedoMedalla4 = (ImageView) view.findViewById(R.id.sinmiedomedalla4);
		ImageView sinMiedoMedalla5 = (ImageView) view.findViewById(R.id.sinmiedomedalla5);
		ImageView sinMiedoMedalla6 = (ImageView) view.findViewById(R.id.sinmiedomedalla6);
		ImageView sinMiedoMedallaTotal = (ImageView) view.findViewById(R.id.sinmiedomedallatotal);
		
		// Count n again leaves medals 1 to n showing; for example, 2 hides the total icon and
		// medals 6 to 3.
		switch (perfilActual.getMedallasJuego(2)) {
		case 0:
			sinMiedoMedallaTotal.setVisibility(View.INVISIBLE);
			sinMiedoMedalla6.setVisibility(View.INVISIBLE);
			sinMiedoMedalla5.setVisibility(View.INVISIBLE);
			sinMiedoMedalla4.setVisibility(View.INVISIBLE);
			sinMiedoMedalla3.setVisibility(View.INVISIBLE);
			sinMiedoMedalla2.setVisibility(View.INVISIBLE);
            sinMiedoMedalla1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			sinMiedoMedallaTotal.setVisibility(View.INVISIBLE);
			sinMiedoMedalla6.setVisibility(View.INVISIBLE);
			sinMiedoMedalla5.setVisibility(View.INVISIBLE);
			sinMiedoMedalla4.setVisibility(View.INVISIBLE);
			sinMiedoMedalla3.setVisibility(View.INVISIBLE);
			sinMiedoMedalla2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			sinMiedoMedallaTotal.setVisibility(View.INVISIBLE);
			sinMiedoMedalla6.setVisibility(View.INVISIBLE);
			sinMiedoMedalla5.setVisibility(View.INVISIBLE);
			sinMiedoMedalla4.setVisibility(View.INVISIBLE);
			sinMiedoMedalla3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			sinMiedoMedallaTotal.setVisibility(View.INVISIBLE);
			sinMiedoMedalla6.setVisibility(View.INVISIBLE);
			sinMiedoMedalla5.setVisibility(View.INVISIBLE);
			sinMiedoMedalla4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			sinMiedoMedallaTotal.setVisibility(View.INVISIBLE);
			sinMiedoMedalla6.setVisibility(View.INVISIBLE);
			sinMiedoMedalla5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			sinMiedoMedallaTotal.setVisibility(View.INVISIBLE);
			sinMiedoMedalla6.setVisibility(View.INVISIBLE);
			break;
		case 6:
			break;
		}	
		
		OutlineTextViewFitStroke puntosTelasAbesTitulo = (OutlineTextViewFitStroke) view.findViewById(R.id.puntostelasabestitulo);
		puntosTelasAbesTitulo.setTypeface(p.getAppUtils().getTipoGrobold());
		puntosTelasAbesTitulo.setText(p.getString(R.string.trofeos_puntos_titulo));
		
		OutlineTextViewFitStroke puntosTelasAbes = (OutlineTextViewFitStroke) view.findViewById(R.id.puntostelasabes);
		puntosTelasAbes.setTypeface(p.getAppUtils().getTipoGrobold());
		// Best score for index 3, the last index used on either page.
		puntosTelasAbes.setText(perfilActual.getMaxPuntuacion(3) +"");
		
		ImageView telasAbesMedalla1 = (ImageView) view.findViewById(R.id.telasabesmedalla1);
		ImageView telasAbesMedalla2 = (ImageView) view.findViewById(R.id.telasabesmedalla2);
		ImageView telasAbesMedalla3 = (ImageView) view.findViewById(R.id.telasabesmedalla3);
		ImageView telasAbesMedalla4 = (ImageView) view.findViewById(R.id.telasabesmedalla4);
		ImageView telasAbesMedalla5 = (ImageView) view.findViewById(R.id.telasabesmedalla5);
		ImageView telasAbesMedalla6 = (ImageView) view.findViewById(R.id.telasabesmedalla6);
		ImageView telasAbesMedallaTotal = (ImageView) view.findViewById(R.id.telasabesmedallatotal);
		
		// Same rule for index 3. Case 6 leaves all seven icons alone, and 0 hides all of them.
		switch (perfilActual.getMedallasJuego(3)) {
		case 0:
			telasAbesMedallaTotal.setVisibility(View.INVISIBLE);
			telasAbesMedalla6.setVisibility(View.INVISIBLE);
			telasAbesMedalla5.setVisibility(View.INVISIBLE);
			telasAbesMedalla4.setVisibility(View.INVISIBLE);
			telasAbesMedalla3.setVisibility(View.INVISIBLE);
			telasAbesMedalla2.setVisibility(View.INVISIBLE);
            telasAbesMedalla1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			telasAbesMedallaTotal.setVisibility(View.INVISIBLE);
			telasAbesMedalla6.setVisibility(View.INVISIBLE);
			telasAbesMedalla5.setVisibility(View.INVISIBLE);
			telasAbesMedalla4.setVisibility(View.INVISIBLE);
			telasAbesMedalla3.setVisibility(View.INVISIBLE);
			telasAbesMedalla2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			telasAbesMedallaTotal.setVisibility(View.INVISIBLE);
			telasAbesMedalla6.setVisibility(View.INVISIBLE);
			telasAbesMedalla5.setVisibility(View.INVISIBLE);
			telasAbesMedalla4.setVisibility(View.INVISIBLE);
			telasAbesMedalla3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			telasAbesMedallaTotal.setVisibility(View.INVISIBLE);
			telasAbesMedalla6.setVisibility(View.INVISIBLE);
			telasAbesMedalla5.setVisibility(View.INVISIBLE);
			telasAbesMedalla4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			telasAbesMedallaTotal.setVisibility(View.INVISIBLE);
			telasAbesMedalla6.setVisibility(View.INVISIBLE);
			telasAbesMedalla5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			telasAbesMedallaTotal.setVisibility(View.INVISIBLE);
			telasAbesMedalla6.setVisibility(View.INVISIBLE);
			break;
		case 6:
			break;
		}	
	}

	/**
	 * relTotal is null if onCreateView never ran, which the check guards against. The super call
	 * comes first, and the drawables are then passed to AppUtils.unbindDrawables.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Liberar RAM
		if (relTotal != null) AppUtils.unbindDrawables(relTotal);
	}

}

/*
 * Shows the promotions screen: it records the page view with the activity, applies fonts to the
 * title and the description texts, and wires three buttons. The back button replaces the content
 * with the games menu. The legal terms button layers the terms fragment on top of this one. The
 * coupons image opens a web page in an external app.
 */
package com.brilazo.menus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

public class Fragment_Menu_Promociones extends Fragment{
	
	MainActivity mainActivity;
	View view;
	RelativeLayout relTotal,relInflatePerfiles;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_libro3_menu_promociones,container,false);

		mainActivity = ((MainActivity) getActivity());
		mainActivity.setInHome(false);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.trackPage("Menu_Promociones");
		// relTotal is kept only so that onDestroyView can unbind its drawables.
		relTotal = (RelativeLayout) view.findViewById(R.id.reltotalpromociones);
		
		OutlineTextView tituloPromociones = (OutlineTextView) view.findViewById(R.id.titulo);
		tituloPromociones.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		
		
		ImageView buttonAtras = (ImageView) view.findViewById(R.id.btn_atras);
		buttonAtras.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, new Fragment_Menu_Juegos())
				.commit();
				
			}
		});
		
		
		TextView textopromopremiar = (TextView) view.findViewById(R.id.text_promo_premiar);
		TextView txtdescrippeluche = (TextView) view.findViewById(R.id.txt_descrip_peluche);
		TextView txtdescrippack = (TextView) view.findViewById(R.id.txt_descrip_pack);
		
		textopromopremiar.setTypeface(mainActivity.getAppUtils().getTipoAller());
		txtdescrippeluche.setTypeface(mainActivity.getAppUtils().getTipoAller());
		txtdescrippack.setTypeface(mainActivity.getAppUtils().getTipoAller());

		
		ImageView buttonBasesLegales = (ImageView) view.findViewById(R.id.imgbaseslegales);
		buttonBasesLegales.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.trackEventAppsCategoria("", "Promociones_Bases", "Promociones_Bases");
				// Uses add with a back stack entry instead of replace, so this fragment stays
				// beneath the terms screen and the back key returns to it.
				mainActivity.getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_content, new Fragment_BasesLegales())
				.addToBackStack("baseslegales")
				.commit();
				
			}
		});
		
		ImageView buttoncupones = (ImageView) view.findViewById(R.id.cuponess);
		buttoncupones.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Any exception, such as no installed app being able to handle the view intent, is
			    // swallowed, so the tap simply does nothing.
			    try {
			    	mainActivity.trackEventAppsCategoria("", "Promociones_Cupones", "Promociones_Cupones");
			        // The query parameters tag the visit as coming from this app's coupon button.
			        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dairybrand.example/web/growth-offer?utm_source=app-android&utm_medium=app&utm_content=cupon-descuento&utm_campaign=APP-GRANDESRETOS"));
		        	mainActivity.startActivity(browserIntent);
		        } catch (Exception e) {
		            //couldn't load
		        }
			}
		});
		
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("Fragments", "onDestroy Fragment_Menu_Perfiles_Promociones");
		// Guarded because relTotal is only assigned in onCreateView.
		if (relTotal!=null){
		AppUtils.unbindDrawables(relTotal);
		}
	}



}

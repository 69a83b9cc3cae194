/*
 * Shows the legal terms screen: it marks the activity as away from home, reports the page view,
 * applies the app typeface to the text, and pops the back stack when the back image is tapped.
 */
package com.brilazo.menus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

public class Fragment_BasesLegales extends Fragment{

	MainActivity activity;
	View view;
	RelativeLayout relTotal;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_baseslegales, container, false);
		activity = (MainActivity) getActivity();
		activity.setInHome(false);
		activity.trackPage("Bases_Legales");
		relTotal = (RelativeLayout)view.findViewById(R.id.relbaseslegales);
		TextView textBasesLegales = (TextView) view.findViewById(R.id.textbaseslegales);
		textBasesLegales.setTypeface(activity.getAppUtils().getTipoAller());
		ImageView btnBack =  (ImageView)view.findViewById(R.id.btn_atras);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getSupportFragmentManager().popBackStack();
			}
		});
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding the root layout's drawables when the view is torn down releases its images;
		// the null check covers a view that was never created.
		if(relTotal!=null){
			AppUtils.unbindDrawables(relTotal);
		}
	}
}

/*
 * Plays an entrance animation each time this tutorial page becomes visible to the user, and hides
 * its views when the page stops being visible. setUserVisibleHint sets the isVisible flag and
 * calls start. If onCreateView has not stored the view yet, start retries every 50 ms until it
 * has, then runs StartAnimacion. StartAnimacion moves the title above its place and the text below
 * its place, pops in one image, and 300 ms later slides title and text back while fadein shows the
 * remaining images one after another.
 */
package com.brilazo.menus;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.util.Locale;

public class Fragment_Menu_Inicio_2 extends Fragment {
	/**
	 * Root of the inflated layout; start treats a null here as "not created yet" and keeps
	 * waiting.
	 */
	View view;
	ImageView img_titulo, img_villanueva;
	TextView txt_menu2;
	MainActivity mainActivity;
	ImageView img_luna,img_pajaro,img_caballuto,img_planeta_createres,img_estrellas,img_foto,img_planeta_agua,maleta;
	RelativeLayout relTotal;
	/**
	 * True while the page is shown. StartAnimacion and its 300 ms second stage run only when it is
	 * true.
	 */
	private boolean isVisible = false;

	public Fragment_Menu_Inicio_2() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tutorial_menuinicio2, container, false);
		mainActivity = ((MainActivity)getActivity());
		relTotal = (RelativeLayout) view.findViewById(R.id.reltutorialmenuinicio2);
		img_titulo = (ImageView) view.findViewById(R.id.img_titulo);
		img_villanueva = (ImageView) view.findViewById(R.id.img_villanueva);
		txt_menu2 = (TextView) view.findViewById(R.id.txt_menu2);
		txt_menu2.setTypeface(mainActivity.getAppUtils().getTipoAller());
		// The text is upper-cased with the device's default locale, so casing follows the user's
		// language rules.
		txt_menu2.setText(mainActivity.getString(R.string.libro3_tutorial_page2_text).toUpperCase(Locale.getDefault()));
		img_luna = (ImageView) view.findViewById(R.id.img_luna);
		img_pajaro = (ImageView) view.findViewById(R.id.img_pajaro);
		img_caballuto = (ImageView) view.findViewById(R.id.img_caballito);
		img_planeta_createres = (ImageView) view.findViewById(R.id.img_planeta_createres);
		img_estrellas= (ImageView) view.findViewById(R.id.img_estrellas);
		img_foto= (ImageView) view.findViewById(R.id.img_foto);
		img_planeta_agua= (ImageView) view.findViewById(R.id.img_planeta_agua);

		maleta= (ImageView) view.findViewById(R.id.maleta);
		
			return view;
	}

	@Override
	public void setUserVisibleHint(boolean _isVisibleToUser) {
		Log.v("States", "setUserVisibleHint boolean= " + _isVisibleToUser);
		super.setUserVisibleHint(_isVisibleToUser);
		// Hiding leaves every animated view INVISIBLE so the next showing starts from an empty
		// page; each animation makes its view VISIBLE again when it starts.
		if (!_isVisibleToUser) {
			// The hint can arrive before onCreateView, while the view fields are still null; in
			// that case nothing is hidden and isVisible is left unchanged.
			if (view != null) {
				img_titulo.setVisibility(View.INVISIBLE);
				img_villanueva.setVisibility(View.INVISIBLE);
				txt_menu2.setVisibility(View.INVISIBLE);
				img_luna.setVisibility(View.INVISIBLE);
				img_pajaro.setVisibility(View.INVISIBLE);
				img_caballuto.setVisibility(View.INVISIBLE);
				img_planeta_createres.setVisibility(View.INVISIBLE);
				img_estrellas.setVisibility(View.INVISIBLE);
				img_foto.setVisibility(View.INVISIBLE);
				img_planeta_agua.setVisibility(View.INVISIBLE);

				maleta.setVisibility(View.INVISIBLE);
				isVisible = false;
			}

		} else {
			isVisible = true;
			start();
		}
	}

	public void start() {
		Log.v("States", "start");
		// If the hint came before the view existed, start posts itself again every 50 ms until
		// onCreateView has stored the view; any exception from a retry is swallowed.
		if (view != null) {
			StartAnimacion();
		} else {
			// view not created yet: retry shortly
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						start();
					} catch (Exception e) {
					}

				}
			}, 50);
		}
	}

	public void StartAnimacion() {
		Log.v("States", "StartAnimacion");
		if (isVisible) {
			// The title is moved up by its height plus its top, which puts its bottom edge at the
			// parent's top. For example, a height of 120 and a top of 40 give translationY -160. A
			// duration of 0 makes this a jump, not a slide.
			try {

				// primera animacion texto
				ObjectAnimator transXright = ObjectAnimator.ofFloat(img_titulo, "translationY", -(img_titulo.getHeight() + img_titulo.getTop())).setDuration(0);
				transXright.setInterpolator(new DecelerateInterpolator());
				transXright.start();

				// The text is pushed down by the title's height plus the title's bottom, for
				// example 120 + 160 = 280 pixels.
				ObjectAnimator transXleft = ObjectAnimator.ofFloat(txt_menu2, "translationY", (img_titulo.getHeight() + img_titulo.getBottom())).setDuration(0);
				transXleft.setInterpolator(new DecelerateInterpolator());
				transXleft.start();

				// The image starts at three times its size, shrinks to 0.7, grows to 1.1 and
				// settles at 1.0 over 2000 ms, which gives a bounce.
				ObjectAnimator scaleXpajaro = ObjectAnimator.ofFloat(img_villanueva, "scaleX", 3f, 0.7f, 1.1f, 1.0f).setDuration(2000);
				scaleXpajaro.setInterpolator(new DecelerateInterpolator());
				ObjectAnimator scaleYpajao = ObjectAnimator.ofFloat(img_villanueva, "scaleY", 3f, 0.7f, 1.1f, 1.0f).setDuration(2000);
				scaleYpajao.setInterpolator(new DecelerateInterpolator());
				// The 1 ms alpha animation makes the image opaque almost at once, while it is
				// still scaled up.
				ObjectAnimator fadeinPajaro = ObjectAnimator.ofFloat(img_villanueva, "alpha", 0,1).setDuration(1);
				fadeinPajaro.setInterpolator(new DecelerateInterpolator());
				// A delay of 0 makes fadein skip the alpha fade and play only the 1000 ms scale
				// bounce; title and text are still away from their places here.
				fadein(txt_menu2, 0);
				fadein(img_titulo, 0);
				fadein(img_estrellas, 0);


				AnimatorSet pajaro = new AnimatorSet();
				pajaro.play(scaleXpajaro).with(scaleYpajao).with(fadeinPajaro);
				pajaro.addListener(new AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						img_villanueva.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});
				pajaro.start();
				// Second stage: after 300 ms, title and text slide back and the other images pop
				// in.
				new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	// The page may have been hidden during the 300 ms wait, and then this
		            	// stage is skipped.
		            	if(isVisible){
		            		try {
		            			// Animating translationY to 0 over 500 ms slides the title down
		            			// from above the parent back to its place in the layout.
		            			ObjectAnimator transXright2 = ObjectAnimator.ofFloat(img_titulo, "translationY", 0).setDuration(500);
		            			transXright2.setInterpolator(new DecelerateInterpolator());
		            			transXright2.addListener(new AnimatorListener() {

		            				@Override
		            				public void onAnimationStart(Animator animation) {
		            					img_titulo.setVisibility(View.VISIBLE);
		            				}

		            				@Override
		            				public void onAnimationRepeat(Animator animation) {

		            				}

		            				@Override
		            				public void onAnimationEnd(Animator animation) {

		            				}

		            				@Override
		            				public void onAnimationCancel(Animator animation) {

		            				}
		            			});
		            			transXright2.start();

		            			ObjectAnimator transXleft2 = ObjectAnimator.ofFloat(txt_menu2, "translationY", 0).setDuration(500);
		            			transXleft2.setInterpolator(new DecelerateInterpolator());
		            			transXleft2.addListener(new AnimatorListener() {

		            				@Override
		            				public void onAnimationStart(Animator animation) {
		            					txt_menu2.setVisibility(View.VISIBLE);
		            				}

		            				@Override
		            				public void onAnimationRepeat(Animator animation) {

		            				}

		            				@Override
		            				public void onAnimationEnd(Animator animation) {

		            				}

		            				@Override
		            				public void onAnimationCancel(Animator animation) {

		            				}
		            			});
		            			transXleft2.start();

		            			// The delays are 100 ms apart, from 100 to 700 ms, so the images
		            			// appear one after another.
		            			fadein(img_caballuto, 100);
		            			fadein(img_luna, 200);
		            			fadein(img_planeta_createres, 300);
		            			fadein(img_pajaro, 400);
		            			fadein(img_foto, 500);
		            			fadein(img_planeta_agua, 600);
		            			fadein(maleta,700);
		            		} catch (Exception e) {
		            		}

		            	}
		            }
				}, 300);

			} catch (Exception e) {
			}

		}
		Log.v("Animacion", "dentro animacion menu Inicio 2");
	}

	/**
	 * Waits delay milliseconds on the calling thread's looper, then fades the view in and scales
	 * it up from nothing with a bounce. The view is made VISIBLE when the set starts.
	 */
	void fadein(final View viewtofad, final int delay) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// Any positive delay gives a 1000 ms fade; a delay of 0 makes the view fully
				// opaque at once.
				ObjectAnimator fadein = ObjectAnimator.ofFloat(viewtofad, "alpha", 0, 1).setDuration(delay > 0 ? 1000 : 0);
				fadein.setInterpolator(new DecelerateInterpolator());
				// The scale passes through 0, 0.5, 1.3, 0.9, 1.1 and 1.0 over 1000 ms, so the view
				// grows past its full size twice before it settles.
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewtofad, "scaleX", 0.0f, 0.5f, 1.3f, 0.9f, 1.1f, 1.0f).setDuration(1000);
				scaleX.setInterpolator(new DecelerateInterpolator());
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewtofad, "scaleY", 0.0f, 0.5f, 1.3f, 0.9f, 1.1f, 1.0f).setDuration(1000);
				scaleY.setInterpolator(new DecelerateInterpolator());

				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.play(fadein).with(scaleX).with(scaleY);
				animatorSet.addListener(new AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						viewtofad.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});
				animatorSet.start();
			}
		}, delay);

	}

	void fadeout(View viewToFadeOut) {
		ObjectAnimator fadeout = ObjectAnimator.ofFloat(viewToFadeOut, "alpha", 0).setDuration(0);
		fadeout.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("Fragments", "onDestroy Fragment_Menu_Inicio_2");
		// Releases the drawables under the root layout once the view hierarchy is torn down.
		if (this.relTotal != null) {
			AppUtils.unbindDrawables(this.relTotal);
		}
	}
}

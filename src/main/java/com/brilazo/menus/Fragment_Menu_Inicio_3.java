/*
 * Animates this tutorial page in each time it becomes visible, and hides its views when it stops
 * being visible. setUserVisibleHint sets isVisible and calls start, which retries every 50 ms
 * until onCreateView has stored the view. StartAnimacion then slides the title and the text into
 * place and sends eight images out from the centre of the iniciinteligencias image to their places
 * in the layout, one every 100 ms. onDestroyView clears the view and the flag, so a later start
 * waits for a new view.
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

public class Fragment_Menu_Inicio_3 extends Fragment {
	View view;

	MainActivity mainActivity;
	ImageView img_titulo;
	TextView txt_menu3;
	RelativeLayout relTotal;
	ImageView img_linguistico, img_intrapersonal, img_corporal, img_naturalista, img_logico, img_musical, img_visual, img_interpersonal, iniciinteligencias;
	/**
	 * Set by setUserVisibleHint and cleared in onDestroyView. StartAnimacion, each delayed flight
	 * and each flight's start listener check it.
	 */
	private boolean isVisible = false;

	public Fragment_Menu_Inicio_3() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tutorial_menuinicio3, container, false);
		mainActivity = ((MainActivity)getActivity());

		relTotal = (RelativeLayout) view.findViewById(R.id.reltutorialmenuinicio3);
		img_titulo = (ImageView) view.findViewById(R.id.img_titulo);
		txt_menu3 = (TextView) view.findViewById(R.id.txt_menu3);
		txt_menu3.setTypeface(mainActivity.getAppUtils().getTipoAller());

		img_linguistico = (ImageView) view.findViewById(R.id.img_linguistico);
		img_intrapersonal = (ImageView) view.findViewById(R.id.img_intrapersonal);
		img_corporal = (ImageView) view.findViewById(R.id.img_corporal);
		img_naturalista = (ImageView) view.findViewById(R.id.img_naturalista);
		img_logico = (ImageView) view.findViewById(R.id.img_logico);
		img_musical = (ImageView) view.findViewById(R.id.img_musical);
		img_visual = (ImageView) view.findViewById(R.id.img_visual);
		img_interpersonal = (ImageView) view.findViewById(R.id.img_interpersonal);
		iniciinteligencias = (ImageView) view.findViewById(R.id.iniciinteligencias);

		
			return view;
	}

	public void StartAnimacion() {
		if (isVisible) {
			try{
				// The title first jumps up by its height plus its top, so its bottom edge sits at
				// the parent's top. For example, a height of 120 and a top of 40 give -160.
				ObjectAnimator transXright = ObjectAnimator.ofFloat(img_titulo, "translationY", -(img_titulo.getHeight() + img_titulo.getTop())).setDuration(0);
				transXright.setInterpolator(new DecelerateInterpolator());
				transXright.start();
				// primera animacion texto
				ObjectAnimator transXrightend = ObjectAnimator.ofFloat(img_titulo, "translationY", 0).setDuration(500);
				// Given a single value, this animator slides from the title's translationY at
				// start time back to 0 over 500 ms, and shows the title as it begins.
				transXrightend.setInterpolator(new DecelerateInterpolator());
				transXrightend.addListener(new AnimatorListener() {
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
				transXrightend.start();

				// The text jumps down by the title's height plus the title's bottom (for example
				// 120 + 160 = 280), then slides back the same way the title does.
				ObjectAnimator transXleft = ObjectAnimator.ofFloat(txt_menu3, "translationY", (img_titulo.getHeight() + img_titulo.getBottom())).setDuration(0);
				transXleft.setInterpolator(new DecelerateInterpolator());
				transXleft.start();

				ObjectAnimator transXleftend = ObjectAnimator.ofFloat(txt_menu3, "translationY", 0).setDuration(500);
				transXleftend.setInterpolator(new DecelerateInterpolator());
				transXleftend.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						txt_menu3.setVisibility(View.VISIBLE);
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
				transXleftend.start();
			
				// inicio circulo linguistico
				
				translateXYWithdelay(iniciinteligencias, img_linguistico, 10, 100);
				// animaciones menu
				translateXYWithdelay(iniciinteligencias, img_intrapersonal, 10, 200);
				// Every flight starts from the same source view with position 10, so each one
				// lasts 500 ms; only the delays differ, 100 ms apart up to 800 ms.
				translateXYWithdelay(iniciinteligencias, img_corporal, 10, 300);
				translateXYWithdelay(iniciinteligencias, img_naturalista, 10, 400);
				translateXYWithdelay(iniciinteligencias, img_logico, 10, 500);
				translateXYWithdelay(iniciinteligencias, img_musical, 10, 600);
				translateXYWithdelay(iniciinteligencias, img_visual, 10, 700);
				translateXYWithdelay(iniciinteligencias, img_interpersonal, 10, 800);

				Log.v("Animacion", "dentro animacion menu Inicio 3");
			}catch (Exception e) {
			}
		}
	}

	public void start() {
		// If the view does not exist yet, start posts itself again every 50 ms until onCreateView
		// stores it, and swallows any exception from a retry.
		if (view != null) {
			StartAnimacion();
		} else {
			// view not created yet: retry shortly
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try{
					start();
					}catch (Exception e) {
					}
					
				}
			}, 50);
		}

	}

	/**
	 * Fades the view from transparent to opaque over 500 ms, using the animator's own start delay
	 * instead of a Handler.
	 */
	void fadein(final View viewtofad, final int delay) {
		ObjectAnimator fadein = ObjectAnimator.ofFloat(viewtofad, "alpha", 0, 1).setDuration(500);
		fadein.setInterpolator(new DecelerateInterpolator());
		fadein.setStartDelay(delay);

		fadein.start();
	}

	void fadeout(View viewToFadeOut) {
		ObjectAnimator fadeout = ObjectAnimator.ofFloat(viewToFadeOut, "alpha", 0).setDuration(0);
		fadeout.start();
	}

	/**
	 * After delay milliseconds, and only if the page is still visible, places the top-left of
	 * viewDesti at the centre of libro. It then animates viewDesti back to its place in the layout
	 * with a small overshoot, over 50 × position milliseconds.
	 */
	public void translateXYWithdelay(final ImageView libro, final ImageView viewDesti, final int position, final int delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isVisible) {
					int[] locationlibro = new int[2];
					libro.getLocationOnScreen(locationlibro);
					int desx = libro.getWidth() / 2;
					int desy = libro.getHeight() / 2;

					int[] locationDesti = new int[2];
					viewDesti.getLocationOnScreen(locationDesti);

					// offset from the destination view to the centre of the source view
					int mtransX = (locationlibro[0] + desx) - locationDesti[0];
					// Both positions are screen coordinates. For a source at (100, 200) sized 80 ×
					// 60 and a destination at (300, 400), the source centre is (140, 230) and the
					// offset is (-160, -170).
					int mtransY = (locationlibro[1] + desy) - locationDesti[1];

					int duration = 50 * position;
					// The path goes from the offset to minus a fifth of it and then to 0. For -160
					// that is -160, 32, 0, so the view passes its place by 32 pixels and comes
					// back.
					ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(viewDesti, "translationX", mtransX, -(int) (mtransX * 0.2), 0).setDuration(duration);
					ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(viewDesti, "translationY", mtransY, -(int) (mtransY * 0.2), 0).setDuration(duration);
					translationYAnimation.setInterpolator(new DecelerateInterpolator());
					translationXAnimation.setInterpolator(new DecelerateInterpolator());

					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.setInterpolator(new DecelerateInterpolator());
					animatorSet.addListener(new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							// isVisible is checked again when the set starts, so an image is not
							// shown on a page that was hidden in the meantime.
							if (isVisible) {
								viewDesti.setVisibility(View.VISIBLE);
							}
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

					animatorSet.play(translationYAnimation).with(translationXAnimation);

					animatorSet.start();
				}

			}
		}, delay);

	}

	@Override
	public void setUserVisibleHint(boolean _isVisibleToUser) {
		Log.v("States", "setUserVisibleHint boolean= " + _isVisibleToUser);
		super.setUserVisibleHint(_isVisibleToUser);
		// When the page is hidden and the view exists, every animated view, the source image
		// included, becomes INVISIBLE and the flag is cleared. Before onCreateView the fields are
		// null, so nothing is changed.
		if (!_isVisibleToUser) {

			if (view != null) {
				img_titulo.setVisibility(View.INVISIBLE);
				img_linguistico.setVisibility(View.INVISIBLE);
				img_intrapersonal.setVisibility(View.INVISIBLE);
				img_corporal.setVisibility(View.INVISIBLE);
				img_naturalista.setVisibility(View.INVISIBLE);
				img_logico.setVisibility(View.INVISIBLE);
				img_musical.setVisibility(View.INVISIBLE);
				img_visual.setVisibility(View.INVISIBLE);
				img_interpersonal.setVisibility(View.INVISIBLE);
				iniciinteligencias.setVisibility(View.INVISIBLE);

				txt_menu3.setVisibility(View.INVISIBLE);
				isVisible = false;
			}
		} else {
			isVisible = true;
			start();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("Fragments", "onDestroy Fragment_Menu_Inicio_3");
		if (this.relTotal != null) {
			AppUtils.unbindDrawables(this.relTotal);
		}
		// Clearing isVisible makes pending flights skip their work. With view set to null, a later
		// start waits until a new layout is inflated.
		isVisible = false;
		view = null;
	}

}

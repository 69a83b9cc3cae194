/*
 * Animates a hand image over an overlay as a gesture guide: sliding passes, and in one variant tap
 * pulses with a ring. init must run first, because it finds the views inside the given layout and
 * keeps the activity. Each of the three start methods claims the inAnimation flag and builds an
 * AnimatorSet of ObjectAnimators. From the set's end listener it either restarts itself or hides
 * the overlay and clears the flag. Looping continues while isVisible is true and the activity
 * reports isInHome. The animatorSet field and the two duration fields are shared by all three
 * guides, so only one runs at a time.
 */
package com.brilazo.menus;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

public class ControlesAnimationsMano {

	/**
	 * Cast from the context given to init; each end callback asks its isInHome() to decide whether
	 * to loop.
	 */
	MainActivity p;
	ImageView mano;
	ImageView flechaizq;
	ImageView aro;
	ImageView boton;
	ImageView textMano;

	RelativeLayout reltotalmano;
	RelativeLayout relMano;
	
	/**
	 * Holds the most recently started set, including the inner tap-stage set, so cancelAnimation
	 * stops whichever stage is running.
	 */
	AnimatorSet animatorSet;
	
	RelativeLayout relTotal;

	/**
	 * Set when a sequence starts and cleared when it ends or is cancelled; while it is set, every
	 * start method returns at once.
	 */
	boolean inAnimation = false;
	/**
	 * Set to true by init and changed by setVisible. When false, start methods do nothing and a
	 * finishing set hides the overlay instead of looping.
	 */
	boolean isVisible = false;
	
	/**
	 * Fade and slide durations in milliseconds, overwritten by each start method: 800/1200 with
	 * the dimmed background and 500/800 without.
	 */
	int timeAlpha1 = 500;
	int timeTranslation1 = 500;
	
	
	public ControlesAnimationsMano() {
		super();
	}
	
	/**
	 * Must run before any start method, which use the views and p set here. context must be a
	 * MainActivity or the cast throws ClassCastException. The overlay starts hidden, and isVisible
	 * becomes true so a following start call can show it.
	 */
	public void init(Context context, RelativeLayout relTotal) 
	{
		this.p = (MainActivity)context;
		this.relTotal = relTotal;
		
		textMano = (ImageView) this.relTotal.findViewById(R.id.textmano);
		relMano = (RelativeLayout) this.relTotal.findViewById(R.id.relMano);
		reltotalmano = (RelativeLayout) this.relTotal.findViewById(R.id.reltotalmano);
		reltotalmano.setVisibility(View.INVISIBLE);
		mano = (ImageView) this.relTotal.findViewById(R.id.mano);
		flechaizq = (ImageView) this.relTotal.findViewById(R.id.flechaizq);
		aro = (ImageView) this.relTotal.findViewById(R.id.aro);
		boton = (ImageView) this.relTotal.findViewById(R.id.boton);

		flechaizq.setImageResource(R.drawable.general_cursor_paginas_flecha);
		mano.setImageResource(R.drawable.general_cursor_paginas);
		aro.setImageResource(R.drawable.general_cursor_paginas_aro);
		boton.setImageResource(R.drawable.general_cursor_paginasbola);
		
		isVisible = true;
	}

	/**
	 * Plays two leftward passes of the hand, then loops with fondo false while isVisible and
	 * p.isInHome() hold. With fondo true the first cycle dims the screen and shows a hint and
	 * lasts (800+1200+800)×2 = 5600 ms. Each later cycle lasts (500+800+500)×2 = 3600 ms.
	 */
	public void startAnimationManoPagina0Definitiva(final boolean fondo)
	{	
		Log.v("Mano","startAnimationManoPagina0Definitiva inAnimation= "+inAnimation);
		
		
		// Both guards return before any state changes, so a call during a cycle, before init, or
		// after setVisible(false) does nothing.
		if(inAnimation) return;
		if(!isVisible) return;
		inAnimation = true;
		
		// Clears the mirror that startAnimationManoPagina0Inversa leaves, so the hand moves
		// leftward again.
		reltotalmano.setRotationY(0);
		mano.setRotationY(0);
		
		if(fondo)
		{
			textMano.setImageResource(R.drawable.txt_desliza_libro);
			textMano.setVisibility(View.VISIBLE);
			// Half-transparent black layer. Because it is clickable, it takes touches meant for
			// the views beneath while the hint shows.
			reltotalmano.setBackgroundColor(Color.argb(128,0,0,0) );
			reltotalmano.setClickable(true);
			reltotalmano.setVisibility(View.VISIBLE);
			timeAlpha1 = 800;
			timeTranslation1 = 1200;
		}
		else
		{
			textMano.setVisibility(View.GONE);
			reltotalmano.setBackgroundColor(Color.TRANSPARENT);
			reltotalmano.setClickable(false);
			reltotalmano.setVisibility(View.VISIBLE);
			
			timeAlpha1 = 500;
			timeTranslation1 = 800;
		}

		// Swipe visuals: the arrow is shown and the ring and button are hidden. The tap stage in
		// startAnimationManoOtrasPaginas swaps these.
		flechaizq.setVisibility(View.VISIBLE);
		aro.setVisibility(View.INVISIBLE);
		boton.setVisibility(View.INVISIBLE);

		// Zero-length steps snap the hand to transparent and back to its layout position before
		// onAnimationStart makes it visible, so it does not flash where an earlier run left it.
		ObjectAnimator animationAlphaMano0 = ObjectAnimator.ofFloat(this.mano,"alpha",0f).setDuration(0); // 0
		animationAlphaMano0.setInterpolator(new LinearInterpolator());	
		ObjectAnimator animationTranslationMano0 = ObjectAnimator.ofFloat(this.mano,"translationX",0f).setDuration(0); // 0
		animationTranslationMano0.setInterpolator(new LinearInterpolator());	
		
		
		ObjectAnimator animationAlphaMano1 = ObjectAnimator.ofFloat(this.mano,"alpha",0f,1f).setDuration(timeAlpha1);
		animationAlphaMano1.setInterpolator(new LinearInterpolator());	
		// Slides left by the hand's own left margin; for example, a 300 px margin gives
		// translationX -300. The cast requires mano's layout params to be
		// RelativeLayout.LayoutParams.
		ObjectAnimator animationTranslationMano1 = ObjectAnimator.ofFloat(this.mano,"translationX",0f,-((RelativeLayout.LayoutParams)mano.getLayoutParams()).leftMargin).setDuration(timeTranslation1);
		animationTranslationMano1.setInterpolator(new LinearInterpolator());	
		ObjectAnimator animationAlphaMano2 = ObjectAnimator.ofFloat(this.mano,"alpha",1f,0f).setDuration(timeAlpha1);
		animationAlphaMano2.setInterpolator(new LinearInterpolator());	
		// Snaps the now transparent hand back, so the second pass starts from the same place as
		// the first.
		ObjectAnimator animationTranslationMano2 = ObjectAnimator.ofFloat(this.mano,"translationX",0f).setDuration(0); // 0
		animationTranslationMano2.setInterpolator(new LinearInterpolator());	

		
		
		ObjectAnimator animationAlphaMano3 = ObjectAnimator.ofFloat(this.mano,"alpha",0f,1f).setDuration(timeAlpha1);
		animationAlphaMano3.setInterpolator(new LinearInterpolator());	
		ObjectAnimator	animationTranslationMano3 = ObjectAnimator.ofFloat(this.mano,"translationX",0f,-((RelativeLayout.LayoutParams)mano.getLayoutParams()).leftMargin).setDuration(timeTranslation1);
		animationTranslationMano3.setInterpolator(new LinearInterpolator());	
		ObjectAnimator	animationAlphaMano4 = ObjectAnimator.ofFloat(this.mano,"alpha",1f,0f).setDuration(timeAlpha1);
		animationAlphaMano4.setInterpolator(new LinearInterpolator());	
		
		// playSequentially runs the nine steps one after another. Storing the set in the field
		// lets cancelAnimation reach it.
		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(
				animationAlphaMano0,animationTranslationMano0,
				animationAlphaMano1,animationTranslationMano1,animationAlphaMano2,animationTranslationMano2,
				animationAlphaMano3,animationTranslationMano3,animationAlphaMano4);

		animatorSet.addListener(new AnimatorListener()
		{
			@Override
			public void onAnimationCancel(Animator animation) 
			{
			}

			@Override
			public void onAnimationEnd(Animator animation) 
			{
				Log.v("Mano","startAnimationManoPagina0Definitiva end");
				
				// Both branches restart with fondo false, so the dimmed layer and hint appear only
				// on the first cycle. inAnimation is cleared first, or the guard in the restarted
				// call would return.
				if(isVisible && !fondo && p.isInHome()){
					inAnimation = false;
					startAnimationManoPagina0Definitiva(false);
				}
				else if(isVisible && fondo && p.isInHome()){
					inAnimation = false;
					startAnimationManoPagina0Definitiva(false);
				}
				else{
					// Leaving home or a prior setVisible(false) ends the loop here, with the
					// overlay hidden.
					reltotalmano.setVisibility(View.GONE);
					inAnimation = false;
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) 
			{
			}

			@Override
			public void onAnimationStart(Animator animation) 
			{
				mano.setVisibility(View.VISIBLE);
			}
		});
		animatorSet.start();
	}
	
	/**
	 * Same two passes as startAnimationManoPagina0Definitiva, but mirrored and never dimmed, with
	 * fixed 500 ms fades and 800 ms slides. It restarts itself while isVisible and p.isInHome()
	 * hold.
	 */
	public void startAnimationManoPagina0Inversa()
	{	
		Log.v("Mano","startAnimationManoPagina0Definitiva inAnimation= "+inAnimation);
		
		
		if(inAnimation) return;
		if(!isVisible) return;
		inAnimation = true;

		textMano.setVisibility(View.GONE);
		reltotalmano.setBackgroundColor(Color.TRANSPARENT);
		reltotalmano.setClickable(false);
		reltotalmano.setVisibility(View.VISIBLE);
		
		timeAlpha1 = 500;
		timeTranslation1 = 800;

		flechaizq.setVisibility(View.VISIBLE);
		aro.setVisibility(View.INVISIBLE);
		boton.setVisibility(View.INVISIBLE);
		
		// A 180-degree Y rotation of reltotalmano and the hand mirrors them horizontally. The
		// other two start methods set both back to 0.
		reltotalmano.setRotationY(180);
		mano.setRotationY(180);

		ObjectAnimator animationAlphaMano0 = ObjectAnimator.ofFloat(this.mano,"alpha",0f).setDuration(0); // 0
		animationAlphaMano0.setInterpolator(new LinearInterpolator());	
		ObjectAnimator animationTranslationMano0 = ObjectAnimator.ofFloat(this.mano,"translationX",0f).setDuration(0); // 0
		animationTranslationMano0.setInterpolator(new LinearInterpolator());	
		
		
		ObjectAnimator animationAlphaMano1 = ObjectAnimator.ofFloat(this.mano,"alpha",0f,1f).setDuration(timeAlpha1);
		animationAlphaMano1.setInterpolator(new LinearInterpolator());	
		ObjectAnimator animationTranslationMano1 = ObjectAnimator.ofFloat(this.mano,"translationX",0f,-((RelativeLayout.LayoutParams)mano.getLayoutParams()).leftMargin).setDuration(timeTranslation1);
		animationTranslationMano1.setInterpolator(new LinearInterpolator());	
		ObjectAnimator animationAlphaMano2 = ObjectAnimator.ofFloat(this.mano,"alpha",1f,0f).setDuration(timeAlpha1);
		animationAlphaMano2.setInterpolator(new LinearInterpolator());	
		ObjectAnimator animationTranslationMano2 = ObjectAnimator.ofFloat(this.mano,"translationX",0f).setDuration(0); // 0
		animationTranslationMano2.setInterpolator(new LinearInterpolator());	

		
		
		ObjectAnimator animationAlphaMano3 = ObjectAnimator.ofFloat(this.mano,"alpha",0f,1f).setDuration(timeAlpha1);
		animationAlphaMano3.setInterpolator(new LinearInterpolator());	
		ObjectAnimator	animationTranslationMano3 = ObjectAnimator.ofFloat(this.mano,"translationX",0f,-((RelativeLayout.LayoutParams)mano.getLayoutParams()).leftMargin).setDuration(timeTranslation1);
		animationTranslationMano3.setInterpolator(new LinearInterpolator());	
		ObjectAnimator	animationAlphaMano4 = ObjectAnimator.ofFloat(this.mano,"alpha",1f,0f).setDuration(timeAlpha1);
		animationAlphaMano4.setInterpolator(new LinearInterpolator());	
		
		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(
				animationAlphaMano0,animationTranslationMano0,
				animationAlphaMano1,animationTranslationMano1,animationAlphaMano2,animationTranslationMano2,
				animationAlphaMano3,animationTranslationMano3,animationAlphaMano4);

		animatorSet.addListener(new AnimatorListener()
		{
			@Override
			public void onAnimationCancel(Animator animation) 
			{
			}

			@Override
			public void onAnimationEnd(Animator animation) 
			{
				Log.v("Mano","startAnimationManoPagina0Definitiva end");
				
				// Loops until home is left or isVisible is turned off. This guide has no fondo
				// first cycle to drop.
				if(isVisible && p.isInHome()){
					inAnimation = false;
					startAnimationManoPagina0Inversa();
				}
				else{
					reltotalmano.setVisibility(View.GONE);
					inAnimation = false;
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) 
			{
			}

			@Override
			public void onAnimationStart(Animator animation) 
			{
				mano.setVisibility(View.VISIBLE);
			}
		});
		animatorSet.start();
	}
	
	/**
	 * Runs the same two passes as startAnimationManoPagina0Definitiva. From that set's end
	 * callback it then runs a tap stage that shows the ring and button and plays two presses.
	 * After that the whole guide restarts with fondo false while isVisible and p.isInHome() hold.
	 */
	public void startAnimationManoOtrasPaginas(final boolean fondo)
	{	
		Log.v("Mano","startAnimationManoOtrasPaginas inAnimation= "+inAnimation);

		if(inAnimation) return;
		if(!isVisible) return;
		inAnimation = true;
		
		// Undoes the mirror that startAnimationManoPagina0Inversa leaves.
		if(reltotalmano.getRotationY()==180){
			Log.v("Mano","reltotalmano.getRotationY()==180");
			reltotalmano.setRotationY(0);
			mano.setRotationY(0);			
		}
		
		if(fondo)
		{
			textMano.setImageResource(R.drawable.txt_desliza_juego);
			textMano.setVisibility(View.VISIBLE);
			reltotalmano.setBackgroundColor(Color.argb(128,0,0,0));
			reltotalmano.setClickable(true);
			reltotalmano.setVisibility(View.VISIBLE);
			timeAlpha1 = 800;
			timeTranslation1 = 1200;
		}
		else
		{
			textMano.setVisibility(View.GONE);
			reltotalmano.setBackgroundColor(Color.TRANSPARENT);
			reltotalmano.setClickable(false);
			reltotalmano.setVisibility(View.VISIBLE);
			timeAlpha1 = 500;
			timeTranslation1 = 800;
		}


		flechaizq.setVisibility(View.VISIBLE);
		aro.setVisibility(View.INVISIBLE);
		boton.setVisibility(View.INVISIBLE);

		ObjectAnimator animationAlphaMano0 = ObjectAnimator.ofFloat(this.mano,"alpha",0f).setDuration(0); // 0
		animationAlphaMano0.setInterpolator(new LinearInterpolator());	
		ObjectAnimator animationTranslationMano0 = ObjectAnimator.ofFloat(this.mano,"translationX",0f).setDuration(0); // 0
		animationTranslationMano0.setInterpolator(new LinearInterpolator());	
		
		
		ObjectAnimator animationAlphaMano1 = ObjectAnimator.ofFloat(this.mano,"alpha",0f,1f).setDuration(timeAlpha1);
		animationAlphaMano1.setInterpolator(new LinearInterpolator());	
		ObjectAnimator animationTranslationMano1 = ObjectAnimator.ofFloat(this.mano,"translationX",0f,-((RelativeLayout.LayoutParams)mano.getLayoutParams()).leftMargin).setDuration(timeTranslation1);
		animationTranslationMano1.setInterpolator(new LinearInterpolator());	
		ObjectAnimator animationAlphaMano2 = ObjectAnimator.ofFloat(this.mano,"alpha",1f,0f).setDuration(timeAlpha1);
		animationAlphaMano2.setInterpolator(new LinearInterpolator());	
		ObjectAnimator animationTranslationMano2 = ObjectAnimator.ofFloat(this.mano,"translationX",0f).setDuration(0); // 0
		animationTranslationMano2.setInterpolator(new LinearInterpolator());	

		
		
		ObjectAnimator animationAlphaMano3 = ObjectAnimator.ofFloat(this.mano,"alpha",0f,1f).setDuration(timeAlpha1);
		animationAlphaMano3.setInterpolator(new LinearInterpolator());	
		ObjectAnimator	animationTranslationMano3 = ObjectAnimator.ofFloat(this.mano,"translationX",0f,-((RelativeLayout.LayoutParams)mano.getLayoutParams()).leftMargin).setDuration(timeTranslation1);
		animationTranslationMano3.setInterpolator(new LinearInterpolator());	
		ObjectAnimator	animationAlphaMano4 = ObjectAnimator.ofFloat(this.mano,"alpha",1f,0f).setDuration(timeAlpha1);
		animationAlphaMano4.setInterpolator(new LinearInterpolator());	
		
		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(
				animationAlphaMano0,animationTranslationMano0,
				animationAlphaMano1,animationTranslationMano1,animationAlphaMano2,animationTranslationMano2,
				animationAlphaMano3,animationTranslationMano3,animationAlphaMano4);

		animatorSet.addListener(new AnimatorListener()
		{
			@Override
			public void onAnimationCancel(Animator animation) 
			{
			}

			@Override
			public void onAnimationEnd(Animator animation) 
			{
				// The tap stage runs only while still visible; otherwise the overlay is hidden and
				// the flag is cleared.
				if(isVisible){
					
					// With fondo the hint switches to the tap image and the dimmed layer stays.
					// timeAlpha1 is read below when this callback runs, so the tap stage uses the
					// durations chosen at the start of this call.
					if(fondo)
					{
						textMano.setImageResource(R.drawable.txt_toca);
						textMano.setVisibility(View.VISIBLE);
						reltotalmano.setBackgroundColor(Color.argb(128,0,0,0));
						reltotalmano.setClickable(true);
						reltotalmano.setVisibility(View.VISIBLE);
					}
					else
					{
						textMano.setVisibility(View.GONE);
						reltotalmano.setBackgroundColor(Color.TRANSPARENT);
						reltotalmano.setClickable(false);
						reltotalmano.setVisibility(View.VISIBLE);
					}

					// Swaps the swipe visuals for the tap visuals. The next swipe cycle sets them
					// back.
					flechaizq.setVisibility(View.INVISIBLE);
					aro.setVisibility(View.VISIBLE);
					boton.setVisibility(View.VISIBLE);

					// Puts the hand halfway along the slide plus 10 px. A left margin of 200 gives
					// -(200/2+10) = -110; integer division makes 201 give -110 as well.
					ObjectAnimator animationTranslationMano1_02 = ObjectAnimator.ofFloat(mano,"translationX",0f,-(((RelativeLayout.LayoutParams)mano.getLayoutParams()).leftMargin/2+10)).setDuration(0); // 0
					
					
					// The hand jumps to 1.5x scale, fades in at that size, then shrinks back to 1x
					// over timeAlpha1.
					ObjectAnimator animationScaleX1_01 = ObjectAnimator.ofFloat(mano,"scaleX",1.0f,1.5f).setDuration(0);
					ObjectAnimator animationScaleY1_01 = ObjectAnimator.ofFloat(mano,"scaleY",1.0f,1.5f).setDuration(0);
					ObjectAnimator animationAlpha2_01 = ObjectAnimator.ofFloat(mano,"alpha",0f,1f).setDuration(timeAlpha1);
					ObjectAnimator animationScaleX2_01 = ObjectAnimator.ofFloat(mano,"scaleX",1.5f,1).setDuration(timeAlpha1);
					ObjectAnimator animationScaleY2_01 = ObjectAnimator.ofFloat(mano,"scaleY",1.5f,1).setDuration(timeAlpha1);
					
					// The ring grows to 1.5x while fading out over timeAlpha1. The zero-length
					// steps after it restore scale 1 and alpha 1 for the next press.
					ObjectAnimator animationScaleX1_02 = ObjectAnimator.ofFloat(aro,"scaleX",1.0f,1.5f).setDuration(timeAlpha1);
					ObjectAnimator animationScaleY1_02 = ObjectAnimator.ofFloat(aro,"scaleY",1.0f,1.5f).setDuration(timeAlpha1);
					ObjectAnimator animationAlpha2_02 = ObjectAnimator.ofFloat(aro,"alpha",1,0f).setDuration(timeAlpha1);
					ObjectAnimator animationScaleX2_02 = ObjectAnimator.ofFloat(aro,"scaleX",1).setDuration(0);
					ObjectAnimator animationScaleY2_02 = ObjectAnimator.ofFloat(aro,"scaleY",1).setDuration(0);
					ObjectAnimator animationAlpha_02 = ObjectAnimator.ofFloat(aro,"alpha",1f).setDuration(0);
					

					// Second press, with the same values as the first, built from its own
					// animators.
					ObjectAnimator animationTranslationMano02 = ObjectAnimator.ofFloat(mano,"translationX",0f,-(((RelativeLayout.LayoutParams)mano.getLayoutParams()).leftMargin/2+10)).setDuration(0); // 0
					ObjectAnimator animationScaleX_03 = ObjectAnimator.ofFloat(mano,"scaleX",1.0f,1.5f).setDuration(0);
					ObjectAnimator animationScaleY_03 = ObjectAnimator.ofFloat(mano,"scaleY",1.0f,1.5f).setDuration(0);
					ObjectAnimator animationAlpha_03 = ObjectAnimator.ofFloat(mano,"alpha",0f,1f).setDuration(timeAlpha1);
					ObjectAnimator animationScaleX2_04 = ObjectAnimator.ofFloat(mano,"scaleX",1.5f,1).setDuration(timeAlpha1);
					ObjectAnimator animationScaleY2_04 = ObjectAnimator.ofFloat(mano,"scaleY",1.5f,1).setDuration(timeAlpha1);
					
					ObjectAnimator animationScaleX_04 = ObjectAnimator.ofFloat(aro,"scaleX",1.0f,1.5f).setDuration(timeAlpha1);
					ObjectAnimator animationScaleY_04 = ObjectAnimator.ofFloat(aro,"scaleY",1.0f,1.5f).setDuration(timeAlpha1);
					ObjectAnimator animationAlpha_04 = ObjectAnimator.ofFloat(aro,"alpha",1,0f).setDuration(timeAlpha1);
					ObjectAnimator animationScaleX_05 = ObjectAnimator.ofFloat(aro,"scaleX",1).setDuration(0);
					ObjectAnimator animationScaleY_05 = ObjectAnimator.ofFloat(aro,"scaleY",1).setDuration(0);
					ObjectAnimator animationAlpha_05 = ObjectAnimator.ofFloat(aro,"alpha",1f).setDuration(0);
					

					// play().with() starts animators together and before() chains the next group
					// after them. This gives eight groups in order: the hand appears, the hand
					// shrinks, the ring pulses, the ring resets, and then the same four again.
					// Each press takes 3×timeAlpha1, so with fondo the two presses last 2400×2 =
					// 4800 ms.
					animatorSet = new AnimatorSet();
					animatorSet.play(animationTranslationMano1_02).with(animationScaleX1_01).with(animationScaleY1_01).with(animationAlpha2_01)
					.before(animationScaleX2_01).before(animationScaleY2_01);
					
					animatorSet.play(animationScaleX2_01).with(animationScaleY2_01)
					.before(animationScaleX1_02);
					
					animatorSet.play(animationScaleX1_02).with(animationScaleY1_02).with(animationAlpha2_02)
					.before(animationScaleX2_02);
					
					animatorSet.play(animationScaleX2_02).with(animationScaleY2_02).with(animationAlpha_02)
					.before(animationTranslationMano02);	
				
					animatorSet.play(animationTranslationMano02).with(animationScaleX_03).with(animationScaleY_03).with(animationAlpha_03)
					.before(animationScaleX2_04).before(animationScaleY2_04);
					
					animatorSet.play(animationScaleX2_04).with(animationScaleY2_04)
					.before(animationScaleX_04);
					
					animatorSet.play(animationScaleX_04).with(animationScaleY_04).with(animationAlpha_04)
					.before(animationScaleX_05);
					
					animatorSet.play(animationScaleX_05).with(animationScaleY_05).with(animationAlpha_05);
					
					
					animatorSet.addListener(new AnimatorListener()
					{
						@Override
						public void onAnimationCancel(Animator animation) 
						{
						}
	
						@Override
						public void onAnimationEnd(Animator animation) 
						{
							Log.v("Mano","startAnimationManoOtrasPaginas end");
							
							// Same loop rule as the swipe-only guide: either branch restarts with
							// fondo false, so the dimmed hint shows only on the first round.
							if(isVisible && p.isInHome() && !fondo){
								inAnimation = false;
								startAnimationManoOtrasPaginas(false);
							}
							else if(isVisible && fondo && p.isInHome()){
								inAnimation = false;
								startAnimationManoOtrasPaginas(false);	
							}
							else{
								// Reached when home was left or isVisible was turned off during
								// the tap stage. The overlay is hidden and the flag cleared.
								inAnimation = false;
								reltotalmano.setVisibility(View.GONE);								
							}
						}
	
						@Override
						public void onAnimationRepeat(Animator animation) 
						{
						}
	
						@Override
						public void onAnimationStart(Animator animation) 
						{
						}
					});
					animatorSet.start();
				}
				else{
					reltotalmano.setVisibility(View.GONE);
					inAnimation = false;
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) 
			{
			}

			@Override
			public void onAnimationStart(Animator animation) 
			{
				mano.setVisibility(View.VISIBLE);
			}
		});
		animatorSet.start();
	}
	
	
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Only changes the flag. A running set plays to its end, and only then does the overlay hide;
	 * cancelAnimation stops it at once. Setting true again allows starts without calling init.
	 */
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * Listeners are removed first, so end() cannot run the listener that would restart the loop;
	 * end() moves the animators to their final values. The overlay is then hidden and inAnimation
	 * cleared so a new start can run, while isVisible stays unchanged. Before the first start
	 * animatorSet is null and nothing happens. Any exception is caught and ignored.
	 */
	public void cancelAnimation()
	{
		Log.v("Mano","cancelAnimation");
		try
		{
			if(animatorSet!=null){
				animatorSet.removeAllListeners();
				animatorSet.end();
				animatorSet.cancel();
				reltotalmano.setVisibility(View.GONE);
				inAnimation = false;
			}
			
		} catch (Exception e) 
		{
			
		}

	}
	
}

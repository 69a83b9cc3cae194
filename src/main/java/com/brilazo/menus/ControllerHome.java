/*
 * Drives an animated menu scene that swaps between eight layout sets, numbered 0 to 7, inside a
 * front container and, for sets 2, 3 and 6, a back container as well. init shows the starting set
 * at once and sets its floating children bobbing. makeTransition fades the current layouts out
 * over 200 ms and, when the front fade ends, inflates the target set hidden. It then drops each
 * child in from above with staggered delays, scaling shadows up beside their owners, before
 * handing floating children to an endless up-and-down loop. The isVisible flag, read by the
 * delayed runnables and animation callbacks, stops pending entries and floating loops once
 * setVisible(false) is called, which also releases bitmaps and empties both object lists.
 */
package com.brilazo.menus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ControllerHome {

	MainActivity activity;
	LayoutInflater inflater;
	/**
	 * Front container that receives every front layout; relToInflateBack is the back container
	 * used only by the two-layer sets.
	 */
	RelativeLayout relToInflate;
	RelativeLayout relToInflateBack;
	/**
	 * Most recently added back and front layouts; each is set to null when its fade-out finishes
	 * and reassigned only inside the posted runnables, so they stay null for a moment between
	 * fade-out and re-entry.
	 */
	RelativeLayout relLastInflateBack;
	RelativeLayout relLastInflate;
	/**
	 * Target set for the pending transition; startEnterNewView and generateLlistats read it later
	 * to choose layouts and timing, so it must be set before the fade starts.
	 */
	int jocDesti = 0;
	/**
	 * Duration in milliseconds of each drop-in and of each shadow scale animation.
	 */
	int timeDownElements = 700;
	
	/**
	 * Children of the current front layout (and, right after init, the floating children of the
	 * back layout too); each list is cleared before it is refilled.
	 */
	List<MenuObject> listObjectsJuego = new ArrayList<MenuObject>();
	List<MenuObject> listObjectsJuegoBack = new ArrayList<MenuObject>();

	
	
	/**
	 * Gate checked by every delayed entry and by the floating loop; once false, pending runnables
	 * do nothing and floating loops end at their next check.
	 */
	private boolean isVisible = false;
	/**
	 * Must be called first: the context has to be the MainActivity, and relBaseBack is used with
	 * addView when idJuego is a two-layer set.
	 */
	public void init(Context context, RelativeLayout relBase,  RelativeLayout relBaseBack, int idJuego){
		activity = (MainActivity)context;
		relToInflateBack = relBaseBack;
		relToInflate = relBase;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		enterFirstGame(idJuego);
	}
	
	public void setVisible(boolean visible){
		isVisible = visible;
		// Hiding drops the bitmaps of every tracked object and detaches the back container's
		// drawables; the front container is not unbound here.
		if(!visible){
			for(MenuObject menu : listObjectsJuego){
				menu.setImageBitmap(null);
			}
			listObjectsJuego.clear();
			for(MenuObject menu : listObjectsJuegoBack){
				menu.setImageBitmap(null);
			}
			listObjectsJuegoBack.clear();
			if(relToInflateBack!=null)
			AppUtils.unbindDrawables(relToInflateBack);
		}
	}
	
	
	/**
	 * The target is stored before fading because the new set is chosen in the fade's end callback.
	 * If no front layout is present, nothing fades and no new set is inflated.
	 */
	public void makeTransition(int juegoDest) {
		jocDesti = juegoDest;
		removeActualView();
	}
	
	/**
	 * Shows the set immediately with no drop-in: the layout is added fully visible, and only
	 * children whose isFlotar is true are collected and start floating.
	 */
	private void enterFirstGame(int idJuego) {
		setVisible(true);
		RelativeLayout relViewNueva=null;
		RelativeLayout relViewNuevaBack=null;
		boolean secondRel = false;
		switch (idJuego) {
			case 0://inicial
				relViewNueva = (RelativeLayout)inflater.inflate(R.layout.fragment_libro3_menu_juegos_juego0, relToInflate, false);
				break;
			case 1:
				relViewNueva = (RelativeLayout)inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego1, relToInflate, false);
				break;
			case 2:
				relViewNueva = (RelativeLayout)inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego2front, relToInflate, false);
				relViewNuevaBack = (RelativeLayout)inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego2back, relToInflate, false);
				secondRel=true;
				break;
			case 3:
				relViewNueva = (RelativeLayout)inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego6front, relToInflate, false);
				relViewNuevaBack = (RelativeLayout)inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego6back, relToInflate, false);
				secondRel = true;
				break;
			case 4:
				relViewNueva = (RelativeLayout)inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego3, relToInflate, false);
				break;
			case 5:
				relViewNueva = (RelativeLayout)inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego5, relToInflate, false);
				break;
			case 6:
				relViewNueva = (RelativeLayout)inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego4front, relToInflate, false);
				relViewNuevaBack = (RelativeLayout)inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego4back, relToInflate, false);
				secondRel = true;
				break;
			case 7://final
				relViewNueva = (RelativeLayout)inflater.inflate(R.layout.fragment_libro3_menu_juegos_juego7, relToInflate, false);
				break;
		}
		relToInflate.addView(relViewNueva);
		relLastInflate = relViewNueva;
		if(secondRel){
			relToInflateBack.addView(relViewNuevaBack);
			relLastInflateBack= relViewNuevaBack;
		}
		
		// Deferred with post so the children are read after the layout has been added; every child
		// is cast to MenuObject, so each child of these layouts must be one. Back-layer floaters
		// are placed in the same front list.
		relToInflate.post(new Runnable() {

			@Override
			public void run() {
				Log.v("MenuHome", "firstInflate relLastInflate.getChildCount()= "+relLastInflate.getChildCount());
				for(int i=0;i<relLastInflate.getChildCount();i++){
					MenuObject child = ((MenuObject)relLastInflate.getChildAt(i));
					if(child.isFlotar())
						listObjectsJuego.add(child);
				}
				if(relLastInflateBack!=null){
					for(int i=0;i<relLastInflateBack.getChildCount();i++){
						MenuObject child = ((MenuObject)relLastInflateBack.getChildAt(i));
						if(child.isFlotar())
							listObjectsJuego.add(child);
					}
				}
				for(MenuObject obj : listObjectsJuego){
					startAnimationsFlotar(obj,0,0,true);
				}
			}
		});
	}

	/**
	 * Fades both current layouts to transparent in parallel over 200 ms, then unbinds their
	 * drawables, removes them and clears the references. Only the front fade's end starts the next
	 * set.
	 */
	private void removeActualView() {
		if(relLastInflate!=null){
			ObjectAnimator animDesaparece = ObjectAnimator.ofFloat(relLastInflate, "Alpha", 1f,0f).setDuration(200);
			animDesaparece.setInterpolator(new LinearInterpolator());
			
			animDesaparece.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					
					AppUtils.unbindDrawables(relLastInflate);
					relLastInflate.setVisibility(View.GONE);
					relToInflate.removeView(relLastInflate);
					relLastInflate=null;
				
					startEnterNewView();
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animDesaparece.start();
		}
		if(relLastInflateBack!=null){
			ObjectAnimator animDesaparece = ObjectAnimator.ofFloat(relLastInflateBack, "Alpha", 1f,0f).setDuration(200);
			animDesaparece.setInterpolator(new LinearInterpolator());
			
			animDesaparece.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					
					AppUtils.unbindDrawables(relLastInflateBack);
					relLastInflateBack.setVisibility(View.GONE);
					relToInflateBack.removeView(relLastInflateBack);
					relLastInflateBack=null;
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animDesaparece.start();
		}
		
	}

	/**
	 * For two-layer sets the back layout is inflated before the front one, so its posted entry
	 * runs first. An unknown target inflates nothing.
	 */
	private void startEnterNewView() {
		switch (jocDesti) {
			case 0://inicial
				inflateLibroInicial();
				break;
			case 1:
				inflateGame1();
				break;
			case 2:
				inflateGame2back();
				inflateGame2front();
				break;
			case 3:
				inflateGame6back();
				inflateGame6front();
				break;
			case 4:
				inflateGame3();
				break;
			case 5:
				inflateGame5();
				break;
			case 6:
				inflateGame4back();
				inflateGame4front();
				break;
			case 7://final
				inflateLibroFinal();
				break;
		}
	}
	
	/**
	 * Each inflate method follows the same steps: inflate detached, add it hidden so nothing shows
	 * before its children are hidden one by one, then post the entry so it runs after the add. The
	 * reference is assigned inside the runnable.
	 */
	private void inflateLibroInicial(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro3_menu_juegos_juego0, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflate.addView(relGame);
		
		relToInflate.post(new Runnable() {

			@Override
			public void run() {
				relLastInflate = relGame;
				startEnterElements();
			}
		});
	}
	private void inflateLibroFinal(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro3_menu_juegos_juego7, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflate.addView(relGame);
		
		relToInflate.post(new Runnable() {

			@Override
			public void run() {
				relLastInflate = relGame;
				startEnterElements();
			}
		});
	}
	private void inflateGame1(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego1, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflate.addView(relGame);
		
		relToInflate.post(new Runnable() {

			@Override
			public void run() {
				relLastInflate = relGame;
				startEnterElements();
			}
		});
	}
	private void inflateGame2front(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego2front, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflate.addView(relGame);
		
		relToInflate.post(new Runnable() {

			@Override
			public void run() {
				relLastInflate = relGame;
				startEnterElements();
			}
		});
	}
	/**
	 * Back variants add to the back container and hand off to startEnterElementsBack, which fills
	 * listObjectsJuegoBack instead.
	 */
	private void inflateGame2back(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego2back, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflateBack.addView(relGame);
		
		relToInflateBack.post(new Runnable() {

			@Override
			public void run() {
				relLastInflateBack = relGame;
				startEnterElementsBack();
			}
		});
	}
	private void inflateGame3(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego3, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflate.addView(relGame);
		
		relToInflate.post(new Runnable() {

			@Override
			public void run() {
				relLastInflate = relGame;
				startEnterElements();
			}
		});
	}
	private void inflateGame4front(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego4front, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflate.addView(relGame);
		
		relToInflate.post(new Runnable() {

			@Override
			public void run() {
				relLastInflate = relGame;
				startEnterElements();
			}
		});
	}
	private void inflateGame4back(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego4back, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflateBack.addView(relGame);
		
		relToInflateBack.post(new Runnable() {

			@Override
			public void run() {
				relLastInflateBack = relGame;
				startEnterElementsBack();
			}
		});
	}
	private void inflateGame5(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego5, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflate.addView(relGame);
		
		relToInflate.post(new Runnable() {

			@Override
			public void run() {
				relLastInflate = relGame;
				startEnterElements();
			}
		});
	}
	private void inflateGame6front(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego6front, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflate.addView(relGame);
		
		relToInflate.post(new Runnable() {

			@Override
			public void run() {
				relLastInflate = relGame;
				startEnterElements();
			}
		});
	}
	private void inflateGame6back(){
		final RelativeLayout relGame = (RelativeLayout) inflater.inflate(R.layout.fragment_libro2_menu_juegos_juego6back, relToInflate, false);
		relGame.setVisibility(View.INVISIBLE);
		relToInflateBack.addView(relGame);
		
		relToInflateBack.post(new Runnable() {

			@Override
			public void run() {
				relLastInflateBack = relGame;
				startEnterElementsBack();
			}
		});
	}
	
	
	/**
	 * Hides every child before the container is made visible, so each one appears only when its
	 * own drop-in starts.
	 */
	private void startEnterElements(){
		listObjectsJuego.clear();
		for(int i=0;i<relLastInflate.getChildCount();i++){
			MenuObject child = ((MenuObject)relLastInflate.getChildAt(i));
			child.setVisibility(View.INVISIBLE);
			listObjectsJuego.add(child);
		}
		generateLlistats(listObjectsJuego);
		
		relLastInflate.setVisibility(View.VISIBLE);
		
	}
	private void startEnterElementsBack(){
		listObjectsJuegoBack.clear();
		for(int i=0;i<relLastInflateBack.getChildCount();i++){
			MenuObject child = ((MenuObject)relLastInflateBack.getChildAt(i));
			child.setVisibility(View.INVISIBLE);
			listObjectsJuegoBack.add(child);
		}
		generateLlistats(listObjectsJuegoBack);
		relLastInflateBack.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shuffling first and then sorting by layer with a stable sort makes lower layers enter first
	 * while objects of the same layer come in a random order. The objects are split into the
	 * title, owners of a shadow with their matching shadow, and plain objects.
	 */
	private void generateLlistats(List<MenuObject> listObjetos){
		Collections.shuffle(listObjetos);
		List<MenuObject> listSombrasJuego = new ArrayList<MenuObject>();
		List<MenuObject> listConSombraJuego = new ArrayList<MenuObject>();
		List<MenuObject> listSinSombraJuego = new ArrayList<MenuObject>();
		MenuObject titulo=null;
		for(MenuObject menu : listObjetos){
			Log.v("MenuHome", "object tagsombra= "+menu.tagSombra);
			if(menu.isTitulo()){
				titulo=(MenuObject)menu;
				continue;
			}
			// An object with a tagSombra and isSombra false owns a shadow; objects marked as
			// shadows are left out here and reached only through findSombraObject.
			if(menu.tagSombra!=null){
				if(!menu.isSombra()){
					listConSombraJuego.add(menu);
					listSombrasJuego.add(findSombraObject(listObjetos, menu.tagSombra));
				}
			}
			else{
				listSinSombraJuego.add(menu);
			}
		}
		ObjectCompare objCompare = new ObjectCompare();
		Collections.sort(listSinSombraJuego, objCompare);
		Collections.sort(listSombrasJuego, objCompare);
		Collections.sort(listConSombraJuego, objCompare);
		// Set 1 uses the layered timing of startOtherElementsJoc1; all other sets space plain
		// objects 100 ms apart.
		if(jocDesti!=1)
			startOtherElements(listSinSombraJuego);
		else
			startOtherElementsJoc1(listSinSombraJuego);
		startElementsWithSombra(listSombrasJuego, listConSombraJuego);
		
		// The title delay depends on the target set: sets 2 to 6 get their own delay and return,
		// sets 0 and 1 reach the 500 ms call after the switch, and any other value gets no title
		// entry.
		if(titulo!=null){
			switch(jocDesti){
				case 0://inicial
					startEnterElement(titulo, 500);
					break;
				case 1:
					break;
				case 2:
					startEnterElement(titulo, 600);
					return;
				case 3:
					startEnterElement(titulo, 800);
					return;
				case 4:
					startEnterElement(titulo, 800);
					return;
				case 5:
					startEnterElement(titulo, 800);
					return;
				case 6:
					startEnterElement(titulo, 700);
					return;
				default:
					return;
			}
			startEnterElement(titulo, 500);
		}
	}
	
	/**
	 * The owner and shadow at the same index start together, each pair 110 ms after the previous
	 * one, so the pair at index 3 starts at 330 ms; the two lists are paired by index.
	 */
	private void startElementsWithSombra(List<MenuObject> listSombrasJuego, List<MenuObject> listConSombraJuego){

		int posEnterElement=0;
		MenuObject enterElement;
		int diff = 110;
		for(int i=0;i<listConSombraJuego.size();i++){
			enterElement = listConSombraJuego.get(i);
			posEnterElement = i*diff;
			
			
			startEnterElement(enterElement, posEnterElement);
			
			startEnterSombra(listSombrasJuego.get(i), posEnterElement);
		}
	}
	/**
	 * Returns the first shadow object whose tagSombra equals the given tag, or null if none
	 * matches.
	 */
	private MenuObject findSombraObject(List<MenuObject> listObjetos, String tagSombra) {
		for(MenuObject menu : listObjetos){
			if(menu.tagSombra!=null && menu.isSombra() && menu.tagSombra.compareTo(tagSombra)==0)
				return menu;
		}
		return null;
	}
	private void startOtherElements(List<MenuObject> listSinSombraJuego){
		MenuObject item;
		for(int i=0;i< listSinSombraJuego.size();i++){
			item = listSinSombraJuego.get(i);
			startEnterElement(item, 100 * i);
		}
	}
	/**
	 * All layer-2 objects share the delay of the first one's position, and because the list is
	 * sorted by layer they are contiguous. Layers 1, 1, 2, 2, 3 give 0, 100, 200, 200 and 400 ms.
	 */
	private void startOtherElementsJoc1(List<MenuObject> listSinSombraJuego){
		MenuObject item;
		int posCapa2=0;
		for(int i=0;i< listSinSombraJuego.size();i++){
			item = listSinSombraJuego.get(i);
			if(item.getCapa() == 2){
				if(posCapa2==0) posCapa2 = i*100;
				startEnterElement(item, posCapa2);
			}else{
				startEnterElement(item, 100 * i);
			}
		}
	}
	
	/**
	 * The Handler binds to the calling thread's looper, so this must run on a thread that has one,
	 * here the UI thread.
	 */
	private void startEnterElement(final MenuObject enterElement, int startDelay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isVisible){
					Log.v("MenuHome", "startEnterElement");
					// Starts the element a full top-plus-height above its resting place,
					// overshoots by 5 percent of that distance below it, then settles at 0. With
					// top 300 and height 100 it runs from -400 to 20 to 0 over 700 ms.
					int qttTranslate = (enterElement.getTop()+enterElement.getHeight());
					qttTranslate = -qttTranslate;
					int qttRebote = Math.abs(qttTranslate)*5/100;
					Log.v("MenuHome", "qttTranslate "+qttTranslate);
					Log.v("MenuHome", "qttRebote "+qttRebote);
					ObjectAnimator elementTranslate = ObjectAnimator.ofFloat(enterElement, "translationY", qttTranslate, qttRebote, 0).setDuration(timeDownElements);
					elementTranslate.setInterpolator(new DecelerateInterpolator());
					elementTranslate.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							// The element becomes visible only as its drop starts, after any
							// delay.
							enterElement.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							// Floating begins only after landing, so the two translationY
							// animations never overlap.
							if(enterElement.isFlotar()){
								startAnimationsFlotar(enterElement, 0, 0,true);
							}
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							
						}
					});
					elementTranslate.start();
				}
			}
		}, startDelay);
		
	}
	
	/**
	 * Shadows grow in place from zero to 105 percent and back to full size; the offset computed
	 * here is only logged.
	 */
	private void startEnterSombra(final MenuObject enterElement, int startDelay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isVisible){
					
					Log.v("MenuHome", "startEnterElement");
					Log.v("MenuHome", "enterElement.getTop() "+enterElement.getTop());
					int qttScale = (enterElement.getTop()+enterElement.getHeight());
					qttScale = -qttScale;
					int qttRebote = Math.abs(qttScale)*5/100;
					Log.v("MenuHome", "qttTranslate "+qttScale);
					Log.v("MenuHome", "qttRebote "+qttRebote);
					ObjectAnimator  elementScaleX= ObjectAnimator.ofFloat(enterElement, "scaleX", 0,1.05f,1.f).setDuration(timeDownElements);
					elementScaleX.setInterpolator(new DecelerateInterpolator());
					ObjectAnimator elementScaleY = ObjectAnimator.ofFloat(enterElement, "scaleY", 0,1.05f,1.f).setDuration(timeDownElements);
					elementScaleY.setInterpolator(new DecelerateInterpolator());
					AnimatorSet set = new AnimatorSet();
					set.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							enterElement.setVisibility(View.VISIBLE);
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
					set.play(elementScaleX).with(elementScaleY);
					set.start();
				}
			}
		}, startDelay);
		
	}

	
	/**
	 * Each call runs two legs, each half of a random period: fromY to the amplitude, then the
	 * amplitude to its negative. It then calls itself from the negative of that amplitude with a
	 * fresh one. Only the first call may flip the sign. With 18 flipped to -18 and a period of
	 * 5400 ms, it moves 0 to -18 in 2700 ms, then -18 to 18, then restarts from 18.
	 */
	private void startAnimationsFlotar(final MenuObject element, int toX, int fromY, final boolean primerTime){
		if(isVisible){
			int valueY = AppUtils.getRandom(15, 20);
			// Non-tablet mdpi screens use a smaller amplitude, drawn between 5 and 10.
			if(!AppUtils.isTablet && AppUtils.isMdpi){
				valueY = AppUtils.getRandom(5, 10);
			}
			
			final int time = AppUtils.getRandom(5000, 6000);
			if(primerTime)
			{
				int rand = AppUtils.getRandom(0, 1);
				if(rand==1) valueY=-valueY;
			}
			final int defValueY = valueY;
			ObjectAnimator anim = ObjectAnimator.ofFloat(element, "translationY", fromY,defValueY).setDuration(time/2);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			AnimatorSet animSetY = new AnimatorSet();
			animSetY.setInterpolator(new AccelerateDecelerateInterpolator());
			
			animSetY.play(anim);
			animSetY.start();
			animSetY.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator anim) {
					// float back to the opposite side, then restart the cycle
					ObjectAnimator anim2 = ObjectAnimator.ofFloat(element, "translationY",defValueY,-defValueY).setDuration(time/2);
					anim2.setInterpolator(new AccelerateDecelerateInterpolator());
					AnimatorSet animSetY2 = new AnimatorSet();
					animSetY2.setInterpolator(new AccelerateDecelerateInterpolator());
					animSetY2.play(anim2);
					animSetY2.start();
					animSetY2.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator anim) {
							// Checked again here so that a hidden screen stops the loop after the
							// current cycle.
							if(isVisible)
								startAnimationsFlotar(element, 0, -defValueY,false);
						}
						
						@Override
						public void onAnimationCancel(Animator arg0) {
							
						}
					});
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
		}
		
	}

	
	/**
	 * Orders objects by layer, lowest first; equal layers compare as 0, so the stable sort keeps
	 * them in their shuffled order.
	 */
	public class ObjectCompare implements Comparator<MenuObject> {

		@Override
		public int compare(MenuObject lhs, MenuObject rhs) {
			if(lhs.getCapa() < rhs.getCapa())
				return -1;
			else if(lhs.getCapa() > rhs.getCapa())
				return 1;
			else 
				return 0;
		}  
	}
}

/*
 * Intro screen fragment for the first game. It starts the game music through the activity when its
 * view is created. On the first layout pass it starts a blinking-eyes loop and plays a narration
 * clip. When the clip finishes, it replaces itself in R.id.fragment_content with Juego1_LaMaleta.
 * The handler and media player are shared by the layout callback, the lifecycle methods and the
 * blink loop, and onDestroyView cancels every posted callback and releases the player.
 */
package com.brilazo.puleva_libro2.Juego1;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

public class Juego1_MaletaIntro extends Fragment{
	View view;
	
	RelativeLayout relTotal;
	MainActivity activity;
	
	ImageView ojoscerrados, ojosabiertos;
	
	/**
	 * isVisible makes the layout-triggered start run once per view; eyeopen records which of the
	 * two eye images is currently shown.
	 */
	boolean isVisible = false, eyeopen = true;
	/**
	 * Bounds, in milliseconds, for the random pause between blinks.
	 */
	int num1 = 5000, num2 = 8000;

	/**
	 * Starts as an unprepared player so onPause and onResume have an object to call before
	 * CargarAudio replaces it.
	 */
	MediaPlayer speachSounds = new MediaPlayer();

	private final Handler handler = new Handler();

	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
	  super.onCreateView( inflater, container, savedInstanceState );
	  view = inflater.inflate( R.layout.juego1_intro, container, false);
	  activity = (MainActivity) getActivity();
	  
	  activity.setInHome(false);
	  
	  activity.playMusicGame(1, activity.getAppUtils().getSharedPreferences().getBoolean("volumen", true), false);
	  
	  relTotal = (RelativeLayout) view.findViewById(R.id.reltotal);
	  
	  ojosabiertos = (ImageView) view.findViewById(R.id.maleta_intro_abierto);
	  ojoscerrados = (ImageView) view.findViewById(R.id.maleta_intro_cerrado);
	  
	 

	  relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @SuppressLint("NewApi")
		    @Override
		    public void onGlobalLayout() {
		        // Global layout callbacks can fire many times, so the blink loop and audio start
		        // only on the first one, and the listener then removes itself.
		        if (!isVisible) {
		        	
		        	isVisible = true;
		        	animacionParpadeo();
		        	
		        	CargarAudio();
		        	
		            // API levels below 16 only have the older removeGlobalOnLayoutListener name.
		            if (Build.VERSION.SDK_INT < 16) {
		            	relTotal.getViewTreeObserver()
		                        .removeGlobalOnLayoutListener(this);
		            } else {
		            	relTotal.getViewTreeObserver()
		                        .removeOnGlobalLayoutListener(this);
		            }
		        }
		    }
		});
	  
	  return view;
	}
	
	void CargarAudio(){
		
		// MediaPlayer.create returns null if the player cannot be created, and then no audio plays
		// and no transition to the next fragment happens.
		speachSounds = MediaPlayer.create(activity, R.raw.puleva_app_libro_2_la_maleta_intro_v2);
		if (speachSounds != null){
  			speachSounds.start();
  			speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
  				
  				@Override
  				public void onCompletion(MediaPlayer mp) {
  					/*
  					 * Cargamos el siguiente fragmento
  					 * 
  					 */
  					activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Juego1_LaMaleta()).commit();
  				}
  			});
  		}
	}
	
	private void animacionParpadeo(){
		// Clears any pending blink so a repeated call cannot run two loops at once.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
	    	@Override
	    	public void run() {
	    		if (eyeopen){
	    			eyeopen=false;
	    			ojosabiertos.setVisibility(View.GONE);
	    			ojoscerrados.setVisibility(View.VISIBLE);
	    			// The closed-eyes image stays for 50 ms before the eyes reopen.
	    			handler.postDelayed(this, 50 );
	    		}else{
	    			eyeopen = true;
	    			ojoscerrados.setVisibility(View.GONE);
	    			ojosabiertos.setVisibility(View.VISIBLE);
	    			// This evaluates to 8000 minus r times 3001 for r in [0,1), so the floored
	    			// pause falls between about 4999 and 8000 ms; for example, r = 0.5 gives
	    			// 6499.5, which becomes 6499.
	    			int duracion = (int) Math.floor(Math.random() * (num1 - (num2 + 1)) + num2);
	    			handler.postDelayed(this, duracion );
	    		}
	    	}
		}, 200);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		try {
			// Exceptions are ignored here, for example when the player was already released or
			// never prepared.
			speachSounds.pause();
		}catch (Exception e){
			
		}

	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
			 try {
			// Playback resumes only while more than 100 ms of the clip remain, so a clip that has
			// reached its end is not started again.
			if (speachSounds.getCurrentPosition() < speachSounds.getDuration() - 100) {
				speachSounds.start();
				
			}
		} catch (Exception e1) {
			
    	}
	
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		Log.v("Game", "onDestroyView");
		isVisible = false;
		// Stops the blink loop so it does not touch the views after they are gone.
		handler.removeCallbacksAndMessages(null);
		
		
		if (relTotal != null){
  			AppUtils.unbindDrawables (relTotal);
  		}
		
		try {
			// The player is stopped only if it is playing and is then released; any exception from
			// a bad player state is ignored.
			if (speachSounds != null) {
				if (speachSounds.isPlaying()) {
					speachSounds.stop();
				}
				speachSounds.release();
			}
		} catch (Exception e) {

		}

		
	}
}

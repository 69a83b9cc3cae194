/*
 * Shows the start-up splash image and, on a first launch or when the activity forces it, an intro
 * video, then replaces itself in R.id.fragment_content with either the tutorial or the games menu.
 * onCreateView copies the activity's force-video flag into forceVideo, and that flag picks the
 * branch in onCreateView, enterApp and onResume; onDestroyView clears it again on the activity. On
 * API 21 and up, a 3-second delayed task chooses between the video and entering the app; below 21
 * nothing is scheduled here, and finishLoadResources makes the same choice when it is called. The
 * skip text and the video's prepared, completion and error listeners all end in enterApp, and a
 * null videoView marks playback as abandoned.
 */
package com.brilazo.menus;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.brilazo.pack.AppUtils;
import com.brilazo.puleva_libro2.GrandesRetosAplicattion;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

public class Fragment_Splash extends Fragment {
	/**
	 * Set in onCreateView; every later method and listener dereferences it, so they all depend on
	 * onCreateView having run first.
	 */
	MainActivity mainActivity;


	TextView txt_saltarvideo;
	
	VideoView videoView;
	
	RelativeLayout relVideo,relTotal;
	
	View view;
	/**
	 * When true, the splash image is hidden at once, the video starts with no delay, the menu-open
	 * flag and the stored game index are left alone, and enterApp always goes to the games menu.
	 */
	private boolean forceVideo = false;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_splash,container, false);
		
		mainActivity = (MainActivity) getActivity();
		mainActivity.setInHome(false);
		mainActivity.playMusicGame(1000,true,true);
		
		mainActivity.setVisibilityBarraButtons();
		videoView = (VideoView)view.findViewById(R.id.video);
		relVideo = (RelativeLayout)view.findViewById(R.id.relvideo);

		forceVideo = mainActivity.isForceVideo();
		// Only a normal start resets GrandesRetosAplicattion.menuOpen and stores 0 under
		// "indexJuego"; commit() writes the value synchronously before the view is returned.
		if (!forceVideo) {
			GrandesRetosAplicattion.menuOpen = false;
			mainActivity.getAppUtils().getSharedPreferences().edit().putInt("indexJuego", 0).commit();
		}
		
		txt_saltarvideo = (TextView)view.findViewById(R.id.txt_saltarvideo);
		txt_saltarvideo.setTypeface(mainActivity.getAppUtils().getTipoGrobold());
		

		
		// Skipping stops the video and nulls videoView first, so a later onPrepared takes its
		// non-playing branch; it then hides the video layer and leaves through enterApp.
		txt_saltarvideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.trackEventAppsCategoria("","Skip_Videointro","Skip_Videointro");
				if (videoView!=null) videoView.stopPlayback();
				videoView = null;
				txt_saltarvideo.setVisibility(View.GONE);
				relVideo.setVisibility(View.GONE);
				enterApp();
			}
		});
		
	
		if (!forceVideo) {
			// Below API 21 no timer is set, and the splash stays until finishLoadResources is
			// called.
			if (android.os.Build.VERSION.SDK_INT >= 21){
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try{
							// firstInici defaults to true when it was never stored, so a fresh
							// install sees the video; otherwise the app is entered directly. Any
							// exception in the delayed task is swallowed.
							if (mainActivity.getAppUtils().getSharedPreferences().getBoolean("firstInici", true)) {
								showVideo();
							}
							else enterApp();
						}catch(Exception e){
							
						}
					}
				}, 3000);

			} 
		} else {
				// A forced replay hides the splash image and drops its bitmap before starting the
				// video straight away.
				ImageView splash = (ImageView)view.findViewById(R.id.splash);
				splash.setImageBitmap(null);
				splash.setVisibility(View.GONE);
				showVideo();
		}
		return view;
	}
	
	/**
	 * Reuses videoView, or looks it up again if a skip or an error has nulled it. It sets a
	 * raw-resource URI built from the package name and a fixed resource id, then wires the
	 * listeners; playback itself starts only in onPrepared.
	 */
	public void showVideo(){
		mainActivity.trackPage("Intro");
		if (videoView==null) videoView = (VideoView)view.findViewById(R.id.video);
		if (videoView!=null) {
			videoView.setMinimumWidth(1024);
			videoView.setMinimumHeight(552);
			// A null controller shows no playback controls, so the video ends only through the
			// skip text, completion or an error.
			videoView.setMediaController(null);
			String path = "android.resource://" + mainActivity.getPackageName() + "/2131361796";
			videoView.setVideoURI(Uri.parse(path));
			videoView.requestFocus();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				// Called when the MediaPlayer is ready to play
				public void onPrepared(final MediaPlayer mp) {
					Log.v("Video","onPrepared");
					try{
						// videoView is null here if a skip or stopPlayback ran before preparation
						// finished; in that case the player is reset and the app is entered
						// instead of playing.
						if(videoView != null){
							relVideo.setVisibility(View.VISIBLE);
							txt_saltarvideo.setVisibility(View.VISIBLE);
							// The "volumen" preference (default true) selects full or zero volume
							// on both channels.
							if (mainActivity.getAppUtils().getSharedPreferences().getBoolean("volumen", true)) mp.setVolume(1.0f, 1.0f); 
							else mp.setVolume(0.0f, 0.0f); 
							videoView.start();
							
							
							// The splash image is removed only after start(), so it stays on
							// screen until playback has been requested.
							ImageView splash = (ImageView)view.findViewById(R.id.splash);
							splash.setImageBitmap(null);
							splash.setVisibility(View.GONE);
						}
						else {
							stopPlayback(mp); 
							ImageView splash = (ImageView)view.findViewById(R.id.splash);
							splash.setImageBitmap(null);
							splash.setVisibility(View.GONE);
							
							txt_saltarvideo.setVisibility(View.GONE);
							enterApp();
						}
					}catch(Exception e){}

				}
			});

			// At the natural end of the video, the layer is hidden, the player is stopped and
			// reset, and the app is entered; any exception is only logged.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				// Called when playback completes
				public void onCompletion(MediaPlayer mp) {
					Log.v("Video","onCompletion");
					relVideo.setVisibility(View.GONE);
					try{
						stopPlayback(mp); 
						
						ImageView splash = (ImageView)view.findViewById(R.id.splash);
						splash.setImageBitmap(null);
						splash.setVisibility(View.GONE);
						
						txt_saltarvideo.setVisibility(View.GONE);
						enterApp();
					}catch(Exception e){
						Log.v("Video","onCompletion error e= " + e.getMessage());
						}
				}
			});
			// An error takes the same exit as completion, and nulling videoView leaves onResume
			// nothing to restart.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				// Called for error
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try{
						stopPlayback(mp);
						relVideo.setVisibility(View.GONE);
						videoView = null;
						ImageView splash = (ImageView)view.findViewById(R.id.splash);
						splash.setImageBitmap(null);
						splash.setVisibility(View.GONE);
						
						txt_saltarvideo.setVisibility(View.GONE);
						enterApp();
					}catch(Exception e){}
					return false;
				}
			});
		}
	
	}
	
	/**
	 * Picks the next screen. On a normal start, firstInici (default true) leads to
	 * Fragment_Tutorial, otherwise to Fragment_Menu_Juegos with showMano false. A forced replay
	 * always goes to the games menu. checkPopupValorar runs before either transaction.
	 */
	private void enterApp(){
		if (!forceVideo) {
			mainActivity.checkPopupValorar();
			try{
				//si es el primer inicio de la app, lanzamos el tutorial
				if (mainActivity.getAppUtils().getSharedPreferences().getBoolean("firstInici", true)) {
					FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
					FragmentTransaction tr = fragmentManager.beginTransaction();
					Fragment_Tutorial destinationFragment = new Fragment_Tutorial();
					tr.replace(R.id.fragment_content, destinationFragment);
					// commitAllowingStateLoss does not throw if the activity has already saved its
					// state, which matters because this can run from a delayed task or a media
					// callback; the forced branch uses plain commit.
					tr.commitAllowingStateLoss();
				}
				else{
					// ir a menu de juegos principal
					FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
					FragmentTransaction tr = fragmentManager.beginTransaction();
					Fragment_Menu_Juegos destinationFragment = new Fragment_Menu_Juegos();
					Bundle arguments =new Bundle();
					arguments.putBoolean("showMano", false);
					destinationFragment.setArguments(arguments);
					tr.replace(R.id.fragment_content, destinationFragment);
					tr.commitAllowingStateLoss();

				}
			} catch (Exception e) {}
		} else {
			mainActivity.checkPopupValorar();
			// ir a menu de juegos principal
			FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
			FragmentTransaction tr = fragmentManager.beginTransaction();
			Fragment_Menu_Juegos destinationFragment = new Fragment_Menu_Juegos();
			Bundle arguments =new Bundle();
			arguments.putBoolean("showMano", false);
			destinationFragment.setArguments(arguments);
			tr.replace(R.id.fragment_content, destinationFragment);
			tr.commit();
		}
		
	}
	
	
	/**
	 * Stops the player only if it is playing, then resets it. Each step has its own try, so a
	 * failed stop still allows the reset. It also nulls videoView, which marks the video as
	 * finished for onPrepared and onResume.
	 */
	public void stopPlayback(MediaPlayer mp){
		if(mp != null) {
			try{
				if(mp.isPlaying()) {
					mp.stop();
				}
			}catch(Exception e){}
			
			try{
				mp.reset();
			}catch(Exception e){}
		}
		if (videoView!=null) videoView = null;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the activity's flag makes the next splash behave as a normal start.
		mainActivity.setForceVideo(false);

		
		Log.v("Fragments","onDestroy Fragment_Menu_Inicio_Acceso");
		if (relTotal!=null) AppUtils.unbindDrawables(relTotal);
	}

	/**
	 * Counterpart of the delayed task for devices below API 21: it hides the splash and shows the
	 * video, or enters the app, by the same firstInici rule. On API 21 and up it does nothing.
	 */
	public void finishLoadResources(){
		Log.v("Memory","finishLoadResources=");
		if (android.os.Build.VERSION.SDK_INT < 21){
			try{
				if (android.os.Build.VERSION.SDK_INT < 21){
					if (mainActivity.getAppUtils().getSharedPreferences().getBoolean("firstInici", true)) {
						ImageView splash = (ImageView)view.findViewById(R.id.splash);
						splash.setImageBitmap(null);
						splash.setVisibility(View.GONE);
						showVideo();
					}
					else enterApp();
				}

			} catch (Exception e) {}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		try{
			// With a null videoView the exception is caught before videoPaused is set, so
			// videoPaused stays false.
			videoView.pause();
			videoPaused = true;
		}catch(Exception e){}

	}
	/**
	 * Set only by onPause and cleared by onResume, so the video is restarted only after a real
	 * pause.
	 */
	private boolean videoPaused = false;
	@Override
	public void onResume() {
		super.onResume();
		try{
			// Restarts only if more than 100 ms remain. For example, position 9950 with duration
			// 10000 fails 9950 < 9900, so the video is not restarted.
			if (videoView.getCurrentPosition()<videoView.getDuration()-100) {
				if (videoPaused) videoView.start();
			}
			videoPaused = false;
		}catch(Exception e){}
		
		try{
			// On a normal start with a connection and a stored user, logs in again with the saved
			// email and password to refresh the token.
			if(!forceVideo){
				Log.v("LoadData","reload data");
				if (mainActivity.getAppUtils().getConnexio(mainActivity)){
					Log.v("LoadData","reload data updateDataForceRefreshToken");
					if(mainActivity.getDataManager().getUsuari()!=null){
	
						mainActivity.getDataManager().forceLoginRefreshToken(mainActivity.getDataManager().getUsuari().getEmail(), mainActivity.getDataManager().getUsuari().getPassword());
					}
				}
			}
		}catch(Exception e){}

	}

}

/*
 * Shows a four-page tutorial in a ViewPager whose pages Fragment_Menu_Inicio_1 to _4 come from a
 * FragmentStatePagerAdapter on the child fragment manager. The page-change listener keeps
 * currentPosition, the four dot images and the two arrow buttons in step, and the arrows move the
 * pager one page at a time within 0 to NUM_PAGES-1. On the first layout, and only while firstInici
 * is true, an intro narration plays; once firstInici is false, an exit button to the games menu is
 * shown instead. onDestroyView resets the layout flag and stops the narration.
 */
package com.brilazo.menus;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

public class Fragment_Tutorial extends Fragment {

    /**
     * Used by the adapter's getCount and the right-arrow bound. The switches in getItem and
     * onPageSelected cover positions 0 to 3 only, so changing this count needs matching cases.
     */
    private static final int NUM_PAGES = 4;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    View view;

    RelativeLayout relTotal;
    ImageView btn_right,btn_left,select1,select2,select3,select4,btn_salir;

    /**
     * Written only in onPageSelected; both arrows compute their target page from it.
     */
    int currentPosition;
    /**
     * Set on the first global layout so the narration starts at most once per view; onDestroyView
     * clears it so a recreated view can play it again.
     */
    boolean isVisible = false;
	/**
	 * Exposed through isFinishSplash; finishSplash() sets it only when isVisible is already true,
	 * that is, after the first layout.
	 */
	public boolean finishSplash = false;
	/**
	 * Page to open at, read from the "page" argument. It stays 0 when there are no arguments,
	 * because the resulting exception is swallowed.
	 */
	int startIndex = 0;


	MainActivity mainActivity;
	
	/**
	 * Replaced in playLocucionIntro by MediaPlayer.create, which can return null; stopSounds
	 * checks for that.
	 */
	MediaPlayer speachSounds = new MediaPlayer();
	
	public Fragment_Tutorial() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_tutorial,container, false);

		mainActivity = (MainActivity) getActivity();
		mainActivity.setInHome(false);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.playMusicGame(100,mainActivity.getAppUtils().getSharedPreferences().getBoolean("volumen", true), false);

		mainActivity.trackPage("Tutorial");

		try{
			startIndex = getArguments().getInt("page", 0);
		}catch(Exception e){
			
		}

		
		relTotal = (RelativeLayout)view.findViewById(R.id.reltotaltutorial);
		
		select1 =(ImageView)view.findViewById(R.id.select1);
		select2 =(ImageView)view.findViewById(R.id.select2);
		select3 =(ImageView)view.findViewById(R.id.select3);
		select4 =(ImageView)view.findViewById(R.id.select4);
		
		btn_right =(ImageView)view.findViewById(R.id.btn_right);
		btn_left =(ImageView)view.findViewById(R.id.btn_left);
		
		
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(final int position) {
            	Log.i("mPageNumber","OnPageSelected "+ position);
            	currentPosition = position;
                select1.setImageResource(R.drawable.menu_inicio_slider_unselected);
                select2.setImageResource(R.drawable.menu_inicio_slider_unselected);
                select3.setImageResource(R.drawable.menu_inicio_slider_unselected);
                select4.setImageResource(R.drawable.menu_inicio_slider_unselected);


            	
            	switch (position) {
            	case 0:
                    select1.setImageResource(R.drawable.menu_inicio_slider_selected);
                    btn_right.setVisibility(View.VISIBLE);
                    btn_left.setVisibility(View.GONE);
            		break;
            	case 1:
                    select2.setImageResource(R.drawable.menu_inicio_slider_selected);
                    btn_right.setVisibility(View.VISIBLE);
                    btn_left.setVisibility(View.VISIBLE);
                    break;
            	case 2:
                    select3.setImageResource(R.drawable.menu_inicio_slider_selected);
                	
                    btn_right.setVisibility(View.VISIBLE);
                    btn_left.setVisibility(View.VISIBLE);
                    break;
            	case 3:
                    select4.setImageResource(R.drawable.menu_inicio_slider_selected);
                	
                    btn_right.setVisibility(View.GONE);
                    btn_left.setVisibility(View.VISIBLE);
            		break;
            	}
            }
        });
        // For a nonzero startIndex, the second call changes the item and so runs onPageSelected,
        // which sets the dots and arrows for that page.
        mPager.setCurrentItem(0);
        mPager.setCurrentItem(startIndex);

        
        btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves forward only while a next page exists; from page 3 the target 4 is not
				// below 4, so nothing happens.
				if (currentPosition +1<NUM_PAGES) mPager.setCurrentItem(currentPosition +1, true);
			}
		});
        btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves back only while the target is at least 0, so the first page ignores the
				// left arrow.
				if (currentPosition -1>=0) mPager.setCurrentItem(currentPosition -1, true);
			}
		});


        // Runs the first-layout work once and then unregisters itself, using the older method name
        // below API 16.
        mPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
            @Override        
            public void onGlobalLayout() {
            	Log.v("Game","onGlobalLayout 2");

            	if (!isVisible){ 
            		isVisible = true;
            		if (mainActivity.getAppUtils().getSharedPreferences().getBoolean("firstInici", true)) playLocucionIntro();
            		if (Build.VERSION.SDK_INT < 16) {
	            		mPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            	} else {
	            		mPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	            	}
            	}
            }

        });
        // The exit button exists only for a returning user; on a first launch the tutorial offers
        // no exit here.
        if (!mainActivity.getAppUtils().getSharedPreferences().getBoolean("firstInici", true)) {
        	btn_salir = (ImageView)view.findViewById(R.id.btn_salir);
        	btn_salir.setVisibility(View.VISIBLE);
        	btn_salir.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ir a menu principal
					FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
					FragmentTransaction tr = fragmentManager.beginTransaction();
					Fragment destinationFragment = new Fragment_Menu_Juegos();
					tr.replace(R.id.fragment_content, destinationFragment);
					tr.commit();
				}
			});
        }
		return view;
	}


    /**
     * Creates pages through getItem and saves the state of pages that go off screen; any position
     * outside 0 to 3 yields null.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	Log.i("mPageNumber","in GetItem" + position);
        	Fragment fragment;
			switch (position) {
			case 0:
				fragment =  new Fragment_Menu_Inicio_1();
				return fragment;
			case 1:
				fragment =  new Fragment_Menu_Inicio_2();
				return fragment;
			case 2:
				fragment =  new Fragment_Menu_Inicio_3();
				return fragment;
			case 3:
				fragment =  new Fragment_Menu_Inicio_4();
				return fragment;
			}
			return null;

        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        	Log.i("mPageNumber","primaryItem " + position);
            super.setPrimaryItem(container, position, object);
        }
        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
    
    /**
     * Plays the intro narration only when the "volumen" preference in AppUtils.prefsPuleva is true
     * (default). MediaPlayer.create returns a prepared player or null, and the completion listener
     * releases the player when the clip ends.
     */
    private void playLocucionIntro(){
    	if (AppUtils.prefsPuleva.getBoolean("volumen", true)){
    		try{
	    		speachSounds = MediaPlayer.create(mainActivity, R.raw.locucion_puleva_introtutorial);
	    		if (speachSounds!=null) {
					speachSounds.start();
					speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				         @Override
				         public void onCompletion(MediaPlayer mp) {
				        	try{
				        		mp.release();
				        	} catch (Exception e){};
				         }
				    });
	    		}
			} catch (Exception e) {}
    	}
    }
    
    /**
     * Records the end of the splash only after the tutorial has been laid out; before that it does
     * nothing.
     */
    public void finishSplash(){
    	if(isVisible)finishSplash = true;
    }
	public boolean isFinishSplash() {
		return finishSplash;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isVisible = false;
		Log.v("Fragments","onDestroy ScreenSlideActivity");
		if (relTotal!=null) AppUtils.unbindDrawables(relTotal);
		stopSounds();
	}
	
	/**
	 * Stops the narration if it is still playing and releases it. An IllegalStateException from
	 * isPlaying or stop leads to a release in the catch.
	 */
	public void stopSounds(){
       	try {
    		if (speachSounds == null) return;
    		if (speachSounds.isPlaying()) speachSounds.stop();
    		speachSounds.release();
    	}
    	catch (IllegalStateException e) {
    		if (speachSounds!=null) speachSounds.release();
    	}
    }


}

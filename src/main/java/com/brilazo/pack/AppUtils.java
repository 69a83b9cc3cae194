/*
 * Classifies the device screen, loads fonts and preferences, and offers helpers for an Android
 * app. init must run first: it takes the activity context, sorts the screen into size and density
 * buckets held in static flags, and records the real pixel size. getPixelsByResolution and the
 * three bitmap loaders read those flags to choose a scale factor or decode options for PNGs under
 * expansionFilePath. The popup builders use the saved context and fonts to inflate layouts into a
 * caller's RelativeLayout and tear them down with unbindDrawables. The remaining methods cover
 * network checks, random numbers, dp conversion, timestamps and the keep-screen-on flag.
 */
package com.brilazo.pack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class AppUtils {
	
	// Vars	
	Typeface tipoGrobold;
	/**
	 * Instance fonts loaded by init; they stay null until init runs, so the popup builders depend
	 * on init having been called on the same instance.
	 */
	Typeface tipoAlert;
	Typeface tipoAlertLight;
	
	/**
	 * Static screen flags are shared by every instance and by the static helpers. Only init sets
	 * them, and it only ever sets them to true; nothing in this class clears them.
	 */
	public static boolean isTablet = false;

	public static boolean isLargeScreen = false;
	public static boolean isXLargeScreen = false;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static boolean isXxxhdpi = false;
	public static boolean is560dpi = false;
	public static boolean isXxhdpi = false;
	public static boolean isXhdpi = false;
	public static boolean isHdpi = false;
	public static boolean isMdpi = false;
	public static boolean isSldpi = false;
	public static boolean isTvdpi = false;
	/**
	 * True only on an xlarge, mdpi screen whose real metrics are exactly 1280 by 800.
	 */
	public static boolean isBarraBottom = false;
	
	/**
	 * Assigned in init; null until then.
	 */
	public static SharedPreferences prefsPuleva;
	/**
	 * Base directory for the bitmap loaders. While it stays empty, their paths start at
	 * "/Drawables/".
	 */
	public static String expansionFilePath="";
	
	/**
	 * Holds "", "CDMA", "GSM" or "NONE". isNetworkAvailable reads it, so findDeviceType must run
	 * before that check for the value to be current.
	 */
	private String phoneType="";
	static int inScreenDensity;
	
	Context c;
	
	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		// Writes the static field, so the change is seen by every instance and by the static
		// loaders.
		AppUtils.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		AppUtils.screenHeight = screenHeight;
	}

	public boolean isEspecialXXXhdpi() {
		return isXxxhdpi;
	}

	public boolean isXxxhdpi() {
		// Returns true on xxhdpi or xhdpi screens. The 640 dpi flag is read through
		// isEspecialXXXhdpi instead.
		return isXxhdpi || isXhdpi;
	}

	public boolean is560dpi() {
		return is560dpi;
	}

	public boolean isXxhdpi() {
		return isXxhdpi;
	}

	public boolean isXhdpi() {
		return isXhdpi;
	}

	public boolean isHdpi() {
		return isHdpi;
	}

	public boolean isMdpi() {
		return isMdpi;
	}

	public boolean isSldpi() {
		return isSldpi;
	}
	
	/**
	 * Both bounds are inclusive: min 3 and max 5 give nextInt(3), so 0 to 2, plus 3, which yields
	 * 3 to 5. If max is less than min, the bound is not positive and nextInt throws
	 * IllegalArgumentException.
	 */
	public static int getRandom(int min, int max) {
		Random r = new Random();
		return r.nextInt(max - min + 1) + min;
	}
	
	/**
	 * Result lies in [min, max), because nextFloat returns a value from 0 inclusive to 1
	 * exclusive.
	 */
	public static float getRandomFloat(float min, float max) {
	    return min + new Random().nextFloat() * (max - min);
	}
	
	/**
	 * Scales a pixel value by a factor chosen from the static flags, so init must run first. On
	 * phones the first matching density wins, in the order shown. On tablets only the large/mdpi,
	 * large/tvdpi, xlarge/mdpi and xlarge/hdpi cases change the factor. Example: 100 on an xxhdpi
	 * phone gives 150, while 100 on a large hdpi tablet stays at 100.
	 */
	public static float getPixelsByResolution(float pixels)
	{		
		float logicalDensity = 1;

		if (!isTablet)
		{
			if(isXxxhdpi)
			{
				logicalDensity = 2.0f;
			}
			else if(isXxhdpi)
			{
				logicalDensity = 1.5f;
			}
			else if(is560dpi)
			{
				logicalDensity = 2.0f;
			}
			else if(isXhdpi)
			{
				logicalDensity = 1;
			}
			else if(isHdpi)
			{
				logicalDensity = 0.75f;
			}
			else if(isMdpi)
			{
				logicalDensity = 0.5f;
			}
		}
		else
		{
			if(isLargeScreen)
			{
				if(isMdpi)
					logicalDensity = 0.75f;
				else if(isTvdpi)
					logicalDensity = 1;
			}
			else if(isXLargeScreen)
			{
				if(isMdpi)
					logicalDensity = 1;
				else if(isHdpi)
					logicalDensity = 1.5f;
			}
			
		}
		pixels = pixels*logicalDensity;
		return pixels;
	}

	public SharedPreferences getSharedPreferences() {
		return prefsPuleva;		
	}
	
	@SuppressLint("NewApi")
	public void init(Context context)
	{
		this.c = context;
		// Mode 0 is MODE_PRIVATE.
		prefsPuleva = this.c.getSharedPreferences("MisPreferenciasPuleva2", 0);

		// Masking screenLayout leaves only the size bucket: small, normal, large or xlarge.
		int sizeScreen = this.c.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		 
		if(sizeScreen == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			isTablet = true;
			isLargeScreen = true;
			Log.v("Screen", "isLargeScreen");
		}
		else if(sizeScreen == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			isTablet = true;
			isXLargeScreen = true;
			Log.v("Screen", "isXLargeScreen");
		}
		else
		{
			isTablet = false;
		}
		
	    DisplayMetrics metrics = new DisplayMetrics();
	    inScreenDensity = metrics.densityDpi;
	    Log.v("Density","Screen density" + "= " + inScreenDensity);
	    Log.i("Density","Screen density " + inScreenDensity);
	    // From API 17 on, getRealMetrics reports the full display, including system bars. Older
	    // versions fall back to getMetrics. Both paths cast the context to MainActivity, so init
	    // needs that activity.
	    if (Build.VERSION.SDK_INT >= 17)
	    {
	    	((MainActivity) this.c).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
	    } else
	    {
	    	((MainActivity) this.c).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    }
	    
	    screenWidth = metrics.widthPixels;
	    screenHeight = metrics.heightPixels;
	    Log.v("Density","Screen density width" + "= " + screenWidth);
	    Log.v("Density","Screen density heightPixels" + "= " + screenHeight);
	    Log.v("Screen", "metrics.densityDpi= "+metrics.densityDpi );
	    Log.i("Density","Screen density width= " + screenWidth);
	    Log.i("Density","Screen density heightPixels= " + screenHeight);
	    // Unlisted densities fall to the default case and count as hdpi. For example, a 400 dpi
	    // screen sets isHdpi. Both 420 and xxhigh map to isXxhdpi.
	    switch ( metrics.densityDpi )
	    {
		    case DisplayMetrics.DENSITY_LOW:
		        //LOW DENSITY SCREEN
		    	isSldpi = true;
		    	Log.v("Screen", "isSldpi");
		        break;

		    case DisplayMetrics.DENSITY_MEDIUM:
		        //MEDIUM DENSITY SCREEN
		    	isMdpi = true;
		    	Log.v("Screen", "isMdpi");
		    	
		        break;

		    case DisplayMetrics.DENSITY_HIGH:
		        //HIGH
		    	isHdpi = true;
		    	Log.v("Screen", "isHdpi");
		        break;
		    case DisplayMetrics.DENSITY_TV:
		        //TV
		    	isTvdpi = true;
		    	Log.v("Screen", "isTvdpi");
		        break;
		    case DisplayMetrics.DENSITY_XHIGH:
		        //XHIGH
		    	isXhdpi = true;
		    	Log.v("Screen", "isXhdpi");
		        break;
		    case DisplayMetrics.DENSITY_420:
		        //420 is treated as isXxhdpi
		    	isXxhdpi = true;
		    	Log.v("Screen", "is 420");
		        break;
		    case DisplayMetrics.DENSITY_XXHIGH:
		        //isXxhdpi
		    	isXxhdpi = true;
		    	Log.v("Screen", "isXxhdpi");
		        break;
		    case DisplayMetrics.DENSITY_560:
		        //is560dpi
		    	is560dpi = true;
		    	Log.v("Screen", "isXxhdpi");
		        break;
		    case DisplayMetrics.DENSITY_XXXHIGH:
		        //isXxxhdpi
		    	isXxxhdpi = true;
		    	Log.v("Screen", "isXxhdpi");
		        break;
			default:
				isHdpi = true;
			break;

	    }
	    
	    
	    
	    if(isXLargeScreen && isMdpi && screenWidth == 1280 && screenHeight == 800)
	    	isBarraBottom = true;
	    
		// Init tipografias normales
		
		tipoGrobold = Typeface.createFromAsset(this.c.getAssets(), "fonts/GROBOLD.ttf");
		
		tipoAlert = Typeface.createFromAsset(this.c.getAssets(), "fonts/AllerDisplay.ttf");
		tipoAlertLight = Typeface.createFromAsset(this.c.getAssets(), "fonts/Aller_Rg.ttf");
	}

	public Typeface getTipoAlertLight() {
		return tipoAlertLight;
	}

	public void setTipoAlertLight(Typeface tipoAlertLight) {
		this.tipoAlertLight = tipoAlertLight;
	}

	public Typeface getTipoAller() {
		return tipoAlert;
	}

	public void setTipoAller(Typeface typeface) {
		this.tipoAlert = typeface;
	}

	public Typeface getTipoGrobold() {
		return tipoGrobold;
	}

	public void setTipoGrobold(Typeface tipoGrobold) {
		this.tipoGrobold = tipoGrobold;
	}
	/**
	 * Uses the system display density and truncates the result. 10 dp at density 1.5 gives 15,
	 * while 3 dp gives 4.5, which becomes 4.
	 */
	public static int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    int px = (int) (dp * (displayMetrics.density));       
	    return px;
	}
	
	/**
	 * Walks the whole subtree depth-first. Nested ViewGroups are toggled themselves before their
	 * children are visited. SeekBars keep their current enabled state.
	 */
	public static void disableEnableControls(boolean enable, ViewGroup vg){
	    for (int i = 0; i < vg.getChildCount(); i++){
	        View child = vg.getChildAt(i);
	        if (!(child instanceof SeekBar)) {
	        	 child.setEnabled(enable);
			 }
	        if (child instanceof ViewGroup){
	        	disableEnableControls(enable, (ViewGroup)child);
	        }
	    }
	}
	
	@SuppressLint("NewApi")
	public static void unbindDrawables(View view) {
		if(view == null)
			return;
		
      try
      {
         if (view.getBackground() != null) {
           try
           {
        	   Log.v("Unbind", "view.getBackground()");
        	   // Clearing the callback stops the drawable from holding a reference back to the
        	   // view. setBackground exists only from Jelly Bean on, so older versions use
        	   // setBackgroundDrawable.
        	   view.getBackground().setCallback(null);
        	   if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) { 
      	         view.setBackground(null); 
      	     } else { 
      	         view.setBackgroundDrawable(null); 
      	     }
        	   
           } catch(NoSuchMethodError e)
           {
        	   
           }
            
         }
         if (view instanceof ImageView)
         {
              ((ImageView) view).setImageBitmap(null);
              ((ImageView) view).setImageDrawable(null);
         }
      } catch(Exception e)
      {
          
      }
      if (view instanceof ViewGroup) {
           // Children are unbound before removeAllViews, because after removal getChildCount would
           // return 0 and they would be skipped. AdapterView is left alone because its
           // removeAllViews throws UnsupportedOperationException.
           for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++ ) {
            unbindDrawables(((ViewGroup) view).getChildAt(i));
           }
           if (!(view instanceof AdapterView)) 
           {
        	   ((ViewGroup) view).removeAllViews();
           }
           
         
      }
	}
	
	/**
	 * Treats the string as a number, divides it by 10,000,000 and uses the result as epoch
	 * milliseconds. Example: "123450000000" becomes 12345.0, which gives 12345 ms and returns
	 * "12345". A non-numeric string makes Double.valueOf throw NumberFormatException.
	 */
	public static String getTimeStamp(String dateOld) {
		Calendar calendar = Calendar.getInstance();
		
		Double x = Double.valueOf(dateOld)/10000000;

		Log.v("Record", "Fecha value= "+x);
		calendar.setTimeInMillis(x.longValue());
		Log.v("Record", "Fecha value.longValue()= "+x.longValue());
		java.sql.Timestamp dj = new java.sql.Timestamp(calendar.getTime().getTime());
	    
	    long longD = dj.getTime();

		 double inValue = longD;
		 String result = String.format(java.util.Locale.getDefault(),"%.0f", inValue);

		 return result;
	}
	/**
	 * Current time in seconds with three decimals. For example, 12345678 ms gives "12345.678". The
	 * decimal separator follows the default locale.
	 */
	public static String getTimeStamp() {
		Calendar calendar = Calendar.getInstance();
		java.sql.Timestamp dj = new java.sql.Timestamp(calendar.getTime().getTime());
	    long longD = dj.getTime();

		 double inValue = longD/1000.0;
		 String result = String.format(java.util.Locale.getDefault(),"%.3f", inValue);

		 return result;
	}
	/**
	 * Current time in whole seconds, rounded by %.0f. For example, 12345678 ms gives 12345.678,
	 * which becomes "12346".
	 */
	public static String getTimeStamp(int millis) {
		Calendar calendar = Calendar.getInstance();
		java.sql.Timestamp dj = new java.sql.Timestamp(calendar.getTime().getTime());
	    long longD = dj.getTime();

		 double inValue = longD/1000.0;
		 String result = String.format(java.util.Locale.getDefault(),"%.0f", inValue);

		 return result;
	}
	//Método para cargar Resource desde el Obb
	@SuppressLint("InlinedApi")
	public static Bitmap loadResourceFromObbExtaxtSize(String namePng, String gnd_i)
	{
		Bitmap mIcon1;
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		if(isLargeScreen) // TABLET TABLET TABLET
		{
			if(isMdpi)
			{
				mOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT; // 160dpi/mdpi
				mOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
				mOptions.inScaled = true;
			}
			else if(isTvdpi)
			{
				mOptions.inDensity = DisplayMetrics.DENSITY_TV; // tvdpi
				mOptions.inTargetDensity = DisplayMetrics.DENSITY_TV;
				mOptions.inScaled = true;
			}
		}
		else if(isXLargeScreen)
		{
				mOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT; // 160dpi/mdpi
				mOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT; // 160dpi/mdpi
				mOptions.inScaled = true;
		}
		
		mIcon1 = BitmapFactory.decodeFile(expansionFilePath + "/Drawables/"
				+ gnd_i + namePng, mOptions);
		return mIcon1;
	}
	
	//Método para cargar Resource desde el Obb
	@SuppressLint("InlinedApi")
	public static Bitmap loadResourceFromObbFast(String namePng, String gnd_i)
	{
		Bitmap mIcon1;
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		// Most tablet branches and the xxhdpi and xxxhdpi phone branches set equal densities, turn
		// scaling off and ask for RGB_565. That format uses 2 bytes per pixel instead of 4 and
		// drops the alpha channel.
		if(isTablet) // TABLET TABLET TABLET
		{
			if(isXLargeScreen)
			{
				if(isMdpi)
				{
					mOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT; // 160dpi/mdpi
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
					mOptions.inScaled = false;
					mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				}
				else if(isHdpi)
				{						
					mOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT; // 160dpi/mdpi
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
					mOptions.inScaled = false;
					mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				}
			}
			else
			{
				if(isSldpi)
				{
					//Tablets		
					mOptions.inDensity = DisplayMetrics.DENSITY_LOW; // 120dpi/sdpi
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_LOW;
				}
				else if(isMdpi)
				{
					//Tablets		
					mOptions.inDensity = DisplayMetrics.DENSITY_LOW; // 120dpi/sdpi
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_LOW;
					mOptions.inScaled = false;
					mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				}
				else if(isTvdpi)
				{
					//Tablets		
					mOptions.inDensity = DisplayMetrics.DENSITY_TV; // tvdpi
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_TV;
					mOptions.inScaled = false;
					mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				}
				else if(isHdpi)
				{
					//Tablets				
					mOptions.inDensity = DisplayMetrics.DENSITY_HIGH; // hdpi
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
					mOptions.inScaled = true;
				}
			}
		}
		else // MOVILES MOVILES MOVILES
		{
			if(isHdpi)
			{				
				mOptions.inDensity = DisplayMetrics.DENSITY_HIGH; // hdpi
			}
			else if(isXhdpi)
			{
				mOptions.inDensity = DisplayMetrics.DENSITY_XHIGH;
			}
			else if(isXxhdpi)
			{
				mOptions.inDensity = DisplayMetrics.DENSITY_XXHIGH;
				mOptions.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
				mOptions.inScaled = false;
				mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			else if(isXxxhdpi)
			{
				mOptions.inDensity = DisplayMetrics.DENSITY_XXXHIGH;
				mOptions.inTargetDensity = DisplayMetrics.DENSITY_XXXHIGH;
				mOptions.inScaled = false;
				mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			else if(isMdpi)
			{
				// The mdpi phone case reads assets as hdpi and scales them to 160 dpi. A 300 px
				// wide image becomes 200 px.
				mOptions.inDensity = DisplayMetrics.DENSITY_HIGH; // hdpi
				mOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
				mOptions.inScaled = true;
			}
			
		}
		mIcon1 = BitmapFactory.decodeFile(expansionFilePath + "/Drawables/"
				+ gnd_i + namePng, mOptions);
			
		return mIcon1;
	}
	
	//Método para cargar Resource desde el Obb
	public static Bitmap loadResourceFromObb(String namePng, String gnd_i)
	{
		Bitmap mIcon1;
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		// Assets are treated as hdpi on small tablets and as xhdpi on phones, then scaled to the
		// screen. Example: an xxxhdpi phone scales 320 to 640, so 200 px becomes 400 px. A tvdpi
		// tablet scales 240 to 213, so 300 px becomes about 266 px.
		if(isTablet) // TABLET TABLET TABLET
		{
			if(isXLargeScreen)
			{
				if(isMdpi)
				{
					mOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT; // 160dpi/mdpi
				}
				else if(isHdpi)
				{						
					// On xlarge hdpi tablets, assets are read as mdpi and enlarged 1.5 times,
					// since inScaled defaults to true.
					mOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT; // 160dpi/mdpi
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_HIGH; // hdpi
					
				}
			}
			else
			{
				if(isSldpi)
				{
					//Tablets		
					mOptions.inDensity = DisplayMetrics.DENSITY_LOW; // 120dpi/sdpi
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_LOW;
				}

				// This test starts a new if chain rather than continuing the sldpi check above, so
				// the sldpi settings stand only when none of the later flags is set.
				if(isMdpi)
				{
					//Tablets				
					mOptions.inDensity = DisplayMetrics.DENSITY_HIGH;
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
					mOptions.inScaled=true;
				}
				else if(isTvdpi)
				{
					//Tablets				
					mOptions.inDensity = DisplayMetrics.DENSITY_HIGH;
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_TV;
					mOptions.inScaled=true;
				}
				else if(isHdpi)
				{
					//Tablets				
					mOptions.inDensity = DisplayMetrics.DENSITY_HIGH;
					mOptions.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
					mOptions.inScaled=true;
				}
			}
						
		}
		else // MOVILES MOVILES MOVILES
		{
			if(isHdpi)
			{				
				mOptions.inDensity = DisplayMetrics.DENSITY_HIGH; // hdpi
			}
			else if(isXhdpi)
			{
				mOptions.inDensity = DisplayMetrics.DENSITY_XHIGH;
			}
			else if(isXxhdpi)
			{
				mOptions.inDensity = DisplayMetrics.DENSITY_XHIGH;
				mOptions.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
				mOptions.inScaled=true;
				mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			else if(isXxxhdpi)
			{
				mOptions.inDensity = DisplayMetrics.DENSITY_XHIGH;
				mOptions.inTargetDensity = DisplayMetrics.DENSITY_XXXHIGH;
				mOptions.inScaled=true;
				mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			else if(isMdpi)
			{				
				mOptions.inDensity = DisplayMetrics.DENSITY_HIGH;
				mOptions.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
				mOptions.inScaled=true;
			}
		}
		
		mIcon1 = BitmapFactory.decodeFile(expansionFilePath + "/Drawables/" + gnd_i + namePng, mOptions);
		
	return mIcon1;
	}	
	
	/**
	 * Stores the context, refreshes phoneType, and only then checks the network. That order lets a
	 * device with no telephony radio be judged on wifi alone.
	 */
	public boolean getConnexio(Context contex)
	{
		this.c = contex;
		findDeviceType();
		boolean isConnected = isNetworkAvailable();
		return isConnected;
	}
	
	/**
	 * Does not refresh phoneType; it only queries the wifi network.
	 */
	public boolean getConnexioWifi(Context contex)
	{
		this.c = contex;
		boolean isConnectedWifi = isWifiConnection();
		return isConnectedWifi;
	}
	
	private boolean isWifiConnection() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean connectedWifi = false;
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		connectedWifi = networkInfo.isConnected();
		if (connectedWifi) 
			return true;
		else 
			return false;
	}

	private boolean isNetworkAvailable() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null)

		{
			android.net.NetworkInfo[] netInfoArray = connectivityManager
					.getAllNetworkInfo();
			
			if (netInfoArray != null) {
				for (int i = 0; i < netInfoArray.length; i++) {
					// When phoneType is "NONE", only a connected wifi entry counts. Otherwise any
					// connected network returns true. While phoneType is still "", the second rule
					// applies.
					if (phoneType.compareTo("NONE") == 0) {
						if (netInfoArray[i].getTypeName()
								.toLowerCase(Locale.getDefault()).compareTo("wifi") == 0) {
							if (netInfoArray[i].getState() == android.net.NetworkInfo.State.CONNECTED)
								return true;
						}
					} else {
						if (netInfoArray[i].getState() == android.net.NetworkInfo.State.CONNECTED)
							return true;
					}
				}
			}
		}
		return false;
	}
	
	public void findDeviceType() {
		TelephonyManager telephonyMgr = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType1 = telephonyMgr.getPhoneType();
		// Phone types other than the three listed leave phoneType unchanged.
		switch (phoneType1) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			phoneType = "CDMA";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			phoneType = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			phoneType = "NONE";
			break;
		}
	}
	
	/**
	 * Needs init on this instance first, for c and tipoAlert. A tap anywhere on the popup closes
	 * it: the popup is removed from relApp before its drawables are released. The message is
	 * upper-cased using the default locale.
	 */
	public void callAlert(String msg, final RelativeLayout relApp) {

		LayoutInflater mInflater;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout popupCustom = (RelativeLayout) mInflater.inflate(
				R.layout.popup_alerta_nobuttons, relApp, false);
		TextView text = ((TextView) popupCustom
				.findViewById(R.id.textAlerta));
		text.setTypeface(tipoAlert);

		text.setText(msg.toUpperCase(Locale.getDefault()));
		

		popupCustom.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				relApp.removeView(popupCustom); // Popup
				unbindDrawables(popupCustom);
			}
		});
		relApp.addView(popupCustom);

	}
	
	public RelativeLayout callAlertTwoButton(String msg, final RelativeLayout relApp, final boolean exit) {
		 
		Log.v("Popup","showPopupEndGame");

		LayoutInflater mInflater;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout popupCustom = (RelativeLayout) mInflater.inflate(
				R.layout.popup_alerta_twobutton, relApp, false);
		
		((OutlineTextView) popupCustom.findViewById(R.id.textbutton)).setTypeface(getTipoGrobold());
		
		((OutlineTextView) popupCustom.findViewById(R.id.textbuttonaceptar)).setTypeface(getTipoGrobold());
		
		TextView text=((TextView) popupCustom.findViewById(R.id.textAlerta));
		text.setTypeface(tipoAlert);

		text.setText(msg);
		
		RelativeLayout btnPopCancel = ((RelativeLayout) popupCustom.findViewById(R.id.btn_popup_cancelar));
		// The cancel button always closes the popup. The accept button gets no listener here, and
		// the returned layout lets the caller attach one.
		btnPopCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				relApp.removeView(popupCustom); // Popup
				unbindDrawables(popupCustom);
			}
		});

		// When exit is true, tapping anywhere on the popup also closes it.
		if(exit)
		{
			popupCustom.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					relApp.removeView(popupCustom); // Popup
					unbindDrawables(popupCustom);
				}
			});
		}

		relApp.addView(popupCustom);		
		return popupCustom;

	}
	
	/**
	 * Only the message is upper-cased; the button text is shown as given. The button has no
	 * listener, so the popup closes on its own only when exit is true.
	 */
	public RelativeLayout callAlertOneButton(String msg, String btnText, final RelativeLayout relApp, final boolean exit) {
		 
		Log.v("Popup","showPopupEndGame");

		LayoutInflater mInflater;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout popupCustom = (RelativeLayout) mInflater.inflate(
				R.layout.popup_alerta_onebutton, relApp, false);
		
		
		OutlineTextView textbutton = ((OutlineTextView) popupCustom.findViewById(R.id.textbutton));
		textbutton.setTypeface(getTipoGrobold());
		textbutton.setText(btnText);
		
		
		TextView text=((TextView) popupCustom.findViewById(R.id.textAlerta));
		text.setTypeface(tipoAlert);

		text.setText(msg.toUpperCase(Locale.getDefault()));
		

		if(exit)
		{
			popupCustom.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					relApp.removeView(popupCustom); // Popup
					unbindDrawables(popupCustom);
				}
			});
		}

		relApp.addView(popupCustom);
		return popupCustom;

	}
	
	
	/**
	 * The context must be a MainActivity. The flag keeps the display awake only while that window
	 * is visible, and stopKeepingScreenOn clears it.
	 */
	public void keepScreenOn(Context context) {
		((MainActivity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void stopKeepingScreenOn(Context context) {
		((MainActivity) context).getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}

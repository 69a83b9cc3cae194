/*
 * Application subclass that logs a verbose message when the process creates it and keeps static
 * flags and identifiers that any class can read or change.
 */
package com.brilazo.puleva_libro2;

import android.app.Application;
import android.util.Log;

public class GrandesRetosAplicattion extends Application{
	public static boolean debug = false;
	public static boolean menuOpen = false;
	public static String appName = "GR2";
	public static int app_id = 2;

	public void onCreate()
	{
		super.onCreate();
		Log.v("DinoAplication", "Aplication onCreate");
	}

	public void onTerminate()
	{
		super.onTerminate();
	}

	
}

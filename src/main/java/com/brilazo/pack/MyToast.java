/*
 * Shows a short Android toast, choosing between the long and short display time from one boolean.
 */
package com.brilazo.pack;

import android.content.Context;
import android.widget.Toast;

/**
 * Aviso corto para el usuario. largo=true lo deja más tiempo en pantalla.
 */
public class MyToast {

	public static void show(Context context, String texto, boolean largo) {
		Toast.makeText(context, texto, largo ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}

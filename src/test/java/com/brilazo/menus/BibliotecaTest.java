package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brilazo.pack.BibliotecaItem;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class BibliotecaTest {

	@Test
	public void downloadsEachBookAndOpensItThroughTheFileProvider() throws Exception {
		Device.prepare();
		Device.server.addUser("Familia", "biblioteca@example.com", "clave1");
		// Storage was granted when the home book asked for it on an earlier start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity app = Device.launch().get();
		app.getAppUtils().getSharedPreferences().edit().putBoolean("firstInici", false)
				.putBoolean("RespuestaMenuCorrecta", true).commit();
		assertTrue(app.getWebServices().loginTask("biblioteca@example.com", "clave1").containsKey("Correcte"));
		assertTrue(app.getWebServices().getMyUser("clave1"));
		Device.idle(3100);
		View swipe = app.findViewById(R.id.relswipe);
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 400, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 400, 0));
		Device.settle(3000);
		app.findViewById(R.id.menu).performClick();
		Device.settle(1000);
		app.findViewById(R.id.btn_biblioteca).performClick();
		Device.idle(100);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Biblioteca);

		File pdfs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Pdfs");
		String[] files = {"AEP Guía práctica para padres.pdf", "La importancia de la leche en la etapa infantil.pdf"};
		int[] buttons = {R.id.img_descargar1, R.id.img_descargar2};
		for (int i = 0; i < 2; i++) {
			ImageView button = app.findViewById(buttons[i]);
			button.performClick();
			Device.settle(1000);
			File pdf = new File(pdfs, files[i]);
			assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));
			assertEquals(R.drawable.boton_ver, shadowOf(button.getDrawable()).getCreatedFromResId());
			List<BibliotecaItem> stored = app.getDataManager().getBiblioteca();
			assertEquals(pdf.getAbsolutePath(), stored.get(i).getRecurso());

			button.performClick();
			Intent view = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			assertEquals("content", view.getData().getScheme());
			assertEquals("com.brilazo.puleva_libro2.provider", view.getData().getAuthority());
			assertTrue(view.getData().getPath().endsWith("/Pdfs/" + files[i]));
			assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		}
	}
}

package com.brilazo.puleva_libro2.Juego1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.pack.Child;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class LaMaletaTest {

	private MainActivity app;

	@Test
	public void aChildPacksTheSuitcaseFromBookPageOneAndTheEndScreenRecordsIt() throws Exception {
		openPage(1);
		assertTrue(Device.screen(app) instanceof Juego1_MaletaIntro);
		run(1100);
		assertTrue(Device.screen(app) instanceof Juego1_LaMaleta);
		run(2500);

		// The socks and a skate, not yet unlocked: refused with the error glow.
		ImageView sock = find(R.id.obj_calcetin_01);
		sock.performClick();
		find(R.id.obj_patin_01).performClick();
		assertShows(R.drawable.juego1_obj_calcetin_01_glow_error, sock);
		run(600);
		assertShows(R.drawable.juego1_obj_calcetin_01, sock);

		// The four pairs, each unlocked by the voice after the one before.
		int[] pairs = {R.id.obj_calcetin_01, R.id.obj_calcetin_02, R.id.obj_patin_01, R.id.obj_patin_02,
				R.id.obj_walkie_01, R.id.obj_walkie_02, R.id.obj_reloj_01, R.id.obj_reloj_02};
		for (int i = 0; i < pairs.length; i += 2) {
			find(pairs[i]).performClick();
			find(pairs[i + 1]).performClick();
			if (i == 0) {
				run(500);
				assertTrue("rises on its curve", sock.getTranslationY() < -20 && sock.getTranslationX() > 20);
			}
			run(3500);
		}
		assertEquals(View.GONE, sock.getVisibility());
		Rect suitcase = new Rect();
		find(R.id.maleta).getHitRect(suitcase);
		assertTrue("lands in the suitcase", suitcase.contains((int) (sock.getRight() + sock.getTranslationX()) - 1,
				(int) (sock.getBottom() + sock.getTranslationY()) - 1));
		assertEquals("60", score());
		run(3500);

		// The three series: a wrong pick glows red, the odd one out sends the others away.
		find(R.id.obj_bufanda_glow).performClick();
		assertShows(R.drawable.juego1_obj_bufanda_glow_error, find(R.id.obj_bufanda_glow));
		run(600);
		find(R.id.obj_sarten_glow).performClick();
		run(4500);
		find(R.id.obj_camara_glow).performClick();
		run(4500);
		assertEquals("90", score());
		find(R.id.obj_libro_glow).performClick();
		run(2000);

		Fragment_Menu_FinJuego end = (Fragment_Menu_FinJuego) Device.screen(app);
		int total = end.getArguments().getInt("totalAciertos");
		assertTrue(end.getArguments().getBoolean("finishCorrecto"));
		assertEquals(1, end.getArguments().getInt("juego"));
		assertTrue(total >= 105 && total <= 130);
		Child child = app.getDataManager().getPerfilSelected();
		assertEquals(1, child.getQttPartidasJuego(0));
		assertEquals(total, child.getMaxPuntuacion(0));
		assertEquals(1, child.getMedallasJuego(0));
		String today = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.getDefault()).format(new Date());
		assertEquals(total, child.hasResultJoc(today, 0));
	}

	/** A registered user with one child, stored as the app stores it; the home book turned to page. */
	private void openPage(int page) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("MisPreferenciasPuleva2", Context.MODE_PRIVATE).edit()
				.putBoolean("firstInici", false).commit();
		context.getSharedPreferences("MisPreferenciasPuleva3", Context.MODE_PRIVATE).edit()
				.putString("Usuari", "{\"name\":\"Ana\",\"email\":\"ana@example.com\",\"listChildren\":"
						+ "[{\"id\":7,\"tx_nombre_hijo\":\"Leo\",\"selected\":true}]}").commit();
		Device.prepare();
		app = Device.launch().get();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		Device.settle(3200);
		View book = app.findViewById(R.id.relswipe);
		for (int i = 0; i < page; i++) {
			swipe(book, 900, 300);
			Device.settle(1200);
		}
		swipe(book, 640, 640);
		run(100);
	}

	/** The clock in frames of 16 ms, so that chained delays, animations and clips all run on. */
	private static void run(long ms) {
		for (long t = 0; t < ms; t += 16) {
			Device.idle(16);
		}
	}

	private static void swipe(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 400, 0));
	}

	private ImageView find(int id) {
		return (ImageView) Device.screen(app).getView().findViewById(id);
	}

	private String score() {
		return ((OutlineTextView) Device.screen(app).getView().findViewById(R.id.aciertos)).getText();
	}

	private void assertShows(int drawable, ImageView view) {
		assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap()
				.sameAs(((BitmapDrawable) app.getDrawable(drawable)).getBitmap()));
	}
}

package com.brilazo.puleva_libro2.Juego6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.pack.Child;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class SinMiedosTest {

	static final int[] SHADOWS = {R.id.imgsombras1, R.id.imgsombras2, R.id.imgsombras3, R.id.imgsombras4};

	@Test
	public void fourObjectsOnTheirShadowsScoreAndTheEndScreenRecordsTheChildsResult() throws Exception {
		Device.prepare();
		int user = Device.server.addUser("Marta", "marta@example.com", "clave123");
		int leo = Device.server.addChild(user, "Leo", "V", "2018-05-01T00:00:00", null);
		MainActivity app = launch();
		assertTrue(app.getWebServices().loginTask("marta@example.com", "clave123").containsKey("Correcte"));
		assertTrue(app.getWebServices().getMyUser("clave123"));
		openPage3(app);

		OutlineTextView score = app.findViewById(R.id.aciertos);
		for (int round = 1; round <= 4; round++) {
			View shadow = app.findViewById(SHADOWS[round - 1]);
			assertEquals(View.VISIBLE, shadow.getVisibility());
			ImgSombra right = option(app, true), wrong = option(app, false);
			drag(wrong, shadow);
			Device.idle(300);
			// the wrong object slides back to its place, no points
			assertEquals(View.VISIBLE, wrong.getVisibility());
			assertEquals(String.valueOf(25 * (round - 1)), score.getText());
			drag(right, shadow);
			Device.idle(4500);
			if (round < 4) assertEquals(String.valueOf(25 * round), score.getText());
		}
		Device.idle(500);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_FinJuego);
		int total = Device.screen(app).getArguments().getInt("totalAciertos");
		assertTrue(total > 100);
		Device.settle(1000);

		Child child = app.getDataManager().getPerfilSelected();
		assertEquals(1, child.getQttPartidasJuego(2));
		assertEquals(total, child.getMaxPuntuacion(2));
		assertEquals(1, child.getMedallasJuego(2));
		assertEquals(total, child.getPoints().get(0).getPoints());
		String me = Device.server.me(user);
		assertTrue(me, me.contains("\"child_id\":" + leo + ",\"game_id\":2,\"times_played\":1,\"medals\":1"));
		assertTrue(me, me.contains("\"game_id\":2,\"points\":" + total));
	}

	@Test
	public void aGameLeftAloneEndsAtTimeOutWithNoPoints() throws Exception {
		Device.prepare();
		MainActivity app = launch();
		openPage3(app);
		long end = System.currentTimeMillis() + 30000;
		while (!(Device.screen(app) instanceof Fragment_Menu_FinJuego) && System.currentTimeMillis() < end) {
			Device.idle(100);
			Thread.sleep(100);
		}
		assertTrue(Device.screen(app) instanceof Fragment_Menu_FinJuego);
		assertEquals(0, Device.screen(app).getArguments().getInt("totalAciertos"));
	}

	private static MainActivity launch() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferenciasPuleva2", Context.MODE_PRIVATE)
				.edit().putBoolean("firstInici", false).commit();
		MainActivity app = Device.launch().get();
		Device.idle(3100);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		return app;
	}

	/** The home book turned to page 3 with three swipes, and tapped. */
	private static void openPage3(MainActivity app) {
		View book = app.findViewById(R.id.relswipe);
		for (int page = 1; page <= 3; page++) {
			touch(book, MotionEvent.ACTION_DOWN, 900, 400);
			touch(book, MotionEvent.ACTION_UP, 300, 400);
			Device.settle(1400);
		}
		touch(book, MotionEvent.ACTION_DOWN, 640, 400);
		touch(book, MotionEvent.ACTION_UP, 640, 400);
		Device.idle(2000);
		assertTrue(Device.screen(app) instanceof Juego6_SinMiedos);
	}

	private static ImgSombra option(MainActivity app, boolean right) {
		for (int id : new int[] {R.id.opcio1, R.id.opcio2, R.id.opcio3}) {
			ImgSombra o = app.findViewById(id);
			if (o.isActiu() == right) return o;
		}
		throw new AssertionError("no option");
	}

	/** A finger on the object, moved until the object lies on the shadow, and lifted. */
	private static void drag(View object, View shadow) {
		int[] from = new int[2], to = new int[2];
		object.getLocationOnScreen(from);
		shadow.getLocationOnScreen(to);
		float x = from[0] + object.getWidth() / 2f, y = from[1] + object.getHeight() / 2f;
		float dx = to[0] - from[0], dy = to[1] - from[1];
		touch(object, MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 4; step++) {
			touch(object, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4);
			Device.idle(50);
		}
		touch(object, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}

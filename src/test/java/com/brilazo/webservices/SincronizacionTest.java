package com.brilazo.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.pack.Child;
import com.brilazo.pack.Points;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class SincronizacionTest {

	/** A first run: the intro, the tutorial's last page, its login form, then the home book. */
	private static ActivityController<MainActivity> login(String email, String password) {
		ActivityController<MainActivity> controller = Device.launch();
		MainActivity app = controller.get();
		Device.idle(3000);
		Device.startVideo(app);
		Device.endVideo(app);
		Device.idle(100);
		for (int page = 1; page < 4; page++) {
			app.findViewById(R.id.btn_right).performClick();
			Device.settle(2000);
		}
		app.findViewById(R.id.img_boton_login).performClick();
		Device.idle(500);
		((EditText) app.findViewById(R.id.Edittextemail)).setText(email);
		((EditText) app.findViewById(R.id.Edittextpassword)).setText(password);
		app.findViewById(R.id.btn_acceder).performClick();
		Device.settle(3000);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		return controller;
	}

	private static void touch(View view, float down, float up) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, down, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, up, 400, 0));
	}

	@Test
	public void aScoredGameReachesTheServerAndALaterLoginReadsItBack() throws Exception {
		Device.prepare();
		int user = Device.server.addUser("Irene", "irene.sync@example.com", "clave");
		int child = Device.server.addChild(user, "Nico", "V", "2017-01-10T00:00:00", null);
		String today = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00").format(new Date());

		ActivityController<MainActivity> first = login("irene.sync@example.com", "clave");
		MainActivity app = first.get();
		// page 3 of the book, Sin miedos, played until its time runs out
		for (int page = 0; page < 3; page++) {
			touch(app.findViewById(R.id.relswipe), 900, 300);
			Device.settle(3000);
		}
		touch(app.findViewById(R.id.relswipe), 640, 640);
		for (long end = System.currentTimeMillis() + 45000;
				!(Device.screen(app) instanceof Fragment_Menu_FinJuego) && System.currentTimeMillis() < end; ) {
			Thread.sleep(250);
			Device.idle(250);
		}
		assertTrue(Device.screen(app) instanceof Fragment_Menu_FinJuego);
		Device.settle(2000);

		JsonObject me = JsonParser.parseString(Device.server.me(user)).getAsJsonObject();
		JsonArray points = me.getAsJsonArray("points");
		assertEquals(1, points.size());
		JsonObject point = points.get(0).getAsJsonObject();
		assertEquals(child, point.get("child_id").getAsInt());
		assertEquals(2, point.get("game_id").getAsInt());
		assertEquals(today, point.get("date").getAsString());
		for (JsonElement t : me.getAsJsonArray("trophies")) {
			JsonObject trophy = t.getAsJsonObject();
			assertEquals(trophy.get("game_id").getAsInt() == 2 ? 1 : 0, trophy.get("times_played").getAsInt());
		}
		Points stored = app.getDataManager().getPerfilSelected().getPoints().get(0);
		assertTrue(stored.isSincronizado());
		assertEquals(point.get("id").getAsInt(), stored.getId());
		first.pause().stop().destroy();

		// the same account on a new device
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("MisPreferenciasPuleva2", 0).edit().clear().commit();
		context.getSharedPreferences("MisPreferenciasPuleva3", 0).edit().clear().commit();
		app = login("irene.sync@example.com", "clave").get();
		Child nico = app.getDataManager().getPerfilSelected();
		assertEquals(1, nico.getQttPartidasJuego(2));
		Points read = nico.getPoints().get(0);
		assertEquals(point.get("id").getAsInt(), read.getId());
		assertEquals(2, read.getGame_id());
		assertEquals(today, read.getDate());
	}
}

/*
 * Checks that a score reaches the server and comes back on a new device. login walks a first start
 * through the tutorial and its login form. A shadows game is left to time out at zero points, then
 * the test checks the single point and trophies the server holds and the server id stored locally.
 * Clearing both preference files emulates a new device, and logging in again must restore the play
 * count and the point.
 */
package com.brilazo.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class SincronizacionTest {

	/** A first run: the tutorial's last page, its login form, then the home book. */
	private static ActivityController<MainActivity> login(String email, String password) {
		// Each call launches a new activity; the caller tears it down when done.
		ActivityController<MainActivity> controller = Device.launch();
		MainActivity app = controller.get();
		Pasos.pageThroughTheTutorial(app);
		app.findViewById(R.id.img_boton_login).performClick();
		Device.idle(500);
		Pasos.sendForm(app, email, password);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		return controller;
	}

	@Test
	public void aScoredGameReachesTheServerAndALaterLoginReadsItBack() throws Exception {
		Device.prepare();
		int user = Device.server.addUser("Irene", "irene.sync@example.com", "clave");
		int child = Device.server.addChild(user, "Nico", "V", "2017-01-10T00:00:00", null);
		// The point's date is today's local date at midnight, in the server's format.
		String today = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00").format(new Date());

		ActivityController<MainActivity> first = login("irene.sync@example.com", "clave");
		MainActivity app = first.get();
		// page 3 of the book, Sin miedos, left alone until its time runs out: no points
		Pasos.openGame(app, 3);
		// Waits at most 45 s of real time, in steps of 250 ms slept plus 250 ms idle, until the
		// game's timer leaves the end screen up.
		for (long end = System.currentTimeMillis() + 45000;
				!(Device.screen(app) instanceof Fragment_Menu_FinJuego) && System.currentTimeMillis() < end; ) {
			Thread.sleep(250);
			Device.idle(250);
		}
		assertTrue(Device.screen(app) instanceof Fragment_Menu_FinJuego);
		assertEquals(0, Device.screen(app).getArguments().getInt("totalAciertos"));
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
			// Only game_id 2, this game, has been played, once; every other trophy must read zero
			// plays.
			assertEquals(trophy.get("game_id").getAsInt() == 2 ? 1 : 0, trophy.get("times_played").getAsInt());
		}
		Points stored = app.getDataManager().getPerfilSelected().getPoints().get(0);
		assertTrue(stored.isSincronizado());
		// The local point, once synchronised, holds the id the server gave it.
		assertEquals(point.get("id").getAsInt(), stored.getId());
		first.pause().stop().destroy();

		// the same account on a new device
		Context context = RuntimeEnvironment.getApplication();
		// These are the two preference files Pasos writes to: the app's flags and the stored
		// account.
		context.getSharedPreferences("MisPreferenciasPuleva2", 0).edit().clear().commit();
		context.getSharedPreferences("MisPreferenciasPuleva3", 0).edit().clear().commit();
		app = login("irene.sync@example.com", "clave").get();
		Child nico = app.getDataManager().getPerfilSelected();
		// Index 2 is book game 3 on the new device, read back from the server.
		assertEquals(1, nico.getQttPartidasJuego(2));
		Points read = nico.getPoints().get(0);
		assertEquals(point.get("id").getAsInt(), read.getId());
		assertEquals(2, read.getGame_id());
		assertEquals(today, read.getDate());
	}
}

/*
 * Checks the trophies screen: each game's best score and medal count appear on a two-page pager,
 * two games per page, with arrow buttons that hide at either end. Scores are seeded on the server
 * for three of the four games. Medals are set on the child locally and saved through the data
 * manager before the screen opens. assertMedallas turns a medal count into the expected visibility
 * of six medals and a trophy.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.brilazo.extendedviews.OutlineTextViewFitStroke;
import com.brilazo.pack.Child;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.webservices.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Device;
import host.Pasos;
import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class TrofeosTest {

	@Test
	public void trophiesShowEachGamesBestScoreAndMedalsOnTwoPages() throws Exception {
		Device.prepare();
		AccountServer server = Device.server;
		int user = server.addUser("Pablo", "pablo.trofeos@correo.es", "clave123");
		int sara = server.addChild(user, "Sara", "M", "2019-02-01T00:00:00", null);
		// Game 2 gets no score; game indexes follow the order of the medallas array.
		server.addPoints(sara, 0, 84, "2024-05-02T00:00:00");
		server.addPoints(sara, 1, 40, "2024-05-02T00:00:00");
		server.addPoints(sara, 3, 95, "2024-05-03T00:00:00");

		MainActivity app = Pasos.launch();
		Pasos.logIn(app, "pablo.trofeos@correo.es", "clave123");
		// Medals per game (La maleta, Álbum, Sin miedos, Te la sabes), stored as FinJuego stores them.
		int[] medallas = {6, 2, 0, 4};
		DataManager data = app.getDataManager();
		User usuari = data.getUsuari();
		Child child = usuari.getListChildren().get(0);
		for (int juego = 0; juego < 4; juego++) {
			child.setSetMedallasJuego(juego, medallas[juego]);
		}
		// updateChild returns the account with the changed child, which updateUsuari then stores,
		// so the screen reads the new medals.
		data.updateUsuari(data.updateChild(usuari, child));
		app.getAppUtils().getSharedPreferences().edit().putInt("indexJuego", 1).commit();
		Device.settle(3500);

		app.findViewById(R.id.trofeos).performClick();
		Device.settle(500);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Trofeos);
		View screen = Device.screen(app).getView();
		ViewPager pager = screen.findViewById(R.id.pager);
		assertEquals("84", puntos(screen, R.id.puntosmaleta));
		assertEquals("40", puntos(screen, R.id.puntosalbum));
		assertMedallas(screen, medallas[0], R.id.maletamedalla1, R.id.maletamedalla2, R.id.maletamedalla3,
				R.id.maletamedalla4, R.id.maletamedalla5, R.id.maletamedalla6, R.id.maletamedallatotal);
		assertMedallas(screen, medallas[1], R.id.albummedalla1, R.id.albummedalla2, R.id.albummedalla3,
				R.id.albummedalla4, R.id.albummedalla5, R.id.albummedalla6, R.id.albummedallatotal);

		screen.findViewById(R.id.btn_right).performClick();
		Device.settle(1500);
		// Moving right reaches the last page, where the right arrow is gone.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_right).getVisibility());
		// Game 2 was never scored, so its best shows 0.
		assertEquals("0", puntos(screen, R.id.puntossinmiedo));
		assertEquals("95", puntos(screen, R.id.puntostelasabes));
		assertMedallas(screen, medallas[2], R.id.sinmiedomedalla1, R.id.sinmiedomedalla2, R.id.sinmiedomedalla3,
				R.id.sinmiedomedalla4, R.id.sinmiedomedalla5, R.id.sinmiedomedalla6, R.id.sinmiedomedallatotal);
		assertMedallas(screen, medallas[3], R.id.telasabesmedalla1, R.id.telasabesmedalla2, R.id.telasabesmedalla3,
				R.id.telasabesmedalla4, R.id.telasabesmedalla5, R.id.telasabesmedalla6, R.id.telasabesmedallatotal);

		screen.findViewById(R.id.btn_left).performClick();
		Device.settle(1500);
		// Back on page 0, the left arrow is the hidden one.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_right).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_left).getVisibility());
	}

	private static String puntos(View screen, int id) {
		return ((OutlineTextViewFitStroke) screen.findViewById(id)).getText();
	}

	/** Medals 1..n shown, the others hidden; the trophy (last id) only with all six. */
	private static void assertMedallas(View screen, int n, int... ids) {
		for (int i = 0; i < ids.length; i++) {
			// Positions 0 to 5 are medals, shown when below n; the seventh id, the trophy, shows
			// only when n is 6. For n = 4, medals 1 to 4 are visible and medals 5 and 6 and the
			// trophy are not.
			boolean shown = i < 6 ? i < n : n == 6;
			// Hidden items must be INVISIBLE rather than GONE, which keeps their space in the
			// layout; the message names the failing medal.
			assertEquals("medalla " + (i + 1), shown ? View.VISIBLE : View.INVISIBLE,
					screen.findViewById(ids[i]).getVisibility());
		}
	}
}

/*
 * Tests the end-of-game panel by handing it the arguments a finished game would pass. For a game
 * with a points limit, the panel counts plays and awards medals and trophies on the selected
 * child. It then saves the child and reports to the test server. The two games handed a limit of 0
 * record nothing. A sixth medal in one game replaces the panel's buttons with a trophy popup, and
 * the last trophy of the four games brings the diploma popup; both appear only after the waits
 * given here.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilazo.pack.Child;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.Juego4.Juego4_Acrear;
import com.brilazo.puleva_libro2.Juego6.Juego6_SinMiedos;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class FinJuegoTest {

	/** Sin miedos (game 2 of the child's four, limit 100): two medals a step, the sixth a trophy. */
	@Test
	public void medalStepsBronzeSilverGoldThenTheTrophyAndNothingMore() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBookSignedIn("Leo");
		// Each row holds a score, the medal count after the play and the medal image shown (0 for
		// none). With limit 100, scores of 33, 66 and 85 reach bronze, silver and gold, and each
		// level gives two medals. A score short of the next level gives nothing, for example 65
		// after two bronzes. Once six medals are held, even 124 adds none.
		int[][] plays = { // score, medals after, medal shown
				{32, 0, 0}, {33, 1, R.drawable.popup_finjuego_medalla_bronce}, {33, 2, R.drawable.popup_finjuego_medalla_bronce},
				{65, 2, 0}, {66, 3, R.drawable.popup_finjuego_medalla_plata}, {66, 4, R.drawable.popup_finjuego_medalla_plata},
				{84, 4, 0}, {85, 5, R.drawable.popup_finjuego_medalla_oro}, {85, 6, R.drawable.popup_finjuego_medalla_oro},
				{124, 6, 0}};
		for (int[] play : plays) {
			handOver(app, play[0], 3, 100);
			Device.settle(2000);
			ImageView medal = app.findViewById(R.id.medalla_popup);
			// This game's medals are kept at index 2, although handOver passes juego 3.
			assertEquals(play[1], child(app).getMedallasJuego(2));
			assertEquals(play[2] != 0, medal.getVisibility() == View.VISIBLE);
			if (play[2] != 0) assertEquals(play[2], shadowOf(medal.getDrawable()).getCreatedFromResId());
			if (play[1] == 6 && play[0] == 85) {
				// the sixth medal: a trophy popup in place of the panel's buttons
				assertEquals(View.INVISIBLE, app.findViewById(R.id.btn_salir).getVisibility());
				// The trophy popup is added as the last child of the panel's layout, which popup()
				// reads.
				Device.idle(7500);
				View trophy = popup(app);
				ImageView cup = trophy.findViewById(R.id.trofeoimg);
				assertEquals(R.drawable.popup_finjuego_trofeo_sinmiedo, shadowOf(cup.getDrawable()).getCreatedFromResId());
			}
		}
		Child child = child(app);
		assertEquals(plays.length, child.getQttPartidasJuego(2));
		// The best score kept is the highest of the ten plays, 124, even though it earned no
		// medal.
		assertEquals(124, child.getMaxPuntuacion(2));
		// Ten plays of the same game leave one entry in the child's points list, not one per play.
		assertEquals(1, child.getPoints().size());
		Device.settle(1000);
		// The settle lets the save reach the test server, whose account JSON then shows 10 plays
		// and 6 medals.
		assertTrue(Pasos.accountOnServer(app).contains("\"times_played\":10,\"medals\":6"));

		app.findViewById(R.id.btn_reiniciar).performClick();
		Device.idle(500);
		assertTrue(Device.screen(app) instanceof Juego6_SinMiedos);
	}

	@Test
	public void theLastTrophyOfTheFourGamesGivesTheDiploma() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBookSignedIn("Leo");
		User user = app.getDataManager().getUsuari();
		Child child = user.getListChildren().get(0);
		// Every game except index 2 already holds six medals and index 2 holds five, so a score of
		// 90 (past the gold threshold 85) gives the last medal and completes the last trophy.
		for (int game = 0; game < 4; game++) child.setSetMedallasJuego(game, game == 2 ? 5 : 6);
		app.getDataManager().updateUsuari(user);
		handOver(app, 90, 3, 100);
		Device.idle(9500);
		View diploma = popup(app);
		assertTrue(diploma.findViewById(R.id.btn_datospostales) != null);
		diploma.findViewById(R.id.btn_salir).performClick();
		Device.idle(500);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
	}

	@Test
	public void drMaxiAndAcrearRecordNothing() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBookSignedIn("Leo");
		// The stored user JSON and the server call count are taken first, so the test can show at
		// the end that neither changed.
		String stored = app.getDataManager().prefsPuleva.getString("Usuari", "");
		int calls = Device.server.calls().size();
		// Score -1 with limit 0 is what games 5 and 6 hand over; the panel then hides its points
		// and medal views.
		handOver(app, -1, 5, 0);
		Device.idle(2000);
		assertEquals(View.INVISIBLE, app.findViewById(R.id.qttpuntos).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.medalla_popup).getVisibility());
		app.findViewById(R.id.btn_salir).performClick();
		Device.idle(500);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		handOver(app, -1, 6, 0);
		Device.idle(2000);
		app.findViewById(R.id.btn_reiniciar).performClick();
		Device.idle(500);
		assertTrue(Device.screen(app) instanceof Juego4_Acrear);
		Device.settle(500);
		assertEquals(stored, app.getDataManager().prefsPuleva.getString("Usuari", ""));
		assertEquals(calls, Device.server.calls().size());
	}

	/** What a game hands over when it ends. */
	private static void handOver(MainActivity app, int score, int juego, int limit) {
		// Replaces the current screen with a fresh panel; commit() runs later on the main looper,
		// so callers wait through Device before checking anything.
		Fragment_Menu_FinJuego end = new Fragment_Menu_FinJuego();
		Bundle args = new Bundle();
		args.putInt("totalAciertos", score);
		args.putInt("juego", juego);
		args.putInt("limitepuntos", limit);
		args.putBoolean("finishCorrecto", true);
		end.setArguments(args);
		app.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, end).commit();
	}

	private static Child child(MainActivity app) {
		return app.getDataManager().getPerfilSelected();
	}

	private static View popup(MainActivity app) {
		ViewGroup end = app.findViewById(R.id.relfindejuego);
		// Popups are appended to the panel's layout, so the last child is the newest one.
		return end.getChildAt(end.getChildCount() - 1);
	}
}

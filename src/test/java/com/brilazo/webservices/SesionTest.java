/*
 * Checks the session kept for a stored account. An account with an unsent score is written to
 * preferences first, then a later start must log in once, send that score and get a token. Moving
 * the clock then shows the token refreshed once every 50 minutes, with a new value each time.
 * later advances Robolectric's clock and lets due work run; calls counts requests by their exact
 * method and path.
 */
package com.brilazo.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.puleva_libro2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class SesionTest {

	/**
	 * The clock runs on by whole minutes; what falls due on the way runs once, in order (frames
	 * of 50 minutes of the book's endless animations would take long to run one by one).
	 */
	private static void later(int minutes) {
		ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
		Device.settle(1000);
	}

	private static int calls(String call) {
		// Device.server logs each request as its method and path, so counting equal strings counts
		// calls.
		return Collections.frequency(Device.server.calls(), call);
	}

	@Test
	public void aStoredUserLogsInAgainAtStartAndTheTokenIsRefreshedEvery50Minutes() throws Exception {
		Device.prepare();
		int user = Device.server.addUser("Elena", "elena.sesion@example.com", "clave");
		int child = Device.server.addChild(user, "Eva", "M", "2018-02-03T00:00:00", null);
		// an earlier run: its login's account in "Usuari", with a score its sync never sent
		Pasos.storeUser("{\"name\":\"Elena\",\"email\":\"elena.sesion@example.com\",\"password\":\"clave\","
				+ "\"listChildren\":[{\"id\":" + child + ",\"tx_nombre_hijo\":\"Eva\",\"selected\":true,\"points\":"
				+ "[{\"child_id\":" + child + ",\"game_id\":0,\"points\":40,\"date\":\"2024-05-06T00:00:00\"}]}]}");

		// Counts are taken before each step, so calls from earlier steps don't affect the checks.
		int logins = calls("POST /v1/auth/login");
		MainActivity activity = Pasos.launch();
		Device.settle(1000);
		assertEquals(logins + 1, calls("POST /v1/auth/login"));
		String jwt = activity.getDataManager().getToken().getJwt();
		assertTrue(jwt.length() > 0);
		// The score stored locally but never sent must be on the server after the start's login
		// and marked as synchronised locally.
		assertTrue(Device.server.me(user).contains("\"points\":40,\"date\":\"2024-05-06T00:00:00\""));
		assertTrue(activity.getDataManager().getPerfilSelected().getPoints().get(0).isSincronizado());

		Device.idle(3000);
		assertTrue(Device.screen(activity) instanceof Fragment_Menu_Juegos);
		int refreshes = calls("POST /v1/auth/refresh");
		later(49);
		// At 49 minutes, the token must still be the one from login.
		assertEquals(jwt, activity.getDataManager().getToken().getJwt());
		later(1);
		// The 50th minute brings exactly one refresh and a different token.
		assertEquals(refreshes + 1, calls("POST /v1/auth/refresh"));
		String refreshed = activity.getDataManager().getToken().getJwt();
		assertNotEquals(jwt, refreshed);

		// the next one, 50 minutes later, sends the new pair (the stand-in takes each refresh once)
		later(50);
		// A second refresh must use the token from the first, which gives yet another token.
		assertEquals(refreshes + 2, calls("POST /v1/auth/refresh"));
		assertNotEquals(refreshed, activity.getDataManager().getToken().getJwt());
	}
}

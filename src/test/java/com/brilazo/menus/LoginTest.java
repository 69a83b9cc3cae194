/*
 * Logs in from the first-run tutorial against an account server seeded with one user, two children
 * and one score, then checks both the stored account and the games screen's profile strip. A wrong
 * password must leave the access screen showing an alert. The right one must copy the name,
 * password, server id, children, trophies, scores and a downloaded photo into the data manager.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.pack.Child;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class LoginTest {

	/**
	 * Encodes a blank 40 by 40 RGB image as PNG bytes, so the first child has a real photo to
	 * download; the second child gets null and so has no photo.
	 */
	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void logsInStoresTheAccountAndShowsTheChildrenOnTheBook() throws Exception {
		Device.prepare();
		int user = Device.server.addUser("Marta", "marta.login@example.com", "secreta");
		int lucia = Device.server.addChild(user, "Lucía", "M", "2018-04-02T00:00:00", png());
		Device.server.addChild(user, "Pablo", "V", "2016-09-20T00:00:00", null);
		Device.server.addPoints(lucia, 1, 55, "2024-05-06T00:00:00");

		MainActivity app = Device.launch().get();
		Pasos.pageThroughTheTutorial(app);
		app.findViewById(R.id.img_boton_login).performClick();
		Device.idle(500);

		Pasos.sendForm(app, "marta.login@example.com", "otra");
		assertEquals("EL EMAIL O LA CONTRASEÑA NO SON CORRECTOS",
				((TextView) app.findViewById(R.id.textAlerta)).getText().toString());
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Inicio_Acceso);

		Pasos.sendForm(app, "marta.login@example.com", "secreta");
		User stored = app.getDataManager().getUsuari();
		assertEquals("Marta", stored.getName());
		assertEquals("secreta", stored.getPassword());
		// The account keeps the server's int id as text, so the expected value is the id turned
		// into a string.
		assertEquals("" + user, stored.getId_puleva());
		Child first = stored.getListChildren().get(0);
		assertEquals("Lucía", first.getTx_nombre_hijo());
		// The first child in the list is the one left selected after login.
		assertTrue(first.isSelected());
		// Each child carries four trophies even with no scores, as the same check on the second
		// child shows.
		assertEquals(4, first.getTrophies().size());
		assertEquals(55, first.getMaxPuntuacion(1));
		// hasResultJoc returns the points saved for that date and game: 55, the value seeded by
		// addPoints for game 1.
		assertEquals(55, first.hasResultJoc("2024-05-06T00:00:00", 1));
		// The photo is written to the file whose path getRecurso returns; a non-empty file proves
		// the PNG was downloaded.
		assertTrue(new File(first.getRecurso()).length() > 0);
		assertEquals(4, stored.getListChildren().get(1).getTrophies().size());

		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		LinearLayout strip = app.findViewById(R.id.inflatePerfiles);
		// The strip holds one card per child, in the server's order.
		assertEquals(2, strip.getChildCount());
		assertEquals("Lucía", ((OutlineTextView) strip.getChildAt(0).findViewById(R.id.nombre)).getText());
		assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.foto).getVisibility());
		assertEquals("Pablo", ((OutlineTextView) strip.getChildAt(1).findViewById(R.id.nombre)).getText());
	}
}

/*
 * Checks the postal data screen reached from the account screen. The screen fills its fields from
 * the user info held by the test server. Confirming a postal code looks up the town and province.
 * The screen refuses to send while a required field is empty, and a complete form writes the
 * edited address back. The server's info record is the only place the sent data is checked, so
 * each check reads it after a send.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class CodigoPostalTest {

	/**
	 * Returns a view's current text; the cast also serves the EditText fields, since they extend
	 * TextView.
	 */
	private static String text(MainActivity app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	private static void type(MainActivity app, int id, String text) {
		((EditText) app.findViewById(id)).setText(text);
	}

	@Test
	public void loadsLooksUpAndSendsThePostalData() throws Exception {
		Device.prepare();
		int user = Device.server.addUser("Carmen", "carmen.postal@example.com", "clave");
		// The stored address packs street type, street name, number and floor, joined by @ with a
		// trailing @; the screen splits it into separate fields, as the checks below show.
		Device.server.putInfo(user, "{\"id_ru_d_usuarios\":\"" + user + "\",\"tx_nombre\":\"Carmen\","
				+ "\"tx_apellido1\":\"Ruiz\",\"tx_apellido2\":\"Gómez\",\"tx_dni\":\"12345678Z\",\"tx_sexo\":\"Mujer\","
				+ "\"tx_direccion\":\"Calle@Mayor@5@2B@\",\"tx_cp\":\"28001\",\"tx_localidad\":\"Madrid\",\"tx_provincia\":\"28\","
				+ "\"tx_telefono\":\"600000000\",\"fh_nacimiento\":\"1985-03-05 00:00:00\"}");
		// an account stored by an earlier login; then the book's page 1, the side menu, the
		// parents' sum, the account screen and its postal data button
		Pasos.storeUser("{\"name\":\"Carmen\",\"email\":\"carmen.postal@example.com\",\"id_puleva\":\""
				+ user + "\",\"password\":\"clave\"}");
		MainActivity app = Pasos.openBook();
		Pasos.openForParents(app, R.id.rel_btn_cuenta);
		app.findViewById(R.id.btn_edit_postal).performClick();
		Device.settle(1000);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Codigo_Postal);

		assertEquals("Gómez", text(app, R.id.Edittextseundoapellido));
		assertEquals("Calle", text(app, R.id.Edittextcalle));
		assertEquals("Mayor", text(app, R.id.Edittextdireccion));
		assertEquals("2B", text(app, R.id.Edittextpiso));
		assertEquals("Madrid", text(app, R.id.Edittextprovincia));
		// The birth date 1985-03-05 shows as day, month and year without leading zeros: 5, 3 and
		// 1985.
		assertEquals("5/3/1985", text(app, R.id.Edittextdia) + "/" + text(app, R.id.Edittextmes) + "/" + text(app, R.id.Edittextano));
		// The NIF appears but can't be edited.
		assertFalse(app.findViewById(R.id.Edittextnif).isEnabled());

		type(app, R.id.Edittextpcp, "41001");
		((EditText) app.findViewById(R.id.Edittextpcp)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Device.settle(1000);
		assertEquals("Sevilla", text(app, R.id.Edittextlocalidad));
		assertEquals("Sevilla", text(app, R.id.Edittextprovincia));

		// The legal note is ticked first, so the refusal below comes from the emptied number
		// field.
		app.findViewById(R.id.chkbox_nota_legal).performClick();
		type(app, R.id.Edittextnumero, "");
		app.findViewById(R.id.btn_acceder).performClick();
		Device.settle(500);
		// Alert texts are compared upper-cased, as the alert shows them; the server still holds
		// the old code 28001, so nothing was sent.
		assertEquals(app.getString(R.string.codigo_postal_campos_asterisco).toUpperCase(), Pasos.closeAlert(app));
		assertTrue(Device.server.info(user).contains("28001"));

		type(app, R.id.Edittextnumero, "7");
		app.findViewById(R.id.btn_acceder).performClick();
		Device.settle(1000);
		assertEquals(app.getString(R.string.codigo_postal_enviando_datos_postales_correcto).toUpperCase(), Pasos.closeAlert(app));
		JsonObject sent = JsonParser.parseString(Device.server.info(user)).getAsJsonObject();
		assertEquals("41001", sent.get("tx_cp").getAsString());
		assertEquals("Sevilla", sent.get("tx_localidad").getAsString());
		// The province goes out as 41, the first two digits of 41001, not as the name shown on
		// screen.
		assertEquals("41", sent.get("tx_provincia").getAsString());
		// Only the number part changed: 5 became 7 inside the @-joined address.
		assertEquals("Calle@Mayor@7@2B@", sent.get("tx_direccion").getAsString());
		assertEquals("Gómez", sent.get("tx_apellido2").getAsString());
		assertEquals("1985-03-05 00:00:00", sent.get("fh_nacimiento").getAsString());
		// Fields the form only carries, such as the user id and the birth date, must come back
		// unchanged.
		assertEquals("" + user, sent.get("id_ru_d_usuarios").getAsString());
	}
}

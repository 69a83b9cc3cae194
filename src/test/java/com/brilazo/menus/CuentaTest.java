/*
 * Tests the account screen, opened from the side menu for a user stored by an earlier login. A
 * password change is refused while the current password is wrong; when it is right, the change is
 * applied both on the server and locally. Logout clears the stored user and token. The account is
 * deleted only after the confirmation popup is accepted. Each test first adds its user on the test
 * server, so the stored login matches a server account.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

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
public class CuentaTest {

	/** A start with an account stored by an earlier login, then as a parent the side menu's "Cuenta". */
	private static MainActivity openAccount(String email, String password) throws Exception {
		// The stored JSON holds only name, email and password, which must match the account added
		// on the test server.
		Pasos.storeUser("{\"name\":\"Rosa\",\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
		MainActivity app = Pasos.openBook();
		Pasos.openForParents(app, R.id.rel_btn_cuenta);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Cuenta);
		return app;
	}

	/**
	 * The new value goes into both the new and repeated fields, so a mismatch between them never
	 * causes a failure here.
	 */
	private static void changePassword(MainActivity app, String old, String nueva) {
		((EditText) app.findViewById(R.id.Edittextpassactual)).setText(old);
		((EditText) app.findViewById(R.id.Edittextpassnueva)).setText(nueva);
		((EditText) app.findViewById(R.id.Edittextpassrepite)).setText(nueva);
		app.findViewById(R.id.btn_guardar_pass).performClick();
		Device.settle(1000);
	}

	@Test
	public void changesThePasswordAndLogsOut() throws Exception {
		Device.prepare();
		int user = Device.server.addUser("Rosa", "rosa.cuenta@example.com", "vieja");
		MainActivity app = openAccount("rosa.cuenta@example.com", "vieja");
		assertEquals("rosa.cuenta@example.com", ((TextView) app.findViewById(R.id.Edittextmail)).getText().toString());

		app.findViewById(R.id.btn_edit_password).performClick();
		// A wrong current password shows the general change error and leaves the server password
		// as it was.
		changePassword(app, "otra", "nueva");
		assertEquals(app.getString(R.string.webservices_puleva_change_password_general).toUpperCase(), Pasos.closeAlert(app));
		assertEquals("vieja", Device.server.password(user));
		changePassword(app, "vieja", "nueva");
		assertEquals(app.getString(R.string.cuenta_cambio_password_ok).toUpperCase(), Pasos.closeAlert(app));
		assertEquals("nueva", Device.server.password(user));
		// After a successful change, the locally stored user carries the new password too.
		assertEquals("nueva", app.getDataManager().getUsuari().getPassword());

		app.findViewById(R.id.btn_logout).performClick();
		// Logout takes effect only once the popup's accept is pressed.
		app.findViewById(R.id.btn_popup_aceptar).performClick();
		Device.idle(500);
		assertTrue(Device.screen(app) instanceof Fragment_Landing_Page);
		assertNull(app.getDataManager().getUsuari());
		assertNull(app.getDataManager().getToken());
	}

	@Test
	public void deletesTheAccountAfterTheConfirmation() throws Exception {
		Device.prepare();
		int user = Device.server.addUser("Rosa", "rosa.borrar@example.com", "clave");
		MainActivity app = openAccount("rosa.borrar@example.com", "clave");

		app.findViewById(R.id.txt_delete_acc).performClick();
		// Cancelling the popup must leave the server account in place.
		app.findViewById(R.id.btn_popup_cancelar).performClick();
		Device.settle(500);
		assertTrue(Device.server.me(user) != null);

		app.findViewById(R.id.txt_delete_acc).performClick();
		app.findViewById(R.id.btn_popup_aceptar).performClick();
		Device.settle(1000);
		assertNull(Device.server.me(user));
		assertTrue(Device.screen(app) instanceof Fragment_Landing_Page);
		assertNull(app.getDataManager().getUsuari());
	}
}

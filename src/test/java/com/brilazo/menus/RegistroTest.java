/*
 * Tests the register form reached from the tutorial's last page. Local checks run in order (legal
 * box, empty fields, email format) and make no server calls. A used email brings a server alert
 * and keeps the form, while a new account is created, gets the promotion, and the form turns into
 * the login form. The second test shows that ticking the commercial box leaves out the promotion
 * call.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class RegistroTest {

	@Test
	public void theFormRefusesMissingFieldsBadEmailsAndAUsedEmailThenRegistersTheAccount() throws Exception {
		Device.prepare();
		Device.server.addUser("Luis", "luis.usado@example.com", "clave");
		MainActivity app = openRegisterForm();
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Inicio_Acceso);
		TextView error = app.findViewById(R.id.nota_error);
		// The call count taken before submitting lets the test prove the local checks send
		// nothing.
		int calls = Device.server.calls().size();

		// The legal box is checked first: all fields are valid here, yet its message wins.
		fill(app, "Luis", "luis.nuevo@example.com", "clave");
		assertEquals("Debes aceptar la nota legal antes de registrarte", error.getText().toString());
		app.findViewById(R.id.chkbox_nota_legal).performClick();
		// Emptying only the alias shows every field is required.
		fill(app, "", "luis.nuevo@example.com", "clave");
		assertEquals("Todos los campos son obligatorios", error.getText().toString());
		// An email with no at sign is refused by the format check.
		fill(app, "Luis", "luis.example.com", "clave");
		assertEquals(app.getString(R.string.webservices_pulevaregister_email), error.getText().toString());
		// No server call was made by any of the three refusals.
		assertEquals(calls, Device.server.calls().size());
		fill(app, "Luis", "luis.usado@example.com", "clave");
		assertEquals("YA EXISTE UNA CUENTA CON ESTE EMAIL", Pasos.closeAlert(app));
		// After a duplicate email the name field is still visible, so the form stays in register
		// mode.
		assertEquals(View.VISIBLE, app.findViewById(R.id.releditnombre).getVisibility());

		fill(app, "Ana", "ana.registro@example.com", "clave1");
		int id = Device.server.userId("ana.registro@example.com");
		// userId gives -1 for an unknown email, so any other value shows the account exists.
		assertNotEquals(-1, id);
		assertEquals("clave1", Device.server.password(id));
		assertTrue(Device.server.me(id).contains("\"name\":\"Ana\""));
		// With the commercial box left unticked, registering also posts to the promotion endpoint.
		assertTrue(Device.server.calls().contains("POST /v1/user/promotion"));
		// The success alert joins the login message and the email, upper-cased.
		assertEquals((app.getString(R.string.webservices_puleva_login_correcto_mensaje_login)
				+ " ana.registro@example.com").toUpperCase(), Pasos.closeAlert(app));
		// the form is now the login form
		assertEquals(View.INVISIBLE, app.findViewById(R.id.releditnombre).getVisibility());
	}

	@Test
	public void aTickedCommercialBoxOptsOutOfThePromotion() throws Exception {
		Device.prepare();
		MainActivity app = openRegisterForm();
		app.findViewById(R.id.chkbox_nota_legal).performClick();
		app.findViewById(R.id.chkbox_comercial).performClick();
		// Counting calls first lets the check look only at requests made by this registration.
		int calls = Device.server.calls().size();
		fill(app, "Eva", "eva.registro@example.com", "clave2");
		// Settling first means any later request, a promotion post included, would already be
		// recorded.
		Device.settle(3000);
		assertEquals((app.getString(R.string.webservices_puleva_login_correcto_mensaje_login)
				+ " eva.registro@example.com").toUpperCase(), Pasos.closeAlert(app));
		List<String> sent = Device.server.calls();
		assertFalse(sent.subList(calls, sent.size()).contains("POST /v1/user/promotion"));
	}

	/** First run: splash, intro, the tutorial's last page, its register button. */
	private static MainActivity openRegisterForm() {
		MainActivity app = Device.launch().get();
		Pasos.pageThroughTheTutorial(app);
		app.findViewById(R.id.img_boton_registrarse).performClick();
		Device.idle(500);
		return app;
	}

	private static void fill(MainActivity app, String alias, String email, String password) {
		((EditText) app.findViewById(R.id.Edittextname)).setText(alias);
		Pasos.sendForm(app, email, password);
	}
}

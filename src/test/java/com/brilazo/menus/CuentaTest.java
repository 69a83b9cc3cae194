package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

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
public class CuentaTest {

	/**
	 * A start with an account stored by an earlier login, then as a parent: turn the book's first
	 * page, open the side menu, tap "Cuenta" and answer the sum.
	 */
	private static MainActivity openAccount(String email, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("MisPreferenciasPuleva3", 0).edit().putString("Usuari", "{\"name\":\"Rosa\",\"email\":\""
				+ email + "\",\"password\":\"" + password + "\"}").commit();
		context.getSharedPreferences("MisPreferenciasPuleva2", 0).edit().putBoolean("firstInici", false).commit();
		MainActivity app = Device.launch().get();
		Device.settle(4000);
		View book = app.findViewById(R.id.relswipe);
		long t = SystemClock.uptimeMillis();
		book.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 400, 0));
		book.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 400, 0));
		Device.settle(3000);
		app.findViewById(R.id.menu).performClick();
		Device.settle(1000);
		app.findViewById(R.id.rel_btn_cuenta).performClick();
		Device.settle(1000);
		int sum = Integer.parseInt(((TextView) app.findViewById(R.id.numero1)).getText().toString())
				+ Integer.parseInt(((TextView) app.findViewById(R.id.numero2)).getText().toString());
		EditText answer = app.findViewById(R.id.editnumero);
		answer.setText("" + sum);
		answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Device.idle(1000);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Cuenta);
		return app;
	}

	/** The text of the alert on screen, which a tap then closes. */
	private static String closeAlert(MainActivity app) {
		TextView text = app.findViewById(R.id.textAlerta);
		((View) text.getParent().getParent()).performClick();
		return text.getText().toString();
	}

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
		changePassword(app, "otra", "nueva");
		assertEquals(app.getString(R.string.webservices_puleva_change_password_general).toUpperCase(), closeAlert(app));
		assertEquals("vieja", Device.server.password(user));
		changePassword(app, "vieja", "nueva");
		assertEquals(app.getString(R.string.cuenta_cambio_password_ok).toUpperCase(), closeAlert(app));
		assertEquals("nueva", Device.server.password(user));
		assertEquals("nueva", app.getDataManager().getUsuari().getPassword());

		app.findViewById(R.id.btn_logout).performClick();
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

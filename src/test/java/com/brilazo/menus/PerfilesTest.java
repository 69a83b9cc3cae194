package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.extendedviews.OutlineTextViewFitStroke;
import com.brilazo.pack.Child;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class PerfilesTest {

	@Test
	public void selectsOpensTheEditorAndDeletesAProfile() throws Exception {
		Device.prepare();
		int user = Device.server.addUser("Familia", "perfiles@example.com", "clave1");
		Device.server.addChild(user, "Ana", "M", "2017-01-10T00:00:00", null);
		Device.server.addChild(user, "Pablo", "V", "2018-06-20T00:00:00", null);
		Device.server.addChild(user, "Sara", "M", "2019-09-30T00:00:00", null);
		// Storage was granted when the home book asked for it on an earlier start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity app = Device.launch().get();
		app.getAppUtils().getSharedPreferences().edit().putBoolean("firstInici", false).commit();
		assertTrue(app.getWebServices().loginTask("perfiles@example.com", "clave1").containsKey("Correcte"));
		assertTrue(app.getWebServices().getMyUser("clave1"));
		Device.idle(3100);
		openProfiles(app);
		assertEquals(3, cards(app).getChildCount());

		card(app, 1).findViewById(R.id.relnombre).performClick();
		List<Child> stored = app.getDataManager().getUsuari().getListChildren();
		assertFalse(stored.get(0).isSelected());
		assertTrue(stored.get(1).isSelected());

		card(app, 1).findViewById(R.id.btn_editar).performClick();
		Device.idle(100);
		assertEquals("Editar perfil", ((OutlineTextView) app.findViewById(R.id.titulo)).getText());
		assertEquals("Pablo", ((EditText) app.findViewById(R.id.Edittextnombre)).getText().toString());
		app.findViewById(R.id.btn_atras).performClick();
		Device.idle(100);
		app.findViewById(R.id.btn_nuevoperfil).performClick();
		Device.idle(100);
		assertEquals("Nuevo perfil", ((OutlineTextView) app.findViewById(R.id.titulo)).getText());
		assertEquals("", ((EditText) app.findViewById(R.id.Edittextnombre)).getText().toString());
		app.findViewById(R.id.btn_atras).performClick();
		Device.idle(100);

		card(app, 1).findViewById(R.id.btn_borrar).performClick();
		ViewGroup root = (ViewGroup) Device.screen(app).getView();
		root.getChildAt(root.getChildCount() - 1).findViewById(R.id.btn_popup_aceptar).performClick();
		Device.settle(1000);
		assertEquals(2, cards(app).getChildCount());
		assertEquals("Sara", ((OutlineTextViewFitStroke) card(app, 1).findViewById(R.id.nombre)).getText());
		stored = app.getDataManager().getUsuari().getListChildren();
		assertEquals("Ana", stored.get(0).getTx_nombre_hijo());
		assertEquals("Sara", stored.get(1).getTx_nombre_hijo());
		String me = Device.server.me(user);
		assertTrue(me.contains("Ana") && me.contains("Sara") && !me.contains("Pablo"));
	}

	/** From the home book's cover: turn to the first page, open the side menu, answer the sum. */
	private static void openProfiles(MainActivity app) {
		View swipe = app.findViewById(R.id.relswipe);
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 400, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 400, 0));
		Device.settle(3000);
		app.findViewById(R.id.menu).performClick();
		Device.settle(1000);
		app.findViewById(R.id.btn_perfiles).performClick();
		Device.settle(1000);
		int a = Integer.parseInt(((TextView) app.findViewById(R.id.numero1)).getText().toString());
		int b = Integer.parseInt(((TextView) app.findViewById(R.id.numero2)).getText().toString());
		EditText answer = app.findViewById(R.id.editnumero);
		answer.setText("" + (a + b));
		answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Device.idle(100);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Perfiles);
	}

	private static ViewGroup cards(MainActivity app) {
		return app.findViewById(R.id.relinflateperfiles);
	}

	private static View card(MainActivity app, int i) {
		return cards(app).getChildAt(i);
	}
}

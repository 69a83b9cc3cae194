package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class PromocionesTest {

	@Test
	public void promotionsShowTheLegalTermsAndBackThenOpenTheCoupon() throws Exception {
		Device.prepare();
		Device.server.addUser("Lucía", "lucia.promos@correo.es", "clave123");
		MainActivity app = Device.launch().get();
		assertTrue(app.getWebServices().loginTask("lucia.promos@correo.es", "clave123").containsKey("Correcte"));
		assertTrue(app.getWebServices().getMyUser("clave123"));
		app.getAppUtils().getSharedPreferences().edit().putBoolean("firstInici", false).putInt("indexJuego", 1).commit();
		Device.settle(3500);

		// Side menu, promotions, the parents' sum.
		app.findViewById(R.id.menu).performClick();
		Device.settle(600);
		app.findViewById(R.id.btn_promociones).performClick();
		Device.settle(600);
		int a = Integer.parseInt(((TextView) app.findViewById(R.id.numero1)).getText().toString());
		int b = Integer.parseInt(((TextView) app.findViewById(R.id.numero2)).getText().toString());
		EditText edit = app.findViewById(R.id.editnumero);
		edit.setText("" + (a + b));
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Device.settle(600);
		Fragment promociones = Device.screen(app);
		assertTrue(promociones instanceof Fragment_Menu_Promociones);

		promociones.getView().findViewById(R.id.imgbaseslegales).performClick();
		Device.idle(100);
		Fragment bases = Device.screen(app);
		assertTrue(bases instanceof Fragment_BasesLegales);
		bases.getView().findViewById(R.id.btn_atras).performClick();
		Device.idle(100);
		assertEquals(promociones, Device.screen(app));

		ShadowActivity started = shadowOf(app);
		started.clearNextStartedActivities();
		promociones.getView().findViewById(R.id.cuponess).performClick();
		Intent cupon = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, cupon.getAction());
		assertTrue(cupon.getDataString().contains("utm_content=cupon-descuento"));
	}
}

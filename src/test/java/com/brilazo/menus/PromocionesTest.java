/*
 * Opens promotions through the parents' sum, follows the legal terms link to its own screen and
 * back to the same fragment instance, then taps the coupon and checks that a view intent is
 * started with the coupon tag in its URL.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class PromocionesTest {

	@Test
	public void promotionsShowTheLegalTermsAndBackThenOpenTheCoupon() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBookSignedIn();
		Pasos.openForParents(app, R.id.btn_promociones);
		Fragment promociones = Device.screen(app);
		assertTrue(promociones instanceof Fragment_Menu_Promociones);

		promociones.getView().findViewById(R.id.imgbaseslegales).performClick();
		Device.idle(100);
		Fragment bases = Device.screen(app);
		assertTrue(bases instanceof Fragment_BasesLegales);
		bases.getView().findViewById(R.id.btn_atras).performClick();
		Device.idle(100);
		// Equality with the saved fragment shows that going back returns the very same instance,
		// not a new one.
		assertEquals(promociones, Device.screen(app));

		ShadowActivity started = shadowOf(app);
		// Earlier starts are cleared so the next started intent is the coupon's.
		started.clearNextStartedActivities();
		promociones.getView().findViewById(R.id.cuponess).performClick();
		Intent cupon = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, cupon.getAction());
		assertTrue(cupon.getDataString().contains("utm_content=cupon-descuento"));
	}
}

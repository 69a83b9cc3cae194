/*
 * Robolectric tests of the tutorial pager and the landing page. A first run pages through the four
 * tutorial pages with the arrow buttons, checking the dot images and which arrows show. It then
 * leaves by login, by register or as guest. A later test reaches the tutorial from the side menu
 * and leaves it by the exit button. The last test logs out and, from the landing page, logs in
 * again or goes on as guest. Every test starts with Device.prepare and drives the activity only by
 * clicks, with Device.idle or Device.settle between steps before each assertion.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;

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
public class TutorialTest {

	@Test
	public void aFirstRunPagesThroughTheTutorialToLogInRegisterOrPlayAsGuest() throws Exception {
		Device.prepare();
		MainActivity app = Device.launch().get();
		Device.idle(3000);
		Device.startVideo(app);
		Device.endVideo(app);
		Device.settle(1000);
		ViewPager pager = app.findViewById(R.id.pager);
		View screen = app.findViewById(R.id.fragment_content);
		int[] dots = {R.id.select1, R.id.select2, R.id.select3, R.id.select4};
		// On page p only dot p shows the selected image, the left arrow shows from page 1 on, and
		// the right arrow shows up to page 2. For example, on page 3 dots 0 to 2 are unselected
		// and the right arrow is hidden. No click is made there, so the pager stays on page 3.
		for (int page = 0; page < 4; page++) {
			assertEquals(page, pager.getCurrentItem());
			for (int dot = 0; dot < 4; dot++) {
				assertEquals(dot == page ? R.drawable.menu_inicio_slider_selected
						: R.drawable.menu_inicio_slider_unselected, Pasos.imageOf(screen, dots[dot]));
			}
			assertEquals(page > 0, app.findViewById(R.id.btn_left).isShown());
			assertEquals(page < 3, app.findViewById(R.id.btn_right).isShown());
			if (page < 3) app.findViewById(R.id.btn_right).performClick();
			Device.settle(1500);
		}
		// Going back one page from the last and forward again checks that both arrows move the
		// pager and ends on page 3. On a first run the exit button stays hidden there, while
		// login, register and guest are offered.
		app.findViewById(R.id.btn_left).performClick();
		Device.settle(1500);
		assertEquals(2, pager.getCurrentItem());
		app.findViewById(R.id.btn_right).performClick();
		Device.settle(1500);
		assertFalse(app.findViewById(R.id.btn_salir).isShown());

		app.findViewById(R.id.img_boton_login).performClick();
		Device.idle(100);
		// The "accesotipo" argument of the form screen is 0 after login and 1 after register, and
		// btn_back returns to the tutorial on its last page.
		assertEquals(0, Device.screen(app).getArguments().getInt("accesotipo"));
		app.findViewById(R.id.btn_back).performClick();
		Device.settle(1500);
		assertEquals(3, ((ViewPager) app.findViewById(R.id.pager)).getCurrentItem());
		app.findViewById(R.id.img_boton_registrarse).performClick();
		Device.idle(100);
		assertEquals(1, Device.screen(app).getArguments().getInt("accesotipo"));
		app.findViewById(R.id.btn_back).performClick();
		Device.settle(1500);
		app.findViewById(R.id.img_boton_invitado).performClick();
		Device.settle(1000);
		// Going on as guest lands on the games menu and stores firstInici as false, the value the
		// other test classes write by hand to skip the tutorial.
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		assertFalse(app.getAppUtils().getSharedPreferences().getBoolean("firstInici", true));
	}

	@Test
	public void theSideMenuInfoOpensTheTutorialWhoseExitButtonReturnsToTheBook() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBook();
		Pasos.turnPages(app, 1);
		app.findViewById(R.id.menu).performClick();
		Device.settle(600);
		app.findViewById(R.id.btn_info).performClick();
		Device.settle(1000);
		assertTrue(Device.screen(app) instanceof Fragment_Tutorial);
		// Three right clicks bring the tutorial from page 0 to page 3. Opened from the menu, that
		// page hides the guest button and offers the exit button instead.
		for (int page = 1; page < 4; page++) {
			app.findViewById(R.id.btn_right).performClick();
			Device.settle(1500);
		}
		assertFalse(app.findViewById(R.id.img_boton_invitado).isShown());
		app.findViewById(R.id.btn_salir).performClick();
		Device.settle(1000);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
	}

	@Test
	public void afterALogoutTheLandingPageLogsInAgainOrGoesOnAsGuest() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBookSignedIn();
		// The email and the preferences are read before the logout, because getUsuari is null
		// afterwards and the login form needs the same account again.
		String email = app.getDataManager().getUsuari().getEmail();
		SharedPreferences prefs = app.getAppUtils().getSharedPreferences();
		logOut(app);
		assertTrue(Device.screen(app) instanceof Fragment_Landing_Page);
		assertNull(app.getDataManager().getUsuari());
		// getBoolean defaults to true here, so this fails both when PrimerHijo is missing and when
		// it is true.
		assertFalse(prefs.getBoolean("PrimerHijo", true));

		app.findViewById(R.id.img_boton_login).performClick();
		Device.settle(600);
		assertEquals(0, Device.screen(app).getArguments().getInt("accesotipo"));
		Pasos.sendForm(app, email, Pasos.PASSWORD);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		assertTrue(app.getDataManager().isRegisteredUser());

		// The second logout checks the guest path as well, which must leave the user not
		// registered and firstInici false.
		logOut(app);
		app.findViewById(R.id.img_boton_invitado).performClick();
		Device.settle(1000);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		assertFalse(prefs.getBoolean("firstInici", true));
		assertFalse(app.getDataManager().isRegisteredUser());
	}

	/** Side menu, the account behind the parents' sum, its logout and the confirmation. */
	private static void logOut(MainActivity app) {
		// The order is fixed: the account screen opened behind the parents' sum holds btn_logout,
		// and the confirmation popup holds btn_popup_aceptar. Each must be on show before its
		// button is looked up.
		Pasos.openForParents(app, R.id.rel_btn_cuenta);
		app.findViewById(R.id.btn_logout).performClick();
		Device.settle(600);
		app.findViewById(R.id.btn_popup_aceptar).performClick();
		Device.settle(1000);
	}
}

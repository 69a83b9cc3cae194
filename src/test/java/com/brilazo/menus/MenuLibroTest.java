/*
 * Drives the book's side menu. Opening slides the content right by the menu's width and hides the
 * menu button. The volume button toggles a saved preference, its icon and the music player's
 * volume, and the home button shuts everything. The second test walks every parents-only entry: a
 * wrong sum keeps the games screen, a right one opens the matching screen and sets
 * RespuestaMenuCorrecta until the menu shuts.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.puleva_libro2.GrandesRetosAplicattion;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class MenuLibroTest {

	@Test
	public void theMenuSlidesOpenAndShutTurnsTheSoundOffAndOnAndAsksAGuestToRegisterForProfiles() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBook();
		Pasos.turnPages(app, 1);
		SharedPreferences prefs = app.getAppUtils().getSharedPreferences();
		View content = app.findViewById(R.id.relcontent);
		View menu = app.findViewById(R.id.relMenu);
		click(app, R.id.menu);
		assertTrue(menu.isShown() && GrandesRetosAplicattion.menuOpen);
		// Open means the content is moved by exactly the menu's width, so the two sit side by
		// side.
		assertEquals(menu.getWidth(), content.getTranslationX(), 0);
		assertFalse(app.findViewById(R.id.menu).isShown());

		ImageView volume = app.findViewById(R.id.btn_volume);
		volume.performClick();
		// Each getBoolean default is the opposite of the expected value, so a missing key fails
		// the check instead of passing by default.
		assertFalse(prefs.getBoolean("volumen", true));
		assertEquals(R.drawable.menu_libro_ic_volumen_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
		// Mute is checked on the music player's left volume: 0 when off, 0.1 once sound is back
		// on.
		assertEquals(0f, shadowOf(music(app)).getLeftVolume(), 0);
		volume.performClick();
		assertTrue(prefs.getBoolean("volumen", false));
		assertEquals(R.drawable.menu_libro_ic_volumen_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
		assertEquals(0.1f, shadowOf(music(app)).getLeftVolume(), 0);

		click(app, R.id.btnhomefront);
		assertFalse(menu.isShown() || GrandesRetosAplicattion.menuOpen);
		assertEquals(0, content.getTranslationX(), 0);
		assertTrue(app.findViewById(R.id.menu).isShown());

		click(app, R.id.menu);
		click(app, R.id.btn_perfiles);
		// A guest who answers the sum right gets a register popup instead of the profiles screen,
		// and the games screen stays underneath.
		Pasos.answerSum(app.findViewById(R.id.relPregunta), true);
		View popup = Pasos.top(app);
		assertNotNull(popup.findViewById(R.id.btn_registrarse));
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		// Leaving the popup and going back must also hide the sum question.
		popup.findViewById(R.id.btn_salir).performClick();
		click(app, R.id.btn_atras);
		assertFalse(app.findViewById(R.id.relPregunta).isShown());
	}

	@Test
	public void theParentsSumGuardsEachParentsScreenAndRefusesAWrongAnswer() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBookSignedIn("Lucía");
		Pasos.turnPages(app, 1);
		SharedPreferences prefs = app.getAppUtils().getSharedPreferences();
		// The three arrays line up by index: the entry button, the screen it opens, and that
		// screen's back button; the account screen uses btn_back while the others use btn_atras.
		int[] entries = {R.id.btn_perfiles, R.id.btn_promociones, R.id.btn_beneficios,
				R.id.btn_biblioteca, R.id.rel_btn_cuenta};
		Class<?>[] screens = {Fragment_Menu_Perfiles.class, Fragment_Menu_Promociones.class,
				Fragment_Menu_BeneficiosNou.class, Fragment_Menu_Biblioteca.class, Fragment_Menu_Cuenta.class};
		int[] backs = {R.id.btn_atras, R.id.btn_atras, R.id.btn_atras, R.id.btn_atras, R.id.btn_back};
		click(app, R.id.menu);
		for (int i = 0; i < entries.length; i++) {
			click(app, entries[i]);
			View question = app.findViewById(R.id.relPregunta);
			TextView text = question.findViewById(R.id.textAlerta);
			assertTrue(question.isShown());
			assertEquals(app.getString(R.string.general_menu_pregunta_numero), text.getText().toString());
			// Only the first entry also tries a wrong answer: the text turns red, shows the
			// upper-cased error, and the screen does not change.
			if (i == 0) {
				Pasos.answerSum(question, false);
				assertEquals(Color.RED, text.getCurrentTextColor());
				assertEquals(app.getString(R.string.general_popup_pregunta_numeroincorrecto).toUpperCase(),
						text.getText().toString());
				assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
			}
			Pasos.answerSum(question, true);
			assertEquals(screens[i], Device.screen(app).getClass());
			// The right answer sets RespuestaMenuCorrecta; going back keeps the menu open, and
			// only the home button clears the flag, as the check after that tap shows.
			assertTrue(prefs.getBoolean("RespuestaMenuCorrecta", false));
			click(app, backs[i]);
			assertTrue(app.findViewById(R.id.relMenu).isShown());
			click(app, R.id.btnhomefront);
			assertFalse(prefs.getBoolean("RespuestaMenuCorrecta", true));
			// The menu is reopened so the next entry starts from the same state.
			click(app, R.id.menu);
		}
	}

	/** A tap on the screen's view, then the clock runs on as frames come. */
	private static void click(MainActivity app, int id) {
		// The id is searched in the current screen fragment's view, not the whole activity, so a
		// missing id there gives a NullPointerException.
		Device.screen(app).getView().findViewById(id).performClick();
		Device.idle(800);
	}

	private static MediaPlayer music(MainActivity app) throws Exception {
		// musicSounds is a private field of MainActivity, so it is read by reflection; renaming
		// that field makes this helper throw NoSuchFieldException.
		Field music = MainActivity.class.getDeclaredField("musicSounds");
		music.setAccessible(true);
		return (MediaPlayer) music.get(app);
	}
}

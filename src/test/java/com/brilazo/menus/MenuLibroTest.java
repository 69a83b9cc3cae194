package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class MenuLibroTest {

	@Test
	public void theMenuSlidesOpenAndShutTurnsTheSoundOffAndOnAndOpensTheOtherBooks() throws Exception {
		MainActivity app = openBook(false);
		SharedPreferences prefs = app.getAppUtils().getSharedPreferences();
		View content = app.findViewById(R.id.relcontent);
		View menu = app.findViewById(R.id.relMenu);
		click(app, R.id.menu);
		assertTrue(menu.isShown() && GrandesRetosAplicattion.menuOpen);
		assertEquals(menu.getWidth(), content.getTranslationX(), 0);
		assertFalse(app.findViewById(R.id.menu).isShown());

		ImageView volume = app.findViewById(R.id.btn_volume);
		volume.performClick();
		assertFalse(prefs.getBoolean("volumen", true));
		assertEquals(R.drawable.menu_libro_ic_volumen_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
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
		answer(app, true);
		ViewGroup all = app.findViewById(R.id.relTotalApp);
		assertNotNull(all.getChildAt(all.getChildCount() - 1).findViewById(R.id.btn_registrarse));
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		all.getChildAt(all.getChildCount() - 1).findViewById(R.id.btn_salir).performClick();
		click(app, R.id.btn_atras);
		assertFalse(app.findViewById(R.id.relPregunta).isShown());
		click(app, R.id.relbtnjuegomain);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Libros);
	}

	@Test
	public void theParentsSumGuardsEachParentsScreenAndRefusesAWrongAnswer() throws Exception {
		MainActivity app = openBook(true);
		SharedPreferences prefs = app.getAppUtils().getSharedPreferences();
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
			if (i == 0) {
				answer(app, false);
				assertEquals(Color.RED, text.getCurrentTextColor());
				assertEquals(app.getString(R.string.general_popup_pregunta_numeroincorrecto).toUpperCase(),
						text.getText().toString());
				assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
			}
			answer(app, true);
			assertEquals(screens[i], Device.screen(app).getClass());
			assertTrue(prefs.getBoolean("RespuestaMenuCorrecta", false));
			click(app, backs[i]);
			assertTrue(app.findViewById(R.id.relMenu).isShown());
			click(app, R.id.btnhomefront);
			assertFalse(prefs.getBoolean("RespuestaMenuCorrecta", true));
			click(app, R.id.menu);
		}
	}

	/** The home book at its first game page, for a guest or for an account with a child. */
	private static MainActivity openBook(boolean account) throws Exception {
		Device.prepare();
		MainActivity app = Device.launch().get();
		app.getAppUtils().getSharedPreferences().edit().putBoolean("firstInici", false).commit();
		if (account) {
			String email = "rosa" + System.nanoTime() + "@correo.es";
			Device.server.addChild(Device.server.addUser("Rosa", email, "clave123"), "Lucía", "M",
					"2014-03-02T00:00:00", null);
			app.getWebServices().loginTask(email, "clave123");
			app.getWebServices().getMyUser("clave123");
		}
		Device.settle(3500);
		View swipe = app.findViewById(R.id.relswipe);
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 400, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 300, 400, 0));
		Device.settle(1500);
		return app;
	}

	/** A tap on the screen's view, then the clock runs on in short steps as frames come. */
	private static void click(MainActivity app, int id) {
		Device.screen(app).getView().findViewById(id).performClick();
		for (int t = 0; t < 800; t += 50) Device.idle(50);
	}

	/** Types the sum shown in the menu's question, or a wrong one, and presses Done. */
	private static void answer(MainActivity app, boolean right) {
		View question = app.findViewById(R.id.relPregunta);
		int sum = Integer.parseInt(((TextView) question.findViewById(R.id.numero1)).getText().toString())
				+ Integer.parseInt(((TextView) question.findViewById(R.id.numero2)).getText().toString());
		EditText field = question.findViewById(R.id.editnumero);
		field.setText("" + (right ? sum : sum + 1));
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		for (int t = 0; t < 800; t += 50) Device.idle(50);
	}

	private static MediaPlayer music(MainActivity app) throws Exception {
		Field music = MainActivity.class.getDeclaredField("musicSounds");
		music.setAccessible(true);
		return (MediaPlayer) music.get(app);
	}
}

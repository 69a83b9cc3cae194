package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilazo.puleva_libro2.Juego1.Juego1_MaletaIntro;
import com.brilazo.puleva_libro2.Juego2.Juego2_Album;
import com.brilazo.puleva_libro2.Juego3.Juego3_Telasabes;
import com.brilazo.puleva_libro2.Juego4.Juego4_Acrear;
import com.brilazo.puleva_libro2.Juego5.Juego5_Principal;
import com.brilazo.puleva_libro2.Juego6.Juego6_SinMiedos;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.sounds.SoundManagerFfx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class LibroTest {

	@Test
	public void swipesTurnThePagesBothWaysWithTheBooksFramesAndPageSound() throws Exception {
		MainActivity app = openBook();
		SharedPreferences prefs = app.getAppUtils().getSharedPreferences();
		Set<Bitmap> seen = turn(app, true);
		assertEquals(1, prefs.getInt("indexJuego", -1));
		assertTrue(played(app, R.raw.pasar_pagina2));
		assertFalse(seen.isEmpty());
		assertTrue(frames(app, app.getListLibroOpen()).containsAll(seen));
		assertFalse(app.findViewById(R.id.relseleccionperfiles).isShown());
		assertTrue(app.findViewById(R.id.menu).isShown());
		for (int page = 2; page <= 7; page++) {
			seen = turn(app, true);
			assertEquals(page, prefs.getInt("indexJuego", -1));
		}
		assertTrue(frames(app, app.getListLibroClose()).containsAll(seen));
		assertFalse(app.findViewById(R.id.btn_inteligencias).isShown());
		turn(app, true);
		assertEquals(7, prefs.getInt("indexJuego", -1));
		for (int page = 6; page >= 0; page--) {
			seen = turn(app, false);
			assertEquals(page, prefs.getInt("indexJuego", -1));
		}
		assertTrue(frames(app, app.getListLibroOpen()).containsAll(seen));
		assertTrue(app.findViewById(R.id.relseleccionperfiles).isShown());
		assertTrue(app.findViewById(R.id.intro).isShown());
	}

	@Test
	public void aTapOnEachGamePageOpensItsGameAfterAWarningWhenTheSoundIsLow() throws Exception {
		MainActivity app = openBook();
		tap(app);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		turn(app, true);
		tap(app);
		assertEquals(app.getString(R.string.popup_sonido_required).toUpperCase(),
				((TextView) top(app).findViewById(R.id.textAlerta)).getText().toString());
		top(app).findViewById(R.id.btn_ok).performClick();
		run(100);
		assertTrue(Device.screen(app) instanceof Juego1_MaletaIntro);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

		Class<?>[] games = {Juego2_Album.class, Juego6_SinMiedos.class, Juego3_Telasabes.class,
				Juego5_Principal.class, Juego4_Acrear.class};
		for (Class<?> game : games) {
			backToBook(app);
			turn(app, true);
			tap(app);
			assertEquals(game, Device.screen(app).getClass());
		}
		backToBook(app);
		turn(app, true);
		tap(app);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
	}

	@Test
	public void theCoverStripChoosesAChildAndTheGamePagesOpenItsTrophiesAndTheParentsReport() throws Exception {
		MainActivity app = openBook(true, "Lucía", "Pablo", "Marta", "Hugo", "Sara");
		LinearLayout strip = app.findViewById(R.id.inflatePerfiles);
		View left = app.findViewById(R.id.btn_left_perfiles);
		View right = app.findViewById(R.id.btn_right_perfiles);
		assertEquals(5, strip.getChildCount());
		assertFalse(left.isShown());
		strip.getChildAt(2).performClick();
		assertEquals("Marta", app.getDataManager().getPerfilSelected().getTx_nombre_hijo());
		assertEquals(R.drawable.menu_perfiles_editar_radio_button_selected, image(strip.getChildAt(2), R.id.imageselected));
		assertEquals(R.drawable.menu_perfiles_editar_radio_button_normal, image(strip.getChildAt(0), R.id.imageselected));
		HorizontalScrollView scroll = app.findViewById(R.id.scrollPerfiles);
		int width = strip.getChildAt(0).getWidth();
		for (int step = 1; step <= 2; step++) {
			right.performClick();
			run(500);
			draw(app);
			assertEquals(step * width, scroll.getScrollX());
			assertTrue(left.isShown());
		}
		assertFalse(right.isShown());
		left.performClick();
		run(500);
		draw(app);
		assertEquals(width, scroll.getScrollX());
		assertTrue(right.isShown());

		turn(app, true);
		assertTrue(app.findViewById(R.id.trofeos).isShown());
		app.findViewById(R.id.trofeos).performClick();
		run(500);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Trofeos);
		backToBook(app);
		app.findViewById(R.id.btn_inteligencias).performClick();
		assertTrue(top(app).findViewById(R.id.rel5inteligencias).isShown());
		assertFalse(top(app).findViewById(R.id.rel6inteligencias).isShown());
		top(app).findViewById(R.id.btn_progresso).performClick();
		View question = top(app);
		EditText answer = question.findViewById(R.id.editnumero);
		int sum = number(question, R.id.numero1) + number(question, R.id.numero2);
		answer.setText("" + (sum + 1));
		question.findViewById(R.id.btn_progresso).performClick();
		assertEquals(app.getString(R.string.general_popup_pregunta_numeroincorrecto).toUpperCase(),
				((TextView) question.findViewById(R.id.textAlerta)).getText().toString());
		assertSame(question, top(app));
		answer.setText("" + sum);
		answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
		run(500);
		assertNull(top(app));
		assertTrue(Device.screen(app) instanceof Fragment_Menu_BeneficiosNou);
	}

	@Test
	public void aNewProfileOpensTheEditorForAnAccountAndTheRegistrationForAGuest() throws Exception {
		MainActivity app = openBook();
		LinearLayout strip = app.findViewById(R.id.inflatePerfiles);
		strip.getChildAt(0).performClick();
		assertNotNull(top(app).findViewById(R.id.btn_registrarse));
		top(app).findViewById(R.id.btn_salir).performClick();
		assertNull(top(app));
		turn(app, true);
		assertFalse(app.findViewById(R.id.trofeos).isShown());
		app.findViewById(R.id.btn_inteligencias).performClick();
		top(app).findViewById(R.id.btn_progresso).performClick();
		top(app).findViewById(R.id.btn_registrarse).performClick();
		run(500);
		assertEquals(1, Device.screen(app).getArguments().getInt("accesotipo"));

		app = openBook(true);
		((LinearLayout) app.findViewById(R.id.inflatePerfiles)).getChildAt(0).performClick();
		run(500);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Perfiles_Editar2);
	}

	@Test
	public void theHandShowsHowToTurnAndTapDimmingTheBookOnlyTheFirstTime() throws Exception {
		MainActivity app = openBook();
		View hint = app.findViewById(R.id.reltotalmano);
		assertTrue(hint.isShown() && hint.isClickable());
		assertEquals(R.drawable.txt_desliza_libro, image(hint, R.id.textmano));
		assertTrue(app.getAppUtils().getSharedPreferences().getBoolean("mano1", false));
		run(6000);
		assertTrue(hint.isShown());
		assertFalse(hint.isClickable() || hint.findViewById(R.id.textmano).isShown());

		turn(app, true);
		assertTrue(hint.isClickable());
		assertEquals(R.drawable.txt_desliza_juego, image(hint, R.id.textmano));
		run(5500);
		assertEquals(R.drawable.txt_toca, image(hint, R.id.textmano));
		assertTrue(hint.findViewById(R.id.aro).isShown());
		run(3500);
		assertTrue(hint.isShown());
		assertFalse(hint.isClickable() || hint.findViewById(R.id.textmano).isShown());
	}

	@Test
	public void otherAppsShowOnceAfterTheFirstChild() throws Exception {
		Device.prepare();
		MainActivity app = Device.launch().get();
		SharedPreferences prefs = app.getAppUtils().getSharedPreferences();
		prefs.edit().putBoolean("firstInici", false).putBoolean("PrimerHijo", true).commit();
		Device.settle(3500);
		View popup = top(app);
		assertTrue(prefs.getBoolean("PrimerHijoShowPopup", false));
		popup.findViewById(R.id.relbtnapp1).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("grandesretos1"));
		popup.findViewById(R.id.btn_salir).performClick();
		assertNull(top(app));

		app = Device.launch().get();
		Device.settle(3500);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		assertNull(top(app));
	}

	@Test
	public void aGuestIsAskedToRegisterAfterTenMinutesAndAMaxiRetoComesAfterTwenty() throws Exception {
		MainActivity app = openBook();
		turn(app, true);
		Device.idle(10 * 60 * 1000);
		assertNull(top(app));
		Device.idle(10 * 60 * 1000);
		run(100);
		TextView reto = top(app).findViewById(R.id.textAlerta);
		int index = Arrays.asList(app.getResources().getStringArray(R.array.libro1_maxiretos)).stream()
				.map(String::toUpperCase).collect(Collectors.toList()).indexOf(reto.getText().toString());
		Field voiceField = MainActivity.class.getDeclaredField("speachRetos");
		voiceField.setAccessible(true);
		MediaPlayer voice = (MediaPlayer) voiceField.get(app);
		int clip = app.getResources().getIdentifier("locucion_puleva2_maxireto" + (index + 1), "raw", app.getPackageName());
		assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + clip),
				shadowOf(voice).getDataSource());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
		top(app).findViewById(R.id.btn_ok).performClick();
		assertNull(top(app));

		turn(app, false);
		app.findViewById(R.id.intro).performClick();
		run(100);
		Device.startVideo(app);
		Device.endVideo(app);
		run(1000);
		View popup = top(app);
		popup.findViewById(R.id.btn_registrarse).performClick();
		run(500);
		assertEquals(1, Device.screen(app).getArguments().getInt("accesotipo"));
	}

	@Test
	public void backTwiceInQuickSuccessionAsksBeforeLeaving() throws Exception {
		MainActivity app = openBook();
		back(app);
		run(400);
		back(app);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back(app);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.general_grandesretos_salir),
				shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(100);
		assertFalse(question.isShowing() || app.isFinishing());
		back(app);
		back(app);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		assertTrue(app.isFinishing());
	}

	private static MainActivity openBook() throws Exception {
		return openBook(false);
	}

	/** The app on its home book, for a guest or signed in (as the login stores it) with children. */
	private static MainActivity openBook(boolean account, String... children) throws Exception {
		Device.prepare();
		MainActivity app = Device.launch().get();
		app.getAppUtils().getSharedPreferences().edit().putBoolean("firstInici", false).commit();
		if (account) {
			String email = "ana" + System.nanoTime() + "@correo.es";
			int user = Device.server.addUser("Ana", email, "clave123");
			for (String child : children) Device.server.addChild(user, child, "M", "2014-03-02T00:00:00", null);
			app.getWebServices().loginTask(email, "clave123");
			app.getWebServices().getMyUser("clave123");
		}
		Device.settle(3500);
		return app;
	}

	/** Runs the clock in short steps, as the screen's frames would. */
	private static void run(long ms) {
		for (long t = 0; t < ms; t += 50) Device.idle(50);
	}

	private static void touch(MainActivity app, float from, float to) {
		View swipe = app.findViewById(R.id.relswipe);
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 400, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, to, 400, 0));
	}

	/** The popup over the screen, if any. */
	private static View top(MainActivity app) {
		ViewGroup all = app.findViewById(R.id.relTotalApp);
		return all.getChildCount() > 1 ? all.getChildAt(all.getChildCount() - 1) : null;
	}

	/** The screen shows a frame (a smooth scroll moves on as it is drawn). */
	private static void draw(MainActivity app) {
		View root = app.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static int image(View in, int id) {
		return shadowOf(((ImageView) in.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int number(View in, int id) {
		return Integer.parseInt(((TextView) in.findViewById(id)).getText().toString());
	}

	private static void back(MainActivity app) {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void tap(MainActivity app) {
		touch(app, 640, 645);
		run(100);
	}

	/** Swipes a page on (finger to the left) or back, and returns the book frames shown meanwhile. */
	private static Set<Bitmap> turn(MainActivity app, boolean on) throws Exception {
		ImageView book = app.findViewById(R.id.libro);
		Drawable before = book.getDrawable();
		touch(app, on ? 900 : 300, on ? 300 : 900);
		Set<Bitmap> seen = new HashSet<>();
		for (int i = 0; i < 14; i++) {
			Thread.sleep(80);
			Device.idle(80);
			if (book.getDrawable() != before) {
				seen.add(((BitmapDrawable) book.getDrawable()).getBitmap());
			}
		}
		run(400);
		return seen;
	}

	private static Set<Bitmap> frames(MainActivity app, int[] ids) {
		Set<Bitmap> frames = new HashSet<>();
		for (int id : ids) frames.add(app.getmMemoryCache().get(String.valueOf(id)));
		return frames;
	}

	/** The book's sound pool loads the clip as a device does, then tells whether it played. */
	private static boolean played(MainActivity app, int sound) throws Exception {
		Field fx = Fragment_Menu_Juegos.class.getDeclaredField("fxSounds");
		fx.setAccessible(true);
		Field pool = SoundManagerFfx.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		SoundPool sounds = (SoundPool) pool.get(fx.get(Device.screen(app)));
		shadowOf(sounds).notifyResourceLoaded(sound, true);
		return shadowOf(sounds).wasResourcePlayed(sound);
	}

	/** The book again, at the page it was left on, as a game's end opens it. */
	private static void backToBook(MainActivity app) {
		app.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commitNow();
		run(1000);
	}
}

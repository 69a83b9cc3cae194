/*
 * Tests the book screen from which the games open. Swipes turn pages between 0, the cover, and 7,
 * storing the page as indexJuego and animating the turn with bitmap frames from the activity's
 * cache. A tap on a game page opens that page's game, while on the cover or page 7 the book stays.
 * The tests also check the cover's child strip, the trophies and the parents' report, the hand
 * hints, the other-apps popup, the timed challenge, the intro replay and the back key. The helpers
 * at the end simulate swipes, taps, key presses and frame draws.
 */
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
import android.view.KeyEvent;
import android.view.View;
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
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class LibroTest {

	@Test
	public void swipesTurnThePagesBothWaysWithTheBooksFramesAndPageSound() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBook();
		SharedPreferences prefs = app.getAppUtils().getSharedPreferences();
		// A forward turn from the cover moves to page 1, plays the page sound and draws its frames
		// from the opening set.
		Set<Bitmap> seen = turn(app, true);
		assertEquals(1, prefs.getInt("indexJuego", -1));
		assertTrue(played(app, R.raw.pasar_pagina2));
		assertFalse(seen.isEmpty());
		assertTrue(frames(app, app.getListLibroOpen()).containsAll(seen));
		// Past the cover the child strip hides and the side menu shows.
		assertFalse(app.findViewById(R.id.relseleccionperfiles).isShown());
		assertTrue(app.findViewById(R.id.menu).isShown());
		for (int page = 2; page <= 7; page++) {
			seen = turn(app, true);
			assertEquals(page, prefs.getInt("indexJuego", -1));
		}
		// The turn onto page 7 draws from the closing frames, and that page hides the parents'
		// report button.
		assertTrue(frames(app, app.getListLibroClose()).containsAll(seen));
		assertFalse(app.findViewById(R.id.btn_inteligencias).isShown());
		// A further forward swipe keeps the index at 7, the last page.
		turn(app, true);
		assertEquals(7, prefs.getInt("indexJuego", -1));
		// Seven backward swipes go through 6 down to 0. The last one uses the opening frames
		// again, and the cover shows the child strip and the intro button.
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
		Device.prepare();
		MainActivity app = Pasos.openBook();
		// On the cover a tap leaves the book screen in place.
		tap(app);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// At volume 4 the tap shows a sound warning before the game opens; at 5, set below, the
		// games open at once.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		Pasos.turnPages(app, 1);
		tap(app);
		assertEquals(app.getString(R.string.popup_sonido_required).toUpperCase(),
				((TextView) Pasos.top(app).findViewById(R.id.textAlerta)).getText().toString());
		Pasos.top(app).findViewById(R.id.btn_ok).performClick();
		Device.idle(100);
		assertTrue(Device.screen(app) instanceof Juego1_MaletaIntro);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

		// Pages 2 to 6 open these games in this order, and page 7 opens none.
		Class<?>[] games = {Juego2_Album.class, Juego6_SinMiedos.class, Juego3_Telasabes.class,
				Juego5_Principal.class, Juego4_Acrear.class};
		for (Class<?> game : games) {
			backToBook(app);
			Pasos.turnPages(app, 1);
			tap(app);
			assertEquals(game, Device.screen(app).getClass());
		}
		backToBook(app);
		Pasos.turnPages(app, 1);
		tap(app);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
	}

	@Test
	public void theCoverStripChoosesAChildAndTheGamePagesShowItsTrophiesAndOpenTheParentsReport() throws Exception {
		Device.prepare();
		// With five children, two right steps of one child's width reach the end of the strip,
		// where the right arrow hides.
		MainActivity app = Pasos.openBookSignedIn("Lucía", "Pablo", "Marta", "Hugo", "Sara");
		LinearLayout strip = app.findViewById(R.id.inflatePerfiles);
		View left = app.findViewById(R.id.btn_left_perfiles);
		View right = app.findViewById(R.id.btn_right_perfiles);
		assertEquals(5, strip.getChildCount());
		assertFalse(left.isShown());
		// Choosing the third child selects it and gives it the selected radio image, while the
		// others keep the normal image.
		strip.getChildAt(2).performClick();
		assertEquals("Marta", app.getDataManager().getPerfilSelected().getTx_nombre_hijo());
		assertEquals(R.drawable.menu_perfiles_editar_radio_button_selected, Pasos.imageOf(strip.getChildAt(2), R.id.imageselected));
		assertEquals(R.drawable.menu_perfiles_editar_radio_button_normal, Pasos.imageOf(strip.getChildAt(0), R.id.imageselected));
		HorizontalScrollView scroll = app.findViewById(R.id.scrollPerfiles);
		int width = strip.getChildAt(0).getWidth();
		for (int step = 1; step <= 2; step++) {
			right.performClick();
			Device.idle(500);
			// The smooth scroll moves on as frames are drawn, so a frame is drawn before scrollX
			// is read.
			draw(app);
			assertEquals(step * width, scroll.getScrollX());
			assertTrue(left.isShown());
		}
		assertFalse(right.isShown());
		left.performClick();
		Device.idle(500);
		draw(app);
		assertEquals(width, scroll.getScrollX());
		assertTrue(right.isShown());

		Pasos.turnPages(app, 1);
		// A signed-in child's trophies show on game pages; for a guest they stay hidden, as the
		// next test checks.
		assertTrue(app.findViewById(R.id.trofeos).isShown());
		app.findViewById(R.id.btn_inteligencias).performClick();
		assertTrue(Pasos.top(app).findViewById(R.id.rel5inteligencias).isShown());
		assertFalse(Pasos.top(app).findViewById(R.id.rel6inteligencias).isShown());
		// The progress button asks a sum before the report opens. A wrong answer keeps the same
		// popup with an error, and a right one closes it and opens the report screen.
		Pasos.top(app).findViewById(R.id.btn_progresso).performClick();
		View question = Pasos.top(app);
		Pasos.typeSum(question, false);
		question.findViewById(R.id.btn_progresso).performClick();
		assertEquals(app.getString(R.string.general_popup_pregunta_numeroincorrecto).toUpperCase(),
				((TextView) question.findViewById(R.id.textAlerta)).getText().toString());
		assertSame(question, Pasos.top(app));
		Pasos.answerSum(question, true);
		assertNull(Pasos.top(app));
		assertTrue(Device.screen(app) instanceof Fragment_Menu_BeneficiosNou);
	}

	@Test
	public void aGuestIsAskedToRegisterForANewProfileAndForTheParentsReport() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBook();
		LinearLayout strip = app.findViewById(R.id.inflatePerfiles);
		// A guest tapping the first strip entry gets a register popup instead of a new profile.
		strip.getChildAt(0).performClick();
		assertNotNull(Pasos.top(app).findViewById(R.id.btn_registrarse));
		Pasos.top(app).findViewById(R.id.btn_salir).performClick();
		assertNull(Pasos.top(app));
		Pasos.turnPages(app, 1);
		assertFalse(app.findViewById(R.id.trofeos).isShown());
		app.findViewById(R.id.btn_inteligencias).performClick();
		Pasos.top(app).findViewById(R.id.btn_progresso).performClick();
		Pasos.top(app).findViewById(R.id.btn_registrarse).performClick();
		Device.idle(500);
		// The screen opened to register receives accesotipo 1 in its arguments.
		assertEquals(1, Device.screen(app).getArguments().getInt("accesotipo"));
	}

	@Test
	public void theHandShowsHowToTurnAndTapDimmingTheBookOnlyTheFirstTime() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBook();
		View hint = app.findViewById(R.id.reltotalmano);
		// The first hint covers the book and catches taps, and its seen flag mano1 is stored at
		// once.
		assertTrue(hint.isShown() && hint.isClickable());
		assertEquals(R.drawable.txt_desliza_libro, Pasos.imageOf(hint, R.id.textmano));
		assertTrue(app.getAppUtils().getSharedPreferences().getBoolean("mano1", false));
		// After six seconds the hint stays but stops catching taps, and its text hides.
		Device.idle(6000);
		assertTrue(hint.isShown());
		assertFalse(hint.isClickable() || hint.findViewById(R.id.textmano).isShown());

		// The first turn to a game page brings a second hint: first swipe, then after about 5.5 s
		// tap, with a ring.
		Pasos.turnPages(app, 1);
		assertTrue(hint.isClickable());
		assertEquals(R.drawable.txt_desliza_juego, Pasos.imageOf(hint, R.id.textmano));
		Device.idle(5500);
		assertEquals(R.drawable.txt_toca, Pasos.imageOf(hint, R.id.textmano));
		assertTrue(hint.findViewById(R.id.aro).isShown());
		Device.idle(3500);
		assertTrue(hint.isShown());
		assertFalse(hint.isClickable() || hint.findViewById(R.id.textmano).isShown());
	}

	@Test
	public void otherAppsShowOnceAfterTheFirstChild() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.launch();
		SharedPreferences prefs = Pasos.prefs();
		// PrimerHijo is set before the wait, as when a first child has been added; after 3.5 s the
		// popup shows and marks PrimerHijoShowPopup.
		prefs.edit().putBoolean("PrimerHijo", true).commit();
		Device.settle(3500);
		View popup = Pasos.top(app);
		assertTrue(prefs.getBoolean("PrimerHijoShowPopup", false));
		popup.findViewById(R.id.relbtnapp1).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("grandesretos1"));
		popup.findViewById(R.id.btn_salir).performClick();
		assertNull(Pasos.top(app));

		// A second launch with the flag already set shows no popup, so it appears once only.
		app = Device.launch().get();
		Device.settle(3500);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		assertNull(Pasos.top(app));
	}

	@Test
	public void aMaxiRetoComesAfterTwentyMinutesAndTheIntroReplayedFromTheCoverAsksAGuestToRegister() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBook();
		Pasos.turnPages(app, 1);
		// Ten idle minutes on a game page bring no challenge; it comes just past twenty minutes.
		Device.idle(10 * 60 * 1000);
		assertNull(Pasos.top(app));
		Device.idle(10 * 60 * 1000 + 100);
		TextView reto = Pasos.top(app).findViewById(R.id.textAlerta);
		// The alert shows the challenge upper-cased, so the array is upper-cased too to find its
		// index, and index + 1 names the voice clip.
		int index = Arrays.asList(app.getResources().getStringArray(R.array.libro1_maxiretos)).stream()
				.map(String::toUpperCase).collect(Collectors.toList()).indexOf(reto.getText().toString());
		// The voice player is a private field, so it is read by reflection to check what it
		// played.
		Field voiceField = MainActivity.class.getDeclaredField("speachRetos");
		voiceField.setAccessible(true);
		MediaPlayer voice = (MediaPlayer) voiceField.get(app);
		int clip = app.getResources().getIdentifier("locucion_puleva2_maxireto" + (index + 1), "raw", app.getPackageName());
		assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + clip),
				shadowOf(voice).getDataSource());
		// END is the player's state after release, so the clip's player has been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
		Pasos.top(app).findViewById(R.id.btn_ok).performClick();
		assertNull(Pasos.top(app));

		// The intro replayed from the cover's button returns to the book, which asks a guest to register.
		turn(app, false);
		app.findViewById(R.id.intro).performClick();
		Device.idle(100);
		assertTrue(Device.screen(app) instanceof Fragment_Splash);
		// The splash image stays hidden while the video runs, and the skip text shows once the
		// video starts.
		assertFalse(app.findViewById(R.id.splash).isShown());
		Device.startVideo(app);
		assertTrue(app.findViewById(R.id.txt_saltarvideo).isShown());
		Device.endVideo(app);
		Device.idle(100);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
		// Once the video ends, the forced-video flag is cleared; about a second later a guest gets
		// the register popup.
		assertFalse(app.isForceVideo());
		Device.idle(900);
		Pasos.top(app).findViewById(R.id.btn_registrarse).performClick();
		Device.idle(500);
		assertEquals(1, Device.screen(app).getArguments().getInt("accesotipo"));
	}

	@Test
	public void backTwiceInQuickSuccessionAsksBeforeLeaving() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBook();
		// Two backs 400 ms apart ask nothing; a third right after the second opens the leave
		// question.
		back(app);
		Device.idle(400);
		back(app);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back(app);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.general_grandesretos_salir),
				shadowOf(question).getMessage().toString());
		// The negative button keeps the app open, while two quick backs and the positive button
		// finish it.
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle(100);
		assertFalse(question.isShowing() || app.isFinishing());
		back(app);
		back(app);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle(100);
		assertTrue(app.isFinishing());
	}

	/** The screen shows a frame (a smooth scroll moves on as it is drawn). */
	private static void draw(MainActivity app) {
		app.getWindow().getDecorView().draw(new Canvas());
	}

	private static void back(MainActivity app) {
		// Both down and up are sent, as for a real key press.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void tap(MainActivity app) {
		// Equal start and end points make the swipe a tap at the screen's middle.
		Pasos.swipe(app, 640, 640);
		Device.idle(100);
	}

	/** Swipes a page on (finger to the left) or back, and returns the book frames shown meanwhile. */
	private static Set<Bitmap> turn(MainActivity app, boolean on) throws Exception {
		ImageView book = app.findViewById(R.id.libro);
		Drawable before = book.getDrawable();
		// A finger moving from 900 to 300 turns forward, and one moving from 300 to 900 turns
		// back.
		Pasos.swipe(app, on ? 900 : 300, on ? 300 : 900);
		Set<Bitmap> seen = new HashSet<>();
		// Fourteen steps of an 80 ms sleep plus 80 ms of idling cover about 1.1 s, collecting
		// every drawable that differs from the one before the swipe. The final idle lets the turn
		// finish.
		for (int i = 0; i < 14; i++) {
			Thread.sleep(80);
			Device.idle(80);
			if (book.getDrawable() != before) {
				seen.add(((BitmapDrawable) book.getDrawable()).getBitmap());
			}
		}
		Device.idle(400);
		return seen;
	}

	private static Set<Bitmap> frames(MainActivity app, int[] ids) {
		Set<Bitmap> frames = new HashSet<>();
		// Frames come from the activity's memory cache under the resource id as a string, so the
		// set compares the very bitmaps the book shows.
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
		// The clip is marked loaded first, as on a device, before the shadow pool is asked whether
		// it played.
		shadowOf(sounds).notifyResourceLoaded(sound, true);
		return shadowOf(sounds).wasResourcePlayed(sound);
	}

	/** The book again, at the page it was left on, as a game's end opens it. */
	private static void backToBook(MainActivity app) {
		// commitNow puts the new book screen in place before the wait, and it reopens at the
		// stored page.
		app.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commitNow();
		Device.idle(1000);
	}
}

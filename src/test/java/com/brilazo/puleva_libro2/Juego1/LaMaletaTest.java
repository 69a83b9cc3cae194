/*
 * Robolectric tests of the suitcase game opened from page 1 of the book. The first test plays the
 * game to the end. Two objects are refused with an error glow, then the four pairs are packed in
 * the order the game unlocks them and the three series are picked, and finally the end screen and
 * the child's stored result are checked. The second test pauses and resumes the activity to show
 * that the countdown SeekBar stops while away. Helpers look views up in the current screen's view,
 * read the score text and compare the bitmap an ImageView shows with a drawable.
 */
package com.brilazo.puleva_libro2.Juego1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class LaMaletaTest {

	/**
	 * The activity under test, set by each test before find, score or assertShows are called.
	 */
	private MainActivity app;

	@Test
	public void aChildPacksTheSuitcaseFromBookPageOneAndTheEndScreenRecordsIt() throws Exception {
		Device.prepare();
		Pasos.storeUserWithChild();
		app = Pasos.openBook();
		Pasos.openGame(app, 1);
		assertTrue(Device.screen(app) instanceof Juego1_MaletaIntro);
		Device.idle(1100);
		assertTrue(Device.screen(app) instanceof Juego1_LaMaleta);
		Device.idle(2500);

		// The socks and a skate, not yet unlocked: refused with the error glow.
		ImageView sock = find(R.id.obj_calcetin_01);
		sock.performClick();
		find(R.id.obj_patin_01).performClick();
		// The error glow lasts a short while: 600 ms later the sock shows its plain image again.
		assertShows(R.drawable.juego1_obj_calcetin_01_glow_error, sock);
		Device.idle(600);
		assertShows(R.drawable.juego1_obj_calcetin_01, sock);

		// The four pairs, each unlocked by the voice after the one before.
		int[] pairs = {R.id.obj_calcetin_01, R.id.obj_calcetin_02, R.id.obj_patin_01, R.id.obj_patin_02,
				R.id.obj_walkie_01, R.id.obj_walkie_02, R.id.obj_reloj_01, R.id.obj_reloj_02};
		// Each pair is clicked in turn, and each is followed by 3500 ms so that the next pair can
		// unlock. Half a second after the first pair, the sock must already be more than 20 px up
		// and more than 20 px to the right.
		for (int i = 0; i < pairs.length; i += 2) {
			find(pairs[i]).performClick();
			find(pairs[i + 1]).performClick();
			if (i == 0) {
				Device.idle(500);
				assertTrue("rises on its curve", sock.getTranslationY() < -20 && sock.getTranslationX() > 20);
			}
			Device.idle(3500);
		}
		// Once packed, the sock is gone. Its translated bottom-right corner, one pixel in, must
		// lie inside the suitcase's hit rect.
		assertEquals(View.GONE, sock.getVisibility());
		Rect suitcase = new Rect();
		find(R.id.maleta).getHitRect(suitcase);
		assertTrue("lands in the suitcase", suitcase.contains((int) (sock.getRight() + sock.getTranslationX()) - 1,
				(int) (sock.getBottom() + sock.getTranslationY()) - 1));
		assertEquals("60", score());
		Device.idle(3500);

		// The three series: a wrong pick glows red, the odd one out sends the others away.
		find(R.id.obj_bufanda_glow).performClick();
		assertShows(R.drawable.juego1_obj_bufanda_glow_error, find(R.id.obj_bufanda_glow));
		Device.idle(600);
		find(R.id.obj_sarten_glow).performClick();
		Device.idle(4500);
		find(R.id.obj_camara_glow).performClick();
		Device.idle(4500);
		// After the wrong scarf pick and two right picks the score goes from 60 to 90, so the
		// wrong pick cost nothing.
		assertEquals("90", score());
		find(R.id.obj_libro_glow).performClick();
		Device.idle(2000);

		// The recorded total must lie from 105 to 130 and equal what hasResultJoc returns for
		// today at midnight, in yyyy-MM-dd'T'00:00:00 form, with 0 as its second argument.
		int total = Pasos.assertFirstPlayRecorded(app, 1);
		assertTrue(Device.screen(app).getArguments().getBoolean("finishCorrecto"));
		assertTrue(total >= 105 && total <= 130);
		String today = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.getDefault()).format(new Date());
		assertEquals(total, app.getDataManager().getPerfilSelected().hasResultJoc(today, 0));
	}

	@Test
	public void theClockStandsStillWhileTheAppIsAwayAndGoesOnOnReturn() throws Exception {
		Device.prepare();
		Pasos.prefs().edit().putBoolean("firstInici", false).commit();
		ActivityController<MainActivity> device = Device.launch();
		app = device.get();
		Device.settle(3500);
		Pasos.openGame(app, 1);
		Device.idle(3600);
		SeekBar clock = (SeekBar) Device.screen(app).getView().findViewById(R.id.countertime);

		// Real sleeps between the idles let wall-clock time pass as well as looper time. Across
		// 1.5 s while paused the progress stays the same, and within half a second after resume it
		// moves on.
		device.pause();
		Device.idle(100);
		int away = clock.getProgress();
		Thread.sleep(1500);
		Device.idle(100);
		assertEquals(away, clock.getProgress());
		device.resume();
		Thread.sleep(500);
		Device.idle(100);
		assertTrue(clock.getProgress() > away);
	}

	private ImageView find(int id) {
		return (ImageView) Device.screen(app).getView().findViewById(id);
	}

	private String score() {
		return ((OutlineTextView) Device.screen(app).getView().findViewById(R.id.aciertos)).getText();
	}

	/**
	 * Bitmap.sameAs compares pixels, so two separate BitmapDrawable instances of the same drawable
	 * match. A drawable that is not a BitmapDrawable throws ClassCastException.
	 */
	private void assertShows(int drawable, ImageView view) {
		assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap()
				.sameAs(((BitmapDrawable) app.getDrawable(drawable)).getBitmap()));
	}
}

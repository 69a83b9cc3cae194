/*
 * Robolectric tests of the prompts shown as the app starts: the rating popup, counted by day in
 * the preferences, and the share offer, counted by starts. Each test first calls prepare to grant
 * storage and skip the tutorial. start() then relaunches the activity, tearing down the one
 * before, and Pasos.top gives the popup on top. Star taps, the opinion form and the parents' sum
 * are all driven by clicks. Results are read from Device.server, from the preferences and from the
 * intents the shadow activity recorded.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class ValorarTest {

	/**
	 * The controller of the activity now running, kept so that start() can tear it down before the
	 * next launch; it is null before the first start.
	 */
	private ActivityController<MainActivity> running;

	@Test
	public void theThirdStartOfADayAsksForARatingAndFewStarsForAnOpinion() throws Exception {
		prepare();
		// The first two starts of the day show no stars and the third shows the popup. Each
		// start() destroys the activity before it, so only one popup is ever in play.
		assertNull(start().findViewById(R.id.estrella1));
		assertNull(start().findViewById(R.id.estrella1));
		MainActivity app = start();
		View popup = Pasos.top(app);
		// Star 3 tapped twice ends as a rating of 2, as Device.server receives later.
		popup.findViewById(R.id.estrella3).performClick();
		popup.findViewById(R.id.estrella3).performClick();
		popup.findViewById(R.id.btn_enviar).performClick();

		View opinion = Pasos.top(app);
		// The empty opinion form is refused with an alert showing the no-text string in upper
		// case. Tapping the alert dismisses it, and the form then sends once a comment is typed.
		opinion.findViewById(R.id.btn_enviar).performClick();
		View alert = Pasos.top(app);
		assertEquals(app.getString(R.string.gradesretos_grandeslogros_no_texto).toUpperCase(Locale.getDefault()),
				((TextView) alert.findViewById(R.id.textAlerta)).getText().toString());
		alert.performClick();
		((EditText) opinion.findViewById(R.id.editcomentario)).setText("Más juegos de música");
		opinion.findViewById(R.id.btn_enviar).performClick();
		Device.settle(500);
		assertEquals(2, Device.server.rateStars());
		assertEquals("Más juegos de música", Device.server.rateOpinion());
		// With a default of true, a false ValorarApp shows the answer was stored, and a further
		// start then shows no stars.
		assertFalse(Pasos.prefs().getBoolean("ValorarApp", true));
		assertNull(start().findViewById(R.id.estrella1));
	}

	@Test
	public void theFifthDayAsksAgainTwoDaysAfterADismissalAndFiveStarsLeadToTheStoreAfterTheSum() throws Exception {
		prepare();
		// The stored last day and a day counter of 4 make today's start count as the fifth day, so
		// the popup shows at once.
		Pasos.prefs().edit().putString("ValorarLastDay", "20200101")
				.putInt("ValorarCounterDay", 4).commit();
		MainActivity app = start();
		// Dismissing with btn_salir closes the popup, stores NextDay as two days from today in
		// yyyyMMdd, and leaves another start today without a popup.
		Pasos.top(app).findViewById(R.id.btn_salir).performClick();
		assertNull(app.findViewById(R.id.estrella1));
		assertNull(start().findViewById(R.id.estrella1));
		assertEquals(day(2), Pasos.prefs().getString("NextDay", ""));

		// Setting NextDay to today makes the next start ask again.
		Pasos.prefs().edit().putString("NextDay", day(0)).commit();
		app = start();
		for (int star : new int[]{R.id.estrella1, R.id.estrella2, R.id.estrella3, R.id.estrella4, R.id.estrella5}) {
			Pasos.top(app).findViewById(star).performClick();
		}
		Pasos.top(app).findViewById(R.id.btn_enviar).performClick();
		View sum = Pasos.top(app);
		// A wrong sum turns the alert text red and starts no activity. The right sum starts an
		// ACTION_VIEW whose id parameter is this package and removes the sum view from its parent.
		Pasos.typeSum(sum, false);
		sum.findViewById(R.id.btn_progresso).performClick();
		assertEquals(Color.RED, ((TextView) sum.findViewById(R.id.textAlerta)).getCurrentTextColor());
		assertNull(shadowOf(app).getNextStartedActivity());
		Pasos.typeSum(sum, true);
		sum.findViewById(R.id.btn_progresso).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("com.brilazo.puleva_libro2", store.getData().getQueryParameter("id"));
		assertNull(sum.getParent());
		Device.settle(500);
		// The five stars are still sent to the server after the store has been opened.
		assertEquals(5, Device.server.rateStars());
	}

	@Test
	public void theTenthStartOffersToShareAnImage() throws Exception {
		prepare();
		// With CountCompartir at 8 the next start shows no offer, and the one after it offers
		// sharing in place of the rating popup.
		Pasos.prefs().edit().putInt("CountCompartir", 8).commit();
		assertNull(start().findViewById(R.id.btn_otros));
		MainActivity app = start();
		assertNull(app.findViewById(R.id.estrella1));
		Pasos.top(app).findViewById(R.id.btn_otros).performClick();
		Device.settle(1000);

		// Sharing saves one non-empty JPEG under GrandesRetos1/Pictures on external storage and
		// starts a chooser around an image/jpeg ACTION_SEND with a stream Uri; CompartirApp then
		// turns false.
		File[] images = new File(Environment.getExternalStorageDirectory(), "GrandesRetos1/Pictures").listFiles();
		assertEquals(1, images.length);
		assertTrue(images[0].getName().endsWith(".jpg") && images[0].length() > 0);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertNotNull((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertFalse(Pasos.prefs().getBoolean("CompartirApp", true));
	}

	/**
	 * Every test here starts from a prepared device with storage granted and firstInici false, so
	 * each launch goes past the tutorial.
	 */
	private static void prepare() throws Exception {
		Device.prepare();
		Pasos.grantStorage();
		Pasos.prefs().edit().putBoolean("firstInici", false).commit();
	}

	/** A start from the launcher: the splash, then the home book with what enterApp set up. */
	private MainActivity start() {
		// Pausing, stopping and destroying the running activity first leaves one MainActivity
		// alive, so the popup read next belongs to the new launch.
		if (running != null) running.pause().stop().destroy();
		running = Device.launch();
		Device.idle(3100);
		return running.get();
	}

	/**
	 * Today's date moved by fromToday days, in the yyyyMMdd form kept in the preferences: day(0)
	 * is today and day(2) is two days on, with Calendar carrying over month and year ends.
	 */
	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(c.getTime());
	}
}

/*
 * Checks the launch splash and the intro. The first test maps the splash drawable's bounds through
 * its image matrix to prove the picture lies wholly inside the view and fills its width, then
 * starts the intro video and skips to the tutorial. The second test, for a start after the first,
 * stops the activity while the splash runs and expects the games screen on return.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class SplashTest {

	@Test
	public void theSplashShowsWholeAndSkippingTheFirstIntroOpensTheTutorial() throws Exception {
		Device.prepare();
		MainActivity app = Device.launch().get();
		Device.settle(1000);
		ImageView splash = app.findViewById(R.id.splash);
		RectF picture = new RectF(splash.getDrawable().getBounds());
		// mapRect turns the drawable's own coordinates into view coordinates, giving where the
		// picture is drawn.
		splash.getImageMatrix().mapRect(picture);
		assertTrue(picture.left >= 0 && picture.top >= 0 && picture.right <= splash.getWidth()
				&& picture.bottom <= splash.getHeight());
		// A 1 pixel tolerance allows for rounding in the scale.
		assertEquals(splash.getWidth(), picture.width(), 1);

		Device.idle(2500);
		View skip = app.findViewById(R.id.txt_saltarvideo);
		// The skip link appears only once the video has started.
		assertFalse(skip.isShown());
		Device.startVideo(app);
		assertTrue(skip.isShown());
		skip.performClick();
		Device.idle(100);
		assertTrue(Device.screen(app) instanceof Fragment_Tutorial);
	}

	@Test
	public void aLaterStartSentAwayDuringTheSplashOpensTheBookOnReturn() throws Exception {
		Device.prepare();
		// firstInici false marks a later start, so the splash leads to the book rather than the
		// intro.
		Pasos.prefs().edit().putBoolean("firstInici", false).commit();
		ActivityController<MainActivity> device = Device.launch();
		Device.idle(1000);
		// Pausing, saving state and stopping, then waiting past the splash time, is leaving the
		// app while the splash runs.
		device.pause().saveInstanceState(new Bundle()).stop();
		Device.idle(2500);
		device.restart().resume();
		Device.settle(1000);
		assertTrue(Device.screen(device.get()) instanceof Fragment_Menu_Juegos);
	}
}

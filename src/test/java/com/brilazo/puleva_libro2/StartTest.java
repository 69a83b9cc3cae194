/*
 * Checks both kinds of start. A first start shows the splash after 3 s, then the intro video with
 * its skip text, then the tutorial once the video ends. The first activity is then torn down after
 * firstInici is stored as false, and a new launch reaches the home book after 3.1 s.
 */
package com.brilazo.puleva_libro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.menus.Fragment_Splash;
import com.brilazo.menus.Fragment_Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class StartTest {

	@Test
	public void firstStartPlaysTheIntroAndTheTutorialLaterStartsOpenTheBook() throws Exception {
		Device.prepare();
		ActivityController<MainActivity> first = Device.launch();
		MainActivity app = first.get();
		Device.idle(3000);
		assertTrue(Device.screen(app) instanceof Fragment_Splash);
		Device.startVideo(app);
		assertEquals(View.VISIBLE, app.findViewById(R.id.txt_saltarvideo).getVisibility());
		Device.endVideo(app);
		Device.idle(100);
		assertTrue(Device.screen(app) instanceof Fragment_Tutorial);

		// commit stores the flag before the next launch reads it, the same step Pasos.launch
		// takes.
		app.getAppUtils().getSharedPreferences().edit().putBoolean("firstInici", false).commit();
		first.pause().stop().destroy();
		MainActivity next = Device.launch().get();
		Device.idle(3100);
		assertTrue(Device.screen(next) instanceof Fragment_Menu_Juegos);
	}
}

/*
 * Runs the app through a launcher start from end to end under Robolectric and saves a picture at
 * each stage. It fails with an AssertionError when a stage lands on the wrong fragment.
 * Device.prepare must come before the first launch. The waits mix clock time, for the splash and
 * video timers, with real time for background work. The second launch runs in the same method
 * after the first activity is destroyed, so whatever the first run saved is still there.
 */
package host;

import android.view.View;

import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.menus.Fragment_Tutorial;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a device's launcher does and writes a picture of each screen it reaches to
 * target/screens: the splash, then on a first run the intro video and the tutorial, whose last page
 * goes on as a guest to the home book; then a second start, which goes from the splash straight to
 * the home book. Run it with the README's start command, which draws the pictures with
 * Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.prepare();
		ActivityController<MainActivity> first = Device.launch();
		MainActivity app = first.get();
		// Gives the splash its first second, in clock and real time, before the picture.
		Device.settle(1000);
		Device.screenshot(app, "1_splash");

		// Lets the splash timers run before the video is told it is ready.
		Device.idle(2500);
		Device.startVideo(app);
		Device.idle(500);
		Device.screenshot(app, "2_intro_video");
		Device.endVideo(app);
		Device.settle(3000);
		// The tutorial must be on screen once the video has ended.
		if (!(Device.screen(app) instanceof Fragment_Tutorial)) throw new AssertionError("no tutorial");
		Device.screenshot(app, "3_tutorial");

		// Three right taps move from the first tutorial page to the fourth, each followed by time
		// for the page change.
		for (int page = 1; page < 4; page++) {
			app.findViewById(R.id.btn_right).performClick();
			Device.settle(2000);
		}
		Device.screenshot(app, "4_tutorial_last_page");
		View guest = app.findViewById(R.id.img_boton_invitado);
		guest.performClick();
		Device.settle(4000);
		if (!(Device.screen(app) instanceof Fragment_Menu_Juegos)) throw new AssertionError("no home book");
		Device.screenshot(app, "5_home_book");
		// Takes the first activity through pause, stop and destroy, as leaving the app would,
		// before the second launch.
		first.pause().stop().destroy();

		ActivityController<MainActivity> second = Device.launch();
		app = second.get();
		// The longer wait covers the whole splash, since no video step happens on this start.
		Device.settle(5000);
		if (!(Device.screen(app) instanceof Fragment_Menu_Juegos)) throw new AssertionError("no home book");
		Device.screenshot(app, "6_home_book_next_start");
		second.pause().stop().destroy();
	}
}

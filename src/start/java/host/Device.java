package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.VideoView;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.AccountServer;

/**
 * The device the app runs on under Robolectric: media that plays, an accelerometer, the account's
 * server stand-in on loopback, and the app started as the launcher starts it. The start command
 * (StartApp) and the tests both run the app through it.
 */
public class Device {
	/** A landscape display 1280x800 px at 320 dpi, 10.2 cm wide. */
	public static final String DISPLAY = "w640dp-h400dp-land-xhdpi";

	public static AccountServer server;

	/** Media, sensor and server; call once per test, before launch. */
	public static void prepare() throws java.io.IOException {
		Context app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(1000, 0);
			// At its end a clip stops, dropping any end still pending, and a looping one starts over
			// (Robolectric's own end event leaves them pending and so doubles them at each loop:
			// looping music floods the clock within seconds).
			clip.events.clear();
			clip.scheduleEventAtOffset(1000, (mp, player) -> {
				player.doStop();
				if (mp.isLooping()) {
					player.setCurrentPosition(0);
					player.doStart();
				} else {
					player.invokeCompletionListener();
				}
			});
			return clip;
		});
		// Frames come every 16 ms of the clock, as on a screen, so endless animations leave it alone.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		if (server == null) server = AccountServer.start();
		server.pointApp();
	}

	public static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Lets the main looper's clock run on, for timers, animations and media. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits, on the clock and for real, until background work has posted its result. */
	public static void settle(long ms) {
		for (int i = 0; i < 20; i++) {
			idle(ms / 20);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Fragment screen(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	/** The intro video as a device plays it: first ready to play... */
	public static void startVideo(Activity activity) {
		shadowOf((VideoView) activity.findViewById(R.id.video)).getOnPreparedListener()
				.onPrepared(new MediaPlayer());
	}

	/** ...then played to its end. */
	public static void endVideo(Activity activity) {
		shadowOf((VideoView) activity.findViewById(R.id.video)).getOnCompletionListener()
				.onCompletion(new MediaPlayer());
	}

	/** Writes what the screen shows to target/screens/<name>.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

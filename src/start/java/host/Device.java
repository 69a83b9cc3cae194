/*
 * Sets up the Robolectric environment the app's end-to-end runs need and gives helpers that drive
 * it. prepare installs one-second media clips, a paused Choreographer, an accelerometer, public
 * storage folders, a MediaStore provider and a shared AccountServer, and it must run before launch
 * builds MainActivity. idle and settle then move the main looper's clock forward, settle also
 * giving background threads real time. screen, startVideo, endVideo and screenshot inspect the UI
 * or push it on.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.VideoView;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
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

	/**
	 * Static, so one server is shared by every run in the JVM: prepare starts it only once and
	 * points the app at it each time.
	 */
	public static AccountServer server;

	/** Media, sensor, storage, media store and server; call once per test, before launch. */
	public static void prepare() throws java.io.IOException {
		Context app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			// Every data source becomes a 1000 ms clip with no preparation delay. Clearing the
			// default events leaves endOfClip, at 1000 ms, as the clip's only event.
			ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(1000, 0);
			clip.events.clear();
			clip.scheduleEventAtOffset(1000, Device::endOfClip);
			return clip;
		});
		// Frames come every 16 ms of the clock, as on a screen, so endless animations leave it alone.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// With an accelerometer registered, asking SensorManager for one returns a sensor instead
		// of null.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Public folders (Download...) inside the external storage, as on a device.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// Registered under MediaStore's authority, so the app's inserts into the media store reach
		// Gallery.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
		if (server == null) server = AccountServer.start();
		server.pointApp();
	}

	/**
	 * A clip's end. Robolectric's own one, for a looping clip, schedules the next lap twice (its
	 * restart and its event handler each do), so a looping tune's events double every lap; here the
	 * lap restarts from a plain post instead.
	 */
	private static void endOfClip(MediaPlayer player, ShadowMediaPlayer clip) {
		clip.doStop();
		if (!player.isLooping()) {
			// A clip that does not loop ends here by calling the completion listener the app set.
			clip.invokeCompletionListener();
			return;
		}
		// Rewinds to 0, so the next lap's end event again falls 1000 ms after the restart.
		clip.setCurrentPosition(0);
		new Handler(Looper.getMainLooper()).post(() -> {
			// The lap restarts only if the player is still STARTED when the post runs, so a pause
			// or stop in between keeps it silent.
			if (clip.getState() == ShadowMediaPlayer.State.STARTED) clip.doStart();
		});
	}

	/**
	 * The device's media store as the app (target SDK 25, legacy storage) finds it: it takes a
	 * saved picture's row with its file path (_data). Robolectric's own media store refuses that
	 * column, as a device does only for apps that target SDK 29 or later.
	 */
	static class Gallery extends ContentProvider {
		/**
		 * Counts inserts: ids start at 1 and are never reused.
		 */
		private long rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Each insert returns the uri with the next id, so the second insert gets id 2. The
			// values are not stored.
			return ContentUris.withAppendedId(uri, ++rows);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Nothing is stored, so reading back always gives null.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	public static ActivityController<MainActivity> launch() {
		// setup runs create, start, post-create, resume and visible, so the first screen is in
		// place when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Lets the main looper's clock run on, for timers, animations and media. The clock moves a
	 * frame at a time: a paused Choreographer gives one frame per step of the clock, however long.
	 */
	public static void idle(long ms) {
		do {
			// Steps at most 16 ms at a time, so idle(40) steps 16, 16 and 8 ms, and idle(0) still
			// runs one zero-length step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms)));
			ms -= 16;
		} while (ms > 0);
	}

	/** Waits, on the clock and for real, until background work has posted its result. */
	public static void settle(long ms) {
		// Twenty rounds, each moving the clock ms/20 and sleeping 25 ms of real time. For example,
		// settle(1000) gives 20 clock steps of 50 ms and about half a second of wall time; integer
		// division makes settle(10) move the clock not at all.
		for (int i = 0; i < 20; i++) {
			idle(ms / 20);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and skips the final idle.
				return;
			}
		}
		// Runs whatever is already due, such as results posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Fragment screen(MainActivity activity) {
		// Returns whichever fragment fills fragment_content at the moment, or null if there is
		// none.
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
		// The bitmap takes the decor view's laid-out size, so the activity must already be laid
		// out, since a width of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates the folder on first use; the path is relative to the working directory.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless and ignores the quality argument.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

package com.brilazo.puleva_libro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.puleva_libro2.Juego2.Juego2_Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class PausaTest {

	private MainActivity app;

	@Test
	public void thePausePopupContinuesRestartsOrLeavesTheGame() throws Exception {
		openPage(2);
		Fragment album = Device.screen(app);
		SeekBar clock = (SeekBar) app.findViewById(R.id.countertime);

		// Paused, the clock stands still; continued, it runs on.
		app.findViewById(R.id.btn_pause).performClick();
		int stopped = clock.getProgress();
		Thread.sleep(500);
		run(100);
		assertEquals(stopped, clock.getProgress());
		app.findViewById(R.id.btn_continuar).performClick();
		assertNull(app.findViewById(R.id.btn_continuar));
		Thread.sleep(500);
		run(100);
		assertTrue(clock.getProgress() > stopped);
		assertTrue(app.findViewById(R.id.btn_pause).isEnabled());

		// Restart: a new game; exit: the book.
		app.findViewById(R.id.btn_pause).performClick();
		app.findViewById(R.id.btn_reiniciar).performClick();
		run(100);
		assertTrue(Device.screen(app) instanceof Juego2_Album);
		assertNotSame(album, Device.screen(app));
		run(1000);
		app.findViewById(R.id.btn_pause).performClick();
		app.findViewById(R.id.btn_salir).performClick();
		run(100);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
	}

	/** The home book turned to page and tapped, on a device whose sound is up. */
	private void openPage(int page) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferenciasPuleva2", Context.MODE_PRIVATE)
				.edit().putBoolean("firstInici", false).commit();
		Device.prepare();
		app = Device.launch().get();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		Device.settle(3200);
		View book = app.findViewById(R.id.relswipe);
		for (int i = 0; i < page; i++) {
			swipe(book, 900, 300);
			Device.settle(1200);
		}
		swipe(book, 640, 640);
		run(1000);
	}

	/** The clock in frames of 16 ms, so that chained delays, animations and clips all run on. */
	private static void run(long ms) {
		for (long t = 0; t < ms; t += 16) {
			Device.idle(16);
		}
	}

	private static void swipe(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 400, 0));
	}
}

/*
 * Opens the album game from page 2 of the home book as a guest and uses its pause popup in turn to
 * continue, restart and leave. Thread.sleep lets real time pass before each Device.idle, so a
 * running clock would have advanced between the two readings of countertime.
 */
package com.brilazo.puleva_libro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.SeekBar;

import com.brilazo.menus.Fragment_Menu_Juegos;
import com.brilazo.puleva_libro2.Juego2.Juego2_Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class PausaTest {

	@Test
	public void thePausePopupContinuesRestartsOrLeavesTheGame() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBook();
		Pasos.openGame(app, 2);
		Device.idle(1000);
		Fragment album = Device.screen(app);
		SeekBar clock = (SeekBar) app.findViewById(R.id.countertime);

		// Paused, the clock stands still; continued, it runs on.
		app.findViewById(R.id.btn_pause).performClick();
		int stopped = clock.getProgress();
		Thread.sleep(500);
		Device.idle(100);
		// While the popup is up, the clock's progress must not move.
		assertEquals(stopped, clock.getProgress());
		app.findViewById(R.id.btn_continuar).performClick();
		// After continue, the popup's buttons are gone from the view tree.
		assertNull(app.findViewById(R.id.btn_continuar));
		Thread.sleep(500);
		Device.idle(100);
		assertTrue(clock.getProgress() > stopped);
		assertTrue(app.findViewById(R.id.btn_pause).isEnabled());

		// Restart: a new game; exit: the book.
		app.findViewById(R.id.btn_pause).performClick();
		app.findViewById(R.id.btn_reiniciar).performClick();
		Device.idle(100);
		assertTrue(Device.screen(app) instanceof Juego2_Album);
		// Restart must build a new Juego2_Album instance rather than reuse the old one.
		assertNotSame(album, Device.screen(app));
		Device.idle(1000);
		app.findViewById(R.id.btn_pause).performClick();
		app.findViewById(R.id.btn_salir).performClick();
		Device.idle(100);
		// Leaving through the popup returns to the home book.
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Juegos);
	}
}

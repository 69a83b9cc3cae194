/*
 * Robolectric test of the glider game opened from page 4 of the book, steered by accelerometer
 * events. fly sends a tilt every 16 ms and redraws the game view onto Screen, a Canvas that keeps
 * the opaque bitmaps drawn and their left edges. whereIs finds an answer's picture among those
 * bitmaps by one sampled pixel. The test tilts towards the wrong object to see it pushed away with
 * no points, then towards the right object for each question until the game screen leaves,
 * checking 8 points per answer.
 */
package com.brilazo.puleva_libro2.Juego3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.View;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class TelasabesTest {

	private MainActivity app;
	/**
	 * One Screen is shared by every fly call; its lists are cleared before each frame, so they
	 * always hold the last frame drawn.
	 */
	private final Screen screen = new Screen();

	@Test
	public void aChildSteersTheGliderOntoTheAnswersFromBookPageFourUntilTimeIsUp() throws Exception {
		Device.prepare();
		Pasos.storeUserWithChild();
		app = Pasos.openBook();
		Pasos.openGame(app, 4);
		Juego3_Telasabes game = (Juego3_Telasabes) Device.screen(app);
		fly(0, 2500);

		// Tilted towards the wrong object: it comes near the glider and is pushed away.
		int wrong = game.listrespostes.get(game.preguntaescollida).getImgincorrecte();
		float centre = screen.width / 2f;
		// The tilt sign follows the side of centre the wrong object is on, and is held for 12
		// steps of 160 ms. At the end the object must be more than 40 px farther from centre than
		// its nearest approach.
		float tilt = whereIs(wrong) < centre ? 2.5f : -2.5f;
		float nearest = Float.MAX_VALUE;
		for (int i = 0; i < 12; i++) {
			fly(tilt, 160);
			nearest = Math.min(nearest, Math.abs(whereIs(wrong) - centre));
		}
		assertTrue("pushed away", Math.abs(whereIs(wrong) - centre) > nearest + 40);
		assertEquals(0, game.Puntuacio);

		// Then straight towards the right object, and so for each question until the minute is up.
		int answers = 0;
		while (Device.screen(app) == game) {
			float right = whereIs(game.listrespostes.get(game.preguntaescollida).getImgcorrecte());
			// When the right object is not drawn, whereIs gives -1 and the device is held level.
			// Otherwise it tilts by +2.5 for an object left of centre and by -2.5 for one right of
			// it.
			fly(right < 0 ? 0 : right < centre ? 2.5f : -2.5f, 160);
			// The score is counted in steps of 8. Once Puntuacio passes 8 × answers, one more
			// answer is counted and the score must equal the new product. For example, at 16 with
			// answers 2, a rise counts answers 3 and requires exactly 24.
			if (game.Puntuacio > 8 * answers) {
				answers++;
				assertEquals(8 * answers, game.Puntuacio);
			}
		}
		assertTrue(answers > 3);

		assertEquals(8 * answers, Pasos.assertFirstPlayRecorded(app, 4));
	}

	/** Where the screen shows the object of this picture: the x of its middle, or -1. */
	private float whereIs(int picture) {
		Bitmap object = BitmapFactory.decodeResource(app.getResources(), picture);
		// The pixel is sampled at the horizontal middle, 3/20 of the height down, for example row
		// 15 of a 100 px bitmap. The first drawn bitmap with the same pixel there is taken as the
		// object, and its middle is its left plus half its width.
		int colour = object.getPixel(object.getWidth() / 2, object.getHeight() * 3 / 20);
		for (int i = 0; i < screen.drawn.size(); i++) {
			Bitmap shown = screen.drawn.get(i);
			if (shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 20) == colour) {
				return screen.at.get(i) + shown.getWidth() / 2f;
			}
		}
		return -1;
	}

	/** The screen: what the game view draws each frame, the objects fully shown and where. */
	private static class Screen extends Canvas {
		final List<Bitmap> drawn = new ArrayList<Bitmap>();
		final List<Float> at = new ArrayList<Float>();
		int width;

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// Bitmaps drawn with a paint alpha below 255 are skipped, so fading objects are not
			// found; a null paint counts as opaque.
			if (paint == null || paint.getAlpha() == 255) {
				drawn.add(bitmap);
				at.add(left);
			}
		}
	}

	/** The device tilted along the screen's width (0 held level) for ms, the screen drawn each frame. */
	private void fly(float tilt, long ms) throws InterruptedException {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		View view = Device.screen(app).getView().findViewById(R.id.viewgame);
		screen.width = view.getWidth();
		// The sensor's axes turn with the display, as on a phone held sideways.
		int rotation = app.getWindowManager().getDefaultDisplay().getRotation();
		float[] values = {0, 0, 9.8f};
		values[rotation % 2] = rotation == 0 || rotation == 3 ? tilt : -tilt;
		// Each 16 ms step sends one event, idles the looper 16 ms, redraws and sleeps 16 ms of
		// real time, so 160 ms makes 10 frames.
		for (long t = 0; t < ms; t += 16) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			Device.idle(16);
			screen.drawn.clear();
			screen.at.clear();
			view.draw(screen);
			Thread.sleep(16);
		}
	}
}

/*
 * Plays the shadows game from page 3 of the home book for an account signed in with one child,
 * through four rounds. In each round one shadow from SHADOWS is visible. A wrong option dropped on
 * it must leave the score unchanged, and the right one adds 25. After the fourth round, the end
 * screen's record is checked with Pasos.assertFirstPlayRecorded, then the child's stored points,
 * then what the server returns for the account.
 */
package com.brilazo.puleva_libro2.Juego6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.pack.Child;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class SinMiedosTest {

	/**
	 * The shadows in round order: round n uses index n - 1.
	 */
	static final int[] SHADOWS = {R.id.imgsombras1, R.id.imgsombras2, R.id.imgsombras3, R.id.imgsombras4};

	@Test
	public void fourObjectsOnTheirShadowsScoreAndTheEndScreenRecordsTheChildsResult() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBookSignedIn("Leo");
		Pasos.openGame(app, 3);
		Device.idle(1900);
		assertTrue(Device.screen(app) instanceof Juego6_SinMiedos);

		OutlineTextView score = app.findViewById(R.id.aciertos);
		for (int round = 1; round <= 4; round++) {
			View shadow = app.findViewById(SHADOWS[round - 1]);
			assertEquals(View.VISIBLE, shadow.getVisibility());
			ImgSombra right = option(app, true), wrong = option(app, false);
			dragOnto(wrong, shadow);
			Device.idle(300);
			// the wrong object slides back to its place, no points
			assertEquals(View.VISIBLE, wrong.getVisibility());
			// The score reads 25 per earlier round, so "50" in round 3.
			assertEquals(String.valueOf(25 * (round - 1)), score.getText());
			dragOnto(right, shadow);
			Device.idle(4500);
			// The fourth round's score is not read here; the total is read from the end screen
			// instead.
			if (round < 4) assertEquals(String.valueOf(25 * round), score.getText());
		}
		Device.idle(500);
		int total = Pasos.assertFirstPlayRecorded(app, 3);
		// The end total must exceed the 100 that four hits give.
		assertTrue(total > 100);
		Device.settle(1000);

		Child child = app.getDataManager().getPerfilSelected();
		assertEquals(total, child.getPoints().get(0).getPoints());
		String me = Pasos.accountOnServer(app);
		// Book game 3 is game_id 2 on the server (juego - 1): played once, with one medal.
		assertTrue(me, me.contains("\"child_id\":" + child.getId() + ",\"game_id\":2,\"times_played\":1,\"medals\":1"));
		assertTrue(me, me.contains("\"game_id\":2,\"points\":" + total));
	}

	private static ImgSombra option(MainActivity app, boolean right) {
		for (int id : new int[] {R.id.opcio1, R.id.opcio2, R.id.opcio3}) {
			ImgSombra o = app.findViewById(id);
			// The first of the three options whose isActiu matches is returned; AssertionError is
			// thrown if none matches.
			if (o.isActiu() == right) return o;
		}
		throw new AssertionError("no option");
	}

	/** A finger on the object, moved until the object lies on the shadow, and lifted. */
	private static void dragOnto(View object, View shadow) {
		int[] from = new int[2], to = new int[2];
		object.getLocationOnScreen(from);
		shadow.getLocationOnScreen(to);
		// The offset is between top-left corners, so the object's corner lands on the shadow's
		// corner.
		Pasos.drag(object, to[0] - from[0], to[1] - from[1]);
	}
}

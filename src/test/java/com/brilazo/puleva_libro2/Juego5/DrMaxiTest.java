/*
 * Plays game 5 through Robolectric as a user would, one test per animal, each treating the animal
 * until the game returns to the picker. openAnimal starts the app, turns the home book to page 5,
 * taps an animal and then the part to treat. Each test then sends taps, touches and drags through
 * Pasos, with Device.idle waits between them so animations and delayed steps finish before the
 * next view is looked up. backToThePicker closes every test by waiting for Juego5_Principal and
 * checking that the animal's first-visit preference was written as false. hasParticles detects the
 * effects some steps leave on screen.
 */
package com.brilazo.puleva_libro2.Juego5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.pack.ImageViewCepillo;
import com.brilazo.pack.ImageViewHueso;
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
public class DrMaxiTest {

	@Test
	public void mouseEyeDropsBackToThePickerWhoseCloseButtonEndsTheGame() throws Exception {
		// The mouse is opened at its eyes part, with 1.5 s for that scene to settle before the kit
		// is tapped.
		MainActivity app = openAnimal(R.id.imgraton, R.id.interactraton1, 1500);
		View kit = app.findViewById(R.id.interactbotiquin1);
		kit.performClick();
		Device.idle(1500);
		kit.performClick();
		Device.idle(700);
		// The dropper is looked up only after both kit taps and their waits, when the dropper view
		// is expected in the layout.
		View dropper = app.findViewById(R.id.img_gotero);
		ViewGroup content = app.findViewById(android.R.id.content);
		// Each eye gets four drops, eight in all. Each drop must leave particles on the content
		// root 100 ms later, and both imgojos views must be GONE after the last one.
		for (int eye : new int[] {R.id.relojos1, R.id.relojos2}) {
			for (int drop = 0; drop < 4; drop++) {
				// the drop falls from the dropper's tip, its bottom-right corner, held over the eye
				View target = app.findViewById(eye);
				// Both locations are read again for every drop, so a dropper that has moved back
				// between drops is still aimed from where it now is.
				int[] d = new int[2], t = new int[2];
				dropper.getLocationOnScreen(d);
				target.getLocationOnScreen(t);
				// drag moves the dropper by the offset, so its bottom-right corner lands on the
				// eye's centre. For example, with the dropper at (100, 200) sized 80x60 and the
				// eye at (500, 300) sized 40x40, the eye's centre is (520, 320). The offset is
				// then (520-100-80, 320-200-60) = (340, 60), which puts the dropper's right edge
				// at 520 and its bottom at 320.
				Pasos.drag(dropper, t[0] + target.getWidth() / 2 - d[0] - dropper.getWidth(),
						t[1] + target.getHeight() / 2 - d[1] - dropper.getHeight());
				Device.idle(100);
				assertTrue(hasParticles(content));
				Device.idle(400);
			}
		}
		assertEquals(View.GONE, app.findViewById(R.id.imgojos1).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.imgojos2).getVisibility());
		backToThePicker(app, "ratonFirst");

		// Back on the picker, its back button ends game 5 itself and shows the end screen.
		app.findViewById(R.id.btn_atras).performClick();
		Device.idle(300);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_FinJuego);
		Bundle result = Device.screen(app).getArguments();
		assertEquals(5, result.getInt("juego"));
		// The picker's end screen carries -1 as its score, not a count of hits.
		assertEquals(-1, result.getInt("totalAciertos"));
	}

	@Test
	public void owlBonesTurnedIntoPlace() throws Exception {
		MainActivity app = openAnimal(R.id.imgbuho, R.id.interactbuho, 1500);
		for (int id : new int[] {R.id.hueso1, R.id.hueso2, R.id.hueso3, R.id.hueso4, R.id.hueso5}) {
			// a finger circling the bone's pivot turns it; it snaps within 2 degrees of its place
			ImageViewHueso bone = app.findViewById(id);
			// The pivot in the bone's parent's coordinates is the centre around which the finger
			// circles.
			float ox = bone.getX() + bone.getPivotX(), oy = bone.getY() + bone.getPivotY();
			// The target angle is one degree short of getAngulo, inside the 2-degree snap. Angles
			// run clockwise from straight up, so a point is (ox + 150 sin a, oy - 150 cos a). For
			// getAngulo 90, a is 89 degrees and the finger ends near (ox + 150, oy - 2.6).
			double a = Math.toRadians(bone.getAngulo() - 1);
			Pasos.touch(bone, MotionEvent.ACTION_DOWN, ox, oy - 50);
			// A first move nearly straight above the pivot sets the starting direction before the
			// finger swings round to the target angle.
			Pasos.touch(bone, MotionEvent.ACTION_MOVE, ox + 10, oy - 150);
			Pasos.touch(bone, MotionEvent.ACTION_MOVE, (float) (ox + 150 * Math.sin(a)), (float) (oy - 150 * Math.cos(a)));
			Pasos.touch(bone, MotionEvent.ACTION_UP, (float) (ox + 150 * Math.sin(a)), (float) (oy - 150 * Math.cos(a)));
			assertTrue(bone.isFinalized());
			// After the snap, the rotation must equal getAngulo exactly, not the angle the finger
			// stopped at.
			assertEquals(bone.getAngulo(), bone.getRotation(), 0.01);
			Device.idle(200);
		}
		backToThePicker(app, "buhoFirst");
	}

	@Test
	public void donkeyBacteriaTappedAndTeethBrushed() throws Exception {
		// The donkey's scene needs 3 s before its bacteria can be tapped.
		MainActivity app = openAnimal(R.id.imgburro, R.id.interactburrito1, 3000);
		for (int id : new int[] {R.id.imgbacteria1, R.id.imgbacteria2, R.id.imgbacteria3, R.id.imgbacteria4,
				R.id.imgbacteria5, R.id.imgbacteria6, R.id.imgbacteria7, R.id.imgbacteria8}) {
			app.findViewById(id).performClick();
			Device.idle(100);
		}
		Device.idle(500);
		ViewGroup relinflate = app.findViewById(R.id.relinflate);
		// The brush is taken as the view added last to relinflate once all eight bacteria are
		// gone.
		View brush = relinflate.getChildAt(relinflate.getChildCount() - 1);
		assertEquals(View.VISIBLE, brush.getVisibility());
		// the brush's top edge goes over the teeth row by row, leaving foam behind
		View teeth = app.findViewById(R.id.dropzone);
		int[] z = new int[2], at = new int[2];
		teeth.getLocationOnScreen(z);
		brush.getLocationOnScreen(at);
		// fx, fy track the finger in screen coordinates, starting at the brush's centre.
		float fx = at[0] + brush.getWidth() / 2f, fy = at[1] + brush.getHeight() / 2f;
		Pasos.touch(brush, MotionEvent.ACTION_DOWN, fx, fy);
		// The teeth are swept in rows and columns 50 px apart, starting 10 px inside their
		// top-left corner. Teeth at (200, 400) sized 300x120 give rows at 410, 460 and 510 and
		// columns 210 to 460, which is 18 moves.
		for (int y = z[1] + 10; y < z[1] + teeth.getHeight(); y += 50) {
			for (int x = z[0] + 10; x < z[0] + teeth.getWidth(); x += 50) {
				brush.getLocationOnScreen(at);
				// The brush's real position is read again on every step, and the finger moves by
				// the gap. This puts the brush's centre on x and its top edge on y even if the
				// brush lagged behind the previous move.
				fx += x - (at[0] + brush.getWidth() / 2f);
				fy += y - at[1];
				Pasos.touch(brush, MotionEvent.ACTION_MOVE, fx, fy);
				Device.idle(16);
				// Foam is checked once, at the start of the second row, when a full row has been
				// brushed.
				if (y == z[1] + 60 && x == z[0] + 10) assertTrue(hasParticles(app.findViewById(R.id.background_hook)));
			}
		}
		Pasos.touch(brush, MotionEvent.ACTION_UP, fx, fy);
		backToThePicker(app, "burroFirst");
	}

	@Test
	public void hedgehogSpinesPulledThenAlcoholCottonAndPlaster() throws Exception {
		// The hedgehog's scene needs 4 s before its spines can be touched.
		MainActivity app = openAnimal(R.id.imgerizo, R.id.interacterizo1, 4000);
		int[] spines = {R.id.astilla1, R.id.astilla2, R.id.astilla3, R.id.astilla4, R.id.astilla5, R.id.astilla6};
		for (int id : spines) {
			// pulled to the right further than its length in the skin
			ImageViewCepillo spine = app.findViewById(id);
			int[] at = new int[2];
			spine.getLocationOnScreen(at);
			float x = at[0] + spine.getWidth() / 2f, y = at[1] + spine.getHeight() / 2f;
			Pasos.touch(spine, MotionEvent.ACTION_DOWN, x, y);
			// A 3 px move and one 16 ms frame come before the long pull, which then ends 10 px
			// beyond getMargenEspina from the start.
			Pasos.touch(spine, MotionEvent.ACTION_MOVE, x + 3, y);
			Device.idle(16);
			Pasos.touch(spine, MotionEvent.ACTION_MOVE, x + spine.getMargenEspina() + 10, y);
			Pasos.touch(spine, MotionEvent.ACTION_UP, x + spine.getMargenEspina() + 10, y);
			Device.idle(100);
		}
		Device.idle(3000);
		// Three seconds after the last pull, all six spines must be GONE.
		for (int id : spines) assertEquals(View.GONE, app.findViewById(id).getVisibility());
		app.findViewById(R.id.interactbotiquin1).performClick();
		Device.idle(200);
		app.findViewById(R.id.interactalcohol).performClick();
		Device.idle(1000);
		// One second after the alcohol is tapped, its particles must be on the content root.
		assertTrue(hasParticles(app.findViewById(android.R.id.content)));
		Device.idle(2500);

		ViewGroup relinflate = app.findViewById(R.id.relinflate);
		// The cotton is taken as the last view added to relinflate after the alcohol's 2.5 s.
		View cotton = relinflate.getChildAt(relinflate.getChildCount() - 1);
		int[] at = new int[2];
		cotton.getLocationOnScreen(at);
		float fx = at[0] + cotton.getWidth() / 2f, fy = at[1] + cotton.getHeight() / 2f;
		Pasos.touch(cotton, MotionEvent.ACTION_DOWN, fx, fy);
		for (int id : new int[] {R.id.piel1, R.id.piel2, R.id.piel3, R.id.piel4, R.id.piel5, R.id.piel6}) {
			View skin = app.findViewById(id);
			int[] sk = new int[2];
			skin.getLocationOnScreen(sk);
			// The finger moves twice per skin patch. The second move corrects for where the cotton
			// actually ended after the first, so its centre lies on the patch's centre before the
			// patch must be GONE.
			for (int k = 0; k < 2; k++) {
				cotton.getLocationOnScreen(at);
				fx += sk[0] + skin.getWidth() / 2f - (at[0] + cotton.getWidth() / 2f);
				fy += sk[1] + skin.getHeight() / 2f - (at[1] + cotton.getHeight() / 2f);
				Pasos.touch(cotton, MotionEvent.ACTION_MOVE, fx, fy);
				Device.idle(16);
			}
			assertEquals(View.GONE, skin.getVisibility());
		}
		Pasos.touch(cotton, MotionEvent.ACTION_UP, fx, fy);
		Device.idle(1000);
		app.findViewById(R.id.interacttirita).performClick();
		Device.idle(500);
		// the plaster (the same view) goes on the wound, its corner inside the hand's place
		int[] h = new int[2];
		app.findViewById(R.id.relEspaiMano).getLocationOnScreen(h);
		cotton.getLocationOnScreen(at);
		// drag shifts the view's top-left corner by the same offset, so the plaster's corner lands
		// 5 px inside the top-left of relEspaiMano.
		Pasos.drag(cotton, h[0] + 5 - at[0], h[1] + 5 - at[1]);
		backToThePicker(app, "erizoFirst");
	}

	/** The home book turned to page 5 and tapped: the picker; there an animal, then the part of it to treat. */
	private static MainActivity openAnimal(int animal, int part, long ms) throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBook();
		Pasos.openGame(app, 5);
		Device.idle(1900);
		// 1.9 s after the page tap, the screen must already be the picker.
		assertTrue(Device.screen(app) instanceof Juego5_Principal);
		app.findViewById(animal).performClick();
		Device.idle(3500);
		app.findViewById(part).performClick();
		// ms is each animal's own wait before its scene takes input, 1.5 s to 4 s in these tests.
		Device.idle(ms);
		return app;
	}

	private static void backToThePicker(MainActivity app, String firstVisit) {
		// After 4 s, the treatment's closing animation must have led back to the picker.
		Device.idle(4000);
		assertTrue(Device.screen(app) instanceof Juego5_Principal);
		// The default of true makes this fail both when the key was written true and when it was
		// never written.
		assertFalse(app.getAppUtils().getSharedPreferences().getBoolean(firstVisit, true));
	}

	private static boolean hasParticles(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			// Only direct children are checked, matched by simple class name; an empty group gives
			// false.
			if (parent.getChildAt(i).getClass().getSimpleName().equals("ParticleField")) return true;
		}
		return false;
	}
}

/*
 * Robolectric test of the photo-pairs game opened from page 2 of the book. board() lists the
 * clickable, full-scale photos of the last child of relAlbum, and pair() finds two whose bitmaps
 * are equal. The test first taps a lone photo and then a paired one to see a red frame. It then
 * keeps tapping pairs until the game screen is gone, checking that the score rises by 3 at a time
 * and that boards of 4, 6 and 9 photos appeared. The final points must equal the recorded first
 * play.
 */
package com.brilazo.puleva_libro2.Juego2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class AlbumTest {

	private MainActivity app;

	@Test
	public void aChildFindsThePairsOfPhotosFromBookPageTwoUntilTimeIsUp() throws Exception {
		Device.prepare();
		Pasos.storeUserWithChild();
		app = Pasos.openBook();
		Pasos.openGame(app, 2);
		assertTrue(Device.screen(app) instanceof Juego2_Album);
		Device.idle(2000);

		// A photo with no twin and then a paired one: both refused with red frames.
		List<ImageView> cells = board();
		ImageView[] pair = pair(cells);
		ImageView single = null;
		for (ImageView cell : cells) {
			// single ends up as the last cell outside the pair, so the first board needs at least
			// three photos for it to be set.
			if (cell != pair[0] && cell != pair[1]) single = cell;
		}
		single.performClick();
		pair[0].performClick();
		// The frame of the lone photo shows juego2_destacado_rojo after the mismatch, is hidden
		// 600 ms later, and the score stays 0.
		ImageView frame = frameOf(single);
		assertTrue(((BitmapDrawable) frame.getDrawable()).getBitmap()
				.sameAs(((BitmapDrawable) app.getDrawable(R.drawable.juego2_destacado_rojo)).getBitmap()));
		Device.idle(600);
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals("0", score());

		// Pairs found board after board, half a second's look each, as the boards grow from 4 to
		// 6 and 9 photos, until the minute is up.
		TreeSet<Integer> sizes = new TreeSet<Integer>();
		int points = 0;
		while (Device.screen(app) instanceof Juego2_Album) {
			cells = board();
			pair = pair(cells);
			if (pair != null) {
				// A board's size is its child count halved, so 12 children count as a board of 6
				// photos.
				sizes.add(((ViewGroup) pair[0].getParent()).getChildCount() / 2);
				pair[0].performClick();
				pair[1].performClick();
			}
			// Each round waits 1300 ms of looper time and half a second of real time. Any change
			// of score seen while the game is still on screen must be exactly +3, which keeps
			// points equal to the score shown.
			Device.idle(1300);
			Thread.sleep(500);
			if (Device.screen(app) instanceof Juego2_Album && Integer.parseInt(score()) != points) {
				assertEquals(points + 3, Integer.parseInt(score()));
				points += 3;
			}
		}
		assertEquals("[4, 6, 9]", sizes.toString());

		assertEquals(points, Pasos.assertFirstPlayRecorded(app, 2));
	}

	/** The photos of the board on show, those not yet paired away. */
	private List<ImageView> board() {
		ViewGroup album = (ViewGroup) Device.screen(app).getView().findViewById(R.id.relAlbum);
		// The last child of relAlbum is taken as the board in play. Only children with a click
		// listener and a scale of exactly 1 count, so photos already paired away are left out.
		ViewGroup board = (ViewGroup) album.getChildAt(album.getChildCount() - 1);
		List<ImageView> cells = new ArrayList<ImageView>();
		for (int i = 0; i < board.getChildCount(); i++) {
			View child = board.getChildAt(i);
			if (child.hasOnClickListeners() && child.getScaleX() == 1) cells.add((ImageView) child);
		}
		return cells;
	}

	/** Two photos that look the same, or null. */
	private static ImageView[] pair(List<ImageView> cells) {
		for (int i = 0; i < cells.size(); i++) {
			for (int j = i + 1; j < cells.size(); j++) {
				// The first match by Bitmap.sameAs in index order wins; with no two photos alike
				// the result is null and that round taps nothing.
				if (photo(cells.get(i)).sameAs(photo(cells.get(j)))) return new ImageView[] {cells.get(i), cells.get(j)};
			}
		}
		return null;
	}

	private static Bitmap photo(ImageView cell) {
		return ((BitmapDrawable) cell.getDrawable()).getBitmap();
	}

	private ImageView frameOf(ImageView cell) {
		// A cell whose id name holds "img" maps to the sibling id with "back" in its place, looked
		// up in the same parent.
		String name = app.getResources().getResourceEntryName(cell.getId()).replace("img", "back");
		return (ImageView) ((View) cell.getParent()).findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
	}

	private String score() {
		return ((OutlineTextView) Device.screen(app).getView().findViewById(R.id.aciertos)).getText();
	}
}

/*
 * Robolectric tests of the drawing game opened from page 6 of the book. The first test draws one
 * stroke per colour, erases across them, undoes the erasure, and stamps with each of three wands.
 * The second drags, pinches and turns a sticker, then saves the picture. It shares the picture
 * through the system chooser and through a faked Facebook app, and leaves to the end screen.
 * Single touches go through Pasos.touch and multi-touch through fingers. Results are read back by
 * painting the drawing view onto Drawing, a Canvas that records each path's bounds and colour and
 * each bitmap's resource or size with its place.
 */
package com.brilazo.puleva_libro2.Juego4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.puleva_libro2.Juego4.imagecontroller.MultiTouchEntity;
import com.brilazo.puleva_libro2.Juego4.imagecontroller.PhotoSortrView;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class AcrearTest {

	@Test
	public void drawingInEachColourErasingUndoingAndTheThreeWands() throws Exception {
		MainActivity app = openPage6();
		Juego4_Acrear game = (Juego4_Acrear) Device.screen(app);
		ListView list = app.findViewById(R.id.listView);
		// Colour c is picked by opening the brush list, scrolling to c and clicking the child at c
		// minus the first visible position, since a ListView holds only visible rows as children.
		// Its stroke runs across y = 30 + 40c, so colour 12 is drawn at y 510.
		for (int c = 0; c < 13; c++) {
			app.findViewById(R.id.menupincel).performClick();
			Device.idle(300);
			list.setSelection(c);
			Device.idle(100);
			list.getChildAt(c - list.getFirstVisiblePosition()).performClick();
			Device.idle(200);
			stroke(game.mViewDraw, 40, 30 + c * 40, 600, 30 + c * 40);
		}
		Drawing drawing = new Drawing(game.mViewDraw);
		for (int c = 0; c < 13; c++) {
			// x 300 lies within every stroke, which runs from 40 to 600. The last path over each
			// point must carry the getAtributo value of that colour.
			assertEquals(Juego4_Acrear.imgprincel[c].getAtributo(), drawing.colourAt(300, 30 + c * 40));
		}

		app.findViewById(R.id.menugoma).performClick();
		Device.idle(200);
		// The eraser stroke runs down x 300 from y 10 to 560, covering every colour row from 30 to
		// 510 and leaving x 250 untouched. Erased paths record 0 because their paint has a
		// Xfermode.
		stroke(game.mViewDraw, 300, 10, 300, 560);
		drawing = new Drawing(game.mViewDraw);
		assertEquals(0, drawing.colourAt(300, 30));
		assertEquals(Juego4_Acrear.imgprincel[0].getAtributo(), drawing.colourAt(250, 30));
		// Undo takes the eraser path away, so colour 0's value comes back at 300,30.
		app.findViewById(R.id.menuundo).performClick();
		Device.idle(200);
		assertEquals(Juego4_Acrear.imgprincel[0].getAtributo(), new Drawing(game.mViewDraw).colourAt(300, 30));

		// Wand touches add the drawing view's on-screen offset, while the expected stamp does not.
		// The finger goes down at x 100, moves to 250, 400 and 550 with 150 ms between moves, and
		// lifts at 550. The stamp is expected at x 400 and y 600 + 60w, which keeps the three
		// wands' rows apart.
		int[] canvas = new int[2];
		game.mViewDraw.getLocationOnScreen(canvas);
		for (int w = 0; w < 3; w++) {
			app.findViewById(R.id.menuvarita).performClick();
			Device.idle(300);
			list.getChildAt(w).performClick();
			Device.idle(200);
			// the wand stamps its picture where the finger goes, ten times a second at most
			float y = canvas[1] + 600 + w * 60;
			Pasos.touch(game.relpegatina, MotionEvent.ACTION_DOWN, canvas[0] + 100, y);
			for (int k = 1; k <= 3; k++) {
				Pasos.touch(game.relpegatina, MotionEvent.ACTION_MOVE, canvas[0] + 100 + k * 150, y);
				Device.idle(150);
			}
			Pasos.touch(game.relpegatina, MotionEvent.ACTION_UP, canvas[0] + 550, y);
			Device.idle(600);
			// The expected string follows Drawing.drawBitmap: the resource id, " at ", then x and
			// y cut to int.
			String stamp = Juego4_Acrear.imgvaritas[w].getAtributo() + " at 400," + (600 + w * 60);
			assertTrue(stamp, new Drawing(game.mViewDraw).pictures.contains(stamp));
		}
	}

	@Test
	public void aStickerDraggedPinchedAndTurnedThenThePictureSavedAndShared() throws Exception {
		MainActivity app = openPage6();
		Juego4_Acrear game = (Juego4_Acrear) Device.screen(app);
		stroke(game.mViewDraw, 40, 30, 600, 30);
		app.findViewById(R.id.menupegatina).performClick();
		Device.idle(300);
		((ListView) app.findViewById(R.id.listView)).getChildAt(3).performClick();
		Device.idle(300);
		PhotoSortrView stickers = app.findViewById(R.id.viewelements);
		MultiTouchEntity sticker = stickers.getAllImages().get(0);
		// A one-finger drag of 100,50 made in two moves must shift the sticker's centre by the
		// same amount, within 0.01.
		float x = sticker.getCenterX(), y = sticker.getCenterY();
		fingers(stickers, MotionEvent.ACTION_DOWN, x, y);
		fingers(stickers, MotionEvent.ACTION_MOVE, x + 50, y + 25);
		fingers(stickers, MotionEvent.ACTION_MOVE, x + 100, y + 50);
		fingers(stickers, MotionEvent.ACTION_UP, x + 100, y + 50);
		x += 100;
		y += 50;
		assertEquals(x, sticker.getCenterX(), 0.01);
		assertEquals(y, sticker.getCenterY(), 0.01);
		// two fingers spread to twice their distance...
		fingers(stickers, MotionEvent.ACTION_DOWN, x - 40, y);
		// The second finger comes down as ACTION_POINTER_DOWN with pointer index 1 shifted into
		// the action. The two fingers start 80 apart and move to 160 apart, hence a scale of 2.
		fingers(stickers, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 40, y, x + 40, y);
		fingers(stickers, MotionEvent.ACTION_MOVE, x - 80, y, x + 80, y);
		fingers(stickers, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 80, y, x + 80, y);
		fingers(stickers, MotionEvent.ACTION_UP, x - 80, y);
		assertEquals(2, sticker.getScaleX(), 0.01);
		// ...and turned a quarter round
		fingers(stickers, MotionEvent.ACTION_DOWN, x - 60, y);
		fingers(stickers, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 60, y, x + 60, y);
		// The pair turns from horizontal, through the diagonal (42,42 is about 60 from centre), to
		// vertical: a quarter turn of π/2. The distance stays near 120 throughout, so the scale
		// stays 2.
		fingers(stickers, MotionEvent.ACTION_MOVE, x - 42, y - 42, x + 42, y + 42);
		fingers(stickers, MotionEvent.ACTION_MOVE, x, y - 60, x, y + 60);
		fingers(stickers, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - 60, x, y + 60);
		fingers(stickers, MotionEvent.ACTION_UP, x, y - 60);
		assertEquals(Math.PI / 2, sticker.getAngle(), 0.01);
		assertEquals(2, sticker.getScaleX(), 0.01);
		Device.idle(100);

		File pictures = new File(Environment.getExternalStorageDirectory(), "GrandesRetos2/Pictures");
		// Saving shows the toast, hides the stickers view and empties its images. It writes one
		// non-empty JPEG under GrandesRetos2/Pictures and inserts a MediaStore external images row
		// with that path and image/jpeg.
		app.findViewById(R.id.btn_guardar).performClick();
		Device.idle(200);
		assertEquals("Guardado en el carrete", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, stickers.getVisibility());
		File[] saved = pictures.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		assertTrue(saved[0].length() > 0);
		// what was saved: the red stroke with the stickers' layer, as it was, put onto the drawing
		Drawing drawing = new Drawing(game.mViewDraw);
		assertEquals(Juego4_Acrear.imgprincel[0].getAtributo(), drawing.colourAt(300, 30));
		// The stickers' layer lands on the drawing as the first picture, a bitmap the size of the
		// stickers view placed at 0,0.
		assertEquals(stickers.getWidth() + "x" + stickers.getHeight() + " at 0,0", drawing.pictures.get(0));
		assertTrue(stickers.getAllImages().isEmpty());
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.get(0).getUri());
		ContentValues row = rows.get(0).getContentValues();
		assertEquals(saved[0].getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));
		assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
		Device.idle(1500);

		// sharing with another app: the system's chooser
		app.findViewById(R.id.btn_share).performClick();
		Device.idle(300);
		app.findViewById(R.id.btn_otros).performClick();
		// btn_otros starts a chooser whose EXTRA_INTENT is the ACTION_SEND that assertSent checks.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertSent(send, app);
		Device.idle(1500);
		// sharing on Facebook, once the device has it
		installSharing(app, "com.facebook.katana");
		app.findViewById(R.id.btn_share).performClick();
		Device.idle(300);
		app.findViewById(R.id.btn_facebook).performClick();
		send = shadowOf(app).getNextStartedActivity();
		assertEquals("com.facebook.katana", send.getPackage());
		assertSent(send, app);
		Device.idle(1500);

		app.findViewById(R.id.btn_atras).performClick();
		Device.idle(1500);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_FinJuego);
		// The end screen gets juego 6 and a totalAciertos of -1.
		assertEquals(6, Device.screen(app).getArguments().getInt("juego"));
		assertEquals(-1, Device.screen(app).getArguments().getInt("totalAciertos"));
	}

	private static void assertSent(Intent send, MainActivity app) {
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream Uri's last segment must equal the count of inserted rows: after a single save
		// it ends in 1, tying the share to the newest MediaStore row.
		assertEquals(rows.size(), Long.parseLong(stream.getLastPathSegment()));
	}

	private static void installSharing(MainActivity app, String packageName) {
		// The package is registered, and a ResolveInfo for it, with activity name packageName +
		// ".Share", answers ACTION_SEND of type image/jpeg, so a query for that intent finds the
		// package.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo share = new ResolveInfo();
		share.activityInfo = new ActivityInfo();
		share.activityInfo.packageName = packageName;
		share.activityInfo.name = packageName + ".Share";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), share);
	}

	/** The home book turned to page 6 and tapped. */
	private static MainActivity openPage6() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.openBook();
		Pasos.openGame(app, 6);
		// The test waits after openGame before checking that the screen on show is Juego4_Acrear.
		Device.idle(1400);
		assertTrue(Device.screen(app) instanceof Juego4_Acrear);
		return app;
	}

	/** The drawing as its view paints it: each stroke with its colour (0 for the eraser's) and place, each picture. */
	private static class Drawing extends Canvas {
		/**
		 * Parallel lists in draw order: places.get(i) is the bounds of the path whose colour is
		 * colours.get(i).
		 */
		final List<RectF> places = new ArrayList<RectF>();
		final List<Integer> colours = new ArrayList<Integer>();
		final List<String> pictures = new ArrayList<String>();

		Drawing(View view) {
			view.draw(this);
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			RectF place = new RectF();
			path.computeBounds(place, true);
			// The bounds grow by half the stroke width on each side, so a point within the painted
			// thickness counts as under the stroke. For example, a horizontal path at y 30 with
			// width 20 covers y 20 to 40.
			place.inset(-paint.getStrokeWidth() / 2, -paint.getStrokeWidth() / 2);
			places.add(place);
			// A paint with any Xfermode is taken as the eraser and recorded as colour 0.
			colours.add(paint.getXfermode() == null ? paint.getColor() : 0);
		}

		/** A picture as its resource, or as its size if it has none, and where it goes. */
		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// getCreatedFromResId is positive for bitmaps decoded from a resource. Any other
			// bitmap, such as the stickers' layer, is named by its width x height.
			int resource = shadowOf(bitmap).getCreatedFromResId();
			pictures.add((resource > 0 ? "" + resource : bitmap.getWidth() + "x" + bitmap.getHeight())
					+ " at " + (int) left + "," + (int) top);
		}

		/** The colour the strokes leave at a point: the last one over it, 0 if erased or none. */
		int colourAt(float x, float y) {
			int colour = 0;
			// Every path is visited and later ones overwrite earlier ones, so an eraser drawn
			// after a colour gives 0 and undoing it brings the colour back.
			for (int i = 0; i < places.size(); i++) {
				if (places.get(i).contains(x, y)) colour = colours.get(i);
			}
			return colour;
		}
	}

	private static void stroke(View v, float x0, float y0, float x1, float y1) {
		Pasos.touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// Ten equal moves follow the down event, so 40 to 600 steps by 56: 96, 152, and so on up
		// to 600.
		for (int i = 1; i <= 10; i++) Pasos.touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		Pasos.touch(v, MotionEvent.ACTION_UP, x1, y1);
		Device.idle(100);
	}

	/** One event of one or two fingers, given as x, y pairs. */
	private static void fingers(View v, int action, float... xy) {
		// n pointers come from the pairs, and any odd last value is dropped. Ids 0 and 1 are kept
		// the same across events so that each finger can be told apart.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// The down and event times are both now. Meta state, button state, device id, edge flags,
		// source and flags are 0, and x and y precision are 1. The event is recycled back to the
		// pool after dispatch.
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}

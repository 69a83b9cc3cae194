/*
 * Covers the child profile editor in both modes. Creating: saving without a name shows an alert
 * and creates nothing; then a name, the boy option, a picked date and a camera result are saved
 * and checked in preferences, the stored account, the server and both profile lists. Editing: a
 * child seeded with a photo opens with its fields filled, then a new name and a large gallery
 * picture are saved, and the picture must come back scaled down. The helpers build bitmaps and
 * read the newest popup and the first card.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.extendedviews.OutlineTextViewFitStroke;
import com.brilazo.pack.Child;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class PerfilesEditarTest {

	@Test
	public void createsAChildWithACameraPhotoButNotWithoutAName() throws Exception {
		Device.prepare();
		// Storage is granted before the activity starts; both tests end with a photo written to a
		// file.
		Pasos.grantStorage();
		MainActivity app = Pasos.openBookSignedIn();
		((ViewGroup) app.findViewById(R.id.inflatePerfiles)).getChildAt(0).performClick();
		// With no children on the account, the first card on the games strip opens the editor.
		Device.idle(100);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Perfiles_Editar2);

		app.findViewById(R.id.btn_guardar).performClick();
		// The alert names the missing field; tapping the popup dismisses it.
		assertTrue(text(popup(app), R.id.textAlerta).contains("NOMBRE"));
		popup(app).performClick();
		// An empty children list on the server proves the refused save created no child.
		assertTrue(Pasos.accountOnServer(app).contains("\"children\":[]"));

		((EditText) app.findViewById(R.id.Edittextnombre)).setText("Lucía");
		app.findViewById(R.id.rel_nino).performClick();
		app.findViewById(R.id.Edittextfecha).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May and the date saved is 12 May 2019, which
		// the server check below expects.
		picker.updateDate(2019, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle(100);
		app.findViewById(R.id.btn_camara).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The request code is pinned so that receiveResult comes back to the screen with the same
		// code it asked for.
		assertEquals(342, camera.requestCode);
		// The camera result carries a 120 by 90 bitmap in the data extra; its width is checked
		// again in the saved file.
		shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(120, 90)));
		app.findViewById(R.id.btn_guardar).performClick();
		Device.settle(1000);

		assertTrue(Device.screen(app) instanceof Fragment_Menu_Perfiles);
		// PrimerHijo is set once a first child has been saved.
		assertTrue(app.getAppUtils().getSharedPreferences().getBoolean("PrimerHijo", false));
		Child child = app.getDataManager().getUsuari().getListChildren().get(0);
		assertEquals("Lucía", child.getTx_nombre_hijo());
		assertEquals(4, child.getTrophies().size());
		// Decoding the saved file gives width 120, so the camera bitmap is stored at its own size.
		assertEquals(120, BitmapFactory.decodeFile(child.getRecurso()).getWidth());
		String me = Pasos.accountOnServer(app);
		// The account text is the failure message, so a mismatch prints it whole; gender V comes
		// from the rel_nino tap, and the child_ text must appear somewhere in the account.
		assertTrue(me, me.contains("\"gender\":\"V\"") && me.contains("2019-05-12T00:00:00") && me.contains("child_"));
		assertEquals("Lucía", cardName(app, R.id.relinflateperfiles));

		// Going back must refresh the games strip as well as the profiles list.
		app.findViewById(R.id.btn_atras).performClick();
		Device.idle(500);
		assertEquals("Lucía", cardName(app, R.id.inflatePerfiles));
	}

	@Test
	public void editsAChildsNameAndPhotoFromTheGallery() throws Exception {
		Device.prepare();
		int user = Device.server.addUser("Familia", "editar@example.com", "clave1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The seeded photo is a 40 by 40 PNG, so the editor has a picture to show.
		photo(40, 40).compress(Bitmap.CompressFormat.PNG, 100, png);
		int mario = Device.server.addChild(user, "Mario", "V", "2018-03-02T00:00:00", png.toByteArray());
		Pasos.grantStorage();
		MainActivity app = Pasos.launch();
		Pasos.logIn(app, "editar@example.com", "clave1");
		Device.settle(3500);
		Pasos.openForParents(app, R.id.btn_perfiles);
		((ViewGroup) app.findViewById(R.id.relinflateperfiles)).getChildAt(0).findViewById(R.id.btn_editar).performClick();
		Device.idle(100);

		assertEquals("Editar perfil", ((OutlineTextView) app.findViewById(R.id.titulo)).getText());
		EditText name = app.findViewById(R.id.Edittextnombre);
		assertEquals("Mario", name.getText().toString());
		// The server's date comes back on screen as day/month/year.
		assertEquals("02/03/2018", text(app.findViewById(R.id.reltotaleditar), R.id.Edittextfecha));
		assertEquals(R.drawable.menu_perfiles_editar_radio_button_selected,
				Pasos.imageOf(app.findViewById(R.id.reltotaleditar), R.id.radio_nino));
		assertEquals(View.VISIBLE, app.findViewById(R.id.foto).getVisibility());

		name.setText("Marcos");
		app.findViewById(R.id.btn_galeria).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery uses its own request code, distinct from the camera's 342.
		assertEquals(20, gallery.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream big = new ByteArrayOutputStream();
		photo(800, 600).compress(Bitmap.CompressFormat.PNG, 100, big);
		// The resolver serves the 800 by 600 PNG for the picked URI, so the screen reads real
		// image bytes.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(big.toByteArray()));
		shadowOf(app).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		app.findViewById(R.id.btn_guardar).performClick();
		Device.settle(1000);

		assertTrue(Device.screen(app) instanceof Fragment_Menu_Perfiles);
		assertEquals("Marcos", cardName(app, R.id.relinflateperfiles));
		Child child = app.getDataManager().getUsuari().getListChildren().get(0);
		// The id is still the seeded one, so the save updated the child rather than creating
		// another.
		assertEquals(mario, child.getId());
		assertEquals("Marcos", child.getTx_nombre_hijo());
		// The 800-wide gallery picture is stored 300 wide, so it was scaled down before saving,
		// unlike the 120-wide camera bitmap.
		assertEquals(300, BitmapFactory.decodeFile(child.getRecurso()).getWidth());
		String me = Device.server.me(user);
		assertTrue(me, me.contains("\"tx_nombre_hijo\":\"Marcos\"") && me.contains("2018-03-02T00:00:00"));
	}

	private static Bitmap photo(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The bitmap is filled with a single colour; only its size matters to the checks.
		b.eraseColor(0xFF8E44AD);
		return b;
	}

	/** The popup last added on the screen. */
	private static View popup(MainActivity app) {
		// Popups are added as the last child of the screen's root view, so the newest is at the
		// end; the cast fails if the root is not a ViewGroup.
		ViewGroup root = (ViewGroup) Device.screen(app).getView();
		return root.getChildAt(root.getChildCount() - 1);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String cardName(MainActivity app, int list) {
		// Reads the name on the first card of the given list, used for both the profiles list and
		// the games strip; the cast fails if that name view is another type.
		ViewGroup card = (ViewGroup) ((ViewGroup) app.findViewById(list)).getChildAt(0);
		return ((OutlineTextViewFitStroke) card.findViewById(R.id.nombre)).getText();
	}
}

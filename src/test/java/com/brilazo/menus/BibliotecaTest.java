/*
 * Drives the parents' library screen through both of its download buttons. Each button fetches a
 * PDF into the public Downloads/Pdfs folder, stores the file's path in the library list and
 * switches to the view image. A second tap on the same button starts a viewer for the file through
 * a content URI. The book must be open with a signed-in user and storage permission granted before
 * the library is opened.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.brilazo.pack.BibliotecaItem;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class BibliotecaTest {

	@Test
	public void downloadsEachBookAndOpensItThroughTheFileProvider() throws Exception {
		Device.prepare();
		Pasos.grantStorage();
		MainActivity app = Pasos.openBookSignedIn();
		Pasos.openForParents(app, R.id.btn_biblioteca);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Biblioteca);

		// Downloads must land in this folder under the names in files, and files and buttons are
		// paired by index.
		File pdfs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Pdfs");
		String[] files = {"AEP Guía práctica para padres.pdf", "La importancia de la leche en la etapa infantil.pdf"};
		int[] buttons = {R.id.img_descargar1, R.id.img_descargar2};
		for (int i = 0; i < 2; i++) {
			ImageView button = app.findViewById(buttons[i]);
			button.performClick();
			Device.settle(1000);
			File pdf = new File(pdfs, files[i]);
			// Only the header is checked: a PDF begins with the ASCII bytes %PDF.
			assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));
			assertEquals(R.drawable.boton_ver, shadowOf(button.getDrawable()).getCreatedFromResId());
			List<BibliotecaItem> stored = app.getDataManager().getBiblioteca();
			// The stored item at the button's index holds the file's absolute path, so the list
			// order follows the buttons.
			assertEquals(pdf.getAbsolutePath(), stored.get(i).getRecurso());

			// The same button, now showing the view image, opens the downloaded file instead of
			// downloading again.
			button.performClick();
			Intent view = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			assertEquals("content", view.getData().getScheme());
			// The file goes out as a content URI of the app's own provider, and the read-grant
			// flag must be set so the receiving viewer can open it.
			assertEquals("com.brilazo.puleva_libro2.provider", view.getData().getAuthority());
			assertTrue(view.getData().getPath().endsWith("/Pdfs/" + files[i]));
			assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		}
	}
}

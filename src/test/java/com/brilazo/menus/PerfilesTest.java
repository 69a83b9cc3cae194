/*
 * Works the profiles list of an account with three children. Tapping a card's name makes that
 * child the selected one in the stored account, and the new-profile button opens an empty editor.
 * Deleting the middle card after confirming removes it from the screen, the stored list and the
 * server, keeping the order of the rest.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brilazo.extendedviews.OutlineTextView;
import com.brilazo.extendedviews.OutlineTextViewFitStroke;
import com.brilazo.pack.Child;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class PerfilesTest {

	@Test
	public void selectsOpensTheEditorAndDeletesAProfile() throws Exception {
		Device.prepare();
		Pasos.grantStorage();
		MainActivity app = Pasos.openBookSignedIn("Ana", "Pablo", "Sara");
		Pasos.openForParents(app, R.id.btn_perfiles);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Perfiles);
		assertEquals(3, cards(app).getChildCount());

		// Selection is exclusive: choosing the second child clears the first.
		card(app, 1).findViewById(R.id.relnombre).performClick();
		List<Child> stored = app.getDataManager().getUsuari().getListChildren();
		assertFalse(stored.get(0).isSelected());
		assertTrue(stored.get(1).isSelected());

		app.findViewById(R.id.btn_nuevoperfil).performClick();
		Device.idle(100);
		assertEquals("Nuevo perfil", ((OutlineTextView) app.findViewById(R.id.titulo)).getText());
		assertEquals("", ((EditText) app.findViewById(R.id.Edittextnombre)).getText().toString());
		app.findViewById(R.id.btn_atras).performClick();
		Device.idle(100);

		// Delete asks for confirmation in a popup added last to the screen's root; only accepting
		// it removes the card.
		card(app, 1).findViewById(R.id.btn_borrar).performClick();
		ViewGroup root = (ViewGroup) Device.screen(app).getView();
		root.getChildAt(root.getChildCount() - 1).findViewById(R.id.btn_popup_aceptar).performClick();
		Device.settle(1000);
		assertEquals(2, cards(app).getChildCount());
		// Once the middle card is gone, the third child moves to index 1.
		assertEquals("Sara", ((OutlineTextViewFitStroke) card(app, 1).findViewById(R.id.nombre)).getText());
		// The list is fetched again instead of reusing the earlier reference.
		stored = app.getDataManager().getUsuari().getListChildren();
		assertEquals("Ana", stored.get(0).getTx_nombre_hijo());
		assertEquals("Sara", stored.get(1).getTx_nombre_hijo());
		String me = Pasos.accountOnServer(app);
		// Checks by name in the server's account text that only the deleted child is gone.
		assertTrue(me.contains("Ana") && me.contains("Sara") && !me.contains("Pablo"));
	}

	/**
	 * Cards are the children of relinflateperfiles, one per child in stored order.
	 */
	private static ViewGroup cards(MainActivity app) {
		return app.findViewById(R.id.relinflateperfiles);
	}

	private static View card(MainActivity app, int i) {
		return cards(app).getChildAt(i);
	}
}

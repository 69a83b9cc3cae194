/*
 * Checks the other-books screen. A book whose launcher activity is registered in the package
 * manager opens at once. A book that is not installed first asks a parents' sum, and only after a
 * right answer starts a view intent for its store page and removes the popup. The test registers
 * one activity with a MAIN and LAUNCHER filter, opens the menu and the books screen, then reads
 * the started intents after each tap.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import host.Device;
import host.Pasos;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class LibrosTest {

	@Test
	public void otherBooksOpenTheInstalledAppElseTheStoreAfterTheSum() throws Exception {
		Device.prepare();
		MainActivity app = Pasos.launch();
		// The first book is installed, the third is not.
		ComponentName gr1 = new ComponentName("com.brilazo.grandesretos1", "com.brilazo.grandesretos1.Inicio");
		// The component and a MAIN plus LAUNCHER filter are both registered so the package manager
		// resolves the first book as a launchable app; the third book gets neither, so it counts
		// as not installed.
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.addActivityIfNotPresent(gr1);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(gr1, launcher);
		app.getAppUtils().getSharedPreferences().edit().putInt("indexJuego", 1).commit();
		Device.settle(3500);

		app.findViewById(R.id.menu).performClick();
		Device.settle(600);
		app.findViewById(R.id.relbtnjuegomain).performClick();
		Device.idle(100);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_Libros);
		View screen = Device.screen(app).getView();
		ShadowActivity started = shadowOf(app);
		// Intents started while launching are dropped, so getNextStartedActivity below returns
		// only what the book taps start.
		started.clearNextStartedActivities();

		screen.findViewById(R.id.txtlibro1).performClick();
		Intent open = started.getNextStartedActivity();
		assertEquals(gr1, open.getComponent());

		screen.findViewById(R.id.txtlibro2).performClick();
		ViewGroup total = screen.findViewById(R.id.reltotal);
		// The sum popup is the last child of reltotal, where the second book's tap adds it.
		View popup = total.getChildAt(total.getChildCount() - 1);
		Pasos.typeSum(popup, false);
		popup.findViewById(R.id.btn_progresso).performClick();
		// A null next activity proves a wrong sum starts nothing; the error is compared
		// upper-cased, as the popup shows it.
		assertNull(started.getNextStartedActivity());
		assertEquals(app.getString(R.string.general_popup_pregunta_numeroincorrecto).toUpperCase(),
				((TextView) popup.findViewById(R.id.textAlerta)).getText().toString());

		Pasos.typeSum(popup, true);
		popup.findViewById(R.id.btn_progresso).performClick();
		Intent store = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.brilazo.grandesretos3", store.getDataString());
		// A null parent shows the popup was taken off the screen after the right answer.
		assertEquals(null, popup.getParent());
	}
}

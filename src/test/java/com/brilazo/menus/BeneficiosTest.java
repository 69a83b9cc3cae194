/*
 * Checks the parents' benefits screen against data seeded on the AccountServer: one user with two
 * children, the first with three daily scores in game 0 and the second with one. After login, the
 * first child's game 0 play count and medal count are set locally through DataManager. The screen
 * is then opened, and its play count, best score, medal icons and chart texts are compared.
 * Another child is picked from the picker, and the pages are turned to the sixth, whose text must
 * match the sixth plist entry.
 */
package com.brilazo.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.extendedviews.OutlineTextViewFitStroke;
import com.brilazo.pack.Child;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;
import com.brilazo.webservices.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;
import host.Pasos;
import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.DISPLAY)
public class BeneficiosTest {

	@Test
	public void benefitsShowTheChildsTrophiesScoresAndDailyChartThenAnotherChild() throws Exception {
		Device.prepare();
		AccountServer server = Device.server;
		int user = server.addUser("Marta", "marta.beneficios@correo.es", "clave123");
		// The first child added is the one shown by default, and the second becomes item 1 of the
		// picker used below.
		int leo = server.addChild(user, "Leo", "V", "2019-05-03T00:00:00", null);
		// Results are kept under the day as FinJuego writes it.
		server.addPoints(leo, 0, 30, "2024-03-15T00:00:00");
		server.addPoints(leo, 0, 55, "2024-03-16T00:00:00");
		server.addPoints(leo, 0, 42, "2024-12-05T00:00:00");
		int eva = server.addChild(user, "Eva", "M", "2020-01-02T00:00:00", null);
		server.addPoints(eva, 0, 80, "2024-04-01T00:00:00");

		MainActivity app = Pasos.launch();
		Pasos.logIn(app, "marta.beneficios@correo.es", "clave123");
		// Leo has played La maleta 7 times and won 3 medals, stored as FinJuego stores them.
		DataManager data = app.getDataManager();
		User usuari = data.getUsuari();
		Child child = usuari.getListChildren().get(0);
		// Game 0 gets 7 plays and 3 medals; updateChild and then updateUsuari store them, and
		// settle gives that time to finish.
		child.setQttPartidasJuego(0, 7);
		child.setSetMedallasJuego(0, 3);
		data.updateUsuari(data.updateChild(usuari, child));
		Device.settle(3500);

		Pasos.openForParents(app, R.id.btn_beneficios);
		assertTrue(Device.screen(app) instanceof Fragment_Menu_BeneficiosNou);
		View page = Device.screen(app).getView();

		assertEquals("Leo", ((TextView) page.findViewById(R.id.btn_selecthijo)).getText().toString());
		// The best score is the highest of 30, 55 and 42, that is 55, not the latest one.
		assertEquals("7", text(page, R.id.texttotalpartidas));
		assertEquals("55", text(page, R.id.textmejorpuntuacion));
		assertEquals("55", ((OutlineTextViewFitStroke) page.findViewById(R.id.puntosmaleta)).getText());
		int[] medallas = {R.id.maletamedalla1, R.id.maletamedalla2, R.id.maletamedalla3, R.id.maletamedalla4,
				R.id.maletamedalla5, R.id.maletamedalla6, R.id.maletamedallatotal};
		for (int i = 0; i < medallas.length; i++) {
			// With 3 medals, the first three icons are visible and the other three, plus the total
			// icon, are invisible.
			assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, page.findViewById(medallas[i]).getVisibility());
		}
		// Each day's best, oldest first, with its own day under it (a lenient yyyyMMdd read of
		// these keys gave 3/12, 3/12 and 2/11).
		assertEquals(Arrays.asList("30", "15/3", "55", "16/3", "42", "5/12"), chart(page));

		// Another child from the picker.
		page.findViewById(R.id.btn_selecthijo).performClick();
		((ViewGroup) page.findViewById(R.id.lininflateperfiles)).getChildAt(1).performClick();
		Device.settle(1500);
		assertEquals("Eva", ((TextView) page.findViewById(R.id.btn_selecthijo)).getText().toString());
		assertEquals("80", text(page, R.id.textmejorpuntuacion));
		// One score gives one bar and one date label.
		assertEquals(Arrays.asList("80", "1/4"), chart(page));

		// Six pages, each from the app's plist.
		for (int i = 2; i <= 6; i++) {
			// Starting from page 1, five right taps reach page 6.
			page.findViewById(R.id.btn_right).performClick();
			Device.settle(1500);
		}
		// get(5) is the sixth dict, matching the page reached above.
		assertEquals(app.getPlistExtractor().loadBeneficios(app).get(5).getMessage(), text(page, R.id.textbeneficios));
		// On the last page the right arrow is gone, and so is the trophy block.
		assertEquals(View.GONE, page.findViewById(R.id.btn_right).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.inflatetrofeos).getVisibility());
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The texts the chart draws, in order. */
	private static List<String> chart(View page) {
		// final, so the anonymous Canvas below can add to it.
		final List<String> texts = new ArrayList<String>();
		// The chart view is the first child of relgrafica.
		View grafica = ((ViewGroup) page.findViewById(R.id.relgrafica)).getChildAt(0);
		// A 10x10 canvas is enough because only the drawText calls are recorded: the override
		// collects each text in draw order and paints nothing.
		grafica.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}
}

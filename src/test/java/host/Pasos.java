/*
 * Shared steps that drive the app Device runs, each mirroring what a user does. Starts build on
 * each other: launch marks the intro as seen and starts the activity, openBook waits until the
 * home book is up, and openBookSignedIn also creates a fresh server account and signs in through
 * the app's web services. Touch helpers build single MotionEvents and dispatch them straight to a
 * view with the coordinates given. swipe, turnPages and openGame move through the book, and drag
 * composes touch into a four-step move. Device.prepare must run before any of these starts.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.menus.Fragment_Menu_FinJuego;
import com.brilazo.pack.Child;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

import org.robolectric.RuntimeEnvironment;

/**
 * The steps the tests share, taken on the app that Device runs as a user takes them: a later start
 * on the home book, a login, the book's pages turned and a game opened from its page, a parents'
 * screen behind the sum, the tutorial's pages, and what the end of a game records.
 */
public class Pasos {
	/** The password of the accounts openBookSignedIn makes. */
	public static final String PASSWORD = "clave123";

	/** The app's own preferences, as AppUtils keeps them. */
	public static SharedPreferences prefs() {
		// The same file SincronizacionTest clears to emulate a new device.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferenciasPuleva2", Context.MODE_PRIVATE);
	}

	/** Storage was granted when the home book asked for it on an earlier start. */
	public static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** An account that an earlier login stored, as the data manager stores it. */
	public static void storeUser(String json) {
		// commit writes synchronously, so a launch right after sees the account.
		RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferenciasPuleva3", Context.MODE_PRIVATE).edit()
				.putString("Usuari", json).commit();
	}

	/** A registered user with one child, Leo, selected. */
	public static void storeUserWithChild() {
		// The child has id 7 and no points.
		storeUser("{\"name\":\"Ana\",\"email\":\"ana@example.com\",\"listChildren\":"
				+ "[{\"id\":7,\"tx_nombre_hijo\":\"Leo\",\"selected\":true}]}");
	}

	/** A later start (the intro and the tutorial were seen on an earlier one), still on the splash. */
	public static MainActivity launch() {
		prefs().edit().putBoolean("firstInici", false).commit();
		return Device.launch().get();
	}

	/** A later start up to the home book, for a guest. */
	public static MainActivity openBook() {
		MainActivity app = launch();
		Device.settle(3500);
		return app;
	}

	/** A later start up to the home book, signed in to a new account with these children (the first selected). */
	public static MainActivity openBookSignedIn(String... children) {
		// nanoTime makes each account's email unique, so repeated calls never collide on the
		// server.
		String email = "familia" + System.nanoTime() + "@correo.es";
		int user = Device.server.addUser("Familia", email, PASSWORD);
		for (String child : children) Device.server.addChild(user, child, "M", "2014-03-02T00:00:00", null);
		MainActivity app = launch();
		logIn(app, email, PASSWORD);
		Device.settle(3500);
		return app;
	}

	/** Signs in to an account of the server as the login form does: the login, then the account read and stored. */
	public static void logIn(MainActivity app, String email, String password) {
		// The login's result map must hold "Correcte", and reading the account must return true.
		assertTrue(app.getWebServices().loginTask(email, password).containsKey("Correcte"));
		assertTrue(app.getWebServices().getMyUser(password));
	}

	/** What the server holds of the account signed in. */
	public static String accountOnServer(MainActivity app) {
		// The stored id_puleva must be numeric, or parseInt throws NumberFormatException.
		return Device.server.me(Integer.parseInt(app.getDataManager().getUsuari().getId_puleva()));
	}

	/** A first start: the splash, the intro played to its end, the tutorial paged to its last page. */
	public static void pageThroughTheTutorial(MainActivity app) {
		Device.idle(3000);
		Device.startVideo(app);
		Device.endVideo(app);
		Device.idle(100);
		// Three taps on btn_right, with 2 s after each, move from the tutorial's first page to its
		// fourth.
		for (int page = 1; page < 4; page++) {
			app.findViewById(R.id.btn_right).performClick();
			Device.settle(2000);
		}
	}

	/** Fills the email and password of the login (or registration) form and sends it. */
	public static void sendForm(MainActivity app, String email, String password) {
		((EditText) app.findViewById(R.id.Edittextemail)).setText(email);
		((EditText) app.findViewById(R.id.Edittextpassword)).setText(password);
		app.findViewById(R.id.btn_acceder).performClick();
		Device.settle(3000);
	}

	/** A finger across the home book's page from x to x: a swipe, or a tap where both are the same. */
	public static void swipe(MainActivity app, float from, float to) {
		View book = app.findViewById(R.id.relswipe);
		long t = SystemClock.uptimeMillis();
		// Only a down and an up at y = 400, 100 ms apart, with no move event between them.
		book.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 400, 0));
		book.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 400, 0));
	}

	/** Turns the home book on by pages, a swipe to the left each. */
	public static void turnPages(MainActivity app, int pages) {
		for (int page = 0; page < pages; page++) {
			// A swipe from x 900 to 300 turns one page to the left.
			swipe(app, 900, 300);
			Device.settle(1500);
		}
	}

	/** The music turned up (or the book asks for it first), the home book turned to page and tapped: its game. */
	public static void openGame(MainActivity app, int page) {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		turnPages(app, page);
		// The same x for both events makes a tap in the page's middle.
		swipe(app, 640, 640);
		Device.idle(100);
	}

	/** From the book's cover: its first page, the side menu, one of its parents' items, the sum answered. */
	public static void openForParents(MainActivity app, int item) {
		turnPages(app, 1);
		app.findViewById(R.id.menu).performClick();
		Device.settle(1000);
		app.findViewById(item).performClick();
		Device.settle(1000);
		answerSum(app.findViewById(R.id.relPregunta), true);
	}

	/** Types the answer to the parents' sum that the question shows: the right one, or one too many. */
	public static void typeSum(View question, boolean right) {
		// The two shown numbers are parsed and added; for 3 and 4, "7" is typed, or "8" for a
		// wrong answer.
		int sum = Integer.parseInt(((TextView) question.findViewById(R.id.numero1)).getText().toString())
				+ Integer.parseInt(((TextView) question.findViewById(R.id.numero2)).getText().toString());
		((EditText) question.findViewById(R.id.editnumero)).setText("" + (right ? sum : sum + 1));
	}

	/** Types the answer to the parents' sum and sends it with the keyboard's Done. */
	public static void answerSum(View question, boolean right) {
		typeSum(question, right);
		((EditText) question.findViewById(R.id.editnumero)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Device.settle(1000);
	}

	/** The popup over the app (the last view put on relTotalApp), or null. */
	public static View top(MainActivity app) {
		ViewGroup all = app.findViewById(R.id.relTotalApp);
		// relTotalApp's first child is the app itself, so one child means no popup and gives null.
		return all.getChildCount() > 1 ? all.getChildAt(all.getChildCount() - 1) : null;
	}

	/** The text of the alert on screen, which a tap then closes. */
	public static String closeAlert(MainActivity app) {
		TextView text = app.findViewById(R.id.textAlerta);
		((View) text.getParent().getParent()).performClick();
		return text.getText().toString();
	}

	/** The drawable resource that an image view shows. */
	public static int imageOf(View in, int id) {
		return shadowOf(((ImageView) in.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** One finger's event on a view, at x, y as the view reads them. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are both now, and the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger on the middle of a view, moved by dx, dy in four steps, and lifted. */
	public static void drag(View view, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The finger starts at the view's centre in screen coordinates. dx = 100 moves it to +25,
		// +50, +75 and +100, with 50 ms idle after each step, before it is lifted at the full
		// offset.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 4; step++) {
			touch(view, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4);
			Device.idle(50);
		}
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/**
	 * The end screen of a game played once (juego 1 La maleta, 2 Álbum, 3 Sin miedos, 4 Te la
	 * sabes) and the child's record of it: one play, its score as the best, one medal. Returns the score.
	 */
	public static int assertFirstPlayRecorded(MainActivity app, int juego) {
		Device.idle(100); // the end screen records the play at its first layout
		assertTrue(Device.screen(app) instanceof Fragment_Menu_FinJuego);
		Bundle result = Device.screen(app).getArguments();
		assertEquals(juego, result.getInt("juego"));
		int total = result.getInt("totalAciertos");
		Child child = app.getDataManager().getPerfilSelected();
		// The child's records are indexed from zero, so juego 3 is read at index 2.
		assertEquals(1, child.getQttPartidasJuego(juego - 1));
		assertEquals(total, child.getMaxPuntuacion(juego - 1));
		assertEquals(1, child.getMedallasJuego(juego - 1));
		return total;
	}
}

/*
 * Stores the token, the user with their children's points and trophies, and the library list as
 * JSON strings in a private SharedPreferences file, and uploads unsynchronized points and trophies
 * to the server. init must run first, with a MainActivity as context, because every other method
 * reaches the preferences or the activity's web services and connectivity check. A Handler-posted
 * runnable schedules the next token refresh from each updateToken call. The add and queue methods
 * fill three shared lists that an AsyncTask uploads, and its onPostExecute clears isSincronizando
 * and writes the synchronized flags back into the stored user.
 */
package com.brilazo.webservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilazo.pack.BibliotecaItem;
import com.brilazo.pack.Child;
import com.brilazo.pack.Points;
import com.brilazo.pack.Token;
import com.brilazo.pack.Trophies;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataManager {

	private Context context;

	public SharedPreferences prefsPuleva;
	MainActivity mainActivity;

	Handler handler = new Handler();

	/**
	 * Runs on the thread that built the Handler. When online it starts the background refresh;
	 * when offline it reposts itself every 30 seconds until a connection appears.
	 */
	Runnable myRunnable = new Runnable() {
		public void run() {
			if (mainActivity.getAppUtils().getConnexio(mainActivity)) {
				updateDataForceRefreshToken();
			} else {
				// en cas de no tenir connexio, tornariem a cridar al servei en 30 segons
				handler.removeCallbacks(myRunnable);
				handler.postDelayed(myRunnable, 30 * 1000);
			}
		}
	};

	/**
	 * Copy-on-write lists let the UI thread append entries while the background task iterates a
	 * snapshot, without ConcurrentModificationException. Entries stay in them after an upload and
	 * are skipped by their sincronizado flag until forceUpdateData clears the lists.
	 */
	CopyOnWriteArrayList<Points> listPointsToAdd = new CopyOnWriteArrayList<Points>();
	CopyOnWriteArrayList<Points> listPointsToUpdate = new CopyOnWriteArrayList<Points>();
	CopyOnWriteArrayList<Trophies> listTrophiesToUpdate = new CopyOnWriteArrayList<Trophies>();
	/**
	 * True from the moment an upload task is started until its onPostExecute runs, so at most one
	 * upload task is launched through these methods at a time.
	 */
	boolean isSincronizando = false;
	boolean pendingSincro = false;
	protected InitTaskSyncronizingData syncroTask;
	
	public void init(Context context) {
		this.context = context;
		// The cast throws ClassCastException for any context that is not a MainActivity.
		this.mainActivity = (MainActivity) context;
		prefsPuleva = this.context.getSharedPreferences("MisPreferenciasPuleva3", Context.MODE_PRIVATE);
	}
	
//	----------------------------------------------------------------------------------------------
	//region TOKEN
	
	public void updateToken (Token token) {
		// A null token means the refresh failed, so the next attempt is scheduled in 30 seconds
		// instead of the normal interval.
		if (token != null) { // si no hay token reintentamos en 30 segundos
			String JSON = new Gson().toJson(token);
			prefsPuleva.edit().putString("Token", JSON).commit();
			startHandlerRefreshToken(false);
		} else {
			startHandlerRefreshToken(true);
		}
	}

	/**
	 * Removing pending callbacks first keeps a single refresh scheduled even when updateToken is
	 * called repeatedly.
	 */
	private void startHandlerRefreshToken(boolean retrySoon) {
		handler.removeCallbacks(myRunnable); // por si acaso
		// calculate new date + 1 hora -10 minutos
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(new Date().getTime());

		if (retrySoon) {
			c.add(Calendar.SECOND, 30); // +30 segundos
		} else {
			c.add(Calendar.HOUR, 1); // +1 hora
			c.add(Calendar.SECOND, -600); // -10 min
		}
		// The delay is the added interval: 1 hour minus 600 seconds gives 3,000,000 ms (50
		// minutes), and retrySoon gives 30,000 ms.
		long difference = c.getTimeInMillis() - new Date().getTime();
		handler.postDelayed(myRunnable, difference);
	}

	public Token getToken () {
		// After logout the key holds "", for which Gson returns null, so callers get null.
		Token token =  new Gson().fromJson(prefsPuleva.getString("Token", ""), Token.class);
		return token;
	}

	public void stopRefreshToken () {
		handler.removeCallbacks(myRunnable);
	}

	public void forceLoginRefreshToken (final String email, final String password) {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The login runs off the main thread; only a result map containing the key
				// "Correcte" triggers the points and trophies upload, which is then started from
				// this background thread.
				if (mainActivity.getWebServices().loginTask(email, password).containsKey("Correcte")) {
					mainActivity.getDataManager().forceUpdateData();
				}

				return null;
			}
		};

		// executeOnExecutor exists from API 11; the thread pool lets the task run alongside other
		// AsyncTasks instead of queuing on the default serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}


	}

	public void updateDataForceRefreshToken () {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mainActivity.getWebServices().updateDataForceRefreshToken();
				return null;
			}
		};

		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}
	
	//endregion
//	----------------------------------------------------------------------------------------------
	//region USUARIO
	
	public void updateUsuari (User usuari) {
		String JSON = new Gson().toJson(usuari);
		// Overwrites the whole stored user; every change to children, points or trophies reaches
		// storage only through this call.
		prefsPuleva.edit().putString("Usuari", JSON).commit();
	}
	
//----------------------------------------------------------------------------------------------
	//region BIBLIOTECA
private static final String BIBLIO_KEY = "Biblioteca";
	public ArrayList<BibliotecaItem> getBiblioteca() {
		String json = prefsPuleva.getString(BIBLIO_KEY,"");
		// A missing key or one holding "" yields a new empty list rather than null.
		if (TextUtils.isEmpty(json))
		{
			return new ArrayList<BibliotecaItem>();
		}
		else
		{
			Gson gson = new Gson();
			// The TypeToken keeps the element type, so Gson builds BibliotecaItem objects instead
			// of generic maps.
			ArrayList<BibliotecaItem> obj = new Gson().fromJson(json, new TypeToken<List<BibliotecaItem>>(){}.getType());
			return  obj;
		}
	}
	
	public void updateBiblioteca(ArrayList<BibliotecaItem> biblioteca) {
		String json = new Gson().toJson(biblioteca);
		prefsPuleva.edit().putString(BIBLIO_KEY, json).commit();
	}


//	----------------------------------------------------------------------------------------------
	//region CHILD
	public Child getPerfilSelected() {
		User usuari = getUsuari();
		if (usuari != null) {
			for (Child c : usuari.getListChildren()) {
				if (c.isSelected()) {
					return  c;
				}
			}
			// si no hi ha cap marcat com a predeterminat, posem el primer
			if (usuari.getListChildren() != null && usuari.getListChildren().size() > 0) {
				usuari.getListChildren().get(0).setSelected(true);
				updateUsuari(usuari);
				return usuari.getListChildren().get(0);
			}


		}
		return null;
	}

	public User getUsuari () {
		User user =  new Gson().fromJson(prefsPuleva.getString("Usuari", ""), User.class);
		return user;
	}


	/**
	 * Works only on the user object passed in and does not persist it; the caller must call
	 * updateUsuari to store the result.
	 */
	public User updateChild(User usuari, Child childActualitzar) {

		int count = -1;
		for (int i = 0; i < usuari.getListChildren().size(); i++) {
			// Ids are compared against the passed user's children. With no match, count stays -1
			// and no child is replaced.
			if (usuari.getListChildren().get(i).getId() == childActualitzar.getId()) {
				count = i;
				break;
			}
		}
		if (count >= 0) {
			usuari.getListChildren().set(count, childActualitzar);
		}
		return usuari;
	}

	//endregion
	
	public boolean isRegisteredUser () {
		User user = getUsuari();
		// A user whose name is empty counts as unregistered, as does the missing user left after
		// logout.
		if (user != null && !TextUtils.isEmpty(user.getName())) {
			return true;
		}
		return false;
	}
	
	//endregion
	
	public void logout () {
		// Each key is written with its own commit, so the three writes are not applied atomically.
		prefsPuleva.edit().putBoolean("RespuestaMenuCorrecta", false).commit();
		prefsPuleva.edit().putString("Usuari", "").commit();
		prefsPuleva.edit().putString("Token", "").commit();
	}

	/**
	 * METODES PER ASINCRONITZAR PUNTUACIONS AMB EL SERVIDOR
	 */

	public void forceUpdateData() {

		// A call made while an upload is running or while offline does nothing at all; the queues
		// are not rebuilt.
		if (!isSincronizando && mainActivity.getAppUtils().getConnexio(mainActivity)) {
			isSincronizando = true;
			// obtinc les llistes amb els punts i les actualitzo...
			listPointsToAdd.clear();
			listPointsToUpdate.clear();
			listTrophiesToUpdate.clear();
			User user = getUsuari();
			if (user != null) {
				for (Child child : user.getListChildren()) {
					for (Points points : child.getPoints()) {
						if (!points.isSincronizado()) {
							// Id 0 marks a point the server has never seen, so it goes to the add
							// queue; any other id means a server copy exists and needs updating.
							if (points.getId() == 0) { // nou per afegir
								listPointsToAdd.add(points);
							} else { // actualitzo el que ja tenia
								listPointsToUpdate.add(points);
							}
						}
					}
					for (Trophies trophies : child.getTrophies()) {
						if (!trophies.isSincronizado()) {
							listTrophiesToUpdate.add(trophies);
						}
					}

				}
				// si no hi ha cap actualització no sincronitzo res...
				if (listPointsToAdd.size() <= 0 && listPointsToUpdate.size() <= 0 && listTrophiesToUpdate.size() <= 0) {
					isSincronizando = false;
					return;
				}

				// Connectivity is checked again after the lists are built; when offline they are
				// emptied so a later call rebuilds them from the stored user.
				if (mainActivity.getAppUtils().getConnexio(mainActivity)) {
					syncroTask = new InitTaskSyncronizingData();
					if (Build.VERSION.SDK_INT >= 11) {
						syncroTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
					} else {
						syncroTask.execute(mainActivity);
					}
				} else {
					isSincronizando = false;
					listPointsToAdd.clear();
					listPointsToUpdate.clear();
					listTrophiesToUpdate.clear();
				}
			} else {
				isSincronizando = false;
			}
		}
	}

	/**
	 * Any of the three arguments may be null; only non-null ones are queued. The upload starts
	 * only when none is running and the device is online, otherwise the entries wait in the lists
	 * for a later upload.
	 */
	public void addPointsAndTrophies(Points pointAdd, Points pointUpdate, Trophies trophies) {
		if (pointAdd != null) {
			listPointsToAdd.add(pointAdd);
		}
		if (pointUpdate != null) {
			listPointsToUpdate.add(pointUpdate);
		}
		if (trophies != null) {
			listTrophiesToUpdate.add(trophies);
		}
		if (!isSincronizando && mainActivity.getAppUtils().getConnexio(mainActivity)) {
			isSincronizando = true;
			syncroTask = new InitTaskSyncronizingData();
			if (Build.VERSION.SDK_INT >= 11) {
				syncroTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
			} else {
				syncroTask.execute(mainActivity);
			}
		} else {
			pendingSincro = true;
		}
	}

	public void addPointToAdd(Points point) {
		listPointsToAdd.add(point);

		if (!isSincronizando && mainActivity.getAppUtils().getConnexio(mainActivity)) {
			isSincronizando = true;
			syncroTask = new InitTaskSyncronizingData();
			if (Build.VERSION.SDK_INT >= 11) {
				syncroTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
			} else {
				syncroTask.execute(mainActivity);
			}
		}else {
			pendingSincro = true;
		}
	}

	public void addPointToUpdate(Points point) {
		listPointsToUpdate.add(point);

		if (!isSincronizando && mainActivity.getAppUtils().getConnexio(mainActivity)) {
			isSincronizando = true;
			syncroTask = new InitTaskSyncronizingData();
			if (Build.VERSION.SDK_INT >= 11) {
				syncroTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
			} else {
				syncroTask.execute(mainActivity);
			}
		}else {
			pendingSincro = true;
		}
	}

	public void addTrophiesToUpload(Trophies trophies) {
		listTrophiesToUpdate.add(trophies);

		if (!isSincronizando && mainActivity.getAppUtils().getConnexio(mainActivity)) {
			isSincronizando = true;
			syncroTask = new InitTaskSyncronizingData();
			if (Build.VERSION.SDK_INT >= 11) {
				syncroTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
			} else {
				syncroTask.execute(mainActivity);
			}
		}else {
			pendingSincro = true;
		}
	}

	protected class InitTaskSyncronizingData extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... params) {

			// New points are sent before updates so that server ids reach matching update entries
			// first; an update entry still holding id 0 is skipped in the next loop.
			for (Points point : listPointsToAdd) {
				if (point.isSincronizado()) continue; // ja enviat en una sincronització anterior
				Points puntosLlegados = mainActivity.getWebServices().addPoint(point);

				// check if exist in points to Update //
				if (puntosLlegados != null) {
					// Marks the queued object itself; the stored user gets the flag and id later
					// through updataPointsInUsuari.
					point.setId(puntosLlegados.getId());
					point.setSincronizado(true);

					for (Points pointToUpdate : listPointsToUpdate) {
						// A queued update is matched to the newly created point by child id, game
						// id and a date equal under compareTo, then takes the server id.
						if (pointToUpdate.getChild_id() == puntosLlegados.getChild_id() &&
								pointToUpdate.getGame_id() == puntosLlegados.getGame_id() &&
								pointToUpdate.getDate().compareTo(puntosLlegados.getDate()) == 0) {
							pointToUpdate.setId(puntosLlegados.getId());
						}
					}
				}
			}
			for (Points point : listPointsToUpdate) {
				if (point.getId() != 0 && !point.isSincronizado()) {
					// sabemos que se queda pendiente si es zero por si acaso porque el addPoint no pueda llegar a hacerse.
					Points puntosLlegados = mainActivity.getWebServices().updatePoint(point);
					// A null response leaves the entry unsynchronized, so a later upload retries
					// it.
					if (puntosLlegados != null) {
						point.setSincronizado(true);
					}
				}
			}

			for (Trophies trophies : listTrophiesToUpdate) {
				if (trophies.isSincronizado()) continue;

				Trophies trophiesLlegados =  mainActivity.getWebServices().updateTrophies(trophies);
				if (trophiesLlegados != null) {
					trophies.setSincronizado(true);
				}
			}

			// Always "Correcte", even when some calls returned null; per-entry success lives only
			// in the sincronizado flags.
			return "Correcte";
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isSincronizando = false;
			updataPointsInUsuari();
		}
	}
	
	/**
	 * Reads the user fresh from preferences and copies results from the queues into it: added
	 * points are found by child, game and date and receive the server id, updated points and
	 * trophies are found by id. The child loop stops after the first child with a matching id.
	 */
	private void updataPointsInUsuari () {
		User user = getUsuari();
		if (user == null) {
			return;
		}
		for (Points pointNew : listPointsToAdd) {
			if (pointNew.isSincronizado()) {
				boolean found = false;
				for (Child child : user.getListChildren()) {
					if (pointNew.getChild_id() == child.getId()) {
						found = true;

						for (Points points1 : child.getPoints()) {
							if (points1.getChild_id() == pointNew.getChild_id() &&
									points1.getGame_id() == pointNew.getGame_id() &&
									points1.getDate().compareTo(pointNew.getDate()) == 0) {
								points1.setSincronizado(true);
								points1.setId(pointNew.getId());
								break;
							}
						}
					}
					if (found) {
						break;
					}
				}
			}
		}

		for (Points pointNew : listPointsToUpdate) {
			if (pointNew.isSincronizado()) {
				boolean found = false;
				for (Child child : user.getListChildren()) {
					if (pointNew.getChild_id() == child.getId()) {
						found = true;

						for (Points points1 : child.getPoints()) {
							if (points1.getId() == pointNew.getId()) {
								points1.setSincronizado(true);
								break;
							}
						}
					}
					if (found) {
						break;
					}
				}
			}
		}

		for (Trophies trophyNew : listTrophiesToUpdate) {
			if (trophyNew.isSincronizado()) {
				boolean found = false;
				for (Child child : user.getListChildren()) {
					if (trophyNew.getChild_id() == child.getId()) {
						found = true;

						for (Trophies trophies : child.getTrophies()) {
							if (trophies.getId() == trophyNew.getId()) {
								trophies.setSincronizado(true);
								break;
							}
						}
					}
					if (found) {
						break;
					}
				}
			}
		}

		// Saved once after all three passes, so every flag change lands in a single write of the
		// user.
		updateUsuari(user);

	}
	
}

/*
 * Account screen fragment. It shows the signed-in user's name, email and stored password, and lets
 * the user log out, reveal or hide the password, change it, open the postal-code screen or delete
 * the account. onCreateView binds the fixed views and calls inflatenormal, which shows the
 * read-only password block; its edit icon switches to inflatePasswordChange, whose save and cancel
 * lead back to inflatenormal. Password change and deletion run as AsyncTasks whose background step
 * calls a web-service helper that returns true on failure and shows the error itself on the UI
 * thread, while onPostExecute acts only on success. Both tasks share the single progres dialog
 * field.
 */
package com.brilazo.menus;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.pack.AppUtils;
import com.brilazo.pack.User;
import com.brilazo.puleva_libro2.MainActivity;
import com.brilazo.puleva_libro2.R;

public class Fragment_Menu_Cuenta extends Fragment
{

	/**
	 * Hosting activity, cast in onCreateView; every navigation, tracking, alert, preference and
	 * web-service call goes through it, so the fragment must be attached to MainActivity.
	 */
	MainActivity p;
	View view;
	/**
	 * User record read once in onCreateView; a successful password change sets the new password on
	 * it and writes it back through updateUsuari.
	 */
	User usuari;
	ImageView btn_back, btn_logout, img_titulo, btn_edit_password, btn_guardar_pass, imgpassnueva, imgpassrepite, imgpassactual, btn_edit_postal;

	RelativeLayout editrelemail, releditnombre, releditpassword, releditpassactual, releditpassrepite, releditpassnueva, relTotal;

	LinearLayout linearpassnormal, linearpassedit;
	TextView txt_cancelar, txt_delete_acc, txt_show_password;

	TextView Edittextmail, Edittextnombre, Edittextpassword;
	EditText Edittextpassactual, Edittextpassnueva, Edittextpassrepite;
	/**
	 * Shared by both tasks: each onPreExecute overwrites it, and both onPostExecute and the
	 * failure runnables dismiss it inside try/catch, so a dialog that failed to show does not
	 * crash the dismiss.
	 */
	ProgressDialog progres;
	protected InitTaskChangePassword changePasswordTask;
	protected InitTaskDeleteAccount deleteAccountTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_cuenta, container, false);
		p = (MainActivity) getActivity();
		p.setInHome(false);
		p.setVisibilityBarraButtons();
		p.trackPage("Menu_Cuenta");
		// usuari is used without a null check by getName and getEmail below, so the data manager
		// must hold a user when this screen opens.
		usuari = p.getDataManager().getUsuari();

		img_titulo = (ImageView) view.findViewById(R.id.img_titulo);
		relTotal = (RelativeLayout) view.findViewById(R.id.relprimeracceso);
		btn_back = (ImageView) view.findViewById(R.id.btn_back);

		btn_logout = (ImageView) view.findViewById(R.id.btn_logout);

		editrelemail = (RelativeLayout) view.findViewById(R.id.editrelemail);
		releditnombre = (RelativeLayout) view.findViewById(R.id.releditnombre);

		linearpassnormal = (LinearLayout) view.findViewById(R.id.linearpassnormal);
		linearpassedit = (LinearLayout) view.findViewById(R.id.linearpassedit);
		Edittextnombre = (TextView) view.findViewById(R.id.Edittextnombre);

		Edittextmail = (TextView) view.findViewById(R.id.Edittextmail);
		txt_show_password = (TextView) view.findViewById(R.id.txt_show_password);

		txt_show_password.setTypeface(p.getAppUtils().getTipoAller());

		Edittextnombre.setTypeface(p.getAppUtils().getTipoAller());
		Edittextmail.setTypeface(p.getAppUtils().getTipoAller());

		Edittextnombre.setText(usuari.getName());
		Edittextmail.setText(usuari.getEmail());

		// Starts in the read-only password layout; this call also binds the show/hide, edit,
		// postal-code and delete listeners.
		inflatenormal();

		btn_logout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The popup from callAlertTwoButton is attached to relTotal and only its accept
				// button is wired here, so logout happens only after confirmation.
				p.trackEventAppsCategoria("", "Cuenta_Logout", "Cuenta_Logout");
				((RelativeLayout) p.getAppUtils().callAlertTwoButton(p.getString(R.string.general_popup_text_cerrar_session), relTotal, false).findViewById(R.id.btn_popup_aceptar)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Logout runs before the replacement transaction is committed.
						p.getDataManager().logout();
						relTotal.removeView(relTotal);
						p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Landing_Page()).commit();
					}
				});
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Replaces instead of popping the back stack, so a new games-menu fragment is
				// built on every back press.
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Juegos()).commit();
			}
		});
		return view;
	}

	/**
	 * Shows the read-only password block and binds its listeners; it runs on first display, on
	 * cancel and after a successful change, and because setOnClickListener replaces the previous
	 * listener, repeated calls do not stack handlers.
	 */
	void inflatenormal()
	{
		// 0 is View.VISIBLE and 8 is View.GONE: the read-only block and the show/hide link appear
		// while the edit form collapses.
		linearpassnormal.setVisibility(0);
		linearpassedit.setVisibility(8);
		txt_show_password.setVisibility(0);

		releditpassword = (RelativeLayout) view.findViewById(R.id.releditpassword);

		Edittextpassword = (TextView) view.findViewById(R.id.Edittextpassword);

		// Shows the locally stored password; whether it is masked depends on the input type the
		// toggle below sets.
		Edittextpassword.setText(usuari.getPassword());
		txt_show_password.setTypeface(p.getAppUtils().getTipoAller());
		txt_show_password.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The link's own label holds the toggle state: "Ocultar" means the password is
				// visible, so a click masks it and relabels to "Mostrar"; any other label,
				// including the layout's initial text, reveals it and relabels to "Ocultar".
				if (txt_show_password.getText().toString().equals("Ocultar"))
				{
					txt_show_password.setText("Mostrar");
					Edittextpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else
				{
					txt_show_password.setText("Ocultar");
					Edittextpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// Changing the input type can replace the typeface, so the app font is applied
					// again after revealing.
					Edittextpassword.setTypeface(p.getAppUtils().getTipoAller());
				}

			}
		});

		btn_edit_password = (ImageView) view.findViewById(R.id.btn_edit_password);
		btn_edit_password.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				inflatePasswordChange();
			}
		});

		btn_edit_postal = (ImageView) view.findViewById(R.id.btn_edit_postal);
		btn_edit_postal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Tracks the event before navigating; the postal-code screen replaces this
				// fragment.
				p.trackEventAppsCategoria("", "Cuenta_Postal", "Cuenta_Postal");
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Codigo_Postal()).commit();
			}
		});

		txt_delete_acc = (TextView) view.findViewById(R.id.txt_delete_acc);

		txt_delete_acc.setTypeface(p.getAppUtils().getTipoAller());
		txt_delete_acc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				p.trackEventAppsCategoria("", "Cuenta_Eliminar", "Cuenta_Eliminar");
				((RelativeLayout) p.getAppUtils().callAlertTwoButton(p.getString(R.string.general_popup_text_eliminar_cuenta), relTotal, false).findViewById(R.id.btn_popup_aceptar)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Connectivity is checked before the task starts; offline, a one-button
						// alert is shown and nothing is sent.
						if (p.getAppUtils().getConnexio(p))
						{
							deleteAccountTask = new InitTaskDeleteAccount();
							// executeOnExecutor exists only from API 11; using the thread pool
							// lets the task run in parallel instead of queuing behind other
							// AsyncTasks.
							if (Build.VERSION.SDK_INT >= 11)
							{
								deleteAccountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
							} else
							{
								deleteAccountTask.execute(p);
							}
						} else
						{
							p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_nointernet), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
						}
					}
				});
			}
		});
	}

	/**
	 * Overwrites the "Perfiles" preference with an empty string and commits it synchronously.
	 */
	private void deleteHijos()
	{
		p.getAppUtils().getSharedPreferences().edit().putString("Perfiles", "").commit();
	}

	/**
	 * Swaps to the three-field password form and binds its save, cancel and per-field text
	 * watchers. The fields are not cleared here, so text typed before a cancel is still present
	 * when the form reopens.
	 */
	void inflatePasswordChange()
	{
		linearpassnormal.setVisibility(8);
		linearpassedit.setVisibility(0);
		txt_show_password.setVisibility(8);

		releditpassactual = (RelativeLayout) view.findViewById(R.id.releditpassactual);
		releditpassnueva = (RelativeLayout) view.findViewById(R.id.releditpassnueva);
		releditpassrepite = (RelativeLayout) view.findViewById(R.id.releditpassrepite);

		Edittextpassactual = (EditText) view.findViewById(R.id.Edittextpassactual);
		Edittextpassnueva = (EditText) view.findViewById(R.id.Edittextpassnueva);
		Edittextpassrepite = (EditText) view.findViewById(R.id.Edittextpassrepite);

		imgpassactual = (ImageView) view.findViewById(R.id.imgpassactual);

		imgpassnueva = (ImageView) view.findViewById(R.id.imgpassnueva);

		imgpassrepite = (ImageView) view.findViewById(R.id.imgpassrepite);

		btn_guardar_pass = (ImageView) view.findViewById(R.id.btn_guardar_pass);
		btn_guardar_pass.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				p.trackEventAppsCategoria("", "Cuenta_Cambiar_Password", "Cuenta_Cambiar_Password");
				// Checks run in order: all three fields non-empty, then new equals repeat, then
				// connectivity, and each failing step shows its own alert. Example: "abc", "x",
				// "y" passes the first check, fails the match and shows
				// cuenta_cambio_password_error.
				if (ComprovarEdittext(Edittextpassactual) && ComprovarEdittext(Edittextpassnueva) && ComprovarEdittext(Edittextpassrepite))
				{
					if (Edittextpassnueva.getText().toString().equals(Edittextpassrepite.getText().toString()))
					{
						if (p.getAppUtils().getConnexio(p))
						{
							changePasswordTask = new InitTaskChangePassword();
							if (Build.VERSION.SDK_INT >= 11)
							{
								changePasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
							} else
							{
								changePasswordTask.execute(p);
							}
						} else
						{
							p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_nointernet), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
						}
					} else
					{
						p.getAppUtils().callAlertOneButton(p.getString(R.string.cuenta_cambio_password_error), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
					}

				} else
				{
					p.getAppUtils().callAlertOneButton(p.getString(R.string.cuenta_cambio_password_campos), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);

				}

			}
		});

		txt_cancelar = (TextView) view.findViewById(R.id.txt_cancelar);

		txt_cancelar.setTypeface(p.getAppUtils().getTipoAller());
		txt_cancelar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				inflatenormal();

			}
		});

		Edittextpassactual.setTypeface(p.getAppUtils().getTipoAller());
		Edittextpassnueva.setTypeface(p.getAppUtils().getTipoAller());
		Edittextpassrepite.setTypeface(p.getAppUtils().getTipoAller());

		Edittextpassactual.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
				// Sets the text to a fixed color on every change.
				Edittextpassactual.setTextColor(Color.parseColor("#22529E"));
				// arg3 is the number of characters inserted by this change. Typing "a" gives 1 and
				// hides the field's icon, while a deletion gives 0 and shows it again even if text
				// remains.
				if (arg3 > 0)
				{
					imgpassactual.setVisibility(8);
				} else
				{
					imgpassactual.setVisibility(0);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
			}
		});
		Edittextpassnueva.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
				// Same color and icon handling as the current-password watcher, for the
				// new-password field.
				Edittextpassnueva.setTextColor(Color.parseColor("#22529E"));
				if (arg3 > 0)
				{
					imgpassnueva.setVisibility(8);
				} else
				{
					imgpassnueva.setVisibility(0);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
			}
		});

		Edittextpassrepite.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
				// Same pattern again, for the repeat field and its icon.
				Edittextpassrepite.setTextColor(Color.parseColor("#22529E"));
				if (arg3 > 0)
				{
					imgpassrepite.setVisibility(8);
				} else
				{
					imgpassrepite.setVisibility(0);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
			}
		});
	}

	/**
	 * Animates alpha from its current value to fully opaque over 300 ms.
	 */
	void fadein(View v)
	{
		ObjectAnimator anim = ObjectAnimator.ofFloat(v, "alpha", 1f);
		anim.setDuration(300);
		anim.start();
	}

	void fadeout(View v)
	{
		// A zero duration makes the view transparent at once.
		ObjectAnimator anim = ObjectAnimator.ofFloat(v, "alpha", 0f);
		anim.setDuration(0);
		anim.start();
	}

	/**
	 * Returns true only when the field holds at least one character; a single space counts as
	 * filled.
	 */
	boolean ComprovarEdittext(EditText et)
	{
		if (et.getText().toString().length() > 0 && et.getText().toString() != null && !et.getText().toString().equals(""))
		{
			return true;
		} else
		{
			return false;
		}

	}


	/**
	 * Sends the password change off the UI thread. The returned string is always "Correcte", so
	 * onPostExecute reads the outcome only from errorTotal, set in doInBackground.
	 */
	protected class InitTaskChangePassword extends AsyncTask<Context, Integer, String>
	{
		boolean errorTotal = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				// If the dialog cannot be shown, the exception is swallowed and the task still
				// runs.
				progres = ProgressDialog.show(p, p.getString(R.string.webservices_puleva_generals_esperar), p.getString(R.string.cuenta_cambio_modificando), true);
			} catch (Exception e)
			{
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Context... arg0)
		{
			errorTotal = changePasswordTask();
			return "Correcte";
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				progres.dismiss();
			} catch (Exception e)
			{
			}
			// On success it shows the confirmation, stores the field's new password in usuari,
			// persists it and returns to the read-only view so the shown password matches. On
			// failure the helper has already dismissed the dialog and alerted.
			if (!errorTotal)
			{
				p.getAppUtils().callAlertOneButton(p.getString(R.string.cuenta_cambio_password_ok), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
				usuari.setPassword(Edittextpassnueva.getText().toString());
				p.getDataManager().updateUsuari(usuari);
				inflatenormal();
			}

		}
	}

	// Returns true when the web service did not confirm the change
	private boolean changePasswordTask()
	{
		Log.v("Register", "registerTask");

		// A response map holding the key "Correcte" is the only success signal; any other map,
		// including an empty one, takes the failure path.
		if (p.getWebServices().changePasswordTask(Edittextpassactual.getText().toString(), Edittextpassnueva.getText().toString()).containsKey("Correcte"))
		{
			return false;
		} else
		{
			// The helper runs on the background thread, so the dismiss and alert are posted to the
			// UI thread; if dismiss throws, the catch still shows the alert.
			p.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						progres.dismiss();
						p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_change_password_general), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
					} catch (Exception e)
					{
						p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_change_password_general), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
					}
				}
			});
			return true;
		}
	}

	/**
	 * Same structure as InitTaskChangePassword, but success logs out and replaces this fragment
	 * with the landing page.
	 */
	protected class InitTaskDeleteAccount extends AsyncTask<Context, Integer, String>
	{
		boolean errorTotal = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				progres = ProgressDialog.show(p, p.getString(R.string.webservices_puleva_generals_esperar), p.getString(R.string.general_popup_eliminando_cuenta), true);
			} catch (Exception e)
			{
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Context... arg0)
		{
			errorTotal = eliminarCuentaTask();
			return "Correcte";
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				progres.dismiss();
			} catch (Exception e)
			{
			}
			if (!errorTotal)
			{
				p.getDataManager().logout();
				relTotal.removeView(relTotal);
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Landing_Page()).commit();
			}

		}
	}

	// Returns true when the web service did not confirm the deletion
	private boolean eliminarCuentaTask()
	{
		Log.v("Delete", "registerTask");

		// Uses the same "Correcte" success key, and on failure shows the same general error text
		// as the password change.
		if (p.getWebServices().deleteCuenta().containsKey("Correcte"))
		{
			return false;
		} else
		{
			p.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						progres.dismiss();
						p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_change_password_general), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
					} catch (Exception e)
					{
						p.getAppUtils().callAlertOneButton(p.getString(R.string.webservices_puleva_change_password_general), p.getString(R.string.general_grandesretos_aceptar), relTotal, true);
					}
				}
			});
			return true;
		}
	}

	/**
	 * Releases drawables under relTotal when the view is torn down; the null check covers a
	 * teardown before onCreateView bound relTotal.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.v("Fragments", "onDestroy Fragment_Menu_Inicio_Acceso");
		if (relTotal != null)
		{
			AppUtils.unbindDrawables(relTotal);
		}

	}
}

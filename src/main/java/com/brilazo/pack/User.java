/*
 * Holds the account's profile fields, a locally kept password and the list of children. Only
 * password, id_ru_d_usuarios and the children list have setters; the other profile fields come
 * from deserialization and are only read. getListChildren returns the live list, so a caller that
 * changes it changes the user.
 */
package com.brilazo.pack;

import java.util.ArrayList;
import java.util.List;

/**
 * Usuario de la cuenta. name, email, id_puleva e id_ru_d_usuarios vienen del servidor (user/me);
 * la contraseña y los hijos se guardan solo en local ("Usuari").
 */
public class User {

	private String name;
	private String email;
	private String id_puleva;
	private String id_ru_d_usuarios;
	private String password;
	// nunca null: se recorre sin comprobar
	private List<Child> listChildren = new ArrayList<Child>();

	public User() {
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getId_puleva() {
		return id_puleva;
	}

	public String getId_ru_d_usuarios() {
		return id_ru_d_usuarios;
	}

	public void setId_ru_d_usuarios(String id_ru_d_usuarios) {
		this.id_ru_d_usuarios = id_ru_d_usuarios;
	}

	public List<Child> getListChildren() {
		return listChildren;
	}

	/**
	 * Stores the given list itself, not a copy, and it must not be null, because the field is
	 * iterated without a check.
	 */
	public void setListChildren(ArrayList<Child> listChildren) {
		this.listChildren = listChildren;
	}
}

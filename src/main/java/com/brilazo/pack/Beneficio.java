/*
 * Plain data holder whose package-private fields are filled by code in its package. The getters
 * return the stored lists themselves, so a caller adding to them changes this object. Entry i of
 * listInteligencias goes with entry i of listLevelsInteligencias, so both lists must keep the same
 * length and order.
 */
package com.brilazo.pack;

import java.util.ArrayList;
import java.util.List;

/**
 * Beneficios de un juego (una página de la pantalla de beneficios), leídos del plist: imagen
 * (nombre de un drawable), textos de las inteligencias, mensaje, aprendizaje, y las inteligencias
 * que trabaja (códigos 0..7) con su nivel (1..3), en dos listas paralelas.
 */
public class Beneficio {

	String image;
	String primaryIntelligences;
	String secondaryIntelligences;
	String terciaryIntelligences;
	String message;
	String learning;
	/**
	 * Both lists start empty and are never null.
	 */
	List<Integer> listInteligencias = new ArrayList<Integer>();
	List<Integer> listLevelsInteligencias = new ArrayList<Integer>();

	public String getImage() {
		return image;
	}

	public String getPrimaryIntelligences() {
		return primaryIntelligences;
	}

	public String getSecondaryIntelligences() {
		return secondaryIntelligences;
	}

	public String getTerciaryIntelligences() {
		return terciaryIntelligences;
	}

	public String getMessage() {
		return message;
	}

	public String getLearning() {
		return learning;
	}

	public List<Integer> getListInteligencias() {
		return listInteligencias;
	}

	public List<Integer> getListLevelsInteligencias() {
		return listLevelsInteligencias;
	}
}

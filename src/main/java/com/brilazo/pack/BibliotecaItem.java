/*
 * Every value is fixed at construction except recurso, which setRecurso updates once the book's
 * file has been downloaded. icono has no getter in this class.
 */
package com.brilazo.pack;

/**
 * Libro de la biblioteca: su icono, nombre, la url del pdf y, una vez descargado, la ruta del
 * fichero (recurso, "" si no está descargado). La lista se guarda con Gson en "Biblioteca".
 */
public class BibliotecaItem {

	private int icono;
	private String nombre;
	private String url;
	private String recurso;

	public BibliotecaItem(int icono, String nombre, String url, String recurso) {
		this.icono = icono;
		this.nombre = nombre;
		this.url = url;
		this.recurso = recurso;
	}

	public String getNombre() {
		return nombre;
	}

	public String getUrl() {
		return url;
	}

	public String getRecurso() {
		return recurso;
	}

	public void setRecurso(String recurso) {
		this.recurso = recurso;
	}
}

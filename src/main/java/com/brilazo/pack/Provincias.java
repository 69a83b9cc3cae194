/*
 * An immutable pair of a province's two-digit code and its display name, built by PListExtractor
 * from the provinces plist.
 */
package com.brilazo.pack;

/**
 * Provincia: id = los dos primeros dígitos de sus códigos postales ("01".."52").
 */
public class Provincias {

	private String id;
	private String name;

	public Provincias(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

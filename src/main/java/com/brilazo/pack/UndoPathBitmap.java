/*
 * Holds one undoable drawing step as a mutable set of fields, read according to flags. isPath
 * selects a stroke stored in path and color, and isBorrar marks that stroke as erasing. Otherwise
 * bm holds a bitmap, placed at x, y when isVarita is set. The flags are separate booleans and
 * nothing here checks them against each other, so callers must set a consistent combination.
 */
package com.brilazo.pack;

import android.graphics.Bitmap;
import android.graphics.Path;

/**
 * Una entrada de la lista de deshacer de MyViewDraw: un trazo (path, con su color y si borra), un
 * sello de varita (bitmap en x, y) o una capa de pegatinas (bitmap en el origen).
 */
public class UndoPathBitmap {

	private boolean isPath = false;
	private boolean isBorrar = false;
	private boolean isVarita = false;
	private Path path;
	private int color = 0;
	private Bitmap bm;
	/**
	 * The default 0, 0 is the origin, so a bitmap entry that never sets them lands at the top-left
	 * corner.
	 */
	private int x = 0, y = 0;

	public boolean isPath() {
		return isPath;
	}

	public void setIsPath(boolean isPath) {
		this.isPath = isPath;
	}

	public boolean isBorrar() {
		return isBorrar;
	}

	public void setIsBorrar(boolean isBorrar) {
		this.isBorrar = isBorrar;
	}

	public boolean isVarita() {
		return isVarita;
	}

	public void setIsVarita(boolean isVarita) {
		this.isVarita = isVarita;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}

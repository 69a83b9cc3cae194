/*
 * ImageView subclass that carries five menu properties (layer, shadow tag, and title, shadow and
 * float flags), read from the MenuObject styleable attributes at construction, with a getter and
 * setter for each.
 */
package com.brilazo.menus;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brilazo.puleva_libro2.R;

public class MenuObject extends ImageView {
	/**
	 * Every constructor calls init, which overwrites this 10 with 1 when the attribute is absent.
	 */
	int capa = 10;
	String tagSombra = "";
	private boolean isTitulo = false;
	private boolean isSombra = false;
	private boolean isFlotar = false;
	
	public MenuObject(Context context) {
		super(context);
		init(context,null);
	}
	public MenuObject(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}
	public MenuObject(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		init(context,attrs);
	}
	private void init(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs,
	            R.styleable.MenuObject);

		// Attributes are read by numeric index, so each index must be the position of the intended
		// attribute within R.styleable.MenuObject. tagSombra becomes null if its attribute is not
		// set.
		isTitulo = a.getBoolean(5, false);
		isSombra =  a.getBoolean(3,false);
		capa =  a.getInt(0,1);
		tagSombra = a.getString(4);
		isFlotar =  a.getBoolean(1,false);

	    a.recycle();
	}
	public boolean isTitulo() {
		return isTitulo;
	}
	public void setTitulo(boolean isTitulo) {
		this.isTitulo = isTitulo;
	}
	public boolean isSombra() {
		return isSombra;
	}
	public void setSombra(boolean isSombra) {
		this.isSombra = isSombra;
	}
	public int getCapa() {
		return capa;
	}
	public void setCapa(int capa) {
		this.capa = capa;
	}
	public String getTagSombra() {
		return tagSombra;
	}
	public void setTagSombra(String tagSombra) {
		this.tagSombra = tagSombra;
	}
	public boolean isFlotar() {
		return isFlotar;
	}
	public void setFlotar(boolean isFlotar) {
		this.isFlotar = isFlotar;
	}

}

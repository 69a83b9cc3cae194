/*
 * Holds one card-like entry: an image int, a String tipo and an esparella flag, all given to the
 * constructor. It also holds two ImageView references and a position int, which are filled in
 * later through setters. The views start as null and posactual starts at 0 until those setters
 * run.
 */
package com.brilazo.puleva_libro2.Juego2;

import android.widget.ImageView;

public class TypoImg {

    public ImageView getImgviewcarta() {
        return imgviewcarta;
    }

    public void setImgviewcarta(ImageView imgviewcarta) {
        this.imgviewcarta = imgviewcarta;
    }

    /**
     * Stays null until setImgviewcarta is called, so callers must cope with null before then.
     */
    ImageView imgviewcarta=null;
    public ImageView getImgview() {
        return imgview;
    }

    public void setImgview(ImageView imgview) {
        this.imgview = imgview;
    }

    ImageView imgview=null;
    int posactual;

    public int getPosactual() {
        return posactual;
    }

    public void setPosactual(int posactual) {
        this.posactual = posactual;
    }

    int imagen;
    String tipo;
    boolean esparella;

    /**
     * Package-private, so only code in the Juego2 package can create instances; the two views and
     * posactual are left at null and 0 here.
     */
    TypoImg(int imagen, String tipo, boolean esparella){
        this.imagen=imagen;
        this.tipo = tipo;
        this.esparella=esparella;

    }

    public int getImagen() {
        return imagen;
    }

    public void setImagen(int imagen) {
        this.imagen = imagen;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public boolean isEsparella() {
        return esparella;
    }

    public void setEsparella(boolean esparella) {
        this.esparella = esparella;
    }

}

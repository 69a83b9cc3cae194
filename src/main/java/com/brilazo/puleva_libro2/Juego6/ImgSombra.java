/*
 * An ImageView that also carries five int values, a float Scale, a destination Rect and an actiu
 * flag, all read and written through plain getters and setters. Only the seven-argument
 * constructor fills the ints and Scale. The three standard view constructors leave them at zero.
 * Every constructor leaves desti null and actiu false until their setters are called. The fields
 * are package-private, so classes in Juego6 can also access them directly.
 */
package com.brilazo.puleva_libro2.Juego6;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImgSombra extends ImageView {
    int img;
    /**
     * Stays null until setDesti is called, so callers of getDesti must handle null.
     */
    Rect desti;
    int imgcorrecta;
    int imgdesti;
    float Scale;
    int imgorigen;
    int joc;
    /**
     * False after every constructor; only setActiu changes it.
     */
    boolean actiu;

    public ImgSombra(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImgSombra(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImgSombra(Context context) {
        super(context);
    }

    /**
     * Calls the one-argument super constructor, so no XML attributes or default style apply to a
     * view built this way.
     */
    public ImgSombra(Context context,
                     int img,
                     int imgcorrecta,
                     int imgdesti,
                     int imgorigen,
                     float Scale,
                     int joc) {
        super(context);
        this.img = img;
        this.imgcorrecta = imgcorrecta;
        this.imgdesti = imgdesti;
        this.imgorigen = imgorigen;
        this.Scale = Scale;
        this.joc = joc;

    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public Rect getDesti() {
        return desti;
    }

    public void setDesti(Rect desti) {
        this.desti = desti;
    }

    public int getImgcorrecta() {
        return imgcorrecta;
    }

    public void setImgcorrecta(int imgcorrecta) {
        this.imgcorrecta = imgcorrecta;
    }

    public int getImgdesti() {
        return imgdesti;
    }

    public void setImgdesti(int imgdesti) {
        this.imgdesti = imgdesti;
    }

    public float getScale() {
        return Scale;
    }

    public void setScale(float scale) {
        Scale = scale;
    }

    public int getImgorigen() {
        return imgorigen;
    }

    public void setImgorigen(int imgorigen) {
        this.imgorigen = imgorigen;
    }

    public int getJoc() {
        return joc;
    }

    public void setJoc(int joc) {
        this.joc = joc;
    }
    public boolean isActiu() {
        return actiu;
    }

    public void setActiu(boolean actiu) {
        this.actiu = actiu;
    }

}

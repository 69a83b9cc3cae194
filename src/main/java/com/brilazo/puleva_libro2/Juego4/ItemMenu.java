/*
 * Two ints per menu entry: img, shown as the row's drawable, and atributo, which CustomList uses
 * as a paint color or an effect drawable depending on the menu type.
 */
package com.brilazo.puleva_libro2.Juego4;

public class ItemMenu {
    int img, atributo;

    public ItemMenu(int img, int atributo){
        this.img=img;
        this.atributo=atributo;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getAtributo() {
        return atributo;
    }

    public void setAtributo(int atributo) {
        this.atributo = atributo;
    }
}

/*
 * Mutable holder for four integers, level, pairs, plays and layout, set by the constructor and
 * then read or replaced through getters and setters. No range or consistency checks are made, so
 * any int, including zero or a negative, is stored as given.
 */
package com.brilazo.puleva_libro2.Juego2;

public class Levels {
    int level;
    int pairs;
    int plays;
    int layout;

    public Levels(int level, int pairs, int plays, int layout){
        this.level=level;
        this.pairs=pairs;
        this.plays=plays;
        this.layout=layout;
    }


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPairs() {
        return pairs;
    }

    public void setPairs(int pairs) {
        this.pairs = pairs;
    }

    public int getPlays() {
        return plays;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

}

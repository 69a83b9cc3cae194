/*
 * Holds one question as four ints: the question image, the right and wrong answer images and the
 * voice clip. The fields are package-private, so code in the same package can read or write them
 * without going through the accessors.
 */
package com.brilazo.pack;

/**
 * One question of Te la sabes: the question text image, the right and wrong item images and the
 * voice clip that reads the question.
 */
public class juego3_ItemRespostas {

	int pregunta;
	int imgcorrecte;
	int imgincorrecte;
	int music;

	public int getPregunta() {
		return pregunta;
	}

	public void setPregunta(int pregunta) {
		this.pregunta = pregunta;
	}

	public int getImgcorrecte() {
		return imgcorrecte;
	}

	public void setImgcorrecte(int imgcorrecte) {
		this.imgcorrecte = imgcorrecte;
	}

	public int getImgincorrecte() {
		return imgincorrecte;
	}

	public void setImgincorrecte(int imgincorrecte) {
		this.imgincorrecte = imgincorrecte;
	}

	public int getMusic() {
		return music;
	}

	public void setMusic(int music) {
		this.music = music;
	}
}

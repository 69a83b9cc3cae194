/*
 * Holds one child's best score in one game on one day, with its server id and a local sync flag.
 * child_id, game_id and date are set once by the constructor and only read afterwards. points, id
 * and sincronizado have setters, so the same object can take a new score, later receive its server
 * id and be marked as synced.
 */
package com.brilazo.pack;

/**
 * Mejor puntuación de un hijo en un juego (game_id 0..3) un día (date "yyyy-MM-dd'T'00:00:00").
 * id 0 = aún no creado en el servidor. sincronizado solo se guarda en local.
 */
public class Points {

	private int id;
	private int child_id;
	private int game_id;
	private int points;
	private String date;
	private boolean sincronizado;

	public Points() {
	}

	public Points(int child_id, int game_id, int points, String date) {
		this.child_id = child_id;
		this.game_id = game_id;
		this.points = points;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChild_id() {
		return child_id;
	}

	public int getGame_id() {
		return game_id;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getDate() {
		return date;
	}

	public boolean isSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
}

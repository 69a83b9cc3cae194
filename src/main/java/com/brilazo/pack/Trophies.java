/*
 * Holds one child's play count and medal count for one game, with a server id and a local sync
 * flag. child_id and game_id are fixed by the constructor, while times_played, medals and
 * sincronizado change through setters. id has no setter, so an object built with the constructor
 * keeps id 0.
 */
package com.brilazo.pack;

/**
 * Partidas jugadas y medallas (0..6) de un hijo en un juego (game_id 0..3). El servidor crea una
 * fila por juego al crear el hijo; sincronizado solo se guarda en local.
 */
public class Trophies {

	private int id;
	private int child_id;
	private int game_id;
	private int times_played;
	private int medals;
	private boolean sincronizado;

	public Trophies() {
	}

	public Trophies(int child_id, int game_id) {
		this.child_id = child_id;
		this.game_id = game_id;
	}

	public int getId() {
		return id;
	}

	public int getChild_id() {
		return child_id;
	}

	public int getGame_id() {
		return game_id;
	}

	public int getTimes_played() {
		return times_played;
	}

	public void setTimes_played(int times_played) {
		this.times_played = times_played;
	}

	public int getMedals() {
		return medals;
	}

	public void setMedals(int medals) {
		this.medals = medals;
	}

	public boolean isSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
}

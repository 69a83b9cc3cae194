/*
 * Keeps two values derived from points: resultadosJuegos, mapping each game's dates to the best
 * score, and maxPuntuacion. makeHashMaps rebuilds both from the list, and putResultJoc updates the
 * map as it writes. Trophies entries are looked up per game and created only on the first write,
 * so reads never add one. A game index outside 0..3 throws in the list-based and array-based
 * methods; only makeHashMaps skips such entries.
 */
package com.brilazo.pack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Perfil de un hijo. id, tx_nombre_hijo, image_name, gender y date vienen del servidor; el resto
 * se guarda en local dentro del usuario ("Usuari").
 *
 * Por juego (0 = La Maleta, 1 = Album, 2 = Sin miedos, 3 = Te la sabes) guarda las partidas y
 * medallas (en su Trophies), la mejor puntuación y la mejor puntuación de cada día (en sus Points
 * y en un mapa fecha -> puntos). Los métodos que cambian algo devuelven el Points o Trophies
 * cambiado, sin sincronizar, para enviarlo al servidor.
 */
public class Child {

	private static final int QTT_JUEGOS = 4;
	private static final int MAX_MEDALLAS = 6;

	private int id;
	private String tx_nombre_hijo;
	private String image_name;
	private String gender;
	private String date;

	private String recurso;
	private boolean selected;
	private List<Points> points = new ArrayList<Points>();
	private List<Trophies> trophies = new ArrayList<Trophies>();

	/**
	 * makeHashMaps only raises these values and never lowers them.
	 */
	private int[] maxPuntuacion = new int[QTT_JUEGOS];
	// por juego: fecha "yyyy-MM-dd'T'00:00:00" -> mejor puntuación del día
	private List<HashMap<String, Integer>> resultadosJuegos = new ArrayList<HashMap<String, Integer>>();

	/**
	 * Creates one map per game, so resultadosJuegos.get(juego) is not null for indices 0 to 3.
	 */
	public Child() {
		for (int i = 0; i < QTT_JUEGOS; i++) {
			resultadosJuegos.add(new HashMap<String, Integer>());
		}
	}

	public int getId() {
		return id;
	}

	public String getTx_nombre_hijo() {
		return tx_nombre_hijo;
	}

	public String getImage_name() {
		return image_name;
	}

	public String getGender() {
		return gender;
	}

	public String getDate() {
		return date;
	}

	public String getRecurso() {
		return recurso;
	}

	public void setRecurso(String recurso) {
		this.recurso = recurso;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<Points> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<Points> points) {
		this.points = points;
	}

	public List<Trophies> getTrophies() {
		return trophies;
	}

	public void setTrophies(ArrayList<Trophies> trophies) {
		this.trophies = trophies;
	}

	/**
	 * Rehace los mapas fecha -> puntos de cada juego y las mejores puntuaciones a partir de points.
	 */
	public void makeHashMaps() {
		for (int i = 0; i < QTT_JUEGOS; i++) {
			// Clearing keeps the same map objects, so a map already handed out by getHashMapByJoc
			// sees the rebuild.
			resultadosJuegos.get(i).clear();
		}
		for (Points point : points) {
			int juego = point.getGame_id();
			if (juego >= 0 && juego < QTT_JUEGOS) {
				HashMap<String, Integer> resultados = resultadosJuegos.get(juego);
				Integer anterior = resultados.get(point.getDate());
				// Several points on one date keep the highest: 40, then 55, then 50 leave 55.
				if (anterior == null || anterior < point.getPoints()) {
					resultados.put(point.getDate(), point.getPoints());
				}
				if (point.getPoints() > maxPuntuacion[juego]) {
					maxPuntuacion[juego] = point.getPoints();
				}
			}
		}
	}

	/**
	 * Marks every Points and Trophies entry as synchronised, the opposite of what the change
	 * methods do.
	 */
	public void setAllSincronized() {
		for (Points point : points) {
			point.setSincronizado(true);
		}
		for (Trophies trophie : trophies) {
			trophie.setSincronizado(true);
		}
	}

	public int getMaxPuntuacion(int juego) {
		return maxPuntuacion[juego];
	}

	public void setMaxPuntuacionJuego(int juego, int puntos) {
		maxPuntuacion[juego] = puntos;
	}

	public int getQttPartidasJuego(int juego) {
		Trophies trophie = findTrophies(juego);
		return trophie != null ? trophie.getTimes_played() : 0;
	}

	public Trophies setQttPartidasJuego(int juego, int qtt) {
		// Creates the game's Trophies if it is missing; it is returned unsynchronised so the
		// caller sends it.
		Trophies trophie = getTrophiesJuego(juego);
		trophie.setTimes_played(qtt);
		trophie.setSincronizado(false);
		return trophie;
	}

	public int getMedallasJuego(int juego) {
		Trophies trophie = findTrophies(juego);
		return trophie != null ? trophie.getMedals() : 0;
	}

	public Trophies setSetMedallasJuego(int juego, int medallas) {
		Trophies trophie = getTrophiesJuego(juego);
		trophie.setMedals(medallas);
		trophie.setSincronizado(false);
		return trophie;
	}

	/**
	 * true cuando los cuatro juegos tienen su trofeo (las seis medallas).
	 */
	public boolean checkTrofeos() {
		for (int i = 0; i < QTT_JUEGOS; i++) {
			// A game with no Trophies counts as 0 medals, which returns false.
			if (getMedallasJuego(i) < MAX_MEDALLAS) {
				return false;
			}
		}
		return true;
	}

	public HashMap<String, Integer> getHashMapByJoc(int juego) {
		return resultadosJuegos.get(juego);
	}

	/**
	 * Puntuación guardada del día fecha en el juego, 0 si no hay.
	 */
	public int hasResultJoc(String fecha, int juego) {
		// Throws for a game index outside 0..3, because the list holds four maps.
		Integer resultado = resultadosJuegos.get(juego).get(fecha);
		return resultado != null ? resultado : 0;
	}

	/**
	 * Guarda la puntuación del día. Con update cambia el Points de ese día; si no, añade uno nuevo
	 * (id 0, aún no creado en el servidor). Devuelve el Points sin sincronizar.
	 */
	public Points putResultJoc(String fecha, int puntos, int juego, int childId, boolean update) {
		Points point = null;
		// Without update, a second Points for the same game and date is added, while the map keeps
		// only the latest score.
		if (update) {
			for (Points p : points) {
				if (p.getGame_id() == juego && fecha.equals(p.getDate())) {
					point = p;
					break;
				}
			}
		}
		if (point == null) {
			// The new Points gets the childId passed in, not this child's id field.
			point = new Points(childId, juego, puntos, fecha);
			points.add(point);
		} else {
			point.setPoints(puntos);
		}
		point.setSincronizado(false);
		// The map takes puntos even when it is lower than the day's stored score; maxPuntuacion is
		// left unchanged.
		resultadosJuegos.get(juego).put(fecha, puntos);
		return point;
	}

	private Trophies findTrophies(int juego) {
		for (Trophies trophie : trophies) {
			if (trophie.getGame_id() == juego) {
				return trophie;
			}
		}
		return null;
	}

	private Trophies getTrophiesJuego(int juego) {
		Trophies trophie = findTrophies(juego);
		if (trophie == null) {
			// Created with this child's id.
			trophie = new Trophies(id, juego);
			trophies.add(trophie);
		}
		return trophie;
	}
}

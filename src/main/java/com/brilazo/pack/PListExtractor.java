/*
 * Reads XML property lists from the assets into plain Java objects, then maps them to Beneficio
 * and Provincias lists. Both public loaders go through loadDicts, which opens the asset, passes
 * the stream to the recursive parse and readValue pair, and checks that the root is an array of
 * dicts. get and getIntegers then pull out typed values by key. A missing key, wrong type, unknown
 * tag or I/O error becomes an XmlParseException, which the loaders catch, log and turn into an
 * empty list, so a partial list is never returned.
 */
package com.brilazo.pack;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.brilazo.plist.XmlParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lee los plist XML de assets (un array de dicts): los beneficios de cada juego y las provincias.
 * Un fichero que falta o está mal formado da una lista vacía, y quien llama usa lo que tenga por
 * defecto.
 */
public class PListExtractor {

	private static final String PLIST_BENEFICIOS = "beneficios.plist";
	private static final String PLIST_PROVINCIAS = "provincias.plist";

	public PListExtractor() {
	}

	/**
	 * Un Beneficio por página de beneficios, en orden (página n = juego n).
	 */
	public List<Beneficio> loadBeneficios(Context context) {
		List<Beneficio> listBeneficios = new ArrayList<Beneficio>();
		try {
			// Each dict must carry every key read below with the right type, and one bad key
			// aborts the whole file.
			for (Map<String, Object> dict : loadDicts(context, PLIST_BENEFICIOS)) {
				Beneficio beneficio = new Beneficio();
				beneficio.image = get(dict, "image", String.class);
				beneficio.primaryIntelligences = get(dict, "primaryIntelligences", String.class);
				beneficio.secondaryIntelligences = get(dict, "secondaryIntelligences", String.class);
				beneficio.terciaryIntelligences = get(dict, "terciaryIntelligences", String.class);
				beneficio.message = get(dict, "message", String.class);
				beneficio.learning = get(dict, "learning", String.class);
				beneficio.listInteligencias = getIntegers(dict, "inteligencias");
				beneficio.listLevelsInteligencias = getIntegers(dict, "levels");
				listBeneficios.add(beneficio);
			}
		} catch (XmlParseException e) {
			Log.e("PListExtractor", PLIST_BENEFICIOS, e);
			// Clearing drops the entries added before the failing dict, so the caller gets every
			// entry or none.
			listBeneficios.clear();
		}
		return listBeneficios;
	}

	/**
	 * Las provincias con su prefijo postal ("01".."52") y su nombre.
	 */
	public List<Provincias> loadProvincias(Context context) {
		List<Provincias> listProvincias = new ArrayList<Provincias>();
		try {
			for (Map<String, Object> dict : loadDicts(context, PLIST_PROVINCIAS)) {
				// The constructor takes the id first and then the name.
				listProvincias.add(new Provincias(get(dict, "id", String.class), get(dict, "name", String.class)));
			}
		} catch (XmlParseException e) {
			Log.e("PListExtractor", PLIST_PROVINCIAS, e);
			listProvincias.clear();
		}
		return listProvincias;
	}

	/**
	 * The casts from Object to List and Map below cannot be checked at run time, hence the
	 * suppression.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> loadDicts(Context context, String fichero) throws XmlParseException {
		Object root;
		// Declared outside the try so that finally can close it; it stays null if open fails, and
		// then close is skipped.
		InputStream in = null;
		try {
			in = context.getAssets().open(fichero);
			root = parse(in);
		} catch (IOException e) {
			throw new XmlParseException(fichero, e);
		} finally {
			if (in != null) {
				try {
					// A failure to close is ignored, because by then the tree is parsed or an
					// exception is already leaving the method.
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// An empty array passes and gives an empty list, while a dict or string root is refused.
		if (!(root instanceof List)) {
			throw new XmlParseException(fichero + ": la raíz no es un array");
		}
		List<Map<String, Object>> dicts = new ArrayList<Map<String, Object>>();
		for (Object item : (List<Object>) root) {
			// Every item is checked before any is returned, so a single non-dict item fails the
			// whole file.
			if (!(item instanceof Map)) {
				throw new XmlParseException(fichero + ": el array no es de dicts");
			}
			dicts.add((Map<String, Object>) item);
		}
		return dicts;
	}

	/**
	 * plist -> objetos: dict = Map, array = List, string = String, integer = Integer.
	 */
	private Object parse(InputStream in) throws XmlParseException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Moves to the first start tag, and require then throws unless that element is plist.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "plist");
			parser.nextTag();
			Object root = readValue(parser);
			// readValue leaves the parser on the value's own end tag, so one nextTag must land on
			// the closing plist; a second top-level value fails require.
			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, null, "plist");
			return root;
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e);
		}
	}

	private Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException, XmlParseException {
		// The parser is on a value's start tag when this is called and on that value's end tag
		// when it returns, and the array and dict loops depend on that.
		parser.require(XmlPullParser.START_TAG, null, null);
		String tag = parser.getName();
		if ("string".equals(tag)) {
			return parser.nextText();
		} else if ("integer".equals(tag)) {
			try {
				// Surrounding whitespace is trimmed, so " 3 " gives 3, while "3.5" or a number
				// beyond int range throws NumberFormatException and is reported as a parse error.
				return Integer.valueOf(parser.nextText().trim());
			} catch (NumberFormatException e) {
				throw new XmlParseException("integer no válido", e);
			}
		} else if ("array".equals(tag)) {
			List<Object> array = new ArrayList<Object>();
			// Each nextTag lands on the next element's start tag or on the closing array tag, so
			// an empty array gives an empty list.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				array.add(readValue(parser));
			}
			return array;
		} else if ("dict".equals(tag)) {
			Map<String, Object> dict = new HashMap<String, Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				// Entries must come as a key followed by its value, so a value with no key before
				// it fails here.
				parser.require(XmlPullParser.START_TAG, null, "key");
				String key = parser.nextText();
				parser.nextTag();
				// A repeated key keeps its last value because put replaces the earlier one, and
				// HashMap does not keep the file's key order.
				dict.put(key, readValue(parser));
			}
			return dict;
		}
		// Other plist types such as real, true, false, date or data are refused rather than
		// skipped.
		throw new XmlParseException("Etiqueta no soportada: " + tag);
	}

	private <T> T get(Map<String, Object> dict, String key, Class<T> tipo) throws XmlParseException {
		Object value = dict.get(key);
		// isInstance is false for null, so a missing key and a value of the wrong type fail in the
		// same way.
		if (!tipo.isInstance(value)) {
			throw new XmlParseException("Falta " + key + " o no es " + tipo.getSimpleName());
		}
		return tipo.cast(value);
	}

	private List<Integer> getIntegers(Map<String, Object> dict, String key) throws XmlParseException {
		List<Integer> list = new ArrayList<Integer>();
		// get returns a raw List, so each element is checked to be an Integer before it is added.
		for (Object value : get(dict, key, List.class)) {
			if (!(value instanceof Integer)) {
				throw new XmlParseException(key + " no es un array de integer");
			}
			list.add((Integer) value);
		}
		return list;
	}
}

package it.quamezo.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The standard messages the servlets show, by key, in Italian (the default) or in English.
 */
public class AbMessages {

	private static final Map<String, String> IT = new HashMap<>();
	private static final Map<String, String> EN = new HashMap<>();

	static {
		put("SAVE_OK", "Salvataggio effettuato", "Saved");
		put("SAVE_FAIL", "Salvataggio non riuscito", "Save failed");
		put("DELETE_OK", "Cancellazione effettuata", "Deleted");
		put("READ_OK", "Lettura effettuata", "Read completed");
		put("READ_FAIL", "Lettura non riuscita", "Read failed");
		put("GRANT_NO_RW", "Permesso negato: accesso in sola lettura", "Permission denied: read-only access");
	}

	private static void put(String key, String it, String en) {
		IT.put(key, it);
		EN.put(key, en);
	}

	/**
	 * The message of that key in the language of locale (English for "en", else Italian); the key
	 * itself when it is unknown.
	 */
	public static String getMessage(Locale locale, String key) {
		Map<String, String> msgs = locale != null && "en".equals(locale.getLanguage()) ? EN : IT;
		String m = msgs.get(key);
		return m == null ? key : m;
	}
}

package it.quamezo.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The standard messages the servlets show, by key, in Italian.
 */
public class AbMessages {

	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static final Map<String, String> IT = new HashMap<>();

	static {
		IT.put("SAVE_OK", "Salvataggio effettuato");
		IT.put("SAVE_FAIL", "Salvataggio non riuscito");
		IT.put("DELETE_OK", "Cancellazione effettuata");
		IT.put("READ_OK", "Lettura effettuata");
		IT.put("READ_FAIL", "Lettura non riuscita");
		IT.put("GRANT_NO_RW", "Permesso negato: accesso in sola lettura");
	}

	/**
	 * The message of that key (the site's locale is always Italian); the key itself when it is
	 * unknown.
	 */
	public static String getMessage(Locale locale, String key) {
		// The locale is ignored. An unknown key returns the key itself, never null, so a missing
		// message shows as its key.
		String m = IT.get(key);
		return m == null ? key : m;
	}
}

package it.quamezo.util;

/**
 * The JDK date format under the framework's name: formats and parses dates with a pattern, in the
 * default locale and time zone.
 */
public class SimpleDateFormat extends java.text.SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	/**
	 * Like its JDK parent, not usable by several threads at once.
	 */
	public SimpleDateFormat(String pattern) {
		super(pattern);
	}
}

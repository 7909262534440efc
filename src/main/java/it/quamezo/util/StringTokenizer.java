package it.quamezo.util;

/**
 * The JDK tokenizer under the framework's name: splits a text on any of the delimiter characters.
 */
public class StringTokenizer extends java.util.StringTokenizer {

	/**
	 * Each character of delim separates tokens; empty tokens are skipped.
	 */
	public StringTokenizer(String str, String delim) {
		super(str, delim);
	}
}

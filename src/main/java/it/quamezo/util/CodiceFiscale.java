package it.quamezo.util;

/**
 * Formal check of an Italian tax code (codice fiscale): a person's 16 characters (omocodia letters
 * accepted) with its check letter, or a company's 11 digits with its check digit.
 */
public class CodiceFiscale {

	/** value of each character (0-9 then A-Z) in an odd position (1st, 3rd, ...) */
	private static final int[] ODD = { 1, 0, 5, 7, 9, 13, 15, 17, 19, 21, // 0-9
			1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23 }; // A-Z

	/** letters that stand for the digits 0-9 in a code changed for omocodia */
	private static final String OMOCODIA = "LMNPQRSTUV";

	private static final String PATTERN_PF = "[A-Z]{6}[0-9LMNPQRSTUV]{2}[ABCDEHLMPRST][0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{3}[A-Z]";

	/**
	 * True when cf (case and surrounding blanks ignored) is well formed and its check character is
	 * right.
	 */
	public static boolean controlloFormale(String cf) {
		if (cf == null) return false;
		String s = cf.trim().toUpperCase();
		if (s.matches("[0-9]{11}")) return checkNumerico(s);
		if (!s.matches(PATTERN_PF)) return false;
		// The day must be 1-31 or 41-71. Omocodia letters count as their digits.
		int giorno = digit(s.charAt(9)) * 10 + digit(s.charAt(10));
		if (giorno < 1 || (giorno > 31 && giorno < 41) || giorno > 71) return false;
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			char c = s.charAt(i);
			// Digits give index 0-9 and letters 10-35, the order of ODD.
			int idx = Character.isDigit(c) ? c - '0' : c - 'A' + 10;
			// positions are counted from 1: index 0 is the first, odd, position
			sum += (i % 2 == 0) ? ODD[idx] : (Character.isDigit(c) ? c - '0' : c - 'A');
		}
		// The remainder picks the letter from A=0: a sum of 27 gives "B".
		return s.charAt(15) == (char) ('A' + sum % 26);
	}

	/** a digit of the date, also when written as its omocodia letter */
	private static int digit(char c) {
		return Character.isDigit(c) ? c - '0' : OMOCODIA.indexOf(c);
	}

	/** the check digit of a company's code (the same as a partita IVA) */
	private static boolean checkNumerico(String s) {
		int sum = 0;
		for (int i = 0; i < 10; i++) {
			int d = s.charAt(i) - '0';
			// The 2nd, 4th, ... digits are doubled, less 9 when over 9: 8 becomes 16, then 7.
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9) d -= 9;
			}
			sum += d;
		}
		// A sum of 33 needs check digit 7; a sum of 30 needs 0.
		return (10 - sum % 10) % 10 == s.charAt(10) - '0';
	}
}

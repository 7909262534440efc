package it.quamezo.anag;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

/**
 * Search criteria of the countries: the language of their names.
 */
public class NazioneCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	private String lang;

	public NazioneCR() {
		super();
	}

	public NazioneCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * Gives "" for null but, unlike the beans' getters, does not trim.
	 */
	public String getLang() { return lang == null ? "" : lang; }
	public void setLang(String lang) { this.lang = lang; }
}

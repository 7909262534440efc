/*
 * Bean for a LISTINO price-list row holding only its id and description; getDescrizione returns ""
 * for a null column and trims the stored text.
 */
package it.quamezo.anag;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

/**
 * A price list (table LISTINO).
 */
public class Listino extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_listino;
	private String descrizione;

	public Listino() {
		super();
	}

	public Listino(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_listino() { return id_listino; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
}

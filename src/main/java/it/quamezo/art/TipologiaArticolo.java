/*
 * Bean for a TIPOLOGIA_ARTICOLO row that offers only getters: the numeric id_tipologiaArticolo and
 * the description, which comes back trimmed, or "" when the column holds null.
 */
package it.quamezo.art;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

/**
 * A kind of article (table TIPOLOGIA_ARTICOLO).
 */
public class TipologiaArticolo extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_tipologiaArticolo;
	private String descrizione;

	public TipologiaArticolo() {
		super();
	}

	public TipologiaArticolo(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_tipologiaArticolo() { return id_tipologiaArticolo; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
}

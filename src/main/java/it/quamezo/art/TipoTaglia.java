/*
 * Bean for a TIPO_TAGLIA row, a kind of article sizes, that is read-only from here: its numeric
 * id, and the description trimmed with null turned into "".
 */
package it.quamezo.art;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

/**
 * A kind of sizes of the articles (table TIPO_TAGLIA).
 */
public class TipoTaglia extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_tipoTaglia;
	private String descrizione;

	public TipoTaglia() {
		super();
	}

	public TipoTaglia(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_tipoTaglia() { return id_tipoTaglia; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
}

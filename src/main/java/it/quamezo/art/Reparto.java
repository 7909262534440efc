/*
 * Bean for a REPARTO shop department, exposing its numeric id and a description that
 * getDescrizione returns trimmed, or "" when the column is null.
 */
package it.quamezo.art;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

/**
 * A department of the shop (table REPARTO).
 */
public class Reparto extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_reparto;
	private String descrizione;

	public Reparto() {
		super();
	}

	public Reparto(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_reparto() { return id_reparto; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
}

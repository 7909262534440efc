/*
 * Bean for NAZIONE rows, keyed by a string code rather than a number, with a query that returns
 * the active countries sorted by name.
 */
package it.quamezo.anag;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.util.Vectumerator;

import java.sql.SQLException;

/**
 * A country (table NAZIONE), keyed by its code ("I" Italy).
 */
public class Nazione extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private String id_nazione;
	private String descrizione;

	public Nazione() {
		super();
	}

	public Nazione(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/** the countries offered in the forms, by name */
	public Vectumerator<Nazione> findAllAttive(String l_lang) {
		try {
			// Only rows whose flgAttiva equals 1 come back, sorted by descrizione.
			return findRows(getConn().prepareStatement("select * from NAZIONE where flgAttiva=1 order by descrizione"));
		} catch (SQLException e) {
			handleDebug(e);
			// On a database error an empty list is returned instead of null, so callers can
			// iterate without a check.
			return new Vectumerator<Nazione>();
		}
	}

	public String getId_nazione() { return id_nazione == null ? "" : id_nazione.trim(); }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
}

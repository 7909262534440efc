package it.quamezo.anag;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.util.Vectumerator;

import java.sql.SQLException;

/**
 * A country (table NAZIONE), keyed by its code ("I" Italy), named in Italian and English.
 */
public class Nazione extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private String id_nazione;
	private String descrizione;
	private String descrizioneEn;
	private long flgAttiva;

	public Nazione() {
		super();
	}

	public Nazione(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/** the countries offered in the forms, by name in the language ("en" English, else Italian) */
	public Vectumerator<Nazione> findAllAttive(String l_lang) {
		try {
			return findRows(getConn().prepareStatement("select * from NAZIONE where flgAttiva=1 order by "
					+ ("en".equals(l_lang) ? "descrizioneEn" : "descrizione")));
		} catch (SQLException e) {
			handleDebug(e);
			return new Vectumerator<Nazione>();
		}
	}

	public String getId_nazione() { return id_nazione == null ? "" : id_nazione.trim(); }
	public void setId_nazione(String id_nazione) { this.id_nazione = id_nazione; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
	public void setDescrizione(String descrizione) { this.descrizione = descrizione; }
	public String getDescrizioneEn() { return descrizioneEn == null ? "" : descrizioneEn.trim(); }
	public void setDescrizioneEn(String descrizioneEn) { this.descrizioneEn = descrizioneEn; }
	public long getFlgAttiva() { return flgAttiva; }
	public void setFlgAttiva(long flgAttiva) { this.flgAttiva = flgAttiva; }
}

/*
 * Maps a document type onto TIPO_DOCUMENTO, keyed by id_tipoDocumento; its fields have no setters
 * and are filled by DBAdapter's reflection from columns of the same name.
 */
package it.quamezo.contab;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

/**
 * A type of document (table TIPO_DOCUMENTO) with the last number given.
 */
public class TipoDocumento extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_tipoDocumento;
	private String descrizione;
	private long ultimoNumero;
	private long flgOrdinamentoRigheStampa;

	public TipoDocumento() {
		super();
	}

	public TipoDocumento(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * Replaces DBAdapter's empty description: trimmed, "" when null.
	 */
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
	public long getFlgOrdinamentoRigheStampa() { return flgOrdinamentoRigheStampa; }
}

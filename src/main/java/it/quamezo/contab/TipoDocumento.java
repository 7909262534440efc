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

	public long getId_tipoDocumento() { return id_tipoDocumento; }
	public void setId_tipoDocumento(long id_tipoDocumento) { this.id_tipoDocumento = id_tipoDocumento; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
	public void setDescrizione(String descrizione) { this.descrizione = descrizione; }
	public long getUltimoNumero() { return ultimoNumero; }
	public void setUltimoNumero(long ultimoNumero) { this.ultimoNumero = ultimoNumero; }
	public long getFlgOrdinamentoRigheStampa() { return flgOrdinamentoRigheStampa; }
	public void setFlgOrdinamentoRigheStampa(long flgOrdinamentoRigheStampa) { this.flgOrdinamentoRigheStampa = flgOrdinamentoRigheStampa; }
}

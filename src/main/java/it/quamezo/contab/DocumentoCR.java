/*
 * Filters for a document search (customer, document type and a web order state flag), added to
 * CRAdapter's text, paging and report settings.
 */
package it.quamezo.contab;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

/**
 * Search criteria of the documents.
 */
public class DocumentoCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	private long id_clifor;
	private long id_tipoDocumento;
	/**
	 * Starts at -1 because this initialiser runs after the DBAdapter constructor's initFields();
	 * any later initFields() call sets it to 0.
	 */
	private long flgStatoOrdineWww = -1;

	public DocumentoCR() {
		super();
	}

	public DocumentoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_clifor() { return id_clifor; }
	public void setId_clifor(long id_clifor) { this.id_clifor = id_clifor; }
	public long getId_tipoDocumento() { return id_tipoDocumento; }
	public void setId_tipoDocumento(long id_tipoDocumento) { this.id_tipoDocumento = id_tipoDocumento; }
	public long getFlgStatoOrdineWww() { return flgStatoOrdineWww; }
	public void setFlgStatoOrdineWww(long flgStatoOrdineWww) { this.flgStatoOrdineWww = flgStatoOrdineWww; }
}

/*
 * Filters for RigaDocumento.findByCR: the customer, which is always applied, and optionally one
 * document.
 */
package it.quamezo.contab;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

/**
 * Search criteria of the rows of documents.
 */
public class RigaDocumentoCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	private long id_clifor;
	/**
	 * Used only when positive; 0 returns the rows of all the customer's documents, newest first.
	 */
	private long id_documento;

	public RigaDocumentoCR() {
		super();
	}

	public RigaDocumentoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_clifor() { return id_clifor; }
	public void setId_clifor(long id_clifor) { this.id_clifor = id_clifor; }
	public long getId_documento() { return id_documento; }
	public void setId_documento(long id_documento) { this.id_documento = id_documento; }
}

/*
 * Maps a document row onto RIGA_DOCUMENTO by DBAdapter's reflection, keyed by id_rigaDocumento.
 * findByCR returns a page of clones, one per row of a customer's documents; getDocumento loads the
 * row's document on demand and caches it.
 */
package it.quamezo.contab;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.util.Vectumerator;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A row of a document (table RIGA_DOCUMENTO): description, quantity, net price and VAT code.
 */
public class RigaDocumento extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_rigaDocumento;
	private long id_documento;
	private long nr;
	private String descrizioneRiga;
	private long quantita;
	private double imponibile;
	private long id_iva;
	private Documento documento;

	public RigaDocumento() {
		super();
	}

	public RigaDocumento(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * The rows of the documents of the criteria's customer, newest document first.
	 */
	public Vectumerator<RigaDocumento> findByCR(RigaDocumentoCR CR, int pageNumber, int pageRows) {
		try {
			// The document filter and its placeholder appear together only for a positive id,
			// which matches index 2 below; id_clifor is always bound, even when it is 0. Documents
			// with the same date are kept apart by id_documento, and rows follow nr.
			PreparedStatement ps = getConn().prepareStatement("select A.* from RIGA_DOCUMENTO AS A"
					+ " inner join DOCUMENTO AS B on A.id_documento=B.id_documento where B.id_clifor=?"
					+ (CR.getId_documento() > 0 ? " and A.id_documento=?" : "")
					+ " order by B.dataDocumento desc, B.id_documento desc, A.nr");
			ps.setLong(1, CR.getId_clifor());
			if (CR.getId_documento() > 0) ps.setLong(2, CR.getId_documento());
			return findRows(ps, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			// Reached when the statement cannot be made; findRows catches its own query errors.
			return new Vectumerator<RigaDocumento>();
		}
	}

	/** net amount of the row: price times quantity (a row without quantity counts once) */
	public double getImporto() {
		// Quantities of 0 or less count as 1: price 12.5 with quantity 3 gives 37.5, and with
		// quantity 0 gives 12.5.
		return getImponibile() * Math.max(1, getQuantita());
	}

	public Documento getDocumento() {
		// Reuses the cached document while its key equals id_documento, else loads a new one,
		// which stays unstored (state 0) when not found.
		documento = getSecondaryObject(documento, Documento.class, getId_documento());
		return documento;
	}

	public long getId_rigaDocumento() { return id_rigaDocumento; }
	public void setId_rigaDocumento(long id_rigaDocumento) { this.id_rigaDocumento = id_rigaDocumento; }
	public long getId_documento() { return id_documento; }
	public void setId_documento(long id_documento) { this.id_documento = id_documento; documento = null; }
	public long getNr() { return nr; }
	public void setNr(long nr) { this.nr = nr; }
	public String getDescrizioneRiga() { return descrizioneRiga == null ? "" : descrizioneRiga.trim(); }
	public void setDescrizioneRiga(String descrizioneRiga) { this.descrizioneRiga = descrizioneRiga; }
	public long getQuantita() { return quantita; }
	public void setQuantita(long quantita) { this.quantita = quantita; }
	public double getImponibile() { return imponibile; }
	public void setImponibile(double imponibile) { this.imponibile = imponibile; }
	public void setId_iva(long id_iva) { this.id_iva = id_iva; }
}

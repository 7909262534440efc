package it.quamezo.anag;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.util.Vectumerator;

import java.sql.SQLException;

/**
 * A way of paying (table TIPO_PAGAMENTO); flgWww 1 when offered on the web site.
 */
public class TipoPagamento extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_tipoPagamento;
	private String descrizione;
	private long flgWww;

	public TipoPagamento() {
		super();
	}

	public TipoPagamento(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * The ways of paying of the web site (all of them with tutti), by id or by description.
	 */
	public Vectumerator<TipoPagamento> findPagamentiWww(boolean tutti, boolean ordineAlfabetico) {
		try {
			// With tutti the flgWww filter is dropped; the statement is built from fixed text
			// only, with no parameters.
			return findRows(getConn().prepareStatement("select * from TIPO_PAGAMENTO" + (tutti ? "" : " where flgWww=1")
					+ (ordineAlfabetico ? " order by descrizione" : " order by id_tipoPagamento")));
		} catch (SQLException e) {
			// On a database error the list is empty, never null.
			handleDebug(e);
			return new Vectumerator<TipoPagamento>();
		}
	}

	public long getId_tipoPagamento() { return id_tipoPagamento; }
	public void setId_tipoPagamento(long id_tipoPagamento) { this.id_tipoPagamento = id_tipoPagamento; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
	public void setDescrizione(String descrizione) { this.descrizione = descrizione; }
	/**
	 * 1 when the way of paying is offered on the web site.
	 */
	public long getFlgWww() { return flgWww; }
	public void setFlgWww(long flgWww) { this.flgWww = flgWww; }
}

package it.quamezo.contab;

import it.quamezo.anag.Clifor;
import it.quamezo.anag.TipoPagamento;
import it.quamezo.bank.sella.SellaReq;
import it.quamezo.common.Parm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.mail.MailMessage;
import it.quamezo.util.Vectumerator;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A document (table DOCUMENTO): a web order, an invoice, a receipt... with its rows. A new
 * document takes the next number of its type; an invoice or receipt made from an order is its
 * child (id_documentoPadre).
 */
public class Documento extends DBAdapter {

	private static final long serialVersionUID = 1L;

	/** parameter: mail template of the order */
	public static final String P_MAIL_ORDINE = "MAIL_ORDINE";

	private long id_documento;
	private long id_tipoDocumento;
	private long numeroDocumento;
	private java.sql.Date dataDocumento;
	private long id_clifor;
	private long id_tipoPagamento;
	private long flgPagata;
	private java.sql.Date dataPagamento;
	private java.sql.Date dataTransaction;
	private String descTransaction;
	private long flgStatoOrdineWww;
	private long flgStatoPrenotazione;
	private long flgWwwRichiedeFattura;
	private long flgProcediPagamento;
	private long id_documentoPadre;
	private String idXpay;
	private TipoDocumento tipoDocumento;
	private TipoPagamento tipoPagamento;
	private Clifor clifor;

	public Documento() {
		super();
	}

	public Documento(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * A new document gets today's date (when it has none) and the next number of its type.
	 */
	public ResParm save() {
		// DBState 0 is a new document, so only an insert takes a number. An update keeps the
		// number it has.
		if (getDBState() == 0) {
			if (getDataDocumento() == null) setDataDocumento(getToday());
			try (PreparedStatement ps = getConn().prepareStatement(
					"update TIPO_DOCUMENTO set ultimoNumero=LAST_INSERT_ID(coalesce(ultimoNumero,0)+1) where id_tipoDocumento=?")) {
				ps.setLong(1, getId_tipoDocumento());
				// When the type has no row, nothing is updated and the document is saved with the
				// number it already had.
				if (ps.executeUpdate() == 1) {
					// The select must use the update's own connection, because LAST_INSERT_ID is
					// kept per connection.
					try (ResultSet rs = ps.getConnection().createStatement().executeQuery("select LAST_INSERT_ID()")) {
						if (rs.next()) setNumeroDocumento(rs.getLong(1));
					}
				}
			} catch (SQLException e) {
				handleDebug(e);
				// On an SQL error the document is not saved at all.
				return new ResParm(false, e);
			}
		}
		return super.save();
	}

	/** saves the document as it is */
	public ResParm superSave() {
		// Neither a date nor a number is set, even on a new document.
		return super.save();
	}

	/**
	 * The rows of the document by number (backwards with ordineInverso 1).
	 */
	public Vectumerator<RigaDocumento> findRigheDocumento(int pageNumber, int pageRows, int ordineInverso) {
		RigaDocumento rd = new RigaDocumento(getApFull());
		try {
			PreparedStatement ps = getConn().prepareStatement("select * from RIGA_DOCUMENTO where id_documento=? order by nr"
					+ (ordineInverso == 1 ? " desc" : "") + ", id_rigaDocumento");
			ps.setLong(1, getId_documento());
			return rd.findRows(ps, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return new Vectumerator<RigaDocumento>();
		}
	}

	/**
	 * Adds a row to the document, numbered after the last one.
	 */
	public static ResParm addRigaDocumento(Documento doc, RigaDocumento rd) {
		rd.setId_documento(doc.getId_documento());
		// nr 0 means the row has no number yet. With 3 rows it gets 4.
		if (rd.getNr() == 0) rd.setNr(doc.findRigheDocumento(0, 0, 0).size() + 1);
		return rd.save();
	}

	/** the net total of the rows */
	public double getTotale() {
		double tot = 0;
		// The sum is of raw doubles. Rounding happens only where the total is formatted.
		for (RigaDocumento rd : findRigheDocumento(0, 0, 0)) tot += rd.getImporto();
		return tot;
	}

	/**
	 * Makes the child document of this one (an invoice or a receipt of an order): same payment,
	 * dated l_data (today when null), numbered l_numero (the next of its type when 0), with the
	 * rows copied unless soloTestata.
	 */
	public ResParm creaDocumentoFiglio(long l_id_clifor, long l_id_tipoDocumento, java.sql.Date l_data, boolean soloTestata,
			long l_numero) {
		Documento figlio = new Documento(getApFull());
		figlio.setId_tipoDocumento(l_id_tipoDocumento);
		figlio.setId_clifor(l_id_clifor);
		// A null date is left for save() or superSaveNumerato to set to today.
		figlio.setDataDocumento(l_data);
		figlio.setId_tipoPagamento(getId_tipoPagamento());
		figlio.setFlgPagata(getFlgPagata());
		figlio.setDataPagamento(getDataPagamento());
		figlio.setDescTransaction(getDescTransaction());
		figlio.setId_documentoPadre(getId_documento());
		// With l_numero > 0 the type's counter is not touched. Otherwise save() takes the next
		// number.
		ResParm rp = l_numero > 0 ? figlio.superSaveNumerato(l_numero) : figlio.save();
		if (rp.getStatus() && !soloTestata) {
			for (RigaDocumento rd : findRigheDocumento(0, 0, 0)) {
				RigaDocumento copia = (RigaDocumento) rd.clone();
				// State 0 and id 0 make save() insert a new row and not update the parent's row.
				// nr is kept.
				copia.setDBState(0);
				copia.setId_rigaDocumento(0);
				copia.setId_documento(figlio.getId_documento());
				// Each row's result is appended, and a failed row does not stop the others.
				rp.append(copia.save());
			}
		}
		// The child is returned even when its save failed.
		rp.setReturnObj(figlio);
		return rp;
	}

	private ResParm superSaveNumerato(long l_numero) {
		setNumeroDocumento(l_numero);
		if (getDataDocumento() == null) setDataDocumento(getToday());
		return super.save();
	}

	/**
	 * Mails the order with its rows to the customer (and a copy to the shop's address).
	 */
	public ResParm sendOrderMailMessageRavinale(String l_lang, boolean inviaCliente, boolean inviaNegozio, boolean soloTesto) {
		MailMessage mf = new MailMessage(getApFull(), getParm(P_MAIL_ORDINE).getTesto());
		mf.setQuestionMark(false);
		mf.setString("data", getDataFormat().format(new java.util.Date()));
		mf.setString("numero", getTipoDocumento().getDescrizione() + " n. " + getNumeroDocumento() + " del "
				+ (getDataDocumento() == null ? "" : getDataFormat().format(getDataDocumento())));
		mf.setString("cliente", getClifor().getCognomeNome());
		mf.setString("pagato", getFlgPagata() == 1 ? "Pagato il " + (getDataPagamento() == null ? "" : getDataFormat().format(getDataPagamento())) : "Da pagare");
		StringBuilder righe = new StringBuilder();
		for (RigaDocumento rd : findRigheDocumento(0, 0, 0)) {
			righe.append(rd.getDescrizioneRiga()).append(" - ").append(getNf().format(rd.getImporto())).append(" EUR; ");
		}
		mf.setString("righe", righe.toString());
		mf.setString("totale", getNf().format(getTotale()));
		String subject = mf.getMailSubject() + " Ordine " + getNumeroDocumento();
		ResParm rp = new ResParm(true);
		// When inviaCliente is false, rp starts as success and only the shop's result is appended.
		if (inviaCliente) rp = mf.sendMailMessageSystem(getEMailCliente(), subject, !soloTesto);
		// The shop's copy goes to MAIL_FROM.
		if (inviaNegozio) rp.append(mf.sendMailMessageSystem(getParm(MailMessage.MAIL_FROM).getTesto(), subject, !soloTesto));
		return rp;
	}

	/** the customer's e-mail: the customer's own, else the one of the customer's web user */
	public String getEMailCliente() {
		if (!getClifor().getEMail().isEmpty()) return getClifor().getEMail();
		try {
			// An e-mail of "" passes "is not null". With several users, the first row returned is
			// used.
			PreparedStatement ps = getConn().prepareStatement("select eMail from USERS where id_clifor=? and eMail is not null");
			ps.setLong(1, getId_clifor());
			// The Java 9 form closes both the statement and the result set.
			try (ps; ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : "";
			}
		} catch (SQLException e) {
			handleDebug(e);
			return "";
		}
	}

	/**
	 * Gives the order a new code for the card payment, for a new attempt at the gateway.
	 */
	public ResParm agiornaNuovoId_documentoXpay() {
		// The id is joined with a time text, so each attempt sends the gateway a new code.
		setIdXpay(getId_documento() + "-" + getTimeNameForFileUpload());
		// superSave keeps the number and date as they are.
		return superSave();
	}

	/**
	 * The gateway's page where the customer pays the order by card; the gateway sends the customer
	 * back to returnUrl.
	 */
	public String getUrlPagamento(String returnUrl) {
		// The amount always has a dot and two decimals, whatever the locale, so 12.5 becomes
		// "12.50". The login and return URL are URL-encoded, and the id is digits only.
		return getParm(SellaReq.P_URL).getTesto() + "/pagam?a=" + enc(getParm(SellaReq.P_SHOP_LOGIN).getTesto())
				+ "&b=" + getId_documento() + "&amount=" + String.format(java.util.Locale.ROOT, "%.2f", getTotale())
				+ "&ret=" + enc(returnUrl);
	}

	private static String enc(String s) {
		// Form encoding turns a space into "+".
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * The order's code for a link that shows it without logging in: its id and a check made with
	 * the site's key.
	 */
	public String getIdCrypt() {
		// For id 125 the code is "125-" followed by the 16 hex digits of its check.
		return getId_documento() + "-" + Parm.firma(getApFull(), String.valueOf(getId_documento()));
	}

	/** the order's id in a code made by getIdCrypt, 0 when the code is not right */
	public static long decodeIdCrypt(ApplParmFull ap, String idCrypt) {
		// The text is split at the first '-', because the id has none. i <= 0 rejects null, no
		// dash and an empty id.
		int i = idCrypt == null ? -1 : idCrypt.indexOf('-');
		if (i <= 0) return 0;
		String id = idCrypt.substring(0, i);
		// parseLong runs only after the check matches, and the comparison is case-sensitive
		// lower-case hex.
		return Parm.firma(ap, id).equals(idCrypt.substring(i + 1)) ? Long.parseLong(id) : 0;
	}

	public TipoDocumento getTipoDocumento() {
		tipoDocumento = getSecondaryObject(tipoDocumento, TipoDocumento.class, getId_tipoDocumento());
		return tipoDocumento;
	}

	public TipoPagamento getTipoPagamento() {
		tipoPagamento = getSecondaryObject(tipoPagamento, TipoPagamento.class, getId_tipoPagamento());
		return tipoPagamento;
	}

	public Clifor getClifor() {
		clifor = getSecondaryObject(clifor, Clifor.class, getId_clifor());
		return clifor;
	}

	public long getId_documento() { return id_documento; }
	public void setId_documento(long id_documento) { this.id_documento = id_documento; }
	public long getId_tipoDocumento() { return id_tipoDocumento; }
	/**
	 * Changing the id clears the cached TipoDocumento, and the clifor and payment setters below do
	 * the same for their caches.
	 */
	public void setId_tipoDocumento(long id_tipoDocumento) { this.id_tipoDocumento = id_tipoDocumento; tipoDocumento = null; }
	public long getNumeroDocumento() { return numeroDocumento; }
	public void setNumeroDocumento(long numeroDocumento) { this.numeroDocumento = numeroDocumento; }
	public java.sql.Date getDataDocumento() { return dataDocumento; }
	public void setDataDocumento(java.sql.Date dataDocumento) { this.dataDocumento = dataDocumento; }
	public long getId_clifor() { return id_clifor; }
	public void setId_clifor(long id_clifor) { this.id_clifor = id_clifor; clifor = null; }
	public long getId_tipoPagamento() { return id_tipoPagamento; }
	public void setId_tipoPagamento(long id_tipoPagamento) { this.id_tipoPagamento = id_tipoPagamento; tipoPagamento = null; }
	public long getFlgPagata() { return flgPagata; }
	public void setFlgPagata(long flgPagata) { this.flgPagata = flgPagata; }
	public java.sql.Date getDataPagamento() { return dataPagamento; }
	public void setDataPagamento(java.sql.Date dataPagamento) { this.dataPagamento = dataPagamento; }
	public void setDataTransaction(java.sql.Date dataTransaction) { this.dataTransaction = dataTransaction; }
	public String getDescTransaction() { return descTransaction == null ? "" : descTransaction.trim(); }
	public void setDescTransaction(String descTransaction) { this.descTransaction = descTransaction; }
	public long getFlgStatoOrdineWww() { return flgStatoOrdineWww; }
	public void setFlgStatoOrdineWww(long flgStatoOrdineWww) { this.flgStatoOrdineWww = flgStatoOrdineWww; }
	public void setFlgStatoPrenotazione(long flgStatoPrenotazione) { this.flgStatoPrenotazione = flgStatoPrenotazione; }
	public long getFlgWwwRichiedeFattura() { return flgWwwRichiedeFattura; }
	public void setFlgWwwRichiedeFattura(long flgWwwRichiedeFattura) { this.flgWwwRichiedeFattura = flgWwwRichiedeFattura; }
	public long getFlgProcediPagamento() { return flgProcediPagamento; }
	public void setId_documentoPadre(long id_documentoPadre) { this.id_documentoPadre = id_documentoPadre; }
	public void setIdXpay(String idXpay) { this.idXpay = idXpay; }
}

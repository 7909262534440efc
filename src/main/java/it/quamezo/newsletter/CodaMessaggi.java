/*
 * Holds one queued message row. addCodaMessaggioByTemplate builds a new row that takes a
 * template's subject, text and id for one address, and returns that row's save result.
 */
package it.quamezo.newsletter;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

/**
 * A message waiting to be sent (table CODA_MESSAGGI).
 */
public class CodaMessaggi extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_codaMessaggi;
	private String eMail;
	private String oggetto;
	private String testo;
	private long id_templateMsg;
	private long flgInviato;

	public CodaMessaggi() {
		super();
	}

	public CodaMessaggi(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * Queues the message of a template for an address.
	 */
	public ResParm addCodaMessaggioByTemplate(String l_eMail, TemplateMsg ts) {
		// Refuses an empty address, or a template whose DB state is anything other than 1, before
		// anything is saved.
		if (l_eMail == null || l_eMail.isEmpty() || ts.getDBState() != 1) return new ResParm(false, "Indirizzo o modello mancante");
		// A fresh instance sharing this one's ApplParmFull receives the values, so this object's
		// own fields stay unchanged.
		CodaMessaggi cm = new CodaMessaggi(getApFull());
		cm.setEMail(l_eMail);
		cm.setOggetto(ts.getOggetto());
		cm.setTesto(ts.getTesto());
		cm.setId_templateMsg(ts.getId_templateMsg());
		return cm.save();
	}

	public void setEMail(String eMail) { this.eMail = eMail; }
	public void setOggetto(String oggetto) { this.oggetto = oggetto; }
	public void setTesto(String testo) { this.testo = testo; }
	public void setId_templateMsg(long id_templateMsg) { this.id_templateMsg = id_templateMsg; }
}

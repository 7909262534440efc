/*
 * Holds one message template: id, description, subject and HTML text. Its text getters turn null
 * into "" and trim surrounding whitespace, so callers such as CodaMessaggi copy clean values.
 */
package it.quamezo.newsletter;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

/**
 * A template of message (table TEMPLATE_MSG): subject and HTML text.
 */
public class TemplateMsg extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_templateMsg;
	private String descrizione;
	private String oggetto;
	private String testo;

	public TemplateMsg() {
		super();
	}

	public TemplateMsg(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_templateMsg() { return id_templateMsg; }
	public void setId_templateMsg(long id_templateMsg) { this.id_templateMsg = id_templateMsg; }
	/**
	 * For example, a stored " Promo " is returned as "Promo", and null is returned as "".
	 */
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
	public void setDescrizione(String descrizione) { this.descrizione = descrizione; }
	public String getOggetto() { return oggetto == null ? "" : oggetto.trim(); }
	public void setOggetto(String oggetto) { this.oggetto = oggetto; }
	public String getTesto() { return testo == null ? "" : testo.trim(); }
	public void setTesto(String testo) { this.testo = testo; }
}

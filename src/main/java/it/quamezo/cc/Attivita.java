package it.quamezo.cc;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

import java.sql.SQLException;

/**
 * The business that runs the site (table ATTIVITA) with its sign-in settings.
 */
public class Attivita extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_attivita;
	private String descrizione;
	private String pGoogleSigninClientId;

	public Attivita() {
		super();
	}

	public Attivita(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * The business of the site: the first row of the table (an empty bean when there is none).
	 */
	public static Attivita getDefaultInstance(ApplParmFull ap) {
		Attivita bean = new Attivita(ap);
		try {
			bean.findFirstRecord(bean.getConn().prepareStatement("select * from ATTIVITA order by id_attivita"));
		} catch (SQLException e) {
			bean.handleDebug(e);
		}
		return bean;
	}

	public long getId_attivita() { return id_attivita; }
	public void setId_attivita(long id_attivita) { this.id_attivita = id_attivita; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
	public void setDescrizione(String descrizione) { this.descrizione = descrizione; }
	public String getPGoogleSigninClientId() { return pGoogleSigninClientId == null ? "" : pGoogleSigninClientId.trim(); }
	public void setPGoogleSigninClientId(String pGoogleSigninClientId) { this.pGoogleSigninClientId = pGoogleSigninClientId; }
}

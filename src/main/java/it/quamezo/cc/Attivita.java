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
			// "First" means the lowest id_attivita. On an SQL error handleDebug gets it and the
			// bean is still returned.
			bean.findFirstRecord(bean.getConn().prepareStatement("select * from ATTIVITA order by id_attivita"));
		} catch (SQLException e) {
			bean.handleDebug(e);
		}
		return bean;
	}

	/**
	 * Null reads as "", and spaces around the id are dropped.
	 */
	public String getPGoogleSigninClientId() { return pGoogleSigninClientId == null ? "" : pGoogleSigninClientId.trim(); }
}

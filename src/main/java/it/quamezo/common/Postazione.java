/*
 * Reads a shop workstation from table POSTAZIONE, either by host name or by IP address. Both
 * public finders go through one private helper that fills this bean with the first matching row.
 * The getters give "" instead of null.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A workstation of the shop (table POSTAZIONE), known by host name or address.
 */
public class Postazione extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_postazione;
	private String descrizione;
	private String hostname;
	private String ipAddress;

	public Postazione() {
		super();
	}

	public Postazione(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public void findByHostname(String l_hostname) {
		findBy("hostname", l_hostname);
	}

	public void findByIp(String l_ip) {
		findBy("ipAddress", l_ip);
	}

	/**
	 * Only the column name is joined into the SQL text, and the two finders above pass fixed
	 * names; the value is bound. On an SQL error, initFields resets the bean.
	 */
	private void findBy(String column, String value) {
		try {
			PreparedStatement ps = getConn().prepareStatement("select * from POSTAZIONE where " + column + "=?");
			ps.setString(1, value);
			findFirstRecord(ps);
		} catch (SQLException e) {
			handleDebug(e);
			initFields();
		}
	}

	public long getId_postazione() { return id_postazione; }
	public void setId_postazione(long id_postazione) { this.id_postazione = id_postazione; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
	public void setDescrizione(String descrizione) { this.descrizione = descrizione; }
	public String getIpAddress() { return ipAddress == null ? "" : ipAddress.trim(); }
	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
}

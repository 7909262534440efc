/*
 * Holds one user's grant level on one area of the site (table USER_ACCESS), found either for a
 * single area or as the list of all of a user's areas. Users reads it in getGrantType and writes
 * it through addAccess and delAccess.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A user's grant on one area of the site (table USER_ACCESS).
 */
public class UserAccess extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_userAccess;
	private long id_users;
	private String permesso;
	private long flgGrant;

	public UserAccess() {
		super();
	}

	public UserAccess(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * Unlike the other finders, an SQL error here only logs and leaves the bean as it was.
	 * Users.getGrantType then tests getDBState() == 1 to know whether a row was loaded.
	 */
	public void findByUserPermesso(long l_id_users, String l_permesso) {
		try {
			PreparedStatement ps = getConn().prepareStatement("select * from USER_ACCESS where id_users=? and permesso=?");
			ps.setLong(1, l_id_users);
			ps.setString(2, l_permesso);
			findFirstRecord(ps);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	/** the grants of a user */
	public it.quamezo.util.Vectumerator<UserAccess> findByUser(long l_id_users) {
		try {
			PreparedStatement ps = getConn().prepareStatement("select * from USER_ACCESS where id_users=? order by permesso");
			ps.setLong(1, l_id_users);
			return findRows(ps);
		} catch (SQLException e) {
			handleDebug(e);
			return new it.quamezo.util.Vectumerator<UserAccess>();
		}
	}

	public void setId_users(long id_users) { this.id_users = id_users; }
	public String getPermesso() { return permesso == null ? "" : permesso; }
	public void setPermesso(String permesso) { this.permesso = permesso; }
	/**
	 * The level runs from 0 (none) to 4 (all), as UsersI lists.
	 */
	public long getFlgGrant() { return flgGrant; }
	public void setFlgGrant(long flgGrant) { this.flgGrant = flgGrant; }
}

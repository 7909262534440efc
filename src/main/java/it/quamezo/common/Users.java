package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A user of the site (table USERS): login, hashed password, profile, validity and grants.
 */
public class Users extends DBAdapter implements UsersI {

	private static final long serialVersionUID = 1L;

	/** profile of the site's administrators */
	public static final long ID_PROFILE_ADMIN = 1L;

	private long id_users;
	private String login;
	private String pwd;
	private String flgValido;
	private long id_userProfile;
	private java.sql.Date dataFineVld;
	private String eMail;
	private String controlCode;
	private String currentIp;
	private String lang;
	private UserProfile userProfile;
	/** the password last set, before save() stores its hash */
	private transient String plainPwd;
	private transient boolean pwdDaCifrare;

	public Users() {
		super();
	}

	public Users(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * The SHA-256 hash, in hexadecimal, under which a password is stored.
	 */
	public static String hashPassword(String password) {
		try {
			// The same password always gives the same hash. findByLoginPwd relies on this by
			// matching the column with "=".
			byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// The 32 bytes become 64 lower-case hex digits.
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Loads the current (not ended) user of that login whose password matches; the bean is reset
	 * when there is none.
	 */
	public void findByLoginPwd(String l_login, String l_pwd) {
		try {
			PreparedStatement ps = getConn().prepareStatement(
					"select * from USERS where login=? and pwd=? and dataFineVld is null");
			ps.setString(1, l_login);
			ps.setString(2, hashPassword(l_pwd));
			findFirstRecord(ps);
		} catch (SQLException e) {
			handleDebug(e);
			initFields();
		}
	}

	/**
	 * Stores a new password (its hash).
	 */
	public ResParm salvaNuovaPassword(String l_pwd) {
		setPwd(l_pwd);
		return save();
	}

	/**
	 * A password set since the user was read is stored as its hash.
	 */
	public ResParm save() {
		// Only setPwd with a new non-empty value raises the flag, so a hash read from the table is
		// never hashed again.
		if (pwdDaCifrare && !getPwd().isEmpty()) {
			// The clear text is kept, for getPlainPwd only, in a transient field that is not
			// serialized.
			plainPwd = getPwd();
			pwd = hashPassword(plainPwd);
		}
		// The flag is cleared on every save, so a second save() does not hash the stored hash.
		pwdDaCifrare = false;
		return super.save();
	}

	/** the password last set on this bean, in clear, "" when none was */
	protected String getPlainPwd() {
		return plainPwd == null ? "" : plainPwd;
	}

	public long getGrantType(String permesso) {
		UserAccess ua = new UserAccess(getApFull());
		ua.findByUserPermesso(getId_users(), permesso);
		if (ua.getDBState() == 1) return ua.getFlgGrant();
		// A row for the area wins, even with grant 0. Without a row, administrators get 4 and
		// everyone else 0.
		return getId_userProfile() == ID_PROFILE_ADMIN ? 4 : 0;
	}

	/** true when another current user has the same login */
	public boolean isLogonDuplicated() {
		// Users with an end date do not count. A new user has id 0 and is compared with every
		// current user.
		return countOthers("login=?", getLogin()) > 0;
	}

	/** true when another current user has the same e-mail */
	public boolean isEmailDuplicated() {
		return countOthers("eMail=?", getEMail()) > 0;
	}

	protected long countOthers(String condition, String value) {
		try {
			PreparedStatement ps = getConn().prepareStatement("select count(*) as _cnt from USERS where " + condition
					+ " and id_users<>? and dataFineVld is null");
			ps.setString(1, value);
			ps.setLong(2, getId_users());
			return getCount(ps, "_cnt");
		} catch (SQLException e) {
			handleDebug(e);
			// On an SQL error 1 is returned, so the login or e-mail reads as taken.
			return 1;
		}
	}

	/**
	 * Narrows a search of users to the profile chosen and to the profiles that the searching
	 * user's policy lets it manage.
	 */
	public WcString managePolicyFind(UsersCR CR, WcString wc) {
		// 0 means any profile.
		if (CR.getId_userProfile() > 0) wc.addWc("A.id_userProfile=" + CR.getId_userProfile());
		// Everything but digits and commas is dropped, then commas at both ends. For example, " 2,
		// 3," becomes "2,3". Only this filtered text is joined into the SQL.
		String profili = CR.getPolicy().replaceAll("[^0-9,]", "").replaceAll("^,+|,+$", "");
		// An empty policy, ",," included, adds no condition, so all profiles are searched.
		if (!profili.isEmpty()) wc.addWc("A.id_userProfile in (" + profili + ")");
		return wc;
	}

	public UserProfile getUserProfile() {
		// setId_userProfile clears the cache, so the next call loads the new profile.
		userProfile = getSecondaryObject(userProfile, UserProfile.class, getId_userProfile());
		return userProfile;
	}

	/** gives the user a grant on an area (the one it had there is replaced) */
	public ResParm addAccess(UserAccess access) {
		UserAccess ua = new UserAccess(getApFull());
		// Loading the existing row first makes save() update it, so a user keeps one row per area.
		ua.findByUserPermesso(getId_users(), access.getPermesso());
		ua.setId_users(getId_users());
		ua.setPermesso(access.getPermesso());
		ua.setFlgGrant(access.getFlgGrant());
		ResParm rp = ua.save();
		if (rp.getStatus()) rp.setMsg("Permesso " + access.getPermesso() + " impostato");
		return rp;
	}

	/** takes away the user's grant on an area */
	public ResParm delAccess(UserAccess access) {
		UserAccess ua = new UserAccess(getApFull());
		ua.findByUserPermesso(getId_users(), access.getPermesso());
		return ua.delete();
	}

	/** whether a user with a control code must give it to log in */
	public boolean isUseControCodeAccess() {
		// Always false here. A subclass may override it.
		return false;
	}

	public long getId_users() { return id_users; }
	public void setId_users(long id_users) { this.id_users = id_users; }
	public String getLogin() { return login == null ? "" : login.trim(); }
	public void setLogin(String login) { this.login = login; }
	public String getPwd() { return pwd == null ? "" : pwd; }
	/** a password in clear: save() stores its hash; an empty one leaves the password as it is */
	public void setPwd(String pwd) {
		// A null, an empty value or the value already held changes nothing. Passing back the hash
		// read from the table does not mark it for hashing.
		if (pwd == null || pwd.isEmpty() || pwd.equals(this.pwd)) return;
		pwdDaCifrare = true;
		this.pwd = pwd;
	}
	public String getFlgValido() { return flgValido == null ? "" : flgValido; }
	public void setFlgValido(String flgValido) { this.flgValido = flgValido; }
	public long getId_userProfile() { return id_userProfile; }
	public void setId_userProfile(long id_userProfile) { this.id_userProfile = id_userProfile; userProfile = null; }
	public String getEMail() { return eMail == null ? "" : eMail.trim(); }
	public void setEMail(String eMail) { this.eMail = eMail; }
	public String getControlCode() { return controlCode == null ? "" : controlCode.trim(); }
	public void setControlCode(String controlCode) { this.controlCode = controlCode; }
	public void setCurrentIp(String currentIp) { this.currentIp = currentIp; }
	public String getLang() { return lang == null ? "" : lang; }
	public void setLang(String lang) { this.lang = lang; }
}

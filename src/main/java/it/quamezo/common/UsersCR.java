/*
 * Carries the filters of a user search. Users.managePolicyFind turns its profile and policy fields
 * into where clauses.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

/**
 * Search criteria of the users.
 */
public class UsersCR extends CRAdapter {

	private static final long serialVersionUID = 1L;

	private String flgValido;
	private String eMail;
	/**
	 * Starts at -1 rather than the 0 the other numeric criterion gets.
	 */
	private long flgMl = -1;
	private long id_userProfile;
	private String policy;

	public UsersCR() {
		super();
	}

	public UsersCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public String getFlgValido() { return flgValido == null ? "" : flgValido; }
	public void setFlgValido(String flgValido) { this.flgValido = flgValido; }
	public String getEMail() { return eMail == null ? "" : eMail.trim(); }
	public void setEMail(String eMail) { this.eMail = eMail; }
	public long getFlgMl() { return flgMl; }
	public void setFlgMl(long flgMl) { this.flgMl = flgMl; }
	/** the policy of the searching user's profile (see UserProfile) */
	public String getPolicy() { return policy == null ? "" : policy; }
	/**
	 * managePolicyFind keeps only the digits and commas of this text and trims the outer commas,
	 * so "3, 5," gives "3,5".
	 */
	public void setPolicy(String policy) { this.policy = policy; }
	/**
	 * A value of 0 leaves the profile free, because managePolicyFind adds A.id_userProfile=...
	 * only when the value is above 0.
	 */
	public long getId_userProfile() { return id_userProfile; }
	public void setId_userProfile(long id_userProfile) { this.id_userProfile = id_userProfile; }
}

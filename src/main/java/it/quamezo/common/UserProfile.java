package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

/**
 * A profile of users (table USER_PROFILE); its policy is the list of the profiles (ids, comma separated) whose users it may manage, all when empty.
 */
public class UserProfile extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_userProfile;
	private String descrizione;
	/**
	 * For example, "2,3" lets the profile manage users of profiles 2 and 3. See
	 * Users.managePolicyFind.
	 */
	private String policy;

	public UserProfile() {
		super();
	}

	public UserProfile(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public long getId_userProfile() { return id_userProfile; }
	public void setId_userProfile(long id_userProfile) { this.id_userProfile = id_userProfile; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione.trim(); }
	public void setDescrizione(String descrizione) { this.descrizione = descrizione; }
	/**
	 * Null reads as "", which means every profile.
	 */
	public String getPolicy() { return policy == null ? "" : policy.trim(); }
	public void setPolicy(String policy) { this.policy = policy; }
}

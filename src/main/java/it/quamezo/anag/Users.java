package it.quamezo.anag;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ResParm;
import it.quamezo.mail.MailMessage;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A user with the person's data: name, address, tax code, customer, social sign-in and
 * mailing-list choices; the site's own user class says how it mails the access data.
 */
public abstract class Users extends it.quamezo.common.Users {

	private static final long serialVersionUID = 1L;

	private String nome;
	private String cognome;
	private String nominativo;
	private String codFisc;
	private String pIva;
	private String indirizzo;
	private String numeroCivico;
	private String cap;
	private String citta;
	private String provincia;
	private String id_nazione;
	private String telefono;
	private String flgSesso;
	private String contatto;
	private String nota;
	private long id_clifor;
	private String socialId;
	private long flgSocialIdType;
	private long flgMl;
	private String langMl;
	private long flgEmailOk;
	private long id_postazione;

	public Users() {
		super();
	}

	public Users(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/** profile of the users who registered on the web site */
	public static final long ID_PROFILE_WWW = 10L;
	/** profile of the users who only receive the mailing list */
	public static final long ID_PROFILE_ML = 11L;
	/** parameter: mail template of the mailing-list sign-up */
	public static final String P_MAIL_ML = "MAIL_ML";

	private Clifor clifor;
	private Postazione postazione;
	/** the page that opened the account form, and the order it was opened for */
	private transient String callingJsp;
	/**
	 * Both transient: they are not serialized, so a restored bean has callingJsp null, read as "",
	 * and id_documento 0.
	 */
	private transient long id_documento;

	/**
	 * Returns the constant; a subclass may override it to use another profile.
	 */
	public long getIdUserProfileWww() {
		return ID_PROFILE_WWW;
	}

	public long getIdUserProfileMailingList() {
		return ID_PROFILE_ML;
	}

	/** true when the user's tax code belongs to another current user */
	public boolean isCodFiscDuplicated() {
		// An empty tax code never counts as a duplicate.
		return !getCodFisc().isEmpty() && countOthers("codFisc=?", getCodFisc()) > 0;
	}

	/** true when another current user, not of the mailing list only, has the same e-mail */
	public boolean isEmailDuplicatedNoMl() {
		// Users of profile ID_PROFILE_ML are left out, so a mailing-list-only entry never counts
		// against the e-mail. Unlike the tax code, an empty e-mail is checked too.
		return countOthers("eMail=? and id_userProfile<>" + ID_PROFILE_ML, getEMail()) > 0;
	}

	/** the web users of a customer */
	public it.quamezo.util.Vectumerator<Users> findByClifor(long l_id_clifor, int pageNumber, int pageRows) {
		try {
			// Only users still valid, with dataFineVld null; paging is left to findRows.
			PreparedStatement ps = getConn().prepareStatement("select * from USERS where id_clifor=? and dataFineVld is null");
			ps.setLong(1, l_id_clifor);
			return findRows(ps, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			// On a database error the list is empty, never null.
			return new it.quamezo.util.Vectumerator<Users>();
		}
	}

	/** mails the user's access data, with the password given in clear */
	public abstract ResParm sendUserDataMailMessageCrypt(String l_password);

	/** mails the access data, with the password last set on this bean */
	public ResParm sendUserDataMailMessage() {
		return sendUserDataMailMessageCrypt(getPlainPwd());
	}

	/**
	 * Gives the user of that e-mail a new password and mails the new access data.
	 */
	public ResParm sendLostPasswordMailMessageCrypt(String l_eMail) {
		findUsersByEmail(l_eMail);
		// Any state but 1 means no user was loaded for that e-mail; nothing is changed then.
		if (getDBState() != 1) return new ResParm(false, "Email non in archivio");
		// Eight characters of a SecureRandom long written in base 36 (digits and a-z), which holds
		// up to 13 such characters.
		String nuova = Long.toString(Math.abs(new java.security.SecureRandom().nextLong()), 36).substring(0, 8);
		// The password is saved before mailing, so a mail goes out only with a stored password; if
		// saving fails nothing is sent.
		ResParm rp = salvaNuovaPassword(nuova);
		if (rp.getStatus()) rp = sendUserDataMailMessageCrypt(nuova);
		// The success message replaces whatever the mail step put there.
		if (rp.getStatus()) rp.setMsg("Nuovi dati di accesso inviati a " + l_eMail);
		return rp;
	}

	/**
	 * Mails the confirmation of the sign-up to the mailing list (with where it came from).
	 */
	public ResParm sendMLMailMessageOLD(String l_provenienza) {
		// Template from parameter MAIL_ML; data is today's date in the bean's date format.
		MailMessage mf = new MailMessage(getApFull(), getParm(P_MAIL_ML).getTesto());
		mf.setQuestionMark(false);
		mf.setString("data", getDataFormat().format(new java.util.Date()));
		mf.setString("eMail", getEMail());
		mf.setString("provenienza", l_provenienza);
		// The subject is the template's own with " Iscrizione newsletter" appended.
		return mf.sendMailMessageSystem(getEMail(), mf.getMailSubject() + " Iscrizione newsletter", true);
	}

	public void setClifor(Clifor newClifor) {
		clifor = newClifor;
	}

	public String getCallingJsp() { return callingJsp == null ? "" : callingJsp; }
	public void setCallingJsp(String callingJsp) { this.callingJsp = callingJsp; }
	public long getId_documento() { return id_documento; }
	public void setId_documento(long id_documento) { this.id_documento = id_documento; }

	/** loads the current user signed in through that social service with that id */
	public void findUsersBySocialId(String l_socialId, long l_socialType) {
		// Values are bound in this order: socialId first, then the type.
		findUsersBy("socialId=? and flgSocialIdType=?", l_socialId, l_socialType);
	}

	/** loads the current user with that e-mail */
	public void findUsersByEmail(String l_eMail) {
		findUsersBy("eMail=?", l_eMail);
	}

	private void findUsersBy(String condition, Object... values) {
		try {
			// condition is joined into the SQL as text and only the values are bound. Among
			// several current matches the lowest id_users is loaded.
			PreparedStatement ps = getConn().prepareStatement("select * from USERS where " + condition
					+ " and dataFineVld is null order by id_users");
			// setObject lets one helper bind String and long values alike; placeholders count from
			// 1.
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			findFirstRecord(ps);
		} catch (SQLException e) {
			handleDebug(e);
			// After an error the fields are reset instead of keeping an earlier load.
			initFields();
		}
	}

	/** the user's customer (a new one when the user has none) */
	public Clifor getClifor() {
		// setId_clifor clears the cached customer, so after a change of id this loads the one for
		// the new id.
		clifor = getSecondaryObject(clifor, Clifor.class, getId_clifor());
		return clifor;
	}

	public Postazione getPostazione() {
		// Same caching as getClifor; setId_postazione clears it.
		postazione = getSecondaryObject(postazione, Postazione.class, getId_postazione());
		return postazione;
	}

	public String getCognomeNome() {
		return (getCognome() + " " + getNome()).trim();
	}

	/**
	 * The mail template of the registration data for a language.
	 */
	protected String getUserMailMessage(String l_lang) {
		// The language is not used here: every language gets the MAIL_REG template unless a
		// subclass overrides this.
		return getUserMailMessage();
	}

	protected String getUserMailMessage() {
		return getParm("MAIL_REG").getTesto();
	}

	public String getNome() { return nome == null ? "" : nome.trim(); }
	public void setNome(String nome) { this.nome = nome; }
	public String getCognome() { return cognome == null ? "" : cognome.trim(); }
	public void setCognome(String cognome) { this.cognome = cognome; }
	public String getNominativo() { return nominativo == null ? "" : nominativo.trim(); }
	public void setNominativo(String nominativo) { this.nominativo = nominativo; }
	public String getCodFisc() { return codFisc == null ? "" : codFisc.trim(); }
	public void setCodFisc(String codFisc) { this.codFisc = codFisc; }
	public String getPIva() { return pIva == null ? "" : pIva.trim(); }
	public void setPIva(String pIva) { this.pIva = pIva; }
	public String getIndirizzo() { return indirizzo == null ? "" : indirizzo.trim(); }
	public void setIndirizzo(String indirizzo) { this.indirizzo = indirizzo; }
	public String getNumeroCivico() { return numeroCivico == null ? "" : numeroCivico.trim(); }
	public void setNumeroCivico(String numeroCivico) { this.numeroCivico = numeroCivico; }
	public String getCap() { return cap == null ? "" : cap.trim(); }
	public void setCap(String cap) { this.cap = cap; }
	public String getCitta() { return citta == null ? "" : citta.trim(); }
	public void setCitta(String citta) { this.citta = citta; }
	public String getProvincia() { return provincia == null ? "" : provincia.trim(); }
	public void setProvincia(String provincia) { this.provincia = provincia; }
	public String getId_nazione() { return id_nazione == null ? "" : id_nazione.trim(); }
	public void setId_nazione(String id_nazione) { this.id_nazione = id_nazione; }
	public String getTelefono() { return telefono == null ? "" : telefono.trim(); }
	public void setTelefono(String telefono) { this.telefono = telefono; }
	public String getFlgSesso() { return flgSesso == null ? "" : flgSesso.trim(); }
	public String getContatto() { return contatto == null ? "" : contatto.trim(); }
	public void setContatto(String contatto) { this.contatto = contatto; }
	public String getNota() { return nota == null ? "" : nota.trim(); }
	public void setNota(String nota) { this.nota = nota; }
	public long getId_clifor() { return id_clifor; }
	/**
	 * Clearing clifor keeps getClifor from returning the customer of the previous id.
	 */
	public void setId_clifor(long id_clifor) { this.id_clifor = id_clifor; clifor = null; }
	public String getSocialId() { return socialId == null ? "" : socialId.trim(); }
	public void setSocialId(String socialId) { this.socialId = socialId; }
	public long getFlgSocialIdType() { return flgSocialIdType; }
	public void setFlgSocialIdType(long flgSocialIdType) { this.flgSocialIdType = flgSocialIdType; }
	public long getFlgMl() { return flgMl; }
	public void setFlgMl(long flgMl) { this.flgMl = flgMl; }
	public void setLangMl(String langMl) { this.langMl = langMl; }
	public void setFlgEmailOk(long flgEmailOk) { this.flgEmailOk = flgEmailOk; }
	public long getId_postazione() { return id_postazione; }
	/**
	 * Clearing postazione keeps getPostazione from returning the workstation of the previous id.
	 */
	public void setId_postazione(long id_postazione) { this.id_postazione = id_postazione; postazione = null; }
}

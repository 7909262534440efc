package it.quamezo.anag;

import it.quamezo.db.ApplParmFull;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A user with the person's data: name, address, tax code, customer, social sign-in and
 * mailing-list choices.
 */
public class Users extends it.quamezo.common.Users {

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
	private long id_nazione;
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

	private Clifor clifor;
	private Postazione postazione;

	public long getIdUserProfileWww() {
		return ID_PROFILE_WWW;
	}

	/** loads the current user signed in through that social service with that id */
	public void findUsersBySocialId(String l_socialId, long l_socialType) {
		findUsersBy("socialId=? and flgSocialIdType=" + l_socialType, l_socialId);
	}

	/** loads the current user with that e-mail */
	public void findUsersByEmail(String l_eMail) {
		findUsersBy("eMail=?", l_eMail);
	}

	private void findUsersBy(String condition, String value) {
		try {
			PreparedStatement ps = getConn().prepareStatement("select * from USERS where " + condition
					+ " and dataFineVld is null order by id_users");
			ps.setString(1, value);
			findFirstRecord(ps);
		} catch (SQLException e) {
			handleDebug(e);
			initFields();
		}
	}

	/** the user's customer (a new one when the user has none) */
	public Clifor getClifor() {
		clifor = getSecondaryObject(clifor, Clifor.class, getId_clifor());
		return clifor;
	}

	public Postazione getPostazione() {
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
	public long getId_nazione() { return id_nazione; }
	public void setId_nazione(long id_nazione) { this.id_nazione = id_nazione; }
	public String getTelefono() { return telefono == null ? "" : telefono.trim(); }
	public void setTelefono(String telefono) { this.telefono = telefono; }
	public String getFlgSesso() { return flgSesso == null ? "" : flgSesso.trim(); }
	public void setFlgSesso(String flgSesso) { this.flgSesso = flgSesso; }
	public String getContatto() { return contatto == null ? "" : contatto.trim(); }
	public void setContatto(String contatto) { this.contatto = contatto; }
	public String getNota() { return nota == null ? "" : nota.trim(); }
	public void setNota(String nota) { this.nota = nota; }
	public long getId_clifor() { return id_clifor; }
	public void setId_clifor(long id_clifor) { this.id_clifor = id_clifor; clifor = null; }
	public String getSocialId() { return socialId == null ? "" : socialId.trim(); }
	public void setSocialId(String socialId) { this.socialId = socialId; }
	public long getFlgSocialIdType() { return flgSocialIdType; }
	public void setFlgSocialIdType(long flgSocialIdType) { this.flgSocialIdType = flgSocialIdType; }
	public long getFlgMl() { return flgMl; }
	public void setFlgMl(long flgMl) { this.flgMl = flgMl; }
	public String getLangMl() { return langMl == null ? "" : langMl.trim(); }
	public void setLangMl(String langMl) { this.langMl = langMl; }
	public long getFlgEmailOk() { return flgEmailOk; }
	public void setFlgEmailOk(long flgEmailOk) { this.flgEmailOk = flgEmailOk; }
	public long getId_postazione() { return id_postazione; }
	public void setId_postazione(long id_postazione) { this.id_postazione = id_postazione; postazione = null; }
}

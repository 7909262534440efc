/*
 * Bean for a CLIFOR row, with customers and suppliers in one class and told apart by flgTipo. Its
 * fields mirror the columns. findByCF loads a matching row through the DBAdapter helpers. The
 * string getters turn a null column into "" and trim it, so callers can compare and join values
 * without null checks.
 */
package it.quamezo.anag;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

/**
 * A customer or supplier (table CLIFOR): flgTipo "C" customer, "F" supplier.
 */
public class Clifor extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_clifor;
	private String flgTipo;
	private String nome;
	private String cognome;
	private long flgAzienda;
	private String indirizzo;
	private String numeroCivico;
	private String capComune;
	private String descrizioneComune;
	private String provincia;
	private String id_nazione;
	private String codFisc;
	private String pIva;
	private String telefono;
	private String cellulare;
	private String eMail;
	private String flgSesso;
	private String contatto;

	public Clifor() {
		super();
	}

	public Clifor(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/** loads the customer ("C") or supplier ("F") of that tax code */
	public void findByCF(String l_codFisc, String l_flgTipo) {
		try {
			// The order by id_clifor means that, when several rows share the tax code and type,
			// the one with the lowest id comes first.
			java.sql.PreparedStatement ps = getConn().prepareStatement("select * from CLIFOR where codFisc=? and flgTipo=? order by id_clifor");
			ps.setString(1, l_codFisc);
			ps.setString(2, l_flgTipo);
			findFirstRecord(ps);
		} catch (java.sql.SQLException e) {
			handleDebug(e);
			// A database error raises nothing to the caller: it goes to handleDebug, then
			// initFields runs, so the caller has to judge the outcome from the bean itself.
			initFields();
		}
	}

	public String getCognomeNome() {
		// Surname comes before name, and trim drops the separating space when either part is
		// empty. For example, cognome "B" and nome "A" gives "B A", while cognome "B" and an empty
		// nome gives "B".
		return (getCognome() + " " + getNome()).trim();
	}

	public long getId_clifor() { return id_clifor; }
	/**
	 * Setters keep the value exactly as given, spaces and null included; only the getters
	 * normalize it.
	 */
	public void setFlgTipo(String flgTipo) { this.flgTipo = flgTipo; }
	/**
	 * Each string getter maps null to "" and trims, so a padded column value "ab  " comes back as
	 * "ab".
	 */
	public String getNome() { return nome == null ? "" : nome.trim(); }
	public void setNome(String nome) { this.nome = nome; }
	public String getCognome() { return cognome == null ? "" : cognome.trim(); }
	public void setCognome(String cognome) { this.cognome = cognome; }
	public long getFlgAzienda() { return flgAzienda; }
	public void setFlgAzienda(long flgAzienda) { this.flgAzienda = flgAzienda; }
	public void setIndirizzo(String indirizzo) { this.indirizzo = indirizzo; }
	public void setNumeroCivico(String numeroCivico) { this.numeroCivico = numeroCivico; }
	public String getCapComune() { return capComune == null ? "" : capComune.trim(); }
	public void setCapComune(String capComune) { this.capComune = capComune; }
	public String getDescrizioneComune() { return descrizioneComune == null ? "" : descrizioneComune.trim(); }
	public void setDescrizioneComune(String descrizioneComune) { this.descrizioneComune = descrizioneComune; }
	public void setProvincia(String provincia) { this.provincia = provincia; }
	public void setId_nazione(String id_nazione) { this.id_nazione = id_nazione; }
	public String getCodFisc() { return codFisc == null ? "" : codFisc.trim(); }
	public void setCodFisc(String codFisc) { this.codFisc = codFisc; }
	public String getPIva() { return pIva == null ? "" : pIva.trim(); }
	public void setPIva(String pIva) { this.pIva = pIva; }
	public String getTelefono() { return telefono == null ? "" : telefono.trim(); }
	public void setTelefono(String telefono) { this.telefono = telefono; }
	public String getCellulare() { return cellulare == null ? "" : cellulare.trim(); }
	public String getEMail() { return eMail == null ? "" : eMail.trim(); }
	public void setEMail(String eMail) { this.eMail = eMail; }
	public void setFlgSesso(String flgSesso) { this.flgSesso = flgSesso; }
	public void setContatto(String contatto) { this.contatto = contatto; }
}

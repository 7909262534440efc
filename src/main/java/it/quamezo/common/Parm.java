package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A parameter of the site (table PARM): a text and a number under a code.
 */
public class Parm extends DBAdapter {

	private static final long serialVersionUID = 1L;

	/** the site's secret key */
	public static final String P_CRYPT_KEY = "CRYPT_KEY";

	private long id_parm;
	private String codice;
	private String descrizione;
	private String testo;
	private double numero;
	private String tipoParm;
	private long flgTipo;
	private long flgAdmin;
	private String nota;

	public Parm() {
		super();
	}

	public Parm(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * Loads the parameter of that code, or resets the bean when there is none.
	 */
	public void findByCodice(String l_codice) {
		try {
			PreparedStatement ps = getConn().prepareStatement("select * from PARM where codice=?");
			ps.setString(1, l_codice);
			findFirstRecord(ps);
		} catch (SQLException e) {
			handleDebug(e);
			initFields();
		}
	}

	/**
	 * Creates the parameter with its first value when the table does not hold it yet.
	 */
	public static void initParm(ApplParmFull ap, String l_codice, String l_testo, double l_numero, String l_nota) {
		Parm p = new Parm(ap);
		p.findByCodice(l_codice);
		// DBState 1 means a row of that code was found, so an existing value is never overwritten.
		if (p.getDBState() == 1) return;
		p.setCodice(l_codice);
		// The description starts as the code itself.
		p.setDescrizione(l_codice);
		p.setTesto(l_testo);
		p.setNumero(l_numero);
		// The type follows the first value only: 1 with an empty text, 0 otherwise.
		p.setFlgTipo(l_testo.isEmpty() ? 1L : 0L);
		p.setFlgAdmin(1L);
		p.setNota(l_nota);
		p.save();
	}

	/**
	 * A check of a text made with the site's secret key (parameter CRYPT_KEY): the first 16
	 * hexadecimal digits of its HMAC-SHA256.
	 */
	public static String firma(ApplParmFull ap, String text) {
		try {
			javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
			// The key is CRYPT_KEY's trimmed text as UTF-8. Changing that parameter changes every
			// check, so codes made before it stop matching.
			mac.init(new javax.crypto.spec.SecretKeySpec(ap.getParm(P_CRYPT_KEY).getTesto().getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			// HMAC-SHA256 gives 32 bytes, which are 64 hex digits. Only the first 16 (64 bits) are
			// kept, for example "3fa0…" cut to 16 characters.
			return sb.substring(0, 16);
		} catch (java.security.GeneralSecurityException e) {
			// A missing algorithm or a bad key becomes an unchecked exception, and callers get no
			// fallback value.
			throw new IllegalStateException(e);
		}
	}

	public String getCodice() { return codice == null ? "" : codice; }
	public void setCodice(String codice) { this.codice = codice; }
	public String getDescrizione() { return descrizione == null ? "" : descrizione; }
	public void setDescrizione(String descrizione) { this.descrizione = descrizione; }
	/**
	 * Null reads as "", and the text is always trimmed.
	 */
	public String getTesto() { return testo == null ? "" : testo.trim(); }
	public void setTesto(String testo) { this.testo = testo; }
	public double getNumero() { return numero; }
	public void setNumero(double numero) { this.numero = numero; }
	/**
	 * These casts truncate toward zero: 2.9 gives 2, and -2.9 gives -2.
	 */
	public long getNumeroLong() { return (long) numero; }
	public int getNumeroInt() { return (int) numero; }
	public double getNumeroDouble() { return numero; }
	public void setTipoParm(String tipoParm) { this.tipoParm = tipoParm; }
	public void setFlgTipo(long flgTipo) { this.flgTipo = flgTipo; }
	public void setFlgAdmin(long flgAdmin) { this.flgAdmin = flgAdmin; }
	public String getNota() { return nota == null ? "" : nota; }
	public void setNota(String nota) { this.nota = nota; }
}

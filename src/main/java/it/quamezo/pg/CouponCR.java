/*
 * Search criteria for Coupon.findByCR, which reads serie, codice, flgAttivi and flgUtilizzato and
 * may rewrite codice. Both flags start at −1, meaning no filter on that field, and getAttivi turns
 * flgAttivi into a display label. The linked RigaDocumento is loaded lazily from its id and
 * dropped whenever the id changes.
 */
package it.quamezo.pg;

import it.quamezo.contab.RigaDocumento;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class CouponCR extends CRAdapter  {

	private long id_coupon;
	private String codice;
	private long nFoto;
	private long nFotoWeb;
	/**
	 * −1 adds no condition; 0 selects null or 0; a positive value selects that exact value.
	 */
	private long flgUtilizzato=-1;
	private String serie;
	private long id_rigaDocumento;
	private RigaDocumento rigaDocumento;
	/**
	 * −1 selects both linked and unlinked coupons; 0 selects unlinked ones and 1 linked ones.
	 */
	private long flgAttivi=-1; 

	public CouponCR(ApplParmFull  newApplParmFull) {
		super(newApplParmFull);
	}

	public CouponCR() {
		super();
	}

	public void setId_coupon(long newId_coupon) {
		this.id_coupon = newId_coupon;
 	}

	public void setCodice(String newCodice) {
		this.codice = newCodice;
	}

	public void setNFoto(long newNFoto) {
		this.nFoto = newNFoto;
	}

	public void setNFotoWeb(long newNFotoWeb) {
		this.nFotoWeb = newNFotoWeb;
	}

	public void setFlgUtilizzato(long newFlgUtilizzato) {
		this.flgUtilizzato = newFlgUtilizzato;
	}

	public long getId_coupon() {
		return this.id_coupon;
	}

	public String getCodice() {
		return this.codice == null ? "" : this.codice.trim();
	}

	public long getNFoto() {
		return this.nFoto;
	}

	public long getNFotoWeb() {
		return this.nFotoWeb;
	}

	public long getFlgUtilizzato() {
		return this.flgUtilizzato;
	}

	public String getSerie() {
		// findByCR tests this with isEmpty, so null and blank values mean no serie filter.
		return this.serie == null ? AB_EMPTY_STRING : this.serie.trim();
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public long getId_rigaDocumento() {
		return id_rigaDocumento;
	}
	
	public RigaDocumento getRigaDocumento() {
		rigaDocumento = this.getSecondaryObject(rigaDocumento, RigaDocumento.class, this.getId_rigaDocumento());
		return rigaDocumento;
	}

	public void setId_rigaDocumento(long newId_rigaDocumento) {
		this.id_rigaDocumento = newId_rigaDocumento;
		// Dropping the cached line means the next getRigaDocumento starts from the new id instead
		// of the old object.
		setRigaDocumento(null);
	}
	
	public void setRigaDocumento(RigaDocumento newRigaDocumento) {
		this.rigaDocumento = newRigaDocumento;
	}

	public long getFlgAttivi() {
		return flgAttivi;
	}

	/**
	 * The value is cast to int before matching: 1 gives "Si", and any value outside −1, 0 and 1,
	 * such as 2, gives "??".
	 */
	public static final String getAttivi(long l_flgAttivi) {
		switch ((int) l_flgAttivi) {
		case -1:
			return "Tutti";
		case 0:
			return "No";
		case 1:
			return "Si";
		default:
			return "??";
		}
	}

	public String getAttivi() {
		return getAttivi(getFlgAttivi());
	}

	public void setFlgAttivi(long flgAttivi) {
		this.flgAttivi = flgAttivi;
	}
	
}

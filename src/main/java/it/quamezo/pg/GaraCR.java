/*
 * Holds race search criteria: id, type, description, locality, start date range, year, an
 * online-event flag, path and timestamp strings. The TipoGara is fetched on demand through
 * getSecondaryObject from id_tipoGara, and setId_tipoGara clears the cached one. String getters
 * return "" for null and a trimmed value otherwise. flgEventoInLinea starts at -1 rather than 0.
 * isModGara answers from the MODGARA application parameter.
 */
package it.quamezo.pg;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

import java.sql.Date;

public class GaraCR extends CRAdapter {
	private long id_gara;
	private long id_tipoGara;
	private String descrizione;
	private String localita;
	private Date dataGaraInizioDa;
	private String pathBase;
	private String imgTmst;
	private TipoGara tipoGara;
	private Date dataGaraInizioA;
	private long anno;
	private long flgEventoInLinea = -1;
	private String descrizioneGara;

	public GaraCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public GaraCR() {
		super();
	}

	public void setId_gara(long newId_gara) {
		id_gara = newId_gara;
	}

	public void setId_tipoGara(long newId_tipoGara) {
		id_tipoGara = newId_tipoGara;
		// Clears the cached TipoGara so getTipoGara does not pass the old one to
		// getSecondaryObject after the id changes.
		this.setTipoGara(null);
	}

	public void setDescrizione(String newDescrizione) {
		descrizione = newDescrizione;
	}

	public void setLocalita(String newLocalita) {
		localita = newLocalita;
	}
	
	public void setDataGaraInizioA(Date newDataGaraInizio) {
		dataGaraInizioA = newDataGaraInizio;
	}
	
	public void setPathBase(String newPathBase) {
		pathBase = newPathBase;
	}
	
	public void setImgTmst(String newImgTmst) {
		imgTmst = newImgTmst;
	}
	
	public long getId_gara() {
		return id_gara;
	}

	public long getId_tipoGara() {
		return id_tipoGara;
	}

	public String getDescrizione() {
		return descrizione==null?"":descrizione.trim();
	}

	public String getLocalita() {
		return localita==null?"":localita.trim();
	}

	public Date getDataGaraInizioA() {
		return dataGaraInizioA;
	}
	
	public String getPathBase() {
		return pathBase==null?"":pathBase.trim();
	}
	
	public String getImgTmst() {
		return imgTmst==null?"":imgTmst.trim();
	}
	
	public void setTipoGara(TipoGara newTipoGara) {
		tipoGara = newTipoGara;
	}
	
	public TipoGara getTipoGara() {
		tipoGara = getSecondaryObject(tipoGara, TipoGara.class, this.getId_tipoGara());
		return tipoGara;
	}

	public Date getDataGaraInizioDa() {
		return dataGaraInizioDa;
	}

	public void setDataGaraInizioDa(Date dataGaraInizioDa) {
		this.dataGaraInizioDa = dataGaraInizioDa;
	}

	public long getAnno() {
		return anno;
	}

	public void setAnno(long anno) {
		this.anno = anno;
	}
	
	public long getFlgEventoInLinea() {
		return flgEventoInLinea;
	}

	public void setFlgEventoInLinea(long flgEventoInLinea) {
		this.flgEventoInLinea = flgEventoInLinea;
	}

	public static final String getEventoInLinea(long l_flgEventoInLinea) 
	{
		return Gara.getEventoInLinea(l_flgEventoInLinea);
	}
	
	/**
	 * Instance form of the static lookup: converts this object's own flag through the same Gara
	 * method.
	 */
	public String getEventoInLinea() 
	{
		return Gara.getEventoInLinea(this.getFlgEventoInLinea());
	}
	public String getDescrizioneGara() {
		return descrizioneGara==null?"":descrizioneGara.trim();
	}
	public void setDescrizioneGara(String descrizioneGara) {
		this.descrizioneGara=descrizioneGara;
	}
	
	public boolean isModGara() {
		// Without an ApplParmFull there is no parameter source, so the answer is false and getParm
		// is never called.
		if (this.getApFull()==null) {
			return false;
		}
		// Any positive MODGARA number turns it on: 1 gives true, while 0 or a negative value gives
		// false.
		long mg = this.getParm("MODGARA").getNumeroLong();
		if (mg>0) {
			return true;
		}
		return false;
	}
}

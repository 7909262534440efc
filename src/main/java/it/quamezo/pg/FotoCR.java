/*
 * Holds photo search criteria: ids, race dates, localities, year and month flags, page numbers and
 * text filters, many of them repeated under FE and FS suffixes. The related Gara, PuntoFoto and
 * TipoGara are fetched on demand. Each getter passes its cached object, its class and the matching
 * id to the inherited getSecondaryObject and keeps what comes back, and each id setter clears that
 * cache. String getters never return null. Month flags are turned into Italian month names by the
 * static getMese, which every month-name method reuses.
 */
package it.quamezo.pg;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

import java.sql.Date;

public class FotoCR extends CRAdapter {

	private static final long serialVersionUID = -8282013621414045440L;

	private long id_foto;
	private String file;
	private Date dataUltimaVisual;
	/**
	 * Cache for getGara that setId_gara resets to null, so when both are assigned the id must come
	 * first or the object set through setGara is lost.
	 */
	private Gara gara;
	private long id_gara;
	private long id_puntoFoto;
	private PuntoFoto puntoFoto;
	private long anno;
	private Date dataGaraInizio;
	private Date dataGaraInizioDa;
	private long id_tipoGara;
	private TipoGara tipoGara;
	private String tipoPuntoFoto;
	/**
	 * Starts at -1 rather than Java's default 0, so an explicit 0 stays distinguishable from an
	 * untouched field; flgConPettorali does the same.
	 */
	private long flgEventoInLinea = -1;
	private Date dataGaraInizioFE;
	private Date dataGaraInizioFS;
	private long id_tipoGaraFE;
	private long id_tipoGaraFS;
	private Date dataGaraInizioA;
	private String localita;
	private String localitaFE;
	private String localitaFS;
	private long flgMese;
	private long annoFS;
	private long annoFE;
	private long flgMeseFS;
	private long flgMeseFE;
	/**
	 * Both page numbers start at 1, not 0.
	 */
	private long pageNumberFE = 1;
	private long pageNumberFS = 1;
	private long flgTipoEvento;
	private long flgVisCompatta;
	private String flgVisCompattaS;
	private String pettorale;
	private long flgTh;
	private long id_fotoS;
	private long flgConPettorali = -1;


	public FotoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public FotoCR() {
		super();
	}

	public void setId_foto(long newId_foto) {
		id_foto = newId_foto;
	}

	public void setFile(String newFile) {
		file = newFile;
	}

	public void setDataUltimaVisual(Date newDataUltimaVisual) {
		dataUltimaVisual = newDataUltimaVisual;
	}

	public long getId_foto() {
		return id_foto;
	}

	public String getFile() {
		// Null becomes AB_EMPTY_STRING and other values lose surrounding whitespace, so callers
		// can test emptiness without a null check; every other String getter here follows this
		// rule except getFlgVisCompattaS.
		return file == null ? AB_EMPTY_STRING : file.trim();
	}

	public Date getDataUltimaVisual() {
		return dataUltimaVisual;
	}

	public Gara getGara() {
		// Stores whatever getSecondaryObject returns, so later calls pass that same object back in
		// together with id_gara.
		gara = getSecondaryObject(gara, Gara.class, this.getId_gara());
		return gara;
	}

	public long getId_gara() {
		return id_gara;
	}

	public long getId_puntoFoto() {
		return id_puntoFoto;
	}

	public PuntoFoto getPuntoFoto() {
		puntoFoto = getSecondaryObject(puntoFoto, PuntoFoto.class, this.getId_puntoFoto());
		return puntoFoto;
	}

	public void setGara(Gara newGara) {
		gara = newGara;
	}

	public void setId_gara(long newId_gara) {
		id_gara = newId_gara;
		// Cleared after the new id is stored, so getGara does not hand a Gara tied to the previous
		// id to getSecondaryObject.
		this.setGara(null);
	}

	public void setId_puntoFoto(long newId_puntoFoto) {
		id_puntoFoto = newId_puntoFoto;
		// Same cache reset as setId_gara, applied to the PuntoFoto.
		this.setPuntoFoto(null);
	}

	public void setPuntoFoto(PuntoFoto newPuntoFoto) {
		puntoFoto = newPuntoFoto;
	}
	
	/**
	 * Static delegate to Gara.getEventoInLinea, so this class and Gara give the same text for any
	 * flag value.
	 */
	public static final String getEventoInLinea(long l_flgEventoInLinea) {
		return Gara.getEventoInLinea(l_flgEventoInLinea);
	}

	public long getAnno() {
		return anno;
	}
	
	public void setAnno(long anno) {
		this.anno = anno;
	}
	
	public Date getDataGaraInizioA() {
		return dataGaraInizioA;
	}
	
	public void setDataGaraInizioA(Date dataGaraInizioA) {
		this.dataGaraInizioA = dataGaraInizioA;
	}
	
	public Date getDataGaraInizioDa() {
		return dataGaraInizioDa;
	}
	
	public void setDataGaraInizioDa(Date dataGaraInizioDa) {
		this.dataGaraInizioDa = dataGaraInizioDa;
	}
	
	public long getId_tipoGara() {
		return id_tipoGara;
	}
	
	public TipoGara getTipoGara() {
		tipoGara = getSecondaryObject(tipoGara, TipoGara.class, this.getId_tipoGara());
		return tipoGara;
	}
	
	public void setId_tipoGara(long newId_tipoGara) {
		id_tipoGara = newId_tipoGara;
		// Drops the cached TipoGara, as the other id setters drop theirs.
		this.setTipoGara(null);
	}
	
	public void setTipoGara(TipoGara newTipoGata) {
		tipoGara = newTipoGata;
	}

	
	public String getTipoPuntoFoto() {
		return tipoPuntoFoto==null?AB_EMPTY_STRING:tipoPuntoFoto.trim();
	}

	public void setTipoPuntoFoto(String tipoPuntoFoto) {
		this.tipoPuntoFoto = tipoPuntoFoto;
	}
	public long getFlgEventoInLinea() {
		return flgEventoInLinea;
	}

	public void setFlgEventoInLinea(long flgEventoInLinea) {
		this.flgEventoInLinea = flgEventoInLinea;
	}

	

	public Date getDataGaraInizioFE() {
		return dataGaraInizioFE;
	}

	public Date getDataGaraInizioFS() {
		return dataGaraInizioFS;
	}

	
	public long getId_tipoGaraFE() {
		return id_tipoGaraFE;
	}

	public long getId_tipoGaraFS() {
		return id_tipoGaraFS;
	}

	public void setDataGaraInizioFE(Date dataGaraInizioFE) {
		this.dataGaraInizioFE = dataGaraInizioFE;
	}

	public void setDataGaraInizioFS(Date dataGaraInizioFS) {
		this.dataGaraInizioFS = dataGaraInizioFS;
	}

	public void setId_tipoGaraFE(long id_tipoGaraFE) {
		this.id_tipoGaraFE = id_tipoGaraFE;
	}

	public void setId_tipoGaraFS(long id_tipoGaraFS) {
		this.id_tipoGaraFS = id_tipoGaraFS;
	}

	public Date getDataGaraInizio() {
		return dataGaraInizio;
	}

	public void setDataGaraInizio(Date dataGaraInizio) {
		this.dataGaraInizio = dataGaraInizio;
	}
	public String getLocalita() {
		return localita==null?AB_EMPTY_STRING:localita.trim();
	}

	public void setLocalita(String localita) {
		this.localita = localita;
	}
	
	public String getLocalitaFE() {
		return localitaFE==null?AB_EMPTY_STRING:localitaFE.trim();
	}

	public void setLocalitaFE(String localitaFE) {
		this.localitaFE = localitaFE;
	}

	public String getLocalitaFS() {
		return localitaFS==null?AB_EMPTY_STRING:localitaFS.trim();
	}

	public void setLocalitaFS(String localitaFS) {
		this.localitaFS = localitaFS;
	}
	
	public static final String getMese(long l_flgMese) 
	{
		// The long is cast to int before matching, and 1 through 12 map to Italian month names;
		// for example 3 gives Marzo. Zero, which is the default of every month flag, and values
		// such as 13 or -1 fall to the placeholder text.
		switch ((int) l_flgMese) { 
		case 1:  return "Gennaio";
		case 2:  return "Febbraio";
		case 3:  return "Marzo";
		case 4:  return "Aprile";
		case 5:  return "Maggio";
		case 6:  return "Giugno";
		case 7:  return "Luglio";
		case 8:  return "Agosto";
		case 9:  return "Settembre";
		case 10:  return "Ottobre";
		case 11:  return "Novembre";
		case 12:  return "Dicembre";
		default: return "Seleziona Mese";
		}
	}
	
	/**
	 * Gives exactly getMese's result for any value, as getMeseFS(long) does.
	 */
	public static final String getMeseFE(long l_flgMese) 
	{
		return getMese(l_flgMese);
	}
	
	public String getMese() {
		// Reads flgMese, so a criteria object whose month was never set returns Seleziona Mese.
		return getMese(this.getFlgMese());
	}

	public void setFlgMese(long mese) {
		this.flgMese = mese;
	}

	public long getFlgMese() {
		return flgMese;
	}
	
	public long getAnnoFS() {
		return annoFS;
	}
	
	public void setAnnoFS(long annoFS) {
		this.annoFS = annoFS;
	}
	
	public long getAnnoFE() {
		return annoFE;
	}
	
	public void setAnnoFE(long annoFE) {
		this.annoFE = annoFE;
	}
	
	public long getFlgMeseFS() {
		return flgMeseFS;
	}
	
	public void setFlgMeseFS(long flgMeseFS) {
		this.flgMeseFS = flgMeseFS;
	}
	
	public long getFlgMeseFE() {
		return flgMeseFE;
	}
	
	public void setFlgMeseFE(long flgMeseFE) {
		this.flgMeseFE = flgMeseFE;
	}
	
	/**
	 * Month name for flgMeseFS.
	 */
	public String getMeseFS() {
		return getMese(this.getFlgMeseFS());
	}
	
	/**
	 * Month name for flgMeseFE.
	 */
	public String getMeseFE() {
		return getMese(this.getFlgMeseFE());
	}
	
	public long getPageNumberFE() {
		return pageNumberFE;
	}
	
	public long getPageNumberFS() {
		return pageNumberFS;
	}
	
	public void setPageNumberFE(long pageNumberFE) {
		this.pageNumberFE = pageNumberFE;
	}
	
	public void setPageNumberFS(long pageNumberFS) {
		this.pageNumberFS = pageNumberFS;
	}
	
	public static final String getMeseFS(long l_flgMese) 
	{
		return getMese(l_flgMese);
	}

	public long getFlgTipoEvento() {
		return flgTipoEvento;
	}

	public void setFlgTipoEvento(long flgTipoEvento) {
		this.flgTipoEvento = flgTipoEvento;
	}

	public long getFlgVisCompatta() {
		return flgVisCompatta;
	}

	public void setFlgVisCompatta(long flgVisCompatta) {
		this.flgVisCompatta = flgVisCompatta;
	}

	public String getFlgVisCompattaS() {
		// Unlike the other String getters this one does not trim, so surrounding spaces reach the
		// caller.
		return flgVisCompattaS==null?AB_EMPTY_STRING:flgVisCompattaS;
	}

	public void setFlgVisCompattaS(String flgVisCompattaS) {
		this.flgVisCompattaS = flgVisCompattaS;
	}

	public String getPettorale() {
		return pettorale==null?AB_EMPTY_STRING:pettorale.trim();
	}

	public void setPettorale(String pettorale) {
		this.pettorale = pettorale;
	}

	public long getFlgTh() {
		return flgTh;
	}

	public void setFlgTh(long flgTh) {
		this.flgTh = flgTh;
	}

	public long getId_fotoS() {
		return id_fotoS;
	}

	public void setId_fotoS(long id_fotoS) {
		this.id_fotoS = id_fotoS;
	}

	public long getFlgConPettorali() {
		return flgConPettorali;
	}

	public void setFlgConPettorali(long flgConPettorali) {
		this.flgConPettorali = flgConPettorali;
	}
	
	
	

}

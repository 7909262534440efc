/*
 * Holds the search criteria and row data for photos joined with their race, race type and photo
 * point. Each id setter (race, photo point, race type) sets the matching cached object to null,
 * and each object getter passes that cache and the current id to getSecondaryObject, then stores
 * and returns the result. The String getters never return null. Besides the photo fields, the
 * class carries race filters: in-line event flag, year and a pair of race start dates.
 */
package it.quamezo.pg;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

import java.sql.Date;
import java.sql.Time;

/**
 * CR della vista che estrapola le foto con i dati aggiuntivi di gara, tipo gara e punto foto
 *
 */
@SuppressWarnings("serial")
public class XFotoGaraCR extends CRAdapter {

	private long id_fotoGara;
	private long id_gara;
    private long id_puntoFoto;
    private String fileName;
    private Time tempo;
    private long flgStato;
    private String pettorali;
    private long impression;
    private Date dataUltimaVisual;

    private Gara gara;
    private PuntoFoto puntoFoto;
	private long id_tipoGara;
	private TipoGara tipoGara;
	/**
	 * Unlike the other numeric fields, which start at 0, this one starts at -1.
	 * getFlgEventoInLinea returns -1 until setFlgEventoInLinea is called.
	 */
	private long flgEventoInLinea=-1;
	private long anno;
	private Date dataGaraInizioA;
	private Date dataGaraInizioDa;

    public XFotoGaraCR(ApplParmFull newApplParmFull) {
    	super(newApplParmFull);
    }

    public XFotoGaraCR() {
		super();
	}

    public void setId_fotoGara(long newId_fotoGara) {
        id_fotoGara = newId_fotoGara;
    }

    /**
     * Nulling the cached Gara means the next getGara call hands getSecondaryObject an empty cache
     * together with the new id, rather than the object loaded for the old id.
     */
    public void setId_gara(long newId_gara) {
        id_gara = newId_gara;
        setGara(null);
    }

    /**
     * Same rule as setId_gara: changing the id drops the cached PuntoFoto.
     */
    public void setId_puntoFoto(long newId_puntoFoto) {
        id_puntoFoto = newId_puntoFoto;
        setPuntoFoto(null);
    }

    public void setFileName(String newFileName) {
        fileName = newFileName;
    }

    public void setTempo(Time newTempo) {
        tempo = newTempo;
    }

    public void setFlgStato(long newFlgStato) {
        flgStato = newFlgStato;
    }

    public void setPettorali(String newPettorali) {
        pettorali = newPettorali;
    }

    public void setImpression(long newImpression) {
        impression = newImpression;
    }

    public void setDataUltimaVisual(Date newDataUltimaVisual) {
        dataUltimaVisual = newDataUltimaVisual;
    }

    public long getId_fotoGara() {
        return id_fotoGara;
    }

    public long getId_gara() {
        return id_gara;
    }

    public long getId_puntoFoto() {
        return id_puntoFoto;
    }

    public String getFileName() {
        // A null name becomes ""; any other value is trimmed, so " a.jpg " is returned as "a.jpg".
        return fileName==null?"":fileName.trim();
    }

    public Time getTempo() {
        return tempo;
    }

    public long getFlgStato() {
        return flgStato;
    }

    public String getPettorali() {
        // Same null-to-empty and trim rule as getFileName, so callers can test with isEmpty()
        // without a null check.
        return pettorali==null?"":pettorali.trim();
    }

    public long getImpression() {
        return impression;
    }

    public Date getDataUltimaVisual() {
        return dataUltimaVisual;
    }

	public void setGara(Gara newGara) {
		this.gara = newGara;
	}

	public Gara getGara() {
		// The cached value and getId_gara() both go to getSecondaryObject, and whatever it returns
		// replaces the cache. Callers should therefore always use this getter rather than the
		// field.
		this.gara = getSecondaryObject(this.gara, Gara.class, this.getId_gara());
		return this.gara;
	}

	public void setPuntoFoto(PuntoFoto newPuntoFoto) {
		this.puntoFoto = newPuntoFoto;
	}

	public PuntoFoto getPuntoFoto() {
		this.puntoFoto = getSecondaryObject(this.puntoFoto, PuntoFoto.class, this.getId_puntoFoto());
		return this.puntoFoto;
	}

	/**
	 * @return the id_tipoGara
	 */
	public long getId_tipoGara() {
		return id_tipoGara;
	}

	public TipoGara getTipoGara() {
		// Uses the same caching pattern as getGara, keyed on id_tipoGara. setId_tipoGara resets
		// the cache.
		this.tipoGara = getSecondaryObject(this.tipoGara, TipoGara.class, this.getId_tipoGara());
		return this.tipoGara;
	}

	/**
	 * @param id_tipoGara the id_tipoGara to set
	 */
	public void setId_tipoGara(long id_tipoGara) {
		this.id_tipoGara = id_tipoGara;
		setTipoGara(null);
	}

	public void setTipoGara(TipoGara newTipoGara) {
		this.tipoGara = newTipoGara;
	}

	/**
	 * A static pass-through to Gara.getEventoInLinea, so the flag is turned into text by the same
	 * code that Gara uses.
	 */
	public static final String getEventoInLinea(long l_flgEventoInLinea) {
		return Gara.getEventoInLinea(l_flgEventoInLinea);
	}

	public long getFlgEventoInLinea() {
		return flgEventoInLinea;
	}
	public void setFlgEventoInLinea(long flgEventoInLinea) {
		this.flgEventoInLinea = flgEventoInLinea;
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
}

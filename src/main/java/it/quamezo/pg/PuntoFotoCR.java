/*
 * Holds search criteria for photo points: ids, description, relative path, type and an index flag.
 * The owning Gara is fetched on demand through getSecondaryObject from id_gara. String getters
 * return "" for null and a trimmed value otherwise.
 */
package it.quamezo.pg;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class PuntoFotoCR extends CRAdapter
{
	private long id_puntoFoto;
	private long id_gara;
	private String descrizionePuntoFoto;
	private String pathRelativoFoto;
	private String tipoPuntoFoto;
	private Gara gara;
	/**
	 * Starts at -1 instead of Java's default 0, so 0 remains a value a caller can set explicitly.
	 */
	private long flgIndexOk = -1;
	
	public PuntoFotoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public PuntoFotoCR() {
		super();
	}

	public void setId_puntoFoto(long newId_puntoFoto) {
		id_puntoFoto = newId_puntoFoto;
	}
	
	public void setId_gara(long newId_gara) {
		id_gara = newId_gara;
		// Clears the cached Gara so getGara does not hand the previous race to getSecondaryObject
		// after the id changes.
		this.setGara(null);
	}
	
	public void setDescrizionePuntoFoto(String newDescrizione) {
		descrizionePuntoFoto = newDescrizione;
	}
	
	public void setPathRelativoFoto(String newPathRelativoFoto) {
		pathRelativoFoto = newPathRelativoFoto;
	}
	
	public void setTipoPuntoFoto(String newTipoPuntoFoto) {
		tipoPuntoFoto = newTipoPuntoFoto;
	}
	
	public long getId_puntoFoto() {
		return id_puntoFoto;
	}
	
	public long getId_gara() {
		return id_gara;
	}
	
	public String getDescrizionePuntoFoto() {
		return descrizionePuntoFoto==null?"":descrizionePuntoFoto.trim();
	}
	
	public String getPathRelativoFoto() {
		return pathRelativoFoto==null?"":pathRelativoFoto.trim();
	}

	public String getTipoPuntoFoto() {
		return tipoPuntoFoto==null?"":tipoPuntoFoto.trim();
	}

	public void setGara(Gara newGara) {
		gara = newGara;
	}
	
	public Gara getGara() {
		gara = getSecondaryObject(gara, Gara.class, this.getId_gara());
		return gara;
	}
	
	public long getFlgIndexOk() {
		return flgIndexOk;
	}
	
	public void setFlgIndexOk(long flgIndexOk) {
		this.flgIndexOk = flgIndexOk;
	}
}

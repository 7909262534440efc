/*
 * Wraps one call to Foto.creaRiduzioniPerWeb in a Callable so it can run on an executor. The
 * result carries the Foto set with setFoto before the call, or null if none was set.
 */
package it.quamezo.pg;

import it.quamezo.db.ResParm;

import java.util.concurrent.Callable;

public class CreaFotoPgCallable  implements Callable<ResParm>{
	private Gara gara;
	private String fileSorgente;
	private String dirRidotte;
	private boolean creaNuovamente;
	private Foto foto;

	public CreaFotoPgCallable(Gara gara, String fileSorgente, String dirRidotte, boolean creaNuovamente) {
		super();
		this.gara = gara;
		this.fileSorgente = fileSorgente;
		this.dirRidotte = dirRidotte;
		this.creaNuovamente = creaNuovamente;
	}

	@Override
	public ResParm call() throws Exception {
		ResParm rp = Foto.creaRiduzioniPerWeb(gara, this.fileSorgente, this.dirRidotte, this.creaNuovamente);
		// Attaching the Foto lets whoever collects the result read back which photo it belongs to.
		rp.setReturnObj(this.getFoto());
		return rp;
	}

	public Foto getFoto() {
		return foto;
	}

	public void setFoto(Foto foto) {
		this.foto = foto;
	}

}

package it.quamezo.util;

import it.quamezo.db.ResParm;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * An UploadFile transfer run by an executor: sends one file under its own name into the remote
 * folder and, when it arrives, marks the bean given to setObj as sent; the result carries that
 * bean as its return object.
 */
public class UploadFileCallable implements Callable<ResParm> {

	private final String urlServletRicevente;
	private final String fileName;
	private final String percorsoRemoto;
	private final boolean creaPercorso;
	private UploadFileBeanInterface obj;

	/**
	 * @param creaPercorso asks the receiver to create the remote folder when it is missing
	 */
	public UploadFileCallable(String urlServletRicevente, String fileName, String percorsoRemoto, boolean creaPercorso) {
		this.urlServletRicevente = urlServletRicevente;
		this.fileName = fileName;
		this.percorsoRemoto = percorsoRemoto;
		this.creaPercorso = creaPercorso;
	}

	@Override
	public ResParm call() {
		// A null name becomes an empty path, which transferFile rejects as a missing file.
		File file = new File(fileName == null ? "" : fileName);
		ResParm rp = new UploadFile().transferFile(urlServletRicevente, file, percorsoRemoto, file.getName(), creaPercorso);
		// Marked only on a 2xx answer; the ResParm of impostaFileInviato is ignored.
		if (rp.getStatus() && obj != null) obj.impostaFileInviato();
		// Set on failure too, so the caller knows which bean failed.
		rp.setReturnObj(obj);
		return rp;
	}

	/** the bean the result hands back, so the caller knows which one the transfer was for */
	public void setObj(UploadFileBeanInterface obj) {
		this.obj = obj;
	}
}

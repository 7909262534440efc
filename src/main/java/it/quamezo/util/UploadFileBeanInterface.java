package it.quamezo.util;

import it.quamezo.db.ResParm;

/**
 * A bean that travels with a file transfer (UploadFileCallable.setObj), is told when its file was
 * sent, and comes back in the transfer's result.
 */
public interface UploadFileBeanInterface {

	/** records that the bean's file reached the remote site */
	ResParm impostaFileInviato();
}

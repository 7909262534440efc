package it.quamezo.bank.poste;

import it.quamezo.common.Parm;
import it.quamezo.db.ApplParmFull;

/**
 * A payment request to the Poste gateway.
 */
public class PeReq {

	/** address of the gateway */
	public static final String P_URL = "PE_URL";

	/**
	 * Creates the gateway's parameters in a new database.
	 */
	public static void initApplicationParms(ApplParmFull ap) {
		// Default address on localhost port 8091, path /poste; the other gateways use other paths.
		Parm.initParm(ap, P_URL, "http://localhost:8091/poste", 0, "Indirizzo del gateway di pagamento");
	}
}

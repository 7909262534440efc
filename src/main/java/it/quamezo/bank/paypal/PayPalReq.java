package it.quamezo.bank.paypal;

import it.quamezo.common.Parm;
import it.quamezo.db.ApplParmFull;

/**
 * A payment request to the PayPal gateway.
 */
public class PayPalReq {

	/** address of the gateway */
	public static final String P_URL = "PAYPAL_URL";

	/**
	 * Creates the gateway's parameters in a new database.
	 */
	public static void initApplicationParms(ApplParmFull ap) {
		Parm.initParm(ap, P_URL, "http://localhost:8091/paypal", 0, "Indirizzo del gateway di pagamento");
	}
}

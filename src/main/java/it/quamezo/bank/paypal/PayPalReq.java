package it.quamezo.bank.paypal;

import it.quamezo.common.Parm;
import it.quamezo.db.ApplParmFull;

/**
 * A payment request to the PayPal gateway.
 */
public class PayPalReq {

	/** address of the gateway */
	public static final String P_URL = "PAYPAL_URL";
	/** API credentials of the shop's PayPal account */
	public static final String P_USER = "PAYPAL_USER";
	/**
	 * Sent with P_USER and P_SIGNATURE on every NVP call.
	 */
	public static final String P_PWD = "PAYPAL_PWD";
	public static final String P_SIGNATURE = "PAYPAL_SIGNATURE";

	/**
	 * Creates the gateway's parameters in a new database.
	 */
	public static void initApplicationParms(ApplParmFull ap) {
		// Each gateway's default address is a different path on localhost port 8091.
		Parm.initParm(ap, P_URL, "http://localhost:8091/paypal", 0, "Indirizzo del gateway di pagamento");
		Parm.initParm(ap, P_USER, "shop_api1.example.com", 0, "Utente API PayPal (NVP)");
		Parm.initParm(ap, P_PWD, "stubpwd", 0, "Password API PayPal (NVP)");
		Parm.initParm(ap, P_SIGNATURE, "stub-signature", 0, "Firma API PayPal (NVP)");
	}
}

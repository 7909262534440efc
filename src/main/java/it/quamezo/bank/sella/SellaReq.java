package it.quamezo.bank.sella;

import it.quamezo.common.Parm;
import it.quamezo.db.ApplParmFull;

/**
 * A payment request to the Banca Sella gateway.
 */
public class SellaReq {

	/** address of the gateway */
	public static final String P_URL = "SELLA_URL";
	/** the shop's login (shopLogin) at the gateway */
	public static final String P_SHOP_LOGIN = "SELLA_SHOP_LOGIN";

	/**
	 * Creates the gateway's parameters in a new database.
	 */
	public static void initApplicationParms(ApplParmFull ap) {
		// Default address on localhost port 8091; SellaResp.decrypt appends /decrypt to it.
		Parm.initParm(ap, P_URL, "http://localhost:8091/sella", 0, "Indirizzo del gateway di pagamento");
		Parm.initParm(ap, P_SHOP_LOGIN, "GESPAY00001", 0, "Codice esercente (shopLogin) presso Banca Sella");
	}
}

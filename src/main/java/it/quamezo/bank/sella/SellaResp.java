package it.quamezo.bank.sella;

import it.quamezo.bank.NvpResp;
import it.quamezo.db.ApplParmFull;

/**
 * The result of a Banca Sella (GestPay) payment: the gateway decodes the crypted string that the
 * buyer's browser brings back and answers URL-encoded name=value pairs joined by '&amp;'
 * (ErrorCode, ErrorDescription, AuthorizationCode, ShopTransactionID). ErrorCode "0" means paid.
 */
public class SellaResp extends NvpResp {

	/** the error code of a paid transaction */
	public static final String ERRORCODE_OK = "0";

	/**
	 * Instances come only from decrypt.
	 */
	private SellaResp() {
	}

	/**
	 * Asks the gateway at SELLA_URL to decode the crypted string of a payment
	 * (&lt;SELLA_URL&gt;/decrypt?shopLogin=..&amp;CryptedString=..); null when the gateway cannot be
	 * reached or does not answer.
	 */
	public static SellaResp decrypt(ApplParmFull ap, String shopLogin, String cryptedString) {
		String base = getBaseUrl(ap, SellaReq.P_URL);
		SellaResp r = new SellaResp();
		// Both values are URL-encoded into the query and the call is a GET; null when SELLA_URL is
		// unset or the call fails.
		if (base.isEmpty() || !r.ask(ap, base + "/decrypt?shopLogin=" + encode(shopLogin) + "&CryptedString=" + encode(cryptedString), null)) {
			return null;
		}
		return r;
	}

	/** the gateway's error code: "0" when the payment was made */
	public String getMyerrorcode() {
		return getValue("ErrorCode");
	}

	public String getMyerrordescription() {
		return getValue("ErrorDescription");
	}

	/** the bank's authorization code of a paid transaction */
	public String getMyauthcode() {
		return getValue("AuthorizationCode");
	}

	/** the order (id_documento) the payment is for: the ShopTransactionID, 0 when not a number */
	public long getId_ordine() {
		try {
			// "42" gives 42; a missing or non-numeric ShopTransactionID gives 0.
			return Long.parseLong(getValue("ShopTransactionID"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** whether the payment was made */
	public boolean isPaymentDone() {
		// Exact match only: "00", or a missing ErrorCode read as "", is not a payment.
		return ERRORCODE_OK.equals(getMyerrorcode());
	}
}

package it.quamezo.bank.paypal;

import it.quamezo.bank.NvpResp;
import it.quamezo.db.ApplParmFull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of the PayPal NVP API (Express Checkout): name=value pairs, URL-encoded and joined by
 * '&amp;'. A payment is done when ACK is Success and PAYMENTSTATUS is Completed; INVNUM carries the
 * paying user's id_users.
 */
public class PayPalResp extends NvpResp {

	public static final String M_GET_DETAILS = "GetExpressCheckoutDetails";
	public static final String M_DO_PAYMENT = "DoExpressCheckoutPayment";

	/** version of the NVP API the fields follow */
	private static final String API_VERSION = "56.0";
	/**
	 * Instances come only from call, which fills them from the gateway's answer.
	 */
	private PayPalResp() {
	}

	/**
	 * GetExpressCheckoutDetails: what the buyer approved for the token (AMT, INVNUM); null when
	 * PayPal cannot be reached.
	 */
	public static PayPalResp getExpressCheckoutDetails(ApplParmFull ap, String token, String payerId) {
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("TOKEN", token);
		// PAYERID is sent only when given.
		if (payerId != null && !payerId.isEmpty()) fields.put("PAYERID", payerId);
		return call(ap, M_GET_DETAILS, fields);
	}

	/**
	 * DoExpressCheckoutPayment: takes the payment the buyer approved (a sale of amount amt for the
	 * invoice invNum); null when PayPal cannot be reached.
	 */
	public static PayPalResp doExpressCheckoutPayment(ApplParmFull ap, String token, String payerId, String amt, String invNum) {
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("TOKEN", token);
		// PAYERID and AMT are always sent, as "" when null; the currency is always EUR, and INVNUM
		// is sent only when given.
		fields.put("PAYERID", payerId == null ? "" : payerId);
		fields.put("PAYMENTACTION", "Sale");
		fields.put("AMT", amt == null ? "" : amt);
		fields.put("CURRENCYCODE", "EUR");
		if (invNum != null && !invNum.isEmpty()) fields.put("INVNUM", invNum);
		return call(ap, M_DO_PAYMENT, fields);
	}

	/**
	 * POSTs one NVP call (METHOD, VERSION, the credentials USER/PWD/SIGNATURE from the parameters and
	 * the fields given) to &lt;PAYPAL_URL&gt;/nvp and reads the answer; null when PayPal cannot be
	 * reached or does not answer.
	 */
	public static PayPalResp call(ApplParmFull ap, String method, Map<String, String> fields) {
		String base = getBaseUrl(ap, PayPalReq.P_URL);
		// With PAYPAL_URL unset no call is made and the result is null, as when PayPal cannot be
		// reached.
		if (base.isEmpty()) return null;
		Map<String, String> nvp = new LinkedHashMap<>();
		nvp.put("METHOD", method);
		// Method, version and credentials come first; a field with the same name replaces the
		// value but keeps its place.
		nvp.put("VERSION", API_VERSION);
		nvp.put("USER", ap.getParm(PayPalReq.P_USER).getTesto());
		nvp.put("PWD", ap.getParm(PayPalReq.P_PWD).getTesto());
		nvp.put("SIGNATURE", ap.getParm(PayPalReq.P_SIGNATURE).getTesto());
		if (fields != null) nvp.putAll(fields);
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : nvp.entrySet()) {
			if (body.length() > 0) body.append('&');
			// Each name and value is form-encoded, so '&' or '=' inside a value cannot split a
			// pair.
			body.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		PayPalResp r = new PayPalResp();
		return r.ask(ap, base + "/nvp", body.toString()) ? r : null;
	}

	/** Success, SuccessWithWarning, Failure, FailureWithWarning */
	public String getACK() {
		return getValue("ACK");
	}

	public boolean isSuccess() {
		// startsWith also accepts SuccessWithWarning.
		return getACK().startsWith("Success");
	}

	/** whether the buyer's money was taken: ACK Success and PAYMENTSTATUS Completed */
	public boolean isPaymentDone() {
		// Both are needed; a Success call with any other status is not a payment.
		return isSuccess() && getPAYMENTSTATUS().equals("Completed");
	}

	public String getAMT() {
		return getValue("AMT");
	}

	public String getINVNUM() {
		return getValue("INVNUM");
	}

	public String getPAYMENTSTATUS() {
		return getValue("PAYMENTSTATUS");
	}

	public String getTRANSACTIONID() {
		return getValue("TRANSACTIONID");
	}

	/** the order of the payment: the INVNUM, that is the paying user's id_users; 0 when not a number */
	public long getId_ordine() {
		try {
			// INVNUM "123" gives 123; empty or non-numeric gives 0.
			return Long.parseLong(getINVNUM());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** the first error PayPal reports (code and message), "" when none */
	public String getErrorMsg() {
		// Only the first error, index 0, is read.
		String code = getValue("L_ERRORCODE0");
		String msg = getValue("L_LONGMESSAGE0");
		// The long message is preferred, and the short one is used when it is missing.
		if (msg.isEmpty()) msg = getValue("L_SHORTMESSAGE0");
		if (code.isEmpty()) return msg;
		// Code C and message M give "C M"; either alone is given as is.
		return msg.isEmpty() ? code : code + " " + msg;
	}
}

package it.quamezo.bank.paypal;

import it.quamezo.db.ApplParmFull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of the PayPal NVP API (Express Checkout): name=value pairs, URL-encoded and joined by
 * '&amp;'. A payment is done when ACK is Success and PAYMENTSTATUS is Completed; INVNUM carries the
 * paying user's id_users.
 */
public class PayPalResp {

	public static final String M_GET_DETAILS = "GetExpressCheckoutDetails";
	public static final String M_DO_PAYMENT = "DoExpressCheckoutPayment";

	/** version of the NVP API the fields follow */
	private static final String API_VERSION = "56.0";
	private static final int TIMEOUT_MS = 30000;

	private final Map<String, String> values = new LinkedHashMap<>();

	private PayPalResp() {
	}

	/**
	 * GetExpressCheckoutDetails: what the buyer approved for the token (AMT, INVNUM); null when
	 * PayPal cannot be reached.
	 */
	public static PayPalResp getExpressCheckoutDetails(ApplParmFull ap, String token, String payerId) {
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("TOKEN", token);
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
		String base = ap.getParm(PayPalReq.P_URL).getTesto();
		while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
		if (base.isEmpty()) {
			ap.writeLog("PayPalResp: parametro " + PayPalReq.P_URL + " non impostato");
			return null;
		}
		Map<String, String> nvp = new LinkedHashMap<>();
		nvp.put("METHOD", method);
		nvp.put("VERSION", API_VERSION);
		nvp.put("USER", ap.getParm(PayPalReq.P_USER).getTesto());
		nvp.put("PWD", ap.getParm(PayPalReq.P_PWD).getTesto());
		nvp.put("SIGNATURE", ap.getParm(PayPalReq.P_SIGNATURE).getTesto());
		if (fields != null) nvp.putAll(fields);
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : nvp.entrySet()) {
			if (body.length() > 0) body.append('&');
			body.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(base + "/nvp").openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data);
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				ap.writeLog("PayPalResp: " + method + ": PayPal risponde " + status);
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return parse(readAll(in));
			}
		} catch (IOException e) {
			ap.writeLog("PayPalResp: " + method + ": PayPal non raggiungibile: " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** reads an NVP answer */
	static PayPalResp parse(String answer) {
		PayPalResp r = new PayPalResp();
		if (answer == null) return r;
		for (String pair : answer.trim().split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			r.values.put(name.toUpperCase(), value);
		}
		return r;
	}

	/**
	 * A field of the answer, "" when absent; a field the newer API versions name per payment
	 * (PAYMENTINFO_0_x, PAYMENTREQUEST_0_x) is found under its plain name as well.
	 */
	private String getValue(String name) {
		String n = name.toUpperCase();
		String v = values.get(n);
		if (v == null) v = values.get("PAYMENTINFO_0_" + n);
		if (v == null) v = values.get("PAYMENTREQUEST_0_" + n);
		return v == null ? "" : v.trim();
	}

	/** Success, SuccessWithWarning, Failure, FailureWithWarning */
	public String getACK() {
		return getValue("ACK");
	}

	public boolean isSuccess() {
		return getACK().startsWith("Success");
	}

	/** whether the buyer's money was taken: ACK Success and PAYMENTSTATUS Completed */
	public boolean isPaymentDone() {
		return isSuccess() && getPAYMENTSTATUS().equals("Completed");
	}

	public String getTOKEN() {
		return getValue("TOKEN");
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
			return Long.parseLong(getINVNUM());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** the first error PayPal reports (code and message), "" when none */
	public String getErrorMsg() {
		String code = getValue("L_ERRORCODE0");
		String msg = getValue("L_LONGMESSAGE0");
		if (msg.isEmpty()) msg = getValue("L_SHORTMESSAGE0");
		if (code.isEmpty()) return msg;
		return msg.isEmpty() ? code : code + " " + msg;
	}

	public String toString() {
		return values.toString();
	}

	private static String encode(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toString(StandardCharsets.UTF_8);
	}
}

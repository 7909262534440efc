package it.quamezo.bank.sella;

import it.quamezo.db.ApplParmFull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of a Banca Sella (GestPay) payment: the gateway decodes the crypted string that the
 * buyer's browser brings back and answers URL-encoded name=value pairs joined by '&amp;'
 * (ErrorCode, ErrorDescription, AuthorizationCode, ShopTransactionID). ErrorCode "0" means paid.
 */
public class SellaResp {

	/** the error code of a paid transaction */
	public static final String ERRORCODE_OK = "0";

	private static final int TIMEOUT_MS = 15000;

	private final Map<String, String> values = new LinkedHashMap<>();

	private SellaResp() {
	}

	/**
	 * Asks the gateway at SELLA_URL to decode the crypted string of a payment
	 * (&lt;SELLA_URL&gt;/decrypt?shopLogin=..&amp;CryptedString=..); null when the gateway cannot be
	 * reached or does not answer.
	 */
	public static SellaResp decrypt(ApplParmFull ap, String shopLogin, String cryptedString) {
		String base = ap.getParm(SellaReq.P_URL).getTesto();
		while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
		if (base.isEmpty()) {
			ap.writeLog("SellaResp: parametro " + SellaReq.P_URL + " non impostato");
			return null;
		}
		String address = base + "/decrypt?shopLogin=" + encode(shopLogin) + "&CryptedString=" + encode(cryptedString);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("GET");
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				ap.writeLog("SellaResp: il gateway risponde " + status);
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return parse(readAll(in));
			}
		} catch (IOException e) {
			ap.writeLog("SellaResp: gateway non raggiungibile: " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Reads an answer of the gateway: URL-encoded name=value pairs joined by '&amp;'.
	 */
	static SellaResp parse(String answer) {
		SellaResp r = new SellaResp();
		if (answer == null) return r;
		for (String pair : answer.trim().split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			r.values.put(name, value);
		}
		return r;
	}

	/** a field of the answer, "" when absent */
	private String getValue(String name) {
		String v = values.get(name);
		return v == null ? "" : v.trim();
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
			return Long.parseLong(getValue("ShopTransactionID"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** whether the payment was made */
	public boolean isPaymentDone() {
		return ERRORCODE_OK.equals(getMyerrorcode());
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

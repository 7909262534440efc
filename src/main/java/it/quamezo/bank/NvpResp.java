package it.quamezo.bank;

import it.quamezo.db.ApplParmFull;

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
 * The answer of a payment gateway: URL-encoded name=value pairs joined by '&amp;', asked over HTTP.
 */
public abstract class NvpResp {

	private static final int TIMEOUT_MS = 30000;

	/**
	 * Kept in the gateway's order; a repeated name keeps its last value, and a second ask adds to
	 * the pairs already read.
	 */
	protected final Map<String, String> values = new LinkedHashMap<>();

	/**
	 * Asks the gateway at address (a GET, or a POST of the form body when it is not null) and
	 * fills the answer's pairs; false, with the reason in the log, when the gateway cannot be
	 * reached or does not answer.
	 */
	protected boolean ask(ApplParmFull ap, String address, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			// Both the connect and the read wait at most 30 seconds.
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (body != null) {
				// Encoded once so the fixed length is the byte count: "è" is 2 bytes in UTF-8
				// though 1 char.
				byte[] data = body.getBytes(StandardCharsets.UTF_8);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(data);
				}
			}
			int status = conn.getResponseCode();
			// Only 200 counts as an answer; other statuses are logged and no pair is read.
			if (status != HttpURLConnection.HTTP_OK) {
				ap.writeLog(getClass().getSimpleName() + ": il gateway risponde " + status);
				return false;
			}
			try (InputStream in = conn.getInputStream()) {
				for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("&")) {
					// Empty pieces, as from "a=1&&b=2", are skipped.
					if (pair.isEmpty()) continue;
					int eq = pair.indexOf('=');
					// Split at the first '=', so a value may hold '='; a name without '=' gets "".
					values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
			return true;
		} catch (IOException e) {
			ap.writeLog(getClass().getSimpleName() + ": gateway non raggiungibile: " + e);
			return false;
		} finally {
			// Runs on every path, success or not.
			if (conn != null) conn.disconnect();
		}
	}

	/** a field of the answer, "" when absent */
	protected String getValue(String name) {
		String v = values.get(name);
		return v == null ? "" : v.trim();
	}

	/** the gateway's address parameter, without a final "/" ("" when not set, with a log line) */
	protected static String getBaseUrl(ApplParmFull ap, String parm) {
		String base = ap.getParm(parm).getTesto();
		while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
		if (base.isEmpty()) ap.writeLog("parametro " + parm + " non impostato");
		return base;
	}

	public String toString() {
		return values.toString();
	}

	protected static String encode(String s) {
		// null is sent as ""; form encoding writes a space as '+'.
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// A malformed escape such as "%G1" leaves the text as it came.
			return s;
		}
	}
}

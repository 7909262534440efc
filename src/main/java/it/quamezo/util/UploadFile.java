package it.quamezo.util;

import it.quamezo.db.ResParm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Sends a file to the receiving servlet of another site: an HTTP POST multipart/form-data with the
 * fields "percorso" (the remote folder, ending with "/"), "fileName" (the remote file's name),
 * "creaPercorso" ("true" when the receiver is to create a missing folder) and the file's bytes in
 * the part "file". An answer with status 2xx is a success.
 */
public class UploadFile {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 120000;

	/**
	 * Sends fileName into the remote folder percorsoRemoto under the same name, creating the folder
	 * when missing.
	 */
	public ResParm transferFile(String urlServletRicevente, String fileName, String percorsoRemoto) {
		File file = new File(fileName);
		return transferFile(urlServletRicevente, file, percorsoRemoto, file.getName(), true);
	}

	/**
	 * Sends file as fileRemoto into the remote folder percorsoRemoto; creaPercorso asks the receiver
	 * to create the folder when it is missing.
	 */
	public ResParm transferFile(String urlServletRicevente, File file, String percorsoRemoto, String fileRemoto,
			boolean creaPercorso) {
		if (urlServletRicevente == null || urlServletRicevente.trim().isEmpty()) {
			return new ResParm(false, "Indirizzo della servlet ricevente non impostato. ");
		}
		if (file == null || !file.isFile()) {
			return new ResParm(false, "File " + file + " inesistente. ");
		}
		String percorso = percorsoRemoto == null ? "" : percorsoRemoto;
		// Only a non-empty folder gets a trailing "/".
		if (!percorso.isEmpty() && !percorso.endsWith("/") && !percorso.endsWith("\\")) percorso += "/";
		// A random boundary makes it unlikely to turn up inside the file's bytes.
		String boundary = "----UploadFile" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			String contentType = URLConnection.guessContentTypeFromName(fileRemoto);
			StringBuilder head = new StringBuilder();
			appendField(head, boundary, "percorso", percorso);
			appendField(head, boundary, "fileName", fileRemoto);
			appendField(head, boundary, "creaPercorso", String.valueOf(creaPercorso));
			head.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(fileRemoto.replace("\"", "")).append("\"\r\n")
					.append("Content-Type: ").append(contentType == null ? "application/octet-stream" : contentType)
					.append("\r\n\r\n");
			byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
			byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

			conn = (HttpURLConnection) new URL(urlServletRicevente.trim()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Streams the file without buffering it. The length must equal the bytes written
			// exactly, or the connection throws, e.g. if the file changes size meanwhile.
			conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(headBytes);
				Files.copy(file.toPath(), out);
				out.write(tailBytes);
			}
			int code = conn.getResponseCode();
			// For 4xx and 5xx the body is on the error stream, since getInputStream throws there.
			String answer = readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream()).trim();
			if (code >= 200 && code < 300) {
				ResParm rp = new ResParm(true, "File " + fileRemoto + " trasferito in " + percorso + ". ");
				rp.setInfoMsg(answer);
				return rp;
			}
			return new ResParm(false, "Trasferimento di " + fileRemoto + " fallito (HTTP " + code + "): " + answer + " ");
		} catch (IOException | RuntimeException e) {
			ResParm rp = new ResParm(false, e);
			rp.setMsg("Trasferimento di " + fileRemoto + " fallito: " + e.getMessage() + " ");
			return rp;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static void appendField(StringBuilder sb, String boundary, String name, String value) {
		sb.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n")
				.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
				.append(value == null ? "" : value).append("\r\n");
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) return "";
		try (InputStream is = in) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			is.transferTo(bos);
			return bos.toString(StandardCharsets.UTF_8);
		}
	}
}

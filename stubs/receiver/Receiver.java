/*
 * Stand-in for the file receiver of the remote "www" site (parameter RECEIVE_FILE_SERVLET =
 * http://localhost:8092/receive), to which the race export sends the race logo and the photos
 * (it.quamezo.util.UploadFile).
 *
 * It stores each uploaded file where the request says, on this machine. JDK classes only
 * (com.sun.net.httpserver), one file:
 *
 *     java stubs/receiver/Receiver.java [port]        (default port 8092, loopback address only)
 *
 * A test can compile it and call Receiver.start(port) (port 0 = a free port), which returns the
 * running com.sun.net.httpserver.HttpServer.
 *
 *   POST /receive   multipart/form-data with the text fields
 *                     percorso      the folder to store into (a relative one is taken from the
 *                                   receiver's working directory)
 *                     fileName      the stored file's name (a plain name, no folder in it)
 *                     creaPercorso  "true": create the folder when it is missing
 *                   and the file's bytes in the part "file".
 *     200 OK                   the file is stored as percorso/fileName (replaced when it exists)
 *     400 <message>            not multipart, bad multipart, a missing field, a bad fileName
 *     404 <message>            the folder is missing and creaPercorso is not "true"
 *     405 / 500 <message>      not a POST / the file could not be written
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the www site's file receiver: stores each uploaded file at percorso/fileName.
 */
public class Receiver {

	public static final int DEFAULT_PORT = 8092;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		HttpServer server = start(port);
		System.out.println("File receiver stand-in on http://localhost:" + server.getAddress().getPort() + "/receive");
	}

	/**
	 * Starts a receiver on the loopback address; port 0 takes a free port
	 * (server.getAddress().getPort() tells which).
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/receive", Receiver::handle);
		server.createContext("/", ex -> answer(ex, 404, "not found"));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "receiver-stub");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				answer(ex, 405, "POST only");
				return;
			}
			String boundary = boundary(ex.getRequestHeaders().getFirst("Content-Type"));
			if (boundary == null) {
				answer(ex, 400, "not a multipart/form-data request with a boundary");
				return;
			}
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			Map<String, byte[]> parts = parse(body, boundary);
			if (parts == null) {
				answer(ex, 400, "bad multipart body");
				return;
			}
			for (String name : new String[] { "percorso", "fileName", "creaPercorso", "file" }) {
				if (!parts.containsKey(name)) {
					answer(ex, 400, "missing field " + name);
					return;
				}
			}
			String percorso = text(parts, "percorso");
			String fileName = text(parts, "fileName");
			boolean creaPercorso = "true".equalsIgnoreCase(text(parts, "creaPercorso").trim());
			if (percorso.isEmpty()) {
				answer(ex, 400, "missing field percorso");
				return;
			}
			if (fileName.isEmpty() || fileName.contains("/") || fileName.contains("\\") || fileName.equals("..")
					|| fileName.equals(".")) {
				answer(ex, 400, "bad fileName: " + fileName);
				return;
			}
			Path dir = Paths.get(percorso);
			if (!Files.isDirectory(dir)) {
				if (!creaPercorso) {
					answer(ex, 404, "folder " + percorso + " missing");
					return;
				}
				Files.createDirectories(dir);
			}
			Files.write(dir.resolve(fileName), parts.get("file"));
			answer(ex, 200, "OK");
		} catch (IOException | RuntimeException e) {
			answer(ex, 500, "error: " + e);
		}
	}

	/** the boundary of a multipart/form-data Content-Type, null when there is none */
	private static String boundary(String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) return null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring("boundary=".length()).trim();
				if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
				return b.isEmpty() ? null : b;
			}
		}
		return null;
	}

	/**
	 * The parts of a multipart body by their field name (the bytes as sent), null when the body is
	 * not well formed.
	 */
	private static Map<String, byte[]> parse(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = { '\r', '\n', '\r', '\n' };
		Map<String, byte[]> parts = new HashMap<>();
		int pos = indexOf(body, delim, 0);
		if (pos < 0) return null;
		pos += delim.length;
		while (true) {
			if (pos + 2 > body.length) return null;
			if (body[pos] == '-' && body[pos + 1] == '-') return parts; // closing delimiter
			if (body[pos] != '\r' || body[pos + 1] != '\n') return null;
			pos += 2;
			int headEnd = indexOf(body, crlf2, pos);
			if (headEnd < 0) return null;
			String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
			int start = headEnd + 4;
			int end = indexOf(body, next, start);
			if (end < 0) return null;
			String name = null;
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) name = param(line, "name");
			}
			if (name == null) return null;
			byte[] content = new byte[end - start];
			System.arraycopy(body, start, content, 0, content.length);
			parts.put(name, content);
			pos = end + next.length;
		}
	}

	/** the value of a parameter (name="value") of a header line */
	private static String param(String line, String key) {
		for (String p : line.split(";")) {
			p = p.trim();
			if (p.startsWith(key + "=")) {
				String v = p.substring(key.length() + 1);
				if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static String text(Map<String, byte[]> parts, String name) {
		return new String(parts.get(name), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}

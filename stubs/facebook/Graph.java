/*
 * Stand-in for Facebook's Graph service, used by the site's Facebook sign-in
 * (parameter FB_GRAPH_URL). Not Facebook: it only knows the access tokens that a test (or whoever
 * runs it) registered, and answers who each one belongs to.
 *
 *   java stubs/facebook/Graph.java [port]        (default 8093, loopback only)
 *
 *   GET /graph/me?fields=...&access_token=T      {"id":..,"email":..,"first_name":..,"last_name":..}
 *                                                 or an OAuthException error (400) for an unknown token
 *   GET /test/register?token=T&id=..&email=..&first_name=..&last_name=..   registers a token
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Graph {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
		System.out.println("Graph stand-in on http://localhost:" + server.getAddress().getPort() + "/graph");
	}

	/** starts the stand-in on that port (0: a free one) */
	public static HttpServer start(int port) throws IOException {
		Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/graph/me", ex -> {
			Map<String, String> user = tokens.get(query(ex).getOrDefault("access_token", ""));
			if (user == null) {
				send(ex, 400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
				return;
			}
			StringBuilder json = new StringBuilder("{");
			for (String f : new String[] { "id", "email", "first_name", "last_name" }) {
				if (json.length() > 1) json.append(',');
				json.append('"').append(f).append("\":\"").append(user.getOrDefault(f, "").replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
			send(ex, 200, json.append('}').toString());
		});
		server.createContext("/test/register", ex -> {
			Map<String, String> q = query(ex);
			tokens.put(q.getOrDefault("token", ""), q);
			send(ex, 200, "OK");
		});
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}

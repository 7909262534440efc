package it.quamezo.www.servlet;

import it.quamezo.cc.Attivita;
import it.quamezo.servlet.AblServletSvlt;

import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The web site's cart: sign-in through Google or Facebook, which then logs in (or registers) the
 * user of that social account (socialLogin) and goes back to the page "cal".
 */
public abstract class CartSvlt extends AblServletSvlt {

	private static final long serialVersionUID = 1L;

	/** parameter: address of Facebook's Graph service */
	public static final String P_FB_GRAPH_URL = "FB_GRAPH_URL";

	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}

	/**
	 * Logs in the user of the social account (0 Google, 1 Facebook), registering a new one when
	 * needed, and shows the page "cal".
	 */
	protected abstract void socialLogin(HttpServletRequest req, HttpServletResponse res, long l_socialType, String l_socialId,
			String l_socialEmail, String l_nome, String l_cognome);

	/**
	 * Google's sign-in: the ID token ("credential") checked with Google's keys, guarded by the
	 * double-submit cookie "g_csrf_token".
	 */
	public void _googleSignIn(HttpServletRequest req, HttpServletResponse res) {
		String csrf = getRequestParameter(req, "g_csrf_token");
		String credential = getRequestParameter(req, "credential");
		// Google posts g_csrf_token both as a form field and as a cookie, and the two must match.
		// An empty token or credential is refused before any check with Google.
		if (csrf.isEmpty() || !csrf.equals(getCookie(req, "g_csrf_token").getValue()) || credential.isEmpty()) {
			refuse(req, "Accesso con Google non riuscito: richiesta non valida");
			return;
		}
		try {
			GoogleIdTokenVerifier verifier = new GoogleIdTokenVerifier.Builder(new NetHttpTransport(), new GsonFactory())
					.setAudience(Collections.singletonList(Attivita.getDefaultInstance(getApFull(req)).getPGoogleSigninClientId()))
					.build();
			GoogleIdToken idToken = verifier.verify(credential);
			// verify() gives null for a bad signature, an expired token or another audience. An
			// unverified email is refused too.
			if (idToken == null || !Boolean.TRUE.equals(idToken.getPayload().getEmailVerified())) {
				refuse(req, "Accesso con Google non riuscito: credenziali non valide");
				return;
			}
			GoogleIdToken.Payload p = idToken.getPayload();
			// Type 0 is Google; the subject is the account's ID.
			socialLogin(req, res, 0, p.getSubject(), p.getEmail(), (String) p.get("given_name"), (String) p.get("family_name"));
		} catch (Exception e) {
			handleDebug(e);
			refuse(req, "Accesso con Google non riuscito: " + e.getMessage());
		}
	}

	/**
	 * Facebook's sign-in: the user's access token ("accessToken") is asked to the Graph service,
	 * which answers who it belongs to.
	 */
	public void _facebookSignIn(HttpServletRequest req, HttpServletResponse res) {
		String token = getRequestParameter(req, "accessToken");
		if (token.isEmpty()) {
			refuse(req, "Accesso con Facebook non riuscito: manca il token");
			return;
		}
		try (InputStream in = new URL(getParm(P_FB_GRAPH_URL).getTesto() + "/me?fields=id,email,first_name,last_name&access_token="
				+ URLEncoder.encode(token, StandardCharsets.UTF_8)).openStream()) {
			JsonObject me = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			// Both id and email are needed, so an account that does not share its email is
			// refused.
			if (!me.has("id") || !me.has("email")) {
				refuse(req, "Accesso con Facebook non riuscito: credenziali non valide");
				return;
			}
			socialLogin(req, res, 1, me.get("id").getAsString(), me.get("email").getAsString(), text(me, "first_name"),
					text(me, "last_name"));
		} catch (IOException | RuntimeException e) {
			handleDebug(e);
			// Every error looks like bad credentials to the user; the detail goes to handleDebug.
			refuse(req, "Accesso con Facebook non riuscito: credenziali non valide");
		}
	}

	private static String text(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsString() : "";
	}

	private void refuse(HttpServletRequest req, String msg) {
		forceMessage(req, msg);
		// Back to the page "cal", or index.jsp when none is set.
		setJspPageRelative(getCal(req).isEmpty() ? "index.jsp" : getCal(req), req);
	}
}

package it.quamezo.servlet;

import it.quamezo.common.Users;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Log-in and log-out: a request with "login" and "pwd" logs the user in (checkLoginName), then
 * checkLoginProfile decides whether the user may stay; cmd=logout logs out.
 */
public class LogonSvlt extends AblBaseSvlt {

	private static final long serialVersionUID = 1L;

	/** checkLoginName's answer when login and password are right */
	public static final long LOGIN_OK = 5;

	protected boolean isSecureServlet(HttpServletRequest req) {
		// Not secure, so the log-in page can be reached without being logged in.
		return false;
	}

	/**
	 * This class extends AblBaseSvlt directly, so it routes non-standard commands to otherCommands
	 * itself.
	 */
	protected void doOtherCommands(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		otherCommands(req, res);
	}

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		if (getCmd(req).equals("logout")) {
			logOff(req, res);
			return;
		}
		if (req.getParameter("login") != null) {
			// A failed log-in shows the login page and skips the welcome.
			if (checkLoginName(req, res) != LOGIN_OK) {
				forceJspPage(getLoginPage(req, res), req);
				return;
			}
		}
		// The welcome is sent only to a logged-in user whom checkLoginProfile accepts.
		if (getLoginUserId(req) > 0 && checkLoginProfile(req)) {
			sendMessage(req, "Benvenuto " + getLoginUser(req).getLogin());
		}
		setJspPage(getLoginPage(req, res), req);
	}

	/**
	 * Checks login and password (and the control code of a user who has one, where used): 5 when
	 * right, with the user's id and bean in the session; 1 nothing given, 2 wrong, 3 control code
	 * missing or wrong.
	 */
	protected long checkLoginName(HttpServletRequest req, HttpServletResponse res) {
		String login = getRequestParameter(req, "login").trim();
		if (login.isEmpty()) {
			forceMessage(req, "Inserire login e password");
			return 1;
		}
		Users user = getUser(req);
		user.findByLoginPwd(login, getRequestParameter(req, "pwd"));
		// Any state other than 1 counts as wrong login or password.
		if (user.getDBState() != 1) {
			forceMessage(req, "Login o password errati");
			return 2;
		}
		// The code is checked only when the site uses it, the user has it on, and a code is
		// stored. A user with an empty code passes.
		if (useControlCodeAccess() && user.isUseControCodeAccess() && !user.getControlCode().isEmpty()
				&& !user.getControlCode().equals(getRequestParameter(req, "controlCode").trim())) {
			forceMessage(req, "Codice di controllo errato");
			return 3;
		}
		// The session is filled only after every check has passed.
		req.getSession().setAttribute(SESS_LOGIN_USER_ID, Long.valueOf(user.getId_users()));
		req.getSession().setAttribute(SESS_UTENTE_LOGON, user);
		return LOGIN_OK;
	}

	protected boolean useControlCodeAccess() {
		return false;
	}

	protected void logOff(HttpServletRequest req, HttpServletResponse res) {
		req.getSession().removeAttribute(SESS_LOGIN_USER_ID);
		req.getSession().removeAttribute(SESS_UTENTE_LOGON);
		// Only the two attributes are removed; the session itself stays.
		setJspPage("/index.jsp", req);
	}
}

/*
 * Base for the pg admin servlets. checkLoginProfile admits any logged-in user whose validity flag
 * is not "N" and whose profile id is positive. Otherwise it forces a login page and, past the
 * null-user case, clears both login session attributes. Helpers read the act3/cmd3 parameters and
 * look up a user's grant for a permission, giving 0 on any failure. Others supply the pg Users
 * bean, always redirect, answer with Gara's thread message and read the MODGARA parameter.
 */
package it.quamezo.pg.servlet.admin;

import it.quamezo.common.Users;
import it.quamezo.common.UsersI;
import it.quamezo.pg.Gara;
import it.quamezo.servlet.AblServletSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class _PgAdminSvlt extends AblServletSvlt {

	protected boolean checkLoginProfile(HttpServletRequest req) {
		try {
			if (getLoginUser(req) == null){
				// A missing user gets this class's getLoginPage, and the session is left
				// untouched.
				forceJspPage(getLoginPage(null, null),  req);
				return false;
			}
			// 2) sei valido ?
			if (getLoginUser(req).getFlgValido().equals("N")) {
				// This calls the parent's getLoginPage directly, so a subclass override is skipped
				// here, unlike the null-user case.
				forceJspPage(super.getLoginPage(null,  null),  req);
				req.getSession().removeAttribute("loginUser_id");
				req.getSession().removeAttribute("utenteLogon");
				return false;
			}
			// 3) riferimento al gruppo di profili
			if ( getLoginUser(req).getId_userProfile() > 0){
				return true;
			} else {
				forceJspPage(super.getLoginPage(null,  null),  req);
				req.getSession().removeAttribute("loginUser_id");
				req.getSession().removeAttribute("utenteLogon");
				return false;
			}
		} catch (Exception e) {
			// Any exception, such as a null flag, denies access.
			handleDebug(e);
			return false;
		}
	}
	
	protected long getLoginUserGrant(HttpServletRequest req, String l_permesso) {
		try {
			// The cast to UsersI fails for a user type that does not implement it; that exception,
			// like a null user, is caught and gives 0.
			return ((UsersI)getLoginUser(req)).getGrantType(l_permesso);
		} catch (Exception e) {
			handleDebug(e);
			return 0;
		}
	}

	protected String getAct3(HttpServletRequest req) {
		return getRequestParameter(req, "act3");
	}

	protected String getCmd3(HttpServletRequest req) {
		return getRequestParameter(req, "cmd3");
	}

	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res) {
		return super.getLoginPage(req, res); 
	}
	
	protected Users getUser() {
		return new it.quamezo.pg.Users(getApFull());
	}

	protected boolean useAlwaysSendRedirect(){
		return true;
	}
	
	public void _aggiornaThreadMsg(HttpServletRequest req, HttpServletResponse res) {
		// The shared static status text in Gara is trimmed and sent back as an HTML message.
		sendHtmlMsgResponse(req, res, Gara.threadCreaPuntiFotoMsg.trim());
	}
	
	
	
	protected long getId_garaLte(HttpServletRequest req) {
		// The gara id is the numeric value of the MODGARA parameter, not a request value.
		return getParm("MODGARA").getNumeroLong();
	}

}

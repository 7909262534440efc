/*
 * Restricts the admin menu to valid administrators. checkLoginProfile loads the logged-in Users
 * bean and rejects it when it is missing, has validity flag "N", or has a profile other than
 * Users.ID_PROFILE_ADMIN. A rejected user after login has both login attributes removed from the
 * session and the login page forced. getLoginPage falls back to the menu JSP when no page was
 * requested.
 */
package it.quamezo.pg.servlet.admin;

import it.quamezo.pg.Users;
import it.quamezo.servlet.LogonSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MenuSvlt extends LogonSvlt {

	protected long checkLoginName(HttpServletRequest req,
			HttpServletResponse res) {
		return super.checkLoginName(req, res);
	}

	protected boolean checkLoginProfile(HttpServletRequest req) {
		try {
			it.quamezo.pg.Users bean = (it.quamezo.pg.Users) getLoginUser(req);

			// With no logged-in user, only the page is forced: no message is sent and the session
			// is left as it is.
			if(bean == null){
				forceJspPage(getLoginPage(null, null),  req);
				return false;
			}				
				
			// 2) sei valido ?
			if (bean.getFlgValido().equals("N")) {
				forceJspPage(getLoginPage(null, null),  req);
				req.getSession().removeAttribute("loginUser_id");
				req.getSession().removeAttribute("utenteLogon");
				sendMessage(req, "Utente non valido. Contattare l'amministratore del sito.");
				return false;
			}
			// 5) sei abilitato al profilo amministratore sito ?
			if (bean.getId_userProfile() != Users.ID_PROFILE_ADMIN){
				sendMessage(req, "Utente non valido. Permessi mancanti.");
				forceJspPage(getLoginPage(null, null),  req);
				req.getSession().removeAttribute("loginUser_id");
				req.getSession().removeAttribute("utenteLogon");
				return false;
			}

			// Success also forces the page, so an authorised administrator lands on the requested
			// JSP or the default menu.
			forceJspPage(getLoginPage(null, null),  req);
			return true;
		} catch (Exception e) {
			handleDebug(e);
			return false;
		}
	}

	
	protected String getLoginPage(HttpServletRequest req,
			HttpServletResponse res) {
		// An empty requested page yields "/admin/menu/menu.jsp".
		return (getJspPage(req).isEmpty() ? "/admin/menu/menu.jsp" : getJspPage(req));

	}

	protected it.quamezo.common.Users getUser() {
		return new Users(getApFull());
	}


}

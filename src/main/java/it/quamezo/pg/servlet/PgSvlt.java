/*
 * Abstract servlet base that fixes the login page, the grant level, redirect use and the
 * secure-servlet answer, and reads print and image paths from application resources.
 * checkLoginProfile uses the logged-in user's validity flag and profile to decide which page to
 * force and whether to clear the session login.
 */
package it.quamezo.pg.servlet;

import it.quamezo.common.Users;
import it.quamezo.servlet.AblServletSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class PgSvlt extends AblServletSvlt {

	protected String getPathStampeIva() {
		return getApFull(null).getResource("pathStampeIva");
	}

	@Override
	protected boolean checkLoginProfile(HttpServletRequest req) {
		try {
		// With no login user it forces the overridable getLoginPage, here /admin/menu/menu.jsp,
		// and accepts.
		if(getLoginUser(req)==null){
			forceJspPage(getLoginPage(null, null), req);
			return true;
		}
		// Invalid users ("N") and users without a profile are sent to the parent's login page and
		// lose loginUser_id and utenteLogon from the session; only the invalid case returns false.
		if(getLoginUser(req).getFlgValido().equals("N")){
			forceJspPage(super.getLoginPage(null, null), req);
			req.getSession().removeAttribute("loginUser_id");
			req.getSession().removeAttribute("utenteLogon");
			return false;
		}
		if (getLoginUser(req).getId_userProfile() > 0) {
			return true;
		}

		forceJspPage(super.getLoginPage(null, null), req);
		req.getSession().removeAttribute("loginUser_id");
		req.getSession().removeAttribute("utenteLogon");
		return true;
		} catch (Exception e) {
			// Any exception is passed to handleDebug and the check fails.
			handleDebug(e);
			return false;
		}
	}
	
	@Override
	protected long getLoginUserGrant(HttpServletRequest req, String l_permesso) {
		// Every permission gets the same grant, 4.
		return 4;
	}

	protected String getAct3(HttpServletRequest req) {
		return getRequestParameter(req, "act3");
	}

	protected String getCmd3(HttpServletRequest req) {
		return getRequestParameter(req, "cmd3");
	}

	protected String getImgPath() {
		return getApFull(null).getResource("imgPath");
	}

	@Override
	protected String getLoginPage(HttpServletRequest req,
			HttpServletResponse res) {
		return "/admin/menu/menu.jsp";
	}

	protected String getPathStampeFatture() {
		return getApFull(null).getResource("pathStampeFatture");
	}

	protected String getPathStampeRicevute() {
		return getApFull(null).getResource("pathStampeRicevute");
	}

	protected Users getUser() {
		return new it.quamezo.pg.Users(getApFull());
	}
	
	
	@Override
	protected boolean useAlwaysSendRedirect() {
		return true;
	}

	@Override
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}

}

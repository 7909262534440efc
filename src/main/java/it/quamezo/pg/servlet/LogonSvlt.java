/*
 * Logon servlet whose profile check rejects accounts that are disabled, expired or over their
 * photo limit, clearing the session login attributes when it does. Login always goes to a fixed
 * page, and logout clears the three session attributes before forwarding to index.jsp.
 */
package it.quamezo.pg.servlet;

import it.quamezo.db.DBAdapter;
import it.quamezo.pg.Users;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogonSvlt extends it.quamezo.servlet.LogonSvlt {

	public LogonSvlt() {
		super();
	}


	/**
	 * Returns the inherited name-check result unchanged.
	 */
	protected long checkLoginName(HttpServletRequest req, HttpServletResponse res) {

		return super.checkLoginName(req, res);
	}

	/**
	 * Same three ordered checks as the extended servlet: flag "N", expiry before today, photos
	 * viewed above a positive maximum. Any failure or exception returns false, and a failure also
	 * forces the login page.
	 */
	protected boolean checkLoginProfile(HttpServletRequest req) {

		try {

			String msg = "";
			Users bean = (Users)getLoginUser(req);
			if (bean == null) {
				forceJspPage(getLoginPage(null, null), req);
				return false;
			}

			if (bean.getFlgValido().equals("N")) {
				forceJspPage(getLoginPage(null, null), req);
				req.getSession().removeAttribute("loginUser_id");
				req.getSession().removeAttribute("utenteLogon");
				forceMessage(req, "Utente non valido. Contattare l'amministratore del sito.");
				return false;
							
			} else if ( (bean.getDataScadenza() != null) && (DBAdapter.getDateDiff(DBAdapter.getToday(), bean.getDataScadenza()) < 0)) {
				forceMessage(req, "Utente non valido. Utente scaduto.");
				forceJspPage(getLoginPage(null, null), req);
				bean.sendNoMorePictureMessageScad();
				req.getSession().removeAttribute("loginUser_id");
				req.getSession().removeAttribute("utenteLogon");
				return false;
			} else if ( (bean.getNFotoMax()> 0) && (bean.getNFotoVisual() > bean.getNFotoMax())) {
				forceMessage(req,	"Utente non valido. Numero massimo di foto visualizzate raggiunto.");
				forceJspPage(getLoginPage(null, null), req);
				bean.sendNoMorePictureMessageNumber();
				req.getSession().removeAttribute("loginUser_id");
				req.getSession().removeAttribute("utenteLogon");
				return false;
			} 
			
		} catch (Exception e) {
			handleDebug(e);
			return false;
		}		
		
		return true; 
	}
	
	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res) {
		return "/pg/logon.jsp";
	}
	
	
	/**
	 * A no-argument variant that builds the bean from getApFull() without a request.
	 */
	protected it.quamezo.common.Users getUser() {
		return new Users(getApFull());
	}
	
	protected boolean useControlCodeAccess() {
		return true;
	}

	
	
	/**
	 * Forward failures are only logged, so the response may stay uncommitted.
	 */
	public void _logout(HttpServletRequest req, HttpServletResponse res) {
		
		try {
			req.getSession().removeAttribute("utenteLogon");
			req.getSession().removeAttribute("loginUser_id");
			req.getSession().removeAttribute("user");
				 
			this.setJspPageRelative("index.jsp", req);
			try {
			RequestDispatcher rd = getServletContext().getRequestDispatcher(this.getJspPage(req));
				rd.forward(req, res);
			} catch (Exception ese) {
				handleDebug(ese);
			}

		} catch (Exception e) {
			handleDebug(e);
			sendMessage(req, e.getMessage());
		}
	
	}
	
	
}

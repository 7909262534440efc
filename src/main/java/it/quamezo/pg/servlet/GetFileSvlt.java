/*
 * Maps a photo request URL to a file under the document base and decides what each user may fetch.
 * checkLoginProfile refuses missing, invalid, expired or over-quota accounts, except for
 * thumbnails and _X names. getFileName swaps _X, _Y and _Z files for placeholders for non-admins,
 * logs other views and may switch to the thumbnail.
 */
package it.quamezo.pg.servlet;

import it.quamezo.db.DBAdapter;
import it.quamezo.pg.Users;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetFileSvlt extends it.quamezo.servlet.GetFileSvlt {

	protected String getFileName(HttpServletRequest req,
			HttpServletResponse res) {
		String fileName = getFileName(req);
		// Names with "tn_" after position 0 (inside the path) are returned unchanged and are not
		// logged.
		if (fileName.indexOf("tn_")>0) {
			// no check: miniature
		} else if (fileName.indexOf("_X")>0 && (getLoginUser(req) == null || getLoginUser(req).getId_userProfile()!=Users.ID_PROFILE_ADMIN)) {
			// Non-admin or anonymous viewers of an _X name get the NO_FOTOX parameter text as the
			// path; _Y and _Z work the same way below.
			fileName = getParm("NO_FOTOX").getTesto();
		} else if (fileName.indexOf("_Y")>0 && (getLoginUser(req) == null || getLoginUser(req).getId_userProfile()!=Users.ID_PROFILE_ADMIN)) {
			fileName = getParm("NO_FOTOY").getTesto();
		} else if (fileName.indexOf("_Z")>0 && (getLoginUser(req) == null || getLoginUser(req).getId_userProfile()!=Users.ID_PROFILE_ADMIN)) {
			fileName = getParm("NO_FOTOZ").getTesto();
		} else {
			// Reached by admins and by names without any marker; the view is logged for the
			// session user.
			Users bean = (Users) getLoginUser(req);
			bean.addLogFoto(bean,fileName,getApFull(req));
			Users user = new Users(getApFull());
			user.findByPrimaryKey(getLoginUserId(req));
			if (user.getFlgMiniature()==1) {
				// Inserts tn_ after the last separator, e.g. /p/gara/a.jpg becomes
				// /p/gara/tn_a.jpg; with no separator idx is 0 and tn_ is prefixed.
				int idx = fileName.lastIndexOf(File.separator)+1;
				fileName = fileName.substring(0,idx)+"tn_"+fileName.substring(idx);
			}
		}
		return fileName;
	}

	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res) {
		return "/logonRedirect.jsp";
	}

	protected boolean checkLoginProfile(HttpServletRequest req) {
		try {
			req.getSession().removeAttribute("msgS");
			String fileName = getFileName(req);
			// Thumbnails and _X names skip the account checks; getFileName still replaces _X files
			// for non-admins.
			if (fileName.indexOf("tn_")>0 || fileName.indexOf("_X")>0) {
				return true;
			} else {
				String msg = "";
				Users bean = (Users) getLoginUser(req);
				if (bean == null) { 
					forceJspPage(getLoginPage(null,null),req);
					return false;
				} else if (bean.getFlgValido().equals("N")) {
					forceJspPage(getLoginPage(null,null),req);
					req.getSession().removeAttribute("loginUser_id");
					req.getSession().removeAttribute("utenteLogon");
					forceMessage(req,"Utente non valido. Contattare l'amministratore del sito.");
					req.getSession().setAttribute("msgS","Utente non valido. Contattare l'amministratore del sito.");
					return false;
				} else if (bean.getDataScadenza()!=null 
						&& DBAdapter.getDateDiff(DBAdapter.getToday(),
						bean.getDataScadenza()) < 0) {
					// A negative day difference from today to the expiry date means the account
					// has expired.
					forceMessage(req,"Utente non valido. Utente scaduto.");
					req.getSession().setAttribute("msgS","ATTENZIONE!! Account scaduto");
					bean.sendNoMorePictureMessageScad();
					forceJspPage(getLoginPage(null,null),req);
					req.getSession().removeAttribute("loginUser_id");
					req.getSession().removeAttribute("utenteLogon");
					return false;
				} else if (bean.getNFotoMax()>0 && bean.getNFotoVisual() >= bean.getNFotoMax()) {
					// A zero NFotoMax means no limit; e.g. a max of 50 with 50 already viewed is
					// refused.
					forceMessage(req,"Utente non valido. Numero massimo di foto visualizzate raggiunto.");
					req.getSession().setAttribute("msgS","ATTENZIONE!! Numero massimo di foto visualizzate raggiunto.");
					forceJspPage(getLoginPage(null,null),req);
					bean.sendNoMorePictureMessageNumber();
					req.getSession().removeAttribute("loginUser_id");
					req.getSession().removeAttribute("utenteLogon");
					return false;
				}
				return true;
			}
		} catch (Exception e) {
			handleDebug(e);
			return false;
		}
	}

	protected boolean useAlwaysSendRedirect() {
		return true;
	}

	protected String getFileName(HttpServletRequest req) {
		String temp = req.getRequestURL().toString();
		String fileName;
		if (temp.indexOf("/mypics2")>0) {
			fileName = getDocBase()+temp.substring(temp.indexOf("/mypics2"));
		} else {
			fileName = getDocBase()+temp.substring(temp.indexOf("/mypics"));
		}
		// A leading /usr is dropped, so /usr/web/mypics/a.jpg becomes /web/mypics/a.jpg.
		if (fileName.startsWith("/usr")) {
			fileName = fileName.substring(4);
		}
		return fileName;
	}
	protected boolean isSecureServlet(HttpServletRequest req) {
		String fileName = getFileName(req);
		// Only thumbnail paths are served as non-secure.
		if (fileName.indexOf("tn_")>0) {
			return false;
		}
		return true;
	}

	@Override
	protected it.quamezo.common.Users getUser() {
		return new Users(getApFull());
	}
}

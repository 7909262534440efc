/*
 * Simple servlet that shows one photo. sqlActions and processRequest both go straight to showBean,
 * which looks up a Foto from the "foto" request parameter and then always calls the JSP. If the
 * lookup throws, a localized read-failure message is set instead of the bean.
 */
package it.quamezo.pg.servlet;

import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.pg.Foto;
import it.quamezo.pg.FotoCR;
import it.quamezo.servlet.AblServletSvlt;
import it.quamezo.util.AbMessages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet di visualizzazione di una foto
 */
public class FotoSvlt extends AblServletSvlt {
	private static final long serialVersionUID = -8957358666971014311L;
	
	protected void addRows(HttpServletRequest req, HttpServletResponse res){
	}

	protected void fillComboAfterDetail(DBAdapter bean, HttpServletRequest req,
		HttpServletResponse res) {
	}
	protected void fillComboAfterSearch(CRAdapter CR,
		HttpServletRequest req, HttpServletResponse res) {
	}
	protected DBAdapter getBean(HttpServletRequest req){
		return new Foto(getApFull());}
	protected CRAdapter getBeanCR(HttpServletRequest req){
		return new FotoCR(getApFull());
	}
	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
	}
	/**
	 * Marks the servlet as simple, and isSecureServlet below returns false.
	 */
	protected boolean isSimpleServlet(HttpServletRequest req) {
		return true;
	}

	protected void sqlActions(HttpServletRequest req, HttpServletResponse res) {
		showBean(req, res);
	}
	
	/**
	 * @param req
	 * @param res
	 */
	protected void processRequest(HttpServletRequest req,HttpServletResponse res) {
		showBean(req, res);
	}

	@Override
	protected void showBean(HttpServletRequest req, HttpServletResponse res) {
		String l_foto = getRequestParameter(req, "foto");

		Foto bean = new Foto(getApFull(req));
		try {
			// Lookup goes by the "foto" parameter, not by primary key.
			bean.findByFoto(l_foto);
			req.setAttribute("bean", bean);
			
		} 
		catch (Exception e) {
			// On failure no bean attribute is set, yet callJsp still runs, so the page must handle
			// a missing bean.
			forceMessage(req, AbMessages.getMessage(getLocale(req), "READ_FAIL"));
		}
		callJsp(req, res);
	}
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}
}

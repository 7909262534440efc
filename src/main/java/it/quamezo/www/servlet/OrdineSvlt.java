package it.quamezo.www.servlet;

import it.quamezo.contab.Documento;
import it.quamezo.servlet.AblServletSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The orders of the web site's customer: the list (documentoCR.jsp), an order (Documento.jsp),
 * and an order shown without logging in from the code of its link (_vediOrdineCrypt).
 */
public abstract class OrdineSvlt extends AblServletSvlt {

	private static final long serialVersionUID = 1L;

	public static final String ATTR_IDCRYPT = "idcrypt";

	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}

	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res) {
		return "/pg/logon.jsp";
	}

	protected String getBeanPageName(HttpServletRequest req) {
		return "Documento";
	}

	/** the list of orders when no other page was chosen */
	protected void callJsp(HttpServletRequest req, HttpServletResponse res) {
		// Only when neither a page nor a bean was set before.
		if (getJspPage(req).isEmpty() && req.getAttribute("bean") == null) setJspPageRelative("documentoCR.jsp", req);
		super.callJsp(req, res);
	}

	/**
	 * Shows the order whose code (parameter or session "idcrypt") is right, with no log-in.
	 */
	public void _vediOrdineCrypt(HttpServletRequest req, HttpServletResponse res) {
		String code = getRequestParameter(req, ATTR_IDCRYPT);
		// The parameter wins over the session value.
		if (code.isEmpty() && req.getSession().getAttribute(ATTR_IDCRYPT) != null) {
			code = req.getSession().getAttribute(ATTR_IDCRYPT).toString();
		}
		// Removed in every case, so a code kept in the session serves one request.
		req.getSession().removeAttribute(ATTR_IDCRYPT);
		Documento bean = new Documento(getApFull(req));
		bean.findByPrimaryKey(Documento.decodeIdCrypt(getApFull(req), code));
		// Any state but 1 shows "Ordine non trovato"; Documento.jsp opens either way.
		if (bean.getDBState() != 1) forceMessage(req, "Ordine non trovato");
		req.setAttribute("bean", bean);
		setJspPageRelative("Documento.jsp", req);
	}
}

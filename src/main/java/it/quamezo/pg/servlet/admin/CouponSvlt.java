/*
 * Admin servlet for coupons that plugs into the `_PgAdminSvlt` flow by supplying a `Coupon` record
 * bean and a `CouponCR` criteria bean; most inherited hooks are empty or only delegate to the
 * superclass. The public underscore-prefixed handlers each read their own request parameters and
 * call one `Coupon` method. Afterwards they either redisplay the search list with a message,
 * stream a PDF, or answer with an HTML link to an exported file.
 */
package it.quamezo.pg.servlet.admin;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.pg.Coupon;
import it.quamezo.pg.CouponCR;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class CouponSvlt
 */
public class CouponSvlt extends _PgAdminSvlt {

	private static final long serialVersionUID = -3103317969344235586L;

	@Override
	protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res) {

	}

	@Override
	protected void fillComboAfterSearch(CRAdapter CRA, HttpServletRequest req, HttpServletResponse res) {

	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		// A fresh `Coupon` is built on every call from the application parameters, so no record
		// state carries over between requests.
		return new Coupon(getApFull());
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		// Criteria bean for searches, also created anew per request.
		return new CouponCR(getApFull());
	}

	@Override
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {

	}

	@Override
	protected ResParm afterSave(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res) {
		return super.afterSave(beanA, req, res);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * it.quamezo.pg.servlet.admin._PgAdminSvlt#prepareNewRecord(javax.servlet.http.
	 * HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
		super.prepareNewRecord(req, res);

	}

	@Override
	protected String[] getFileNameTypesForLoadAttachServlet(HttpServletRequest req) {
		return super.getFileNameTypesForLoadAttachServlet(req);
	}

	/**
	 * Loads the coupon by the "id_coupon" request parameter and, when a row was found (id greater
	 * than zero), saves it deactivated; the result list is shown again in either case.
	 */
	public void _resetCoupon(HttpServletRequest req, HttpServletResponse res) {
		long l_id_coupon = getRequestLongParameter(req, "id_coupon");
		System.out.println(l_id_coupon);
		Coupon bean = new Coupon(getApFull());
		bean.findByPrimaryKey(l_id_coupon);
		if (bean.getId_coupon() > 0) {
			// Writing 1 to the used flag is what marks the coupon as spent; `_attivaCoupon` writes
			// 0 to undo it.
			bean.setFlgUtilizzato(1);
			bean.save();
			sendMessage(req, "Coupon " + bean.getCodice() + " disattivato");
		}
		// The search runs whether or not a row was found, so the list always reflects the current
		// state.
		search(req, res);
	}

	/**
	 * Same flow as _resetCoupon: the coupon is looked up by "id_coupon", saved active only if found,
	 * and the search page is redisplayed afterwards.
	 */
	public void _attivaCoupon(HttpServletRequest req, HttpServletResponse res) {
		long l_id_coupon = getRequestLongParameter(req, "id_coupon");
		System.out.println(l_id_coupon);
		Coupon bean = new Coupon(getApFull());
		bean.findByPrimaryKey(l_id_coupon);
		if (bean.getId_coupon() > 0) {
			bean.setFlgUtilizzato(0);
			bean.save();
			sendMessage(req, "Coupon " + bean.getCodice() + " ATTIVATO!!");
		}
		search(req, res);
	}

	/**
	 * Reads the batch size from "numCoupon" and the photo count and series from "nFoto1" and
	 * "serie1", parameter names distinct from the "serie" used by the print handler.
	 */
	public void _generaCoupon(HttpServletRequest req, HttpServletResponse res) {
		Coupon bean = new Coupon(getApFull(req));
		long nCoupon = getRequestLongParameter(req, "numCoupon");
		long nFoto = getRequestLongParameter(req, "nFoto1");
		String serie = getRequestParameter(req, "serie1");
		ResParm rp = bean.creaCoupon(serie, nFoto, nCoupon);
		// On success the message quotes the requested count `nCoupon`, not a count returned by
		// `creaCoupon`; on failure the text carried by the `ResParm` is shown instead.
		if (rp.getStatus()) {
			sendMessage(req, "Creazione di " + nCoupon + " Coupon effettuata correttamente");
		} else {
			sendMessage(req, rp.getMsg());
		}
		search(req, res);
	}

	public void _stampaCoupon(HttpServletRequest req, HttpServletResponse res) {
		// "numLabel" is passed as the number of blank labels to the A4 layout.
		long l_blankLabels = getRequestLongParameter(req, "numLabel");
		String serie = getRequestParameter(req, "serie");
		Coupon c = new Coupon(getApFull());
		// Unlike the other handlers, no search page follows; the response body is the PDF, sent
		// under the name "stampaCoupon.pdf".
		sendPdf(res, c.stampaCouponA4Pdf(serie, l_blankLabels), "stampaCoupon.pdf");
	}

	public void _couponCsv(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		CouponCR CR = new CouponCR(apFull);
		// The export uses the same filters the search form posts, copied into the criteria by
		// `fillObject`.
		fillObject(req, CR);		
		Coupon bean = new Coupon(apFull);
		bean.creaFileCvs(CR);
		// The link is built after the export from the file name the criteria hold at that point,
		// with a path two directories above the servlet URL.
		sendHtmlMsgResponse(req, res, "<a href='../../" + CR.getFileName() + "' target='_blank'>File export in formato cvs (Excel)</a>");	
	}
}

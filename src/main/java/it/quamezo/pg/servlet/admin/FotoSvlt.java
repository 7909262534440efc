/*
 * Admin servlet for race photos built on `_PgAdminSvlt`. Its search stores the filter criteria in
 * the session under the key from `getATTR_CRBEAN`. The "back" action and the next/prev navigation
 * in `afterSave` read those criteria back. Both combo-fill hooks load photo points and point types
 * for one race id, taken from `getId_garaLte` or, when that is 0, from the "id_gara" request
 * parameter. The extra command "foto" shows a single photo on its own JSP.
 */
package it.quamezo.pg.servlet.admin;

import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.pg.Foto;
import it.quamezo.pg.FotoCR;
import it.quamezo.pg.GaraCR;
import it.quamezo.pg.PuntoFoto;
import it.quamezo.pg.PuntoFotoCR;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class FotoSvlt
 */
public class FotoSvlt extends _PgAdminSvlt {

	private static final long serialVersionUID = -7583627968141093970L;

	/* (non-Javadoc)
	 * @see it.quamezo.pg.servlet.admin._PgAdminSvlt#otherCommands(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		// The command "foto" loads one photo by "id_foto" and forwards to fotoImg.jsp; any other
		// extra command falls back to the search list.
		if (getCmd(req).equals("foto")) {
			Foto bean = null;
			long l_id = getRequestLongParameter(req, "id_foto");
			bean = new Foto(getApFull());
			bean.findByPrimaryKey(l_id);		
			req.setAttribute("bean", bean);
			setJspPageRelative("fotoImg.jsp", req);
			callJsp(req, res);
		} else {
			search(req, res);
		}
	}
	
	@Override
	protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res) {
		PuntoFotoCR CR = new PuntoFotoCR(); 
		// After a detail view the race id comes only from `getId_garaLte`, with no fallback to the
		// request parameter used in `fillComboAfterSearch`.
		CR.setId_gara(getId_garaLte(req));
		CR.setTipoPuntoFoto(getRequestParameter(req, "tipoPuntoFoto"));
		req.setAttribute("listaPuntiFoto", new PuntoFoto(getApFull()).findByCR(CR, 0, 0));
		// The type list needs a positive race id, while the point list above is queried even when
		// the id is 0.
		if (CR.getId_gara()>0) req.setAttribute("listaTipiPuntoFoto", new PuntoFoto(getApFull()).findTipiPuntoFoto(CR.getId_gara()));
	}
	

	@Override
	protected void fillComboAfterSearch(CRAdapter CRA, HttpServletRequest req, HttpServletResponse res) {
		GaraCR CRgara = new GaraCR();
		PuntoFotoCR CR = new PuntoFotoCR(); 
		// A zero from `getId_garaLte` means the race is chosen from the request; a nonzero value
		// overrides whatever the request holds.
		if(getId_garaLte(req)==0) {
			CR.setId_gara(getRequestLongParameter(req, "id_gara"));	
		} else {
			CRgara.setId_gara(getId_garaLte(req));
			CR.setId_gara(getId_garaLte(req));
		}
		CR.setTipoPuntoFoto(getRequestParameter(req, "tipoPuntoFoto"));
		// Both lists are filled only for a positive race id, so the page shows no point combos
		// until a race is picked.
		if (CR.getId_gara()>0) {
			req.setAttribute("listaPuntiFoto", new PuntoFoto(getApFull()).findByCR(CR, 0, 0));
			req.setAttribute("listaTipiPuntoFoto", new PuntoFoto(getApFull()).findTipiPuntoFoto(CR.getId_gara()));
		}
	
	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return new Foto(getApFull());
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new FotoCR(getApFull());
	}

	/* (non-Javadoc)
	 * @see it.quamezo.pg.servlet.admin._PgAdminSvlt#prepareNewRecord(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
		super.prepareNewRecord(req, res);
	}
	public void _trasferisciCoupon(HttpServletRequest req, HttpServletResponse res)
	{

	}

	@Override
	protected void sqlActions(HttpServletRequest req, HttpServletResponse res) {
		super.sqlActions(req, res);
	}

	@Override
	protected void search(HttpServletRequest req, HttpServletResponse res) {
		FotoCR CR = new FotoCR(getApFull());
		if (!getAct(req).equals("del")||!getAct(req).equals("back")) fillObject(req, CR);
		// On "back" with criteria in the session, the stored copy replaces the one filled from the
		// request, and its race id is exposed for the page.
		if (getAct(req).equals("back")&&req.getSession().getAttribute(getATTR_CRBEAN(req))!=null)
		{
			CR =(FotoCR)req.getSession().getAttribute(getATTR_CRBEAN(req));
			req.setAttribute("id_gara",CR.getId_gara());
		}
		// This runs after the back-restore, so even restored criteria get their race id
		// overwritten from `getId_garaLte` or the request.
		if(getId_garaLte(req)==0) {
			CR.setId_gara(getRequestLongParameter(req, "id_gara"));	
		} else {
			CR.setId_gara(getId_garaLte(req));
		}
		req.setAttribute("CR", CR);
		// Saved in the session so that "back" and the next/prev navigation in `afterSave` reuse
		// these filters.
		req.getSession().setAttribute(getATTR_CRBEAN(req), CR);
		// A list is loaded only with at least one filter: a positive race id, a positive photo id
		// or a non-empty file name; otherwise the page renders without results.
		if ((CR.getId_gara()>0) || (CR.getId_fotoS()>0)||(!CR.getFile().isEmpty()))
		{
			// without a report flag the list is paged, otherwise everything is loaded
			if (CR.getFlgReport().equals("")) {
				// Page number and rows per page come from the request.
				req.setAttribute("list", new Foto(getApFull()).findByCR(CR, this.getPageNumber(req), getPageRow(req)));
			} else {
				req.setAttribute("list", new Foto(getApFull()).findByCR(CR, 0, 0));
			}
		}
		fillComboAfterSearch(CR,req,res);
		callJsp(req, res);
	}


	@Override
	protected ResParm afterSave(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res) {
		// The cast relies on `getBean` returning a `Foto`.
		Foto bean = (Foto)beanA;
		long l_id=bean.getId_foto();
		// An empty act2 means a plain save; otherwise the saved photo is replaced in the request
		// by a neighbour.
		if (!getAct2(req).isEmpty()){
			FotoCR CR = new FotoCR(getApFull());
			CR =(FotoCR)req.getSession().getAttribute(getATTR_CRBEAN(req));
			// With no stored search the neighbours are looked up with empty criteria.
			if (CR == null)
				CR=new FotoCR(getApFull());
			// Any act2 other than "next" or "prev" leaves `l_id` at the saved photo, which is then
			// simply reloaded.
			if (getAct2(req).equals("next"))
			{
				l_id= bean.getNextId_foto(CR);	
			} else if (getAct2(req).equals("prev"))
			{
				l_id = bean.getPrevId_foto(CR);
			}
			// The reloaded bean and its id are set as request attributes before the superclass
			// completes the save handling.
			bean.findByPrimaryKey(l_id);
			req.setAttribute("id_foto", l_id);			
			req.setAttribute("bean", bean);			
		}
		return super.afterSave(beanA, req, res);
	}
}

package it.quamezo.pg.servlet;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.pg.FotoCR;
import it.quamezo.pg.Gara;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GaraSvlt extends _PgPageSvlt {

	
	private static final long serialVersionUID = -3730345807508646299L;
	
	protected void caricaCombo(HttpServletRequest req, HttpServletResponse res) {
	}
	/**
	 * Exceptions, including a failed forward, go only to handleDebug, so nothing is sent to the
	 * client.
	 */
	protected void chiamaJsp(HttpServletRequest req,HttpServletResponse res) {
		// Inietto il nome del jsp  tramite il mio solito setJspPageRelative
		setJspPageRelative("fotoCR.jsp", req);
		try {
			caricaCombo(req, res);
			// getServletContext passa context del Servlet
			// in particolare richiama il Dispatcher con il 
			// context dell'applicazione
			RequestDispatcher rd=
					getServletContext().getRequestDispatcher(getJspPage(req));
			rd.forward(req,res);
		} catch (Exception e) {
			handleDebug(e);
		}
	}
	
/**
 * CONTROLLER - Gestisco le operazioni personalizzate
 * in questo caso richiamo la funzione search(olassica)
 * rispetto alla "search()" generica
 */

	@Override
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		// Every command that is not a standard one runs the race search.
		search(req,res);
	}
	
	protected void print(HttpServletRequest req,HttpServletResponse res) {
	}

	@Override
	protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res) {
		// nulla da fare qui... guardare in generale in _PgPageSvlt
		
	}

	@Override
	protected void fillComboAfterSearch(CRAdapter CRA, HttpServletRequest req, HttpServletResponse res) {
		// nulla da fare qui... guardare in generale in _PgPageSvlt
		
	}
	
	// the "Gara" bean is the "MODEL"
	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return new Gara(getApFull());
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return null;
	}

	@Override
	protected void search(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		
		// bean used to run the search query
		Gara bean = new Gara(apFull);
		
		// CR object that contains all the "SEARCH" parameters (Criteria)
		FotoCR CR = new FotoCR(apFull);
		// the event type decides which date range field is read
		long flgTipoEvento = getRequestLongParameter(req,"flgTipoEvento");
		String datarange = "";
		// flgTipoEvento 0 reads datarangeFe; any other value reads datarangeFer.
		if (flgTipoEvento == 0) {
			datarange = getRequestParameter(req, "datarangeFe");
		} else {
			datarange = getRequestParameter(req, "datarangeFer");
		}
		// datarange holds two 10-character dates joined by a 3-character separator, so 23
		// characters are needed. Characters 0–10 give the start and 13–23 the end. Shorter values
		// set neither attribute.
		if (datarange.length() >= 23) {
			req.setAttribute("dataGaraInizioDa", datarange.substring(0,10));
			req.setAttribute("dataGaraInizioA", datarange.substring(13,23));
		}
		// fills the CR object with the values of the request
		fillObject(req, CR);
		
		// Passes page 0 and 0 rows, unlike _searchIndex, which passes a real page and row count.
		req.setAttribute("list", bean.findWebByCR(CR, 0, 0));
		req.setAttribute("CR", CR);
		setJspPage("/garaCR.jsp", req);
		// and Call JSP
		callJsp(req, res);
		} // end of method = search()
	
	
	// _searchIndex is a paged search for the index page:
	// the CR fields are taken from the FS or FE set
	// depending on "flgTipoEvento"
	public void _searchIndex(HttpServletRequest req, HttpServletResponse res) {
		Gara bean = new Gara(getApFull());
		// instance my Criteria object
		FotoCR CR = new FotoCR();
		//fill the CR object with the request values
		fillObject(req, CR);
		long flgTipoEvento = getRequestLongParameter(req,"flgTipoEvento");
		int pageNumber = 1;
		int pageRow = (int) getRequestLongParameter(req,"pageRowFS");
		// pageRowFS is used for both event types; when it is missing or 0 the page shows 4 rows.
		if (pageRow == 0) {
			pageRow = 4;
		}
		String datarange = "";
		// flgTipoEvento 0 copies the FS fields into the shared criteria and any other value copies
		// the FE fields. A type id that is not positive defaults to 1 for FS and 2 for FE.
		if (flgTipoEvento == 0) {
			pageNumber = (int) CR.getPageNumberFS();
			if (CR.getId_tipoGaraFS() > 0) {
				CR.setId_tipoGara(CR.getId_tipoGaraFS());
			} else {
				CR.setId_tipoGara(1);
			}
			// An empty localita keeps whatever fillObject already set.
			if (!CR.getLocalitaFS().isEmpty()) {
				CR.setLocalita(CR.getLocalitaFS());
			}
			CR.setDataGaraInizio(CR.getDataGaraInizioFS());
			CR.setAnno(CR.getAnnoFS());
			CR.setFlgMese(CR.getFlgMeseFS());
		} else {
			pageNumber = (int) CR.getPageNumberFE();
			if (CR.getId_tipoGaraFE() > 0) {
				CR.setId_tipoGara(CR.getId_tipoGaraFE());
			} else {
				CR.setId_tipoGara(2);
			}
			if (!CR.getLocalitaFE().isEmpty()) {
				CR.setLocalita(CR.getLocalitaFE());
			}
			CR.setDataGaraInizio(CR.getDataGaraInizioFE());
			CR.setAnno(CR.getAnnoFE());
			CR.setFlgMese(CR.getFlgMeseFE());
		}
		//add the attribute to the request
		req.setAttribute("CR", CR);
		//get my jsp page and pass it the request object to show
		req.setAttribute("list", bean.findWebByCR(CR,pageNumber,pageRow));
		setJspPage("/garaCRIndex.jsp", req);
		//call my jsp with my request and responce objects
		callJsp(req, res);

	}

}

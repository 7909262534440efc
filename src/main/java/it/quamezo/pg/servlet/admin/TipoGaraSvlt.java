/*
 * Admin servlet for TipoGara records, which gives the shared admin base a TipoGara bean and
 * TipoGaraCR search criteria. After a search it loads the parent type named by id_tipoGaraPadre.
 * It then puts that parent's children, the possible parents and several lookup lists into request
 * attributes for the page. Two extra actions reorder the children alphabetically or resave every
 * record, then run the search again.
 */
package it.quamezo.pg.servlet.admin;

import it.quamezo.anag.Listino;
import it.quamezo.art.Reparto;
import it.quamezo.art.TipoTaglia;
import it.quamezo.art.TipologiaArticolo;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.pg.TipoGara;
import it.quamezo.pg.TipoGaraCR;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns={"/admin/pg_RUS/TipoGara.abl"})

public class TipoGaraSvlt extends _PgAdminSvlt {

	private static final long serialVersionUID = 7529084224728549359L;

	// No extra row handling, no combo data after detail and no defaults for new records: these
	// hooks are left empty on purpose.
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {

	}

	protected void fillComboAfterDetail(DBAdapter bean, HttpServletRequest req,
			HttpServletResponse res) {

	}

	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req,
			HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		// 0) carica gara padre
		TipoGara tipoPadre = null;
		long l_id_tipoGaraPadre = getRequestLongParameter(req, "id_tipoGaraPadre");
		// The parent bean is kept even when the id finds nothing, because the lists below are read
		// from it.
		tipoPadre = new TipoGara(apFull);
		tipoPadre.findByPrimaryKey(l_id_tipoGaraPadre);
		req.setAttribute("tipoGaraPadre", tipoPadre);
		// 1) riempi lista
		req.setAttribute("list", tipoPadre.findFigli(0,0));
		// Reparti, listini, tipi taglie and tipologie articoli are reloaded in full on every
		// search for the page's selectors.
		req.setAttribute("listaReparti", new Reparto(apFull).findAll());
		req.setAttribute("listaPadri", tipoPadre.findPadri());
		req.setAttribute("listaListini", new Listino(apFull).findAll());
		req.setAttribute("listaTipiTaglie", new TipoTaglia(apFull).findAll());
		req.setAttribute("listaTipologieArticoli", new TipologiaArticolo(apFull).findAll());
	}

	protected DBAdapter getBean(HttpServletRequest req) {
		return new TipoGara(getApFull(req));
	}

	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new TipoGaraCR(getApFull(req));
	}

	protected void prepareNewRecord(HttpServletRequest req,
			HttpServletResponse res) {
	}


	protected boolean isSimpleServlet(HttpServletRequest req) {
		return true;
	}

	
	 protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		 // Only "ordinaAlfabetico" is handled here; every other command goes to the base class.
		 if (getCmd(req).equals("ordinaAlfabetico")){
			 TipoGara bean = new TipoGara(getApFull(req));
			 // The bean is a fresh, unloaded TipoGara passed to its own method, so the reorder
			 // does not depend on request data.
			 bean.ordinaAlfabeticoFigli(bean);
			 search(req, res);			 
		 } else {
			 super.otherCommands(req, res);
		 }
	 }

	protected boolean isLoadImageServlet() {
		return true;		
	}
	
	// Does the same work as the "ordinaAlfabetico" command in otherCommands, exposed as an
	// underscore-prefixed action.
	public void _ordinaAlfabetico(HttpServletRequest req,
			HttpServletResponse res) {
		// 1) aggiorna i dati
		TipoGara bean = new TipoGara(getApFull(req));
		bean.ordinaAlfabeticoFigli(bean);
		// 3) di nuovo alla lista
		search(req, res);
	}
	
	
	public void _indici(HttpServletRequest req,
			HttpServletResponse res) {
		// 1) aggiorna i dati
		TipoGara bean = new TipoGara(getApFull(req));
		// Resaves all records through a fresh bean, then returns to the list.
		bean.risalvaTutto();

		// 3) di nuovo alla lista
		search(req, res);
	}
	
	
	
}

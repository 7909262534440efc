/*
 * Admin servlet for LogFoto records: it hands the base class LogFoto and LogFotoCR beans and
 * overrides search so that an empty criteria form only renders the page. Unknown commands go to
 * that search. New-record preparation puts the font list and a new Gara bean on the request before
 * the base class runs. A private helper scales a photo point's image into the temp dir, with the
 * width taken from the PREVIEW parameter.
 */
package it.quamezo.pg.servlet.admin;

import it.quamezo.common.TtFont;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.pg.Gara;
import it.quamezo.pg.LogFoto;
import it.quamezo.pg.LogFotoCR;
import it.quamezo.pg.PuntoFoto;
import it.quamezo.pg._PgAdapter;
import it.quamezo.util.ScaleImages;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns={"/admin/pg_RUS/LogFoto.abl"}) 
public class LogFotoSvlt extends _PgAdminSvlt {

	private static final long serialVersionUID = -3103317969344235586L;

	@Override
	protected void otherCommands(HttpServletRequest req,
			HttpServletResponse res) {
		//Non sono previsti altri comandi in questo servlet. Approfittiamo e intercettiamo il search
    	search(req,res);
	}

	@Override
	protected void fillComboAfterDetail(DBAdapter beanA,
			HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void fillComboAfterSearch(CRAdapter CRA,
			HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return new LogFoto( getApFull() );
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new LogFotoCR(getApFull());
	}
	
	@Override
	protected void prepareNewRecord(HttpServletRequest req,
			HttpServletResponse res) {

		req.setAttribute("listaTtf",  TtFont.getInstance(getApFull()).findAll());

		Gara bean = new Gara( getApFull() );
	    req.setAttribute("bean", bean);
	    
		super.prepareNewRecord(req, res);
	}
	
	private void preview(HttpServletRequest req,	HttpServletResponse res) {
    	try {
	    	long l_id 			= 0;
	    	ApplParmFull apFull = getApFull(req);
	    	l_id 				= getRequestLongParameter(req, "id_puntoFotoIdx"); 
	    	PuntoFoto bean 		= new PuntoFoto(apFull);
	    	bean.findByPrimaryKey( l_id );
	    	
	    	// The photo folder is the P_PATHFOTO parameter text followed by the point's relative
	    	// path.
	    	String dirFoto = getParm(_PgAdapter.P_PATHFOTO).getTesto()+bean.getPathRelativoFoto();

			//Dimensione della foto in preview
			int scaledWidth 	= (int)getParm("PREVIEW").getNumero();
    		String rpath = bean.getPathRelativoFoto();
    		// Keeps only the last segment when a slash follows the first character, e.g.
    		// "p1/img.jpg" becomes "img.jpg"; "/img.jpg" is left unchanged because lastIndexOf
    		// returns 0.
    		if (rpath.lastIndexOf("/")>0) {
    			rpath = rpath.substring(rpath.lastIndexOf("/")+1);
    		}
    		new ScaleImages(
    				apFull, 
    				dirFoto, 
    				rpath, 
    				0L,
                    scaledWidth, 
                    0,
                    true,
                    false,
                    null, 
                    getPathTmpFull(),
                    10
    				);
	    	
	    	sendMessage(req,"Thread avviato!");
	    	
			showBean(req, res);
    	} catch (Exception e) {
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}

	}

	@Override
	protected String[] getFileNameTypesForLoadAttachServlet(
			HttpServletRequest req) {
		return super.getFileNameTypesForLoadAttachServlet(req);
	}
	
	@Override
	protected void search(HttpServletRequest req, HttpServletResponse res) {
		// A fresh LogFotoCR filled from the request only tests whether any criteria were sent; an
		// empty one skips the query and just renders the JSP, otherwise the base search does the
		// work.
		LogFotoCR CR 	= new LogFotoCR();
	    fillObject(req,CR);
	    if (CR.isEmpty()) {
	    	callJsp(req,res);
	    } else {
			super.search(req, res);
	    }
	}
	
}

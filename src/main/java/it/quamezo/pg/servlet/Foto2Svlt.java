/*
 * Page servlet that lists a race's photos. Every command that is not handled elsewhere is routed
 * to search. search either restores the criteria saved in the session (on "back") or fills new
 * ones from the request. It then settles the compact or extended view flag, loads the photo-point
 * lists and one page of photos when a race id is set, and forwards to fotoCR.jsp. _mostraFoto
 * shows a single photo. The two view actions only write the session flag.
 */
package it.quamezo.pg.servlet;

import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.pg.Foto;
import it.quamezo.pg.FotoCR;
import it.quamezo.pg.PuntoFoto;
import it.quamezo.pg.Users;
import it.quamezo.pg.XFotoGara;
import it.quamezo.util.Vectumerator;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Foto2Svlt extends _PgPageSvlt {
    private static final long serialVersionUID = -3730505807508646299L;
    /**
     * Session key for the view flag, stored as the String "1" (compact) or "0" (extended), because
     * search parses it with Long.parseLong.
     */
    public static final String SESS_FLG_VISTA_COMPATTA = "_FVC";

    /**
     * Non carica alcuna lista
     * @param req
     * @param res
     */
    protected void caricaCombo(HttpServletRequest req,
            HttpServletResponse res) {
    }
    /**
     * Inoltra la richiesta alla pagina fotoCR.jsp
     * @param req
     * @param res
     */
    protected void chiamaJsp(HttpServletRequest req, HttpServletResponse res) {
        // The page is fixed to fotoCR.jsp before caricaCombo runs, so any exception in loading or
        // forwarding goes only to handleDebug.
        setJspPageRelative("fotoCR.jsp", req);

        RequestDispatcher rd;
        try {
            this.caricaCombo(req, res);
            rd = getServletContext().getRequestDispatcher(getJspPage(req));
            rd.forward(req, res);
           } catch(Exception e) {
              handleDebug(e);
           }  }

    /**
     * override di otherCommands in modo completo
     * @param req
     * @param res
     */
    @Override
    protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
        // Routes every other command to search instead of the parent's handling.
        search(req, res);
    }

    protected void print(HttpServletRequest req,
            HttpServletResponse res) {
    }
    // ========================================================= implementazione dei metodi astratti
    protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res){
        XFotoGara bean = (XFotoGara)beanA;

    }

    protected void fillComboAfterSearch(CRAdapter CRA,
            HttpServletRequest req, HttpServletResponse res) {
    }

    protected DBAdapter getBean(HttpServletRequest req) {
        return new Foto(getApFull());
    }

    protected CRAdapter getBeanCR(HttpServletRequest req) {
        return new FotoCR(getApFull());
    }

    @Override
    protected void search(HttpServletRequest req,
            HttpServletResponse res) {
        try {
            FotoCR CR = new FotoCR(getApFull());
            Users user = new Users(getApFull(req));
            user.findByPrimaryKey(getLoginUserId(req));
            req.setAttribute("user", user);
            // The criteria are restored only for act "back" when a CR is saved in the session. The
            // saved page number is then passed on so the list reopens at the same page.
            if (getAct(req).equals("back") && req.getSession().getAttribute("CR_FOTO") != null) {// recupero il CR che ho salvato
                CR = (FotoCR)req.getSession().getAttribute("CR_FOTO");
                if (CR.getPageNumber() > 0)
                    req.setAttribute("pageNumber", String.valueOf(CR.getPageNumber()));
            }
            else {
                fillObject(req, CR);
            }
            // verifico il tipo di vista impostata
            long FVC = req.getSession().getAttribute(SESS_FLG_VISTA_COMPATTA) == null ? 0 : Long.parseLong((String)req.getSession().getAttribute(SESS_FLG_VISTA_COMPATTA));
            if (CR.getFlgVisCompattaS().endsWith("C")) { // ricevo C o E
                FVC = 1;
                req.getSession().setAttribute(SESS_FLG_VISTA_COMPATTA, "1");
            }
            else if (CR.getFlgVisCompattaS().endsWith("E")) {
                FVC = 0;
                req.getSession().setAttribute(SESS_FLG_VISTA_COMPATTA, "0");
            }
            CR.setFlgVisCompatta(FVC);

            // Without a race id no lists are loaded, and the JSP receives only the user.
            if (CR.getId_gara() != 0) {
                int l_pageRow = CR.getPageRow();
                req.setAttribute("listaTipiPuntoFoto",new PuntoFoto(getApFull()).findTipiPuntoFoto(CR.getId_gara()));
                req.setAttribute("listaPuntiFoto",new PuntoFoto(getApFull()).findPuntiFotoByGara(CR.getId_gara(), 0, 0));
                req.getSession().setAttribute("id_gara", String.valueOf(CR.getId_gara()));
                req.setAttribute("CR", CR);
                req.setAttribute("bean", CR.getGara());
                // The criteria are saved so that a later "back" request can restore them.
                req.getSession().setAttribute("CR_FOTO", CR); // salvo il CR altrimenti la Back non lo trova
                // The page number comes from the request and the page size from the criteria's
                // page row count.
                Vectumerator<Foto> list = new Foto(getApFull()).findByCR(CR, getPageNumber(req), l_pageRow);
                DBAdapter.printDebug(true, list.getTotNumberOfRecords() + " foto trovate con CR Foto");
                req.setAttribute("list", list);
            }
            chiamaJsp(req, res);
        } catch (Exception e) {
            handleDebug(e);
            // On error the message is forced onto the request and the page is still rendered.
            forceMessage(req, "Errore: " + e.getMessage());
            chiamaJsp(req, res);
        }

    }

    public void _mostraFoto(HttpServletRequest req, HttpServletResponse res) {        
        Foto bean = new Foto(getApFull());
        // Loads the photo by the id_foto request parameter and shows it in fotoView.jsp along with
        // the logged-in user.
        long l_id_foto = getRequestLongParameter(req,"id_foto");
        bean.findByPrimaryKey(l_id_foto);
        req.setAttribute("bean", bean);
        Users user = new Users(getApFull(req));
        user.findByPrimaryKey(getLoginUserId(req));
        req.setAttribute("user", user);
        setJspPage("/fotoView.jsp", req);
        callJsp(req, res);
    }

    public void _vistaEstesa(HttpServletRequest req, HttpServletResponse res) {        
        // Only sets the session flag; this action does not forward anywhere itself.
        req.getSession().setAttribute(SESS_FLG_VISTA_COMPATTA, "0");
    }

    public void _vistaCompatta(HttpServletRequest req, HttpServletResponse res) {        
        req.getSession().setAttribute(SESS_FLG_VISTA_COMPATTA, "1");
    }
}

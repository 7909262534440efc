/*
 * Common base for the site's page servlets. It marks them non-secure, always redirects, sends
 * logins to "Registra.abl", and reads page size, image path, home type and delivery costs from
 * stored parameters. Bean hooks are empty or return null, so a subclass with its own bean
 * overrides them, as UsersSvlt does. checkLoginProfile checks the session user and clears the
 * session login attributes for an invalid or profile-less user.
 */
package it.quamezo.pg.servlet;

import it.quamezo.cart.Cart;
import it.quamezo.common.Users;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.servlet.AblServletSvlt;

import java.text.NumberFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class _PgPageSvlt extends AblServletSvlt {

    /**
     * No user forces this class's login page and returns true. A user flagged "N" is logged out,
     * sent to the parent's login page, and false is returned. A positive profile returns true. A
     * user with no profile is logged out, redirected, and true is returned. Any exception returns
     * false.
     */
    protected boolean checkLoginProfile(HttpServletRequest req) {
        try {

            if (getLoginUser(req) == null) {
                this.forceJspPage(getLoginPage(null, null), req);
                return true;
            } else if (getLoginUser(req).getFlgValido().equals("N")) {
                this.forceJspPage(super.getLoginPage(null, null), req);
                req.getSession().removeAttribute("loginUser_id");
                req.getSession().removeAttribute("utenteLogon");
                return false;
            } else if (getLoginUser(req).getId_userProfile() > 0L) {
                return true;
            } else {
                this.forceJspPage(super.getLoginPage(null, null), req);
                req.getSession().removeAttribute("loginUser_id");
                req.getSession().removeAttribute("utenteLogon");
                return true;
            }
        } catch (Exception e) {
            handleDebug(e);
            return false;
        }
    }
    
    protected long getLoginUserGrant(HttpServletRequest req, String l_permesso) {
        // Returns grant 3 whatever permission name is asked.
        return 3L;
    }

    @Override
    protected String getLoginPage(HttpServletRequest req, HttpServletResponse res) {
        return "Registra.abl";
    }

    protected Users getUser(HttpServletRequest req) {
        return new it.quamezo.pg.Users(getApFull());
    }

    protected boolean useAlwaysSendRedirect() {
        return true;// Richiesto il redirect ad ogni chiamata.
    }

    @Override
    protected boolean isSecureServlet(HttpServletRequest req) {
        return false;
    }

    /**
     * @return the pathImgArticoli
     */
    public String getPathImgArticoli() {
        // Joins the doc base, a slash and the PATH_IMG_ART text.
        return this.getDocBase() + "/" + getParm("PATH_IMG_ART").getTesto();
    }

    public long getHomeType() {
        return this.getParm("HOME_TYPE").getNumeroLong();
    }

    @Override
    protected int getPageRow(HttpServletRequest req) {
        int pageRow = this.getParm("PAGE_ROW").getNumeroInt();
        // A PAGE_ROW of 0 gives 4 rows per page.
        return (pageRow == 0) ? 4 : pageRow;
    }

    public NumberFormat getNf0(HttpServletRequest req) {
        // Builds a new locale-aware format with no decimals on each call; 1234.6 shows as "1,235"
        // in an English locale.
        NumberFormat nf0 = NumberFormat.getInstance(this.getLocale(req));
        nf0.setMaximumFractionDigits(0);
        nf0.setMinimumFractionDigits(0);
        return nf0;
    }

    protected double getDeliveryCost(HttpServletRequest req) {
        // Delivery and extra costs are read as doubles from the Cart cost parameters.
        return this.getParm(Cart.P_DELIVERY_COST).getNumeroDouble();
    }

    protected double getMoreCost(HttpServletRequest req) {
        return this.getParm(Cart.P_MORE_COST).getNumeroDouble();
    }

    /**
     * Estraggo sempre l'id_gara dalla richiesta, indipendentemente dall'utente loggato
     */
    protected long getId_gara(HttpServletRequest req) {
        return getRequestLongParameter(req, "id_gara");
    }

    @Override
    protected void callJsp(HttpServletRequest req, HttpServletResponse res) {
        
        super.callJsp(req, res);
               
    }

    @Override
    protected void fillComboAfterDetail(DBAdapter dbBean, HttpServletRequest req, HttpServletResponse res) {
    }

    @Override
    protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
    }

    @Override
    protected DBAdapter getBean(HttpServletRequest req) {
        return null;

    }

    @Override
    protected CRAdapter getBeanCR(HttpServletRequest req) {
        return null;
    }

}

/*
 * Stores in a request attribute the children of one TipoGara. The bean is given id_tipoGaraPadre
 * as its own id, and the list from findFigli(0, 0, true) is stored under getNomelista().
 */
package it.quamezo.pg.taglib;

import it.quamezo.pg.TipoGara;
import it.quamezo.taglib.AbstractFillListTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class CaricaTipoGaraTag extends AbstractFillListTag{

    /**
     * id_tipoGaraPadre - valore in input
     */
    private long id_tipoGaraPadre;
    
    public int doStartTag() throws JspException {
        try{
            HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
            TipoGara bean = new TipoGara(getApFull());
            // Only the id is set; no record is loaded before findFigli is called.
            bean.setId_tipoGara(getId_tipoGaraPadre());
            req.setAttribute( getNomelista() , bean.findFigli(0,0, true ));        
            return TagSupport.SKIP_BODY;
        }catch(Exception e){
            e.printStackTrace();
            // The error is logged and rethrown with the attribute name, so a failed lookup stops
            // the page rather than leaving the list missing.
            throw new JspException("Errore per lista " + getNomelista() + ": "+e.getMessage());
        }
    }

    public long getId_tipoGaraPadre() {
        return id_tipoGaraPadre;
    }

    public void setId_tipoGaraPadre(long id_tipoPadre) {
        this.id_tipoGaraPadre = id_tipoPadre;
    }
    
    
}

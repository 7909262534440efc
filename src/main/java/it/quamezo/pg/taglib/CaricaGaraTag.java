/*
 * Builds a list of Gara records filtered by a type id and stores it in a request attribute for the
 * page to read. A FotoCR criteria object carries id_tipoGara into Gara.findWebByCR, and the result
 * is stored under the name from getNomelista.
 */
package it.quamezo.pg.taglib;

import it.quamezo.pg.FotoCR;
import it.quamezo.pg.Gara;
import it.quamezo.taglib.AbstractFillListTag;
import it.quamezo.util.Vectumerator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class CaricaGaraTag extends AbstractFillListTag{

    /**
     * id_tipoGara - valore in input
     */
    private long id_tipoGara;
    
    public int doStartTag() throws JspException {
        try{
            HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
            Gara bean = new Gara(getApFull());
            FotoCR CR = new FotoCR(getApFull());
            CR.setId_tipoGara(getId_tipoGara());
            Vectumerator vec = bean.findWebByCR(CR, 1, 4);
            req.setAttribute( getNomelista() , vec );        
            // The tag only sets the attribute, so its body is never evaluated.
            return TagSupport.SKIP_BODY;
        }catch(Exception e){
            e.printStackTrace();
            // The stack trace is printed, then the error is rethrown with the list name in the
            // message, so the page fails instead of rendering with the attribute unset.
            throw new JspException("Errore per lista " + getNomelista() + ": "+e.getMessage());
        }
    }

    public long getId_tipoGara() {
        return id_tipoGara;
    }

    public void setId_tipoGara(long id_tipoGara) {
        this.id_tipoGara = id_tipoGara;
    }
    
    
}

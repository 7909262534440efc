/*
 * Iterates over the child TipoGara rows of a parent and exposes each row with a non-empty
 * description to the tag body. doStartTag loads the list into theList, publishes it as the request
 * attribute "listaTipi" and sets the first usable row. doAfterBody then continues from the same
 * cursor for each further row. Because that cursor is shared, doStartTag must run before
 * doAfterBody. The buffered body is written out once, after the last row.
 */
package it.quamezo.pg.taglib;

import it.quamezo.pg.TipoGara;
import it.quamezo.pg.TipoGaraCR;
import it.quamezo.taglib.AbstractDbTag;
import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class WhileTipoGaraTag extends AbstractDbTag{

    private Vectumerator<TipoGara> theList;
    private String rowbeanname; 
    private String lang;
    private long id_tipoPadre;
    private long id_tipoPadreSelected;
    private long flgWww;
    
    public void doInitBody(){
    }

    public int doStartTag(){
    	try {
    	    // The list is built only when no parent is given (0) or the parent matches the
    	    // selected one. For example, parent 5 with selected 5 loads record 5 and lists its
    	    // children, while parent 5 with selected 7 skips the body.
    	    if (getId_tipoPadre() == 0 || getId_tipoPadre()==getId_tipoPadreSelected() ){
        		TipoGara bean = new TipoGara(getApFull());
        		if (getId_tipoPadre() != 0) {
        		    bean.findByPrimaryKey(getId_tipoPadre());
        		}
        		TipoGaraCR CR = new TipoGaraCR();
        		CR.setFlgNascondi(0);
                theList = bean.findFigli(CR, 0, 0,false);
    	    }else{
    	        return SKIP_BODY;
    	    }
            
    	} catch(Exception e) {
    		e.printStackTrace();
            // A failed lookup is printed and replaced by a new Vectumerator instead of stopping
            // the tag.
            theList = new Vectumerator<TipoGara>();
    	}
    	
    	if(theList == null) {
    		return SKIP_BODY;
    	}
    	
    	pageContext.getRequest().setAttribute("listaTipi", theList);
    	// Resets the cursor that this loop and doAfterBody advance in turn. Rows whose description
    	// is an empty string are passed over.
    	theList.moveFirst();
    	boolean flgOk = false;
    	TipoGara row = null;
    	while(theList.hasMoreElements()) {
    	    row = theList.nextElement(); 
    	    if(!row.getDescrizione().equals("")) {
    	        flgOk = true;
    	        break;
    	    }
    	}
    	if(flgOk) {
            pageContext.setAttribute(getRowbeanname(), row);
            // EVAL_BODY_AGAIN evaluates the body for this first row. If no row qualifies,
            // SKIP_BODY is returned and the attribute is left unset.
            return EVAL_BODY_AGAIN;
        }
    	return SKIP_BODY;
    }

    public int doAfterBody() throws JspException{
        try{
        	boolean flgOk = false;
        	TipoGara row = null;
        	while(theList.hasMoreElements()) {
        	    row = theList.nextElement(); 
        	    if(!row.getDescrizione().equals("")) {
        	        flgOk = true;
        	        break;
        	    }
        	}
        	if(flgOk) {
        	    pageContext.setAttribute(getRowbeanname(), row);
                return EVAL_BODY_AGAIN;
        	}

        	// Reached only when no row remains. The output of every iteration is written to the
        	// enclosing writer in one step.
        	bodyContent.writeOut(bodyContent.getEnclosingWriter());
            return SKIP_BODY;
        }catch (IOException ioexception){
            throw new JspException(ioexception.getMessage());
        }
        catch(Exception exception){
            throw new JspException(exception.getMessage());
        }
    }

    public String getRowbeanname() {
        // The default "rowBean" matches WhileTipoGaraTagExtraInfo, so the page attribute and the
        // scripting variable share one name.
        return rowbeanname == null ? "rowBean" : rowbeanname;
    }

    public void setRowbeanname(String s) {
        rowbeanname = s;
    }
 
    public long getId_tipoPadreSelected() {
        return id_tipoPadreSelected;
    }
    
    public void setId_tipoPadreSelected(long id_tipoPadreSelected) {
        this.id_tipoPadreSelected = id_tipoPadreSelected;
    }
    
    public String getLang() {
        return lang == null ? "" : lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
    
    public long getId_tipoPadre() {
        return id_tipoPadre;
    }
    
    public void setId_tipoPadre(long id_tipoPadre) {
        this.id_tipoPadre = id_tipoPadre;
    }
    
    public long getFlgWww() {
        return flgWww;
    }
    
    public void setFlgWww(long flgWww) {
        this.flgWww = flgWww;
    }
}

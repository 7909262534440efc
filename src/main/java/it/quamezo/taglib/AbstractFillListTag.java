package it.quamezo.taglib;

import it.quamezo.db.ApplParmFull;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tag that puts a list in the request under the name "nomelista".
 */
public abstract class AbstractFillListTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private String nomelista;

	public String getNomelista() {
		// Without the attribute, or when it is set to null, the list goes under "lista".
		return nomelista == null ? "lista" : nomelista;
	}

	public void setNomelista(String nomelista) {
		this.nomelista = nomelista;
	}

	protected ApplParmFull getApFull() {
		return ApplParmFull.getInstance(pageContext.getServletContext());
	}
}

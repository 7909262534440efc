package it.quamezo.taglib;

import it.quamezo.db.ApplParmFull;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * A tag with a body that reads the site's database.
 */
public abstract class AbstractDbTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;

	protected ApplParmFull getApFull() {
		// Uses pageContext, so it works only while the tag is running in a page.
		return ApplParmFull.getInstance(pageContext.getServletContext());
	}
}

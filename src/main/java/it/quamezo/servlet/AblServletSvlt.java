package it.quamezo.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the site's pages: a command that is none of the standard ones goes to otherCommands,
 * which searches unless the servlet says otherwise.
 */
public abstract class AblServletSvlt extends AblBaseSvlt {

	private static final long serialVersionUID = 1L;

	/**
	 * Every command that is not a standard one arrives here; subclasses change the behaviour by
	 * overriding otherCommands, not this.
	 */
	protected void doOtherCommands(HttpServletRequest req, HttpServletResponse res) {
		otherCommands(req, res);
	}

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		search(req, res);
	}
}

/*
 * Renders the index page: any other command forces the relative index.jsp and shows it through
 * showBean.
 */
package it.quamezo.pg.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IndexSvlt extends _PgPageSvlt {

	@Override
	protected void otherCommands(HttpServletRequest req,
			HttpServletResponse res) {
		forceJspPageRelative("index.jsp", req);
		showBean(req, res);
	}

}

/*
 * Serves the reduced-size photo: the default search and any other command both run _fileTnAdmin,
 * and the profile check always passes.
 */
package it.quamezo.pg.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetFileTnAdminSvlt extends GetFileTnSvlt {

	@Override
	protected void otherCommands(HttpServletRequest req,
			HttpServletResponse res) {
		_fileTnAdmin(req,res);
	}

	@Override
	protected void search(HttpServletRequest req, HttpServletResponse res) {
		_fileTnAdmin(req,res);
	}

	@Override
	protected boolean checkLoginProfile(HttpServletRequest req) {
		return true;
	}

}

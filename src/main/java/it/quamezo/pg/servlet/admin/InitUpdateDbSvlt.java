/*
 * Overrides the base init/update servlet's hooks with project tag "cli-rus", database version 9
 * and sub-version "250611", and returns false from shouldInitCore.
 */
package it.quamezo.pg.servlet.admin;

public class InitUpdateDbSvlt extends it.quamezo.servlet.InitUpdateDbSvlt {

	private static final long serialVersionUID = 2009631091908732636L;	

	@Override
	protected String getProjectVersionTag() {
		return "cli-rus";
	}

	@Override
	protected long getDatabaseVersionNumber() {
		return 9L;
	}
	
	@Override
	protected String getSubVersionNumber() {
	  return "250611";
	}	

	protected boolean shouldInitCore(){
		return false;
	}
	
}

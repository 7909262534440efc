/*
 * Abstract servlet that puts the lists the user pages need into request attributes. After a search
 * it sets the profiles and message templates. After a record is opened it sets the same two lists,
 * plus the accesses granted to that user.
 */
package it.quamezo.anag.servlet;

import it.quamezo.common.UserAccess;
import it.quamezo.common.UserProfile;
import it.quamezo.common.Users;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.newsletter.TemplateMsg;
import it.quamezo.servlet.AblServletSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The administration of the users: list (usersCR.jsp), record (users.jsp) with its grants; the
 * profiles and message templates the pages choose from.
 */
public abstract class UsersSvlt extends AblServletSvlt {

	private static final long serialVersionUID = 1L;

	protected void fillComboAfterDetail(DBAdapter bean, HttpServletRequest req, HttpServletResponse res) {
		fillComboAfterSearch(null, req, res);
		// The cast requires bean to be a common Users; any other DBAdapter raises
		// ClassCastException here.
		req.setAttribute("listaAccessi", new UserAccess(getApFull(req)).findByUser(((Users) bean).getId_users()));
	}

	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
		req.setAttribute("listaProfili", new UserProfile(getApFull(req)).findAll());
		req.setAttribute("listaTemplateMsg", new TemplateMsg(getApFull(req)).findAll());
	}
}

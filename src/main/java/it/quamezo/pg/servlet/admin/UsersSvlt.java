/*
 * Admin servlet for user records, which swaps the pg Users bean into the inherited anag user
 * screens. Searches use UsersCR criteria that carry the logged-in user's profile policy. addRows
 * applies a sub-action to the user named by id_users: granting or revoking a UserAccess filled
 * from the request, or resetting the photo log, then shows the detail again. The renewal actions
 * load the same user and call rinnovaAnno and sendRinnovoMailMessage with the same pair of values.
 * Then they report the result and return to the list (the CR variants) or to the detail.
 * _creaCodaMsg queues a template message for matching mailing-list users.
 */
package it.quamezo.pg.servlet.admin;

import it.quamezo.common.UserAccess;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.newsletter.CodaMessaggi;
import it.quamezo.newsletter.TemplateMsg;
import it.quamezo.pg.Users;
import it.quamezo.pg.UsersCR;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Vectumerator;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/admin/config/Users.abl" })
public class UsersSvlt extends it.quamezo.anag.servlet.UsersSvlt {

	protected void fillComboAfterDetail(DBAdapter bean,
			HttpServletRequest req, HttpServletResponse res) {
		super.fillComboAfterDetail(bean, req, res);
	}

	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req,
			HttpServletResponse res) {
		super.fillComboAfterSearch(CR, req, res);
	}

	
	protected DBAdapter getBean(HttpServletRequest req) {
		return new Users(getApFull(req));
	}

	protected CRAdapter getBeanCR(HttpServletRequest req) {
		UsersCR CR = new UsersCR();
		// The criteria take the policy from the logged-in user's profile.
		CR.setPolicy(getLoginUser(req).getUserProfile().getPolicy());
		return CR;
	}

	protected void prepareNewRecord(HttpServletRequest req,
			HttpServletResponse res) {
		super.prepareNewRecord(req, res);
	}
	
	
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
		long l_id = 0;
		// rp starts as success with an empty message and stays so when act matches none of the
		// three branches.
		ResParm rp = new ResParm(true, "");
		// 0) l'utente che sto aggiornando
		l_id = getRequestLongParameter(req, "id_users");
		Users bean = new Users(getApFull(req));
		try {
		// The lookup sits inside the try, so a failure here also ends in SAVE_FAIL and the detail
		// page.
		bean.findByPrimaryKey(l_id);
		
		// 1) ci sono stato record da cancellare/inserire ?
		if (getAct(req).equals("addAccess")) {
			UserAccess up = new UserAccess(getApFull(req));
			// fillObject copies the request parameters into the access record, which identifies
			// the permission to add.
			fillObject(req, up);
			rp = bean.addAccess(up);
			sendMessage(req, rp.getMsg());
			showBean(req, res);
		} else if (getAct(req).equals("delAccess")) {
			UserAccess up = new UserAccess(getApFull(req));
			fillObject(req, up);
			rp = bean.delAccess(up);
			// Success shows the localised SAVE_OK text plus a suffix; failure shows the bean's own
			// message.
			sendMessage(req, rp.getStatus() ? AbMessages.getMessage(getLocale(req), "SAVE_OK") + ": Permesso Cancellato" : rp.getMsg());
			showBean(req, res);
		} else if (getAct(req).equals("delLog")) {
			rp = bean.azzeraFotoPrelevate();
			// The DELETE_OK message is sent whatever status azzeraFotoPrelevate returns.
			sendMessage(req, AbMessages.getMessage(getLocale(req), "DELETE_OK") + ": LogFoto Cancellati");
			showBean(req, res);
		}

		} catch (Exception e) {
			// Any exception forces SAVE_FAIL and re-shows the user detail.
			forceMessage(req, AbMessages.getMessage(getLocale(req), "SAVE_FAIL"));
			showBean(req, res);
		}

	}
	
	// rinnovo
	public void _rinnovaAnnoCR(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		// 1) aggiorna i dati
		Users bean = new Users(apFull);
		long l_id = getRequestLongParameter(req, "id_users");
		bean.findByPrimaryKey(l_id);
		ResParm rp = bean.rinnovaAnno(1000L,1);
		// The mail result is appended, so one message reports both the renewal and the mail step.
		rp.append(bean.sendRinnovoMailMessage(1000L,1));
		sendMessage(req, rp.getMsg());
		search(req, res);
	}	

	// List-returning twin of _rinnovaAnno3, with the pair 3000L, 3.
	public void _rinnovaAnno3CR(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		// 1) aggiorna i dati
		Users bean = new Users(apFull);
		long l_id = getRequestLongParameter(req, "id_users");
		bean.findByPrimaryKey(l_id);
		ResParm rp = bean.rinnovaAnno(3000L,3);
		rp.append(bean.sendRinnovoMailMessage(3000L,3));
		sendMessage(req, rp.getMsg());
		search(req, res);
	}	

	// The same value pair goes to both calls, so the renewal and its mail agree.
	public void _rinnovaAnno(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		// 1) aggiorna i dati
		Users bean = new Users(apFull);
		long l_id = getRequestLongParameter(req, "id_users");
		bean.findByPrimaryKey(l_id);
		ResParm rp = bean.rinnovaAnno(1000L,1);
		rp.append(bean.sendRinnovoMailMessage(1000L,1));
		sendMessage(req, rp.getMsg());
		showBean(req, res);
	}

	// rinnovo
	public void _rinnova25(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		// 1) aggiorna i dati
		Users bean = new Users(apFull);
		long l_id = getRequestLongParameter(req, "id_users");
		bean.findByPrimaryKey(l_id);
		ResParm rp = bean.rinnovaAnno(25L,1);
		rp.append(bean.sendRinnovoMailMessage(25L,1));
		sendMessage(req, rp.getMsg());
		showBean(req, res);
	}
	
	
	public void _creaCodaMsg(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		Users bean = new Users(apFull);
		UsersCR CR = new UsersCR(apFull);
		// The criteria come from the request so the queue follows the current search filters.
		fillObject(req, CR);
		// Set after fillObject, so only users with flgMl 1 are queued, whatever the request sent.
		CR.setFlgMl(1L);
		Vectumerator<Users> vec = bean.findByCR(CR, 0,0);
		long l_id_templateMsg = getRequestLongParameter(req, "id_templateMsg");
		TemplateMsg ts = new TemplateMsg(apFull);
		ts.findByPrimaryKey(l_id_templateMsg);
		CodaMessaggi cm = new CodaMessaggi(apFull);
		int num = 0;
		while(vec.hasMoreElements()){
			Users row = vec.nextElement();
			ResParm rp = cm.addCodaMessaggioByTemplate(row.getEMail(), ts);
			// Only successful enqueues are counted: 10 matches with 2 failures report 8 addresses.
			if (rp.getStatus()) num++;
		}
		sendMessage(req, "Creata coda messaggi con " + num + " indirizzi email.");
		search(req, res);
	}

	
	// Detail-returning twin of _rinnovaAnno3CR, with the pair 3000L, 3.
	public void _rinnovaAnno3(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		// 1) aggiorna i dati
		Users bean = new Users(apFull);
		long l_id = getRequestLongParameter(req, "id_users");
		bean.findByPrimaryKey(l_id);
		ResParm rp = bean.rinnovaAnno(3000L,3);
		rp.append(bean.sendRinnovoMailMessage(3000L,3));
		sendMessage(req, rp.getMsg());
		showBean(req, res);
	}
	
	
}

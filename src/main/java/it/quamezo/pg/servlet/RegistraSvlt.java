/*
 * Handles user self-registration in a servlet that needs no login, with an empty command
 * defaulting to "ni". sqlActions fills a Users bean from the request and runs duplicate and format
 * checks. If any check fails it re-renders registra.jsp with a message. Otherwise it puts request
 * attributes built from application parameters and hands over to the superclass. After the save,
 * newDispathcerAfterShowBean reports the outcome and sends a confirmation mail.
 */
package it.quamezo.pg.servlet;

import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.pg.Users;
import it.quamezo.pg.UsersCR;
import it.quamezo.util.CodiceFiscale;

import java.sql.Date;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegistraSvlt extends PgSvlt {
	private static final String	PARM_REG_VLD		= "REG_VLD";		//parametro a zero 0='non said convalida se self-registration' 1='convalida se self-registration'

	public RegistraSvlt() {
		super();
	}

	@Override
    protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}

    protected String getBeanPageName(HttpServletRequest req) {
		return "registra";
	}
	
	@Override
	protected String getCmd(HttpServletRequest req) {
		// The superclass command is read twice: once to test for empty and once to return it.
		if(super.getCmd(req).isEmpty()) {
			return "ni";  //new insert
		}
		return super.getCmd(req);
	}

	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
	}

    protected DBAdapter getBean(HttpServletRequest req) {
		return new Users(getApFull());
	}

	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new UsersCR(getApFull());
	}

	protected String newDispathcerAfterShowBean(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res) {
		Users bean = (Users)beanA;
		String msg;
		// Only a DB state of 1 counts as success; on failure the JSP page is left as it was and
		// only the error message is forced.
		if (bean.getDBState() == 1) {
			msg = "Salvataggio effettuato";
			// A failed confirmation mail does not undo the save; it only changes the message text.
			if(!mailConfermaCambiamentoDati(req, bean)){
				msg = msg+" Attenzione!! Impossibile mandare email di conferma.";
			}else{
				msg = msg+" Inviata mail di conferma.";
			}
			setJspPageRelative("registraOk.jsp", req);
		} else {
			msg = "ERRORE!. Non \u00e8 stato possibile salvare. Contattare l'amministratore o immettere login diverso";
		}
		forceMessage(req, msg);
		return "";
	}

	private boolean mailConfermaCambiamentoDati(HttpServletRequest req, Users beanU) {
		ResParm rp = beanU.sendUserDataMailMessage();
		return (rp.getStatus()); // ritorna true se tutto ok
	}
	
	
	protected String getRegistrazioneMailMessage(){
		return getParm("MAIL_REG").getTesto();
	}
	
	@Override
    protected void sqlActions(HttpServletRequest req, HttpServletResponse res) {
		Users bean = new Users(getApFull());
		fillObject(req, bean);
		String msg = "Impossibile Registrare un nuovo utente:";
		// Checks run in order and the first failing one decides the message. No failing branch
		// reaches super.sqlActions, so nothing is saved.
		if(bean.isLogonDuplicated()){
			msg = msg+" Login gi\u00e0 presente in archivio";
			forceMessage(req, msg);
			setJspPageRelative("registra.jsp", req);
			req.setAttribute("bean", bean);
			callJsp(req, res);
		}else if(bean.isEmailDuplicated()){
			msg = msg+" Email gi\u00e0 presente in archivio";
			forceMessage(req, msg);
			setJspPageRelative("registra.jsp", req);
			req.setAttribute("bean", bean);
			callJsp(req, res);
		}else if(bean.isCodFiscDuplicated(bean.getCodFisc())){
			msg = msg+" Codice Fiscale gi\u00e0 presente in archivio";
			forceMessage(req, msg);
			setJspPageRelative("registra.jsp", req);
			req.setAttribute("bean", bean);
			callJsp(req, res);
		}else if(!bean.getCodFisc().isEmpty() && !CodiceFiscale.controlloFormale(bean.getCodFisc())){
			msg = msg+" Il codice fiscale non \u00e8 valido:";
			forceMessage(req, msg);
			setJspPageRelative("registra.jsp", req);
			req.setAttribute("bean", bean);
			callJsp(req, res);		
		}else{
			// Only a value of exactly 1 gives "S"; 0 or any other value gives "N".
			if (getParm(RegistraSvlt.PARM_REG_VLD).getNumeroInt()==1){
				req.setAttribute("flgValido", "S");
			}else{
				req.setAttribute("flgValido", "N");
			}
			// Adds the day count to today, e.g. 30 gives a date 30 days ahead formatted by
			// getDataFormat. A value of zero or less leaves dataScadenza unset.
			if (getParm("GG_VALIDITA").getNumeroInt()>0){
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_YEAR, (int)getParm("GG_VALIDITA").getNumeroInt());
				req.setAttribute("dataScadenza", getDataFormat().format(new Date(cal.getTimeInMillis())));
			}
			if(getParm("N_FOTO_MAX").getNumeroInt()>0){
				// The test uses the int value but the attribute is written from the long value.
				req.setAttribute("nFotoMax", String.valueOf(getParm("N_FOTO_MAX").getNumeroLong()));
			}
			req.setAttribute("flgMiniature", "1");
			// The attributes above are set first so they are already on the request when the
			// superclass runs.
			super.sqlActions(req, res);
		}
	}

	@Override
	protected it.quamezo.common.Users getUser() {
		return new Users(getApFull());
	}

	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
	}

	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
	}

	protected void fillComboAfterDetail(DBAdapter bean, HttpServletRequest req, HttpServletResponse res) {
	}

	
}

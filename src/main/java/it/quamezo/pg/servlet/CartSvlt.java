/*
 * Extends the site's cart servlet with a social-login flow. socialLogin looks for a user by social
 * id, then by email. A valid existing user gets the social id stored and is placed in the session.
 * When no user is found, a customer record and then a user are created with defaults taken from
 * application parameters. Every exit, including an exception, forwards to the page returned by
 * getCal. The Google and Facebook sign-in overrides only call the parent.
 */
package it.quamezo.pg.servlet;

import it.quamezo.anag.Clifor;
import it.quamezo.anag.Postazione;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ResParm;
import it.quamezo.pg.Users;

import java.net.InetAddress;
import java.sql.Date;
import java.util.Calendar;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CartSvlt extends it.quamezo.www.servlet.CartSvlt {
	/**
	 * Login tramite social: aggancia l'utente esistente o ne registra uno nuovo
	 * @param req
	 * @param res
	 */
	protected void socialLogin(HttpServletRequest req, HttpServletResponse res, long l_socialType, String l_socialId, String socialEmail, String l_nome , String l_cognome) {
		ApplParmFull apFull = getApFull(req);
		ResParm rp = new ResParm(true);
		RequestDispatcher rd;

		// The target page is read once at the start, so the success, failure and exception paths
		// all forward to the same page.
		String jspPage = getCal(req);

		try {
			Users utente = new Users(apFull);
			// Lookup order is social id first; if that finds nothing (id 0), the email is tried.
			// An existing account can therefore be linked to a new social identity.
			utente.findUsersBySocialId(l_socialId, l_socialType);
			if (utente.getId_users() == 0)
				utente.findUsersByEmail(socialEmail); // tento l'aggancio con l'email

			if (utente.getId_users() > 0) {
				// Only users flagged "S" are logged in. For any other flag rp stays at its initial
				// true, so the request is forwarded without the logon attributes being set.
				if (utente.getFlgValido().equals("S")) {
					boolean saveUtente = false;
					// The user is saved only when the stored social id is empty or differs, so a
					// repeat login with the same id writes nothing.
					if (utente.getSocialId().isEmpty() || !utente.getSocialId().equals(l_socialId)) {
						utente.setSocialId(l_socialId);
						utente.setFlgSocialIdType(l_socialType);
						saveUtente = true;
					}
					if (saveUtente) {
						rp = utente.save();
					}

					HttpSession session = req.getSession();
					handleDebug("Ok. Recording loginuser_id in the session.");
					session.setAttribute("loginUser_id", new Long(utente.getId_users()));

					// inserisco l'oggetto postazione se il Login è avvenuto da un PC censito
					String ip = req.getRemoteHost();
					// getByAddress builds an InetAddress from the raw bytes with no hostname
					// attached, so the later getHostName calls do a reverse lookup instead of
					// echoing the remote host string.
					InetAddress ia = InetAddress.getByName(ip);			
					byte[] ipBytes = ia.getAddress();
					ia = InetAddress.getByAddress(ipBytes);	
					Postazione pos = new Postazione(getApFull(req));
					if (!ia.getHostName().isEmpty())
						pos.findByHostname(ia.getHostName());
					// DBState 1 is taken as "found". The hostname match is tried first, and the IP
					// match is used only if the hostname lookup failed.
					if (pos.getDBState() != 1) 
						pos.findByIp(ip); // poi per indirizzo IP
					if (pos.getDBState() == 1) 
						utente.setId_postazione(pos.getId_postazione());

					System.out.println("socialLoginByEmail: LOGIN EFFETTUATO: user:"+utente.getLogin()+" ip:"+ip+" HOSTNAME:"+ia.getHostName()+" Postazione: "+utente.getPostazione().getDescrizione());

					utente.setCurrentIp(ip);
					session.setAttribute("utenteLogon", utente);

					req.setAttribute("logon", "logonOk");
					rp.setStatus(true);
				}
			}
			else {
				utente.setNome(l_nome);
				utente.setCognome(l_cognome);
				utente.setLogin(socialEmail);
				utente.setEMail(socialEmail);
				utente.setFlgValido("S");
				// A new user gets the web profile id, is marked valid, and uses the social email
				// as both login and email.
				utente.setId_userProfile(utente.getIdUserProfileWww());
				utente.setSocialId(l_socialId);
				utente.setFlgSocialIdType(l_socialType);
				// Imposto i valori dei parametri applicativi
				if (getParm("GG_VALIDITA").getNumeroInt() > 0) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_YEAR, getParm("GG_VALIDITA").getNumeroInt());
					utente.setDataScadenza(new Date(cal.getTimeInMillis()));
				}
				if (getParm("N_FOTO_MAX").getNumeroInt() > 0) {
					utente.setNFotoMax(getParm("N_FOTO_MAX").getNumeroLong());
				}

				// Registro cliente
				Clifor cliente = utente.getClifor();
				cliente.setNome(l_nome);
				cliente.setCognome(l_cognome);
				cliente.setEMail(socialEmail);

				cliente.setFlgAzienda(0L);
				cliente.setFlgTipo("C");

				// The customer is saved first because the user needs its id. The user's save
				// result is appended to rp, so a failure in either save makes the status false.
				rp = cliente.save();
				if (rp.getStatus()) {
					utente.setId_clifor(cliente.getId_clifor());
					rp.append(utente.save());
				}
				if (!rp.getStatus()) {
					sendMessage( req, "Impossibile salvare: "+rp.getMsg());
					rp.setStatus(false);
					rp.setMsg("Impossibile salvare: "+rp.getMsg());
				}

				if (rp.getStatus()) {
					HttpSession session = req.getSession();
					session.setAttribute("loginUser_id", new Long(utente.getId_users()));
					session.setAttribute("utenteLogon", utente);
					req.setAttribute("logon", "logonOk");
				}
			}

			// Both branches forward to the same page; the failure branch first passes rp's message
			// to sendMessage.
			if (rp.getStatus()) {
				setJspPageRelative(jspPage, req);
				rd = getServletContext().getRequestDispatcher(getJspPage(req));
				try {
					rd.forward(req, res);
				} catch (Exception e) {
					handleDebug(e);
				}
			}
			else {
				sendMessage( req, rp.getMsg());
				setJspPageRelative(jspPage, req);
				rd = getServletContext().getRequestDispatcher(getJspPage(req));
				try {
					rd.forward(req, res);
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
			// Any exception becomes a user message, and the request still forwards to the original
			// page.
			e.printStackTrace();
			sendMessage( req, e.getMessage());
			setJspPageRelative(jspPage, req);
			rd = getServletContext().getRequestDispatcher(getJspPage(req));
			try {
				rd.forward(req, res);
			} catch (Exception e2) {
			}
		}
	}
	@Override
	public void _googleSignIn(HttpServletRequest req, HttpServletResponse res) {
		super._googleSignIn(req, res);
	}

	@Override
	public void _facebookSignIn(HttpServletRequest req, HttpServletResponse res) {
		super._facebookSignIn(req, res);
	}
}

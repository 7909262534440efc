/*
 * Extends the base logon servlet with site-specific steps. After a successful name check it loads
 * the Users bean and the customer's document rows onto the request. On each profile check it
 * rejects accounts that are disabled, expired or over their photo limit. After login it redirects
 * to the page passed in "thePage", and the "googleSignIn" command signs a user in from a Google ID
 * token, matching or creating a local user and customer. Login state lives in the session
 * attributes "loginUser_id", "utenteLogon" and "user", which these methods set and clear.
 */
package it.quamezo.pg.servlet;

import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import it.quamezo.anag.Clifor;
import it.quamezo.cc.Attivita;
import it.quamezo.common.Postazione;
import it.quamezo.contab.RigaDocumento;
import it.quamezo.contab.RigaDocumentoCR;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.pg.Users;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.Date;
import java.util.Calendar;
import java.util.Collections;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Logon2Svlt extends it.quamezo.servlet.LogonSvlt {

	public Logon2Svlt() {
		super();
	}


	/**
	 * If the inherited check returns LOGIN_OK, loads the Users row for the logged-in id and stores
	 * it as "user" in both the session and the request. When that user is linked to a customer
	 * (id_clifor above zero), the customer's document rows are also put on the request as
	 * "listRD". Any other result is returned unchanged.
	 */
	protected long checkLoginName(HttpServletRequest req, HttpServletResponse res) {

		long result = super.checkLoginName(req, res);

		ApplParmFull apFUll = this.getApFull(req);
		if (result == LOGIN_OK) {
			Users user = new Users(apFUll);
			user.findByPrimaryKey(this.getLoginUserId(req));
			req.getSession().setAttribute("user", user);
			req.setAttribute("user", user);
			
			if (user.getId_clifor() > 0) {
				RigaDocumento rd = new RigaDocumento(apFUll);
				RigaDocumentoCR rdCR = new RigaDocumentoCR(apFUll);
				rdCR.setId_clifor(user.getId_clifor());
				req.setAttribute("listRD", rd.findByCR(rdCR, 0, 0));
			}
		}

		return result;

	}

	/**
	 * Runs three checks in order and stops at the first that fails: flag "N", an expiry date
	 * already passed, or more photos viewed than allowed. Each failure forces the login page, sets
	 * a message, removes "loginUser_id" and "utenteLogon" and returns false. The last two failures
	 * also send the bean's notice first. Any exception, including a missing flag, also returns
	 * false.
	 */
	protected boolean checkLoginProfile(HttpServletRequest req) {

		try {

			String msg = "";
			Users bean = (Users) this.getLoginUser(req);
			if (bean == null) {
				this.forceJspPage(this.getLoginPage(null, null), req);
				return false;
			}

			if (bean.getFlgValido().equals("N")) {
				this.forceJspPage(this.getLoginPage(null, null), req);
				req.getSession().removeAttribute("loginUser_id");
				req.getSession().removeAttribute("utenteLogon");
				this.forceMessage(req,
						"Utente non valido. Contattare l'amministratore del sito.");
				return false;

			} else if ((bean.getDataScadenza() != null)
					&& (DBAdapter.getDateDiff(DBAdapter.getToday(),
							bean.getDataScadenza()) < 0)) {
				// Reached only when an expiry date is set and the day difference from today to it
				// is negative.
				this.forceMessage(req,
						"Utente non valido. Utente scaduto.");
				this.forceJspPage(this.getLoginPage(null, null), req);
				bean.sendNoMorePictureMessageScad();
				req.getSession().removeAttribute("loginUser_id");
				req.getSession().removeAttribute("utenteLogon");
				return false;
			} else if ((bean.getNFotoMax() > 0)
					&& (bean.getNFotoVisual() > bean.getNFotoMax())) {
				// A maximum of zero or less turns this check off; with a maximum of 100, login
				// fails only from 101 views on.
				this.forceMessage(req,
						"Utente non valido. Numero massimo di foto visualizzate raggiunto.");
				this.forceJspPage(this.getLoginPage(null, null), req);
				bean.sendNoMorePictureMessageNumber();
				req.getSession().removeAttribute("loginUser_id");
				req.getSession().removeAttribute("utenteLogon");
				return false;
			}

		} catch (Exception e) {
			this.handleDebug(e);
			return false;
		}

		return true;
	}

	/**
	 * A logged-in user with a "thePage" parameter is sent to that URL's path, so the redirect
	 * stays on this host; anything else gets the default page.
	 */
	protected String getLoginPage(HttpServletRequest req,
			HttpServletResponse res) {

		if ((getLoginUserId(req) > 0)
				&& (!getRequestParameter(req, "thePage").isEmpty())) {
			String thePage = getRequestParameter(req, "thePage");
			int idx = thePage.indexOf("/", 8);
			if (idx >= 0) return thePage.substring(idx);
		}
		return "/documentoCR.jsp";
	}

	/**
	 * Gives the base class a Users bean bound to this request's application parameters.
	 */
	protected it.quamezo.common.Users getUser(HttpServletRequest req) {
		return new Users(this.getApFull(req));
	}

	protected boolean useControlCodeAccess() {
		return true;
	}

	/**
	 * Drops the "user" bean stored by checkLoginName before the inherited logoff runs.
	 */
	protected void logOff(HttpServletRequest req, HttpServletResponse res) {
		req.getSession().removeAttribute("user");

		super.logOff(req, res);
	}

	/**
	 * Clears all three login attributes and forwards to index.jsp; a failed forward is only
	 * logged.
	 */
	public void _logout(HttpServletRequest req, HttpServletResponse res) {

		try {
			req.getSession().removeAttribute("utenteLogon");
			req.getSession().removeAttribute("loginUser_id");
			req.getSession().removeAttribute("user");

			this.setJspPageRelative("index.jsp", req);
			try {
				RequestDispatcher rd = getServletContext()
						.getRequestDispatcher(this.getJspPage(req));
				rd.forward(req, res);
			} catch (Exception ese) {
				this.handleDebug(ese);
			}

		} catch (Exception e) {
			this.handleDebug(e);
			this.sendMessage(req, e.getMessage());
		}

	}
	
	/**
	 * Handles "logout" and "googleSignIn" here and passes any other command to the base class.
	 */
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		if (getCmd(req).equals("logout")) {
			this._logout(req, res);
		} else if (getCmd(req).equals(
				"googleSignIn")) {
			this._googleSignIn(req, res);
		} else {
			super.otherCommands(req, res);
		}
	
	}
	
	/**
	 * The audience passed to the verifier is the client id from the default Attivita, so only
	 * tokens issued for that client are accepted.
	 */
	public void _googleSignIn(HttpServletRequest req, HttpServletResponse res) {
		
	    ApplParmFull apFull = this.getApFull(req);
	    ResParm rp = new ResParm(true);
	    
	    
	    Attivita attivita = Attivita.getDefaultInstance(apFull);
	    
		 GoogleIdTokenVerifier verifier = new GoogleIdTokenVerifier.Builder(new NetHttpTransport(), new GsonFactory())
		      .setAudience(Collections.singletonList(attivita.getPGoogleSigninClientId()))
		      .build();
		
		  String l_g_csrf_token = getRequestParameter(req, "g_csrf_token");
		  String l_credential = getRequestParameter(req, "credential");
		  // The double-submit check compares this cookie with the same-named body parameter.
		  String csrf_token_cookie = this.getCookie(req, "g_csrf_token").getValue();

		  // Each failed check overwrites the message, so the last one wins. With the body token
		  // missing and the cookie set, the message is first "No CSRF token in post body" and is
		  // then replaced by "Failed to verify double submit cookie".
		  if (csrf_token_cookie == null || csrf_token_cookie.isEmpty()) {
		    rp.setStatus(false);
		    rp.setMsg("No CSRF token in Cookie");
		  }
		  if (l_g_csrf_token.isEmpty()) {
		    rp.setStatus(false);
		    rp.setMsg("No CSRF token in post body");
		  }
		  if (!l_g_csrf_token.equals(csrf_token_cookie)) {
		    rp.setStatus(false);
		    rp.setMsg("Failed to verify double submit cookie");
		  }
		  if (l_credential.isEmpty()) {
			    rp.setStatus(false);
			    rp.setMsg("Failed to get credentials");
			  }
		  
		  if (rp.getStatus()) {
			  try {
				    // verify returns null for a token that does not pass, which is handled below.
				    GoogleIdToken idToken = verifier.verify(l_credential);
				    if (idToken != null) {
				      GoogleIdToken.Payload payload = idToken.getPayload();

				      String userId = payload.getSubject();
				      
				      
				      
				      String email = payload.getEmail();
				      boolean emailVerified = Boolean.valueOf(payload.getEmailVerified().booleanValue());
				      String cognome = (String) payload.get("family_name");
				      String nome = (String) payload.get("given_name");
				      
				      // Only a token whose email Google marks as verified leads to a local login.
				      if (emailVerified) {
				    	  // Social type 0 marks a Google account.
				    	  this.socialLogin(req, res, 0, userId, email, nome, cognome);
				      
				      }
				    }
				    else {
				      System.out.println("Invalid ID token.xx");
				      
				    }
				  }
				  catch (Exception e) {
					  e.printStackTrace();
				  }				  			  
		  } else {
			    // On a failed check, the message is shown and the request is forwarded to the page
			    // from getCal; an empty value is replaced by two spaces.
			    String jspPage = getCal(req);
			    if (jspPage.isEmpty()) {
			      jspPage = "  ";
			    }
	            this.sendMessage(req,  rp.getMsg());
	            this.setJspPageRelative(jspPage, req);
	            RequestDispatcher rd = getServletContext()
	                .getRequestDispatcher(this.getJspPage(req));
	            try {
	              rd.forward(req, res);
	            } catch (Exception e) {}  			  
			  }
		
	}
	
	/**
	 * Finds the local user by social id and type, then by email. A valid existing user is linked
	 * and logged in; an unknown one is created with a new customer. The request is then forwarded
	 * to the page from getCal, with a message if the save failed.
	 */
	private void socialLogin(HttpServletRequest req, HttpServletResponse res, long l_socialType, String l_socialId, String l_socialEmail, String l_nome, String l_cognome) {
		
	    ApplParmFull apFull = this.getApFull(req);
	    ResParm rp = new ResParm(true);

	    String jspPage = getCal(req);
	    
	    Users utente;
		try {
			utente = new Users(apFull);
		
			
			utente.findUsersBySocialId(l_socialId, l_socialType);
			if (utente.getId_users() == 0) {
				// The email fallback lets an account that registered by email be matched on its
				// first social login.
				utente.findUsersByEmail(l_socialEmail);
			}

			if (utente.getId_users() > 0) {

				if (utente.getFlgValido().equals("S")) {
					
					boolean saveUtente = false;
					// Stores the social id when none is linked or it differs, and saves only then.
					if (utente.getSocialId().isEmpty() || (!utente.getSocialId().equals(l_socialId))) {
						utente.setSocialId(l_socialId);
						utente.setFlgSocialIdType(l_socialType);
						saveUtente = true;
					}
					
					if (saveUtente) {
						rp = utente.save();
					}
					
					HttpSession session = req.getSession();
					
					handleDebug("Ok. Recording loginuser_id in the session.");
					// These session attributes are the ones that checkLoginProfile and the logout
					// methods clear.
					session.setAttribute("loginUser_id", new Long(utente
							.getId_users()));

					String ip = req.getRemoteHost();
					// Resolves the remote host and turns its bytes back into an address, so that a
					// reverse hostname lookup follows.
					InetAddress ia = InetAddress.getByName(ip);

					byte[] ipBytes = ia.getAddress();
					ia = InetAddress.getByAddress(ipBytes);

					Postazione pos = new Postazione(this.getApFull(req));
					if (!ia.getHostName().isEmpty()) pos.findByHostname(ia.getHostName());
					// If the hostname gives no workstation (state other than 1), it tries again by
					// IP.
					if (pos.getDBState() != 1) pos.findByIp(ip);
					if (pos.getDBState() == 1) {
						utente.setId_postazione(pos
								.getId_postazione());
					}

					System.out.println("socialLoginByEmail: LOGIN EFFETTUATO: user:"
									+ utente.getLogin()
									+ " ip:"
									+ ip
									+ " HOSTNAME:"
									+ ia.getHostName()
									+ " Postazione: "
									+ utente.getPostazione()
											.getDescrizione());
					utente.setCurrentIp(ip);
					session.setAttribute("utenteLogon", utente);
					req.setAttribute("logon", "logonOk");
					rp.setStatus(true);
				}
			} else {
				
					
					// New account: login and email both take the social email, and the account is
					// valid with the web profile.
					utente.setNome(l_nome);
					utente.setCognome(l_cognome);
					utente.setLogin(l_socialEmail);
					utente.setEMail(l_socialEmail);
					utente.setFlgValido("S");
					utente.setId_userProfile(utente.getIdUserProfileWww());
					
					utente.setSocialId(l_socialId);
					utente.setFlgSocialIdType(l_socialType);
					
					
					// With GG_VALIDITA at 30, expiry is set to 30 days from now; zero or less
					// leaves it unset.
					if (this.getParm("GG_VALIDITA").getNumeroInt() > 0) {
						java.util.Calendar cal = Calendar.getInstance();
						cal.add(java.util.Calendar.DAY_OF_YEAR, this.getParm(
								"GG_VALIDITA").getNumeroInt());
						utente.setDataScadenza(new Date(cal
								.getTimeInMillis()));
					}
					if (this.getParm("N_FOTO_MAX").getNumeroInt() > 0)
						utente.setNFotoMax(this.getParm("N_FOTO_MAX")
								.getNumeroLong());

					Clifor cliente = utente.getClifor();
					cliente.setNome(l_nome);
					cliente.setCognome(l_cognome);
					cliente.setEMail(l_socialEmail);
					cliente.setFlgAzienda(0);
					cliente.setFlgTipo("C");
					// The customer is saved first because the user row needs its id_clifor.
					rp = cliente.save();
					if (rp.getStatus()) {
						utente.setId_clifor(
								cliente.getId_clifor());
						// append combines the user save result with the customer result, so either
						// failure shows in rp.
						rp.append(utente.save());
					}

					if (!rp.getStatus()) {
						this.sendMessage(req, "Impossibile salvare: " + rp.getMsg());
						rp.setStatus(false);
						rp.setMsg("Impossibile salvare: " + rp.getMsg());
					}
				// A new user is logged in only when both saves succeed.
				if (rp.getStatus()) {
					HttpSession session = req.getSession();
					session.setAttribute("loginUser_id", new Long(utente
							.getId_users()));
					session.setAttribute("utenteLogon", utente);
					req.setAttribute("logon", "logonOk");
				}
			}

			// Both branches forward to the same page; the failure branch also shows the message.
			if (!rp.getStatus()) {
		        this.sendMessage(req, rp.getMsg());
		        this.setJspPageRelative(jspPage, req);
		        RequestDispatcher rd = getServletContext()
		            .getRequestDispatcher(this.getJspPage(req));
		        try {
		          rd.forward(req, res);
		        } catch (Exception e) {}
			}
			else {
			    this.setJspPageRelative(jspPage, req);
		        
			    
		        RequestDispatcher rd = getServletContext()
		            .getRequestDispatcher(this.getJspPage(req));
		        try {
			              rd.forward(req, res);
			    } catch (Exception e) {}
			}
		} catch (Exception e) {
			// Any exception shows its message and forwards to the same page.
			e.printStackTrace();
			this.sendMessage(req, e.getMessage());

		    this.setJspPageRelative(jspPage, req);
	        RequestDispatcher rd = getServletContext()
	            .getRequestDispatcher(this.getJspPage(req));
	        try {
		              rd.forward(req, res);
		    } catch (Exception e1) {}
			
		}
	    

	}	
	
}

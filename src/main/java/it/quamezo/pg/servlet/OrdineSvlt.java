/*
 * Customer-facing order servlet: it lists the logged-in user's orders and document lines, shows
 * one order, and runs commands on it, such as marking a bank-transfer payment, moving to card
 * payment, changing the payment type, cancelling, mailing the order, flagging an invoice request
 * and redeeming a renewal coupon. Commands arrive through otherCommands, which dispatches on the
 * cmd parameter unless the session carries an encrypted order id. Each handler that loads an order
 * by id_documento first passes it through isOrdineUtente. On a mismatch that check sets "Ordine
 * non trovato", renders the search page and makes the handler return at once. Most handlers end by
 * rendering through showBean or search.
 */
package it.quamezo.pg.servlet;

import it.quamezo.anag.Clifor;
import it.quamezo.anag.TipoPagamento;
import it.quamezo.contab.Documento;
import it.quamezo.contab.DocumentoCR;
import it.quamezo.contab.RigaDocumento;
import it.quamezo.contab.RigaDocumentoCR;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.pg.Coupon;
import it.quamezo.pg.Users;
import it.quamezo.util.AbMessages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Overrides hooks of the inherited order servlet so that the order views are bound to the
 * logged-in user's customer record (id_clifor).
 */
public class OrdineSvlt extends  it.quamezo.www.servlet.OrdineSvlt   {


	/**
	 * Prepares the detail page: the web payment types go in listaTipoPagamento. When the logged-in
	 * user is linked to a customer record, that customer's document lines go in listRD; a user
	 * with id_clifor 0 gets no listRD attribute.
	 */
	protected void fillComboAfterDetail (DBAdapter l_bean, HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFUll=getApFull(req);
		req.setAttribute("listaTipoPagamento", new TipoPagamento(apFUll).findPagamentiWww(false,false));
		
		RigaDocumento rd = new RigaDocumento(apFUll);
		RigaDocumentoCR rdCR = new RigaDocumentoCR(apFUll);
		
		long l_id_users = getLoginUserId(req);
		Users users = new Users(apFUll);
		users.findByPrimaryKey(l_id_users);
		
		if (users.getId_clifor() > 0){
			rdCR.setId_clifor(users.getId_clifor());
			req.setAttribute("listRD", rd.findByCR(rdCR,0,0));
		}
			
		// Blanks the standard read-confirmation message so a plain detail view shows none; any
		// other message is left as it was set.
		if (req.getAttribute("msg").equals("Lettura effettuata")) req.setAttribute("msg", "");
	}

	protected void fillComboAfterSearch (CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {

	}

	protected DBAdapter getBean(HttpServletRequest req) {
		// Posts "." as the request message each time the bean is created.
		sendMessage(req, ".");
		return new Documento(getApFull(req));
	}

	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new DocumentoCR(getApFull(req));
	}

	protected it.quamezo.common.Users getUser(HttpServletRequest req) {
		return new Users(getApFull(req));
	}

	protected void prepareNewRecord(HttpServletRequest req,
			HttpServletResponse res) {
		// Nothing is preset before a new record is shown.
		return;
	}

	/**
	 * Marks the owned order as paid by stamping today's payment date and saving. A failed save or
	 * any exception becomes the page message, and the order detail is shown in both cases.
	 */
	protected void payBonifico(HttpServletRequest req, HttpServletResponse res) {
		try {
			long l_id_documento = getRequestLongParameter(req,"id_documento");
			Documento bean = new Documento(getApFull(req));
			bean.findByPrimaryKey(l_id_documento);
			if (!isOrdineUtente(bean, req, res)) return;
			bean.setDataPagamento(DBAdapter.getToday());

			ResParm rp = bean.save();
			if (rp.getStatus()) {
			} else {
				forceMessage(req, rp.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
			forceMessage(req, e.getMessage());
		}

		showBean(req, res);
	}

	/**
	 * Saves the owned order without changing it. On success it renders DocumentoCc.jsp with the
	 * order and its lines instead of the usual detail page; a save failure or an exception falls
	 * back to showBean with the message.
	 */
	protected void payCc(HttpServletRequest req, HttpServletResponse res) {
		try {
			long l_id_documento = getRequestLongParameter(req,"id_documento");
			Documento bean = new Documento(getApFull(req));
			bean.findByPrimaryKey(l_id_documento);
			if (!isOrdineUtente(bean, req, res)) return;
			long flgTipoMessaggio= getRequestLongParameter(req, "flgTipoPagamento");
			
			ResParm rp = bean.save();
			req.setAttribute("bean", bean);
			if (rp.getStatus()) {
				forceJspPageRelative("DocumentoCc.jsp",req);
				// Line order follows the document type: flgOrdinamentoRigheStampa 1 gives
				// ordineInverso 1, and any other value gives 0.
				int ordineInverso = (bean.getTipoDocumento().getFlgOrdinamentoRigheStampa()==1) ? 1 : 0;
				req.setAttribute("righeDocumento",bean.findRigheDocumento(0, 0, ordineInverso));
				callJsp(req, res);
			} else {
				forceMessage(req, rp.getMsg());
				showBean(req, res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			forceMessage(req, e.getMessage());
			showBean(req, res);

		}
	}

	/**
	 * Sets the payment type from id_tipoPagamento and saves without checking the result, then
	 * always renders Documento.jsp with the updated bean. Only an exception leads to the showBean
	 * fallback.
	 */
	protected void refreshPayment(HttpServletRequest req, HttpServletResponse res) {
		try {
			long l_id_documento = getRequestLongParameter(req,"id_documento");
			Documento bean = new Documento(getApFull(req));
			bean.findByPrimaryKey(l_id_documento);
			if (!isOrdineUtente(bean, req, res)) return;
			long l_id_tipoPagamento = getRequestLongParameter(req,"id_tipoPagamento");
			bean.setId_tipoPagamento(l_id_tipoPagamento);
			bean.save();
			
			req.setAttribute("bean", bean);
			forceJspPageRelative("Documento.jsp",req);
			callJsp(req, res);
			
		} catch (Exception e) {
			e.printStackTrace();
			forceMessage(req, e.getMessage());
			showBean(req, res);

		}
	}

	/**
	 * Cancels the owned order by setting flgStatoOrdineWww to 99 and flgStatoPrenotazione to 100
	 * in one save. It then shows the order with "Documento annullato", or with the save error.
	 */
	protected void cancelOrder(HttpServletRequest req, HttpServletResponse res) {
		try {
			long l_id_documento = getRequestLongParameter(req,"id_documento");
			Documento bean = new Documento(getApFull(req));
			bean.findByPrimaryKey(l_id_documento);
			if (!isOrdineUtente(bean, req, res)) return;
			bean.setFlgStatoOrdineWww(99);
			bean.setFlgStatoPrenotazione(100L);
			ResParm rp = bean.save();
			
			req.setAttribute("bean", bean);
			sendMessage(req, rp.getStatus() ? "Documento annullato" : rp.getMsg());
			showBean(req, res);
			
		} catch (Exception e) {
			e.printStackTrace();
			forceMessage(req, e.getMessage());
			showBean(req, res);

		}
	}

	/**
	 * Re-sends the order mail for the owned order and shows the result message. Any exception,
	 * whether from loading or mailing, is reported only as the localized SAVE_FAIL text.
	 */
	protected void sendMailOrder(HttpServletRequest req, HttpServletResponse res) {
		
		Documento bean = null;
		ResParm rp = new ResParm(true,"");
		long l_id = getRequestLongParameter(req, "id_documento");
		bean = new Documento(getApFull(req));

		try {
			bean.findByPrimaryKey(l_id);
			if (!isOrdineUtente(bean, req, res)) return;
			rp = bean.sendOrderMailMessageRavinale(getLang(req), true, true, false);
			sendMessage(req, rp.getMsg());
		} catch (Exception e) {
			forceMessage(req, AbMessages.getMessage(getLocale(req), "SAVE_FAIL"));
		}

		showBean(req, res);

		return;
	}

	/** whether the order is the logged-in customer's; else the message and the list of his own orders */
	private boolean isOrdineUtente(Documento bean, HttpServletRequest req, HttpServletResponse res) {
		it.quamezo.anag.Users user=(it.quamezo.anag.Users)getLoginUser(req);
		// Ownership needs a logged-in user with a customer record (id_clifor > 0) that equals the
		// order's customer. A user with id_clifor 0 therefore owns no order, not even one whose
		// id_clifor is 0.
		if (user != null && user.getId_clifor() > 0 && bean.getId_clifor() == user.getId_clifor()) return true;
		forceMessage(req, "Ordine non trovato");
		search(req, res);
		return false;
	}

	protected String getCRAttribute (HttpServletRequest req) {
		return "CROrd";
	}

	/**
	 * Puts search filters for the logged-in user into request attributes: their customer id, the
	 * web-order document type from parameter ID_DOC_ORDINE_WWW, id_users 0, and flgStatoOrdineWww
	 * 0 when the submitted criteria carry a negative state. An anonymous request only gets a
	 * non-breaking-space message. The result is always success.
	 */
	protected ResParm beforeSearch (HttpServletRequest req, HttpServletResponse res) {
		DocumentoCR CR = new DocumentoCR (getApFull(req)) ;
		fillObject(req, CR);
		if (getLoginUserId(req) !=null && getLoginUserId(req)>0)
		{
			it.quamezo.anag.Users user=(it.quamezo.anag.Users)getLoginUser(req);
			// A user without a customer record is filtered with id_clifor "-1" rather than 0.
			if (user.getId_clifor() ==0)
				req.setAttribute("id_clifor", "-1");
			else
				req.setAttribute("id_clifor", String.valueOf(user.getId_clifor()));
			req.setAttribute("id_tipoDocumento",getParm("ID_DOC_ORDINE_WWW").getNumeroLong());
			if (CR.getFlgStatoOrdineWww() <0)
				req.setAttribute("flgStatoOrdineWww","0");

			req.setAttribute("id_users","0");
		}
		else
			sendMessage(req,"&nbsp;");
		return new ResParm (true);
	}

	@Override
	protected void otherCommands(HttpServletRequest req,
			HttpServletResponse res) {

		// When the session holds a non-empty idcrypt value, the command is ignored and the
		// encrypted-order view is shown. Otherwise cmd selects the handler, and any other cmd
		// value falls through to search.
		String idCryptParm = "idcrypt";
		String l_id_ordineCript = (String) req.getSession().getAttribute(idCryptParm);
		if (l_id_ordineCript == null || l_id_ordineCript.isEmpty()) {
			String cmd = getCmd(req);

			if (cmd.equals("payBon")) {
				payBonifico(req, res);
			} else if (cmd.equals("payCc")) {
				payCc(req, res);
			} else if (cmd.equals("refreshPayment")) {
				refreshPayment(req, res);
			} else if (cmd.equals("cancelOrder")) {
				cancelOrder(req, res);
			} else if (cmd.equals("sendMailOrder")) {
				sendMailOrder(req, res);
			}else {
				search(req, res);
			}
		}else {
			_vediOrdineCrypt(req, res);
		}
	}

	/**
	 * Loads and ownership-checks the order before delegating to the inherited view. A loaded order
	 * (getDBState 1) with payment type 4, flgProcediPagamento 1 and an empty descTransaction gets
	 * agiornaNuovoId_documentoXpay called first.
	 */
	@Override
	protected void showBean(HttpServletRequest req, HttpServletResponse res) {
		long l_id_documento = getRequestLongParameter(req,"id_documento");
		Documento bean = new Documento(getApFull(req));
		bean.findByPrimaryKey(l_id_documento);
		if (!isOrdineUtente(bean, req, res)) return;
		
		if (bean.getDBState() == 1) {
			if (bean.getId_tipoPagamento() == 4
					&&  bean.getFlgProcediPagamento() == 1
					&& bean.getDescTransaction().isEmpty()) {
				bean.agiornaNuovoId_documentoXpay();
			}
		}
		
		super.showBean(req, res);
	}
	
	/**
	 * Stores the requested flgWwwRichiedeFattura on the owned order through superSave, skipping
	 * the save when no order was found, and then shows the order. Without a loaded logged-in user
	 * nothing is rendered.
	 */
	public void _aggiornaRichiediFatturaMd(HttpServletRequest req, HttpServletResponse res) {
		it.quamezo.anag.Users user=(it.quamezo.anag.Users)getLoginUser(req);
		ApplParmFull apFull = getApFull(req);
		if (user != null && user.getDBState() == 1) {
			Documento bean = new Documento(apFull);
			long l_id_documento = getRequestLongParameter(req,"id_documento");
			long l_flgWwwRichiedeFattura = getRequestLongParameter(req,"flgWwwRichiedeFattura");
			bean.findByPrimaryKey(l_id_documento);
			if (!isOrdineUtente(bean, req, res)) return;
			if (bean.getId_documento() > 0) {
				bean.setFlgWwwRichiedeFattura(l_flgWwwRichiedeFattura);
				bean.superSave();
			}
			showBean(req, res);
		}
	}
	
	/**
	 * Redeems a renewal coupon for the logged-in user. Each step runs only while rp still reports
	 * success: creating a customer record if needed, a paid web order dated today, one line for
	 * the coupon, the renewal, and linking the coupon to that line. Success shows "Rinnovo
	 * eseguito correttamente", any error shows "Impossibile utilizzare il coupon" with its reason,
	 * and the order list follows either way.
	 */
	public void _inviaCoupon(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		it.quamezo.pg.Users user = new it.quamezo.pg.Users(apFull);
		long l_id_users=getLoginUserId(req);
		user.findByPrimaryKey(l_id_users);
		
		ResParm rp = new ResParm(true);
		if (user != null && user.getDBState() == 1) {
			
			// Redemption needs the user loaded (DBState 1) and flagged isDaRinnovare, and the
			// coupon found by code and isValido; each failed check sets its own message.
			if(user.isDaRinnovare()) {
				
				Coupon coupon = new Coupon(apFull);
				String l_coupon = getRequestParameter(req,"coupon");
				coupon.findByCodice(l_coupon);
				
				if(coupon.isValido()) {
					
					// --- SE NECESSARIO CREO IL CLIFOR
					if(user.getId_clifor() == 0) {
						// A user without a customer record gets one of type "C" copied from their
						// profile. The new id_clifor is saved on the user before the order is
						// built, because the order takes its customer from the user.
						Clifor clifor = new Clifor(apFull);
						clifor.setFlgTipo("C");
						clifor.setNome(user.getNome());
						clifor.setCognome(user.getCognome());
						clifor.setIndirizzo(user.getIndirizzo());
						clifor.setNumeroCivico(user.getNumeroCivico());
						clifor.setFlgSesso(user.getFlgSesso());
						clifor.setDescrizioneComune(user.getCitta());
						clifor.setCapComune(user.getCap());
						clifor.setId_nazione(user.getId_nazione());
						clifor.setCodFisc(user.getCodFisc());
						clifor.setTelefono(user.getTelefono());
						clifor.setContatto(user.getContatto());
						
						rp = clifor.save();
						if(rp.getStatus()) {
							user.setId_clifor(clifor.getId_clifor());
							rp= user.save();
						}
					}
					if(rp.getStatus()) {//CLIFOR SALVO OK
						if(coupon.getNFoto() < 100) {
							if(coupon.hasCouponRegaloByCliente(user.getId_clifor())) {
							}
						}
						Documento doc = new Documento(apFull);
						long l_id_tipo_doc_ordine_www = getParm("ID_DOC_ORDINE_WWW").getNumeroLong();
						doc.setId_tipoDocumento(l_id_tipo_doc_ordine_www);
						doc.setDataDocumento(DBAdapter.getToday());
						doc.setId_clifor(user.getId_clifor());
						doc.setFlgPagata(1L);
						doc.setDataPagamento(DBAdapter.getToday());
						
						rp = doc.save();
						if(rp.getStatus()) {
							
							RigaDocumento rd = new RigaDocumento(apFull);
							rd.setId_documento(doc.getId_documento());
							rd.setDescrizioneRiga("Rinnovo abbonamento coupon "+l_coupon);
							rd.setQuantita(1);
							rd.setId_iva(getParm("CODICE_IVA_STD_ACQ").getNumeroLong());
							
							rp = rd.save();
							if(rp.getStatus()) {//rd Salvata
								// The renewal uses the coupon's nFoto, with 1 as the second
								// argument.
								rp = user.rinnovaAnno(coupon.getNFoto(), 1);
							}
							if(rp.getStatus()) {
								// The coupon is linked and saved last, so a failed renewal leaves
								// it unlinked.
								coupon.setId_rigaDocumento(rd.getId_rigaDocumento());
								rp = coupon.save();
							}
						}
						// The mail depends on nFoto: 1000 sends the renewal mail, values below 100
						// (for example 50) send the gift-coupon mail, and values such as 500 send
						// none.
						if(rp.getStatus() && coupon.getNFoto() == 1000)
							user.sendRinnovoMailMessage(coupon.getNFoto(), 1);
						else if(rp.getStatus() && coupon.getNFoto() < 100)
							user.sendCouponOmaggioMailMessage();
					} //Clifor Salvato
					
				}else {
					rp.setStatus(false);
					rp.setMsg("Attenzione! Coupon non trovato o non valido!!");
				}

			} else {
				rp.setStatus(false);
				rp.setMsg("Attenzione! Il tuo account non e' da rinnovare");
			}
		} else {
			rp.setStatus(false);
			rp.setMsg("Attenzione! Utente non valido");
		}
		
		if(rp.getStatus())	forceMessage(req,"Rinnovo eseguito correttamente");
		else	forceMessage(req,"Attenzione! Impossibile utilizzare il coupon: "+rp.getMsg());
		search(req, res);
	}
	
	/**
	 * Renders the list page. For a logged-in user it first exposes that user as "user" along with
	 * their id_clifor, and, only when id_clifor > 0, their lines in listRD from findByCR(rdCR, 1,
	 * 10). callJsp runs whether or not anyone is logged in.
	 */
	protected void search(HttpServletRequest req, HttpServletResponse res){
		ApplParmFull apFull = getApFull(req);
		if(getLoginUserId(req) > 0) {
			Users bean = new Users(apFull);
			bean.findByPrimaryKey(getLoginUserId(req));
			req.setAttribute("user", bean);
			
			RigaDocumento rd = new RigaDocumento(apFull);
			RigaDocumentoCR rdCR = new RigaDocumentoCR();
			rdCR.setId_clifor(bean.getId_clifor());
			if(bean.getId_clifor()>0)
				req.setAttribute("listRD", rd.findByCR(rdCR, 1, 10));
			req.setAttribute("id_clifor",bean.getId_clifor());
		}
		callJsp(req,res);
	}

	/**
	 * Same update as _aggiornaRichiediFatturaMd, but it renders no page unless the ownership check
	 * fails.
	 */
	public void _aggiornaRichiediFattura(HttpServletRequest req, HttpServletResponse res) {
		it.quamezo.anag.Users user=(it.quamezo.anag.Users)getLoginUser(req);
		ApplParmFull apFull = getApFull(req);
		if (user != null && user.getDBState() == 1) {
			Documento bean = new Documento(apFull);
			long l_id_documento = getRequestLongParameter(req,"id_documento");
			long l_flgWwwRichiedeFattura = getRequestLongParameter(req,"flgWwwRichiedeFattura");
			bean.findByPrimaryKey(l_id_documento);
			if (!isOrdineUtente(bean, req, res)) return;
			if (bean.getId_documento() > 0) {
				bean.setFlgWwwRichiedeFattura(l_flgWwwRichiedeFattura);
				bean.superSave();
			}
		}
	}
	
}

/*
 * Records a completed PayPal payment as a subscription renewal. recordOrder treats the id carried
 * by the response as a user id and creates a customer record for that user if one is missing. It
 * then saves a paid web order with the transaction id, adds one line for the paid amount, and
 * renews the user according to that amount; each step runs only after the previous save succeeded.
 * preparePaymenResPage exposes the same user to the result page.
 */
package it.quamezo.pg.servlet;

import it.quamezo.anag.Clifor;
import it.quamezo.bank.paypal.PayPalResp;
import it.quamezo.bank.servlet.paypal.PayPalSvlt;
import it.quamezo.cart.Cart;
import it.quamezo.contab.Documento;
import it.quamezo.contab.RigaDocumento;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.pg.Users;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Deprecated
public class PayPalDoPaymentSvlt extends PayPalSvlt
{

	protected static ApplParmFull ap2;


	protected void recordOrder (HttpServletRequest req, HttpServletResponse res, PayPalResp ppResponse) {

		ApplParmFull apFull = getApFull(req);
		ResParm rp = new ResParm(true);
		// Nothing is recorded unless the response exists and reports the payment as done.
		if (ppResponse != null && ppResponse.isPaymentDone()) {
			String s_amt = ppResponse.getAMT().trim();
			long l_id_users=ppResponse.getId_ordine();
			
			Users user = new Users(apFull);
			user.findByPrimaryKey(l_id_users);
			if(user.getId_clifor() == 0) {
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
			if(rp.getStatus()) {
				Documento doc = new Documento(apFull);
				long l_id_tipo_doc_ordine_www = getParm("ID_DOC_ORDINE_WWW").getNumeroLong();
				doc.setId_tipoDocumento(l_id_tipo_doc_ordine_www);
				doc.setDataDocumento(DBAdapter.getToday());
				doc.setId_clifor(user.getId_clifor());
				doc.setFlgPagata(1L);
				doc.setDataPagamento(DBAdapter.getToday());
				doc.setDescTransaction(ppResponse.getTRANSACTIONID());
				
				rp = doc.save();
				if(rp.getStatus()) {
					RigaDocumento rd = new RigaDocumento(apFull);
					rd.setDescrizioneRiga("Rinnovo abbonamento tramite PayPal trans.#"+ppResponse.getTRANSACTIONID());
					rd.setNr(1);
					// The trimmed AMT text is parsed as the line's taxable amount; nr 1 and VAT id
					// 3 are fixed.
					rd.setImponibile(Double.parseDouble(s_amt));
					rd.setId_iva(3);
					
					rp = Documento.addRigaDocumento(doc, rd);
					if(rp.getStatus()) {//rd Salvata
						System.out.println("recrod order:amt: "+s_amt+" cliente: "+user.getCognomeNome());
						// The amount is compared as text: exactly "40.00" renews with (3000, 3),
						// exactly "20.00" with (1000, 1), and anything else, for example "10.00",
						// with (25, 1). The renewal mail is sent whatever rinnovaAnno returns.
						if (s_amt.equals("40.00")) {
							rp = user.rinnovaAnno(3000, 3);
							user.sendRinnovoMailMessage(3000, 3);
						} else if (s_amt.equals("20.00")) {
							rp = user.rinnovaAnno(1000, 1);
							user.sendRinnovoMailMessage(1000, 1);
						} else {
							rp = user.rinnovaAnno(25, 1);
							user.sendRinnovoMailMessage(25, 1);
						}
					}
					
					// The saved order is exposed as "bean" even when the line or the renewal
					// fails.
					req.setAttribute("bean", doc);
					
				}
			}
		}

		return;
	}

	/**
	 * Uses user id 0 when there is no response, so the page still gets a "user" attribute from
	 * that lookup.
	 */
	protected void preparePaymenResPage (HttpServletRequest req, HttpServletResponse res, PayPalResp ppResponse) {
		long l_id_users=0;
		if (ppResponse != null)
			l_id_users=ppResponse.getId_ordine();
		
		Users user = new Users (getApFull());
		user.findByPrimaryKey(l_id_users);
		req.setAttribute("user", user);
	}

	protected String getCheckOutMailMessage() {
		return getParm(Cart.P_CHECKOUTMSG).getTesto();
	}


}

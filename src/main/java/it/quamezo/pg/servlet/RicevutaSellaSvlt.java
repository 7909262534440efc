/*
 * Handles the reply from the Sella payment gateway. recordOrder marks the order document as paid
 * when the reply carries error code "0" and saves it. On a successful save it creates a child
 * document and sends the order mail. preparePaymenResPage loads the same order document for the
 * result page. getAp2 lazily builds connection parameters for a second database from the
 * DBDRIVER2, DBNAME2, USER2 and PASSWORD2 parameters.
 */
package it.quamezo.pg.servlet;

import it.quamezo.bank.sella.SellaResp;
import it.quamezo.bank.servlet.sella.GetSellaResponseSvlt;
import it.quamezo.cart.Cart;
import it.quamezo.contab.Documento;
import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RicevutaSellaSvlt extends GetSellaResponseSvlt {
	/**
	 * Static, so one instance is shared by every servlet object once getAp2 has filled it.
	 */
	protected static ApplParmFull ap2;
	
    protected void recordOrder(HttpServletRequest req, HttpServletResponse res, SellaResp sellaRes) {
		ApplParmFull apFull = getApFull(req);
		// The null check comes first so getMyerrorcode is never called on a null reply; any code
		// other than "0" leaves the order untouched.
		if ((sellaRes != null) && (sellaRes.getMyerrorcode().equals("0"))) {
			long l_id_ordine = sellaRes.getId_ordine();
			Documento bean = new Documento(apFull);
			bean.findByPrimaryKey(l_id_ordine);
			bean.setDataPagamento(DBAdapter.getToday());
			bean.setDataTransaction(DBAdapter.getToday());
			bean.setDescTransaction(sellaRes.getMyauthcode());
			bean.setFlgPagata(1L); // pagamento ok
			bean.setFlgStatoOrdineWww(1L);

			ResParm rp = bean.save();
			// The child document and mail are only produced when the save reports success.
			if (rp.getStatus()){
								
				// Se richiede fattura allora crea fattura differita, altrimenti
				// crea ricevuta
				if (bean.getFlgWwwRichiedeFattura()==1){
					long l_id_tipodocFatturaDifferita = 22L;
					bean.creaDocumentoFiglio(bean.getId_clifor(), l_id_tipodocFatturaDifferita, null,false, 0);
				} else {
					long l_id_tipodocRicevuta = 23L;
					bean.creaDocumentoFiglio(bean.getId_clifor(), l_id_tipodocRicevuta, null, false, 0);
				}
				rp = bean.sendOrderMailMessageRavinale(getLang(req),true,true,false);
			}
		}
		
	}

    protected void preparePaymenResPage(HttpServletRequest req, HttpServletResponse res, SellaResp sellaResp ){
		// With a null reply the lookup runs with id 0.
		long l_id_ordine = 0;
		if (sellaResp != null) {
			l_id_ordine = sellaResp.getId_ordine();
		}
		
		Documento bean = new Documento(getApFull());
		bean.findByPrimaryKey(l_id_ordine);
		req.setAttribute("bean", bean);
	}

    protected String getCheckOutMailMessage(){
		return getParm(Cart.P_CHECKOUTMSG).getTesto();
	}
	
	
	protected ApplParmFull getAp2(){
		// Built on the first call only; later changes to the four parameters are not picked up
		// while the class stays loaded.
		if (RicevutaSellaSvlt.ap2 == null){
			RicevutaSellaSvlt.ap2 = new ApplParmFull (new ApplParm(getApFull().getParm("DBDRIVER2").getNumeroInt(),
					getApFull().getParm("DBNAME2").getTesto(), 
					getApFull().getParm("USER2").getTesto(), 
					getApFull().getParm("PASSWORD2").getTesto()));
		}
		return RicevutaSellaSvlt.ap2;
	}
	
	public void _test(HttpServletRequest req, HttpServletResponse res) {
	
	}
}

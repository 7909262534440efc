package it.quamezo.bank.servlet.sella;

import it.quamezo.bank.sella.SellaReq;
import it.quamezo.bank.sella.SellaResp;
import it.quamezo.bank.servlet.GatewaySvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The page Banca Sella (GestPay) sends the buyer back to, with the shop login (a) and the crypted
 * string of the payment (b): the gateway decodes it, the subclass records the order
 * (recordOrder) and prepares the receipt (preparePaymenResPage), then /ricevutaSella.jsp is shown.
 */
public abstract class GetSellaResponseSvlt extends GatewaySvlt {

	private static final long serialVersionUID = 1L;

	/**
	 * Decodes the payment's answer, lets the subclass record the order and fill the receipt page.
	 */
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		// Only "b" is read here. The request's "a" counts only through getShopLogin.
		String cryptedString = getRequestParameter(req, "b").trim();
		SellaResp sellaResp = null;
		if (!cryptedString.isEmpty()) {
			// sellaResp stays null both with no string and when decrypt returns null. The tests
			// below tell these apart by cryptedString.
			sellaResp = SellaResp.decrypt(getApFull(req), getShopLogin(req), cryptedString);
		}
		// recordOrder sees every outcome, null included, and runs first so preparePaymenResPage
		// finds the order as recordOrder left it.
		recordOrder(req, res, sellaResp);
		preparePaymenResPage(req, res, sellaResp);
		req.setAttribute(ATTR_CHECKOUT_MSG, getCheckOutMailMessage());
		if (cryptedString.isEmpty()) {
			sendMessage(req, "Risposta della banca mancante");
		} else if (sellaResp == null) {
			sendMessage(req, "Impossibile verificare il pagamento: la banca non risponde");
		} else if (sellaResp.isPaymentDone()) {
			sendMessage(req, "Pagamento effettuato");
		} else {
			sendMessage(req, "Pagamento non effettuato (" + sellaResp.getMyerrorcode() + " " + sellaResp.getMyerrordescription() + ")");
		}
		setJspPage(getPaymentResPage(req), req);
	}

	/**
	 * The shop login the crypted string is decoded with: the shop's own (SELLA_SHOP_LOGIN), else the
	 * one the request carries (a).
	 */
	protected String getShopLogin(HttpServletRequest req) {
		// The shop's own parameter wins. Only when it is empty does the request's "a", trimmed,
		// choose the login.
		String shopLogin = getParm(SellaReq.P_SHOP_LOGIN).getTesto();
		return shopLogin.isEmpty() ? getRequestParameter(req, "a").trim() : shopLogin;
	}

	/** the page of the receipt, from the web root */
	protected String getPaymentResPage(HttpServletRequest req) {
		return "/ricevutaSella.jsp";
	}

	/** records the outcome of the payment on the order; sellaResp is null when the bank did not answer */
	protected void recordOrder(HttpServletRequest req, HttpServletResponse res, SellaResp sellaResp) {
	}

	/** sets the request attributes of the receipt page (the order as "bean") */
	protected void preparePaymenResPage(HttpServletRequest req, HttpServletResponse res, SellaResp sellaResp) {
	}
}

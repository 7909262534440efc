package it.quamezo.bank.servlet.paypal;

import it.quamezo.bank.paypal.PayPalResp;
import it.quamezo.bank.servlet.GatewaySvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Confirms an Express Checkout payment the buyer approved (token, PayerID): reads its amount
 * (GetExpressCheckoutDetails), takes it (DoExpressCheckoutPayment), lets the subclass record the
 * order (recordOrder) and fill the page (preparePaymenResPage), then shows /payPalEsito.jsp.
 */
public abstract class PayPalSvlt extends GatewaySvlt {

	private static final long serialVersionUID = 1L;

	public static final String ATTR_PP_RESPONSE = "ppResponse";

	/**
	 * Takes the payment and shows its outcome.
	 */
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		String token = getRequestParameter(req, "token").trim();
		String payerId = getRequestParameter(req, "PayerID").trim();
		PayPalResp ppResponse = null;
		// The payment is taken with the amount and invoice number that GetExpressCheckoutDetails
		// returns, so it matches what the buyer approved.
		if (!token.isEmpty()) {
			ppResponse = PayPalResp.getExpressCheckoutDetails(getApFull(req), token, payerId);
			// When the details fail, no payment is tried and ppResponse keeps that failed answer,
			// whose error is shown below.
			if (ppResponse != null && ppResponse.isSuccess()) {
				// From here ppResponse is the answer of DoExpressCheckoutPayment and no longer the
				// details.
				ppResponse = PayPalResp.doExpressCheckoutPayment(getApFull(req), token, payerId,
						ppResponse.getAMT(), ppResponse.getINVNUM());
			}
		}
		// recordOrder gets every outcome, including null and failed answers, so it must test
		// isPaymentDone itself.
		recordOrder(req, res, ppResponse);
		preparePaymenResPage(req, res, ppResponse);
		req.setAttribute(ATTR_PP_RESPONSE, ppResponse);
		req.setAttribute(ATTR_CHECKOUT_MSG, getCheckOutMailMessage());
		if (token.isEmpty()) {
			sendMessage(req, "Risposta di PayPal mancante");
		} else if (ppResponse == null) {
			sendMessage(req, "Impossibile completare il pagamento: PayPal non risponde");
		} else if (ppResponse.isPaymentDone()) {
			sendMessage(req, "Pagamento effettuato");
		} else if (ppResponse.isSuccess()) {
			sendMessage(req, "Pagamento non completato (stato: " + ppResponse.getPAYMENTSTATUS() + ")");
		} else {
			sendMessage(req, "Pagamento non effettuato (" + ppResponse.getErrorMsg() + ")");
		}
		setJspPage(getPaymentResPage(req), req);
	}

	/** the page of the outcome, from the web root */
	protected String getPaymentResPage(HttpServletRequest req) {
		return "/payPalEsito.jsp";
	}

	/** records the payment when it was made; ppResponse is null when PayPal did not answer */
	protected void recordOrder(HttpServletRequest req, HttpServletResponse res, PayPalResp ppResponse) {
	}

	/** sets the request attributes of the page (the paying user as "user") */
	protected void preparePaymenResPage(HttpServletRequest req, HttpServletResponse res, PayPalResp ppResponse) {
	}
}

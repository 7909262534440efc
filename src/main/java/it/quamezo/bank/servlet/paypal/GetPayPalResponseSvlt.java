package it.quamezo.bank.servlet.paypal;

import it.quamezo.bank.paypal.PayPalResp;
import it.quamezo.bank.servlet.GatewaySvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PayPal's return URL (Express Checkout), with the token and the PayerID of the buyer who approved
 * the payment: asks PayPal for the details (GetExpressCheckoutDetails), lets the subclass fill the
 * page (preparePaymenResPage, the user as "user") and shows /payPalConferma.jsp, where the buyer
 * confirms the payment. No session is needed, and every command gets the same answer.
 */
public abstract class GetPayPalResponseSvlt extends GatewaySvlt {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads what the buyer approved and shows it for confirmation.
	 */
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		String token = getRequestParameter(req, "token").trim();
		String payerId = getRequestParameter(req, "PayerID").trim();
		PayPalResp ppResponse = null;
		// Without a token PayPal is not called and ppResponse stays null, but the page is still
		// built and shown.
		if (!token.isEmpty()) {
			ppResponse = PayPalResp.getExpressCheckoutDetails(getApFull(req), token, payerId);
		}
		// This runs before the attributes below, so anything it sets under "ppResponse", "token",
		// "payerID" or "checkOutMsg" is overwritten.
		preparePaymenResPage(req, res, ppResponse);
		req.setAttribute(PayPalSvlt.ATTR_PP_RESPONSE, ppResponse);
		req.setAttribute("token", token);
		req.setAttribute("payerID", payerId);
		req.setAttribute(ATTR_CHECKOUT_MSG, getCheckOutMailMessage());
		// An empty token and a silent PayPal both leave ppResponse null. The token is tested first
		// because only it tells the two apart.
		if (token.isEmpty()) {
			sendMessage(req, "Risposta di PayPal mancante");
		} else if (ppResponse == null) {
			sendMessage(req, "Impossibile verificare il pagamento: PayPal non risponde");
		} else if (!ppResponse.isSuccess()) {
			sendMessage(req, "Pagamento non riconosciuto da PayPal (" + ppResponse.getErrorMsg() + ")");
		} else {
			// The amount shown is the one PayPal holds for the token, not one read from the shop's
			// order.
			sendMessage(req, "Conferma il pagamento di " + ppResponse.getAMT() + " EUR");
		}
		setJspPage(getPaymentResPage(req), req);
	}

	/** the confirmation page, from the web root */
	protected String getPaymentResPage(HttpServletRequest req) {
		return "/payPalConferma.jsp";
	}

	/** sets the request attributes of the page (the paying user as "user") */
	protected void preparePaymenResPage(HttpServletRequest req, HttpServletResponse res, PayPalResp ppResponse) {
	}
}

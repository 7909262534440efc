package it.quamezo.bank.servlet;

import it.quamezo.servlet.AblServletSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A page a payment gateway sends the buyer back to: no session is needed, every command gets the
 * same answer (otherCommands), which shows the shop's text after a payment (request attribute
 * "checkOutMsg").
 */
public abstract class GatewaySvlt extends AblServletSvlt {

	private static final long serialVersionUID = 1L;

	public static final String ATTR_CHECKOUT_MSG = "checkOutMsg";

	/**
	 * No login is asked here, since the gateway sends the buyer back outside the site's session.
	 */
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}

	/**
	 * Every command, whatever its name, goes to otherCommands, so a subclass answers them all in
	 * one place.
	 */
	protected void processRequest(HttpServletRequest req, HttpServletResponse res) {
		otherCommands(req, res);
	}

	/** the text shown to the buyer after the payment */
	protected String getCheckOutMailMessage() {
		return "";
	}
}

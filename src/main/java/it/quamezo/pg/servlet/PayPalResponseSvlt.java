/*
 * Fills the PayPal result page with the user whose id the response carries and supplies the
 * checkout mail text from the cart parameter. It can also build a second database connection
 * configuration on demand.
 */
package it.quamezo.pg.servlet;

import it.quamezo.bank.paypal.PayPalResp;
import it.quamezo.bank.servlet.paypal.GetPayPalResponseSvlt;
import it.quamezo.cart.Cart;
import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.pg.Users;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Deprecated
public class PayPalResponseSvlt extends GetPayPalResponseSvlt {

	/**
	 * Static, so the configuration built by getAp2 is shared by every instance of this class.
	 */
	protected static ApplParmFull ap2;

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

	// Second database connection, created lazily from the DBDRIVER2/DBNAME2/USER2/PASSWORD2 parameters
	protected ApplParmFull getAp2() {
		// Built on the first call only; later calls return the same object even if the parameters
		// change.
		if (ap2 == null)
			ap2 = new ApplParmFull(
					new ApplParm(getApFull().getParm("DBDRIVER2").getNumeroInt(),
							getApFull().getParm("DBNAME2").getTesto(), 
							getApFull().getParm("USER2").getTesto(),
							getApFull().getParm("PASSWORD2").getTesto()								
							)
						);
		return ap2;
	}
	

}

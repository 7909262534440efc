package it.quamezo.cart.servlet;

/**
 * Names shared by the shopping cart's pages: request values and the lost-password page.
 */
public class AcCartSvlt {

	/** parameter: the e-mail of who lost the password */
	public static final String ATTR_LOSTPWDEMAIL = "lostPwdEmail";
	/** request attribute: the CartStatus of the step */
	public static final String ATTR_CART_STATUS = "cartStatus";
	/** page of the lost password */
	public static final String JSP_LOSTPASSWORD = "lostPassword.jsp";
}

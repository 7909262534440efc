package it.quamezo.cart;

/**
 * The shopping cart's parameter codes.
 */
public class Cart {

	/** cost of the delivery of an order */
	public static final String P_DELIVERY_COST = "DELIVERY_COST";
	/** further cost added to an order */
	public static final String P_MORE_COST = "MORE_COST";
	/** message shown when a payment ends */
	public static final String P_CHECKOUTMSG = "CHECKOUTMSG";
}

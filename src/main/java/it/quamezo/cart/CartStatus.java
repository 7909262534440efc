package it.quamezo.cart;

/**
 * The outcome of a step of the shopping cart that a page shows.
 */
public class CartStatus {

	/** the new access data were mailed */
	public static final int ST_LOSTPWD_SEND_OK = 1;
	/** the new access data could not be mailed */
	public static final int ST_LOSTPWD_SEND_ERROR = 2;

	/**
	 * 0, the default, matches neither constant.
	 */
	private int status;

	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}

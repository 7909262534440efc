package it.quamezo.www.servlet;

import it.quamezo.db.ResParm;
import it.quamezo.servlet.AblServletSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The web site's account page: the user's data, mailing list, lost password.
 */
public abstract class UsersSvlt extends AblServletSvlt {

	private static final long serialVersionUID = 1L;

	/** any other command shows the account form */
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		// Any command the base servlet does not handle ends here and shows the account form rather
		// than an error.
		prepareNewRecord(req, res);
	}

	/** mails new access data to who lost them */
	protected abstract ResParm sendLostPasswordMessage(HttpServletRequest req, HttpServletResponse res);
}

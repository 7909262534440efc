/*
 * Logs users in and out through Logon.abl and posts the admin menu form, checking the pages
 * returned and, for an expired account, the mail sent. Each test creates its own user with
 * newUser, passing the password and an expiry date.
 */
package it.quamezo.pg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

/**
 * J7 log-in and log-out of subscribers, J14 the administrators' menu.
 */
public class LogonTest extends SiteTest {

	@Test
	public void validUserLogsInAndOut() throws Exception {
		newUser("valido", "segreta1", 10, java.sql.Date.valueOf("2099-12-31"));
		HttpClient b = browser();
		// A wrong password is refused first; the same client then still logs in.
		assertTrue(post(b, "/Logon.abl", "login", "valido", "pwd", "sbagliata").contains("Login o password errati"));
		String in = post(b, "/Logon.abl", "login", "valido", "pwd", "segreta1");
		// A logged-in page links to the user's orders and to the user's data.
		assertTrue(in.contains("Sei collegato come <b>valido</b>") && in.contains("/Ordine.abl\">I tuoi ordini") && in.contains("/Users.abl\">I tuoi dati"));
		assertTrue(get(b, "/Logon.abl?cmd=logout").contains("Accedi"));
		// After logout the logon page shows no session and offers the lost-password link.
		String out = get(b, "/pg/logon.jsp");
		assertFalse(out.contains("Sei collegato"));
		assertTrue(out.contains("/Users.abl\">Password dimenticata"));
	}

	@Test
	public void expiredUserIsRefusedAndMailed() throws Exception {
		Users u = newUser("scaduto", "segreta2", 10, java.sql.Date.valueOf("2020-01-01"));
		// A control code for the logon post to send; the account already expired on the date given
		// to newUser.
		sql("update USERS set controlCode='CC1' where id_users=?", u.getId_users());
		HttpClient b = browser();
		assertTrue(post(b, "/Logon.abl", "login", "scaduto", "pwd", "segreta2", "controlCode", "CC1").contains("Utente scaduto"));
		assertFalse(get(b, "/pg/logon.jsp").contains("Sei collegato"));
		assertTrue(mailTo(u.getEMail()).getSubject().contains("Account Scaduto"));
		assertFalse(AccountsTest.body(mailTo(u.getEMail())).contains("Codice di controllo"), "the CC template has no empty code line");
	}

	@Test
	public void onlyAdministratorsReachTheMenu() throws Exception {
		newUser("cliente", "segreta3", 10, java.sql.Date.valueOf("2099-12-31"));
		// A valid user without admin permissions is refused and gets no menu.
		String refused = post(browser(), "/admin/menu/Menu.abl", "login", "cliente", "pwd", "segreta3");
		assertTrue(refused.contains("Permessi mancanti"));
		assertFalse(refused.contains("adminMenu"));
		String menu = post(browser(), "/admin/menu/Menu.abl", "login", "admin", "pwd", "admin");
		assertTrue(menu.contains("/admin/pg_RUS/Gara.abl"));
		assertTrue(menu.contains("/admin/config/Users.abl"));
	}
}

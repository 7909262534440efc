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
		assertTrue(post(b, "/Logon.abl", "login", "valido", "pwd", "sbagliata").contains("Login o password errati"));
		assertTrue(post(b, "/Logon.abl", "login", "valido", "pwd", "segreta1").contains("Sei collegato come <b>valido</b>"));
		assertTrue(get(b, "/Logon.abl?cmd=logout").contains("Accedi"));
		assertFalse(get(b, "/pg/logon.jsp").contains("Sei collegato"));
	}

	@Test
	public void expiredUserIsRefusedAndMailed() throws Exception {
		Users u = newUser("scaduto", "segreta2", 10, java.sql.Date.valueOf("2020-01-01"));
		HttpClient b = browser();
		assertTrue(post(b, "/Logon.abl", "login", "scaduto", "pwd", "segreta2").contains("Utente scaduto"));
		assertFalse(get(b, "/pg/logon.jsp").contains("Sei collegato"));
		assertTrue(mailTo(u.getEMail()).getSubject().contains("Account Scaduto"));
	}

	@Test
	public void onlyAdministratorsReachTheMenu() throws Exception {
		newUser("cliente", "segreta3", 10, java.sql.Date.valueOf("2099-12-31"));
		String refused = post(browser(), "/admin/menu/Menu.abl", "login", "cliente", "pwd", "segreta3");
		assertTrue(refused.contains("Permessi mancanti"));
		assertFalse(refused.contains("adminMenu"));
		String menu = post(browser(), "/admin/menu/Menu.abl", "login", "admin", "pwd", "admin");
		assertTrue(menu.contains("/admin/pg_RUS/Gara.abl"));
		assertTrue(menu.contains("/admin/config/Users.abl"));
	}
}

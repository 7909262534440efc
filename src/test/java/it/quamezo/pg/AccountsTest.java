/*
 * Drives the account pages end to end through HTTP clients, then checks the database rows and
 * captured mails that those requests leave behind. A class-wide setup starts the Graph HTTP stub
 * and points the FB_GRAPH_URL parameter at it, so the Facebook sign-in calls reach it. The helpers
 * body and mailedPassword read the first part of a captured mail and pull the password out of its
 * HTML. LogonTest reuses body. Each test works on its own logins and addresses.
 */
package it.quamezo.pg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.quamezo.anag.Clifor;

import java.net.http.HttpClient;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J8 social sign-in, J9 self-registration, J10 account and mailing list.
 */
public class AccountsTest extends SiteTest {

	/**
	 * Base URL of the Graph stub on the loopback port that startStub returns. Tests register
	 * tokens under graph + "/test/register" before signing in with them.
	 */
	static String graph;

	@BeforeAll
	static void graph() throws Exception {
		graph = "http://127.0.0.1:" + startStub("stubs/facebook/Graph.java", "Graph");
		// The site sees the new parameter only after resetCurrentApParms drops the cached
		// parameters.
		sql("update PARM set testo=? where codice='FB_GRAPH_URL'", graph + "/graph");
		ap.resetCurrentApParms();
	}

	static String body(MimeMessage m) throws Exception {
		Object c = m.getContent();
		// Plain-text content is returned as it is. Any other content is cast to Multipart and only
		// its first part is read, so a mail that is neither fails with a ClassCastException.
		return c instanceof String ? (String) c : ((javax.mail.Multipart) c).getBodyPart(0).getContent().toString();
	}

	/** the password a mail of access data carries */
	static String mailedPassword(String address) throws Exception {
		// The password sits in a table cell after a Password: label, and the group takes
		// everything up to the next tag. For example, <b>prima1</b> gives prima1.
		Matcher m = Pattern.compile("Password:</td><td><b>([^<]+)</b>").matcher(body(mailTo(address)));
		// find fails the test with a message when the mail has no such cell, before group could
		// throw.
		assertTrue(m.find(), "password in the mail");
		return m.group(1);
	}

	@Test
	public void facebookSignInLinksOrCreatesUsers() throws Exception {
		// The stub reports this user's address, so sign-in must link to this row rather than
		// create a new one: the row is expected to get social id FB1 with type 1.
		Users esistente = newUser("fbesistente", "pw", 10, java.sql.Date.valueOf("2099-01-01"));
		get(browser(), graph + "/test/register?token=T1&id=FB1&email=" + esistente.getEMail() + "&first_name=A&last_name=B");
		// A new client for each sign-in; the logon page is then read with that same client to see
		// the session it got.
		HttpClient b = browser();
		get(b, "/Cart.abl?cmd=_facebookSignIn&accessToken=T1&cal=pg/logon.jsp");
		assertTrue(get(b, "/pg/logon.jsp").contains("Sei collegato come <b>fbesistente</b>"));
		// Reloaded from the database, because the sign-in changed the row and not this object.
		esistente.findByPrimaryKey(esistente.getId_users());
		assertEquals("FB1", esistente.getSocialId());
		assertEquals(1, esistente.getFlgSocialIdType());

		get(browser(), graph + "/test/register?token=T2&id=FB2&email=nuovo.fb@example.com&first_name=Nuovo&last_name=Facebook");
		HttpClient b2 = browser();
		get(b2, "/Cart.abl?cmd=_facebookSignIn&accessToken=T2&cal=pg/logon.jsp");
		assertTrue(get(b2, "/pg/logon.jsp").contains("Sei collegato come <b>nuovo.fb@example.com</b>"));
		Users nuovo = new Users(ap);
		// Looked up by social id FB2 with type 1, the same type the linked user got above.
		nuovo.findUsersBySocialId("FB2", 1);
		assertTrue(nuovo.getId_clifor() > 0 && nuovo.getClifor().getCognome().equals("Facebook"));
		assertEquals(1000, nuovo.getNFotoMax());

		// A token never registered with the stub must end on the failure message.
		assertTrue(get(browser(), "/Cart.abl?cmd=_facebookSignIn&accessToken=SCONOSCIUTO").contains("Accesso con Facebook non riuscito"));
	}

	@Test
	public void selfRegistrationSavesMailsAndRefusesDuplicatesAndBadTaxCodes() throws Exception {
		String ok = post(browser(), "/Registra.abl", "cmd", "sql", "login", "registrato", "pwd", "prima1", "nome", "Reg",
				"cognome", "Istrato", "eMail", "registrato@example.com", "codFisc", "RSSMRA80A01H501U");
		assertTrue(ok.contains("Registrazione effettuata") && ok.contains("Inviata mail di conferma"));
		// The confirmation mail carries the password just chosen.
		assertEquals("prima1", mailedPassword("registrato@example.com"));
		Users u = new Users(ap);
		u.findUsersByEmail("registrato@example.com");
		assertEquals("S", u.getFlgValido());
		// Expiry is today plus 365 days, not plus one year, so the two differ when a 29 February
		// falls between.
		assertEquals(java.sql.Date.valueOf(LocalDate.now().plusDays(365)), u.getDataScadenza());
		assertEquals(1000, u.getNFotoMax());
		loggedIn("registrato", "prima1");

		// Same login with a different address is refused, and the posted surname is kept in the
		// form.
		String login = post(browser(), "/Registra.abl", "cmd", "sql", "login", "registrato", "pwd", "x", "cognome", "Tenuto", "eMail", "altro@example.com");
		assertTrue(login.contains("Login gi") && login.contains("value=\"Tenuto\""), "refused, form kept");
		// A new login with an address already taken is refused too.
		assertTrue(post(browser(), "/Registra.abl", "cmd", "sql", "login", "altro", "pwd", "x", "eMail", "registrato@example.com").contains("Email gi"));
		// The accepted tax code with only its last character changed is refused.
		assertTrue(post(browser(), "/Registra.abl", "cmd", "sql", "login", "altro2", "pwd", "x", "eMail", "a2@example.com",
				"codFisc", "RSSMRA80A01H501X").contains("Il codice fiscale non"));
		// A GET without cmd returns the empty registration form.
		assertTrue(get(browser(), "/Registra.abl").contains("name=\"login\""), "empty form");
	}

	@Test
	public void accountFormSavesUserAndCustomerAndMails() throws Exception {
		// id_users 0 asks for a new user. The login is an address, no separate eMail field is
		// posted, and id_nazione is sent empty.
		String saved = post(browser(), "/Users.abl", "cmd", "sql", "id_users", "0", "login", "account@example.com", "pwd", "acc1",
				"nome", "Anna", "cognome", "Conti", "codFisc", "CNTNNA85C41F205R", "cap", "20100", "citta", "Milano", "id_nazione", "");
		assertTrue(saved.contains("Dati registrati") && saved.contains("account@example.com"));
		assertEquals("acc1", mailedPassword("account@example.com"));
		Users u = new Users(ap);
		u.findUsersByEmail("account@example.com");
		assertEquals("CNTNNA85C41F205R", u.getClifor().getCodFisc());
		// Postcode and town name, joined as the test posted them: 20100 and Milano give "20100
		// Milano".
		assertEquals("20100 Milano", u.getClifor().getCapComune() + " " + u.getClifor().getDescrizioneComune());
		// The language is it when none is posted.
		assertEquals("it", u.getLang());
		HttpClient b = loggedIn("account@example.com", "acc1");
		String form = get(b, "/Users.abl");
		// The logged-in client sees its own surname, and the nation select opens with an empty
		// option.
		assertTrue(form.contains("value=\"Conti\"") && form.contains("name=\"id_nazione\"><option value=\"\"></option>"), "own data");
		// A three-digit VAT number is refused.
		assertTrue(post(b, "/Users.abl", "cmd", "sql", "id_users", String.valueOf(u.getId_users()), "login", "account@example.com",
				"cognome", "Conti", "pIva", "123").contains("Partita iva non valida"));

		Users altro = newUser("altro.account", "pw", 10, java.sql.Date.valueOf("2099-01-01"));
		// An anonymous client asking for another user's id must not see that user's surname field.
		assertFalse(get(browser(), "/Users.abl?cmd=sh&id_usersDoc=" + altro.getId_users()).contains("value=\"Cognomealtro.account\""), "no one else's data");
		// Posting over another user's id without a login is refused; the next line shows the old
		// password still works.
		assertTrue(post(browser(), "/Users.abl", "cmd", "sql", "id_users", String.valueOf(altro.getId_users()), "login", "altro.account",
				"cognome", "Cambiato", "newpwd", "nuova").contains("utente non valido"));
		loggedIn("altro.account", "pw");

		// With REG_VLD 0 a new account is saved as not valid. The finally block restores 1 and the
		// cache even if the post throws, so the other tests keep the usual value.
		sql("update PARM set numero=0 where codice='REG_VLD'");
		ap.resetCurrentApParms();
		try {
			post(browser(), "/Users.abl", "cmd", "sql", "id_users", "0", "login", "davalidare", "pwd", "x", "cognome", "Nuovo", "eMail", "davalidare@example.com");
		} finally {
			sql("update PARM set numero=1 where codice='REG_VLD'");
			ap.resetCurrentApParms();
		}
		Users nuovo = new Users(ap);
		nuovo.findUsersByEmail("davalidare@example.com");
		assertEquals("N", nuovo.getFlgValido(), "REG_VLD 0: to be validated");
	}

	@Test
	public void mailingListCustomerAccessAndLostPassword() throws Exception {
		// cmd=ML subscribes an address, giving the user the mailing-list profile; a second call
		// with the same address is refused.
		assertTrue(post(browser(), "/Users.abl", "cmd", "ML", "eMail", "lista@example.com").contains("Iscrizione alla newsletter effettuata"));
		Users ml = new Users(ap);
		ml.findUsersByEmail("lista@example.com");
		assertEquals(ml.getIdUserProfileMailingList(), ml.getId_userProfile());
		assertTrue(mailTo("lista@example.com").getSubject().contains("newsletter"));
		assertTrue(post(browser(), "/Users.abl", "cmd", "ML", "eMail", "lista@example.com").contains("Email gi"));

		// A customer row with a tax code and address but no web user. checkUCF with that code
		// creates the user and mails its password, which the next line uses to log in.
		Clifor c = new Clifor(ap);
		c.setFlgTipo("C");
		c.setCognome("Cliente");
		c.setNome("Storico");
		c.setCodFisc("VRDLGU70B02L219K");
		c.setEMail("storico@example.com");
		c.save();
		assertTrue(post(browser(), "/Users.abl", "cmd", "checkUCF", "codFiscR", "VRDLGU70B02L219K").contains("Utente creato correttamente"));
		loggedIn("storico@example.com", mailedPassword("storico@example.com"));
		// A second checkUCF for the same code finds the user already there, and an unknown code is
		// reported as not in the database.
		assertTrue(post(browser(), "/Users.abl", "cmd", "checkUCF", "codFiscR", "VRDLGU70B02L219K").contains("esiste gi"));
		assertTrue(post(browser(), "/Users.abl", "cmd", "checkUCF", "codFiscR", "XXXXXX00X00X000X").contains("non è nei nostri database"));

		// A user with a known password: the lost-password command must mail a different one, and
		// that one must then log in.
		newUser("smemorato", "vecchia", 10, java.sql.Date.valueOf("2099-01-01"));
		assertTrue(post(browser(), "/Users.abl", "cmd", "_lostPassword", "lostPwdEmail", "smemorato@example.com").contains("Controlla la tua casella"));
		String nuova = mailedPassword("smemorato@example.com");
		assertFalse(nuova.equals("vecchia"));
		loggedIn("smemorato", nuova);
		assertTrue(post(browser(), "/Users.abl", "cmd", "_lostPasword", "lostPwdEmail", "nessuno@example.com").contains("Email non in archivio"));
	}
}

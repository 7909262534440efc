/*
 * Checks the orders pages, the coupon renewal and the payment results against an HTTP stub started
 * once for the class, with SELLA_URL and PAYPAL_URL pointing at it. newOrder gives a user a
 * customer row and an unpaid document of type 21 with one row. reload reads a document again,
 * because requests change the rows and not the objects held here. Stub endpoints under /test
 * create transactions and mark them paid, so a test can show the unpaid and the paid case of the
 * same result page.
 */
package it.quamezo.pg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.quamezo.anag.Clifor;
import it.quamezo.contab.Documento;
import it.quamezo.contab.RigaDocumento;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J7 Logon2Svlt, J11 orders, J12 coupon renewal, J13 payment results against the gateway
 * stand-in.
 */
public class OrdersTest extends SiteTest {

	/**
	 * Base URL of the stub on its loopback port.
	 */
	static String gateway;

	@BeforeAll
	static void gateway() throws Exception {
		gateway = "http://127.0.0.1:" + startStub("stubs/gateway/Gateway.java", "Gateway");
		sql("update PARM set testo=? where codice='SELLA_URL'", gateway + "/sella");
		sql("update PARM set testo=? where codice='PAYPAL_URL'", gateway + "/paypal");
		ap.resetCurrentApParms();
	}

	/** a customer with a web user and an unpaid web order of one row */
	static Documento newOrder(Users u, String riga, double prezzo) {
		// Uses the user's customer object, makes it a customer with the user's surname, and links
		// it back to the user before the order is saved against it.
		Clifor c = u.getClifor();
		c.setFlgTipo("C");
		c.setCognome(u.getCognome());
		assertTrue(c.save().getStatus());
		u.setId_clifor(c.getId_clifor());
		u.save();
		Documento d = new Documento(ap);
		// Type 21 with payment type 1; the orders test later switches the payment type to 5.
		d.setId_tipoDocumento(21);
		d.setId_clifor(c.getId_clifor());
		d.setId_tipoPagamento(1);
		assertTrue(d.save().getStatus());
		RigaDocumento rd = new RigaDocumento(ap);
		rd.setDescrizioneRiga(riga);
		rd.setImponibile(prezzo);
		// Adds the row to the document; the returned status must be true.
		assertTrue(Documento.addRigaDocumento(d, rd).getStatus());
		return d;
	}

	static Documento reload(Documento d) {
		Documento r = new Documento(ap);
		r.findByPrimaryKey(d.getId_documento());
		return r;
	}

	@Test
	public void logon2LandsOnTheOrdersAndLogsOut() throws Exception {
		Users u = newUser("ordini", "pw", 10, java.sql.Date.valueOf("2099-01-01"));
		newOrder(u, "Abbonamento annuale", 20);
		HttpClient b = browser();
		String orders = post(b, "/Logon2.abl", "login", "ordini", "pwd", "pw");
		assertTrue(orders.contains("I tuoi ordini") && orders.contains("Abbonamento annuale"));
		assertTrue(get(b, "/Logon2.abl?cmd=logout").contains("Accedi"));
		// After logout the orders page asks the client to log in.
		assertTrue(get(b, "/Ordine.abl").contains("Per vedere i tuoi ordini"));
	}

	@Test
	public void ordersListPayCancelRefreshAndMail() throws Exception {
		Users u = newUser("cliente1", "pw", 10, java.sql.Date.valueOf("2099-01-01"));
		Documento d = newOrder(u, "Foto stampate", 12.5);
		HttpClient b = loggedIn("cliente1", "pw");
		assertTrue(get(b, "/Ordine.abl").contains("Foto stampate"));
		// A second customer's order: every command this client sends on it must leave it as it
		// was.
		Documento altrui = newOrder(newUser("cliente2", "pw", 10, java.sql.Date.valueOf("2099-01-01")), "Ordine altrui", 5);
		String altro = "/Ordine.abl?id_documento=" + altrui.getId_documento() + "&cmd=";
		assertTrue(get(b, altro + "sh").contains("Ordine non trovato"));
		get(b, altro + "payBon");
		get(b, altro + "cancelOrder");
		post(b, "/Ordine.abl", "cmd", "_aggiornaRichiediFattura", "id_documento", "" + altrui.getId_documento(), "flgWwwRichiedeFattura", "1");
		Documento r = reload(altrui);
		assertTrue(r.getDataPagamento() == null && r.getFlgStatoOrdineWww() == 0 && r.getFlgWwwRichiedeFattura() == 0, "another customer's order untouched");
		String url = "/Ordine.abl?id_documento=" + d.getId_documento() + "&cmd=";
		// The amount is shown in Italian format, so 12.5 appears as 12,50.
		assertTrue(get(b, url + "sh").contains("12,50"));
		get(b, url + "payBon");
		// payBon sets today's date as the payment date.
		assertEquals(DBAdapterToday(), reload(d).getDataPagamento());
		// Payment type 5 shows PayPal and is stored on the document.
		assertTrue(get(b, url + "refreshPayment&id_tipoPagamento=5").contains("PayPal"));
		assertEquals(5, reload(d).getId_tipoPagamento());
		// Card payment links to the Sella page on the stub.
		assertTrue(get(b, url + "payCc").contains("/sella/pagam?a="));
		get(b, url + "sendMailOrder");
		assertTrue(mailTo(u.getEMail()).getSubject().contains("Ordine " + d.getNumeroDocumento()));
		assertTrue(get(b, url + "cancelOrder").contains("annullato"));
		// Cancelling sets the web order state to 99.
		assertEquals(99, reload(d).getFlgStatoOrdineWww());
		// The encrypted id shows the order to any client, but a plain id with -0 appended is not
		// accepted.
		assertTrue(get(browser(), "/Ordine.abl?cmd=_vediOrdineCrypt&idcrypt=" + d.getIdCrypt()).contains("Foto stampate"));
		assertTrue(get(browser(), "/Ordine.abl?cmd=_vediOrdineCrypt&idcrypt=" + d.getId_documento() + "-0").contains("Ordine non trovato"));
	}

	private static java.sql.Date DBAdapterToday() {
		return it.quamezo.db.DBAdapter.getToday();
	}

	@Test
	public void couponRenewsAUserDueForRenewal() throws Exception {
		// With expiry ten days ahead the user is due for renewal, and the coupon adds a year to
		// that date.
		java.sql.Date scadenza = java.sql.Date.valueOf(java.time.LocalDate.now().plusDays(10));
		Users u = newUser("coupon", "pw", 10, scadenza);
		sql("insert into COUPON (codice, serie, nFoto) values ('PROVA1000', 'S1', 1000)");
		HttpClient b = loggedIn("coupon", "pw");
		assertTrue(post(b, "/Ordine.abl", "cmd", "_inviaCoupon", "coupon", "NONESISTE").contains("Coupon non trovato o non valido"));
		assertTrue(post(b, "/Ordine.abl", "cmd", "_inviaCoupon", "coupon", "PROVA1000").contains("Rinnovo eseguito correttamente"));
		u.findByPrimaryKey(u.getId_users());
		assertEquals(java.sql.Date.valueOf(scadenza.toLocalDate().plusYears(1)), u.getDataScadenza());
		assertEquals(1000, u.getNFotoMax());
		// The renewal creates a customer for a user who had none, and the coupon's row ends up in
		// a paid document of that customer.
		assertTrue(u.getId_clifor() > 0, "customer created");
		Coupon c = new Coupon(ap);
		c.findByCodice("PROVA1000");
		assertTrue(c.getRigaDocumento().getDocumento().getFlgPagata() == 1 && c.getRigaDocumento().getDocumento().getId_clifor() == u.getId_clifor());
		assertTrue(mailTo(u.getEMail()).getSubject().contains("Rinnovo 1 anno e 1000 foto"));
		// The expiry is put back, so only the coupon's state can refuse the second use.
		sql("update USERS set dataScadenza=? where id_users=?", scadenza, u.getId_users());
		assertTrue(post(b, "/Ordine.abl", "cmd", "_inviaCoupon", "coupon", "PROVA1000").contains("Coupon non trovato o non valido"), "used");
	}

	@Test
	public void sellaResultMarksOnlyAPaidOrderPaid() throws Exception {
		Users u = newUser("sella", "pw", 10, java.sql.Date.valueOf("2099-01-01"));
		Documento d = newOrder(u, "Ordine carta", 30);
		// An unpaid transaction for the order: the receipt page must leave the order unpaid and
		// create no child document.
		String unpaid = get(browser(), gateway + "/sella/test/create?shopTransactionId=" + d.getId_documento() + "&amount=30.00");
		get(browser(), "/RicevutaSella.abl?a=GESPAY00001&b=" + unpaid.trim());
		assertEquals(0, reload(d).getFlgPagata());
		assertEquals(0, queryLong("select count(*) from DOCUMENTO where id_documentoPadre=?", d.getId_documento()));

		// A paid transaction marks the order paid and stores a transaction description, which the
		// page shows. It also creates a type 23 child holding the order's row and mails the user.
		String paid = get(browser(), gateway + "/sella/test/create?shopTransactionId=" + d.getId_documento() + "&amount=30.00").trim();
		get(browser(), gateway + "/sella/test/markPaid?b=" + paid);
		String page = get(browser(), "/RicevutaSella.abl?a=GESPAY00001&b=" + paid);
		Documento r = reload(d);
		assertEquals(1, r.getFlgPagata());
		assertFalse(r.getDescTransaction().isEmpty());
		assertTrue(page.contains(r.getDescTransaction()));
		Documento ricevuta = new Documento(ap);
		ricevuta.findByPrimaryKey(queryLong("select id_documento from DOCUMENTO where id_documentoPadre=?", d.getId_documento()));
		assertEquals(23, ricevuta.getId_tipoDocumento(), "receipt");
		assertEquals("Ordine carta", ricevuta.findRigheDocumento(0, 0, 0).get(0).getDescrizioneRiga());
		assertTrue(mailTo(u.getEMail()).getSubject().contains("Ordine"));

		// An order with an invoice request gets a type 22 child instead of 23.
		Documento f = newOrder(newUser("sellaf", "pw", 10, java.sql.Date.valueOf("2099-01-01")), "Con fattura", 30);
		HttpClient bf = loggedIn("sellaf", "pw");
		post(bf, "/Ordine.abl", "cmd", "_aggiornaRichiediFattura", "id_documento", "" + f.getId_documento(), "flgWwwRichiedeFattura", "1");
		assertEquals(1, reload(f).getFlgWwwRichiedeFattura());
		// The Md variant returns the form with the option checked.
		assertTrue(post(bf, "/Ordine.abl", "cmd", "_aggiornaRichiediFatturaMd", "id_documento", "" + f.getId_documento(), "flgWwwRichiedeFattura", "1")
				.contains("value=\"1\" checked"));
		String tf = get(browser(), gateway + "/sella/test/create?shopTransactionId=" + f.getId_documento() + "&amount=30.00").trim();
		get(browser(), gateway + "/sella/test/markPaid?b=" + tf);
		get(browser(), "/RicevutaSella.abl?a=GESPAY00001&b=" + tf);
		assertEquals(22, queryLong("select id_tipoDocumento from DOCUMENTO where id_documentoPadre=?", f.getId_documento()), "invoice");
	}

	@Test
	public void payPalRenewsByTheAmountPaid() throws Exception {
		// An expired user; the checkout's INVNUM carries the user id.
		Users u = newUser("paypal", "pw", 10, java.sql.Date.valueOf("2020-01-01"));
		String unpaid = setExpressCheckout("20.00", u.getId_users());
		get(browser(), "/PayPalDoPayment.abl?token=" + unpaid + "&PayerID=P1");
		u.findByPrimaryKey(u.getId_users());
		assertEquals(java.sql.Date.valueOf("2020-01-01"), u.getDataScadenza(), "unpaid: no renewal");

		String token = setExpressCheckout("20.00", u.getId_users());
		get(browser(), gateway + "/paypal/test/markPaid?TOKEN=" + token);
		// Once the token is marked paid, PayPalResponse leads on to PayPalDoPayment. The new
		// expiry is a year from today, not from the old date.
		assertTrue(get(browser(), "/PayPalResponse.abl?token=" + token + "&PayerID=P1").contains("PayPalDoPayment.abl"));
		assertTrue(get(browser(), "/PayPalDoPayment.abl?token=" + token + "&PayerID=P1").contains("Pagamento effettuato"));
		u.findByPrimaryKey(u.getId_users());
		assertEquals(java.sql.Date.valueOf(java.time.LocalDate.now().plusYears(1)), u.getDataScadenza());
		assertEquals(1000, u.getNFotoMax());
		assertNotNull(mailTo(u.getEMail()));
	}

	private static String setExpressCheckout(String amt, long id_users) throws Exception {
		String r = post(browser(), gateway + "/paypal/nvp", "METHOD", "SetExpressCheckout", "AMT", amt, "INVNUM", String.valueOf(id_users));
		// The NVP reply is URL-encoded key=value pairs. The regex keeps the TOKEN value and
		// decodes it, so EC%2D1 becomes EC-1.
		String token = java.net.URLDecoder.decode(r.replaceAll(".*TOKEN=([^&]*).*", "$1"), "UTF-8");
		assertFalse(token.isEmpty());
		return token;
	}
}

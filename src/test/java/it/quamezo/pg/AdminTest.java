/*
 * Exercises the administrator pages through a single client that logs in as admin once for the
 * whole class, then checks the tables those pages change. Race types are saved through saveTipo,
 * which posts the form and reads the new id back by description, so each description must be
 * unique in TIPO_GARA; tipo reloads a row for the assertions. The tests also cover coupon
 * generation, PDF printing and CSV export, the per-user admin commands, and the daily job, run by
 * calling runCrontab on the InitUpdateDb servlet instance taken from the running Jetty context.
 */
package it.quamezo.pg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J20 race types, J22 coupons, J23 users administration, J24 daily jobs.
 */
public class AdminTest extends SiteTest {

	/**
	 * Shared by every test; its session holds the admin login made in administrator.
	 */
	static HttpClient admin;

	@BeforeAll
	static void administrator() throws Exception {
		admin = browser();
		// Menu.abl takes login and pwd, and the adminMenu marker confirms the session before any
		// test runs.
		assertTrue(post(admin, "/admin/menu/Menu.abl", "login", "admin", "pwd", "admin").contains("adminMenu"));
	}

	static long saveTipo(String descrizione, long padre) throws Exception {
		// id_tipoGara 0 asks for a new row, and padre 0 makes it a root.
		post(admin, "/admin/pg_RUS/TipoGara.abl", "cmd", "sql", "id_tipoGara", "0", "descrizione", descrizione, "id_tipoGaraPadre",
				String.valueOf(padre));
		// The post returns a page, not the id, so the id is read back by description.
		return queryLong("select id_tipoGara from TIPO_GARA where descrizione=?", descrizione);
	}

	static TipoGara tipo(long id) {
		TipoGara t = new TipoGara(ap);
		t.findByPrimaryKey(id);
		return t;
	}

	@Test
	public void raceTypeTree() throws Exception {
		// Zeta is saved before Alfa, so the alphabetical sort later has to swap them.
		long zeta = saveTipo("Zeta sport", 0);
		long alfa = saveTipo("Alfa sport", 0);
		long corsa = saveTipo("Corsa su strada", zeta);
		long dieci = saveTipo("Dieci km", corsa);
		TipoGara c = tipo(corsa);
		// A child of a root is at level 1. Its indici list the ancestor ids and its own, each
		// between colons: with zeta 5 and corsa 7 that gives :5:7:. The first child gets ordine
		// 10.
		assertEquals(1, c.getLivello());
		assertEquals(":" + zeta + ":" + corsa + ":", c.getIndici());
		assertEquals(10, c.getOrdine());
		// The full path from the root, joined with &raquo;.
		assertEquals("Zeta sport &raquo; Corsa su strada &raquo; Dieci km", tipo(dieci).getDescrizioneR());
		assertTrue(get(admin, "/admin/pg_RUS/TipoGara.abl?id_tipoGaraPadre=" + zeta).contains("Corsa su strada"));
		// A three-byte file is enough, because only its saved name under _img/_tipoGara (id_1.jpg)
		// and the image timestamp are checked.
		Path img = Files.createTempFile("tipo", ".jpg");
		Files.write(img, new byte[] { 1, 2, 3 });
		postMultipart(admin, "/admin/pg_RUS/TipoGara.abl", "cmd", "sql", "id_tipoGara", dieci, "descrizione", "Dieci km",
				"id_tipoGaraPadre", corsa, "img1", img);
		assertTrue(Files.exists(Path.of("src/main/webapp/_img/_tipoGara/" + dieci + "_1.jpg")) && !tipo(dieci).getImgTmst().isEmpty());

		// Making zeta the child of its own grandchild dieci would close a loop, so the save is
		// refused and zeta stays a root.
		String circolare = post(admin, "/admin/pg_RUS/TipoGara.abl", "cmd", "sql", "id_tipoGara", String.valueOf(zeta),
				"descrizione", "Zeta sport", "id_tipoGaraPadre", String.valueOf(dieci));
		assertTrue(circolare.contains("Legame circolare"));
		assertEquals(0, tipo(zeta).getId_tipoGaraPadre());

		get(admin, "/admin/pg_RUS/TipoGara.abl?cmd=_ordinaAlfabetico");
		assertTrue(tipo(alfa).getOrdine() < tipo(zeta).getOrdine(), "alphabetical");
		// With dieci's indici cleared, _indici rebuilds them from the parent links.
		sql("update TIPO_GARA set indici=null where id_tipoGara=?", dieci);
		get(admin, "/admin/pg_RUS/TipoGara.abl?cmd=_indici");
		assertEquals(":" + zeta + ":" + corsa + ":" + dieci + ":", tipo(dieci).getIndici());

		get(admin, "/admin/pg_RUS/TipoGara.abl?cmd=sql&act=del&id_tipoGara=" + zeta);
		assertEquals(0, queryLong("select count(*) from TIPO_GARA where id_tipoGara in (?,?,?)", zeta, corsa, dieci));
	}

	@Test
	public void couponsAreGeneratedPrintedAndExported() throws Exception {
		get(admin, "/admin/pg_RUS/Coupon.abl?cmd=_generaCoupon&numCoupon=3&nFoto1=1000&serie1=SERIETEST");
		assertEquals(3, queryLong("select count(*) from COUPON where serie='SERIETEST' and nFoto=1000"));
		String codice = new Coupon(ap).findBySerie("SERIETEST", 0, 0).get(0).getCodice();
		Coupon coupon = new Coupon(ap);
		coupon.findByCodice(codice);
		get(admin, "/admin/pg_RUS/Coupon.abl?cmd=_resetCoupon&id_coupon=" + coupon.getId_coupon());
		// Re-read after each command, because the request changes the row and not this object.
		coupon.findByCodice(codice);
		assertFalse(coupon.isValido(), "deactivated");
		get(admin, "/admin/pg_RUS/Coupon.abl?cmd=_attivaCoupon&id_coupon=" + coupon.getId_coupon());
		coupon.findByCodice(codice);
		assertTrue(coupon.isValido(), "activated");

		byte[] pdf = getBytes(admin, "/admin/pg_RUS/Coupon.abl?cmd=_stampaCoupon&serie=SERIETEST&numLabel=0");
		// The reply must start with the PDF header, and its first page must hold a code of the
		// series.
		assertEquals("%PDF", new String(pdf, 0, 4));
		assertTrue(new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1).contains(codice));

		String link = get(admin, "/admin/pg_RUS/Coupon.abl?cmd=_couponCsv&serie=SERIETEST");
		// The page links two folders up to the CSV file. The regex keeps only the path after
		// ../../, which is then resolved against src/main/webapp.
		String file = link.replaceAll("(?s).*href='\\.\\./\\.\\./([^']*)'.*", "$1");
		assertTrue(Files.readString(Path.of("src/main/webapp", file)).contains(codice));
	}

	@Test
	public void usersAreRenewedGrantedCleanedAndMessaged() throws Exception {
		// Expiry is five days ahead, and _rinnovaAnno adds a year to that date, not to today.
		LocalDate scadenza = LocalDate.now().plusDays(5);
		Users u = newUser("amministrato", "pw", 10, java.sql.Date.valueOf(scadenza));
		String url = "/admin/config/Users.abl?id_users=" + u.getId_users() + "&cmd=";
		get(admin, url + "_rinnovaAnno");
		u.findByPrimaryKey(u.getId_users());
		assertEquals(java.sql.Date.valueOf(scadenza.plusYears(1)), u.getDataScadenza());
		assertEquals(1000, u.getNFotoMax());
		assertTrue(mailTo(u.getEMail()).getSubject().contains("Rinnovo 1 anno e 1000 foto"));

		// A download log row for act=delLog to remove.
		sql("insert into LOG_FOTO (id_users, id_foto, dataLog) values (?, 1, curdate())", u.getId_users());
		get(admin, url + "ar&act=delLog");
		assertEquals(0, queryLong("select count(*) from LOG_FOTO where id_users=?", u.getId_users()));

		get(admin, url + "ar&act=addAccess&permesso=GARA&flgGrant=3");
		assertEquals(3, queryLong("select flgGrant from USER_ACCESS where id_users=? and permesso='GARA'", u.getId_users()));
		get(admin, url + "ar&act=delAccess&permesso=GARA");
		assertEquals(0, queryLong("select count(*) from USER_ACCESS where id_users=?", u.getId_users()));

		// Two users with flgMl set and one without. A queue for addresses starting with codatest
		// must take only the two.
		for (String login : new String[] { "codatest1", "codatest2" }) {
			Users ml = newUser(login, "pw", 11, null);
			ml.setFlgMl(1);
			ml.save();
		}
		newUser("codatest3", "pw", 10, null);
		assertTrue(get(admin, "/admin/config/Users.abl?cmd=_creaCodaMsg&id_templateMsg=1&eMail=codatest").contains("Creata coda messaggi con 2 indirizzi"));
		assertEquals(2, queryLong("select count(*) from CODA_MESSAGGI where eMail like 'codatest%' and id_templateMsg=1"));
	}

	@Test
	public void dailyJobsCountDownloadsAndMailUsersAboutToExpire() throws Exception {
		Gara g = new Gara(ap);
		g.setDescrizione("Gara statistiche");
		g.save();
		sql("insert into FOTO (file, id_gara) values ('stat.jpg', ?)", g.getId_gara());
		long id_foto = queryLong("select id_foto from FOTO where file='stat.jpg'");
		// Two downloads of the same photo today, which the job must count into the race's
		// nDownload and dataDownload.
		sql("insert into LOG_FOTO (id_users, id_foto, dataLog) values (0, ?, curdate()), (0, ?, curdate())", id_foto, id_foto);
		// A user who expires in 30 days gets the renewal reminder.
		Users u = newUser("scadenza30", "pw", 10, java.sql.Date.valueOf(LocalDate.now().plusDays(30)));

		// The servlet registered as InitUpdateDb is reached through Jetty's holder wrapper, so
		// runCrontab can be called directly.
		it.quamezo.servlet.InitUpdateDbSvlt starter = (it.quamezo.servlet.InitUpdateDbSvlt) ((ServletHolder.Wrapper) ((WebAppContext) server
				.getHandler()).getServletHandler().getServlet("InitUpdateDb").getServletInstance()).getWrapped();
		starter.runCrontab();
		g.findByPrimaryKey(g.getId_gara());
		assertEquals(2, g.getNDownload());
		assertEquals(it.quamezo.db.DBAdapter.getToday(), g.getDataDownload());
		assertTrue(mailTo(u.getEMail()).getSubject().contains("Rinnovo tra  30 giorni"));
	}
}

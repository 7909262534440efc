/*
 * Before all tests, builds one set of races, photo points and photos, and writes each photo's
 * original and tn_ thumbnail file at the path its Foto row gives. It then browses the public pages
 * as anonymous or logged-in clients. The main race has two points: arrivo with bibs 101 and 202,
 * and partenza with one photo for both 101 and 303. A free race holds a normal photo and one whose
 * name ends in _X. The tests share these static rows, and the download tests add their own users.
 */
package it.quamezo.pg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J3 race search, J4 race gallery, J5 photo by name, J6 photo files, on photo files the test
 * writes under the photo folder.
 */
public class PublicBrowsingTest extends SiteTest {

	static TipoGara tipo;
	static Gara gara;
	static PuntoFoto arrivo, partenza;
	static Foto fotoA, fotoB, fotoC, fotoFree, fotoFreeX;

	@BeforeAll
	static void races() throws Exception {
		tipo = new TipoGara(ap);
		tipo.setDescrizione("Trail");
		tipo.save();
		// Three Trail races, in March, June and July; these dates give the order the paged index
		// checks.
		gara = newGara("Trail del Monte", "2026-03-01", 0);
		newGara("Trail d'estate", "2026-06-01", 0);
		arrivo = newPunto("Arrivo", "arrivo", "ARRIVO");
		partenza = newPunto("Partenza", "partenza", "PARTENZA");
		fotoA = newFoto(arrivo, "a1.jpg", "101");
		fotoB = newFoto(arrivo, "a2.jpg", "202");
		// Bibs are comma-separated, so this photo is found for 101 and for 303.
		fotoC = newFoto(partenza, "p1.jpg", "101,303");
		Gara free = newGara("Festa libera", "2026-07-01", 1);
		PuntoFoto pf = new PuntoFoto(ap);
		pf.setId_gara(free.getId_gara());
		// The free race's point has only a folder, under which its photos go.
		pf.setPathRelativoFoto("festa");
		pf.save();
		fotoFree = newFoto(pf, "f1.jpg", "");
		fotoFreeX = newFoto(pf, "f2_X.jpg", "");
	}

	static Gara newGara(String descrizione, String data, long free) {
		Gara g = new Gara(ap);
		g.setDescrizione(descrizione);
		g.setId_tipoGara(tipo.getId_tipoGara());
		g.setDataGaraInizio(java.sql.Date.valueOf(data));
		g.setFlgEventoInLinea(1);
		g.setFlgFree(free);
		assertTrue(g.save().getStatus());
		return g;
	}

	static PuntoFoto newPunto(String descrizione, String path, String tipoPunto) {
		PuntoFoto p = new PuntoFoto(ap);
		p.setId_gara(gara.getId_gara());
		p.setDescrizionePuntoFoto(descrizione);
		p.setPathRelativoFoto(path);
		p.setTipoPuntoFoto(tipoPunto);
		assertTrue(p.save().getStatus());
		return p;
	}

	/** a photo row and its files: the original and its tn_ thumbnail */
	static Foto newFoto(PuntoFoto p, String file, String pettorali) throws Exception {
		Foto f = new Foto(ap);
		f.setId_gara(p.getId_gara());
		f.setId_puntoFoto(p.getId_puntoFoto());
		f.setFile(file);
		f.setPettorali(pettorali);
		assertTrue(f.save().getStatus());
		// The folder comes from the saved row's full path, so the row is saved first. Each file
		// holds text naming the file, which the byte checks compare.
		Path dir = Files.createDirectories(Path.of(f.getPathCompletoFile()).getParent());
		Files.write(dir.resolve(file), ("original " + file).getBytes());
		Files.write(dir.resolve("tn_" + file), ("thumbnail " + file).getBytes());
		return f;
	}

	@Test
	public void raceSearchByDateRangeAndTypeAndPagedIndex() throws Exception {
		HttpClient b = browser();
		// A URL-encoded dd/MM/yyyy - dd/MM/yyyy range; May to June keeps only the June race.
		String june = get(b, "/Gara.abl?flgTipoEvento=0&datarangeFe=01/05/2026%20-%2030/06/2026");
		// The apostrophe may come out HTML-escaped.
		assertTrue(june.contains("Trail d&#039;estate") || june.contains("Trail d'estate"));
		assertFalse(june.contains("Trail del Monte"), "the date range leaves out the March race");
		// An id that no type has returns no races.
		assertFalse(get(b, "/Gara.abl?id_tipoGara=" + (tipo.getId_tipoGara() + 999)).contains("Trail"));
		assertTrue(get(b, "/Gara.abl?id_tipoGara=" + tipo.getId_tipoGara()).contains("Trail del Monte"));
		// pageRowFS=1 gives one race per page, so three races make three pages, newest first: July
		// is on page 1, June on page 2, March on page 3.
		String index = "/Gara.abl?cmd=_searchIndex&flgTipoEvento=0&pageRowFS=1&id_tipoGaraFS=" + tipo.getId_tipoGara();
		String page2 = get(b, index + "&pageNumberFS=2");
		assertTrue(page2.contains("Trail d") && !page2.contains("Trail del Monte") && !page2.contains("Festa"), "newest first");
		assertTrue(page2.contains("Pagina 2 di 3"));
		assertTrue(get(b, index + "&pageNumberFS=3").contains("Trail del Monte"));
	}

	@Test
	public void galleryNarrowsByPointAndBibAndGoesBack() throws Exception {
		HttpClient b = browser();
		// Photo links join the file name and the id with a dash.
		String all = get(b, "/Foto2.abl?cmd=s&id_gara=" + gara.getId_gara());
		assertTrue(all.contains("a1.jpg-" + fotoA.getId_foto()) && all.contains("a2.jpg") && all.contains("p1.jpg"));
		String point = get(b, "/Foto2.abl?cmd=s&id_gara=" + gara.getId_gara() + "&id_puntoFoto=" + arrivo.getId_puntoFoto());
		assertTrue(point.contains("a1.jpg") && point.contains("a2.jpg") && !point.contains("p1.jpg"));
		// Bib 101 is in a1 and p1 but not a2, and flgVisCompattaS=C selects the compact view.
		String bib = get(b, "/Foto2.abl?cmd=s&id_gara=" + gara.getId_gara() + "&pettorale=101&flgVisCompattaS=C");
		assertTrue(bib.contains("a1.jpg") && bib.contains("p1.jpg") && !bib.contains("a2.jpg"));
		assertTrue(bib.contains("foto compatta"));
		assertTrue(get(b, "/Foto2.abl?cmd=_mostraFoto&id_foto=" + fotoC.getId_foto()).contains("/fotoOriginali/p1.jpg-" + fotoC.getId_foto()));
		// act=back shows the last search again, here the bib 101 one.
		String back = get(b, "/Foto2.abl?cmd=s&act=back");
		assertTrue(back.contains("a1.jpg") && back.contains("p1.jpg") && !back.contains("a2.jpg"));
	}

	@Test
	public void photoFoundByFileName() throws Exception {
		assertTrue(get(browser(), "/Foto.abl?foto=a2.jpg").contains("id_foto=" + fotoB.getId_foto()));
		assertTrue(get(browser(), "/Foto.abl?foto=nessuna.jpg").contains("Foto non trovata"));
	}

	@Test
	public void thumbnailsAndOriginalsFollowTheSubscription() throws Exception {
		// Thumbnails are open to anyone. The URL is the file name, a dash, the id and .jpg.
		assertEquals("thumbnail a1.jpg", new String(getBytes(browser(), "/fotoTn/a1.jpg-" + fotoA.getId_foto() + ".jpg")));
		String orig = "/fotoOriginali/a1.jpg-" + fotoA.getId_foto() + ".jpg";
		// The original is refused to a client with no login.
		assertTrue(get(browser(), orig).contains("Account scaduto"), "refused to nobody");

		Users valido = newUser("scarica", "pw", 10, java.sql.Date.valueOf("2099-01-01"));
		HttpClient b = loggedIn("scarica", "pw");
		// A valid subscriber gets the original, one log row is written, and nFotoVisual becomes 1.
		assertEquals("original a1.jpg", new String(getBytes(b, orig)));
		assertEquals(1, countLog(valido.getId_users(), fotoA.getId_foto()));
		valido.findByPrimaryKey(valido.getId_users());
		assertEquals(1, valido.getNFotoVisual());

		Users limite = newUser("limite", "pw", 10, java.sql.Date.valueOf("2099-01-01"));
		HttpClient bl = loggedIn("limite", "pw");
		// Already at nFotoMax 1, set after logging in: the download is refused, the user is
		// mailed, and no log row is written.
		sql("update USERS set nFotoMax=1, nFotoVisual=1 where id_users=?", limite.getId_users());
		assertTrue(get(bl, orig).contains("raggiunto n. foto massimo"));
		assertTrue(mailTo(limite.getEMail()).getSubject().contains("Max num. foto raggiunto"));
		assertEquals(0, countLog(limite.getId_users(), fotoA.getId_foto()));

		Users scaduto = newUser("scadra", "pw", 10, java.sql.Date.valueOf("2099-01-01"));
		HttpClient bs = loggedIn("scadra", "pw");
		// Expiry is set after logging in, so the refusal comes from the check at download time.
		sql("update USERS set dataScadenza='2020-01-01' where id_users=?", scaduto.getId_users());
		assertTrue(get(bs, orig).contains("Account scaduto"));
		assertTrue(mailTo(scaduto.getEMail()).getSubject().contains("Account Scaduto"));

		// A free race's original is open to anyone unless its name ends in _X.
		assertEquals("original f1.jpg", new String(getBytes(browser(), "/fotoOriginali/f1.jpg-" + fotoFree.getId_foto() + ".jpg")));
		assertTrue(get(browser(), "/fotoOriginali/f2_X.jpg-" + fotoFreeX.getId_foto() + ".jpg").contains("Foto non prelevabile"), "an _X original to nobody");
	}

	@Test
	public void protectedFilesOfMypics() throws Exception {
		newUser("mypics", "pw", 10, java.sql.Date.valueOf("2099-01-01"));
		// Protected _X files under mypics2 come back as the noFotoX image, logged in or not; a
		// file without _X asks for access when there is no login.
		byte[] noFotoX = Files.readAllBytes(Path.of("src/main/webapp/_img/noFotoX.png"));
		assertArrayEquals(noFotoX, getBytes(loggedIn("mypics", "pw"), "/mypics2/RUS/2026/1/arrivo/a1_X.jpg"));
		assertArrayEquals(noFotoX, getBytes(browser(), "/mypics2/RUS/2026/1/arrivo/a1_X.jpg"), "to nobody");
		assertTrue(get(browser(), "/mypics2/RUS/2026/1/arrivo/a1.jpg").contains("Accesso richiesto"));
	}

	private static long countLog(long id_users, long id_foto) throws Exception {
		// Counts the LOG_FOTO rows for one user and one photo.
		try (PreparedStatement ps = ap.getConn().prepareStatement("select count(*) from LOG_FOTO where id_users=? and id_foto=?")) {
			ps.setLong(1, id_users);
			ps.setLong(2, id_foto);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}
}

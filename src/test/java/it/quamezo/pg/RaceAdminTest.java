package it.quamezo.pg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * J15 races, J16 photo points, J17 bib numbers, J18 export to the www site, J19 photos, J21
 * photo log: one race whose photos the test writes, worked on in order through the admin pages.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class RaceAdminTest extends SiteTest {

	static HttpClient admin;
	static long id_gara, id_arrivo, id_a1, id_a2;
	static Path raceDir;

	@BeforeAll
	static void administrator() throws Exception {
		admin = browser();
		assertTrue(post(admin, "/admin/menu/Menu.abl", "login", "admin", "pwd", "admin").contains("adminMenu"));
	}

	static String gara(String query) throws Exception {
		return get(admin, "/admin/pg_RUS/Gara.abl?id_gara=" + id_gara + "&" + query);
	}

	/** a JPEG of that width with a number written large on it */
	static void jpeg(Path file, int width, String text) throws Exception {
		BufferedImage img = new BufferedImage(width, width * 2 / 3, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, width / 15));
		g.drawString(text, width / 4, width / 3);
		g.dispose();
		ImageIO.write(img, "jpg", file.toFile());
	}

	@Test
	@Order(1)
	public void raceIsCreatedWithItsPathAndModGaraSetAndCleared() throws Exception {
		post(admin, "/admin/pg_RUS/Gara.abl", "cmd", "sql", "descrizione", "Gara amministrata", "dataGaraInizio", "05/07/2026",
				"flgEventoInLinea", "1");
		id_gara = queryLong("select id_gara from GARA where descrizione='Gara amministrata'");
		Gara g = new Gara(ap);
		g.findByPrimaryKey(id_gara);
		assertEquals("2026/" + id_gara + "/", g.getPathBase());
		gara("cmd=_impostaModGara");
		assertEquals(id_gara, ap.getParm("MODGARA").getNumeroLong());
		assertTrue(get(admin, "/admin/pg_RUS/Gara.abl").contains("Gara amministrata"), "the race in work is shown");
		gara("cmd=_annullaModGara");
		assertEquals(0, ap.getParm("MODGARA").getNumeroLong());

		Path img = Files.createTempDirectory("pgimg");
		for (int n = 1; n <= 3; n++) jpeg(img.resolve(n + ".jpg"), 1200, "img" + n);
		postMultipart(admin, "/admin/pg_RUS/Gara.abl", "cmd", "sql", "id_gara", id_gara, "descrizione", "Gara amministrata",
				"img1", img.resolve("1.jpg"), "img2", img.resolve("2.jpg"), "img3", img.resolve("3.jpg"));
		assertEquals(Files.size(img.resolve("3.jpg")), Files.size(Path.of("src/main/webapp/_img/_gara/" + id_gara + "_3.jpg")));
		g.findByPrimaryKey(id_gara);
		assertFalse(g.getImgTmst().isEmpty());
	}

	@Test
	@Order(2)
	public void photoPointsAreMadeFromTheFoldersAndReducedForTheWeb() throws Exception {
		raceDir = photoDir.resolve("2026/" + id_gara);
		Files.createDirectories(raceDir.resolve("arrivo"));
		Files.createDirectories(raceDir.resolve("partenza"));
		jpeg(raceDir.resolve("arrivo/a1.jpg"), 2400, "4721");
		jpeg(raceDir.resolve("arrivo/a2.jpg"), 2400, "");
		jpeg(raceDir.resolve("partenza/p1.jpg"), 600, "");
		gara("cmd=_creaPuntiFoto");
		waitFor("points and photos", () -> queryLong("select count(*) from FOTO where id_gara=?", id_gara) == 3);
		assertEquals(2, queryLong("select count(*) from PUNTO_FOTO where id_gara=?", id_gara));
		id_arrivo = queryLong("select id_puntoFoto from PUNTO_FOTO where id_gara=? and pathRelativoFoto='arrivo/'", id_gara);
		id_a1 = queryLong("select id_foto from FOTO where file='a1.jpg' and id_gara=?", id_gara);
		id_a2 = queryLong("select id_foto from FOTO where file='a2.jpg' and id_gara=?", id_gara);
		waitFor("points thread ended", () -> !Gara.isThreadAttivo());

		assertTrue(gara("cmd=_creaRiduzioniTest").contains("download>File "), "reductions of the race's images 2 and 3");

		gara("cmd=_preview&id_puntoFotoIdx=" + id_arrivo);
		PuntoFoto arrivo = new PuntoFoto(ap);
		arrivo.findByPrimaryKey(id_arrivo);
		Path ridotte = Path.of(arrivo.getPathCompletoFotoRidotta());
		waitFor("reductions", () -> Files.exists(ridotte.resolve("tn_a2.jpg")) && Files.exists(ridotte.resolve("tn_a1.jpg")));
		assertEquals(2240, ImageIO.read(ridotte.resolve("a1.jpg").toFile()).getWidth());
		assertEquals(350, ImageIO.read(ridotte.resolve("tn_a1.jpg").toFile()).getWidth());

		long partenza = queryLong("select id_puntoFoto from PUNTO_FOTO where id_gara=? and pathRelativoFoto='partenza/'", id_gara);
		gara("cmd=_delPuntoFoto&id_puntoFoto=" + partenza);
		assertEquals(1, queryLong("select count(*) from PUNTO_FOTO where id_gara=?", id_gara));
		waitFor("preview thread ended", () -> !Foto.threadInvioFotoWww);
	}

	@Test
	@Order(3)
	public void bibNumbersFromCsvToExportFileAndFromOcr() throws Exception {
		Path csv = Files.createTempDirectory("pgcsv").resolve("pettorali.csv");
		Files.writeString(csv, "filename,pettorali\r\na2.jpg,\"18,256\"\r\n");
		assertTrue(postMultipart(admin, "/admin/pg_RUS/Gara.abl", "cmd", "_salvaFileCsv", "id_gara", id_gara, "fileCsv", csv).contains("File csv caricato"));
		gara("cmd=_indexCsvPisa");
		Foto a2 = new Foto(ap);
		a2.findByPrimaryKey(id_a2);
		assertEquals(",18,256,", a2.getPettorali());

		gara("cmd=_creaFileExportIdx");
		Path export;
		try (java.util.stream.Stream<Path> files = Files.list(Path.of("src/main/webapp/tmp"))) {
			export = files.filter(f -> f.getFileName().toString().contains("_export_")).max((x, y) -> Long.compare(x.toFile().lastModified(), y.toFile().lastModified())).get();
		}
		assertTrue(Files.readString(export).contains("a2.jpg;") && Files.readString(export).contains(",18,256,"));

		Files.deleteIfExists(Path.of("src/main/webapp/_csv", id_gara + "-" + id_arrivo + "_" + java.time.LocalDate.now() + "_00-00-00.csv"));
		gara("cmd=_callOcr&id_puntoFotoIdx=" + id_arrivo);
		Foto a1 = new Foto(ap);
		waitFor("OCR of a1.jpg", () -> {
			a1.findByPrimaryKey(id_a1);
			return a1.getPettorali().contains(",4721,");
		});
		waitFor("OCR thread ended", () -> !PuntoFoto.isThreadOcrAttivo(id_arrivo));
	}

	@Test
	@Order(4)
	public void exportCopiesRacePointsAndPhotosToTheWwwSite() throws Exception {
		String www = DB + "www";
		Path remoto = Files.createTempDirectory("pgwww");
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
			createSchema(c, www);
			sql(c, "update PARM set testo=? where codice='PATHFOTO'", remoto + "/");
			sql(c, "alter table GARA auto_increment=1000");
		}
		sql("update PARM set testo=? where codice='WWW_DBNAME'", "//127.0.0.1:3306/" + www);
		sql("update PARM set testo=? where codice='RECEIVE_FILE_SERVLET'",
				"http://127.0.0.1:" + startStub("stubs/receiver/Receiver.java", "Receiver") + "/receive");
		ap.resetCurrentApParms();

		gara("cmd=_exportGaraSuWww");
		Path received = remoto.resolve("2026/" + id_gara + "/arrivo");
		waitFor("photos received by www", () -> Files.exists(received.resolve("tn_a1.jpg")) && Files.exists(received.resolve("tn_a2.jpg")) && Files.exists(received.resolve("a1.jpg")));
		assertEquals(2240, ImageIO.read(received.resolve("a1.jpg").toFile()).getWidth());
		Gara g = new Gara(ap);
		g.findByPrimaryKey(id_gara);
		assertEquals("Gara amministrata", queryString("select descrizione from " + www + ".GARA where id_gara=?", g.getCodGara()));
		assertEquals(1, queryLong("select count(*) from " + www + ".PUNTO_FOTO where id_gara=?", g.getCodGara()));
		assertEquals(2, queryLong("select count(*) from " + www + ".FOTO where id_gara=?", g.getCodGara()));
		waitFor("export thread ended", () -> !Foto.threadInvioFotoWww && !Gara.threadInvioGaraWww);
		assertTrue(Files.exists(Path.of("src/main/webapp/_img/_gara/" + g.getCodGara() + "_1.jpg")), "the race's logo sent");
		assertEquals(2, queryLong("select count(*) from FOTO where id_gara=? and flgFotoInviata=1", id_gara));

		Files.delete(received.resolve("tn_a1.jpg"));
		gara("cmd=_exportGaraSuWww");
		waitFor("second export ended", () -> !Foto.threadInvioFotoWww && !Gara.threadInvioGaraWww);
		assertFalse(Files.exists(received.resolve("tn_a1.jpg")), "nothing sent again");
		waitFor("reduction and upload pools stopped", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("pool-")));
	}

	private static String queryString(String sql, Object... values) throws Exception {
		try (java.sql.PreparedStatement ps = ap.getConn().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : "";
			}
		}
	}

	@Test
	@Order(5)
	public void photosAreSearchedAndSavedWithNext() throws Exception {
		String byBib = get(admin, "/admin/pg_RUS/Foto.abl?cmd=s&id_gara=" + id_gara + "&pettorale=256");
		assertTrue(byBib.contains("a2.jpg") && !byBib.contains("a1.jpg"));
		String next = post(admin, "/admin/pg_RUS/Foto.abl", "cmd", "sql", "id_foto", String.valueOf(id_a1), "pettorali", "31", "act2", "next");
		assertTrue(next.contains("a2.jpg"), "the next photo is shown");
		Foto a1 = new Foto(ap);
		a1.findByPrimaryKey(id_a1);
		assertEquals(",31,", a1.getPettorali());
	}

	@Test
	@Order(6)
	public void photoLogListsAUsersDownloads() throws Exception {
		Users u = newUser("diario", "pw", 10, java.sql.Date.valueOf("2099-01-01"));
		Foto a2 = new Foto(ap);
		a2.findByPrimaryKey(id_a2);
		Users.addLogFoto(u, a2, ap);
		String log = get(admin, "/admin/pg_RUS/LogFoto.abl?cmd=s&id_users=" + u.getId_users());
		assertTrue(log.contains("a2.jpg") || log.contains(String.valueOf(id_a2)));
		assertFalse(get(admin, "/admin/pg_RUS/LogFoto.abl?cmd=s&id_users=" + (u.getId_users() + 1000)).contains("a2.jpg"));
		assertFalse(get(admin, "/admin/pg_RUS/LogFoto.abl?cmd=s&id_foto=" + id_a1).contains("a2.jpg"), "by photo");
	}
}

package it.quamezo.pg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * J1 start on a fresh database, J2 home page.
 */
public class SiteStartTest extends SiteTest {

	@Test
	public void freshDatabaseReachesVersion9WithParametersAndAdministrator() {
		assertEquals(9, ap.getParm("DB_VERSION").getNumeroLong());
		assertEquals("mailMessage/rinnovoMsg.html", ap.getParm("MAIL_MSG_RINNOVO").getTesto());
		assertEquals(10, ap.getParm("MAX_CONCURRENT_UPLOAD_THREAD").getNumeroLong());
		assertFalse(ap.getParm("SELLA_URL").getTesto().isEmpty());
		Users admin = new Users(ap);
		admin.findByPrimaryKey(1L);
		assertEquals(1, admin.getId_userProfile());
	}

	@Test
	public void homeListsVisibleTypesAndTheRacesOfAType() throws Exception {
		TipoGara corsa = newTipo("Corsa", 0, 0);
		newTipo("Nascosto", 0, 1);
		TipoGara maratona = newTipo("Maratona", corsa.getId_tipoGara(), 0);
		newTipo("Figlio nascosto", corsa.getId_tipoGara(), 1);
		Gara gara = new Gara(ap);
		gara.setDescrizione("Maratona di Roma");
		gara.setId_tipoGara(maratona.getId_tipoGara());
		gara.setDataGaraInizio(java.sql.Date.valueOf("2026-03-01"));
		gara.setFlgEventoInLinea(1);
		assertTrue(gara.save().getStatus());

		String home = get(browser(), "/");
		assertTrue(home.contains(">Corsa<"));
		assertFalse(home.contains("Nascosto"));
		String ofType = get(browser(), "/Index.abl?id_tipoGara=" + corsa.getId_tipoGara());
		assertTrue(ofType.contains(">Maratona<") && !ofType.contains("Figlio nascosto"), "visible child types of the chosen one");
		assertTrue(ofType.contains("Maratona di Roma"), "race of a descendant type");
	}

	private static TipoGara newTipo(String descrizione, long padre, long nascondi) {
		TipoGara t = new TipoGara(ap);
		t.setDescrizione(descrizione);
		t.setId_tipoGaraPadre(padre);
		t.setFlgNascondi(nascondi);
		assertTrue(t.save().getStatus());
		return t;
	}
}

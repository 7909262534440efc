package it.quamezo.servlet;

import it.quamezo.common.Parm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Brings the database to the version the code needs, at start-up and on request: while the stored
 * version (parameter DB_VERSION) is lower, it applies the schema script "/db/<project tag>.sql"
 * and runs initApplicationParms of the beans named by the init parameter "initApplicationParms".
 */
public abstract class InitUpdateDbSvlt extends AblServletSvlt {

	private static final long serialVersionUID = 1L;

	public static final String P_DB_VERSION = "DB_VERSION";

	protected abstract String getProjectVersionTag();

	protected abstract long getDatabaseVersionNumber();

	protected abstract String getSubVersionNumber();

	public void init() throws ServletException {
		super.init();
		ResParm rp = updateDb(getApFull());
		System.out.println("InitUpdateDb: " + rp.getMsg());
	}

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		sendHtmlMsgResponse(req, res, updateDb(getApFull(req)).getMsg());
	}

	/**
	 * Applies the schema and the parameters when the stored version is below the code's.
	 */
	public synchronized ResParm updateDb(ApplParmFull ap) {
		ap.resetCurrentApParms();
		long current = getStoredVersion(ap);
		if (current >= getDatabaseVersionNumber()) {
			return new ResParm(true, "Database alla versione " + current);
		}
		ResParm rp = runScript(ap, "/db/" + getProjectVersionTag() + ".sql");
		if (!rp.getStatus()) return rp;
		String beans = getInitParameter("initApplicationParms");
		if (beans != null) {
			for (String name : beans.split("[,\\s]+")) {
				if (name.isEmpty()) continue;
				try {
					((DBAdapter) Class.forName(name).getConstructor(ApplParmFull.class).newInstance(ap)).initApplicationParms(ap);
				} catch (ReflectiveOperationException e) {
					handleDebug(e);
					return new ResParm(false, "Parametri di " + name + " non creati: " + e);
				}
			}
		}
		Parm version = new Parm(ap);
		version.findByCodice(P_DB_VERSION);
		version.setCodice(P_DB_VERSION);
		version.setDescrizione("Versione del database");
		version.setTesto(getProjectVersionTag() + " " + getSubVersionNumber());
		version.setNumero(getDatabaseVersionNumber());
		version.setFlgTipo(1L);
		rp = version.save();
		ap.resetCurrentApParms();
		if (rp.getStatus()) rp.setMsg("Database aggiornato dalla versione " + current + " alla " + getDatabaseVersionNumber());
		return rp;
	}

	private long getStoredVersion(ApplParmFull ap) {
		try (Statement st = ap.getConn().createStatement()) {
			st.executeQuery("select 1 from PARM where 1=0").close();
		} catch (SQLException e) {
			return 0;
		}
		return ap.getParm(P_DB_VERSION).getNumeroLong();
	}

	/**
	 * Runs each statement (ended by ";" at the end of a line) of a script of the class path, with
	 * "${docBase}" standing for the web application's folder.
	 */
	private ResParm runScript(ApplParmFull ap, String resource) {
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			if (in == null) return new ResParm(false, "Script " + resource + " non trovato");
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${docBase}", ap.getDocBase());
			try (Statement st = ap.getConn().createStatement()) {
				for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
					String stmt = sql.replaceAll("(?m)^--.*$", "").trim();
					if (!stmt.isEmpty()) st.execute(stmt);
				}
			}
			return new ResParm(true);
		} catch (IOException | SQLException e) {
			handleDebug(e);
			return new ResParm(false, e);
		}
	}
}

package it.quamezo.servlet;

import it.quamezo.common.CrontabInterface;
import it.quamezo.common.Parm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Brings the database to the version the code needs, at start-up and on request: while the stored
 * version (parameter DB_VERSION) is lower, it applies the schema script "/db/<project tag>.sql"
 * and runs initApplicationParms of the beans named by the init parameter "initApplicationParms".
 * It also starts the daily jobs: crontabJob of the beans named by the init parameter "crontab",
 * every day at CRONTAB_ORA o'clock.
 */
public abstract class InitUpdateDbSvlt extends AblServletSvlt {

	private static final long serialVersionUID = 1L;

	public static final String P_DB_VERSION = "DB_VERSION";
	/** the hour of the daily jobs */
	public static final int CRONTAB_ORA = 3;

	private transient ScheduledExecutorService crontab;

	protected abstract String getProjectVersionTag();

	protected abstract long getDatabaseVersionNumber();

	protected abstract String getSubVersionNumber();

	public void init() throws ServletException {
		super.init();
		ResParm rp = updateDb(getApFull());
		System.out.println("InitUpdateDb: " + rp.getMsg());
		if (getInitParameter("crontab") != null) {
			// A daemon thread, so the scheduler never keeps the JVM alive; destroy stops it.
			crontab = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "crontab");
				t.setDaemon(true);
				return t;
			});
			LocalDateTime now = LocalDateTime.now();
			LocalDateTime next = now.toLocalDate().atTime(CRONTAB_ORA, 0);
			// At exactly 03:00 or later the first run is the next day. At 02:30 the delay is 30
			// minutes; at 03:00 it is 1440.
			if (!next.isAfter(now)) next = next.plusDays(1);
			// The delay is cut to whole minutes, so the first run can come up to a minute early.
			// The period is a fixed 1440 minutes, so after a clock change the jobs drift an hour
			// from CRONTAB_ORA.
			crontab.scheduleAtFixedRate(this::runCrontab, Duration.between(now, next).toMinutes(), TimeUnit.DAYS.toMinutes(1),
					TimeUnit.MINUTES);
		}
	}

	public void destroy() {
		if (crontab != null) crontab.shutdownNow();
		super.destroy();
	}

	/**
	 * Runs the daily jobs now.
	 */
	public ResParm runCrontab() {
		ResParm rp = new ResParm(true);
		try {
			// A class that is not a CrontabInterface fails its cast. Any exception stops the
			// remaining jobs, and the results already appended are kept.
			for (DBAdapter bean : newBeans("crontab", getApFull())) rp.append(((CrontabInterface) bean).crontabJob(getApFull()));
		} catch (ReflectiveOperationException | RuntimeException e) {
			handleDebug(e);
			rp.append(new ResParm(false, e));
		}
		return rp;
	}

	/** a bean of each class named by an init parameter (comma separated) */
	private List<DBAdapter> newBeans(String initParameter, ApplParmFull ap) throws ReflectiveOperationException {
		List<DBAdapter> beans = new ArrayList<>();
		String names = getInitParameter(initParameter);
		// Names may be separated by commas, blanks or both. A leading separator gives an empty
		// first name, which is skipped.
		for (String name : names == null ? new String[0] : names.split("[,\\s]+")) {
			// Each class must be a DBAdapter with a public constructor taking ApplParmFull. New
			// beans are made on every call.
			if (!name.isEmpty()) beans.add((DBAdapter) Class.forName(name).getConstructor(ApplParmFull.class).newInstance(ap));
		}
		return beans;
	}

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		// Any non-standard command sent to this servlet runs the update and shows its message.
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
		// The whole script runs whenever the stored version is lower, not only its newer part.
		ResParm rp = runScript(ap, "/db/" + getProjectVersionTag() + ".sql");
		if (!rp.getStatus()) return rp;
		try {
			for (DBAdapter bean : newBeans("initApplicationParms", ap)) bean.initApplicationParms(ap);
		} catch (ReflectiveOperationException e) {
			handleDebug(e);
			return new ResParm(false, "Parametri non creati: " + e);
		}
		// The version is saved only after the script and every bean succeed. Any earlier failure
		// keeps the old number, so the next start retries everything.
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
			// This only tests that the PARM table exists; no rows are read. Without the table the
			// version is 0, so the script runs on an empty database.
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
			// ${docBase} is replaced before splitting, so the folder's path cannot split a
			// statement.
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${docBase}", ap.getDocBase());
			try (Statement st = ap.getConn().createStatement()) {
				// A ";" ends a statement only when followed by blanks and then a line end or the
				// end of the script. "create table A(x int);\n-- c\ninsert ...;" gives two
				// statements. A ";" inside a line does not split.
				for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
					// Only lines that begin with "--" are dropped. A failing statement stops the
					// script, and the statements before it stay run.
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

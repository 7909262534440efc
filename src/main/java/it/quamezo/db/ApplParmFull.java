package it.quamezo.db;

import it.quamezo.common.Parm;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

/**
 * What a bean needs to work on one database: its connections (one per thread), its parameters
 * (rows of PARM, cached until resetCurrentApParms), the web application's folder and resources.
 */
public class ApplParmFull implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** Context parameters read as settings; a system property "pg.NAME" overrides each one. */
	public static final String S_DB_DRIVER = "dbDriver";
	public static final String S_DB_NAME = "dbName";
	public static final String S_DB_CATALOG = "dbCatalog";
	public static final String S_DB_USER = "dbUser";
	public static final String S_DB_PASSWORD = "dbPassword";

	private static final String CTX_ATTR = ApplParmFull.class.getName();

	/** one connection per database and thread, shared by every ApplParmFull of that database */
	private static final Map<String, ThreadLocal<Connection>> CONNECTIONS = new ConcurrentHashMap<>();

	private final ApplParm applParm;
	private final Map<String, Parm> parms = new ConcurrentHashMap<>();
	private transient ServletContext context;
	/**
	 * Replaced by the context's real folder in getInstance when the container gives one.
	 */
	private String docBase = System.getProperty("pg.docBase", "src/main/webapp/");
	private boolean debug;
	/**
	 * Static, so it is per thread across all instances. A reused thread keeps the last address
	 * until it is set again.
	 */
	private static final ThreadLocal<String> reqIpAddress = new ThreadLocal<>();

	public ApplParmFull(ApplParm applParm) {
		this.applParm = applParm;
	}

	/**
	 * The site's own ApplParmFull, made once from the settings of the web application.
	 */
	public static synchronized ApplParmFull getInstance(ServletContext ctx) {
		ApplParmFull ap = (ApplParmFull) ctx.getAttribute(CTX_ATTR);
		if (ap == null) {
			// dbDriver must be given somewhere. With neither source set, parseInt("") throws
			// NumberFormatException and nothing is stored.
			ap = new ApplParmFull(new ApplParm(Integer.parseInt(getSetting(ctx, S_DB_DRIVER, "")),
					getSetting(ctx, S_DB_NAME, ""), getSetting(ctx, S_DB_CATALOG, ""),
					getSetting(ctx, S_DB_USER, ""), getSetting(ctx, S_DB_PASSWORD, "")));
			ap.context = ctx;
			String real = ctx.getRealPath("/");
			if (real != null) {
				// Ensures the trailing separator, so docBase + a relative path joins cleanly.
				ap.docBase = real.endsWith(File.separator) ? real : real + File.separator;
			}
			ctx.setAttribute(CTX_ATTR, ap);
		}
		return ap;
	}

	private static String getSetting(ServletContext ctx, String name, String def) {
		String v = System.getProperty("pg." + name);
		// context is null for instances made with the constructor or deserialised. Those read only
		// system properties.
		if (v == null && ctx != null) v = ctx.getInitParameter(name);
		return v == null ? def : v;
	}

	/**
	 * A resource of the site (a context parameter, or the system property "pg.NAME"); "" if absent.
	 */
	public String getResource(String name) {
		return getSetting(context, name, "");
	}

	public Connection getConn() throws SQLException {
		ThreadLocal<Connection> tl = CONNECTIONS.computeIfAbsent(getConnKey(), k -> new ThreadLocal<>());
		Connection conn = tl.get();
		// Only a closed connection is replaced; one that is broken but still open is returned as
		// it is.
		if (conn == null || conn.isClosed()) {
			try {
				// Loading the class registers the MariaDB driver with DriverManager.
				Class.forName("org.mariadb.jdbc.Driver");
			} catch (ClassNotFoundException e) {
				throw new SQLException(e);
			}
			conn = DriverManager.getConnection(applParm.getUrl(), applParm.getUser(), applParm.getPassword());
			tl.set(conn);
		}
		return conn;
	}

	/**
	 * Closes this thread's connection, so that the next call opens a new one.
	 */
	public void removeCPConnection() {
		ThreadLocal<Connection> tl = CONNECTIONS.get(getConnKey());
		if (tl != null && tl.get() != null) {
			try {
				tl.get().close();
			} catch (SQLException e) {
				// already unusable
			}
			// Removed even when close() failed, so the next getConn() opens a fresh connection.
			tl.remove();
		}
	}

	private String getConnKey() {
		return applParm.getUrl() + "|" + applParm.getUser();
	}

	/**
	 * The parameter of that code; an empty one when the table holds none.
	 */
	public Parm getParm(String codice) {
		Parm p = parms.get(codice);
		if (p == null) {
			p = new Parm(this);
			p.findByCodice(codice);
			// Only found parameters are cached; a missing code is queried again on every call.
			if (p.getDBState() == 1) parms.put(codice, p);
		}
		return p;
	}

	public void resetCurrentApParms() {
		parms.clear();
	}

	public String getDatabase() { return applParm.getDbName(); }
	public String getCatalog() { return applParm.getCatalog(); }
	public String getDocBase() { return docBase; }
	public boolean getDebug() { return debug; }
	public void setDebug(boolean debug) { this.debug = debug; }
	public String getReqIpAddress() { return reqIpAddress.get() == null ? "" : reqIpAddress.get(); }
	public void setReqIpAddress(String ip) { reqIpAddress.set(ip); }

	public NumberFormat getNf() {
		// A new format on each call, since NumberFormat is not thread-safe. Italian style: 1234.5
		// shows as "1.234,5".
		return NumberFormat.getInstance(Locale.ITALY);
	}

	public void writeLog(String msg) {
		System.out.println(DBAdapter.getNow() + " " + msg);
	}
}

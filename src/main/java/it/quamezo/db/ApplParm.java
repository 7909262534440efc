package it.quamezo.db;

/**
 * Connection settings of one database: driver code (17 is MariaDB), the address after the
 * driver's prefix ("//host:port/db"), catalog, user, password. The pool sizes a caller may give
 * are not kept: ApplParmFull holds one connection per thread.
 */
public class ApplParm implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * getUrl() accepts only this code. Any other driver fails at the first getConn(), not when the
	 * ApplParm is built.
	 */
	public static final int DRIVER_MARIADB = 17;

	private final int driver;
	private final String dbName;
	private final String catalog;
	private final String user;
	private final String password;

	public ApplParm(int driver, String dbName, String user, String password) {
		this(driver, dbName, "", user, password, 1, 10, 300);
	}

	public ApplParm(int driver, String dbName, String catalog, String user, String password) {
		this(driver, dbName, catalog, user, password, 1, 10, 300);
	}

	public ApplParm(int driver, String dbName, String catalog, String user, String password,
			int minConnections, int maxConnections, int timeout) {
		this.driver = driver;
		// Nulls become "", so the URL and the connection key never contain "null".
		this.dbName = dbName == null ? "" : dbName;
		this.catalog = catalog == null ? "" : catalog;
		this.user = user == null ? "" : user;
		this.password = password == null ? "" : password;
	}

	/**
	 * The JDBC address of the database.
	 */
	public String getUrl() {
		if (driver != DRIVER_MARIADB) {
			throw new IllegalArgumentException("Driver non gestito: " + driver);
		}
		return "jdbc:mariadb:" + dbName;
	}

	public String getDbName() { return dbName; }
	public String getCatalog() { return catalog; }
	public String getUser() { return user; }
	public String getPassword() { return password; }
}

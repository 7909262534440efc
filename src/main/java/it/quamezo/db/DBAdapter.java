package it.quamezo.db;

import it.quamezo.common.Parm;
import it.quamezo.util.Vectumerator;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A bean mapped on a table: the table is the class name in upper snake case (TipoGara ->
 * TIPO_GARA), the key the field "id_" + class name, every other column the field of the same
 * name. getDBState() is 1 when the bean holds a stored row, 0 otherwise. A table may also keep
 * when a row was made and last changed, and by whom (createTmst, lastUpdTmst, lastUpdId_user).
 */
public class DBAdapter implements java.io.Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * While false, printDebug(msg) prints nothing.
	 */
	public static final boolean DEBUG = false;
	public static final String SEPARATOR = "/";
	public static final String AB_EMPTY_STRING = "";
	@SuppressWarnings("rawtypes")
	public static final Vectumerator AB_EMPTY_VECTUMERATOR = new Vectumerator();

	/** the key field of each bean class, found once */
	private static final Map<Class<?>, Field> KEY_FIELDS = new ConcurrentHashMap<>();
	/** columns of each table, read once from the database's metadata */
	private static final Map<String, Map<String, Integer>> TABLE_COLUMNS = new ConcurrentHashMap<>();

	/**
	 * Transient: after deserialisation it is null and must be set again before any database call.
	 */
	private transient ApplParmFull apFull;
	private int dBState;
	private long lastUpdId_user;
	private Timestamp lastUpdTmst;
	private Timestamp createTmst;

	public DBAdapter() {
		// Runs before the subclass's field initialisers, so those values win at construction only.
		initFields();
	}

	public DBAdapter(ApplParmFull newApplParmFull) {
		this.apFull = newApplParmFull;
		initFields();
	}

	// ======================================================================= connection and settings

	public ApplParmFull getApFull() { return apFull; }
	public void setApFull(ApplParmFull apFull) { this.apFull = apFull; }
	public int getDBState() { return dBState; }
	public void setDBState(int dBState) { this.dBState = dBState; }
	public void setLastUpdId_user(long lastUpdId_user) { this.lastUpdId_user = lastUpdId_user; }

	public Connection getConn() throws SQLException {
		return getApFull().getConn();
	}

	public void removeCPConnection() {
		if (getApFull() != null) getApFull().removeCPConnection();
	}

	public Parm getParm(String codice) {
		return getApFull().getParm(codice);
	}

	public String getDocBase() {
		return getApFull() == null ? "" : getApFull().getDocBase();
	}

	/** the folder for temporary files, relative to the web application */
	public String getPathTmp() {
		return "tmp/";
	}

	public SimpleDateFormat getDataFormat() {
		return new SimpleDateFormat("dd/MM/yyyy");
	}

	public NumberFormat getNf() {
		return getApFull() == null ? NumberFormat.getInstance() : getApFull().getNf();
	}

	public void writeLog(String msg) {
		if (getApFull() != null) getApFull().writeLog(msg);
		else System.out.println(msg);
	}

	public void handleDebug(Exception e) {
		e.printStackTrace();
	}

	public void handleDebug(String msg, int level) {
		System.out.println("[" + level + "] " + getClass().getSimpleName() + ": " + msg);
	}

	public static void printDebug(String msg) {
		printDebug(DEBUG, msg);
	}

	public static void printDebug(boolean print, String msg) {
		if (print) System.out.println(msg);
	}

	/**
	 * Overridden by each bean that needs parameters of its own, calling super first.
	 */
	public void initApplicationParms(ApplParmFull ap) {
	}

	// ======================================================================= mapping

	public String getTableBeanName() {
		return getTableNameOf(getClass().getSimpleName());
	}

	/** TipoGara -> TIPO_GARA */
	public static String getTableNameOf(String className) {
		// A lower-case letter or digit before a capital gets an underscore: RigaDocumento ->
		// RIGA_DOCUMENTO, Tipo2Doc -> TIPO2_DOC. A run of capitals stays joined: ABCDoc -> ABCDOC.
		return className.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
	}

	/**
	 * The key field: "id_" + the name of a class of the bean's hierarchy, else the first "id_" field
	 * its topmost class declares.
	 */
	protected Field getKeyField() {
		return KEY_FIELDS.computeIfAbsent(getClass(), c -> findKeyField());
	}

	private Field findKeyField() {
		List<Class<?>> chain = getBeanClasses();
		// Starts from the bean's own class, so RigaDocumento uses id_rigaDocumento even if a
		// parent has its own id_ field. A class named XxxCR has no id_xxxCR and falls to the
		// second loop.
		for (int i = chain.size() - 1; i >= 0; i--) {
			String n = chain.get(i).getSimpleName();
			try {
				return access(chain.get(i).getDeclaredField("id_" + Character.toLowerCase(n.charAt(0)) + n.substring(1)));
			} catch (NoSuchFieldException e) {
				// try the parent
			}
		}
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				// Only long fields qualify here, because the key is read and written with
				// getLong/setLong.
				if (f.getName().startsWith("id_") && f.getType() == long.class) return access(f);
			}
		}
		// A bean without such a field fails on every mapping call.
		throw new IllegalStateException("Chiave non trovata per " + getClass().getName());
	}

	public String getKeyName() {
		return getKeyField().getName();
	}

	public long getKeyValue() {
		try {
			return getKeyField().getLong(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void setKeyValue(long key) throws IllegalAccessException {
		getKeyField().setLong(this, key);
	}

	private static Field access(Field f) {
		f.setAccessible(true);
		return f;
	}

	/** the classes between DBAdapter (excluded) and the bean's class, topmost first */
	private List<Class<?>> getBeanClasses() {
		List<Class<?>> chain = new ArrayList<>();
		// Stops at CRAdapter too. Neither CRAdapter's fields nor DBAdapter's take part in key
		// search or in the reset loop.
		for (Class<?> c = getClass(); c != DBAdapter.class && c != CRAdapter.class && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		return chain;
	}

	/** every instance field of the bean by lower-case name, DBAdapter's own included */
	private Map<String, Field> getFields() {
		Map<String, Field> fields = new LinkedHashMap<>();
		// Lower-case names make column matching case-insensitive. A subclass field wins over a
		// parent field whose name differs only in case. DBAdapter's own fields are included, so
		// createTmst, lastUpdTmst and lastUpdId_user map to their columns when the table has them.
		for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) fields.putIfAbsent(f.getName().toLowerCase(), access(f));
			}
		}
		return fields;
	}

	private Map<String, Integer> getColumns() throws SQLException {
		String table = getTableBeanName();
		Map<String, Integer> cols = TABLE_COLUMNS.get(getApFull().getDatabase() + "." + table);
		if (cols == null) {
			cols = new LinkedHashMap<>();
			try (Statement st = getConn().createStatement();
					ResultSet rs = st.executeQuery("select * from " + table + " where 1=0")) {
				ResultSetMetaData md = rs.getMetaData();
				// The SQL type is kept for prepareSave's setNull.
				for (int i = 1; i <= md.getColumnCount(); i++) cols.put(md.getColumnName(i), md.getColumnType(i));
			}
			TABLE_COLUMNS.put(getApFull().getDatabase() + "." + table, cols);
		}
		return cols;
	}

	/** the columns that a field of the bean holds, the key excluded, with their fields */
	private Map<String, Field> getPersistentFields() throws SQLException {
		Map<String, Field> fields = getFields();
		String key = getKeyName();
		Map<String, Field> res = new LinkedHashMap<>();
		for (String col : getColumns().keySet()) {
			Field f = fields.get(col.toLowerCase());
			// The key is left out, so save() can bind it last. Columns without a field, and fields
			// without a column, are ignored.
			if (f != null && !f.getName().equals(key) && isSimpleType(f.getType())) res.put(col, f);
		}
		return res;
	}

	private static boolean isSimpleType(Class<?> t) {
		return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || java.util.Date.class.isAssignableFrom(t);
	}

	/**
	 * Resets the bean's fields (values and cached related beans) to their empty state.
	 */
	protected void initFields() {
		try {
			for (Class<?> c : getBeanClasses()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
					Class<?> t = f.getType();
					// Fields holding related beans (like a cached Documento) are nulled. Other
					// object fields keep their values.
					if (!isSimpleType(t) && !DBAdapter.class.isAssignableFrom(t)) continue;
					access(f);
					if (t == boolean.class) f.setBoolean(this, false);
					else if (t == char.class) f.setChar(this, (char) 0);
					else if (t.isPrimitive()) f.set(this, convert(0L, t));
					else f.set(this, null);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// DBAdapter's own fields are outside getBeanClasses, so they are reset here.
		lastUpdId_user = 0;
		lastUpdTmst = null;
		createTmst = null;
		dBState = 0;
	}

	/**
	 * Fills the fields from the current row of rs.
	 */
	protected void fillFields(ResultSet rs) {
		try {
			Map<String, Field> fields = getFields();
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				// Labels are used, so aliases map: "count(*) as nr" fills nr. With "select *" over
				// a join, a name in both tables is filled by the later column.
				Field f = fields.get(md.getColumnLabel(i).toLowerCase());
				if (f == null || !isSimpleType(f.getType())) continue;
				Object v = rs.getObject(i);
				if (v == null) {
					// SQL NULL stays null in object fields and becomes 0 in primitive ones.
					if (!f.getType().isPrimitive()) f.set(this, null);
					else f.set(this, convert(0L, f.getType()));
				} else {
					f.set(this, convert(v, f.getType()));
				}
			}
			// Reached only when every column was read. On an exception, the state stays 0 with
			// some fields already filled.
			dBState = 1;
		} catch (SQLException | IllegalAccessException e) {
			handleDebug(e);
		}
	}

	private static Object convert(Object v, Class<?> t) {
		if (t == String.class) return v.toString();
		// A BIT or boolean value becomes 1 or 0 before the numeric casts.
		if (v instanceof Boolean) v = ((Boolean) v) ? 1 : 0;
		// Narrowing casts truncate: DECIMAL 12.7 in a long field becomes 12.
		if (t == long.class || t == Long.class) return ((Number) v).longValue();
		if (t == int.class || t == Integer.class) return ((Number) v).intValue();
		if (t == double.class || t == Double.class) return ((Number) v).doubleValue();
		if (t == float.class || t == Float.class) return ((Number) v).floatValue();
		if (t == short.class || t == Short.class) return ((Number) v).shortValue();
		if (t == byte.class || t == Byte.class) return ((Number) v).byteValue();
		// Built from the text, so the scale is kept: 12.50 stays 12.50.
		if (t == java.math.BigDecimal.class) return new java.math.BigDecimal(v.toString());
		if (t == java.sql.Date.class) {
			if (v instanceof java.time.LocalDate) return java.sql.Date.valueOf((java.time.LocalDate) v);
			if (v instanceof java.time.LocalDateTime) return java.sql.Date.valueOf(((java.time.LocalDateTime) v).toLocalDate());
			return new java.sql.Date(((java.util.Date) v).getTime());
		}
		if (t == Timestamp.class || t == java.util.Date.class) {
			if (v instanceof java.time.LocalDateTime) return Timestamp.valueOf((java.time.LocalDateTime) v);
			return new Timestamp(((java.util.Date) v).getTime());
		}
		if (t == java.sql.Time.class) {
			if (v instanceof java.time.LocalTime) return java.sql.Time.valueOf((java.time.LocalTime) v);
			return new java.sql.Time(((java.util.Date) v).getTime());
		}
		// Any other type is passed through, and Field.set fails if it does not fit.
		return v;
	}

	/**
	 * Binds the values of the bean's columns to ps, in the order of the statement save() made.
	 * A bean may normalise its fields first and then call this.
	 */
	protected void prepareSave(PreparedStatement ps) throws SQLException {
		// The order is that of getPersistentFields, the same one save() used to list the columns.
		// The key, when present, is bound after these.
		int i = 1;
		try {
			for (Map.Entry<String, Field> col : getPersistentFields().entrySet()) {
				Object v = col.getValue().get(this);
				// An empty string is stored as NULL. Together with getters that read null as "",
				// empty and null are one value.
				if (v instanceof String && ((String) v).isEmpty()) v = null;
				if (v == null) ps.setNull(i, getColumns().get(col.getKey()));
				else if (v instanceof java.util.Date && !(v instanceof java.sql.Date || v instanceof Timestamp || v instanceof java.sql.Time))
					ps.setTimestamp(i, new Timestamp(((java.util.Date) v).getTime()));
				else ps.setObject(i, v);
				i++;
			}
		} catch (IllegalAccessException e) {
			throw new SQLException(e);
		}
	}

	// ======================================================================= writes

	/**
	 * Inserts the bean when it holds no stored row (and takes the generated key), else updates it.
	 */
	public ResParm save() {
		try {
			// Set before the SQL is built, so the lastUpdTmst column is written with now.
			// createTmst changes only on insert; an update writes back the loaded value.
			lastUpdTmst = getNow();
			if (getDBState() == 0) createTmst = lastUpdTmst;
			java.util.Set<String> columns = getPersistentFields().keySet();
			StringBuilder sql = new StringBuilder();
			boolean insert = getDBState() == 0;
			if (insert) {
				StringBuilder vals = new StringBuilder();
				sql.append("insert into ").append(getTableBeanName()).append(" (");
				for (String col : columns) {
					sql.append(col).append(",");
					vals.append("?,");
				}
				// A non-zero key is inserted explicitly. Otherwise the key column is left out for
				// the database to generate.
				if (getKeyValue() != 0) {
					sql.append(getKeyName()).append(",");
					vals.append("?,");
				}
				sql.setLength(sql.length() - 1);
				vals.setLength(Math.max(0, vals.length() - 1));
				sql.append(") values (").append(vals).append(")");
			} else {
				sql.append("update ").append(getTableBeanName()).append(" set ");
				for (String col : columns) sql.append(col).append("=?,");
				sql.setLength(sql.length() - 1);
				sql.append(" where ").append(getKeyName()).append("=?");
			}
			try (PreparedStatement ps = getConn().prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
				prepareSave(ps);
				// Index columns.size() + 1 matches the key's place, last, in both the insert and
				// the update.
				if (!insert || getKeyValue() != 0) ps.setLong(columns.size() + 1, getKeyValue());
				ps.executeUpdate();
				if (insert && getKeyValue() == 0) {
					try (ResultSet rs = ps.getGeneratedKeys()) {
						// When the driver returns no key, the key stays 0 while the state still
						// becomes 1.
						if (rs.next()) setKeyValue(rs.getLong(1));
					}
				}
			}
			// Not reached on an error, so a failed insert stays state 0 and the next save inserts
			// again.
			setDBState(1);
			return new ResParm(true, "Salvataggio effettuato");
		} catch (SQLException | IllegalAccessException e) {
			handleDebug(e);
			return new ResParm(false, e);
		}
	}

	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	protected void deleteCascade() {
	}

	/**
	 * Deletes the stored row, after checkDeleteCascade allowed it and deleteCascade removed what
	 * depends on it.
	 */
	public ResParm delete() {
		if (getDBState() != 1) return new ResParm(false, "Record non in archivio");
		ResParm rp = checkDeleteCascade();
		if (!rp.getStatus()) return rp;
		// Dependents are removed before the row itself, on this thread's connection.
		deleteCascade();
		try (PreparedStatement ps = getConn().prepareStatement(
				"delete from " + getTableBeanName() + " where " + getKeyName() + "=?")) {
			ps.setLong(1, getKeyValue());
			ps.executeUpdate();
			// After deletion the bean is state 0 with key 0, so a later save() inserts a new row.
			initFields();
			return new ResParm(true, "Cancellazione effettuata");
		} catch (SQLException e) {
			handleDebug(e);
			return new ResParm(false, e);
		}
	}

	/**
	 * Runs a statement that changes rows; when it changes none, the status stays true and the error
	 * code is -1, else the error code is the number of rows changed.
	 */
	public ResParm update(String sql) {
		try (PreparedStatement ps = getConn().prepareStatement(sql)) {
			int n = ps.executeUpdate();
			ResParm rp = new ResParm(true);
			// 0 rows gives -1 with status true; 3 rows gives 3.
			rp.setErrorCode(n == 0 ? -1 : n);
			return rp;
		} catch (SQLException e) {
			handleDebug(e);
			return new ResParm(false, e);
		}
	}

	public ResParm delete(String sql) {
		return update(sql);
	}

	// ======================================================================= finders

	public void findByPrimaryKey(long key) {
		// Key 0 is never queried; the bean is simply reset.
		if (key == 0) {
			initFields();
			return;
		}
		try {
			PreparedStatement ps = getConn().prepareStatement(
					"select * from " + getTableBeanName() + " where " + getKeyName() + "=?");
			ps.setLong(1, key);
			findFirstRecord(ps);
		} catch (SQLException e) {
			handleDebug(e);
			initFields();
		}
	}

	public void findByPrimaryKey(Long key) {
		findByPrimaryKey(key == null ? 0L : key.longValue());
	}

	/**
	 * Fills this bean from the first row the statement finds, or resets it when there is none.
	 */
	public void findFirstRecord(PreparedStatement ps) {
		// The statement is closed too, so ps cannot be reused. Resetting first leaves state 0 when
		// no row comes back.
		try (ps; ResultSet rs = ps.executeQuery()) {
			initFields();
			if (rs.next()) fillFields(rs);
		} catch (SQLException e) {
			handleDebug(e);
			initFields();
		}
	}

	/**
	 * A new bean (a clone of this one) for the first row the statement finds; null when none.
	 */
	public Object getFirstRecord(PreparedStatement ps) {
		// findRows still walks every row to count the total.
		Vectumerator<? extends DBAdapter> vec = findRows(ps, 1, 1);
		return vec.isEmpty() ? null : vec.get(0);
	}

	public <T extends DBAdapter> Vectumerator<T> findAll() {
		try {
			return findRows(getConn().prepareStatement("select * from " + getTableBeanName()));
		} catch (SQLException e) {
			handleDebug(e);
			return newEmpty();
		}
	}

	public <T extends DBAdapter> Vectumerator<T> findRows(PreparedStatement ps) {
		return findRows(ps, 0, 0);
	}

	/**
	 * The rows of page pageNumber (from 1) of pageRows rows; 0,0 gives all of them. Each row is a
	 * clone of this bean, reset and filled from the row.
	 */
	@SuppressWarnings("unchecked")
	public <T extends DBAdapter> Vectumerator<T> findRows(PreparedStatement ps, int pageNumber, int pageRows) {
		Vectumerator<T> vec = new Vectumerator<>();
		// Page 3 of 20 takes rows 40..59 counted from 0, and page 0 counts as page 1. Every row is
		// fetched, and the skipped ones are only counted.
		int first = pageRows > 0 ? Math.max(0, pageNumber - 1) * pageRows : 0;
		try (ps; ResultSet rs = ps.executeQuery()) {
			long n = 0;
			while (rs.next()) {
				if (n >= first && (pageRows <= 0 || n < first + pageRows)) {
					// The clone is shallow. Simple and bean fields are reset, but CRAdapter
					// fields, apFull and other object fields are shared with this bean.
					DBAdapter row = (DBAdapter) clone();
					row.initFields();
					row.fillFields(rs);
					vec.add((T) row);
				}
				n++;
			}
			vec.setTotNumberOfRecords(n);
			vec.setPageNumber(pageNumber);
			vec.setPageRows(pageRows);
		} catch (SQLException e) {
			// On an error, the rows read so far are returned, with no totals or page set.
			handleDebug(e);
		}
		return vec;
	}

	private static <T> Vectumerator<T> newEmpty() {
		return new Vectumerator<>();
	}

	/**
	 * The bean of class cl with key id: the cached one when its key is id, else a new one loaded
	 * (state 0 when not found).
	 */
	@SuppressWarnings("unchecked")
	public <T extends DBAdapter> T getSecondaryObject(T cached, Class<T> cl, long id) {
		// A cached bean is reused only when its key equals id. With id 0, an unsaved cached bean
		// of key 0 is returned as it is.
		if (cached != null && cached.getKeyValue() == id) return cached;
		try {
			// cl needs a public constructor taking ApplParmFull; without one this throws
			// IllegalStateException.
			T bean = (T) cl.getConstructor(ApplParmFull.class).newInstance(getApFull());
			bean.findByPrimaryKey(id);
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the first column of the first row as a number, 0 when null */
	public double getMax(PreparedStatement ps, boolean closeStatement) {
		// The result set is always closed; the statement only when closeStatement is true.
		try (ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (SQLException e) {
			handleDebug(e);
			return 0;
		} finally {
			if (closeStatement) closeQuietly(ps);
		}
	}

	public double getTots(PreparedStatement ps) {
		return getMax(ps, true);
	}

	public long getCount(PreparedStatement ps, String column) {
		try (ps; ResultSet rs = ps.executeQuery()) {
			// column is a label of the select: "select count(*) as n" with column "n".
			return rs.next() ? rs.getLong(column) : 0;
		} catch (SQLException e) {
			handleDebug(e);
			return 0;
		}
	}

	private static void closeQuietly(Statement st) {
		try {
			st.close();
		} catch (SQLException e) {
			// nothing left to release
		}
	}

	// ======================================================================= sql helpers

	/** adds a condition to a where clause held as text */
	public String buildWc(String wc, String condition) {
		// ("", "a=1") gives " where a=1"; then (" where a=1", "b=2") gives " where a=1 and b=2".
		return (wc == null || wc.isEmpty() ? " where " : wc + " and ") + condition;
	}

	/** a value written inside a quoted SQL string: quotes and backslashes escaped */
	public String prepareSqlString(String s) {
		// O'Brien becomes O''Brien, and one backslash becomes two, since MariaDB reads a backslash
		// in a string as an escape by default.
		return s == null ? "" : s.replace("\\", "\\\\").replace("'", "''");
	}

	// ======================================================================= texts, dates, files

	public String getDescrizione() {
		return "";
	}

	/** the name of the n-th image of the bean, in its folder getPathImg() */
	public String getImgFileName(int n) {
		// Key 42 and n 1 give "42_1.jpg". A bean not yet saved gives "0_1.jpg".
		return getKeyValue() + "_" + n + ".jpg";
	}

	public String getLastUpdTmstForFiles() {
		// Changes on every save, so names built from it differ after each change.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(lastUpdTmst == null ? getNow() : lastUpdTmst);
	}

	public static java.sql.Date getToday() {
		return java.sql.Date.valueOf(LocalDate.now());
	}

	public static Timestamp getNow() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** days from a to b (negative when b comes first); 0 when either is missing */
	public static long getDateDiff(java.util.Date a, java.util.Date b) {
		if (a == null || b == null) return 0;
		// Calendar days in the default time zone, ignoring time: 23:00 to 01:00 the next day gives
		// 1.
		return ChronoUnit.DAYS.between(toLocalDate(a), toLocalDate(b));
	}

	private static LocalDate toLocalDate(java.util.Date d) {
		return d instanceof java.sql.Date ? ((java.sql.Date) d).toLocalDate() : new java.sql.Date(d.getTime()).toLocalDate();
	}

	public static java.sql.Date getFirstOfYear(int year) {
		return java.sql.Date.valueOf(LocalDate.of(year, 1, 1));
	}

	public static java.sql.Date getLastOfYear(int year) {
		return java.sql.Date.valueOf(LocalDate.of(year, 12, 31));
	}

	public static void sleepInSecond(int seconds) {
		try {
			// A long product avoids int overflow beyond about 2,147,483 seconds. An interrupt ends
			// the sleep early and keeps the flag set.
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** a time stamp that makes an uploaded or generated file's name unique */
	public static String getTimeNameForFileUpload() {
		// Two calls in the same millisecond give the same name.
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new java.util.Date());
	}

	public static String convertTimestampToString(Timestamp t) {
		return t == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(t);
	}

	/** s padded on the right with c up to length n */
	public static String charRight(String s, int n, String c) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < n) sb.append(c);
		return sb.toString();
	}

	/** value padded on the left with zeros up to length n */
	public static String zeroLeft(int value, int n) {
		// A longer value is not cut: (7, 3) gives "007", (1234, 2) gives "1234".
		return String.format("%0" + n + "d", value);
	}

	public static String convertStringToHtml(String s) {
		if (s == null) return "";
		// & goes first, so the entities added next are not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "<br>");
	}

	public static String convertHtmlToString(String s) {
		if (s == null) return "";
		// &amp; goes last, so "&amp;lt;" becomes "&lt;", not "<".
		return s.replace("<br>", "\n").replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<")
				.replace("&amp;", "&");
	}

	public static String convertPathToCurrentFileSystemSeparator(String path) {
		// Both separators are normalised: "a\b/c" becomes a/b/c on Unix.
		return path == null ? "" : path.replace('\\', '/').replace("/", File.separator);
	}

	/** "#rrggbb" (or "rrggbb") as a colour; black when it cannot be read */
	public static Color getColorFromHex(String hex) {
		try {
			// A null hex lands in the catch and gives black. Three digits are not expanded: "#fff"
			// is 0x000FFF, a blue.
			return Color.decode(hex.startsWith("#") ? hex : "#" + hex);
		} catch (RuntimeException e) {
			return Color.BLACK;
		}
	}

	public static boolean isFileExist(String fileName) {
		return fileName != null && new File(fileName).exists();
	}

	public static ResParm copyFile(String from, String to) {
		try {
			Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return new ResParm(true);
		} catch (IOException e) {
			return new ResParm(false, e);
		}
	}

	/** deletes a folder with all it holds */
	public static boolean deleteDir(File dir) {
		// null for a plain file or an unreadable folder. The result reports only the top folder's
		// own delete.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File c : children) deleteDir(c);
		}
		return dir.delete();
	}

	public Object clone() {
		try {
			// A shallow copy that also carries the transient apFull.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

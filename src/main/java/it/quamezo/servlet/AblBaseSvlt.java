package it.quamezo.servlet;

import it.quamezo.common.Parm;
import it.quamezo.common.Users;
import it.quamezo.common.UsersI;
import it.quamezo.db.AddImgInterface;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What the site's servlets share (AblServletSvlt for the pages, LogonSvlt for the log-in). One
 * request: the settings are taken, a secure servlet checks the
 * logged-in user (checkLoginProfile), then processRequest runs the command "cmd": "_name" calls
 * the public method _name(req, res), "s" search, "sh" show, "ni" new record, "sql" save (act=del
 * deletes), "ar" add rows, anything else otherCommands. Last, the page chosen is shown.
 */
public abstract class AblBaseSvlt extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public static final String ATTR_JSP_PAGE = "jspPage";
	public static final String ATTR_JSP_FORCED = "jspPageForced";
	public static final String ATTR_MSG = "msg";
	public static final String SESS_LOGIN_USER_ID = "loginUser_id";
	public static final String SESS_UTENTE_LOGON = "utenteLogon";
	private static final String ATTR_LOGIN_USER = "_loginUser";

	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Must come before any parameter or part is read, or the request body is decoded with the
		// container's default charset.
		req.setCharacterEncoding("UTF-8");
		// The ApplParmFull is told the client's address before any command runs.
		getApFull(req);
		// Uploads are stored before the command runs, so the commands find the saved names in
		// fileNameOnServer_n.
		if (isMultipart(req)) saveUploadedFiles(req);
		if (isSecureServlet(req) && !checkLoginProfile(req)) {
			// A page that checkLoginProfile already forced is kept; otherwise the login page is
			// shown.
			if (getJspPage(req).isEmpty()) forceJspPage(getLoginPage(req, res), req);
			callJsp(req, res);
			return;
		}
		processRequest(req, res);
		callJsp(req, res);
	}

	// ======================================================================= commands

	/**
	 * Runs the request's command "cmd".
	 */
	protected void processRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String cmd = getCmd(req);
		if (cmd.startsWith("_")) {
			Method m;
			try {
				// getMethod finds only public methods, inherited ones included; a "_name" without
				// one goes to doOtherCommands.
				m = getClass().getMethod(cmd, HttpServletRequest.class, HttpServletResponse.class);
			} catch (NoSuchMethodException e) {
				m = null;
			}
			if (m == null) {
				doOtherCommands(req, res);
			} else {
				try {
					m.invoke(this, req, res);
				} catch (IllegalAccessException e) {
					throw new ServletException(e);
				} catch (InvocationTargetException e) {
					// The cause may be an Error, which handleDebug cannot take, so the wrapper is
					// logged instead; the page is still shown with the error message.
					handleDebug(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
					forceMessage(req, "Errore: " + e.getCause());
				}
			}
		} else if (cmd.equals("s")) {
			search(req, res);
		} else if (cmd.equals("sh")) {
			showBean(req, res);
		} else if (cmd.equals("ni")) {
			// The page is chosen before prepareNewRecord, so an override of that method can still
			// replace it.
			setJspPageRelative(getBeanPageName(req) + ".jsp", req);
			prepareNewRecord(req, res);
		} else if (cmd.equals("sql")) {
			sqlActions(req, res);
		} else if (cmd.equals("ar")) {
			addRows(req, res);
		} else {
			doOtherCommands(req, res);
		}
	}

	/** the commands that are none of the above: the servlet's otherCommands */
	protected abstract void doOtherCommands(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;

	protected DBAdapter getBean(HttpServletRequest req) {
		return null;
	}

	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return null;
	}

	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
	}

	protected void fillComboAfterDetail(DBAdapter dbBean, HttpServletRequest req, HttpServletResponse res) {
	}

	/** a page to show instead of the bean's own after showBean; "" keeps it */
	protected String newDispathcerAfterShowBean(DBAdapter dbBean, HttpServletRequest req, HttpServletResponse res) {
		return "";
	}

	protected ResParm afterSave(DBAdapter dbBean, HttpServletRequest req, HttpServletResponse res) {
		return new ResParm(true);
	}

	/** the name of the bean's pages: <name>CR.jsp for the list, <name>.jsp for the detail */
	protected String getBeanPageName(HttpServletRequest req) {
		DBAdapter bean = getBean(req);
		if (bean == null) return "";
		String n = bean.getClass().getSimpleName();
		return Character.toLowerCase(n.charAt(0)) + n.substring(1);
	}

	/** the session attribute that keeps this servlet's search criteria */
	protected String getATTR_CRBEAN(HttpServletRequest req) {
		return "CR_" + getClass().getName();
	}

	/**
	 * Finds the beans that the criteria of the request select, one page of them.
	 */
	protected void search(HttpServletRequest req, HttpServletResponse res) {
		CRAdapter CR = getBeanCR(req);
		DBAdapter bean = getBean(req);
		if (CR == null || bean == null) return;
		Object saved = req.getSession().getAttribute(getATTR_CRBEAN(req));
		// act=back reuses the criteria kept in the session, only when they are of the same class;
		// otherwise the request fills fresh ones.
		if (getAct(req).equals("back") && saved != null && saved.getClass() == CR.getClass()) {
			CR = (CRAdapter) saved;
		} else {
			fillObject(req, CR);
		}
		// Stored every time, so a later act=back returns to this search.
		req.getSession().setAttribute(getATTR_CRBEAN(req), CR);
		try {
			Method m = findByCRMethod(bean, CR);
			// Any failure to find or call findByCR leaves "list" unset, but the list page is still
			// chosen.
			req.setAttribute("list", m.invoke(bean, CR, getPageNumber(req), getPageRow(req)));
		} catch (ReflectiveOperationException e) {
			handleDebug(e);
		}
		req.setAttribute("CR", CR);
		fillComboAfterSearch(CR, req, res);
		setJspPageRelative(getBeanPageName(req) + "CR.jsp", req);
	}

	private static Method findByCRMethod(DBAdapter bean, CRAdapter CR) throws NoSuchMethodException {
		for (Method m : bean.getClass().getMethods()) {
			Class<?>[] p = m.getParameterTypes();
			// The third parameter receives the page row as a boxed int, so it must accept an int;
			// getMethods has no fixed order, so with several matching overloads which one is used
			// is not fixed.
			if (m.getName().equals("findByCR") && p.length == 3 && p[0].isInstance(CR) && p[1] == int.class) return m;
		}
		throw new NoSuchMethodException("findByCR");
	}

	/**
	 * Loads the bean whose key the request carries and shows its page.
	 */
	protected void showBean(HttpServletRequest req, HttpServletResponse res) {
		DBAdapter bean = getBean(req);
		if (bean == null) return;
		// A key that is missing or not a number is read as 0.
		bean.findByPrimaryKey(getRequestLongParameter(req, bean.getKeyName()));
		showLoadedBean(bean, req, res);
	}

	private void showLoadedBean(DBAdapter bean, HttpServletRequest req, HttpServletResponse res) {
		req.setAttribute("bean", bean);
		// sendMessage keeps a message already set, so the one sqlActions forced wins over this
		// one.
		sendMessage(req, "Lettura effettuata");
		fillComboAfterDetail(bean, req, res);
		setJspPageRelative(getBeanPageName(req) + ".jsp", req);
		String page = newDispathcerAfterShowBean(bean, req, res);
		// setJspPage is ignored once a page was forced.
		if (page != null && !page.isEmpty()) setJspPage(page, req);
	}

	/** an empty bean for the form of a new record (the page of the bean is already chosen) */
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
		DBAdapter bean = getBean(req);
		if (bean == null) return;
		req.setAttribute("bean", bean);
		fillComboAfterDetail(bean, req, res);
	}

	/**
	 * Saves the bean with the values of the request (act=del deletes it).
	 */
	protected void sqlActions(HttpServletRequest req, HttpServletResponse res) {
		DBAdapter bean = getBean(req);
		if (bean == null) return;
		// The stored record is loaded first, so fillObject changes only the properties the request
		// carries and the rest keep their stored values.
		bean.findByPrimaryKey(getRequestLongParameter(req, bean.getKeyName()));
		if (getAct(req).equals("del")) {
			ResParm rp = bean.delete();
			forceMessage(req, rp.getStatus() ? "Cancellazione effettuata" : "Impossibile cancellare: " + rp.getMsg());
			// After a delete the list of the current search is shown instead of the detail.
			search(req, res);
			return;
		}
		fillObject(req, bean);
		ResParm rp = bean.save();
		// Each step runs only when the one before succeeded: save, then images, then afterSave.
		if (rp.getStatus() && isLoadImageServlet() && bean instanceof AddImgInterface) {
			rp = saveImages(bean, req);
		}
		if (rp.getStatus()) {
			rp = afterSave(bean, req, res);
		}
		forceMessage(req, rp.getStatus() ? "Salvataggio effettuato" : "Impossibile salvare: " + rp.getMsg());
		showLoadedBean(bean, req, res);
	}

	/** whether the save stores the uploaded images img1..img3 of an AddImgInterface bean */
	protected boolean isLoadImageServlet() {
		return true;
	}

	/**
	 * Stores each uploaded image img1..img3 of the saved bean as
	 * getDocBase()+getPathImg()+getImgFileName(n) and, when one came, saves its new imgTmst.
	 */
	private ResParm saveImages(DBAdapter bean, HttpServletRequest req) {
		AddImgInterface img = (AddImgInterface) bean;
		// A request that is not multipart has no parts to read, so it saves no images.
		if (!isMultipart(req)) return new ResParm(true);
		String dir = getDocBase() + img.getPathImg();
		try {
			boolean saved = false;
			for (int n = 1; n <= 3; n++) {
				javax.servlet.http.Part p = req.getPart("img" + n);
				// An empty or absent file input leaves that image as it was.
				if (p == null || p.getSize() == 0) continue;
				checkAndMakeDir(dir);
				try (java.io.InputStream in = p.getInputStream()) {
					// An existing file of the same name is replaced.
					java.nio.file.Files.copy(in, new File(dir + img.getImgFileName(n)).toPath(),
							java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
				saved = true;
			}
			// The bean is saved a second time only when at least one image was stored.
			if (!saved) return new ResParm(true);
			img.setImgTmst(getTimeNameForFileUpload());
			return bean.save();
		} catch (IOException | ServletException e) {
			return new ResParm(false, e);
		}
	}

	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
		showBean(req, res);
	}

	// ======================================================================= request

	protected String getCmd(HttpServletRequest req) {
		return getRequestParameter(req, "cmd");
	}

	protected String getAct(HttpServletRequest req) {
		return getRequestParameter(req, "act");
	}

	protected String getAct2(HttpServletRequest req) {
		return getRequestParameter(req, "act2");
	}

	/** the request attribute of that name, else the parameter, else "" */
	protected String getRequestParameter(HttpServletRequest req, String name) {
		Object a = req.getAttribute(name);
		// A request attribute wins over a parameter of the same name, so code can override what
		// the client sent.
		if (a != null) return a.toString();
		String p = req.getParameter(name);
		return p == null ? "" : p;
	}

	protected long getRequestLongParameter(HttpServletRequest req, String name) {
		try {
			// The text is trimmed; "" or anything that is not a number gives 0.
			return Long.parseLong(getRequestParameter(req, name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private boolean hasRequestValue(HttpServletRequest req, String name) {
		return req.getAttribute(name) != null || req.getParameter(name) != null;
	}

	protected int getPageNumber(HttpServletRequest req) {
		long p = getRequestLongParameter(req, "pageNumber");
		// A page number of 0 or less, or none, means the first page.
		return p > 0 ? (int) p : 1;
	}

	protected int getPageRow(HttpServletRequest req) {
		long p = getRequestLongParameter(req, "pageRow");
		// With no positive pageRow a page holds 20 rows.
		return p > 0 ? (int) p : 20;
	}

	/**
	 * Sets every property of the bean that the request carries (setX(value) for "x"), converting
	 * the text to the setter's type; dates are read as dd/MM/yyyy (or yyyy-MM-dd).
	 */
	protected void fillObject(HttpServletRequest req, Object bean) {
		for (Method m : bean.getClass().getMethods()) {
			// Only setters with one parameter and a name after "set" count; setters of other types
			// are skipped by convert.
			if (!m.getName().startsWith("set") || m.getName().length() < 4 || m.getParameterCount() != 1) continue;
			String prop = m.getName().substring(3);
			// For setFoo the parameter "foo" is tried first, then "Foo".
			String name = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
			if (!hasRequestValue(req, name)) {
				name = prop;
				if (!hasRequestValue(req, name)) continue;
			}
			String v = getRequestParameter(req, name).trim();
			try {
				Object value = convert(v, m.getParameterTypes()[0]);
				// The sentinel is distinct from null because null is the valid result for an empty
				// date.
				if (value != NOT_CONVERTIBLE) m.invoke(bean, value);
			} catch (ReflectiveOperationException | ParseException | NumberFormatException e) {
				// a value that does not fit the property leaves it as it was
			}
		}
	}

	private static final Object NOT_CONVERTIBLE = new Object();

	private Object convert(String v, Class<?> t) throws ParseException {
		if (t == String.class) return v;
		// An empty value sets 0 for numbers and null for dates, rather than keeping the old value.
		if (t == long.class || t == Long.class) return v.isEmpty() ? 0L : Long.parseLong(v);
		if (t == int.class || t == Integer.class) return v.isEmpty() ? 0 : Integer.parseInt(v);
		// A decimal comma is accepted: "3,5" gives 3.5, but "1.234,5" becomes "1.234.5", fails and
		// leaves the property unchanged.
		if (t == double.class || t == Double.class) return v.isEmpty() ? 0d : Double.parseDouble(v.replace(",", "."));
		// Only "true", "on", "1" and "S" mean true; any other value present, "" included, sets
		// false.
		if (t == boolean.class || t == Boolean.class) return v.equals("true") || v.equals("on") || v.equals("1") || v.equals("S");
		if (t == java.sql.Date.class || t == Timestamp.class) {
			if (v.isEmpty()) return null;
			// A value that starts like yyyy-MM-dd is read that way and any time after it is
			// ignored; both formats are lenient, so a day out of range rolls into the next month.
			java.util.Date d = v.matches("\\d{4}-\\d{2}-\\d{2}.*") ? new SimpleDateFormat("yyyy-MM-dd").parse(v)
					: getDataFormat().parse(v);
			return t == Timestamp.class ? new Timestamp(d.getTime()) : new java.sql.Date(d.getTime());
		}
		return NOT_CONVERTIBLE;
	}

	/** the cookie of that name; one with an empty value when the request has none */
	protected Cookie getCookie(HttpServletRequest req, String name) {
		if (req.getCookies() != null) {
			for (Cookie c : req.getCookies()) {
				if (c.getName().equals(name)) return c;
			}
		}
		// The empty cookie is not added to the response, so callers cannot tell it from a real one
		// with an empty value.
		return new Cookie(name, "");
	}

	/** the page to go back to, as the request gives it ("cal") */
	protected String getCal(HttpServletRequest req) {
		return getRequestParameter(req, "cal");
	}

	protected Locale getLocale(HttpServletRequest req) {
		return Locale.ITALY;
	}

	protected String getLang(HttpServletRequest req) {
		return "it";
	}

	// ======================================================================= pages and messages

	public String getJspPage(HttpServletRequest req) {
		if (req == null || req.getAttribute(ATTR_JSP_PAGE) == null) return "";
		return (String) req.getAttribute(ATTR_JSP_PAGE);
	}

	/** the page to show, from the web root; ignored once a page was forced */
	public void setJspPage(String page, HttpServletRequest req) {
		if (req.getAttribute(ATTR_JSP_FORCED) == null) req.setAttribute(ATTR_JSP_PAGE, page);
	}

	/** the page to show, from the servlet's folder */
	public void setJspPageRelative(String page, HttpServletRequest req) {
		setJspPage(getServletFolder(req) + page, req);
	}

	/** the page to show, whatever is set later */
	public void forceJspPage(String page, HttpServletRequest req) {
		req.setAttribute(ATTR_JSP_PAGE, page);
		req.setAttribute(ATTR_JSP_FORCED, Boolean.TRUE);
	}

	public void forceJspPageRelative(String page, HttpServletRequest req) {
		forceJspPage(getServletFolder(req) + page, req);
	}

	private static String getServletFolder(HttpServletRequest req) {
		String path = req.getServletPath();
		// "/admin/users" gives "/admin/"; a servlet path with no "/" gives "/".
		return path == null || path.lastIndexOf('/') < 0 ? "/" : path.substring(0, path.lastIndexOf('/') + 1);
	}

	/**
	 * Shows the page chosen (a path without "/" is taken from the servlet's folder); when none was,
	 * the bean's page if a bean was loaded, else its list page. Nothing when the response was
	 * already sent.
	 */
	protected void callJsp(HttpServletRequest req, HttpServletResponse res) {
		// A response already sent, for example by sendHtmlMsgResponse or sendPdf, cannot be
		// forwarded.
		if (res.isCommitted()) return;
		String page = getJspPage(req);
		if (page.isEmpty() && !getBeanPageName(req).isEmpty()) {
			// A bean in the request means a detail page, otherwise the list page.
			page = getBeanPageName(req) + (req.getAttribute("bean") != null ? ".jsp" : "CR.jsp");
		}
		if (page.isEmpty()) return;
		if (!page.startsWith("/")) page = getServletFolder(req) + page;
		try {
			RequestDispatcher rd = getServletContext().getRequestDispatcher(page);
			rd.forward(req, res);
		} catch (ServletException | IOException e) {
			handleDebug(e);
		}
	}

	/** sets the message for the page, unless one is set already */
	protected void sendMessage(HttpServletRequest req, String msg) {
		if (req.getAttribute(ATTR_MSG) == null || req.getAttribute(ATTR_MSG).toString().isEmpty()) forceMessage(req, msg);
	}

	protected void forceMessage(HttpServletRequest req, String msg) {
		req.setAttribute(ATTR_MSG, msg);
	}

	/** the message of a refused grant: always shown */
	protected void sendGrantMessage(HttpServletRequest req, String msg) {
		forceMessage(req, msg);
	}

	/** answers the request with an HTML text */
	protected void sendHtmlMsgResponse(HttpServletRequest req, HttpServletResponse res, String msg) {
		try {
			res.setContentType("text/html; charset=UTF-8");
			res.getWriter().print(msg);
			// Flushing commits the response, so callJsp then shows no page.
			res.flushBuffer();
		} catch (IOException e) {
			handleDebug(e);
		}
	}

	/** answers the request with a PDF document */
	protected void sendPdf(HttpServletResponse res, ByteArrayOutputStream baos, String fileName) {
		try {
			res.setContentType("application/pdf");
			res.setHeader("Content-Disposition", "inline; filename=\"" + fileName + "\"");
			res.setContentLength(baos.size());
			baos.writeTo(res.getOutputStream());
			res.flushBuffer();
		} catch (IOException e) {
			handleDebug(e);
		}
	}

	private static boolean isMultipart(HttpServletRequest req) {
		return req.getContentType() != null && req.getContentType().startsWith("multipart/form-data");
	}

	/** the extensions of the files this servlet accepts as uploads */
	protected String[] getFileNameTypesForLoadAttachServlet(HttpServletRequest req) {
		return new String[] { "csv", "txt", "jpg", "jpeg", "png", "pdf" };
	}

	/**
	 * Saves the files of a multipart request in the folder of temporary files; the saved name of
	 * the n-th file goes in request attribute "fileNameOnServer_n".
	 */
	private void saveUploadedFiles(HttpServletRequest req) throws IOException, ServletException {
		// The extension compare is lower case, so "PHOTO.JPG" matches "jpg".
		java.util.List<String> types = java.util.Arrays.asList(getFileNameTypesForLoadAttachServlet(req));
		int n = 0;
		for (javax.servlet.http.Part p : req.getParts()) {
			if (p.getSubmittedFileName() == null || p.getSubmittedFileName().isEmpty()) continue;
			// n counts every file part, rejected ones too, so each number keeps the file's
			// position in the form.
			n++;
			// getName drops any folder the client put in the submitted name.
			String name = new File(p.getSubmittedFileName()).getName();
			// A name without a dot is checked whole as its extension.
			if (!types.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
				forceMessage(req, "Tipo di file non ammesso: " + name);
				continue;
			}
			// The time prefix keeps names apart; other characters than letters, digits, ".", "_"
			// and "-" become "_".
			String saved = getTimeNameForFileUpload() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
			checkAndMakeDir(getPathTmpFull());
			try (java.io.InputStream in = p.getInputStream()) {
				// Without REPLACE_EXISTING an existing file of that name makes the copy throw, and
				// the exception leaves service.
				java.nio.file.Files.copy(in, new File(getPathTmpFull() + saved).toPath());
			}
			req.setAttribute("fileNameOnServer_" + n, saved);
		}
	}

	// ======================================================================= login

	protected boolean isSecureServlet(HttpServletRequest req) {
		return true;
	}

	/** whether the logged-in user may use this servlet; it may force the page to show */
	protected boolean checkLoginProfile(HttpServletRequest req) {
		Users user = getLoginUser(req);
		// A user flagged "N" is treated as logged out.
		if (user == null || user.getFlgValido().equals("N")) {
			forceJspPage(getLoginPage(req, null), req);
			return false;
		}
		return true;
	}

	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res) {
		return "/admin/menu/menu.jsp";
	}

	protected boolean useAlwaysSendRedirect() {
		return false;
	}

	/** the id of the logged-in user, 0 when nobody is (or there is no request) */
	protected Long getLoginUserId(HttpServletRequest req) {
		// getSession(false) avoids creating a session just to look; once one exists getSession()
		// returns it.
		if (req == null || req.getSession(false) == null) return 0L;
		Object id = req.getSession().getAttribute(SESS_LOGIN_USER_ID);
		return id instanceof Long ? (Long) id : 0L;
	}

	/** the logged-in user, read once a request; null when nobody is logged in */
	protected Users getLoginUser(HttpServletRequest req) {
		long id = getLoginUserId(req);
		if (id == 0) return null;
		Users user = (Users) req.getAttribute(ATTR_LOGIN_USER);
		// The user is read once a request, and again if the session's id changed during it.
		if (user == null || user.getId_users() != id) {
			user = getUser(req);
			user.findByPrimaryKey(id);
			if (user.getDBState() != 1) return null;
			req.setAttribute(ATTR_LOGIN_USER, user);
		}
		return user;
	}

	protected Users getUser(HttpServletRequest req) {
		return getUser();
	}

	protected Users getUser() {
		return new Users(getApFull());
	}

	protected long getLoginUserGrant(HttpServletRequest req, String l_permesso) {
		Users user = getLoginUser(req);
		// getUser may be overridden; the cast needs the user it returns to be a UsersI.
		return user == null ? 0 : ((UsersI) user).getGrantType(l_permesso);
	}

	// ======================================================================= settings and files

	public ApplParmFull getApFull() {
		return ApplParmFull.getInstance(getServletContext());
	}

	/** the site's ApplParmFull, told the address of the request's client */
	public ApplParmFull getApFull(HttpServletRequest req) {
		ApplParmFull ap = getApFull();
		if (req != null) ap.setReqIpAddress(req.getRemoteAddr());
		return ap;
	}

	public Parm getParm(String codice) {
		return getApFull().getParm(codice);
	}

	public String getDocBase() {
		return getApFull().getDocBase();
	}

	public SimpleDateFormat getDataFormat() {
		// A new format each call, because SimpleDateFormat is not thread-safe and one servlet
		// serves requests concurrently.
		return new SimpleDateFormat("dd/MM/yyyy");
	}

	public boolean getDebug() {
		return getApFull().getDebug();
	}

	/** the folder of temporary files, from the web root */
	public String getPathTmp() {
		return "tmp/";
	}

	public String getPathTmpFull() {
		return getDocBase() + getPathTmp();
	}

	public static String getTimeNameForFileUpload() {
		return DBAdapter.getTimeNameForFileUpload();
	}

	public boolean checkAndMakeDir(String dir) {
		File f = new File(dir);
		// false when the folder cannot be made; the following copy then fails with an IOException.
		return f.isDirectory() || f.mkdirs();
	}

	public void handleDebug(Exception e) {
		e.printStackTrace();
	}

	public void handleDebug(Exception e, int level) {
		System.out.println("[" + level + "] " + getClass().getSimpleName() + ": " + e);
	}

	public void handleDebug(String msg) {
		System.out.println(getClass().getSimpleName() + ": " + msg);
	}
}

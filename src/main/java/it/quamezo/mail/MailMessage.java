package it.quamezo.mail;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ResParm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A mail made from an HTML template file: placeholders written #name# are filled with
 * setString/setLong (values HTML-escaped), the subject is the template's title, and the mail is
 * sent as HTML through the SMTP server of the site parameters SMTP_HOST, SMTP_PORT and MAIL_FROM.
 */
public class MailMessage {

	/** Site parameters (table PARM) read to send mail. */
	public static final String SMTP_HOST = "SMTP_HOST";
	public static final String SMTP_PORT = "SMTP_PORT";
	public static final String MAIL_FROM = "MAIL_FROM";

	private static final String CHARSET = "UTF-8";
	private static final String TIMEOUT_MILLIS = "30000";
	/**
	 * Names must start with a letter or underscore, so text such as "#1#" stays in the body
	 * untouched.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("#([A-Za-z_][A-Za-z0-9_]*)#");
	/**
	 * Non-greedy with DOTALL: the first title element is taken, even when it spans several lines.
	 */
	private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final ApplParmFull ap;
	private final String templateFile;
	private String template = "";
	private String loadError = "";
	private final Map<String, String> values = new HashMap<>();
	private boolean questionMark = true;

	/**
	 * Reads the template; a path that is not absolute is taken inside the site's folder
	 * (ap.getDocBase()). A template that cannot be read makes sendMailMessageSystem fail.
	 */
	public MailMessage(ApplParmFull ap, String template) {
		this.ap = ap;
		File f = resolve(ap, template);
		// templateFile only labels log lines; it is "" when no template was given.
		this.templateFile = f == null ? "" : f.getPath();
		if (f == null) {
			loadError = "Modello di mail non indicato";
		} else {
			try {
				// A read error is kept in loadError rather than thrown, so construction never
				// fails on the file.
				this.template = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				loadError = "Modello di mail non leggibile: " + f.getPath();
			}
		}
	}

	private static File resolve(ApplParmFull ap, String template) {
		if (template == null || template.trim().isEmpty()) return null;
		String path = template.trim();
		File f = new File(path);
		if (f.isAbsolute()) return f;
		String docBase = ap == null ? "" : ap.getDocBase();
		// a path already made as getDocBase()+name (docBase relative too) is used as it is
		if (docBase == null || docBase.isEmpty() || path.startsWith(docBase)) return f;
		return new File(docBase, path);
	}

	/**
	 * Fills the placeholder #name# with the value, HTML-escaped.
	 */
	public void setString(String name, String value) {
		// Values are escaped when stored, so setLong's digits pass through unchanged and
		// getMailSubject has to unescape the title.
		values.put(name, escapeHtml(value == null ? "" : value));
	}

	public void setLong(String name, long value) {
		setString(name, String.valueOf(value));
	}

	/**
	 * True (the default): placeholders left unfilled are shown as "?"; false: they are removed.
	 */
	public void setQuestionMark(boolean questionMark) {
		this.questionMark = questionMark;
	}

	/**
	 * The text of the template's title element, "" when it has none.
	 */
	public String getMailSubject() {
		// The subject is read from the filled body, so placeholders in the title are filled too.
		Matcher m = TITLE.matcher(getMailBody());
		if (!m.find()) return "";
		// Tags inside the title are dropped, entities decoded and whitespace runs made one space:
		// "Ordine  &amp;\n #N#" with N set to 7 gives "Ordine & 7".
		String s = m.group(1).replaceAll("<[^>]*>", "");
		return unescapeHtml(s).replaceAll("\\s+", " ").trim();
	}

	/**
	 * The template with its placeholders filled.
	 */
	private String getMailBody() {
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = values.get(m.group(1));
			if (v == null) v = questionMark ? "?" : "";
			// quoteReplacement keeps "$" and "\" in values literal instead of being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Sends the filled template as HTML to one or more addresses (separated by commas or
	 * semicolons). Never throws: status false and the error message on failure.
	 */
	public ResParm sendMailMessageSystem(String to, String subject, boolean html) {
		// These checks run before the site parameters are read, so a missing template or address
		// fails without touching them.
		if (!loadError.isEmpty()) return fail(to, loadError, null);
		if (to == null || to.trim().isEmpty()) return fail(to, "Destinatario mancante", null);
		if (ap == null) return fail(to, "Parametri del sito mancanti", null);
		try {
			String host = ap.getParm(SMTP_HOST).getTesto();
			// A port of 0 or less leaves the SMTP default port.
			int port = ap.getParm(SMTP_PORT).getNumeroInt();
			String from = ap.getParm(MAIL_FROM).getTesto();
			if (host.isEmpty()) return fail(to, "Parametro " + SMTP_HOST + " non impostato", null);
			if (from.isEmpty()) return fail(to, "Parametro " + MAIL_FROM + " non impostato", null);

			Properties props = new Properties();
			props.put("mail.transport.protocol", "smtp");
			props.put("mail.smtp.host", host);
			if (port > 0) props.put("mail.smtp.port", String.valueOf(port));
			props.put("mail.smtp.connectiontimeout", TIMEOUT_MILLIS);
			props.put("mail.smtp.timeout", TIMEOUT_MILLIS);
			props.put("mail.smtp.writetimeout", TIMEOUT_MILLIS);
			props.put("mail.mime.charset", CHARSET);
			Session session = Session.getInstance(props);

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			// Semicolons become commas for parse; false means the addresses are not checked
			// strictly.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to.replace(';', ','), false));
			// Only a null subject falls back to the title; "" sends an empty subject.
			msg.setSubject(subject == null ? getMailSubject() : subject, CHARSET);
			msg.setSentDate(new java.util.Date());
			msg.setText(getMailBody(), CHARSET, "html");
			Transport.send(msg);
			return new ResParm(true, "Mail inviata a " + to.trim());
		} catch (MessagingException | RuntimeException e) {
			// Some exceptions carry no message; toString then gives at least the class name.
			return fail(to, e.getMessage() == null ? e.toString() : e.getMessage(), e);
		}
	}

	private ResParm fail(String to, String error, Exception e) {
		ResParm rp = new ResParm(false, e);
		rp.setStatus(false);
		// This replaces the message the constructor took from the exception; the exception itself
		// stays in the result.
		rp.setMsg("Errore invio mail: " + error);
		if (ap != null) {
			// With no ap the failure is reported only through the returned result.
			ap.writeLog("MailMessage " + templateFile + " to " + to + ": " + error);
		}
		return rp;
	}

	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String unescapeHtml(String s) {
		// Decimal and hex numeric references and six named ones are decoded; any other entity is
		// kept as written.
		Matcher m = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			try {
				if (e.startsWith("#x") || e.startsWith("#X")) {
					// A number too large or not a valid code point throws
					// IllegalArgumentException, and the reference is then kept as written.
					r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
				} else if (e.startsWith("#")) {
					r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
				} else {
					switch (e) {
					case "amp": r = "&"; break;
					case "lt": r = "<"; break;
					case "gt": r = ">"; break;
					case "quot": r = "\""; break;
					case "apos": r = "'"; break;
					// A no-break space becomes a plain space so that the subject's whitespace
					// collapse includes it.
					case "nbsp": r = " "; break;
					default: r = m.group();
					}
				}
			} catch (IllegalArgumentException ex) {
				r = m.group();
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}

/*
 * Starts a separate MariaDB server on a free port in a temporary folder. It fills a pg schema with
 * the coupon-mail parameter, the SMTP port of the test mail server and one user. It then runs the
 * console program, feeding the host and the database name on standard input, counts the mails that
 * reached the user's address and expects two. The server process is destroyed in a finally block
 * however the test ends.
 */
package it.quamezo.pg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * J25: the console program, against a MariaDB of its own that takes root / CHANGE_ME, sends the
 * gift-coupon mail once for calls in a row.
 */
public class ConsoleTest extends SiteTest {

	@Test
	public void consoleSendsTheGiftCouponMailOnceForCallsInARow() throws Exception {
		Path dir = Files.createTempDirectory("mariadb");
		int port;
		// Port 0 lets the system choose a free port, and the socket is closed at once so mariadbd
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Initialises an empty data directory; an exit code of 0 is required before the server
		// starts.
		assertEquals(0, new ProcessBuilder("mariadb-install-db", "--no-defaults", "--user=root", "--datadir=" + dir.resolve("data"),
				"--auth-root-authentication-method=normal").inheritIO().start().waitFor());
		Process mariadb = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--user=root", "--datadir=" + dir.resolve("data"),
				"--port=" + port, "--bind-address=127.0.0.1", "--skip-name-resolve", "--socket=" + dir.resolve("sock"),
				"--pid-file=" + dir.resolve("pid")).inheritIO().start();
		try {
			String url = "jdbc:mariadb://127.0.0.1:" + port + "/";
			// Polls until a root connection with an empty password succeeds, since the server
			// takes time to start.
			waitFor("second MariaDB", () -> {
				try (Connection c = DriverManager.getConnection(url, "root", "")) {
					return true;
				} catch (java.sql.SQLException e) {
					return false;
				}
			});
			try (Connection c = DriverManager.getConnection(url, "root", "")) {
				createSchema(c, "pg");
				sql(c, "insert into PARM (codice, testo) values ('MAIL_MSG_COUPON_OMAGGIO', 'mailMessage/couponOmaggioMsg.html')");
				// The console sends its mail through the test SMTP server.
				sql(c, "update PARM set numero=? where codice='SMTP_PORT'", greenMail.getSmtp().getPort());
				sql(c, "insert into USERS (id_users, login, nome, cognome, eMail, flgValido) values "
						+ "(18773, 'omaggio', 'Gino', 'Omaggio', 'omaggio@example.com', 'S')");
				// Root's password is changed last, after the schema has been filled over the empty
				// one.
				sql(c, "alter user 'root'@'127.0.0.1' identified by 'CHANGE_ME'");
			}
			InputStream stdin = System.in;
			// The console reads host:port and then the database name, one per line.
			System.setIn(new ByteArrayInputStream(("127.0.0.1:" + port + "\npg\n").getBytes()));
			try {
				new TestMailUsersRunner().run();
			} finally {
				// Restored in finally, so later code reads the real standard input.
				System.setIn(stdin);
			}
			// Only mails whose first recipient is the user are counted; a message whose recipients
			// can't be read is left out.
			long mails = java.util.Arrays.stream(greenMail.getReceivedMessages()).filter(m -> {
				try {
					return m.getAllRecipients()[0].toString().equals("omaggio@example.com");
				} catch (javax.mail.MessagingException e) {
					return false;
				}
			}).count();
			assertEquals(2, mails, "one mail for the five calls in a row, one after the 11 s pause");
			assertTrue(mailTo("omaggio@example.com").getSubject().contains("Coupon Omaggio"));
		} finally {
			mariadb.destroy();
			mariadb.waitFor();
		}
	}

	/** runs the console program (in the default package) as its main does, without exiting */
	static class TestMailUsersRunner {
		void run() throws Exception {
			// The class is in the unnamed package, which a named package can't import, so it is
			// loaded and called by reflection.
			Object console = Class.forName("TestMailUsers").getConstructor().newInstance();
			console.getClass().getMethod("doImport").invoke(console);
		}
	}
}

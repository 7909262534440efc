/*
 * Console program that asks for a MariaDB host and database name, builds connection parameters
 * from them and loads one user record by a fixed key. It then sends that user's coupon mail six
 * times: five back to back, then one more after an eleven-second pause. Any exception ends the run
 * with a printed stack trace before the program exits. getTimeFromString turns "HHMM", "H:M" or
 * "H:M:S" text into a Time and is not called from main.
 */
import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.pg.Users;
import it.quamezo.util.DbConsole;

import java.sql.Time;
import java.util.StringTokenizer;

public class TestMailUsers extends DbConsole {
	public static void main(String[] args) {
		TestMailUsers bean = new TestMailUsers();
		bean.doImport();
		System.exit(0);
	}

	public void doImport() {
		String db = "pg";
		String hostname = "localhost:3308";
		// An empty answer keeps the default shown in brackets; any other text replaces it.
		String temp = getCi().readLine("Hostname (" + hostname + "):");
		if (!temp.isEmpty())
			hostname = temp;
		temp = getCi().readLine("Database name (" + db + "):");
		if (!temp.isEmpty())
			db = temp;
		System.out.println("Db: " + db);

		// The URL part is built as "//host/db", so the host answer may carry a port, as the
		// default "localhost:3308" does.
		ApplParmFull apTarget = new ApplParmFull(new ApplParm(ApplParm.DRIVER_MARIADB, "//" + hostname + "/" + db, db, "root", "CHANGE_ME", 1, 10, 300));
		apTarget.setDebug(false);

		try {
			Users user = new Users(apTarget);
			// Every send below works on whatever this lookup of key 18773 left in the bean.
			user.findByPrimaryKey(18773);

			user.sendCouponOmaggioMailMessage();
			user.sendCouponOmaggioMailMessage();
			user.sendCouponOmaggioMailMessage();
			user.sendCouponOmaggioMailMessage();
			user.sendCouponOmaggioMailMessage();

			// The pause separates the sixth send from the first five by eleven seconds.
			DBAdapter.sleepInSecond(11);
			user.sendCouponOmaggioMailMessage();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Time getTimeFromString(String theTime) {
		try {
			// Four-digit input such as "0930" becomes "09:30" so the next pattern can take it.
			if (theTime.matches("[0-9][0-9][0-9][0-9]"))
				theTime = theTime.substring(0, 2) + ":"
						+ theTime.substring(2, 4);
			if (theTime.matches("[0-9]{1,2}+:[0-9]{1,2}+")) {
				StringTokenizer st = new StringTokenizer(theTime, ":");
				int hour = Integer.parseInt(st.nextToken());
				int min = Integer.parseInt(st.nextToken());
				int sec = st.hasMoreElements() ? Integer.parseInt(st
						.nextToken()) : 0;
				// The value is built as (hour − 1) hours plus minutes plus seconds; "09:30" gives
				// 8·3600000 + 30·60000 = 30600000 ms.
				return new Time((hour - 1) * 3600000 + (min) * 60000 + sec
						* 1000); // in milli secondi
			} else if (theTime.matches("[0-9]{1,2}+:[0-9]{1,2}+:[0-9]{1,2}+")) {
				StringTokenizer st = new StringTokenizer(theTime, ":");
				int hour = Integer.parseInt(st.nextToken());
				int min = Integer.parseInt(st.nextToken());
				int sec = st.hasMoreElements() ? Integer.parseInt(st
						.nextToken()) : 0;
				return new Time((hour - 1) * 3600000 + (min) * 60000 + sec
						* 1000); // in milli secondi
			}
			// Text matching neither pattern gives null, and parse errors are swallowed so they
			// also give null.
			return null;
		} catch (Exception e) {
		}
		return null;
	}

}

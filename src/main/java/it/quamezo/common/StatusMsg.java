package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The status message of a running background thread (table STATUS_MSG): one row per tag, holding
 * the thread's latest message and when it was written; the thread deletes it when it ends.
 */
public class StatusMsg extends DBAdapter {

	private static final long serialVersionUID = 1L;

	/** longest message stored: a status is for display, its head is enough */
	private static final int MAX_MSG_LENGTH = 16000;

	private long id_statusMsg;
	private String tag;
	private String msg;

	private StatusMsg(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * Writes msg as the message of tag: updates its row, or inserts one when the tag has none.
	 */
	public static ResParm updateMsgByTag(ApplParmFull ap, String tag, String msg) {
		// The class lock keeps two threads of this JVM from both finding no row for a tag and
		// inserting two. It does not reach other processes on the same database.
		synchronized (StatusMsg.class) {
			StatusMsg bean = new StatusMsg(ap);
			// When no row is found the bean stays new and save() inserts; otherwise the found row
			// is updated.
			bean.findByTag(tag);
			bean.tag = tag;
			// A null msg is stored as null.
			bean.msg = msg != null && msg.length() > MAX_MSG_LENGTH ? msg.substring(0, MAX_MSG_LENGTH) : msg;
			return bean.save();
		}
	}

	/**
	 * Deletes the message (every row) of tag.
	 */
	public static ResParm deleteMsgByTag(ApplParmFull ap, String tag) {
		// The same lock as updateMsgByTag, so a delete and a write of one tag do not interleave.
		synchronized (StatusMsg.class) {
			StatusMsg bean = new StatusMsg(ap);
			try (PreparedStatement ps = bean.getConn().prepareStatement("delete from STATUS_MSG where tag=?")) {
				ps.setString(1, tag);
				ps.executeUpdate();
				return new ResParm(true);
			} catch (SQLException e) {
				bean.handleDebug(e);
				return new ResParm(false, e);
			}
		}
	}

	/** loads the (first) row of tag, or resets the bean when there is none */
	private void findByTag(String l_tag) {
		try {
			// Ordered by id, so the oldest row of the tag is the one updated.
			PreparedStatement ps = getConn().prepareStatement("select * from STATUS_MSG where tag=? order by id_statusMsg");
			ps.setString(1, l_tag);
			findFirstRecord(ps);
		} catch (SQLException e) {
			handleDebug(e);
			initFields();
		}
	}
}

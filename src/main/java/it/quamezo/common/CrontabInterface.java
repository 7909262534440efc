package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ResParm;

/**
 * A bean with a daily scheduled job.
 */
public interface CrontabInterface {

	/** runs the scheduled job on the database of ap */
	ResParm crontabJob(ApplParmFull ap);
}

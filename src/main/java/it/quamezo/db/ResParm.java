/*
 * Carries the outcome of an operation: a success flag, a user message, an extra info message, a
 * numeric error code, and a returned object and an exception that are not serialized. Results
 * combine through append, which ANDs the flags, chains the messages and keeps the latest nonzero
 * code. setException marks the result as failed and takes the exception's text as its message.
 */
package it.quamezo.db;

/**
 * Result of an operation: outcome, message for the user, an error code and an optional object.
 */
public class ResParm implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private boolean status;
	private String msg = "";
	private String infoMsg = "";
	private long errorCode;
	/**
	 * Transient, so after deserialization this and exception are null.
	 */
	private transient Object returnObj;
	private transient Exception exception;

	public ResParm() {
		this(true);
	}

	public ResParm(boolean status) {
		this.status = status;
	}

	public ResParm(boolean status, String msg) {
		this.status = status;
		setMsg(msg);
	}

	public ResParm(boolean status, Exception e) {
		this.status = status;
		setException(e);
	}

	/**
	 * Joins another result into this one: both must succeed, the messages are chained.
	 */
	public ResParm append(ResParm rp) {
		if (rp != null) {
			status = status && rp.getStatus();
			appendMsg(rp.getMsg());
			// A zero code in rp keeps this result's own code.
			if (rp.getErrorCode() != 0) errorCode = rp.getErrorCode();
		}
		return this;
	}

	public void appendMsg(String s) {
		// No separator is added, so "a" then "b" gives "ab".
		if (s != null) msg = msg + s;
	}

	public boolean getStatus() { return status; }
	public void setStatus(boolean status) { this.status = status; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg == null ? "" : msg; }
	public void setMsg(Exception e) { setException(e); }
	public String getInfoMsg() { return infoMsg; }
	public void setInfoMsg(String infoMsg) { this.infoMsg = infoMsg == null ? "" : infoMsg; }
	public long getErrorCode() { return errorCode; }
	public void setErrorCode(long errorCode) { this.errorCode = errorCode; }
	public Object getReturnObj() { return returnObj; }
	public void setReturnObj(Object returnObj) { this.returnObj = returnObj; }

	public void setException(Exception e) {
		this.exception = e;
		this.status = false;
		// String.valueOf turns a null exception message into "null".
		setMsg(e == null ? "" : String.valueOf(e.getMessage()));
	}

	public String toString() {
		return status + " " + msg;
	}
}

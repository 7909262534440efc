package it.quamezo.db;

/**
 * Builds the where and having clauses of a query: each condition is joined with "and".
 */
public class WcString {

	private final StringBuilder wc = new StringBuilder();
	private final StringBuilder having = new StringBuilder();

	public void addWc(String condition) {
		// The first condition opens the clause and later ones are joined with " and ": "a=1" then
		// "b=2" give " where a=1 and b=2".
		wc.append(wc.length() == 0 ? " where " : " and ").append(condition);
	}

	public void addHavingWc(String condition) {
		having.append(having.length() == 0 ? " having " : " and ").append(condition);
	}

	/** the where clause, then the having clause */
	public String toString() {
		return wc.toString() + having;
	}
}

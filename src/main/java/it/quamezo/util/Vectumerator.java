package it.quamezo.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A list that is also read as an enumeration; a finder stores in it the count of all the rows its
 * query found, of which the list holds one page.
 */
public class Vectumerator<E> extends Vector<E> implements Enumeration<E> {

	private static final long serialVersionUID = 1L;

	private int cursor;
	/**
	 * -1 means not set, so the total falls back to size().
	 */
	private long totNumberOfRecords = -1;
	private int pageNumber;
	private int pageRows;

	public boolean hasMoreElements() {
		return cursor < size();
	}

	public E nextElement() {
		// Past the end, Vector.get throws ArrayIndexOutOfBoundsException.
		return get(cursor++);
	}

	public void moveFirst() {
		cursor = 0;
	}

	public void setOrderBackward() {
		// Reversing moves the elements, so the cursor starts again.
		Collections.reverse(this);
		cursor = 0;
	}

	/**
	 * The rows of the query over all pages; for a list filled by hand, its size.
	 */
	public long getTotNumberOfRecords() {
		return totNumberOfRecords >= 0 ? totNumberOfRecords : size();
	}

	public void setTotNumberOfRecords(long totNumberOfRecords) {
		this.totNumberOfRecords = totNumberOfRecords;
	}

	public int getPageNumber() { return pageNumber; }
	public void setPageNumber(int pageNumber) { this.pageNumber = pageNumber; }
	public int getPageRows() { return pageRows; }
	public void setPageRows(int pageRows) { this.pageRows = pageRows; }

	/**
	 * Number of pages of pageRows rows; 1 when the list is not paged.
	 */
	public long getTotPages() {
		if (pageRows <= 0) return 1;
		// Rounds up: 45 rows at 20 per page gives 3; 0 rows still gives 1.
		return Math.max(1, (getTotNumberOfRecords() + pageRows - 1) / pageRows);
	}
}

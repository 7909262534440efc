/*
 * Base class for search criteria: free text, paging, report file and flag, user and a description.
 * Each string getter returns "" instead of null, so callers can concatenate without checks.
 */
package it.quamezo.db;

/**
 * Search criteria of a bean: filled from the request by the servlets and read by the finders.
 */
public class CRAdapter extends DBAdapter {

	private static final long serialVersionUID = 1L;

	/**
	 * DBAdapter.initFields stops below CRAdapter, so these fields keep their values when a
	 * subclass is reset; fillFields can still set them from columns of the same name.
	 */
	private String searchTxt;
	private int pageNumber;
	private int pageRow;
	private String fileName;
	private String flgReport;
	private long id_users;
	private String descrizioneCR;

	public CRAdapter() {
		super();
	}

	public CRAdapter(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public String getSearchTxt() { return searchTxt == null ? "" : searchTxt; }
	public void setSearchTxt(String searchTxt) { this.searchTxt = searchTxt; }
	public int getPageNumber() { return pageNumber; }
	public void setPageNumber(int pageNumber) { this.pageNumber = pageNumber; }
	public int getPageRow() { return pageRow; }
	public void setPageRow(int pageRow) { this.pageRow = pageRow; }
	public String getFileName() { return fileName == null ? "" : fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFlgReport() { return flgReport == null ? "" : flgReport; }
	public void setFlgReport(String flgReport) { this.flgReport = flgReport; }
	public long getId_users() { return id_users; }
	public void setId_users(long id_users) { this.id_users = id_users; }
	public String getDescrizioneCR() { return descrizioneCR == null ? "" : descrizioneCR; }
	public void setDescrizioneCR(String descrizioneCR) { this.descrizioneCR = descrizioneCR; }
}

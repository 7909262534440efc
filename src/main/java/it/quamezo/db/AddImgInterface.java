package it.quamezo.db;

/**
 * A bean with images kept under a folder of the web application; the servlets' save stores the
 * uploaded ones (AblBaseSvlt.isLoadImageServlet).
 */
public interface AddImgInterface {

	/**
	 * A DBAdapter bean implementing this gets getImgFileName from DBAdapter: key 42 and n 1 give
	 * "42_1.jpg".
	 */
	String getPathImg();

	/** the name of the n-th image in getPathImg() */
	String getImgFileName(int n);

	/** the time the images last changed */
	void setImgTmst(String imgTmst);
}

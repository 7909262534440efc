package it.quamezo.db;

/**
 * A bean with images kept under a folder of the web application.
 */
public interface AddImgInterface {

	String getPathImg();
}

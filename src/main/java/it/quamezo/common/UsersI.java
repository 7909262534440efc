package it.quamezo.common;

/**
 * A user whose rights on each area of the site can be asked.
 */
public interface UsersI {

	/**
	 * The grant on the area (a table name): 0 none, 1 read, 2 write, 3 delete, 4 all.
	 */
	long getGrantType(String permesso);
}

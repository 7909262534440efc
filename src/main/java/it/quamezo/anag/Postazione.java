package it.quamezo.anag;

import it.quamezo.db.ApplParmFull;

/**
 * The workstation of the registry of customers: the common one.
 */
public class Postazione extends it.quamezo.common.Postazione {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to the common workstation; both constructors only pass through.
	 */
	public Postazione() {
		super();
	}

	public Postazione(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
}

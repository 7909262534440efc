/*
 * Subclass of Clifor that reads and writes the CLIFOR table and checks whether another row already
 * holds this bean's VAT number.
 */
package it.quamezo.anag;

import it.quamezo.db.ApplParmFull;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A customer: a row of CLIFOR.
 */
public class Cliente extends Clifor {

	private static final long serialVersionUID = 1L;

	public Cliente() {
		super();
	}

	public Cliente(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public String getTableBeanName() {
		return "CLIFOR";
	}

	/** true when another customer has the same VAT number */
	public boolean isPIvaDuplicated() {
		// A blank VAT number (null or only spaces, since getPIva trims) is never reported as a
		// duplicate.
		if (getPIva().isEmpty()) return false;
		try {
			// The query does not filter on flgTipo, so a supplier row with the same VAT also
			// counts.
			PreparedStatement ps = getConn().prepareStatement("select count(*) as _cnt from CLIFOR where pIva=? and id_clifor<>?");
			ps.setString(1, getPIva());
			ps.setLong(2, getId_clifor());
			return getCount(ps, "_cnt") > 0;
		} catch (SQLException e) {
			handleDebug(e);
			// On a database error the check answers true.
			return true;
		}
	}
}

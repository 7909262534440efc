package it.quamezo.art;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.util.Vectumerator;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A type of article (table TIPO), in a tree through id_tipoPadre.
 */
public class Tipo extends DBAdapter {

	private static final long serialVersionUID = 1L;

	private long id_tipo;
	private String descrizione;
	private long id_tipoPadre;
	private long ordine;

	public Tipo() {
		super();
	}

	public Tipo(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * The children of this type (of the root when the bean is empty), by order or by description.
	 */
	public Vectumerator<Tipo> findFigli(int pageNumber, int pageRows, boolean ordineAlfabetico) {
		try {
			// Id 0 is the root, whose children have id_tipoPadre 0 or null. Equal ordine values
			// are sorted by description.
			PreparedStatement ps = getConn().prepareStatement("select A.* from TIPO AS A where "
					+ (getId_tipo() == 0 ? "(A.id_tipoPadre=0 or A.id_tipoPadre is null)" : "A.id_tipoPadre=?")
					+ (ordineAlfabetico ? " order by A.descrizione" : " order by A.ordine, A.descrizione"));
			// Bound only off the root, the only case with a placeholder.
			if (getId_tipo() != 0) ps.setLong(1, getId_tipo());
			return findRows(ps, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			return new Vectumerator<Tipo>();
		}
	}

	/**
	 * Numbers the children of beanPadre 10, 20, ... in alphabetical order, down the whole tree.
	 */
	public void ordinaAlfabeticoFigli(Tipo beanPadre) {
		// Always alphabetical, and the children of beanPadre rather than of this bean.
		Vectumerator<Tipo> vec = beanPadre.findFigli(0, 0, true);
		long ordine = 0;
		while (vec.hasMoreElements()) {
			Tipo row = vec.nextElement();
			// Steps of 10: three children get 10, 20 and 30.
			ordine += 10;
			row.setOrdine(ordine);
			// Each child is saved before its own children are numbered; the recursion goes as deep
			// as the tree, so id_tipoPadre must hold no cycle.
			row.save();
			row.ordinaAlfabeticoFigli(row);
		}
	}

	public long getId_tipo() { return id_tipo; }
	public void setOrdine(long ordine) { this.ordine = ordine; }
}

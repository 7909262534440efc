/*
 * Base database adapter for this package. It gathers the names of application parameters read
 * through getParm, a set of shared iText fonts, and per-instance fields that subclasses use while
 * building PDFs. Its helpers read parameters to produce photo paths, to test the "MODGARA" setting
 * and to build a fresh ApplParmFull for the remote database. It also supplies a default cascade
 * delete that checks nothing and removes nothing.
 */
package it.quamezo.pg;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.awt.Color;

public class _PgAdapter extends DBAdapter {

	private static final long serialVersionUID = -8378506495945276989L;

	public final static boolean DEBUG_LOCALE = false; // se true abilita le print di debug

	/**
	 * Parametri specifici
	 */
	public static final String P_PATHFOTO = "PATHFOTO";
	/**
	 * Parameter keys passed to getParm. The value is read from the parameter's text or number,
	 * depending on the caller.
	 */
	public static final String P_PATHFOTO_RIDOTTE = "PATHFOTO_RIDOTTE";
	public static final String P_MAX_CONCURRENT_THREAD			= "MAX_CONCURRENT_THREAD";
	public static final String P_MAX_CONCURRENT_UPLOAD_THREAD	= "MAX_CONCURRENT_UPLOAD_THREAD";
	public static final String P_MAIL_MSG_RINNOVO				= "MAIL_MSG_RINNOVO";
	public static final String P_MAIL_MSG_STA_PER_SCADERE		= "MAIL_MSG_STA_PER_SCADERE";
	public static final String P_MAIL_MSG_COUPON_OMAGGIO		= "MAIL_MSG_COUPON_OMAGGIO";
	public static final String P_OCR_COMANDO_SHELL_PRODUZIONE	= "OCR_COMANDO_SHELL_PRODUZIONE";
	public static final String P_OCR_COMANDO_SHELL_TEST			= "OCR_COMANDO_SHELL_TEST";
	public static final String P_OCR_LINEE_FILE_PRODUZIONE		= "OCR_LINEE_FILE_PRODUZIONE";
	public static final String P_OCR_LINEE_FILE_TEST			= "OCR_LINEE_FILE_TEST";
	public static final String P_NUM_GG_PRIMA_DELLA_SCADENZA_RINNOVO = "NUM_GG_PRIMA_DELLA_SCADENZA_RINNOVO";

	/**
	 * A relative folder name given as a constant, with a trailing slash.
	 */
	public static final String PATH_RIDOTTA = "RIDOTTA/";

	/**
	 * Per-instance PDF state. blankCell is created empty for every adapter. document, pdfcorpo,
	 * pdfPcorpo and writer are not set in this class and stay null until a subclass assigns them.
	 */
	protected PdfPCell blankCell = new PdfPCell();
	protected Document document;
	protected Table 		pdfcorpo;
	protected PdfPTable pdfPcorpo;
	protected PdfWriter writer;

	/**
	 * Holds the ApplParmFull most recently built by getApRemoto.
	 */
	protected ApplParmFull apRemoto;

	// Parametri per collegamenti a www
	public static final String P_WWW_ADDRESS = "P_WWW_ADDRESS";
	/**
	 * Parameter keys that getApRemoto reads to build the connection to the remote database.
	 */
	public static final String P_WWW_DBDRIVE = "WWW_DBDRIVE";
	public static final String P_WWW_DBNAME = "WWW_DBNAME";
	public static final String P_WWW_PASSWORD = "WWW_PASSWORD";
	public static final String P_WWW_USER = "WWW_USER";
	public static final String P_WWW_CATALOG = "WWW_CATALOG";

	/**
	 * fonts
	 */
	public static final Font PDF_fGrande     	 		= new Font(Font.HELVETICA, 12, Font.NORMAL);
	/**
	 * Static font presets, each giving Helvetica with a size, a style and sometimes a colour.
	 * Every instance and subclass shares the same Font objects, so changing one alters it
	 * everywhere; treat them as read-only.
	 */
	public static final Font PDF_fGrandeB       		= new Font(Font.HELVETICA, 12, Font.BOLD);
	public static final Font PDF_fGrandeBianco  		= new Font(Font.HELVETICA, 14, Font.BOLD,   Color.white);
	public static final Font PDF_fGrandeBlu     	 		= new Font(Font.HELVETICA, 12, Font.BOLD, Color.blue);
	public static final Font PDF_fGrandeRouge			= new Font(Font.HELVETICA, 12, Font.BOLD, Color.magenta);
	public static final Font PDF_fGrandissimo    		= new Font(Font.HELVETICA, 14, Font.NORMAL);
	public static final Font PDF_fGrandissimoB  			= new Font(Font.HELVETICA, 14, Font.BOLD);
	public static final Font PDF_fGrandissimoBianco		= new Font(Font.HELVETICA, 14, Font.BOLD, Color.white);
	public static final Font PDF_fGrandissimoBlu 	 	= new Font(Font.HELVETICA, 14, Font.BOLD, Color.blue);
	public static final Font PDF_fGrandissimoRouge 	 	= new Font(Font.HELVETICA, 14, Font.BOLD, Color.magenta);
	public static final Font PDF_fIntestazione			= new Font(Font.HELVETICA, 14, Font.BOLD);
	public static final Font PDF_fMedio     			= new Font(Font.HELVETICA, 10, Font.NORMAL);
	public static final Font PDF_fMedioB    			= new Font(Font.HELVETICA, 10, Font.BOLD);
	public static final Font PDF_fMedioBianco 		= new Font(Font.HELVETICA, 10, Font.BOLD, Color.white);
	public static final Font PDF_fMedioBlu    		= new Font(Font.HELVETICA, 10, Font.NORMAL, Color.blue);
	public static final Font PDF_fMedioGrigio 		= new Font(Font.HELVETICA, 10, Font.BOLD, Color.GRAY);
	public static final Font PDF_fMedioRosso    		= new Font(Font.HELVETICA, 10, Font.NORMAL, Color.red);
	public static final Font PDF_fMedioRouge     	= new Font(Font.HELVETICA, 10, Font.NORMAL, Color.magenta);
	public static final Font PDF_fPiccolissimo   	= new Font(Font.HELVETICA, 7, Font.NORMAL);
	public static final Font PDF_fPiccolissimo4  	= new Font(Font.HELVETICA, 4, Font.NORMAL);
	public static final Font PDF_fPiccolissimo4B		 	= new Font(Font.HELVETICA, 4, Font.BOLD);
	public static final Font PDF_fPiccolissimo5 		= new Font(Font.HELVETICA, 5, Font.NORMAL);
	public static final Font PDF_fPiccolissimo5B		 	= new Font(Font.HELVETICA, 5, Font.BOLD);
	public static final Font PDF_fPiccolissimo6 		= new Font(Font.HELVETICA, 6, Font.NORMAL);
	public static final Font PDF_fPiccolissimo6B		 	= new Font(Font.HELVETICA, 6, Font.BOLD);
	public static final Font PDF_fPiccolissimoB 	 	= new Font(Font.HELVETICA, 7, Font.BOLD);
	public static final Font PDF_fPiccolo   			= new Font(Font.HELVETICA, 8, Font.NORMAL);
	public static final Font PDF_fPiccoloB  			= new Font(Font.HELVETICA, 8, Font.BOLD);
	public static final Font PDF_fPiccoloBianco		= new Font(Font.HELVETICA, 8, Font.BOLD, Color.white);
	public static final Font PDF_fPiccoloBlu 	 		= new Font(Font.HELVETICA, 8, Font.NORMAL, Color.blue);
	public static final Font PDF_fPiccoloRosso    		= new Font(Font.HELVETICA, 8, Font.NORMAL, Color.red);

	public _PgAdapter() {
		super();
	}

	public _PgAdapter(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/**
	 * Default cascade check: it always reports success and looks at no dependent records.
	 */
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	/**
	 * Default cascade delete: it does nothing.
	 */
	protected void deleteCascade() {

	}

	public String getPathBaseFoto() {
		// With no ApplParmFull there are no parameters to read, so SEPARATOR is returned as the
		// path. Otherwise the text of the PATHFOTO parameter is returned.
		if (getApFull() == null) {
			return SEPARATOR;
		}
		else {
			return getParm(P_PATHFOTO).getTesto();
		}
	}

	public String getPathBaseFotoRidotte() {
		// Mirrors getPathBaseFoto but reads PATHFOTO_RIDOTTE.
		if (getApFull() == null) {
			return SEPARATOR;
		}
		else {
			return getParm(P_PATHFOTO_RIDOTTE).getTesto();
		}
	}
	//=========== isModGara =========================================================================
	/**
	 * ritorna true se sono in modalita` modifica gara
	 */
	public boolean isModGara() {
		long mg = getParm("MODGARA").getNumeroLong(); // id_gara su cui sono posizionato

		// Any positive MODGARA value means a race is being edited; 0 or a negative value means
		// none is.
		if (mg > 0)
			return true;
		else
			return false;
	} // isModGara

	/**
	 * ritorna true se la gara in modifica e` quella indicata
	 */
	public boolean isModGara(long l_id_gara) {
		long mg = getParm("MODGARA").getNumeroLong(); // id_gara su cui sono posizionato

		// Compares for exact equality only. With MODGARA at 0, passing 0 also returns true.
		if (mg == l_id_gara)
			return true;
		else
			return false;
	} // isModGara
	//================================================================================================
	/**
	 * Ricrea ad ogni chiamata i parametri di connessione al db remoto www
	 */
	public ApplParmFull getApRemoto () {
		apRemoto = null;
		if (apRemoto == null) {
			// Builds the arguments in this order: driver as int, database name, catalog, user,
			// then password, all read from getApFull(). It needs a non-null getApFull(), and each
			// call yields a new object.
			apRemoto = new ApplParmFull(new ApplParm(this.getApFull().getParm(P_WWW_DBDRIVE).getNumeroInt(), this.getApFull().getParm(P_WWW_DBNAME).getTesto(), this.getApFull().getParm(P_WWW_CATALOG).getTesto(),this.getApFull().getParm(P_WWW_USER).getTesto(), this.getApFull().getParm(P_WWW_PASSWORD).getTesto()));
		}
		return apRemoto;
	}

	public String getImgLogoFileName() {
		// The logo file path is built from the document base plus a fixed relative path.
		return this.getDocBase() + "_img/_logo/watermark.png";
	}
}

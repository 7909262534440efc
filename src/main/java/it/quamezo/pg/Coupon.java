/*
 * Bean for one row of the COUPON table: it holds the row's fields and runs finder queries that
 * return lists of coupons by criteria, series or gara, or load one coupon by code. creaCoupon
 * generates and saves batches of new coupons with random-based codes. stampaCouponA4Pdf lays
 * coupons of one series out as a three-column grid of labels in an A4 PDF, and the addUnCoupon
 * methods append label cells to the pdfPcorpo table, which must already exist. A coupon is tied to
 * a document line through id_rigaDocumento, whose object is loaded lazily and dropped when the id
 * changes. creaFileCvs exports the codes matched by a CouponCR to a text file.
 */
package it.quamezo.pg;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import it.quamezo.contab.RigaDocumento;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.FileWr;
import it.quamezo.util.Vectumerator;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class Coupon extends _PgAdapter implements Serializable {

	/**
	 * No dependent rows are removed when a coupon is deleted.
	 */
	@Override
	protected void deleteCascade() {
	}

	/**
	 * Always reports that deletion may go ahead, with no check of linked rows.
	 */
	@Override
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	private static final long serialVersionUID = 1453818572610L;

	private long id_coupon;
	private String codice;
	private long nFoto;
	/**
	 * Receives the count aliased totCoupon in findSerieByGaraCompact's grouped query.
	 */
	private long totCoupon;
	private String serie;
	private Timestamp printTmst;
	/**
	 * 0 means not used: isValido requires 0, and findByCR treats null or 0 as unused.
	 */
	private long flgUtilizzato;

	/**
	 * 0 means no document line is linked; isValido and findByCR rely on that.
	 */
	private long id_rigaDocumento;
	private RigaDocumento rigaDocumento;

	public Coupon(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public Coupon() {
		super();
	}

	public void setId_coupon(long newId_coupon) {
		this.id_coupon = newId_coupon;
	}

	public void setCodice(String newCodice) {
		this.codice = newCodice;
	}

	public void setNFoto(long newNFoto) {
		this.nFoto = newNFoto;
	}

	public long getId_coupon() {
		return this.id_coupon;
	}

	public String getCodice() {
		// A null code reads as ""; other values are trimmed.
		return this.codice == null ? "" : this.codice.trim();
	}

	public long getNFoto() {
		return nFoto;
	}

	public long getFlgUtilizzato() {
		return flgUtilizzato;
	}

	public void setFlgUtilizzato(long flgUtilizzato) {
		this.flgUtilizzato = flgUtilizzato;
	}

	/**
	 * Valid only if the coupon is saved (id > 0), active (flgUtilizzato 0) and not yet linked to a
	 * document line.
	 */
	public boolean isValido() {
		if (this.getId_coupon() > 0) {
			if (this.getId_rigaDocumento() == 0 && this.getFlgUtilizzato() == 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Builds the WHERE from the criteria. Serie is a substring match and codice an exact match.
	 * flgAttivi −1 adds nothing, 0 asks for unlinked rows and 1 for linked ones. flgUtilizzato −1
	 * adds nothing, 0 asks for null or 0, and a positive value asks for that exact value. Results
	 * are paged by findRows.
	 */
	public Vectumerator<Coupon> findByCR(CouponCR CR, int pageNumber,
			int pageRows) {
		String s_Sql_Find = "select A.* from COUPON AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		if (!CR.getSerie().isEmpty())
			wc.addWc("A.serie like ?");
		if (!CR.getCodice().isEmpty()) {
			// An apostrophe after the first character becomes "-", and the change is written back
			// into the CR itself.
			if (CR.getCodice().indexOf("'") > 0)
				CR.setCodice(CR.getCodice().replace("'", "-"));
			wc.addWc("A.codice=?");
		}
		if (CR.getFlgAttivi() == 0)
			wc.addWc("(A.id_rigaDocumento is null or A.id_rigaDocumento=0)");
		else if (CR.getFlgAttivi() == 1)
			wc.addWc("A.id_rigaDocumento >0");
		if (CR.getFlgUtilizzato() == 0)
			wc.addWc("(A.flgUtilizzato is null or A.flgUtilizzato=0)");
		else if (CR.getFlgUtilizzato() > 0)
			wc.addWc("A.flgUtilizzato =" + CR.getFlgUtilizzato());
		try {
			PreparedStatement stmt = getConn().prepareStatement(
					s_Sql_Find + wc.toString() + s_Sql_Order);
			// parameters in the same order as the conditions above
			int parm = 1;
			if (!CR.getSerie().isEmpty())
				stmt.setString(parm++, "%" + CR.getSerie() + "%");
			if (!CR.getCodice().isEmpty())
				stmt.setString(parm++, CR.getCodice());
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			// On an SQL error the connection goes through removeCPConnection, the error goes to
			// handleDebug, and callers get AB_EMPTY_VECTUMERATOR instead of an exception.
			removeCPConnection();
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	public String getSerie() {
		return this.serie == null ? "" : this.serie.trim();
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	/**
	 * Loads the first row with this code into the bean; if several rows share it, the lowest serie
	 * comes first.
	 */
	public void findByCodice(String l_coupon) {
		String s_Sql_Find = "select A.* from COUPON AS A";
		String s_Sql_Order = " order by A.serie";
		WcString wc = new WcString();
		wc.addWc("A.codice=?");
		try {
			PreparedStatement stmt = getConn().prepareStatement(
					s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_coupon);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
	}

	@Override
	public String getDescrizione() {
		// Serie and code joined by one space, e.g. "S1 1234-5678-9012-3456-7890".
		return this.getSerie() + " " + this.getCodice();
	}

	/**
	 * Counts the coupons in each group of serie, nFoto, nFotoWeb and id_gara, putting the count
	 * into totCoupon. The gara filter goes through addHavingWc because the base SQL already ends
	 * in GROUP BY, so it must be a HAVING condition.
	 */
	public Vectumerator<Coupon> findSerieByGaraCompact(long l_id_gara,
			int pageNumber, int pageRows) {
		String s_Sql_Find = "select A.serie, A.nFoto, A.nFotoWeb, A.id_gara , count(A.id_gara) as totCoupon from COUPON AS A group by A.serie, A.nFoto, A.nFotoWeb, A.id_gara ";
		String s_Sql_Order = " order by A.serie";
		WcString wc = new WcString();
		wc.addHavingWc("A.id_gara="
				+ l_id_gara);
		try {
			PreparedStatement stmt = getConn().prepareStatement(
					s_Sql_Find + wc.toString() + s_Sql_Order);
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	public long getTotCoupon() {
		return totCoupon;
	}

	public void setTotCoupon(long totCoupon) {
		this.totCoupon = totCoupon;
	}

	public Vectumerator<Coupon> findBySerie(String l_serie, int pageNumber,
			int pageRows) {
		String s_Sql_Find = "select A.* from COUPON AS A";
		String s_Sql_Order = " order by A.serie";
		WcString wc = new WcString();
		wc.addWc("A.serie =?");
		try {
			PreparedStatement stmt = getConn().prepareStatement(
					s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_serie);
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	/**
	 * Returns every coupon of the gara in one list, without paging.
	 */
	public Vectumerator<Coupon> findByGara(long l_id_gara) {
		String s_Sql_Find = "select A.* from COUPON AS A";
		String s_Sql_Order = " order by A.serie";
		WcString wc = new WcString();
		wc.addWc("A.id_gara=" + l_id_gara);

		try {
			PreparedStatement stmt = getConn().prepareStatement(
					s_Sql_Find + wc.toString() + s_Sql_Order);
			return findRows(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}

	public long getId_rigaDocumento() {
		return id_rigaDocumento;
	}

	public RigaDocumento getRigaDocumento() {
		// Passes the cached object and the current id to getSecondaryObject and keeps its result
		// as the new cache.
		this.rigaDocumento = this.getSecondaryObject(
				this.rigaDocumento, RigaDocumento.class, this
						.getId_rigaDocumento());
		return this.rigaDocumento;
	}

	public void setId_rigaDocumento(long newId_rigaDocumento) {
		this.id_rigaDocumento = newId_rigaDocumento;
		// Dropping the cached line means the next getRigaDocumento starts from the new id instead
		// of the old object.
		setRigaDocumento(null);
	}

	public void setRigaDocumento(RigaDocumento newRigaDocumento) {
		this.rigaDocumento = newRigaDocumento;
	}

	/**
	 * Each code is the current time in milliseconds followed by a random number below 10000000
	 * passed through zeroLeft with width 7. It is then cut into five dash-separated groups of
	 * four, so the joined string needs at least 20 characters, which 13 millisecond digits plus 7
	 * give. Example: "1700000000000" + "0012345" becomes "1700-0000-0000-0001-2345".
	 */
	public ResParm creaCoupon(String serie, long nFoto, long nCoupon) {
		ResParm rp;
		try {
			for (int i = 0; i < nCoupon; i++) {
				Coupon c = new Coupon(this.getApFull());
				c.setNFoto(nFoto);
				c.setSerie(serie);
				String codice = String
						.valueOf(Calendar.getInstance().getTimeInMillis())
						+ this.zeroLeft(new SecureRandom().nextInt(10000000), 7);
				System.out.println(codice);
				codice = codice.substring(0, 4) + "-"
						+ codice.substring(4, 8) + "-"
						+ codice.substring(8, 12) + "-"
						+ codice.substring(12, 16) + "-"
						+ codice.substring(16, 20);
				System.out.println(i + " " + codice);
				c.setCodice(codice);
				// If any step throws, the loop stops; coupons saved in earlier passes stay saved
				// and the result reports failure.
				c.save();
			}
			// The message reports the requested count nCoupon.
			rp = new ResParm(true, "Creati " + nCoupon + " coupon");
		} catch (Exception e) {
			e.printStackTrace();
			
			rp = new ResParm(false, e);
		}
		return rp;
	}

	/**
	 * The page is a grid of 3 columns by 8 rows. Optional blank labels come first to skip used
	 * positions, then one label per coupon of the series, then blank padding to complete the last
	 * row. The byte stream is returned even after an exception, so it may be partial or empty.
	 */
	public ByteArrayOutputStream stampaCouponA4Pdf(String l_serie,
			long blankLabels) {
		long pHMarg = 6;
		long l_indent = 4;
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			this.document = new Document(PageSize.A4, 0, 0, 0, 0);
			this.writer = PdfWriter.getInstance(document, ba);
			document.open();

			long labelNumber = 0; // totale etichette stampate per controllo su
									// nCol
			/* colonne e righe della pagina */
			int nCol = 3;
			int nRow = 8;
			/* definizione larghezza tabella del corpo */
			float[] widths = { 0.33f, 0.33f, 0.33f };
			pdfPcorpo = new PdfPTable(widths);
			pdfPcorpo.setWidthPercentage(100f);

			if (blankLabels > 0) {
				PdfPCell cell;
				cell = new PdfPCell();
				// Each label is a fixed share of the page height; with A4 at 842 points, (842 − 6)
				// / 8 = 104.5 points.
				cell.setFixedHeight((PageSize.A4.getHeight() - pHMarg) / nRow);
				cell.setIndent(l_indent);
				cell.setBorder(0);
				for (int i = 0; i < blankLabels; i++) {
					labelNumber++;
					pdfPcorpo.addCell(cell);
				}

			}
			Vectumerator vec = this.findBySerie(l_serie, 0, 0);
			while (vec.hasMoreElements()) {
				Coupon rowBean = (Coupon) vec.nextElement();
				// Each call adds one label and returns how many it added, so labelNumber counts
				// coupon labels together with the leading blanks.
				labelNumber += rowBean
						.addUnCouponA4Pdf(this.convertHtmlToString(rowBean
								.getSerie()), nRow, 1, rowBean.getCodice(),
								rowBean.getNFoto());
			}
			if (labelNumber == 0) // non ci sono da stampare
			{
				Phrase ph = new Phrase(
						"Attenzione! Non ci sono etichette da stampare!");
				PdfPCell cell = new PdfPCell(ph);
				cell.setFixedHeight((PageSize.A4.getHeight() - pHMarg) / nRow);
				cell.setIndent(l_indent);
				cell.setBorder(0);
				cell.setColspan(nCol);
				pdfPcorpo.addCell(cell);
			} else // riempio l'ultima riga con etichette vuote
			{
				// Seven labels give 3 − 7 % 3 = 2 blank cells; six give 3 − 0 = 3, which equals
				// nCol, so no cells are added.
				long numberBlankCell = nCol - labelNumber % nCol; // numero di
																	// etichette
																	// vuote
				// devo aggiungere
				PdfPCell cell;
				cell = new PdfPCell();
				cell.setFixedHeight((PageSize.A4.getHeight() - pHMarg) / nRow);
				cell.setIndent(l_indent);
				cell.setBorder(0);
				if (numberBlankCell != nCol)
					for (int i = 0; i < numberBlankCell; i++) {
						pdfPcorpo.addCell(cell);
					}
			}
			document.add(pdfPcorpo);
			// Closing the document finishes the PDF bytes in ba.
			document.close();
			document = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ba;
	}

	/**
	 * Adds numberOflabel cells, each showing the description above a Code 128 barcode of this
	 * coupon's own code, scaled to fit 160 by 60. It draws through writer's direct content and
	 * returns the number of cells added. With pHMarg 0, each cell is the full A4 height divided by
	 * nRow.
	 */
	public int addUnCouponA4PdfCodBarre(String titolo, int nRow,
			long numberOflabel, String l_descrizione) {
		long pHMarg = 0;
		long l_indent = 4;
		int totNumbOflabel = 0;

		try {
			int margineTop = 40;

			int altezzaCod = 60;
			int larghezzaCod = 160;
			PdfContentByte cb = writer.getDirectContent();
			Barcode128 codeBar = new Barcode128();
			codeBar.setCodeType(Barcode128.CODE128);
			for (int i = 0; i < numberOflabel; i++) {
				totNumbOflabel++;
				PdfPCell cell;
				cell = new PdfPCell();
				cell.setBorder(0);

				codeBar.setCode(this.getCodice());
				Image imgBarcode = codeBar.createImageWithBarcode(cb, null,
						null);
				imgBarcode.scaleToFit(larghezzaCod, altezzaCod);
				cell.addElement(new Chunk("      " + l_descrizione
						, this.PDF_fMedioB));
				// The barcode is shifted 10 points right and 30 points down (−40 + 10).
				cell.addElement(new Chunk(imgBarcode, +10, -margineTop + 10));

				cell.setVerticalAlignment(Element.ALIGN_TOP);
				cell.setFixedHeight((PageSize.A4.getHeight() - pHMarg) / nRow);
				cell.setIndent(l_indent);
				pdfPcorpo.addCell(cell);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return totNumbOflabel;
	}

	public Timestamp getPrintTmst() {
		return printTmst;
	}

	public void setPrintTmst(Timestamp printTmst) {
		this.printTmst = printTmst;
	}

	public String getPrintTmstS() {
		return this.convertTimestampToString(this.getPrintTmst());
	}

	/**
	 * Each label shows a logo read from the doc base and scaled to fit 40 by 40, the fixed title,
	 * the code, nFoto between # marks and a web address. If the logo cannot be loaded, the
	 * exception comes before the loop, so no cells are added and 0 is returned.
	 */
	public int addUnCouponA4Pdf(String l_serie, int nRow, long numberOflabel,
			String l_codice, long l_nFoto) {
		long pHMarg = 2;
		long l_indent = 4;
		boolean border = false;
		Font fontCodice = new Font(Font.TIMES_ROMAN, 15.0f, Font.BOLD,
				Color.DARK_GRAY);
		Font fontSerie = new Font(Font.TIMES_ROMAN, 12.0f, Font.BOLD,
				Color.DARK_GRAY);
		Font fontWww = new Font(Font.TIMES_ROMAN, 10.0f, Font.BOLD,
				Color.DARK_GRAY);
		Font fontNumero = new Font(Font.TIMES_ROMAN, 7.0f, Font.BOLD,
				Color.DARK_GRAY);
		l_serie = "PHOTO GIFT";
		int totNumbOflabel = 0;

		try {
			String logoFileName = this.getDocBase()
					+ "/images/layout/regalami-un-sorriso.png";
			float imgLogoWidth = 40f;
			Image imgLogo = Image.getInstance(logoFileName);
			imgLogo.scaleToFit(imgLogoWidth, imgLogoWidth);
			imgLogo.setAlignment(5);
			for (int i = 0; i < numberOflabel; i++) {
				totNumbOflabel++;
				PdfPCell cell;
				cell = new PdfPCell();

				if (border) {
					cell.setBorderColor(Color.gray);
					cell.setBorderWidth(2);
				} else {
					cell.setBorder(0);
				}
				cell.addElement(new Chunk(imgLogo, 2, -20));
				cell.addElement(new Chunk("           " + l_serie + " ",
						fontSerie));
				cell.addElement(new Chunk("   " + l_codice, fontCodice));
				cell.addElement(new Chunk("         #" + l_nFoto + "# ",
						fontNumero));
				cell.addElement(new Chunk(
						"               www.photogift.example ", fontWww));
				cell.setVerticalAlignment(Element.ALIGN_TOP);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				// With nRow 8 this gives (842 − 2) / 8 = 105 points per label.
				cell.setFixedHeight((PageSize.A4.getHeight() - pHMarg) / nRow);
				cell.setIndent(l_indent);
				pdfPcorpo.addCell(cell);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return totNumbOflabel;
	}

	/**
	 * Reports whether the customer has any coupon with nFoto below 100 that is linked through a
	 * document line to one of that customer's documents. Only one row is fetched, since existence
	 * is all that counts. An SQL error gives false.
	 */
	public boolean hasCouponRegaloByCliente(long l_id_clifor) {
		String s_Sql_Find = "select A.* from COUPON AS A "
				+ "inner join RIGA_DOCUMENTO AS B ON A.id_rigaDocumento=B.id_rigaDocumento "
				+ "inner join DOCUMENTO AS C on B.id_documento=C.id_documento";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		wc.addWc("A.nFoto<100");
		wc.addWc("C.id_clifor=" + l_id_clifor);

		try {
			PreparedStatement stmt = getConn().prepareStatement(
					s_Sql_Find + wc.toString() + s_Sql_Order);
			Vectumerator vec = this.findRows(stmt, 1, 1);
			if (!vec.hasMoreElements())
				return false;
			else
				return true;
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
			return false;
		}

	}

	/**
	 * The CR receives the file name without the doc base, while the file itself is written at
	 * getDocBase() plus that name. The first line holds the criteria description, the second the
	 * word "Coupon", and each further line one code. Errors go to handleDebug.
	 */
	public void creaFileCvs(CouponCR CR) {
		try {
			DBAdapter.printDebug("--------------------------------- creaFileCsv: "
					+ CR.getDescrizioneCR());
			Vectumerator<Coupon> list = this.findByCR(CR, 0, 0);
			CR.setFileName(getPathTmp() + "reportCoupon"
					+ "_" + this.getLastUpdTmstForFiles() + "_"
					+ CR.getId_users() + "_" + DBAdapter.getTimeNameForFileUpload()
					+ ".csv");
			String theCvsFile = getDocBase() + CR.getFileName();
			// An existing file of the same name is deleted before writing.
			new File(theCvsFile).delete();
			FileWr outCvsFile = new FileWr(theCvsFile, false);

			// scrivo l'intestazione con i criteri di ricerca
			String s1 = "Criteri di ricerca: " + CR.getDescrizioneCR();
			s1 += "\n";
			s1 += "Coupon";
			outCvsFile.writeLine(s1);
			while (list.hasMoreElements()) {
				Coupon row = list.nextElement();
				s1 = row.getCodice();
				outCvsFile.writeLine(s1);
			}
			outCvsFile.closeFile();

		} catch (Exception e) {
			this.handleDebug(e);
		}
	}
}

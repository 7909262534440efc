package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.util.Vectumerator;

import java.io.File;
import java.util.Arrays;

/**
 * A TrueType font file that a watermark may use: the .ttf files of the folder "_font/" of the web
 * application (not a table).
 */
public class TtFont implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final String fileName;
	private final String fullPath;

	private TtFont(String fileName, String fullPath) {
		this.fileName = fileName;
		this.fullPath = fullPath;
	}

	/** the font folder of ap's web application, itself as an item */
	public static TtFont getInstance(ApplParmFull ap) {
		// docBase is joined as it is, so it must end with a separator for "_font/" to be its
		// subfolder.
		File dir = new File(ap.getDocBase() + "_font/");
		return new TtFont(dir.getName(), dir.getAbsolutePath());
	}

	/**
	 * The .ttf files of the folder, by name; empty when the folder is missing.
	 */
	public Vectumerator<TtFont> findAll() {
		Vectumerator<TtFont> vec = new Vectumerator<>();
		// The suffix test ignores case, so "ARIAL.TTF" is listed. listFiles returns null for a
		// missing or unreadable folder.
		File[] files = new File(fullPath).listFiles((d, n) -> n.toLowerCase().endsWith(".ttf"));
		if (files != null) {
			// Files sort by path, which gives name order within the folder. Directories whose
			// names end in .ttf are skipped below.
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) vec.add(new TtFont(f.getName(), f.getAbsolutePath()));
			}
		}
		return vec;
	}

	/** the file's name, e.g. "timesbd.ttf" */
	public String getFileName() {
		return fileName;
	}

	/** the file's absolute path, the value a race keeps as its watermark font */
	public String getFullPath() {
		return fullPath;
	}
}

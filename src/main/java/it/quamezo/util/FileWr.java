package it.quamezo.util;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes a text file (UTF-8) a line at a time. Opening never throws: a file that cannot be opened
 * makes writeLine throw the error that opening met.
 */
public class FileWr {

	private BufferedWriter out;
	private IOException openError;

	/**
	 * Opens fileName for writing (its folder is made when missing), appended to its content when
	 * append is true, else emptied.
	 */
	public FileWr(String fileName, boolean append) {
		try {
			java.io.File parent = new java.io.File(fileName).getAbsoluteFile().getParentFile();
			// A folder that cannot be made shows up as the error of opening the file.
			if (parent != null) parent.mkdirs();
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, append), StandardCharsets.UTF_8));
		} catch (IOException e) {
			openError = e;
		}
	}

	/** writes s followed by the system's line separator */
	public void writeLine(String s) throws IOException {
		if (out == null) throw openError != null ? openError : new IOException("File chiuso");
		// A null s writes an empty line.
		out.write(s == null ? "" : s);
		out.newLine();
	}

	public void closeFile() throws IOException {
		if (out != null) {
			BufferedWriter w = out;
			// Cleared before closing, so a second close does nothing even if this close throws.
			// After closing, writeLine throws "File chiuso".
			out = null;
			w.close();
		}
	}
}

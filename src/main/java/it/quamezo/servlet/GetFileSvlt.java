package it.quamezo.servlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the file of the web application's folder that the request's path names (getFileName
 * may choose another one), after the checks of a secure servlet.
 */
public class GetFileSvlt extends AblServletSvlt {

	private static final long serialVersionUID = 1L;

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		File f = new File(getFileName(req, res));
		try {
			// A missing path and a folder both get 404.
			if (!f.isFile()) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			String type = getServletContext().getMimeType(f.getName());
			// The type comes from the file name's extension; a name the container does not know is
			// sent as generic bytes.
			res.setContentType(type == null ? "application/octet-stream" : type);
			// The length is set before the body is copied, so it goes out with the headers.
			res.setContentLengthLong(f.length());
			Files.copy(f.toPath(), res.getOutputStream());
			res.flushBuffer();
		} catch (IOException e) {
			handleDebug(e);
		}
	}

	/** the file to send: the one of the request's path, under the web application's folder */
	protected String getFileName(HttpServletRequest req, HttpServletResponse res) {
		// Path info is null when the mapping matches the whole path, so it counts as "". With
		// servlet path "/img" and path info "/a.png", the file is docBase + "/img/a.png".
		return getDocBase() + req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
	}
}

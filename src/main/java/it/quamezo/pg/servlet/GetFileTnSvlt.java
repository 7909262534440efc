/*
 * Streams photo image files to the client by photo id, taken from the id_foto parameter or else
 * from the URI. inviaFile looks the id up with Foto, picks the thumbnail or full-size path, keeps
 * _X, _Y and _Z originals from non-admins, logs full-size views, then hands the path to sendFile,
 * which copies the bytes into the response. _fileOriginale adds account checks before inviaFile,
 * and _fileTnAdmin serves the reduced file directly. Subclasses choose which entry point search
 * and otherCommands run.
 */
package it.quamezo.pg.servlet;

import it.quamezo.db.ApplParmFull;
import it.quamezo.pg.Foto;
import it.quamezo.pg.Users;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetFileTnSvlt extends _PgPageSvlt {

	private static final long serialVersionUID = -3037980260742696647L;

	@Override
	protected boolean checkLoginProfile(HttpServletRequest req) {
		return true;
	}

	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res) {
		return "/documentoCR.jsp";
	}

	@Override
	protected void otherCommands(HttpServletRequest req,
			HttpServletResponse res) {
		_fileTn(req,res);
	}

	// invia il file specificato,
	// setta i campi "header" in modo da avviare l'esecuzione sul client, 
	// se possibile, del "file" o "url" specificati
	protected void sendFile(String fileName, HttpServletRequest req, HttpServletResponse res) {

		File theFile = null;
		FileInputStream fis =null;

		try {
			theFile = new File(fileName); 
			// The extension after the last dot sets the type, e.g. b.PNG gives image/png;
			// setContentType replaces the fixed image/jpg header.
			String ext = fileName.substring(fileName.lastIndexOf('.')+1,fileName.length());
			res.setHeader("Content-Type","image/jpg");
			res.setContentType("image/"+ext.toLowerCase());
			// A missing file writes no body.
			if (theFile.exists()) {
				fis = new FileInputStream(theFile);
				byte[] temp = new byte[1024];
				int nByte=0;
				ServletOutputStream sos = res.getOutputStream();
				// Copies in 1024-byte chunks until read returns -1.
				while ((nByte = fis.read(temp))!=-1) {
					sos.write(temp,0,nByte);
				}
				sos.flush();
				fis.close();
				sos.close();
			}
		} catch (Exception e) {
			// Errors are only printed; the finally block still closes the stream.
			e.printStackTrace();
		} finally {
			theFile = null;
			if (fis!=null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
				fis = null;
			}
		}
	} 		// fine sendFile

	/**
	 * Thumbnail path, with no account checks and no logging.
	 */
	public void _fileTn(HttpServletRequest req, HttpServletResponse res) {
		inviaFile(true,req,res);

	} // fine di _fileTn

	@Override
	protected void search(HttpServletRequest req, HttpServletResponse res) {
		_fileTn(req,res);
	}

	/**
	 * Picks full-size or thumbnail by the user's miniature flag; a free race skips the account
	 * checks, otherwise an invalid, expired or over-quota account gets a text reply instead of the
	 * file.
	 */
	public void _fileOriginale(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		boolean inviaFile = true;
		boolean inviaTn = false;
		Users bean = new Users(apFull);
		bean.findByPrimaryKey(getLoginUserId(req));
		long l_id_foto = getId_foto(req);
		
		Foto foto = new Foto(apFull);
		foto.findByPrimaryKey(l_id_foto);
		if (bean.getFlgMiniature()==1) {
			inviaTn = true;
		}
		if (foto.getPuntoFoto().getGara().getFlgFree() == 1) {
			inviaFile = true;
		} else if (bean.getFlgValido().equals("N")) { 
			inviaFile = false;
		} else if (bean.isScaduto()) {
			forceMessage(req,"Utente non valido. Utente scaduto.");
			req.getSession().setAttribute("msgS","ATTENZIONE!! Account scaduto");
			bean.sendNoMorePictureMessageScad();
			inviaFile = false;
		} else if (bean.isFotoMaxRaggiunto()) {
			forceMessage(req,"Utente non valido. Numero massimo di foto visualizzate raggiunto.");
			req.getSession().setAttribute("msgS","ATTENZIONE!! Numero massimo di foto visualizzate raggiunto.");
			bean.sendNoMorePictureMessageNumber();
			inviaFile = false;
		}
		if (inviaFile) {
			inviaFile(inviaTn,req,res);
		} else {
			sendHtmlMsgResponse(req, res, "Attenzione!. Account scaduto o raggiunto n. foto massimo");
		}
	}

	// id della foto dal parametro "id_foto" o, in mancanza, dall'URI (...-<id>.<ext>)
	private long getId_foto(HttpServletRequest req) {
		// E.g. /fotoOriginali/gara-12-345.jpg with no id_foto parameter gives 345, from the last
		// dash to the last dot; a non-numeric part gives 0.
		long l_id_foto = getRequestLongParameter(req,"id_foto");
		if (l_id_foto == 0) {
			String requestURI = req.getRequestURI();
			int idx_ = requestURI.lastIndexOf("-");
			if(idx_ > 0 )
			{
				int idxDot = requestURI.lastIndexOf(".");
				try {
					l_id_foto = Long.valueOf(requestURI.substring(idx_+1, idxDot));
				} catch (Exception e) {
					l_id_foto = 0;
				}
			}
		}
		return l_id_foto;
	}
	
	private void inviaFile(boolean inviaTn, HttpServletRequest req,
			HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		String fileName = "";
		long l_id_foto = getId_foto(req);
		
		Foto foto = new Foto(apFull);
		// A zero id, and below a record whose state is not 1, serve the placeholder image.
		if (l_id_foto == 0) {
			fileName = getDocBase()+"_img/_imgNotFound.png";
		} else {
			foto.findByPrimaryKey(l_id_foto);
			if (foto.getDBState() == 1) {
				if (inviaTn) {
					fileName = foto.getPathCompletoFileTn();
				} else {
					fileName = foto.getPathCompletoFile();
				}
				if (!inviaTn) {
					// Only full-size paths are checked: a non-admin or anonymous request for an
					// _X, _Y or _Z file gets null and is redirected.
					if (fileName.indexOf("_X")>0 && (getLoginUser(req) == null || getLoginUser(req).getId_userProfile()!=Users.ID_PROFILE_ADMIN)) {
						fileName = null;
					}
					if (fileName != null && fileName.indexOf("_Y")>0 && (getLoginUser(req) == null || getLoginUser(req).getId_userProfile()!=Users.ID_PROFILE_ADMIN)) {
						fileName = null;
					}
					if (fileName != null && fileName.indexOf("_Z")>0 && (getLoginUser(req) == null || getLoginUser(req).getId_userProfile()!=Users.ID_PROFILE_ADMIN)) {
						fileName = null;
					}
				}
			} else {
				fileName = getDocBase()+"_img/_imgNotFound.png";
			}
		}
		if (fileName != null) {
			// Only full-size views with a positive photo id are logged.
			if (!inviaTn && foto.getId_foto()>0) {
				// logga uso foto
				Users user = new Users(apFull);
				user.findByPrimaryKey(getLoginUserId(req));
				Users.addLogFoto(user,foto,apFull);
			}
			sendFile(fileName,req,res);
		} else {
			String context = req.getRequestURL().toString().substring(0,req.getRequestURL().toString().lastIndexOf("/fotoOriginali/"));
			String absPage = context + "/fotoNonPrelevabile.jsp";
			try {
				res.sendRedirect(absPage);
			} catch (Exception e) {
				// If the redirect fails, the error text with its cause goes to the error page; a
				// failed forward is ignored.
				StringBuilder msg = new StringBuilder();
				if (e.getCause()!=null) {
					msg.append("Causa:\n");
					msg.append(e.getCause().getMessage());
					msg.append("\n");
				}
				msg.append(e.getMessage());
				
				handleDebug(e, 2);
				
				forceMessage(req, getJspPage(req));
				req.setAttribute("errorMsg", msg.toString());
				RequestDispatcher rd=
						getServletContext().getRequestDispatcher("/admin/config/error.jsp");
				try {
					rd.forward(req,res);
				} catch (Exception e1) {
				}
			}
		}
	}
	/**
	 * Parses the id like getId_foto and serves the reduced-size file, with no account, marker or
	 * logging steps.
	 */
	public void _fileTnAdmin(HttpServletRequest req, HttpServletResponse res) {

		ApplParmFull apFull = getApFull(req);
		String fileName = "";
		long l_id_foto = getRequestLongParameter(req,"id_foto");
		Foto foto = new Foto(apFull);
		if (l_id_foto == 0) {
			String requestURI = req.getRequestURI();
			System.out.println("GetFileTnSvlt "+requestURI);
			int idx_ = requestURI.lastIndexOf("-");
			if(idx_ > 0 )
			{
				int idxDot = requestURI.lastIndexOf(".");
				try {
					l_id_foto = Long.valueOf(requestURI.substring(idx_+1, idxDot));
				} catch (Exception e) {
					l_id_foto = 0;
				}
			}
		} 
		if (l_id_foto == 0) {
			fileName = getDocBase()+"_img/_imgNotFound.png";
		} else {
			
			foto.findByPrimaryKey(l_id_foto);
			if (foto.getDBState() == 1) {
				fileName = foto.getPathCompletoRidottaFile();
				if (new File(fileName).exists()) {
				}
			} else {
				fileName = getDocBase()+"_img/_imgNotFound.png";
			}
		}
		// An empty path sends nothing.
		if (fileName != null && !fileName.isEmpty()) {
				sendFile(fileName,req,res);
		}
	} // fine di _fileTnAdmin

} // fine di GetFileTnSvlt

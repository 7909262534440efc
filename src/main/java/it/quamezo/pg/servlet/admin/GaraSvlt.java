/*
 * Admin servlet for Gara records: it hands the base class Gara and GaraCR beans and adds actions
 * that work on one Gara and its photo points. Several write actions check the user's grant on the
 * Gara table (level 3 or higher), load the Gara by id_gara, apply the request with fillObject and
 * save it before their own step, so form edits persist and a failed save stops that step.
 * Photo-point actions load a PuntoFoto by id_puntoFotoIdx instead. Most actions end by putting a
 * message on the request and redisplaying the record or the search list. The two WWW export
 * actions share a static reservation flag on Gara.
 */
package it.quamezo.pg.servlet.admin;

import it.quamezo.common.Parm;
import it.quamezo.common.TtFont;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.pg.Foto;
import it.quamezo.pg.Gara;
import it.quamezo.pg.GaraCR;
import it.quamezo.pg.PuntoFoto;
import it.quamezo.util.AbMessages;
import it.quamezo.util.StringTokenizer;

import java.io.File;
import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns={"/admin/pg_RUS/Gara.abl"}) 
public class GaraSvlt extends _PgAdminSvlt {

	private static final long serialVersionUID = -3103317969344235586L;

	@Override
	protected void otherCommands(HttpServletRequest req,
			HttpServletResponse res) {
		//Non sono previsti altri comandi in questo servlet. Approfittiamo e intercettiamo il search
    	search(req,res);
	}

	// Saves the form, then runs Foto.creaRiduzioniPerWeb on image files 2 and 3 of the Gara into
	// the temp dir, and answers with an HTML list of download links instead of redisplaying the
	// record.
	public void _creaRiduzioniTest(HttpServletRequest req, HttpServletResponse res) {
		
		// Write grant means level 3 or above on the Gara table; a lower level gets the GRANT_NO_RW
		// message and the record is redisplayed.
		if (getLoginUserGrant(req, new Gara().getTableBeanName())>=3L){
       	  
			ResParm rp              = new ResParm(true,"");
      	    long    	l_id        = 0;
      	    Gara        bean        = null;  
      	    
      	    l_id                    = getRequestLongParameter(req, "id_gara");
      	    bean                    = new Gara(getApFull(req));

    		try {
    			// Order matters: the stored record is loaded, request values are applied with
    			// fillObject, then it is saved; the reductions below run only if that save
    			// succeeds.
    			bean.findByPrimaryKey( new Long(l_id) );
    			fillObject(req, bean);
		        rp = bean.save();
		        if (rp.getStatus()){    		        	
		        	
		        	String fileTest    = "";
		        	String dirRidotte  = getPathTmpFull();
		        	
		        	String fileSorgente = getDocBase() + bean.getPathImg() + bean.getImgFileName(2);
		        	
	        		rp = Foto.creaRiduzioniPerWeb(bean, fileSorgente, dirRidotte,true);
	        		if (rp.getStatus()){    		        	
	        			// getInfoMsg of a successful call is used below as comma-separated file
	        			// names under the temp path.
	        			fileTest = rp.getInfoMsg(); 
	        		}

	        		fileSorgente = getDocBase() + bean.getPathImg() + bean.getImgFileName(3);
	        		rp = Foto.creaRiduzioniPerWeb(bean, fileSorgente, dirRidotte,true);
	        		if (rp.getStatus()){    		        	
	        			// The comma is added only when the first call produced something, e.g.
	        			// "a.jpg" then "b.jpg" gives "a.jpg,b.jpg"; if only the second succeeds
	        			// the list is just "b.jpg".
	        			if (!fileTest.isEmpty()) {
	        				fileTest = fileTest + ",";
	        			}
	        			fileTest = fileTest + rp.getInfoMsg(); 
	        		}
		 
		        	if (fileTest.length()>0) {

		        		StringTokenizer st = new StringTokenizer(fileTest,",");
		        		StringBuilder   sb = new StringBuilder();
			            while (st.hasMoreTokens()) {
			            	String token = st.nextToken().trim();
			            	// One link per token; "../../" climbs from /admin/pg_RUS/ to the
			            	// application root, where the temp path is resolved.
			            	sb.append("<a href='../../"+getPathTmp()+token+"' download>File "+ token +"</a><br>");
			            }    
		        		
		        		sendHtmlMsgResponse(req, res, sb.toString());

		        	} else {

		        		// Reached when neither call gave a file; rp holds the second call's
		        		// result, so its message is the one shown.
		        		sendHtmlMsgResponse(req, res, "ERRORE! " + rp.getMsg());	        		

		        	}
		        } else {
		        	sendMessage(req, rp.getMsg());
		        	showBean(req, res);
		        }
    		} catch (Exception e) {
    			handleDebug(e);
    			sendMessage(req, e.toString());
    			showBean(req, res);
    		}		

		} else {
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
			showBean(req, res);
		}

	}
	
	// Calls noIndexFoto on the photo point named by id_puntoFotoIdx; getDBState()==1 is used as
	// the test that the lookup found a record.
	public void _noIndexFoto(HttpServletRequest req, HttpServletResponse res) {
    	try {
	    	long l_id = 0;
	    	l_id = getRequestLongParameter(req, "id_puntoFotoIdx"); 
	    	PuntoFoto bean = new PuntoFoto(getApFull());
	    	bean.findByPrimaryKey( new Long( l_id ) );
		    if (bean.getDBState()== 1){
		    	ResParm rp = bean.noIndexFoto();
		    	sendMessage(req,rp.getMsg());
		    } else {
		    	sendMessage(req,"Impossibile importare: codice gara =0");
		    }
			showBean(req, res);
    	} catch (Exception e) {
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}
	}

	@Override
	protected void fillComboAfterDetail(DBAdapter beanA,
			HttpServletRequest req, HttpServletResponse res) {

		Gara bean = (Gara)beanA;
		// Lists for the detail page: the Gara's photo points, every font, and the photo-point
		// types for this Gara id.
		req.setAttribute("listaPuntoFoto",  bean.getPuntiFoto( 0,0 ) );
		req.setAttribute("listaTtf",  TtFont.getInstance(getApFull()).findAll());
		req.setAttribute("listaTipiPuntoFoto",  new PuntoFoto(getApFull()).findTipiPuntoFoto(bean.getId_gara()));

	}

	@Override
	protected void fillComboAfterSearch(CRAdapter CRA,
			HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return new Gara( getApFull() );
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new GaraCR(getApFull());
	}

	// Saves the Gara form under the same write-grant check; only a failed save puts the bean and
	// its message on the request and redisplays it.
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
		
		if (getLoginUserGrant(req, new Gara().getTableBeanName())>=3L){

          	  ResParm rp              = new ResParm(true,"");
          	  long    	l_id        = 0;
          	  Gara        bean        = null;
      	    
        	    l_id                    = getRequestLongParameter(req, "id_gara");
        	    bean                    = new Gara(getApFull(req));

        		try {
        			bean.findByPrimaryKey( new Long(l_id) );
        			fillObject(req, bean);
	    	        rp = bean.save();
	    	        if (!rp.getStatus()){
	    	        	req.setAttribute("bean", bean);
	    	        	sendMessage(req,rp.getMsg());
	    	        	showBean(req,res);
	    	        }    			    
        		} catch (Exception e) {
        			// This path skips handleDebug and stores a fixed text under the "msg"
        			// attribute instead of the exception text.
        			req.setAttribute("msg","Impossibile aggiornare i record");
        			showBean(req, res);
        		}
		} else {
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
			showBean(req, res);
		}
	}

	@Override
	protected void prepareNewRecord(HttpServletRequest req,
			HttpServletResponse res) {

		// The font list and an empty Gara are set before the base class prepares the new-record
		// page.
		req.setAttribute("listaTtf",  TtFont.getInstance(getApFull()).findAll());

		Gara bean = new Gara( getApFull() );
	    req.setAttribute("bean", bean);
	    
		super.prepareNewRecord(req, res);
	}
	
	// Starts preview creation for one photo point through Foto.startCreaPreviewMT; the point
	// counts as found when its id is above zero.
	public void _preview(HttpServletRequest req, HttpServletResponse res) {
    	try {
	    	long l_id 	= 0;
	    	ApplParmFull apFull = getApFull(req);
	    	l_id 		= getRequestLongParameter(req, "id_puntoFotoIdx"); 
	    	PuntoFoto bean = new PuntoFoto(apFull);
	    	bean.findByPrimaryKey( l_id );
	    	if (bean.getId_puntoFoto()>0) {
		    	
	    		Foto foto = new Foto(apFull);

	    		ResParm rp = foto.startCreaPreviewMT( bean );
		    	
		    	sendMessage(req,rp.getMsg());
		    } else {
		    	sendMessage(req,"Errore! Punto foto non valido!");
		    }
	    	
			showBean(req, res);
    	} catch (Exception e) {
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}
	}
	
	@Override
	protected String[] getFileNameTypesForLoadAttachServlet(
			HttpServletRequest req) {
		return super.getFileNameTypesForLoadAttachServlet(req);
	}
	
	// Saves the form first, then deletes the photo point named by id_puntoFoto; an id of 0 skips
	// the delete and its confirmation, but the record is still redisplayed.
	public void _delPuntoFoto(HttpServletRequest req, HttpServletResponse res) {
		
		if (getLoginUserGrant(req, new Gara().getTableBeanName())>=3L){
       	  
			ResParm rp              = new ResParm(true,"");
      	    long    	l_id        = 0;
      	    Gara        bean        = null;  
      	    
      	    l_id                    = getRequestLongParameter(req, "id_gara");
      	    bean                    = new Gara(getApFull(req));

    		try {
    			bean.findByPrimaryKey( new Long(l_id) );
    			fillObject(req, bean);
		        rp = bean.save();
		        if (rp.getStatus()){    		        	
		        	// salvato e scritto
		        	
		        	long   l_id_puntoFoto = getRequestLongParameter(req, "id_puntoFoto");
		        	if (l_id_puntoFoto!=0) {
		        	
		        		bean.delPuntoFoto(l_id_puntoFoto);
		        		
		        		sendMessage(req,"Cancellazione punto foto Effettuata");
		        		
		        	} 
		        	
		        	showBean(req, res);
		        	
		        } else {
		        	sendMessage(req, rp.getMsg());
		        	showBean(req, res);
		        }
    		} catch (Exception e) {
    			handleDebug(e);
    			sendMessage(req, e.toString());
    			showBean(req, res);
    		}		

		} else {
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
			showBean(req, res);
		}

	}
	
	// Same flow as _noIndexFoto, but calls indexFoto with the logged-in user id.
	public void _indexFoto(HttpServletRequest req, HttpServletResponse res) {
    	try {
	    	long l_id = 0;
	    	l_id = getRequestLongParameter(req, "id_puntoFotoIdx"); 
	    	PuntoFoto bean = new PuntoFoto(getApFull());
	    	bean.findByPrimaryKey( new Long( l_id ) );
		    if (bean.getDBState()== 1){
		    	ResParm rp = bean.indexFoto(getLoginUserId(req));
		    	sendMessage(req,rp.getMsg());
		    } else {
		    	sendMessage(req,"Impossibile importare: codice gara =0");
		    }
			showBean(req, res);
    	} catch (Exception e) {
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}
	}
	
	// After saving the form, loads the photo point id_puntoFoto and puts it on the request as
	// "puntoFoto" so the redisplayed page can show it.
	public void _modPuntoFoto(HttpServletRequest req, HttpServletResponse res) {
		
		if (getLoginUserGrant(req, new Gara().getTableBeanName())>=3L){
          	  
			ResParm rp              = new ResParm(true,"");
          	   long    	l_id        = 0;
          	   Gara        bean        = null; 
         	    
           	   l_id                    = getRequestLongParameter(req, "id_gara");
           	   bean                    = new Gara(getApFull(req));

           		try {
           			bean.findByPrimaryKey( new Long(l_id) );
           			fillObject(req, bean);
   			        rp = bean.save();
   			        if (rp.getStatus()){
   			        	
   			        	PuntoFoto beangr           = new PuntoFoto(getApFull());
   			        	long   l_id_gr = getRequestLongParameter(req, "id_puntoFoto");
				    	beangr.findByPrimaryKey( l_id_gr );
   			        	
				    	req .setAttribute("puntoFoto",beangr);
   			        	sendMessage(req,AbMessages.getMessage(getLocale(req), "READ_OK"));
   			        	
   			        	showBean(req, res);   			        	

   			        } else {
   			        	sendMessage(req, rp.getMsg());
   			        	showBean(req, res);
   			        }
           		} catch (Exception e) {
           			handleDebug(e);
           			sendMessage(req, e.toString());
           			showBean(req, res);
           		}		

   		} else {
   			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
   			showBean(req, res);
   		}

	}
	
	// Unlike the other write actions, the form is not saved first; startCreaPuntiFoto gets the
	// bean itself, true and the user id, and only a Gara with id above zero is used.
	public void _creaPuntiFoto(HttpServletRequest req, HttpServletResponse res) {
		
		if (getLoginUserGrant(req, new Gara().getTableBeanName())>=3L){
			
			ResParm rp              = new ResParm(true,"");
      	    long    	l_id        = 0;
      	    Gara        bean        = null;    
      	    
      	    l_id                    = getRequestLongParameter(req, "id_gara");
      	    bean                    = new Gara(getApFull(req));
      	    bean.findByPrimaryKey(l_id);
      	    if (bean.getId_gara()>0) {
      	    	  
      	    	rp = bean.startCreaPuntiFoto(bean,true,getLoginUserId(req));
      		    sendMessage(req,rp.getMsg());
      	    } else {
      	    	sendMessage(req,"Errore! Gara non valida.");
      	    }
      	    
		} else {
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
			showBean(req, res);
		}
		
		showBean(req, res);
	}
	
	// Imports photo index data from the file named by getImpCsvFileName through indexFotoPisa,
	// passing a fixed label string; a lookup that did not find the Gara only sends a message.
	public void _indexCsvPisa(HttpServletRequest req, HttpServletResponse res) {
    	try {
	    	long l_id = 0;
	    	l_id = getRequestLongParameter(req, "id_gara"); 
	    	Gara bean = new Gara(getApFull());
	    	bean.findByPrimaryKey( new Long( l_id ) );
	    	
	    	String filename = bean.getImpCsvFileName();
	    	
		    if (bean.getDBState()== 1){
		    	
		    	ResParm rp = bean.indexFotoPisa(filename, "IMPORT CSV PISA: ");
		    	sendMessage(req,rp.getMsg());
		    	
		    } else {
		    	sendMessage(req,"Impossibile importare: codice gara =0");
		    }
		    
		    showBean(req, res);
		    
    	} catch (Exception e) {

			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
    	}
	}

	// Moves an uploaded CSV from the temp dir to csv/<id_gara>.csv under the document base, e.g.
	// Gara 42 goes to docBase + "csv/42.csv"; the temp file is deleted only after the copy returns
	// without error.
	public void _salvaFileCsv(HttpServletRequest req, HttpServletResponse res) {

		getApFull(req);

		Gara bean              	= new Gara(getApFull());
		long l_id            	= getRequestLongParameter(req,"id_gara");
    	bean.findByPrimaryKey(l_id);

    	// origine
		String l_fileName = "";
		String targetDir 	= getPathTmpFull();
		checkAndMakeDir(targetDir);
		
		// fileNameOnServer_1 comes straight from the request, so it is joined to the temp dir and
		// then checked to stay inside it.
		l_fileName = targetDir+getRequestParameter(req, "fileNameOnServer_1");
		
		if (isFileInDir(targetDir, l_fileName) && new File(l_fileName).exists()) {

			String targetCsvDir	= getDocBase() + "csv/";
			checkAndMakeDir(targetCsvDir);

			// destinazione
			String targetFile = targetCsvDir+bean.getId_gara()+".csv";
			
				try {
				
					DBAdapter.copyFile(l_fileName, targetFile);
					new File(l_fileName).delete();
					sendMessage(req, "File csv caricato");
				} catch (Exception e) {
					sendMessage(req, "ERRORE! File csv NON caricato");
				}
		} else {
			sendMessage(req, "Errore! File csv non trovato!");
		}

		// "act" is set to "refresh" on every path before the record is redisplayed.
		req.setAttribute("act","refresh");
		showBean(req, res);

	}

	// Resolves both paths canonically and checks the file lies under dir, e.g. dir /data/up with
	// /data/up/../x.csv becomes /data/x.csv and fails; the appended separator stops
	// /data/upload2/x.csv from matching /data/up, and any IOException gives false.
	private static boolean isFileInDir(String dir, String fileName) {
		try {
			String base = new File(dir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return new File(fileName).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// Sets the MODGARA parameter's number to 0 and saves it, then resets apFull's current
	// parameters after the save; _annullaModGaraCR does the same but returns to the search list.
	public void _annullaModGara(HttpServletRequest req, HttpServletResponse res) {
		
		ApplParmFull apFull = getApFull(req);
		
		Parm parm = new Parm(apFull);
		parm.findByCodice("MODGARA");
		parm.setNumero(0);
		ResParm rp = parm.save();
		
		apFull.resetCurrentApParms();
		
		sendMessage(req,rp.getMsg());
		showBean(req, res);
		
	}

	public void _annullaModGaraCR(HttpServletRequest req, HttpServletResponse res) {
		
		ApplParmFull apFull = getApFull(req);
		
		Parm parm = new Parm(apFull);
		parm.findByCodice("MODGARA");
		parm.setNumero(0);
		ResParm rp = parm.save();
		
		apFull.resetCurrentApParms();

		sendMessage(req,rp.getMsg());
		search(req, res);
		
	}

	// prenotaThreadInvioGaraWww must return true before a new thread runs
	// exportGaraDa3PianoAWWW(false), so the request returns at once; false means an export already
	// holds the shared flag.
	public void _exportGaraSuWww(HttpServletRequest req, HttpServletResponse res) {
		
	    long l_id_gara = 0;
	    l_id_gara = getRequestLongParameter(req, "id_gara"); 
	    Gara bean = new Gara(getApFull());
	    bean.findByPrimaryKey( l_id_gara );
	    if (bean.getId_gara()>0){
		    if (Gara.prenotaThreadInvioGaraWww()) {
			    
			    Thread t1 = new Thread() {
			    	public void run() {
			    		
					    bean.exportGaraDa3PianoAWWW(false);
					    // Clears the static flag after the export returns so a later request can
					    // reserve it; the photos-only action uses the same flag.
					    Gara.threadInvioGaraWww = false;
			    		
			    	}  
			    };

			    t1.start();
			    
			    sendMessage(req,"Threand export gara su WWW avviato!");
	    	} else {
	    		sendMessage(req,"ATTENZIONE! Threand export gara su WWW gia' in esecuzione!");
	    	}
		    
	    } else {
	    	sendMessage(req,"ERRORE! Codice gara errato");
	    }
	    
		showBean(req, res);

	}

	// Unlike the two other exports, starting the work is left to startInvioEOcr, and its returned
	// status picks the message.
	public void _exportGaraSuWwwEOcr(HttpServletRequest req, HttpServletResponse res) {
		
	    long l_id_gara = 0;
	    l_id_gara = getRequestLongParameter(req, "id_gara"); 
	    Gara bean = new Gara(getApFull());
	    ResParm rp = new ResParm(true);
	    bean.findByPrimaryKey( l_id_gara );
	    if (bean.getId_gara()>0){
		    	rp = bean.startInvioEOcr(bean, getDebug());
			    if (rp.getStatus()){

			    	sendMessage(req,"Threand export gara + OCR su WWW avviato!");
	    		
			    } else {
			    	sendMessage(req, "ERRORE! " + rp.getMsg());
			    }
	    	

		    
	    } else {
	    	sendMessage(req,"ERRORE! Codice gara errato");
	    }
	    
		showBean(req, res);

	}

	// Same as _exportGaraSuWww but passes true, the photos-only variant per its message.
	public void _exportGaraSuWwwSoloFoto(HttpServletRequest req, HttpServletResponse res) {
		
	    long l_id_gara = 0;
	    l_id_gara = getRequestLongParameter(req, "id_gara"); 
	    Gara bean = new Gara(getApFull());
	    bean.findByPrimaryKey( l_id_gara );
	    if (bean.getId_gara()>0){
		    if (Gara.prenotaThreadInvioGaraWww()) {
			    
			    Thread t1 = new Thread() {
			    	public void run() {
			    		
					    bean.exportGaraDa3PianoAWWW(true);
					    Gara.threadInvioGaraWww = false;
			    		
			    	}  
			    };

			    t1.start();
			    
			    sendMessage(req,"Threand export gara su WWW SOLO FOTO avviato!");
	    	} else {
	    		sendMessage(req,"ATTENZIONE! Threand export gara su WWW gia' in esecuzione!");
	    	}
		    
	    } else {
	    	sendMessage(req,"ERRORE! Codice gara errato");
	    }
	    
		showBean(req, res);

	}

	// Stores the Gara id as the number of the MODGARA parameter, only after checking the Gara
	// exists; _annullaModGara sets it back to 0.
	public void _impostaModGara(HttpServletRequest req, HttpServletResponse res) {
		
		ApplParmFull apFull = getApFull(req);
		long l_id_gara = getRequestLongParameter(req, "id_gara");
		Gara bean = new Gara(apFull);
		bean.findByPrimaryKey(l_id_gara);
		if (bean.getId_gara()>0) {

			Parm parm = new Parm(apFull);
			parm.findByCodice("MODGARA");
			parm.setNumero(l_id_gara);
			ResParm rp = parm.save();

			apFull.resetCurrentApParms();

			sendMessage(req,rp.getMsg());
			
		} else {
			sendMessage(req,"ERRORE! Codice gara errato");
		}
		
		showBean(req, res);

	}

	// When getId_garaLte returns a positive id, that Gara is shown instead of a search, with the
	// id passed as the "id_gara" request attribute; otherwise the normal search runs.
	protected void search(HttpServletRequest req, HttpServletResponse res) {

		long l_id_gara = getId_garaLte(req);
		if (l_id_gara>0) {
			req.setAttribute("id_gara", l_id_gara);
			showBean(req,res);
		} else {
			super.search(req, res);
		}
		
    }

	// After saving the Gara, builds a new PuntoFoto from the same request parameters and adds it
	// with addPuntoFoto; the resulting message is shown whether or not the add succeeded.
	public void _addPuntoFoto(HttpServletRequest req, HttpServletResponse res) {
		
		if (getLoginUserGrant(req, new Gara().getTableBeanName())>=3L){
       	  
			ResParm rp              = new ResParm(true,"");
      	    long    	l_id        = 0;
      	    Gara        bean        = null;    
      	    
      	    l_id                    = getRequestLongParameter(req, "id_gara");
      	    bean                    = new Gara(getApFull(req));

    		try {
    			bean.findByPrimaryKey( new Long(l_id) );
    			fillObject(req, bean);
		        rp = bean.save();
		        if (rp.getStatus()){

		        	PuntoFoto beangr = new PuntoFoto(getApFull());
		    		fillObject(req, beangr);
		    		rp = bean.addPuntoFoto(beangr);
		        	
	    			sendMessage(req, rp.getMsg());
	    			showBean(req, res);

		        } else {
		        	sendMessage(req, rp.getMsg());
		        	showBean(req, res);
		        }
    		} catch (Exception e) {
    			handleDebug(e);
    			sendMessage(req, e.toString());
    			showBean(req, res);
    		}		

		} else {
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
			showBean(req, res);
		}
    	
	}

	
	// Starts OCR for the photo point through startOcrThread when the lookup found it (DBState 1).
	public void _callOcr(HttpServletRequest req, HttpServletResponse res) {
    	try {
	    	long l_id = 0;
	    	l_id = getRequestLongParameter(req, "id_puntoFotoIdx"); 
	    	PuntoFoto bean = new PuntoFoto(getApFull());
	    	bean.findByPrimaryKey( new Long( l_id ) );
		    if (bean.getDBState()== 1){
		    	ResParm rp = bean.startOcrThread();
		    	sendMessage(req,rp.getMsg());
		    } else {
		    	sendMessage(req,"Impossibile eseguire OCR: codice punto foto =0");
		    }
			showBean(req, res);
    	} catch (Exception e) {
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}
	}

	// Calls resetPreview on the photo point; found means id above zero, as in _preview.
	public void _resetPreview(HttpServletRequest req, HttpServletResponse res) {
    	try {
	    	long l_id 	= 0;
	    	ApplParmFull apFull = getApFull(req);
	    	l_id 		= getRequestLongParameter(req, "id_puntoFotoIdx"); 
	    	PuntoFoto bean = new PuntoFoto(apFull);
	    	bean.findByPrimaryKey( l_id );
	    	if (bean.getId_puntoFoto()>0) {
		    	
	    		ResParm rp = bean.resetPreview();
	    		
		    	sendMessage(req,rp.getMsg());
		    } else {
		    	sendMessage(req,"Errore! Punto foto non valido!");
		    }
	    	
			showBean(req, res);
    	} catch (Exception e) {
			handleDebug(e);
			sendMessage(req, e.toString());
			showBean(req, res);
		}
	}

	// Writes the Gara's index export to a per-user file in the temp dir, e.g. user 12 gives
	// "12_export_" + time + ".txt"; the page gets fileExportOk as the string "true" or "false"
	// plus the file name.
	public void _creaFileExportIdx(HttpServletRequest req, HttpServletResponse res) {

		Gara bean              	= new Gara(getApFull());
		long l_id            	= getRequestLongParameter(req,"id_gara");
    	bean.findByPrimaryKey(l_id);

		String targetDir 	= getPathTmpFull();
		
		bean.setFileNameExport(getLoginUserId(req)+"_export_"+getTimeNameForFileUpload()+".txt");
    	ResParm rp = bean.exportFileIdx(targetDir+bean.getFileNameExport());
		req.setAttribute("fileExportOk", rp.getStatus()?"true":"false");
		req.setAttribute("fileNameExport", String.valueOf(bean.getFileNameExport()));
    	
		req.setAttribute("act","refresh");
		sendMessage(req,rp.getMsg());
		showBean(req, res);

	}	
}

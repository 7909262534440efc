/*
 * Maps one PUNTO_FOTO row of a Gara, builds its photo folder paths and runs long jobs on its
 * photos. indexFoto walks the photo folder and saves one Foto row per JPEG, while noIndexFoto and
 * resetPreview remove those rows or the previews. Two inner thread types share static state. The
 * volatile threadPuntoFoto flag lets only one preview-creation thread run in the whole JVM, and
 * the synchronized hsOcrThread set allows one OCR thread per punto foto id. The OCR thread
 * launches an external script, polls its output and the CSV it writes, hands the CSV to
 * Gara.indexFotoPisa and finally removes its id from the set.
 */
package it.quamezo.pg;

import it.quamezo.common.StatusMsg;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.SimpleDateFormat;
import it.quamezo.util.Timer;
import it.quamezo.util.Vectumerator;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashSet;
import java.util.stream.Stream;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Persisted through the _PgAdapter base class: the finders load rows into instances, and
 * prepareSave normalizes fields before the base class writes them. The inner threads are
 * non-static, so unqualified calls inside them such as getPathCompletoFoto() resolve to the
 * enclosing instance. startCreaPreview and startOcrThread pass that same instance as puntoFoto.
 */
public class PuntoFoto extends _PgAdapter implements Serializable
{
    /**
     * Ids of punto foto rows that have an OCR thread registered. Every read and write goes through
     * the static synchronized methods below, so the check-then-add in setThreadOcrAttivo is
     * atomic. An id left here blocks new OCR runs for that punto foto until removeThreadOcrAttivo
     * is called.
     */
    private static HashSet<Long> hsOcrThread = new HashSet<>();
    private static final long serialVersionUID = 1511425419487L;

    /**
     * Values of flgIndexOk. getIndexOk turns them into labels: 0 is Nessuna, 1 is Tempi, 2 is
     * Manuale, and any other value reads as "??".
     */
    public static final long INDEX_TYPE_NONE = 0;
    public static final long INDEX_TYPE_TEMPI = 1;
    public static final long INDEX_TYPE_MANUALE = 2;
    
    
    private long id_puntoFoto;
    private long id_gara;
    private String descrizionePuntoFoto;
    private String pathRelativoFoto;
    private String tipoPuntoFoto;
    /**
     * Cached Gara for id_gara. setId_gara clears it and getGara refills it through
     * getSecondaryObject.
     */
    private Gara gara;
    /**
     * When non-empty, prepareSave copies it into tipoPuntoFoto just before the write, so the
     * current type stays unchanged until a save.
     */
    private String tipoPuntoFotoNew;
    /**
     * Compared with the INDEX_TYPE_* values. findByCR treats a criterion of 0 as matching both 0
     * and NULL in this column.
     */
    private long flgIndexOk;
    private long id_puntoFotoExport;
    
    /**
     * Creates web reductions for every Foto of one punto foto. Only one instance can be running at
     * a time across all punto foto, guarded by the static threadPuntoFoto flag.
     */
    class ThreadIndicizzaPuntofoto  extends Thread
    {

        private PuntoFoto puntoFoto;

		/**
		 * The constructor itself launches the job. If the flag is already set, the object is built
		 * but never started.
		 */
		public ThreadIndicizzaPuntofoto(PuntoFoto puntoFoto) {
            this.puntoFoto=puntoFoto;
            // The flag is checked and set under the class lock, so two constructors cannot both
            // see false and both start a thread.
            synchronized (PuntoFoto.class) {
            if (isThreadAttivo()==false)
            {
                PuntoFoto.threadPuntoFoto=true;
                this.start();
            }
            }
        }
    
        /**
         * Errors are collected in err instead of being thrown. The first exception ends the photo
         * loop, but the summary, the status cleanup and the flag reset still run.
         */
        public void run()   
        {
        	 boolean debug=false;
             String TAG_THREAD_MSG="INDICIZZA PUNTOFOTO "+this.puntoFoto.getDescrizione();
             Timestamp start=new Timestamp(Calendar.getInstance().getTimeInMillis());
             ResParm rp=new ResParm(true);
             StringBuffer err=new StringBuffer();
             // i counts processed photos. A dot is printed every se1 (10) photos and a count line
             // every se2 (100); for example, after photo 200 both a dot and "200 su N" appear.
             int  i=0,se1=10,se2=100;
             int fotoInviate=0,fotoErrate=0;
            
            try
            {
	            StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "...inizio ...");
	            // An id of 0 or less means the bean was never loaded, so no photo is processed and
	            // only the error is reported.
	            if (puntoFoto.getId_puntoFoto()>0)
	            {
	                Foto foto=new Foto(getApFull());
	                FotoCR fotoCR=new FotoCR();
	                fotoCR.setId_puntoFoto(puntoFoto.getId_puntoFoto());
	                Vectumerator<Foto> vec=foto.findByCR(fotoCR, 0, 0);
	                while(vec.hasMoreElements())
	                {
	                    Foto row=vec.nextElement();
	                    // Each photo is handled by its full path together with this punto foto's
	                    // Gara. Any exception thrown here ends the loop and is recorded in err.
	                    Foto.creaRiduzioniPerWeb(this.puntoFoto.getGara(), row.getFileNamePercorsoCompleto(),null,false);
	                    
	                    i++;
	                    StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "create "+i+" riduzioni su "+vec.getTotNumberOfRecords());
	                    if (se1>0 && (i%se1)==0) System.out.print(".");
	                    if (se2>0 && (i%se2)==0) System.out.println(i+" su "+vec.getTotNumberOfRecords());
	                }
	            }                
	            else
	            {
	                err.append("ERRORE!! punto foto INESISTENTE");
	                err.append("\n");
	            }
            }
            catch(Exception e)
            {
                err.append("ERRORE!! "+e.getMessage());
                err.append("\n");
            }
            rp.setMsg("craete "+i+" preview");

            Timestamp stop=new Timestamp(Calendar.getInstance().getTimeInMillis());
            SimpleDateFormat dfMS=new SimpleDateFormat("HH:mm:ss ");
            // The elapsed milliseconds minus 3,600,000 are formatted as HH:mm:ss. The status
            // message below uses the same expression.
            System.out.println(TAG_THREAD_MSG+" DURATA: "+dfMS.format(new java.sql.Time(stop.getTime()-start.getTime()-(60*60*1000)))+
                    "Risultato import:\n"+rp.getMsg()+"\n\n"+"CREAZIONE PREVIEW WWW concluso\n****************"                    );
            System.out.println(TAG_THREAD_MSG+" **************************************** ERRORI EXPORT FOTO SU WWW ****************************************"                    );                    
            System.out.println(err.toString());
            StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG," concluso: "+
                    "DURATA: "+dfMS.format(new java.sql.Time(stop.getTime()-start.getTime()-(60*60*1000)))+
                    "Risultato invio:\n"+rp.getMsg());
            
            // The final status stays visible for 10 s before it is deleted. The flag is still set
            // during this wait, so a new preview job cannot start until it ends.
            try{sleep(10000);}catch(Exception e){}
            StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG);
            
            // Reset without the class lock. The field is volatile, so isThreadAttivo in other
            // threads sees this write.
            threadPuntoFoto=false;
        }
    
    }
    
    
        
    

    /**
     * Runs the external OCR script for one punto foto and imports the CSV it writes.
     * Thread.start() executes run(). runPyton, runProcessBuilder and runExecSh are other flows
     * with the same setup and ending, and they run only when called directly.
     */
    class ThreadOcrPuntofoto  extends Thread
    {

        private PuntoFoto puntoFoto;

		public ThreadOcrPuntofoto(PuntoFoto puntoFoto) {
            this.puntoFoto=puntoFoto;
            // setThreadOcrAttivo adds the id atomically and returns false if the id is already
            // present. Of two concurrent constructors for the same id, only the first starts a
            // thread, and each flow removes the id as its last step.
            if (setThreadOcrAttivo(puntoFoto.getId_puntoFoto()))
            {
            	this.start();
            }
        }
    
    
        /**
         * Takes a fixed command text, replaces $1 with the photo folder and $2 with the result CSV
         * path, and runs it asynchronously. It then waits up to about 4 s for the CSV and polls
         * the captured output until its last line contains the end tag.
         */
        public void runPyton() {
            String TAG_THREAD_MSG="OCR GARA "+puntoFoto.getId_gara()+" "+puntoFoto.getGara().getDescrizione()+"  PUNTOFOTO "+puntoFoto.getId_puntoFoto()+" "+puntoFoto.getDescrizionePuntoFoto();
            Timestamp start=new Timestamp(Calendar.getInstance().getTimeInMillis());
            ResParm rp=new ResParm(true);
            StringBuffer err=new StringBuffer();
            String COMANDOSH="/bin/sh ";
            String COMANDO_PRODUZIONE="cd /home/sites/bin/ && /usr/local/bin/python3 /home/sites/bin/det.py -d $1 -c $2 && echo '******* fine indicizzazione OCR'";
            String COMANDO_TEST=getParm(P_OCR_COMANDO_SHELL_TEST).getTesto()+" ";
            String END_COMMAND_TAG="******* fine indicizzazione OCR";
            String COMANDO=COMANDO_PRODUZIONE;
            String dirDaIndicizzare=getPathCompletoFoto();
            String pathRisultato=getDocBase()+"_csv/";
            SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String dataFile=df.format(DBAdapter.getToday());
            // The CSV name joins the gara id, the punto foto id and the current time. For example,
            // gara 12 and punto foto 34 give "12-34_<yyyy-MM-dd_HH-mm-ss>.csv", so runs started in
            // different seconds write different files.
            String nomeFileCsv=getId_gara()+"-"+getId_puntoFoto()+"_"+dataFile+".csv";
            String TMP_PRODUZIONE_LINEE_FILE=getParm(P_OCR_LINEE_FILE_PRODUZIONE).getTesto()+nomeFileCsv;
            String TMP_TEST_LINEE_FILE=getParm(P_OCR_LINEE_FILE_TEST).getTesto()+nomeFileCsv;
            String LINEE_FILE=TMP_PRODUZIONE_LINEE_FILE;
            String fineNameFinale=pathRisultato+nomeFileCsv;
            String comandoParm=nomeFileCsv+" "+dirDaIndicizzare+" "+pathRisultato;
            String comandoCompleto=COMANDO+comandoParm;
            System.out.println(comandoCompleto);
            
            getApFull().writeLog(comandoCompleto);
            long lineCount=0; 
            try
            {
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "eseguo  "+comandoCompleto);

                Executor exec = new DefaultExecutor();                
                ExecuteWatchdog watchdog = new ExecuteWatchdog(5*60*1000);
                exec.setWatchdog(watchdog);
        	    ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        	    PumpStreamHandler psh = new PumpStreamHandler(stdout);
        	    exec.setStreamHandler(psh);
        	    DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
        	    
        	    CommandLine  cl = null;
        	    COMANDO=COMANDO.replace("$1", dirDaIndicizzare);
				// The watched file becomes the CSV in the result folder, the same path as
				// fineNameFinale, which is imported afterwards.
				LINEE_FILE=pathRisultato+nomeFileCsv;
				COMANDO=COMANDO.replace("$2", LINEE_FILE);
				cl = new CommandLine(COMANDO);
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: "+nomeFileCsv);
				System.out.println("chiamata ocr: "+COMANDO);
            	exec.execute(cl, resultHandler);
            	
            	
             String temp="";
            	int numeroCicli=0;
            	
            	File tmpFile=new File(LINEE_FILE);
				// At most two checks, 2 s apart. If the CSV is still missing after them, the
				// polling loop below is skipped entirely.
				for (int numTentativi=0;tmpFile.exists()==false && numTentativi<2;numTentativi++)
				{
					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: "+nomeFileCsv+DBAdapter.charRight("", numTentativi, "."));
					sleep(2000);
					
				}
				Stream<String> stream=null;
				if (tmpFile.exists())
				{
					// Each pass re-reads all captured output, keeps its last line, counts the CSV
					// lines and then sleeps 2 s.
					while(temp.indexOf(END_COMMAND_TAG)<0)
					{

						numeroCicli++;
						temp=stdout.toString().trim();
						String arr[];
						// Output is split on \n when it contains one and on \r otherwise, so
						// progress lines separated by carriage returns still yield the latest
						// line. Empty output gives a single empty string.
						if (temp.indexOf("\n")>0)
							arr=temp.split("\n");
						else
							arr=temp.split("\r");
						System.out.println(arr.length);
						if (arr!=null) temp=arr[arr.length-1];
						System.out.println("ultima riga: "+temp);
						
						if (tmpFile.exists())
						{
							try {
								stream = Files.lines( Paths.get(LINEE_FILE), StandardCharsets.UTF_8);
								lineCount=stream.count()-1;
							}
							catch(Exception e) 
							{
								StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Eccezione file "+nomeFileCsv+": "+e.getMessage());
							}
							finally
							{
								if (stream!=null)
								{
									stream.close();
									stream=null;
								}
							}
							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " waiting.... "+numeroCicli+" Trovate "+lineCount+" Foto con numeri - "+temp);
							System.out.println(TAG_THREAD_MSG+" waiting.... "+numeroCicli+" Trovate "+lineCount+" Foto con numeri: "+temp);
							
						}
						sleep(2000);
							
					}
				}
				temp=stdout.toString().trim();
				System.out.println("stout: "+temp);
				// Blocks until the process has ended, either on its own or when the watchdog kills
				// it after 300,000 ms (5 minutes).
				resultHandler.waitFor();
            	int exitVal = resultHandler.getExitValue();
	            System.out.println(" fine waitfor: exit val= "+exitVal);
                
            } 
            catch(Exception e)
            {
                err.append("ERRORE!! "+e.getMessage());
                err.append("\n");
                
            }
            StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "fine OCR. Trovate "+lineCount+" foto con numeri. Importazione indici in corso...");
            getApFull().writeLog("\nfine OCR. Importazione indici in corso...");
            // The import runs only if the CSV exists. Otherwise the missing file is recorded in
            // err, the status and the log, and rp keeps its initial value.
            if (new File(fineNameFinale).exists())
	            rp=this.puntoFoto.getGara().indexFotoPisa(fineNameFinale, TAG_THREAD_MSG);
            else
            {
            	err.append("ERRORE!! file "+nomeFileCsv+" NON trovato.");
                err.append("\n");
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ERRORE!! file "+nomeFileCsv+" NON trovato.");
                getApFull().writeLog("\nERRORE!! file "+nomeFileCsv+" NON trovato.");
            }
            Timestamp stop=new Timestamp(Calendar.getInstance().getTimeInMillis());
            SimpleDateFormat dfMS=new SimpleDateFormat("HH:mm:ss ");
            getApFull().writeLog(TAG_THREAD_MSG+" DURATA: "+dfMS.format(new java.sql.Time(stop.getTime()-start.getTime()-(60*60*1000)))+
                    "Risultato import:\n"+rp.getMsg()+"\n\n ocr concluso\n****************"                    );
            if (err.length()>0)
            {
                getApFull().writeLog(TAG_THREAD_MSG+" **************************************** ERRORI ocr ****************************************\n"
                +err.toString()                            );
                rp.appendMsg(" "+err.toString());
            }
            StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG," concluso: "+
                    "DURATA: "+dfMS.format(new java.sql.Time(stop.getTime()-start.getTime()-(60*60*1000)))+"\n"+
                    rp.getMsg());
            try{sleep(4000);}catch(Exception e){}
            StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG);
            // This is the last step, after the import and the 4 s display of the final status, so
            // the punto foto stays marked as running for the whole import.
            removeThreadOcrAttivo(puntoFoto.getId_puntoFoto());
            
        }
        
        /**
         * Starts the configured command with ProcessBuilder, passing the CSV name, photo folder
         * and result folder as separate arguments. The temporary file named by the
         * P_OCR_LINEE_FILE_PRODUZIONE parameter acts as a progress marker: the method waits for it
         * to appear, then loops while it still exists.
         */
        public void runProcessBuilder()   
        {
            String TAG_THREAD_MSG="OCR GARA "+puntoFoto.getId_gara()+" "+puntoFoto.getGara().getDescrizione()+"  PUNTOFOTO "+puntoFoto.getId_puntoFoto()+" "+puntoFoto.getDescrizionePuntoFoto();
            Timestamp start=new Timestamp(Calendar.getInstance().getTimeInMillis());
            ResParm rp=new ResParm(true);
            StringBuffer err=new StringBuffer();
            String COMANDOSH="/bin/sh ";
            String COMANDO_PRODUZIONE=getParm(P_OCR_COMANDO_SHELL_PRODUZIONE).getTesto()+" ";
            String COMANDO_TEST=getParm(P_OCR_COMANDO_SHELL_TEST).getTesto()+" ";
            String COMANDO=COMANDO_PRODUZIONE;
            String dirDaIndicizzare=getPathCompletoFoto();
            String pathRisultato=getDocBase()+"_csv/";
            SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String dataFile=df.format(DBAdapter.getToday());
            String nomeFileCsv=getId_gara()+"-"+getId_puntoFoto()+"_"+dataFile+".csv";
            String TMP_PRODUZIONE_LINEE_FILE=getParm(P_OCR_LINEE_FILE_PRODUZIONE).getTesto()+nomeFileCsv;
            String TMP_TEST_LINEE_FILE=getParm(P_OCR_LINEE_FILE_TEST).getTesto()+nomeFileCsv;
            String LINEE_FILE=TMP_PRODUZIONE_LINEE_FILE;
            String fineNameFinale=pathRisultato+nomeFileCsv;
            String comandoParm=nomeFileCsv+" "+dirDaIndicizzare+" "+pathRisultato;
            String comandoCompleto=COMANDO+comandoParm;
            System.out.println(comandoCompleto);
            
            getApFull().writeLog(comandoCompleto);
            long lineCount=0; 
            try
            {
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "eseguo  "+comandoCompleto);

                ProcessBuilder processBuilder = new ProcessBuilder();
                System.out.println("Processbuilder.command: "+COMANDO.trim()+" - "+nomeFileCsv+" - "+dirDaIndicizzare+" - "+pathRisultato);
                processBuilder.command(COMANDO.trim(),nomeFileCsv,dirDaIndicizzare,pathRisultato);
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: "+nomeFileCsv);
                Process process = processBuilder.start();
                
                // The first check comes 2 s after start. The loop below adds up to 20 more checks
                // 2 s apart, about 42 s in total.
                sleep(2000);
                File tmpFile=new File(LINEE_FILE);
                for (int numTentativi=0;tmpFile.exists()==false && numTentativi<20;numTentativi++)
                {
                    StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: "+nomeFileCsv+DBAdapter.charRight("", numTentativi, "."));
                    sleep(2000);
                    
                }
                int numeroCicli=0;
                if (tmpFile.exists())
                {
	                // The loop ends only when this file disappears. lineCount is never updated in
	                // this flow, so the messages report 0.
	                while(tmpFile.exists()==true)
	                {
	                    numeroCicli++;
	                    Stream<String> stream=null;
	
	                    StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "......  "+numeroCicli);
	                    System.out.println(TAG_THREAD_MSG+"  waiting......  "+numeroCicli+" file tmp: "+LINEE_FILE);
	                    sleep(2000);
	                        
	                }
                }
                else
                {
                	StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "File  "+nomeFileCsv+" non trovato!!!");
                	sleep(4000);
                }
                System.out.println("waitfor");
                // Blocks until the script exits. No watchdog is attached in this flow.
                int exitVal = process.waitFor();
                System.out.println(" fine waitfor: exit val= "+exitVal);
                
            } 
            catch(Exception e)
            {
                err.append("ERRORE!! "+e.getMessage());
                err.append("\n");
                
            }
            StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "fine OCR. Trovate "+lineCount+" foto con numeri. Importazione indici in corso...");
            getApFull().writeLog("\nfine OCR. Importazione indici in corso...");
            if (new File(fineNameFinale).exists())
	            rp=this.puntoFoto.getGara().indexFotoPisa(fineNameFinale, TAG_THREAD_MSG);
            else
            {
            	err.append("ERRORE!! file "+nomeFileCsv+" NON trovato.");
                err.append("\n");
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ERRORE!! file "+nomeFileCsv+" NON trovato.");
                getApFull().writeLog("\nERRORE!! file "+nomeFileCsv+" NON trovato.");
            }
            Timestamp stop=new Timestamp(Calendar.getInstance().getTimeInMillis());
            SimpleDateFormat dfMS=new SimpleDateFormat("HH:mm:ss ");
            getApFull().writeLog(TAG_THREAD_MSG+" DURATA: "+dfMS.format(new java.sql.Time(stop.getTime()-start.getTime()-(60*60*1000)))+
                    "Risultato import:\n"+rp.getMsg()+"\n\n ocr concluso\n****************"                    );
            if (err.length()>0)
            {
                getApFull().writeLog(TAG_THREAD_MSG+" **************************************** ERRORI ocr ****************************************\n"
                +err.toString()                            );
                rp.appendMsg(" "+err.toString());
            }
            StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG," concluso: "+
                    "DURATA: "+dfMS.format(new java.sql.Time(stop.getTime()-start.getTime()-(60*60*1000)))+"\n"+
                    rp.getMsg());
            try{sleep(4000);}catch(Exception e){}
            StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG);
            removeThreadOcrAttivo(puntoFoto.getId_puntoFoto());
            
        }

		/**
		 * Flow run by start(). It runs the configured command through Commons Exec, with stdout
		 * captured in memory and a 5-minute watchdog. It polls the result CSV until the script
		 * prints the end tag or the line count stops changing, then waits for the process, imports
		 * the CSV with indexFotoPisa and removes the running id.
		 */
		@Override
        public void run() {
            String TAG_THREAD_MSG="OCR GARA "+puntoFoto.getId_gara()+" "+puntoFoto.getGara().getDescrizione()+"  PUNTOFOTO "+puntoFoto.getId_puntoFoto()+" "+puntoFoto.getDescrizionePuntoFoto();
            Timer timer=new Timer();
            timer.start();
            ResParm rp=new ResParm(true);
            StringBuffer err=new StringBuffer();
            String COMANDOSH="/bin/sh ";
            String COMANDO_PRODUZIONE=getParm(P_OCR_COMANDO_SHELL_PRODUZIONE).getTesto()+" ";
            String COMANDO_TEST=getParm(P_OCR_COMANDO_SHELL_TEST).getTesto()+" ";
            String END_COMMAND_TAG="******* fine indicizzazione OCR";
            String COMANDO=COMANDO_PRODUZIONE;
            String dirDaIndicizzare=getPathCompletoFoto();
            String pathRisultato=getDocBase()+"_csv/";
            SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String dataFile=df.format(DBAdapter.getToday());
            String nomeFileCsv=getId_gara()+"-"+getId_puntoFoto()+"_"+dataFile+".csv";
            String TMP_PRODUZIONE_LINEE_FILE=getParm(P_OCR_LINEE_FILE_PRODUZIONE).getTesto()+nomeFileCsv;
            String TMP_TEST_LINEE_FILE=getParm(P_OCR_LINEE_FILE_TEST).getTesto()+nomeFileCsv;
            String fineNameFinale=pathRisultato+nomeFileCsv;
            String LINEE_FILE=TMP_PRODUZIONE_LINEE_FILE;
            
            // The polled file is the final CSV in the result folder, so lineCount counts the rows
            // the import will read, not the temporary file from the parameters.
            LINEE_FILE=fineNameFinale;
            String comandoParm=nomeFileCsv+" "+dirDaIndicizzare+" "+pathRisultato;
            String comandoCompleto=COMANDO+comandoParm;
            
            System.out.println(TAG_THREAD_MSG+"\n****  eseguo "+comandoCompleto);
            
            getApFull().writeLog(comandoCompleto);
            long lineCount=0; 
            try
            {
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "eseguo  "+comandoCompleto);
                System.out.println(TAG_THREAD_MSG+" eseguo  "+comandoCompleto);

                Executor exec = new DefaultExecutor();                
            	// The watchdog destroys the process after 5*60*1000 = 300,000 ms, and
            	// resultHandler.waitFor below then returns.
            	ExecuteWatchdog watchdog = new ExecuteWatchdog(5*60*1000);
            	exec.setWatchdog(watchdog);
        	    // All script output accumulates in this buffer. Each polling pass converts the
        	    // whole buffer to a string and keeps only its last line.
        	    ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        	    PumpStreamHandler psh = new PumpStreamHandler(stdout);
        	    exec.setStreamHandler(psh);
        	    DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
        	    CommandLine cl = new CommandLine(COMANDO.trim());
        		// addArgument adds each value as its own argument, unquoted, so the directory paths
        		// reach the script unchanged.
        		cl.addArgument(nomeFileCsv, false);
        		cl.addArgument(dirDaIndicizzare, false);
        		cl.addArgument(pathRisultato, false);
        		
        		
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: "+nomeFileCsv);
                // execute returns at once and resultHandler receives the exit value later, which
                // lets this thread poll while the script runs.
                exec.execute(cl, resultHandler);
                
            	String temp="";
            	int numeroCicli=0;
            	
            
            	
            	File tmpFile=new File(LINEE_FILE);
            	// Up to 20 checks 2 s apart, about 40 s, for the CSV to appear. The loop stops
            	// waiting as soon as the file exists.
            	for (int numTentativi=0;tmpFile.exists()==false && numTentativi<20;numTentativi++)
				{
					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... aspetto il file: "+nomeFileCsv+DBAdapter.charRight("", numTentativi, "."));
					
					System.out.println(TAG_THREAD_MSG+" Chiamata OCR Python in corso..... aspetto il file: "+nomeFileCsv+DBAdapter.charRight("", numTentativi, "."));
					sleep(2000);
					
				}
				Stream<String> stream=null;
                long currentLineCount=0;
                long numLineCountUguali=0;
                long maxNumlineCountUguali=20; //20 volte uguale = circa 20 secondi
				// Exits when the last output line contains the end tag or when the stall test
				// below breaks. With no output and no file it still ends, because lineCount and
				// currentLineCount both stay 0 and count as unchanged.
				while(temp.indexOf(END_COMMAND_TAG)<0 )
				{
					numeroCicli++;
					temp=stdout.toString().trim();
					String arr[];
					if (temp.indexOf("\n")>0)
						arr=temp.split("\n");
					else
						arr=temp.split("\r");
					if (arr!=null) temp=arr[arr.length-1];
					
					if (tmpFile.exists())
					{
						try {
							stream = Files.lines( Paths.get(LINEE_FILE), StandardCharsets.UTF_8);
							// The count is one less than the number of lines in the file; for
							// example, a file with 11 lines reports 10. The file is reopened on
							// every pass, and the stream is closed in finally to release it before
							// the next pass.
							lineCount=stream.count()-1;

						}
						catch(Exception e) 
						{
							// A read failure only updates the status. lineCount keeps its previous
							// value, which counts as unchanged in the stall test.
							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Eccezione file "+nomeFileCsv+": "+e.getMessage());
						}
						finally
						{
							if (stream!=null)
							{
								stream.close();
								stream=null;
							}
						}
						StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " ciclo "+numeroCicli+" - Trovate "+lineCount+" Foto con numeri - "+temp);
						System.out.println(TAG_THREAD_MSG+" ciclo  "+numeroCicli+" - Trovate "+lineCount+" Foto con numeri: "+temp);
						
					}
					
					// Counts consecutive 1 s passes with an unchanged count, and any change resets
					// the counter to 0. After the count last changes, for example to 57, 20 more
					// passes at 57 break the loop even without the end tag.
					if (currentLineCount==lineCount)
					{
						numLineCountUguali++;
					}
					else
					{
						numLineCountUguali=0;
						currentLineCount=lineCount;
					}
					if (numLineCountUguali>=maxNumlineCountUguali)
					{
						System.out.println("BREAK!!!");
						break;
					}
					
					sleep(1000);
					
				}
				
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " Fuori dal ciclo lettura OCR principale..... Foto con numeri - "+temp+" waitfor script ocr......");

				System.out.println("waitfor....");
				// Blocks until the process ends, bounded by the watchdog limit.
				resultHandler.waitFor();
            	int exitVal = resultHandler.getExitValue();
	            System.out.println(" fine waitfor: exit val= "+exitVal);
                         
                
            } 
            catch(Exception e)
            {
                err.append("ERRORE!! "+e.getMessage());
                err.append("\n");
                
            }
            StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "fine OCR. Trovate "+lineCount+" foto con numeri. Importazione indici in corso...");
            
            System.out.println(TAG_THREAD_MSG+" fine OCR. Trovate "+lineCount+" foto con numeri. Importazione indici in corso...");
            getApFull().writeLog("\nfine OCR. Importazione indici in corso...");
            // The file polled above is imported. If the script never created it, rp keeps its
            // initial successful status and only gets the error text appended below.
            if (new File(fineNameFinale).exists())
	            rp=this.puntoFoto.getGara().indexFotoPisa(fineNameFinale, TAG_THREAD_MSG);
            else
            {
            	err.append("ERRORE!! file "+nomeFileCsv+" NON trovato.");
                err.append("\n");
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ERRORE!! file "+nomeFileCsv+" NON trovato.");
                getApFull().writeLog("\nERRORE!! file "+nomeFileCsv+" NON trovato.");
            }
            // getDurataHourMin formats the elapsed time that appears in the log and the status
            // message.
            timer.stop();
            getApFull().writeLog(TAG_THREAD_MSG+" DURATA: "+timer.getDurataHourMin()+
                    " Risultato import:\n"+rp.getMsg()+"\n\n ocr concluso\n****************"                    );
            if (err.length()>0)
            {
                getApFull().writeLog(TAG_THREAD_MSG+" **************************************** ERRORI ocr ****************************************\n"
                +err.toString()                            );
                rp.appendMsg(" "+err.toString());
            }
            
            StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG," concluso: DURATA: "+timer.getDurataHourMin()+"\n"+
                    rp.getMsg());
            System.out.println(TAG_THREAD_MSG+" concluso: "+
                    "DURATA: "+timer.getDurataHourMin()+"\n"+
                    rp.getMsg());
            // The final status stays visible for 4 s before it is deleted.
            try{sleep(4000);}catch(Exception e){}
            StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG);
            // Frees the id so that startOcrThread accepts a new run for this punto foto.
            removeThreadOcrAttivo(puntoFoto.getId_puntoFoto());
            
        }
        
        
        
        
        /**
         * Same launch as run(), but progress is tracked on the temporary file from
         * P_OCR_LINEE_FILE_PRODUZIONE. It waits up to 20 checks for that file, then polls every 2
         * s while the file exists and counts its lines, so the script deleting the file ends the
         * wait.
         */
        public void runExecSh() {
            String TAG_THREAD_MSG="OCR GARA "+puntoFoto.getId_gara()+" "+puntoFoto.getGara().getDescrizione()+"  PUNTOFOTO "+puntoFoto.getId_puntoFoto()+" "+puntoFoto.getDescrizionePuntoFoto();
            Timestamp start=new Timestamp(Calendar.getInstance().getTimeInMillis());
            ResParm rp=new ResParm(true);
            StringBuffer err=new StringBuffer();
            String COMANDOSH="/bin/sh ";
            String COMANDO_PRODUZIONE=getParm(P_OCR_COMANDO_SHELL_PRODUZIONE).getTesto()+" ";
            String COMANDO_TEST=getParm(P_OCR_COMANDO_SHELL_TEST).getTesto()+" ";
            String END_COMMAND_TAG="******* fine indicizzazione OCR";
            String COMANDO=COMANDO_PRODUZIONE;
            String dirDaIndicizzare=getPathCompletoFoto();
            String pathRisultato=getDocBase()+"_csv/";
            SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String dataFile=df.format(DBAdapter.getToday());
            String nomeFileCsv=getId_gara()+"-"+getId_puntoFoto()+"_"+dataFile+".csv";
            String TMP_PRODUZIONE_LINEE_FILE=getParm(P_OCR_LINEE_FILE_PRODUZIONE).getTesto()+nomeFileCsv;
            String TMP_TEST_LINEE_FILE=getParm(P_OCR_LINEE_FILE_TEST).getTesto()+nomeFileCsv;
            String LINEE_FILE=TMP_PRODUZIONE_LINEE_FILE;
            String fineNameFinale=pathRisultato+nomeFileCsv;
            String comandoParm=nomeFileCsv+" "+dirDaIndicizzare+" "+pathRisultato;
            String comandoCompleto=COMANDO+comandoParm;
            
            System.out.println(comandoCompleto);
            
            getApFull().writeLog(comandoCompleto);
            long lineCount=0; 
            try
            {
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "eseguo  "+comandoCompleto);

                Executor exec = new DefaultExecutor();                
            	ExecuteWatchdog watchdog = new ExecuteWatchdog(5*60*1000);
            	exec.setWatchdog(watchdog);
        	    ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        	    PumpStreamHandler psh = new PumpStreamHandler(stdout);
        	    exec.setStreamHandler(psh);
        	    DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
        	    CommandLine  cl = new CommandLine(COMANDO.trim());
        		cl.addArgument(nomeFileCsv, false);
        		cl.addArgument(dirDaIndicizzare, false);
        		cl.addArgument(pathRisultato, false);
        		
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: "+nomeFileCsv);
                exec.execute(cl, resultHandler);
             String temp="";
            	int numeroCicli=0;
            	
            	File tmpFile=new File(LINEE_FILE);
				for (int numTentativi=0;tmpFile.exists()==false && numTentativi<20;numTentativi++)
				{
					StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Chiamata OCR Python in corso..... file: "+nomeFileCsv+DBAdapter.charRight("", numTentativi, "."));
					sleep(2000);
					
				}
				Stream<String> stream=null;
				// If the file never appeared, this loop is skipped, and waitFor below still blocks
				// until the script ends or the watchdog fires.
				while(tmpFile.exists()==true )
				{

					numeroCicli++;
					temp=stdout.toString().trim();
					String arr[];
					if (temp.indexOf("\n")>0)
						arr=temp.split("\n");
					else
						arr=temp.split("\r");
					System.out.println(arr.length);
					if (arr!=null) temp=arr[arr.length-1];
					System.out.println("ultima riga: "+temp);
					
					if (tmpFile.exists())
					{
						try {
							stream = Files.lines( Paths.get(LINEE_FILE), StandardCharsets.UTF_8);
							lineCount=stream.count()-1;

						}
						catch(Exception e) 
						{
							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Eccezione file "+nomeFileCsv+": "+e.getMessage());
						}
						finally
						{
							if (stream!=null)
							{
								stream.close();
								stream=null;
							}
						}
						StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " waiting.... "+numeroCicli+" Trovate "+lineCount+" Foto con numeri - "+temp);
						System.out.println(TAG_THREAD_MSG+" waiting.... "+numeroCicli+" Trovate "+lineCount+" Foto con numeri: "+temp);
						
					}
					sleep(2000);
						
				}
				resultHandler.waitFor();
            	int exitVal = resultHandler.getExitValue();
	            System.out.println(" fine waitfor: exit val= "+exitVal);
                
            } 
            catch(Exception e)
            {
                err.append("ERRORE!! "+e.getMessage());
                err.append("\n");
                
            }
            StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "fine OCR. Trovate "+lineCount+" foto con numeri. Importazione indici in corso...");
            getApFull().writeLog("\nfine OCR. Importazione indici in corso...");
            if (new File(fineNameFinale).exists())
	            rp=this.puntoFoto.getGara().indexFotoPisa(fineNameFinale, TAG_THREAD_MSG);
            else
            {
            	err.append("ERRORE!! file "+nomeFileCsv+" NON trovato.");
                err.append("\n");
                StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ERRORE!! file "+nomeFileCsv+" NON trovato.");
                getApFull().writeLog("\nERRORE!! file "+nomeFileCsv+" NON trovato.");
            }
            Timestamp stop=new Timestamp(Calendar.getInstance().getTimeInMillis());
            SimpleDateFormat dfMS=new SimpleDateFormat("HH:mm:ss ");
            getApFull().writeLog(TAG_THREAD_MSG+" DURATA: "+dfMS.format(new java.sql.Time(stop.getTime()-start.getTime()-(60*60*1000)))+
                    "Risultato import:\n"+rp.getMsg()+"\n\n ocr concluso\n****************"                    );
            if (err.length()>0)
            {
                getApFull().writeLog(TAG_THREAD_MSG+" **************************************** ERRORI ocr ****************************************\n"
                +err.toString()                            );
                rp.appendMsg(" "+err.toString());
            }
            StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG," concluso: "+
                    "DURATA: "+dfMS.format(new java.sql.Time(stop.getTime()-start.getTime()-(60*60*1000)))+"\n"+
                    rp.getMsg());
            try{sleep(4000);}catch(Exception e){}
            StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG);
            removeThreadOcrAttivo(puntoFoto.getId_puntoFoto());
            
        }
    
    
    }   
        

    public PuntoFoto()
    {
    }

	/**
	 * Set only inside the ThreadIndicizzaPuntofoto constructor under the PuntoFoto.class lock, and
	 * cleared at the end of its run. It is volatile so that isThreadAttivo sees the clearing write
	 * made by the worker thread.
	 */
	public static volatile boolean threadPuntoFoto=false;

	
    public PuntoFoto(ApplParmFull newApplParmFull)
    {
        super(newApplParmFull);
    }
    
    public void setId_puntoFoto(long newId_puntoFoto)
    {
        id_puntoFoto = newId_puntoFoto;
    }
    
    /**
     * Clearing the cached Gara makes the next getGara call load the Gara for the new id instead of
     * returning the old object.
     */
    public void setId_gara(long newId_gara)
    {
        id_gara = newId_gara;
        setGara(null);
    }

    public void setPathRelativoFoto(String newPathRelativoFoto)
    {
        pathRelativoFoto = newPathRelativoFoto;
    }
    
    public void setTipoPuntoFoto(String newTipoPuntoFoto)
    {
        tipoPuntoFoto = newTipoPuntoFoto;
    }
    
    
    public long getId_puntoFoto()
    {
        return id_puntoFoto;
    }

    public long getId_gara()
    {
        return id_gara;
    }

    public String getPathRelativoFoto()
    {
        // A null value reads as empty and the value is trimmed, so callers can test isEmpty and
        // concatenate paths without null checks.
        return pathRelativoFoto==null?"":pathRelativoFoto.trim()
                ;
    }
    
    public String getTipoPuntoFoto()
    {
        return tipoPuntoFoto==null?"":tipoPuntoFoto.trim()
                ;
    }

    public void setGara(Gara newGara)
    {
        gara = newGara;
    }

    /**
     * The result is stored back in the field, so on the next call the cached object is passed to
     * getSecondaryObject together with the current id.
     */
    public Gara getGara()
    {
        this.gara = getSecondaryObject(this.gara, Gara.class, getId_gara());
        return this.gara;
    }

        
    /**
     * Always allows the delete. The dependent Foto rows are removed by deleteCascade.
     */
    protected ResParm checkDeleteCascade()
    {
        return new ResParm(true);        
    }

    /**
     * Removes every Foto row of this punto foto through noIndexFoto. A failure is only printed and
     * does not stop the delete.
     */
    protected void deleteCascade()
    {
        ResParm rp=noIndexFoto();
        if (rp.getStatus()==false) System.out.println("Attenzione. Cancellazione punto foto: "+rp.getMsg());
    }
    
    /**
     * Builds the WHERE clause from the criteria. An id_gara above 0 filters by gara. A flgIndexOk
     * of 0 matches NULL or 0, a positive value matches exactly, and a negative value adds no
     * filter. Rows are ordered by description and paged through findRows.
     */
    public Vectumerator<PuntoFoto> findByCR(PuntoFotoCR CR, int pageNumber, int pageRows)
    {
        String s_Sql_Find =  "select A.* from PUNTO_FOTO AS A";       
        String s_Sql_Order = " order by A.descrizionePuntoFoto";
        WcString wc = new WcString();
        if(CR.getId_gara()>0) wc.addWc("A.id_gara="+CR.getId_gara());
        if (CR.getFlgIndexOk()==0)
        	wc.addWc("(A.flgIndexOk is null or A.flgIndexOk =0)");
        else if(CR.getFlgIndexOk()>0)	
        	wc.addWc("A.flgIndexOk ="+CR.getFlgIndexOk());
        
        
        
        try
        {
            // The ids are concatenated into the SQL as numbers, so the prepared statement has no
            // parameters to bind.
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
            return findRows(stmt, pageNumber, pageRows);           
        } catch (SQLException e) 
        {
            // On SQL failure, removeCPConnection is called, the error is logged, and an empty
            // result is returned instead of an exception.
            removeCPConnection();
            handleDebug(e);
        }
        return AB_EMPTY_VECTUMERATOR;
    }

    
    
    /**
     * Same query as findByCR, filtered only by gara, and without removeCPConnection on error.
     */
    public Vectumerator findPuntiFotoByGara(long l_id_gara, int pageNumber, int pageRows)
    {
        String s_Sql_Find =  "select A.* from PUNTO_FOTO AS A";       
        String s_Sql_Order = " order by A.descrizionePuntoFoto";
        WcString wc = new WcString();
        wc.addWc("A.id_gara="+l_id_gara);
        try
        {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
            return findRows(stmt, pageNumber, pageRows);           
        } catch (SQLException e) 
        {
            handleDebug(e);
        }
        return AB_EMPTY_VECTUMERATOR;
    }

    
    public Vectumerator findTipiPuntoFoto(long l_id_gara)
    {
        // The inner select orders by path and type, and the outer select keeps each distinct type
        // once. The closing ") as B" is appended after the ORDER BY, so the WHERE built by wc ends
        // up inside the subquery.
        String s_Sql_Find =  "select distinct B.tipoPuntoFoto from (select A.tipoPuntoFoto, A.pathRelativoFoto from PUNTO_FOTO AS A ";       
        String s_Sql_OrderBy = " order by A.pathRelativoFoto, A.tipoPuntoFoto";
        WcString wc = new WcString();
        wc.addWc("A.id_gara="+l_id_gara);
        try
        {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_OrderBy+") as B");
            return findRows(stmt);           
        } catch (Exception e) 
        {
            handleDebug(e);
        }
        return AB_EMPTY_VECTUMERATOR;
    }
    
    
    /**
     * For example, type ARRIVO, Gara description Maratona and description Km 10 give "ARRIVO
     * Maratona-Km 10". getGara may query the database.
     */
    public String getDescrizioneCompleta()
    {
        return getTipoPuntoFoto()+" "+getGara().getDescrizione()+ "-"+this.getDescrizionePuntoFoto();
    }

    /**
     * Joins the photo base folder, the Gara base path and the relative path, adds a trailing
     * separator if missing, and converts separators for the running file system. The OCR flows
     * pass this value to the script as the folder to scan.
     */
    public String getPathCompletoFoto()
    {
        String temp=getPathBaseFoto()+getGara().getPathBase()+getPathRelativoFoto();
        if (!temp.endsWith(DBAdapter.SEPARATOR)) temp+=DBAdapter.SEPARATOR;
        return DBAdapter.convertPathToCurrentFileSystemSeparator(temp);
    }
    
    
    /**
     * Same construction on the reduced-photo base. resetPreview deletes the folder this method
     * returns.
     */
    public String getPathCompletoFotoRidotta()
    {
        String temp=getPathBaseFotoRidotte()+getGara().getPathBase()+getPathRelativoFoto();
        if (!temp.endsWith(DBAdapter.SEPARATOR)) temp+=DBAdapter.SEPARATOR;
        return DBAdapter.convertPathToCurrentFileSystemSeparator(temp);
    }
    

    /**
     * Scans the photo folder and creates or updates one Foto row per JPEG, keyed by file name and
     * punto foto. Returns status false when the gara id is 0 or the folder is missing. Otherwise
     * it returns status true with counts of total, new and failed photos, even when some saves
     * failed.
     */
    public ResParm indexFoto(long l_id_user)
    {
        ResParm rp=new ResParm();
        int  se1=10,se2=100,nuovefoto=0,fotoErrate=0,totFoto=0;
        StringBuffer errMsg=new StringBuffer();
        if (this.getId_gara()==0)
        {
            rp.setMsg("Indicizzazione foto: Bean gara non caricato");
            rp.setStatus(false);
            handleDebug("Indicizzazione foto: Bean gara non caricato",2);
        }
        else
        {
            String dirFoto=getPathCompletoFoto();
            if (new File(dirFoto).exists())
            {
                File dir=new File(dirFoto);
                File[] fotos=dir.listFiles();
                // One Foto object is reused for every file: the lookup by name fills it, the
                // setters overwrite its keys and file name, and save writes it.
                Foto foto=new Foto(getApFull()), row=new Foto(getApFull());
                File theFoto=null;
                try
                {            
                    for (int i = 0; i < fotos.length; i++) 
                    {
                        theFoto = fotos[i];
                        // Accepted names end in .jpg and do not start with tn_, both compared in
                        // lower case. For example, "IMG1.JPG" is indexed, while "tn_img1.jpg" and
                        // "img1.jpeg" are skipped.
                        if (!theFoto.getName().toLowerCase().startsWith("tn_") && theFoto.getName().toLowerCase().endsWith(".jpg"))
                        {
                            totFoto++;
                            foto.findByFilenamePuntoFoto(theFoto.getName(),this.getId_puntoFoto());
                            // A DBState of 0 after the lookup means no row matched, so this save
                            // inserts a new photo.
                            if (foto.getDBState()==0) nuovefoto++;
                            foto.setId_gara(getId_gara());
                            foto.setId_puntoFoto(getId_puntoFoto());
                            foto.setFile(theFoto.getName());
                            foto.setLastUpdId_user(l_id_user);
                            // A failed save is counted and described, and the loop moves on to the
                            // next file.
                            rp=foto.save();
                            if (rp.getStatus()==false) 
                            {
                                System.out.println("ERRORE INDICIZZAZIONE: "+theFoto.getName()+": "+rp.getMsg());  
                                fotoErrate++;
                                errMsg.append("<br>Attenzione "+theFoto.getName()+": "+rp.getMsg());
                            }
                        }
                        else
                            handleDebug("File non jpg:"+theFoto.getName(),1); 

                     }
                    System.out.println(" fine indicizzazione...");           
                }
                catch(Exception e)
                {
                    // An exception ends the scan, so the counts reported below cover only the
                    // files handled before it.
                    handleDebug(e);
                    errMsg.append("\nIndicizzazione fallita sul file "+theFoto.getName()+"<br>"+e.getMessage());
                }
                rp.setMsg("Indicizzazione completata.<br>Numero foto indicizzate:"+totFoto+
                        "<br>numero di foto nuove indicizzate: "+nuovefoto+
                        "<br>numero di foto NON indicizzate: "+fotoErrate+"<br>"+
                        errMsg.toString()
                );
                rp.setStatus(true);
            }
            else
            {
                rp.setMsg("Errore! Percorso foto errato: "+dirFoto);
                rp.setStatus(false);
            }
        }
        return rp;
    }
  
    /**
     * Deletes all Foto rows of this punto foto. Both the gara id and the punto foto id must be
     * non-zero; otherwise it returns status false without touching the database.
     */
    public ResParm noIndexFoto()
    {
        ResParm rp=new ResParm();
        int  se1=10,se2=100,nuovefoto=0,fotoErrate=0,totFoto=0;
        StringBuffer errMsg=new StringBuffer();
        if (this.getId_gara()==0 || this.getId_puntoFoto()==0)
        {
			rp.setMsg("Indicizzazione foto: Bean gara non caricato");
            rp.setStatus(false);
            handleDebug("Indicizzazione foto: Bean gara non caricato",2);
        }
        else
        {
            rp=new Foto(getApFull()).deleteFotoByPuntoFoto(this.getId_puntoFoto());
        }
        return rp;
    }

    
    /**
     * Restituisce il valore di tipoPuntoFotoNew.
     * @return tipoPuntoFotoNew 
     * Il valore di tipoPuntoFotoNew.
     */
    public String getTipoPuntoFotoNew()
    {
        return tipoPuntoFotoNew==null?"":tipoPuntoFotoNew.trim();
    }
    

    /**
     * Imposta il valore di tipoPuntoFotoNew.
     * @param tipoPuntoFotoNew 
     *  Il tipoPuntoFotoNew da impostare.
     */
    public void setTipoPuntoFotoNew(String tipoPuntoFotoNew)
    {
        this.tipoPuntoFotoNew = tipoPuntoFotoNew;
    }

    public String getDescrizionePuntoFoto()
    {
        return descrizionePuntoFoto==null?"":descrizionePuntoFoto.trim();
    }

    public void setDescrizionePuntoFoto(String descrizionePuntoFoto)
    {
        this.descrizionePuntoFoto = descrizionePuntoFoto;
    }

    protected void prepareSave(PreparedStatement ps) throws SQLException 
    {
        // A pending new type replaces the stored one just before the write.
        if (!getTipoPuntoFotoNew().isEmpty()) setTipoPuntoFoto(getTipoPuntoFotoNew());
        // A non-empty relative path gets a trailing separator. findByGaraPath applies the same
        // rule, so the same input finds a saved path again.
        if (!getPathRelativoFoto().isEmpty() && !getPathRelativoFoto().endsWith(DBAdapter.SEPARATOR)) setPathRelativoFoto(getPathRelativoFoto()+DBAdapter.SEPARATOR);
        super.prepareSave(ps);
    }

    /**
     * Loads into this object the first punto foto of the gara whose stored relative path equals
     * the given path once a trailing separator is added, so inputs with and without the separator
     * find the same row. The path is bound as a statement parameter.
     */
    public void findByGaraPath(long l_id_gara, String l_pathRelativoFoto)
    {
        String s_Sql_Find =  "select A.* from PUNTO_FOTO AS A";       
        String s_Sql_Order = " order by A.pathRelativoFoto";
        WcString wc = new WcString();
        wc.addWc("A.id_gara="+l_id_gara);
        if (!l_pathRelativoFoto.isEmpty() && !l_pathRelativoFoto.endsWith(DBAdapter.SEPARATOR)) l_pathRelativoFoto+=DBAdapter.SEPARATOR;
        wc.addWc("A.pathRelativoFoto=?");
        try
        {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
            stmt.setString(1, l_pathRelativoFoto.trim());
            findFirstRecord(stmt);           
        } catch (SQLException e) 
        {
            handleDebug(e);
        }
    }

    /**
     * Static so that lists can label a flag value without an instance. The instance method
     * getIndexOk delegates here.
     */
    public static final String getIndexOk(long l_flgIndexOk)
    {
    	if (l_flgIndexOk==INDEX_TYPE_MANUALE)
    		return "Manuale";
    	else if (l_flgIndexOk==INDEX_TYPE_NONE)
    		return "Nessuna";
    	else if (l_flgIndexOk==INDEX_TYPE_TEMPI)
    		return "Tempi";
    	else
    		return "??";
    }

	public long getFlgIndexOk() {
		return flgIndexOk;
	}

	public void setFlgIndexOk(long flgIndexOk) {
		this.flgIndexOk = flgIndexOk;
	}
	
	public String getIndexOk()
	{
		return getIndexOk(getFlgIndexOk());
	}

	public long getId_puntoFotoExport() {
		return this.id_puntoFotoExport;
	}

	public void setId_puntoFotoExport(long id_puntoFotoExport) {
		this.id_puntoFotoExport = id_puntoFotoExport;
	}
	
    /**
     * Checks the global flag before building the thread. The constructor repeats the check under
     * the class lock and starts nothing if the flag was set in between.
     */
    public final ResParm startCreaPreview() {
        if (!isThreadAttivo())
        {
        	@SuppressWarnings("unused")
			ThreadIndicizzaPuntofoto th=new ThreadIndicizzaPuntofoto(this);
        	return new ResParm(true,"Thread INDICIZZA FOTO  avviato");
        }
        else
    		return new ResParm(false,"ATTENZIONE!! Thread INDICIZZA FOTO gia' in esecuzione!!!");
    }

    /**
     * Requires a saved punto foto, that is an id above 0. This method locks only this instance;
     * across instances, setThreadOcrAttivo, called by the constructor, holds the class lock.
     */
    public final synchronized ResParm startOcrThread() {
        if (getId_puntoFoto()>0)
        {
        	if (!isThreadOcrAttivo(getId_puntoFoto()))
        	{
        		@SuppressWarnings("unused")
				ThreadOcrPuntofoto th=new ThreadOcrPuntofoto(this);
            	return new ResParm(true,"Thread OCR FOTO  avviato");
        	}
        	else
        		return new ResParm(false,"ATTENZIONE!! Thread OCR per questo punto foto gia' in esecuzione!!!");
        }
        else
        	return new ResParm(false,"ATTENZIONE!! Punto foto non valido!!!");
    }
    
    public static boolean isThreadAttivo() {
        return threadPuntoFoto;
    }
    
    /**
     * True while an OCR thread for this id is registered.
     */
    public static synchronized boolean isThreadOcrAttivo(long l_id_puntofoto) {
        if (hsOcrThread.contains(new Long(l_id_puntofoto)))
        	return true;
        else
        	return false;
    }
    /**
     * True while an OCR thread is registered for any punto foto.
     */
    public static synchronized boolean isThreadOcrAttivo() {
        if (hsOcrThread.size()>0)
        	return true;
        else
        	return false;
    }

    /**
     * Returns true only to the caller that adds the id. Further calls for the same id return false
     * until the id is removed.
     */
    public static synchronized boolean setThreadOcrAttivo(long  l_id_puntofoto) {
        Long key=new Long(l_id_puntofoto);
    	if (hsOcrThread.contains(key))
        	return false;
        else
        {
        	hsOcrThread.add(key);
        	return true;
        }
    }

    /**
     * Returns false when the id was not registered, so a repeated removal changes nothing.
     */
    public static synchronized boolean removeThreadOcrAttivo(long  l_id_puntofoto) {
        Long key=new Long(l_id_puntofoto);
    	if (hsOcrThread.contains(key))
        {
        	hsOcrThread.remove(key);
        	return true;
        }
        else
        	return false;
    }

	/**
	 * Builds the script command line from the punto foto id, the photo folder and the result
	 * folder, logs it and returns it as the message. With a gara id of 0, the new ResParm is
	 * returned unchanged.
	 */
	public ResParm callOcr() {
		ResParm rp=new ResParm();
		if (this.getId_gara()>0)
		{
	        String COMANDO="sh /home/utente/Documenti/sites/bin/indicizzaR.sh ";
	        String dirDaIndicizzare=getPathCompletoFoto();
	        String pathRisultato=getDocBase()+"_csv/";
	        String comando=COMANDO+getId_puntoFoto()+" "+dirDaIndicizzare+" "+pathRisultato;
	        System.out.println(comando);
	        getApFull().writeLog(comando);
	        rp.setMsg(comando);
            
		}
		return rp;
	}

	
	/**
	 * Rows come back in no set order. On an SQL error an empty result is returned without logging.
	 */
	public Vectumerator<PuntoFoto> findPuntiFotoConFotoOPettoraleNonInviatoByGara(long l_id_gara)
	{
		// Each punto foto that has a Foto with a photo or a pettorale not sent, once.
		String s_Sql_Find = "select distinct A.* from PUNTO_FOTO AS A INNER JOIN FOTO AS B ON A.id_puntofoto=B.id_puntoFoto";
		String s_Sql_Order = " ";
		WcString wc = new WcString();
		wc.addWc("A.id_gara=" + l_id_gara);
		// NULL counts as not sent for both flags, so a Foto with either flag NULL or 0 includes
		// its punto foto.
		wc.addWc("(B.flgFotoInviata is null or B.flgFotoInviata=0 or B.flgPettoraleInviato is null or B.flgPettoraleInviato=0)");
		try
		{
			PreparedStatement stmt = getConn()
					.prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return findRows(stmt);
		}
		catch (SQLException e)
		{
			return AB_EMPTY_VECTUMERATOR;
		}
		
	}

	/**
	 * Marks all photos of this punto foto as not sent and deletes its reduced-photo folder so the
	 * previews can be rebuilt. Both ids must be non-zero.
	 */
	public ResParm resetPreview()
	{
		ResParm rp=new ResParm();
		if (this.getId_gara()==0 || this.getId_puntoFoto()==0)
		{
			rp.setMsg("Indicizzazione foto: Bean gara non caricato");
			rp.setStatus(false);
			handleDebug("resetPreview pinto foto: Bean gara o punto foto non caricato",2);
		}
		else
		{
			// The flag update runs first and is kept even if the folder deletion below fails. In
			// that case the failure message is put before the update's own message.
			rp=update("update FOTO set flgFotoInviata=0 where id_puntoFoto="+this.getId_puntoFoto());
			boolean resDel=DBAdapter.deleteDir(new File(this.getPathCompletoFotoRidotta()));
			if (resDel==false)
			{
				rp.setStatus(false);
				rp.setMsg("Errore! impossibile cancellare "+this.getPathCompletoFotoRidotta()+" - "+rp.getMsg());
			}
			else
			{
				rp.setMsg(rp.getMsg()+" - cancellata dir "+this.getPathCompletoFotoRidotta());
			}
		}
		return rp;
	}

	
}

/*
 * Stores a race record and its settings, builds the filtered SQL searches over races, and drives
 * the background jobs that work on a race's photo points and photos. Saving a race first gets an
 * id and then derives pathBase from the start year and that id. The directory scan creates photo
 * points from folders. The export copies the race and its unsent photo points to the remote
 * database and then starts photo sending. The send-plus-OCR thread runs that export, then OCR on
 * each photo point, then the export again. Static flags shared by every instance keep these
 * threads from overlapping. A daily crontab job refreshes download counts, and CSV files are read
 * or written to import and export photo bib numbers.
 */
package it.quamezo.pg;

import it.quamezo.common.CrontabInterface;
import it.quamezo.common.StatusMsg;
import it.quamezo.db.AddImgInterface;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.FileWr;
import it.quamezo.util.SimpleDateFormat;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Timer;
import it.quamezo.util.UploadFile;
import it.quamezo.util.Vectumerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Gara extends _PgAdapter implements Serializable, AddImgInterface,CrontabInterface {
    private static final long serialVersionUID = 1511425418987L;
    private long id_gara;
    private long id_tipoGara;
    private String descrizione;
    private String localita;
    private java.sql.Date dataGaraInizio;
    private java.sql.Date dataGaraFine;
    private String pathBase;
    private String imgTmst;
    private TipoGara tipoGara;
    private long flgEventoInLinea;
    private long nDownload;
    private java.sql.Date dataDownload;
    private String testoColore;
    private long testoSize;
    private String testoO;
    private String testoV;
    private String testoFont;
    private long codGara;                                                        // codice gare in remoto (transfer db e immagini)
    public static final long TIPO_INDEX_MANOLA=1;
    public static final long TIPO_INDEX_NO=0;
    /**
     * Holds TIPO_INDEX_NO or TIPO_INDEX_MANOLA; getTipoIndex turns either value into a label and
     * any other value into an empty string.
     */
    private long flgTipoIndex;
                  // 0-NO, 1-pettorali
    public static volatile boolean threadInvioGaraWww=false;
    /**
     * Raised inside the ThreadCreaPuntiFoto constructor while holding the Gara.class lock, and
     * cleared as the last step of its run.
     */
    public static volatile boolean threadCreaPuntiFoto=false;
    /**
     * Raised by the ThreadInvioEOcr constructor and cleared as the last step of its run;
     * startInvioEOcr refuses a second start while it is true.
     */
    public static boolean threadInvioEOcr=false;
    /**
     * Progress text written by ThreadCreaPuntiFoto as it works; it is emptied 8 seconds after a
     * successful scan but keeps its text after an error.
     */
    public static String threadCreaPuntiFotoMsg ="";

    // FLAG EVENTO IN LINEA
    public static final int FLG_EVENTO_NON_IN_LINEA = 0;
    public static final int FLG_EVENTO_STAND_BY = 1;
    public static final int FLG_EVENTO_IN_LINEA = 2;
    
    /**
     * getFree maps 0 to "No" and 1 to "SI"; any other value gives "--".
     */
    private long flgFree;       // 0-No, 1-SI
    private String fileNameExport;
    private boolean fileExportOk;
    
    public Gara(final ApplParmFull newApplParmFull) {
        super(newApplParmFull);
    }
    
    public Gara(){
    }

    public void setId_gara(final long newId_gara) {
        id_gara = newId_gara;
    }

    /**
     * Clearing the cached TipoGara makes the next getTipoGara load the type that matches the new
     * id instead of returning the old one.
     */
    public void setId_tipoGara(final long newId_tipoGara) {
        id_tipoGara = newId_tipoGara;
        setTipoGara(null);
    }

    public void setDescrizione(final String newDescrizione) {
        descrizione = newDescrizione;
    }

    public void setLocalita(final String newLocalita) {
        localita = newLocalita;
    }

    public void setDataGaraInizio(final java.sql.Date newDataGaraInizio) {
        dataGaraInizio = newDataGaraInizio;
    }

    public void setDataGaraFine(final java.sql.Date newDataGaraFine) {
        dataGaraFine = newDataGaraFine;
    }

    public void setPathBase(final String newPathBase) {
        pathBase = newPathBase;
    }

    public void setImgTmst(final String newImgTmst) {
        imgTmst = newImgTmst;
    }

    public long getId_gara() {
        return id_gara;
    }

    public long getId_tipoGara() {
        return id_tipoGara;
    }

    @Override
    public String getDescrizione() {
        return descrizione == null ? "" : descrizione.trim();
    }

    public String getLocalita() {
        return localita == null ? "" : localita.trim();
    }

    public java.sql.Date getDataGaraInizio() {
        return dataGaraInizio;
    }

    public java.sql.Date getDataGaraFine() {
        return dataGaraFine;
    }

    public String getPathBase() {
        // save relies on this trimmed, never-null value: an empty result means no path has been
        // set yet.
        return pathBase == null ? "" : pathBase.trim();
    }

    public String getImgTmst() {
        return imgTmst == null ? "" : imgTmst.trim();
    }

    public void setTipoGara(final TipoGara newTipoGara) {
        tipoGara = newTipoGara;
    }

    public TipoGara getTipoGara() {
        // The cached object and id_tipoGara are handed to getSecondaryObject, and whatever it
        // returns replaces the cache. After setId_tipoGara has cleared the cache, this is where
        // the new type gets loaded.
        tipoGara = getSecondaryObject(tipoGara, TipoGara.class, getId_tipoGara());
        return tipoGara;
    }
    
    /**
     * Deletion is always allowed, and deleteCascade below does nothing, so this class removes no
     * photo points or photos when a race is deleted.
     */
    @Override
    protected ResParm checkDeleteCascade() {
        return new ResParm(true);
    }

    @Override
    protected void deleteCascade() {
    }
    
    /**
     * Assembles the query text and its parameter list side by side. Every placeholder is bound in
     * the order it was appended: first all like patterns (searchTxt tokens, then descrizioneGara
     * tokens), then the "from" date, then the "to" date. Results are newest start date first, and
     * paging is handed to findRows. On SQLException the pooled connection is dropped and an empty
     * enumeration is returned.
     */
    public Vectumerator<Gara> findByCR(final GaraCR CR, final int pageNumber, final int pageRows) {
        StringBuilder s_Sql_Find = new StringBuilder("select A.* from GARA AS A");
        String s_Sql_Order = " order by A.dataGaraInizio desc";
        WcString wc = new WcString();
        final List<String> likeParms = new ArrayList<String>();
        // The join is added only when filtering by type, because only that condition refers to
        // alias C.
        if(CR.getId_tipoGara()!=0){
            s_Sql_Find.append(" inner join TIPO_GARA AS C ON C.id_tipoGara=A.id_tipoGara");
        }

        if (!CR.getSearchTxt().trim().isEmpty()) {
            // Each space-separated token must match description or location, and all tokens are
            // ANDed. For example, "monte rosa" gives two groups and four parameters: "%monte%"
            // twice, then "%rosa%" twice.
            final StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");
            StringBuffer txt = new StringBuffer( "(");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                txt.append( "(A.descrizione like ? or A.localita like ?)");
                // The same pattern is added twice because each token's group has two placeholders,
                // one for descrizione and one for localita.
                likeParms.add("%" + token + "%");
                likeParms.add("%" + token + "%");
                if (st.hasMoreTokens()) {
                    txt.append( " and ");
                }
            }     
            txt.append( ")");        
            wc.addWc( txt.toString());
        }
        if (!CR.getDescrizioneGara().trim().isEmpty()) {
            final StringTokenizer st = new StringTokenizer(CR.getDescrizioneGara().trim(), " ");
            StringBuffer txt = new StringBuffer( "(");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                txt.append( "(A.descrizione like ? or A.localita like ?)");
                likeParms.add("%" + token + "%");
                likeParms.add("%" + token + "%");
                if (st.hasMoreTokens()) {
                    txt.append( " and ");
                }
            }
            txt.append( ")");
            wc.addWc( txt.toString());
        }
        if(CR.getId_tipoGara() != 0){
            // The type id is concatenated as a number, not bound. With id 7, a race matches if its
            // own type is 7 or if its type's indici list contains ":7:".
            wc.addWc( "(A.id_tipogara="+CR.getId_tipoGara()+" or C.indici like'%:"+CR.getId_tipoGara()+":%')");
        }
        if (CR.getDataGaraInizioDa() != null) {
            wc.addWc( "(A.dataGaraInizio>=? )");
        }
        if (CR.getDataGaraInizioA() != null) {
            wc.addWc( "(A.dataGaraInizio<=? )");
        }

        try {
            final PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find.toString() + wc.toString() + s_Sql_Order);
            // JDBC parameters are 1-based, and numData must advance in the exact order the
            // placeholders were appended above.
            int numData = 1;
            for (String likeParm : likeParms) {
                stmt.setString(numData, likeParm);
                numData++;
            }
            if (CR.getDataGaraInizioDa() != null) {
                stmt.setDate(numData, CR.getDataGaraInizioDa());
                numData++;
            }
            if (CR.getDataGaraInizioA() != null) {
                stmt.setDate(numData, CR.getDataGaraInizioA());
                numData++;
            }
            return findRows(stmt, pageNumber, pageRows);
        } catch (SQLException e) {
            removeCPConnection();
            handleDebug(e);
            return AB_EMPTY_VECTUMERATOR;
        }
    }

    public ResParm addPuntoFoto(final PuntoFoto ab) {
        final PuntoFoto bean = new PuntoFoto(getApFull());
        // A new photo point (id 0) is marked state 0 so save inserts it. An existing id takes the
        // stored row's state so save updates instead of inserting a duplicate.
        if (ab.getId_puntoFoto() == 0) {
            ab.setDBState(0);
        } else {
            bean.findByPrimaryKey(ab.getId_puntoFoto());
            if (bean != null) {
                ab.setDBState(bean.getDBState());
            } else {
                ab.setDBState(0);
            }
        }
        // The photo point is always attached to this race, whatever race it carried before.
        ab.setId_gara(getId_gara());

        return ab.save();
    }

    public ResParm delPuntoFoto(final long l_id) {
        final PuntoFoto bean = new PuntoFoto(getApFull());
        bean.findByPrimaryKey(l_id);
        return bean.delete();
    }

    /**
     * An unsaved race (id 0) gives an empty string. Otherwise the result is "start - end -
     * description", with both dates formatted by getDataFormat.
     */
    public String getDescrizioneGaraCompleta() {
        if (getId_gara() == 0) {
            return "";
        }
        return getDataFormat().format(getDataGaraInizio()) + " - " + getDataFormat().format(getDataGaraFine()) + " - " + getDescrizione();
    }

    public String getDescrizioneGaraHtml() {
        return convertStringToHtml(getDescrizione());
    }

    public Vectumerator getPuntiFoto(final int pageNumber, final int pageRows) {
        return new PuntoFoto(getApFull()).findPuntiFotoByGara(getId_gara(), pageNumber, pageRows);
    }

    public boolean isIndexManuale(){
        if(getId_gara() == 0){
            return false;
        }
        // Asks for just one row (page 1, 1 row) of this race's photo points indexed manually;
        // finding any one is enough to return true. An unsaved race returns false without
        // querying.
        PuntoFoto pf = new PuntoFoto(getApFull());
        PuntoFotoCR CR = new PuntoFotoCR(getApFull());
        CR.setId_gara(getId_gara());
        CR.setFlgIndexOk(PuntoFoto.INDEX_TYPE_MANUALE);
         Vectumerator<PuntoFoto> vec = pf.findByCR(CR,1,1);
        if(vec.hasMoreElements()){
            return true;
        }
        return false;
    }
    
    /* finds gare in web, dove FLG EVENTO IN LINEA > 0 
     */
    public Vectumerator findWebByCR(final FotoCR CR, final int pageNumber, final int pageRows){
        // Ordering by flgEventoInLinea ascending lists stand-by races (1) before in-line ones (2),
        // then newest start first and then by description.
        String s_Sql_Find = "select A.* from GARA AS A";
        String s_Sql_Order = " order by   A.flgEventoInLinea, A.dataGaraInizio desc, A.descrizione";
        WcString wc = new WcString();
        if (CR.getId_tipoGara() > 0) {
            s_Sql_Find += " inner join TIPO_GARA AS C ON A.id_tipoGara=C.id_tipoGara";
        }
        if (CR.getId_tipoGara() > 0) {
            wc.addWc("(A.id_tipoGara="+CR.getId_tipoGara()+" or C.indici like'%:"+CR.getId_tipoGara()+":%')");
        }

        // Placeholders here are bound below in this same order: localita, the year pair, the date
        // pair, the from pair, then the to pair. Any new condition with a placeholder must keep
        // both sequences aligned.
        if (!CR.getLocalita().isEmpty()) {
            wc.addWc("A.localita like ?");
        }        
        wc.addWc("A.flgEventoInLinea>0");
        // The year becomes a range from the first to the last day of that year, supplied by
        // DBAdapter.
        if (CR.getAnno() > 0) {
            wc.addWc( "A.dataGaraInizio>=?");
            wc.addWc( "A.dataGaraInizio<=?");
        }
        if (CR.getFlgMese() > 0) {
            // The month number is concatenated rather than bound; a flgMese of 3 keeps only races
            // starting in March of any year.
            wc.addWc( "MONTH(A.dataGaraInizio)=" + CR.getFlgMese());
        }
        if (CR.getDataGaraInizio() != null) {
            // Selects races running on the given day. A race from day 10 to day 12 matches a CR
            // date of day 11, and a race with no end date matches any day on or after its start.
            wc.addWc( "(A.dataGaraInizio<=? and (A.dataGaraFine>=? || A.dataGaraFine is null))");
        }
        if (CR.getDataGaraInizioDa() != null) {
            // A race passes the "from" bound if either its start or its end is on or after it, so
            // a race that started earlier but ends inside the range is still listed.
            wc.addWc( "(A.dataGaraInizio>=? or A.dataGaraFine>=?)");
        }
        if (CR.getDataGaraInizioA() != null) {
            wc.addWc( "(A.dataGaraInizio<=? or A.dataGaraFine<=?)");
        }
        try {
            final PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()+ s_Sql_Order);
            int numData = 1;
            if (!CR.getLocalita().isEmpty()) {
                stmt.setString(numData, "%" + CR.getLocalita() + "%");
                numData++;
            }
            if (CR.getAnno() > 0) {
                stmt.setDate(numData, DBAdapter.getFirstOfYear((int) CR.getAnno()));
                numData++;
                stmt.setDate(numData, DBAdapter.getLastOfYear((int) CR.getAnno()));
                numData++;
            }

            if (CR.getDataGaraInizio() != null) {
                // The same date is bound twice because the condition above has two placeholders.
                stmt.setDate(numData, CR.getDataGaraInizio());
                numData++;
                stmt.setDate(numData, CR.getDataGaraInizio());
                numData++;
            }
            if (CR.getDataGaraInizioDa() != null) {
                stmt.setDate(numData, CR.getDataGaraInizioDa());
                numData++;
                stmt.setDate(numData, CR.getDataGaraInizioDa());
                numData++;
            }
            if (CR.getDataGaraInizioA() != null) {
                stmt.setDate(numData, CR.getDataGaraInizioA());
                numData++;
                stmt.setDate(numData, CR.getDataGaraInizioA());
                numData++;
            }
            return findRows(stmt, pageNumber, pageRows);
        } catch (SQLException e) {
            handleDebug(e);
            return AB_EMPTY_VECTUMERATOR;
        }    
    }

    public long getFlgEventoInLinea() {
        return flgEventoInLinea;
    }

    public void setFlgEventoInLinea(long flgEventoInLinea) {
        this.flgEventoInLinea = flgEventoInLinea;
    } 
    
     public static final String getEventoInLinea(final long l_flgEventoInLinea) {
        // The long is cast to int for the switch; unknown values give "--".
        switch ((int) l_flgEventoInLinea) {
            case FLG_EVENTO_NON_IN_LINEA:
                return "Non In Linea";
            case FLG_EVENTO_STAND_BY:
                return "Stand By";
            case FLG_EVENTO_IN_LINEA:
                return "In Linea";
            default:
                return "--";
        }
    }
    public static final String getFree(final long l_flgFree) {
        switch ((int) l_flgFree) {
            case 0:
                return "No";
            case 1:
                return "SI";
            default:
                return "--";
        }
    }
    public String getEventoInLinea(){
        return getEventoInLinea(getFlgEventoInLinea());
    }
    @Override
    public ResParm save(){
        // Adds a trailing slash so the path can be joined directly to a file or folder name, for
        // example "2019/42" becomes "2019/42/".
        if( !getPathBase().isEmpty() && !getPathBase().endsWith("/")){
            setPathBase( getPathBase()+"/");
        }
        ResParm rp = super.save();
        // A new race has no id before its first save, so the default path "year/id/" can only be
        // built afterwards. For start year Y and new id 42 it becomes "Y/42/", and a second save
        // stores it; its result is appended to the first.
        if(rp.getStatus() && getPathBase().isEmpty() && getDataGaraInizio() != null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(getDataGaraInizio());
            int year = cal.get(Calendar.YEAR);
            setPathBase(year +"/"+getId_gara()+"/");
            rp.append( super.save());
            
        }
        return rp;
    }
    
    public final ResParm startCreaPuntiFoto(final Gara l_gara,final boolean l_indicizza,final long l_id_users) {
        // The flag is checked again under a lock inside the ThreadCreaPuntiFoto constructor, which
        // starts the thread itself.
        if(!isThreadAttivo()){
            new ThreadCreaPuntiFoto(l_gara,l_indicizza,l_id_users);
            return new ResParm( true, "Thread Creazione Punti foto avviato");
        } 
        return new ResParm( false,"ATTENZIONE!! Thread in esecuzione!!!");
    }
    public final ResParm startInvioEOcr(final Gara l_gara,final boolean l_conOcr) {
        if( !isThreadInvioEOCrAttivo()){
            // The combined job is refused while a race export, a photo send or an OCR thread is
            // already running on its own, as well as while another combined job runs.
            if(!threadInvioGaraWww && ! Foto.threadInvioFotoWww && !PuntoFoto.isThreadOcrAttivo() ){   // threads da non avviare in contemporanea
                new ThreadInvioEOcr(l_gara,l_conOcr);
                return new ResParm(true,"Thread Invio e OCR  avviato");                
            } else {
                return new ResParm(false,"ATTENZIONE!! Thread Invio gara/foto o OCR in esecuzione separatamente!!!");
            }
        } 
        return new ResParm( false,"ATTENZIONE!! Thread Invio e OCR in esecuzione!!!");
    }
    
    public static boolean isThreadAttivo() {
        return threadCreaPuntiFoto;
    }

    /**
     * Raises threadInvioGaraWww when no race export runs, checking and setting it in one step so
     * two callers cannot both start an export; true when the caller may start it.
     */
    public static synchronized boolean prenotaThreadInvioGaraWww() {
        if (threadInvioGaraWww) return false;
        threadInvioGaraWww = true;
        return true;
    }
    public static boolean isThreadInvioEOCrAttivo() {
        return threadInvioEOcr;
    }      

    public long getNDownload() {
        return nDownload;
    }

    public void setNDownload(long nDownload) {
        this.nDownload = nDownload;
    }

    public java.sql.Date getDataDownload() {
        return dataDownload;
    }

    public void setDataDownload(java.sql.Date dataDownload) {
        this.dataDownload = dataDownload;
    }
    
    /**
     * Works on a new Gara built on the given settings rather than on this instance. The returned
     * status is the one from aggiornaStatistiche, with the total photo count and timing added to
     * its message.
     */
    public ResParm crontabJob(final ApplParmFull ap) {
        ResParm rp = new ResParm( true);
        StringBuffer msg = new StringBuffer ("\n################# Inizio crontab Giornaliera PG ("+DBAdapter.getNow().toString()+")\n#################");
        long t0 = System.currentTimeMillis();
        final Gara bean = new Gara(ap);
        rp = bean.aggiornaStatistiche();
        msg.append(rp.getMsg());
        long totFoto =new Foto(ap).getTotFoto();
        msg.append(" TOTALI FOTO PRESENTI: "+ap.getNf().format(totFoto) );
        msg.append("\n################# Fine crontab Giornaliera PG ("+DBAdapter.getNow().toString()+")\n#################");
        long tn = System.currentTimeMillis();
        // Integer division gives whole minutes: a run of 150000 ms reports 2 minutes.
        long duration = (tn - t0)/60000;
        msg.append("Durata aggiornamento: "+ duration+ " minuti.\n");
        rp.setMsg(msg.toString());
        return rp;
    }
    /* aggiorna il numero di download per gara
     */
    public ResParm aggiornaStatistiche() {
        ResParm rp = new ResParm(false);
        if (getApFull() != null) {
            Gara bean = new Gara(getApFull());
            // findRows maps the result columns onto Gara rows, so each row carries only id_gara
            // and the nDownload count of log entries for that race's photos.
            String s_Sql_Find = "select count(*) as nDownload , B.id_gara from LOG_FOTO AS A INNER JOIN FOTO AS B ON A.id_foto=B.id_foto GROUP BY B.id_gara;";
            try {
                PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find);
                long totDownload=0,totGareNonTrovate=0;
                final Vectumerator<Gara> vec = findRows(stmt);
                while(vec.hasMoreElements()){
                    Gara row = vec.nextElement();
                    // The same bean is reloaded for each row. The id check after the lookup
                    // decides whether the race exists locally; races that do not exist are only
                    // counted, not created.
                    bean.findByPrimaryKey(row.getId_gara());
                    if( bean.getId_gara() > 0){
                        bean.setNDownload(row.getNDownload());
                        // Every updated race gets today as dataDownload, so that date shows when
                        // the count was last refreshed.
                        bean.setDataDownload(getToday());
                        bean.save();
                        totDownload += row.getNDownload();
                    }else{
                        totGareNonTrovate++;
                    }
                }
                rp.setMsg("Aggiornati "+vec.getTotNumberOfRecords()+ " records. Tot. download: "+totDownload+ " gare non trovate nei log: "+totGareNonTrovate);
                } catch (final SQLException e) {
                removeCPConnection();
                handleDebug(e);
                rp.setStatus(false);
                rp.setMsg(e);
            }
        } else {
            rp.setMsg("ERRORE!! AP null");
        }
        return rp;
    }

    public boolean isImportFileExist() {
        return isFileExist(getImpCsvFileName());
    }

    public String getImpCsvFileName() {
        // Built from the document base and the race id; race 42 gives docBase + "csv/42.csv".
        return getDocBase() + "csv/" + getId_gara() + ".csv";
    }

    /**
     * Reads a CSV whose first line is a header, and matches each photo name to a photo of this
     * race. Found photos get their bib numbers synced through Foto.syncAggiornaPettoraleInviato;
     * missing ones are only counted. Any exception stops the import, but rows already processed
     * stay synced and the message reports how far it got. Progress goes to the status message
     * under TAG_THREAD_MSG, which is removed at the end.
     */
    public ResParm indexFotoPisa(final String l_fileName, final String TAG_THREAD_MSG) {
        boolean debug = false;
        ResParm rp = new ResParm();
        int se1 = 10;
        int se2 = 100;
        String currentLine;
        int i = 0;
        int nrighe =0;
        int fotoTrovate = 0, fotoNonTrovate = 0;
        if(debug) System.out.println("indexFotoPisa: start: filename; "+l_fileName);

        // An unsaved race has no photos to match, so the import stops before opening the file.
        if (getId_gara() == 0) {
            rp.setMsg("Indicizzazione foto: Bean gara non caricato");
            rp.setStatus(false);
            handleDebug("Indicizzazione foto: Bean gara non caricato", 2);
            return rp;
        }

        BufferedReader reader = null;
        Foto foto = new Foto(getApFull());
        try {
            reader = new BufferedReader(new FileReader(l_fileName));
            if (reader != null) {
                currentLine = reader.readLine();    // salta la riga di intestazione
                while (((currentLine = reader.readLine()) != null)) {
                    nrighe++;
                    if(debug) System.out.println("indexFotoPisa: currentline: "+ currentLine);
                    // Only the first comma splits the line, so a quoted list stays together:
                    // IMG_1.jpg,"12,34" gives name IMG_1.jpg and bibs "12,34" once the quotes are
                    // removed. A line without a comma makes substring throw, which ends the import
                    // through the catch.
                    int  firstComma = currentLine.indexOf(",");
                    String nomeFoto = currentLine.substring(0, firstComma);
                    String pettorali = currentLine.substring(firstComma + 1);
                    if(debug) System.out.println("indexFotoPisa: pettorali "+nomeFoto+"  - "+ pettorali);
                    foto.findByFilenameGara(nomeFoto, getId_gara());
                    // State 1 means findByFilenameGara loaded a stored photo of this race.
                    if (foto.getDBState() == 1) {
                        fotoTrovate++;
                        pettorali =pettorali.replace("\"", "");    // remove double quotes on pettorali
                        if(debug) System.out.println("indexFotoPisa: pettorali con replace" + nomeFoto + " - " + pettorali);
                        Foto.syncAggiornaPettoraleInviato(foto, 0, 0, pettorali, 2);  // sincronizza DB
                    } else {
                        fotoNonTrovate++;
                    }
                    StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG, "Index csv: n. riga:" + nrighe + " foto trovate:" + fotoTrovate + " NON trovate:" + fotoNonTrovate);
                    i++;
                    if ((se1 > 0) && (i % se1 == 0)) {
                    }
                     if ((se2 > 0) && (i % se2 == 0)) {
                     }
                } // end while
            }   // end if reader!=null
        } catch (Exception e) {
            rp.setStatus(false);
            rp.appendMsg("-------------------\nECCEZIONE !!!\n");
            rp.appendMsg(e.getMessage());
            rp.appendMsg(" \n Numero righe importate: " + nrighe);
            rp.appendMsg(" \nFoto Trovate: " + fotoTrovate + " foto Non trovate: "+fotoNonTrovate);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (rp.getStatus()) {
            rp.setMsg(" Numero righe importate: " + nrighe +" \nFoto Trovate: " + fotoTrovate + " foto Non trovate: "+fotoNonTrovate);
        }
        // The final counts are written and then the tagged message is deleted, so it does not stay
        // on screen.
        StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG, "Index csv: Numero righe importate: " + nrighe +" Foto Trovate: " + fotoTrovate + " foto Non trovate: "+fotoNonTrovate);
        StatusMsg.deleteMsgByTag(getApFull(),TAG_THREAD_MSG);
        return rp;
    }
    public String getPathImg(){
        return "_img/_gara/";
    }
    
    /* Export gara in remoto (www); lancia anche export punti foto ed export foto
    */
    public ResParm exportGaraDa3PianoAWWW( final boolean soloFoto){
        ResParm rp = new ResParm(true);
        final String TAG_THREAD_MSG = "Export gara su www";
        
        if( getId_gara()!=0){
            try{
                System.out.println("Export gara su www  2");
                final ApplParmFull apRemoto = getApRemoto();
                Gara garaWww = new Gara(apRemoto);
                // codGara is 0 on a race never exported, so the lookup finds nothing and the
                // creation branch below runs.
                garaWww.findByPrimaryKey(getCodGara());    
                System.out.println("Export gara su www  3");
                // url del servizio remoto che riceve i file
                final String urlServletRicevente = getApFull().getParm("RECEIVE_FILE_SERVLET").getTesto();
                if(garaWww.getId_gara() == 0){  // se non esiste crea la gara con i parametri indicati sulla gara di partenza
                    System.out.println("Export gara su www  4");
                    StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG,  "...creo la gara su www piano");
                    // The clone keeps this race's field values, but its state and id are reset so
                    // that saving inserts a new row.
                    garaWww = (Gara) clone();
                    garaWww.setDBState(0);
                    garaWww.setId_gara(0);
                    // Swapping in the remote settings makes the save go to the remote database
                    // instead of the local one.
                    garaWww.setApFull(apRemoto);    // SURROGATA l'ap con quella remota
                    rp = garaWww.save();
                    System.out.println("Export gara su www  5");
                    if( rp.getStatus()){
                        System.out.println("Export gara su www  6");
                        // Storing the remote id locally lets the next export find the remote race
                        // at the lookup above instead of creating another copy.
                        setCodGara( garaWww.getId_gara());
                        rp = save();
                        System.out.println("Export gara su www  7 "+rp.getMsg());
                        System.out.println("Export gara su www  8");
                    }
                } else {
                    System.out.println("Export gara su www  pre9 gara esistente");
                }
                System.out.println("Export gara su www  9");
                if( rp.getStatus()){
                    System.out.println("Export gara su www  10");
                    StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG,  "....trasferisco immagine gara");
                    // The remote image timestamp is updated only when it differs from the local
                    // one, saving a write on repeated exports.
                    if( !garaWww.getImgTmst().equals(getImgTmst())){
                        garaWww.setImgTmst( getImgTmst());
                        garaWww.save();
                    }
                    System.out.println("Export gara su www  11");
                    final UploadFile uf = new UploadFile();
                    String percorsoLocale =  getDocBase()+"img/gare/";
                    File logoGara = new File(getImgLogoGaraFileName());
                    String percorsoRemoto = garaWww.getDocBase() + getPathImg();
                    // The remote file name comes from the remote race's image 1 name, so it
                    // follows that race's id.
                    String fileRemoto = garaWww.getImgFileName(1);
                    System.out.println("Export gara su www  12");
                    if( logoGara.exists() ){
                        System.out.println("Export gara su www  13");
                        System.out.println( "trasferisco tramite "+urlServletRicevente+" il logo gara "+getImgLogoGaraFileName()+" su "+percorsoRemoto+ " "+ fileRemoto);
                        rp = uf.transferFile( urlServletRicevente,logoGara,percorsoRemoto,fileRemoto,false);   // transfer automatico del file 
                        if(!rp.getStatus()){
                                StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG,  "Attenzione!! trasferimento logo fallito! ");
                                System.out.println( "Export gara su wwwAttenzione!! trasferimento logo fallito! "+rp.getMsg());
                                // A failed logo transfer is reported but the status is reset to
                                // true, so photo points and photos are still exported.
                                rp.setStatus(true);    // per non interrompere
                        }
                    }
                }
                if( rp.getStatus()){
                }
                // punti foto
                if( rp.getStatus()){
                    System.out.println("Export gara su www  14 trasf punti foto");
                    Vectumerator<PuntoFoto> vecPf = getPuntiFoto(0, 0);
                    while(vecPf.hasMoreElements()){
                        PuntoFoto row = vecPf.nextElement();        // row punto foto
                        // A photo point that already holds a remote id was sent by an earlier
                        // export and is skipped, so reruns send only new points.
                        if( row.getId_puntoFotoExport() > 0){       // se ha già il codice di trasferimento salta
                            continue;
                        }
                        StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG,  "...  trasferisco punto foto "+row.getGara().getDescrizione()+ " "+row.getDescrizione()+" ....");
                        // The remote copy is a clone reset to a new row in the remote race; the
                        // local row keeps its own id.
                        PuntoFoto puntoFotoR = (PuntoFoto) row.clone();     // punto foto remoto
                        puntoFotoR.setDBState(0);
                        puntoFotoR.setId_gara( garaWww.getId_gara());
                        puntoFotoR.setId_puntoFoto(0);
                        puntoFotoR.setApFull(apRemoto);
                        // rp holds the result of the last photo point saved in this loop, and that
                        // result decides whether photo sending starts below.
                        rp = puntoFotoR.save();
                        if( rp.getStatus()){
                            // Saving the remote id on the local row marks the point as exported
                            // for later runs.
                            row.setId_puntoFotoExport(puntoFotoR.getId_puntoFoto());
                            row.save();
                        }                        
                    }
                }
                // alla fine le foto
                if( rp.getStatus()){ 
                    System.out.println("Export gara su www  15 startInvioFotoDa3PianoAWwwMT");
                    Foto foto = new Foto(getApFull());
                    // Photo sending is handed to Foto, which runs it in its own threads; this
                    // method does not wait for it to finish.
                    foto.startInvioFotoDa3PianoAWwwMT(getId_gara(),soloFoto);
                }
            } catch (final Exception e) {
                System.out.println("Export gara su www  ex");
                e.printStackTrace();
                rp.setException(e);
            }
        }else{
            rp.setStatus(false);
            rp.setMsg("ERRORE! id gara o codice gara 3 piano non impostato. Contatta luca!!!");
        }
        // chiusura / update msg
        StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG,  "Export DB gara su 3piano concluso!");
        System.out.println("OCR #######**** FINE THREAD Export gara su www ######"+  String.valueOf(DBAdapter.getNow()));
        StatusMsg.deleteMsgByTag( getApFull(),TAG_THREAD_MSG);
        return rp;
    }
    /* usa il vecchio file del logo gara se presente, altrimenti l'immagine 1
    */
    public String getImgLogoGaraFileName(){ 
        String oldLogogara = getDocBase()+"img/gare/"+getId_gara()+"_logoGara.jpg";
        if(new File(oldLogogara).exists()){return oldLogogara;}
        else { return getDocBase()+getPathImg()+ getImgFileName(1);}
    }
    /**
     * Follows the same choice as getImgLogoGaraFileName, but returns only the file name without
     * the folder.
     */
    public String getImgLogoGaraName(){ 
        String oldLogogara = getDocBase()+"img/gare/"+getId_gara()+"_logoGara.jpg";
        if(new File(oldLogogara).exists()){return getId_gara()+"_logoGara.jpg";}
        else { return getImgFileName(1);}
    }    

    public String getTestoColore() {
        return testoColore==null ? "" :testoColore.trim();
    }

    public void setTestoColore(String testoColore) {
        this.testoColore = testoColore;
    }

    public long getTestoSize() {
        return testoSize;
    }

    public void setTestoSize(long testoSize) {
        this.testoSize = testoSize;
    }

    public String getTestoO() {
        return testoO == null ? "" :testoO.trim();
    }

    public void setTestoO(final String testO) {
        this.testoO = testO;
    }
    
    public String getTestoV() {
        return testoV == null ? "" :testoV.trim();
    }

    public void setTestoV(String testoV) {
        this.testoV = testoV;
    }    

    public String getTestoFont() {
        return testoFont == null ? "" :testoFont.trim();
    }

    public void setTestoFont(String testoFont) {
        this.testoFont = testoFont;
    }

    public long getCodGara() {
        return codGara;
    }

    public void setCodGara(long codGara) {
        this.codGara = codGara;
    }

    public static final String getTipoIndex(final long l_flgTipoIndex) {
        // The long is cast to int for the switch; values other than the two constants give an
        // empty string.
        switch ((int) l_flgTipoIndex) {
            case (int) TIPO_INDEX_NO:
                return "NO";
            case (int) TIPO_INDEX_MANOLA:
                return "Pettorali (giulia)";
            default:
                return "";
        }
    }

    public long getFlgTipoIndex() {
        return flgTipoIndex;
    }

    public void setFlgTipoIndex(long flgTipoIndex) {
        this.flgTipoIndex = flgTipoIndex;
    }

    public String getTipoIndex(){
        return getTipoIndex(getFlgTipoIndex());
    }

    @Override
    protected void initFields() {
        super.initFields();
        setTestoColore("#fbfe07");
        setTestoSize(56);
        setTestoFont("/home/utente/Documenti/sites/rus/admin/_V4/_font/timesbd.ttf");
    }
    
    /**
     * Scans the race's photo folder in the background and turns each subfolder into a photo point,
     * optionally indexing it. The constructor starts the thread itself.
     */
    class ThreadCreaPuntiFoto extends Thread {

        private boolean indicizza = false;
        private Gara gara;
        private long id_users;

        public ThreadCreaPuntiFoto( final Gara gara,final boolean indicizza,final long id_users) {
            // Checking and raising the flag under the Gara.class lock means only one scan can
            // start. When one is already running, this object is built but never started and its
            // fields stay unset.
            synchronized (Gara.class) {
            if(!Gara.isThreadAttivo()){
                Gara.threadCreaPuntiFoto = true;
                this.gara = gara;
                this.indicizza = indicizza;
                this.id_users = id_users;
                start();
            }
            }
        }

        @Override
        public void run() {
            final Timestamp start = new Timestamp(Calendar.getInstance().getTimeInMillis());
            System.out.println("##############\nCREA PUNTI FOTO\nSTART: "+ start.toString());         
            ResParm rp = new ResParm(true);

            final ApplParmFull ap = gara.getApFull();
            threadCreaPuntiFotoMsg ="Attenzione! Thread CREA PUNTI FOTO in esecuzione!!! Aggiornamento articoli attuali  ";
            // The scanned folder is the photo base path followed by the race's pathBase, for
            // example base + "Y/42/".
            String dirBase = gara.getPathBaseFoto() + gara.getPathBase();
            if( new File(dirBase).exists() ){
                File dir = new File(dirBase);
                File[] puntiFotos = dir.listFiles();
                File thePuntoFotoDir = null;
                String path;
                try {
                    for (int j = 0; j < puntiFotos.length; j++) {
                      thePuntoFotoDir = puntiFotos[j];
                      String theDir = thePuntoFotoDir.getAbsolutePath();
                      if(new File( theDir ).isDirectory()){
                          // The photo point's path is the subfolder path with the base prefix cut
                          // off, so base + "Y/42/arrivo" gives "arrivo".
                          path = theDir.substring(dirBase.length());
                            final PuntoFoto pf = new PuntoFoto(ap);
                            pf.findByGaraPath(gara.getId_gara(), path);
                            // Only folders without a stored photo point are created, so running
                            // the scan again does not duplicate points.
                            if(pf.getDBState() == 0){
                                threadCreaPuntiFotoMsg ="Creazione punto foto "+path;
                                pf.setId_gara(gara.getId_gara());
                                pf.setPathRelativoFoto(path);
                                // The description is the relative path with its slashes removed.
                                pf.setDescrizionePuntoFoto( path.replace("/",""));
                                rp = pf.save();
                                // Indexing runs only when it was requested and the new photo point
                                // was saved.
                                if(rp.getStatus() && indicizza){
                                    threadCreaPuntiFotoMsg ="Indicizzazione punto foto "+path;
                                    pf.indexFoto(id_users);
                                }
                            }
                      }
                    }
                  threadCreaPuntiFotoMsg ="Creazione punto foto gara "+gara.getDescrizione() + " ok!";
                  // Keeps the success message readable for 8 seconds before it is cleared.
                  sleep(8000);
                  threadCreaPuntiFotoMsg ="";
                } catch (final Exception e) {
                    handleDebug(e);
                    threadCreaPuntiFotoMsg ="Errore! CREA PUNTO FOTO"+(thePuntoFotoDir == null ? "" : thePuntoFotoDir.getName()) + "<br>" + e.getMessage();
                }
            } else {
                    threadCreaPuntiFotoMsg ="Errore! Percorso base errato: "+dirBase;
            }

            final Timestamp stop = new Timestamp(Calendar.getInstance().getTimeInMillis());
            System.out.println("STOP: "+ stop.toString());
            SimpleDateFormat dfMS = new SimpleDateFormat("HH:mm:ss ");
            System.out.println("DURATA: "+ dfMS.format(new Time(stop.getTime()-start.getTime()-3600000) )+ "Risultato import:\n" + rp.getMsg() +"\n\nIMPORT CREA PUNTI FOTO concluso\n****************" );
            // Reached after the success path, the error paths and a missing folder alike, so a new
            // scan can start afterwards.
            threadCreaPuntiFoto=false;
        }       
    }
    
     /**
      * Runs a whole send cycle in order: start the race export, run OCR on each photo point one at
      * a time, wait for every export and photo send to end, then export again so the OCR results
      * are sent too. As an inner class, its calls to getApFull and exportGaraDa3PianoAWWW act on
      * the Gara that startInvioEOcr was called on.
      */
     class ThreadInvioEOcr extends Thread {
        private boolean conOcr;
        private Gara gara;
        
        public ThreadInvioEOcr( final Gara gara,final boolean conOcr) {
            if(!Gara.isThreadInvioEOCrAttivo()){
                Gara.threadInvioEOcr = true;
                this.gara = gara;
                this.conOcr = conOcr;
                start();
            } 
        }        
        @Override
        public void run() {
            boolean debug = false;
            String TAG_THREAD_MSG="INVIO FOTO GARA" ;
            if(conOcr){
              TAG_THREAD_MSG="INVIO FOTO GARA + OCR" ;
            }
            ResParm rp = new ResParm(true);
            Timer timer = new Timer();
            timer.start();
            gara.getApFull();
            StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG,  "Avvio thread creazione gara e invio foto.");
            // The export runs in its own thread. threadInvioGaraWww is raised before it starts and
            // cleared when the export returns.
            if (Gara.prenotaThreadInvioGaraWww()) {  // se threadInvioGaraWww non già in esecuzione
                if(debug) System.out.println(TAG_THREAD_MSG+" ####### AVVIO THREAD exportGaraDa3PianoAWWW ######"+  String.valueOf(DBAdapter.getNow()));
                new Thread(){
                    @Override
                    public void run(){
                        // exportGaraDa3PianoAWWW catches its own exceptions, so this line is
                        // reached and the flag is cleared after every export.
                        exportGaraDa3PianoAWWW(false);
                        Gara.threadInvioGaraWww =false;
                    }
                }.start();
                StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG, "Thread export gara su WWW avviato!");
            }
            else { 
                try{
                    StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG, "ATTENZIONE! Thread export gara su WWW gia' in esecuzione!");
                    sleep(10000);
                }
                catch(Exception e){ e.printStackTrace();}
            }
            // lettura e OCR dei punti foto
            final Vectumerator<PuntoFoto> vec = gara.getPuntiFoto(0,0);
            while( vec.hasMoreElements()){
                final PuntoFoto pf = vec.nextElement();
                if(debug) System.out.println(TAG_THREAD_MSG+" ####### AVVIO THREAD startOcrThread PUNTO FOTO "+pf.getDescrizionePuntoFoto()+"  ######"+  String.valueOf(DBAdapter.getNow()));
                // Only one photo point's OCR runs at a time: the loop below polls every 10 seconds
                // until that point's OCR thread ends.
                rp = pf.startOcrThread();
                StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG,  "Avvio thread ocr puntofoto "+pf.getDescrizionePuntoFoto()+ " "+rp.getStatus());
                while( PuntoFoto.isThreadOcrAttivo(pf.getId_puntoFoto()) ){ // attesa della fine del thread
                    try { sleep(10000); } catch( final Exception e){ e.printStackTrace();}
                }                       
            } // end while
            if(debug) System.out.println(TAG_THREAD_MSG+" ####### FINE CICLO  THREAD startOcrThread PUNTO FOTO   ######"+  String.valueOf(DBAdapter.getNow()));
            int attesa = 0;
           // attende la fine degli invii in corso, poi nuovo lancio dell'export per inviare i nuovi dati dell'OCR
            while( threadInvioGaraWww || Foto.threadInvioFotoWww)   {   // se è in esecuzione uno o l'altro
                try {
                        StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG,  "Attesa conclusione primo invio gara "+attesa+ " sec");
                        if(debug) System.out.println(TAG_THREAD_MSG+" ####### Attesa conclusione THREAD threadInvioGaraWww e threadInvioFotoWww INIZIALE ######"+  String.valueOf(DBAdapter.getNow()));
                        sleep(10000); 
                    } catch( final Exception e){ e.printStackTrace();}
                attesa += 10;
            }
            if(debug) System.out.println(TAG_THREAD_MSG+" ####### FINE THREAD threadInvioGaraWww INIZIALE ######"+  String.valueOf(DBAdapter.getNow()));
            StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG,  "Avvio nuovo thread invio foto con le indicizzazioni");
            // The second export sends the bib data produced by OCR; exported photo points are
            // skipped by the export, so mostly photo data moves this time.
            if (Gara.prenotaThreadInvioGaraWww()) {  // se threadInvioGaraWww non già in esecuzione 
                if(debug) System.out.println(TAG_THREAD_MSG+" ####### NUOVO AVVIO THREAD exportGaraDa3PianoAWWW ######"+  String.valueOf(DBAdapter.getNow()));
                new Thread(){
                    @Override
                    public void run(){
                        exportGaraDa3PianoAWWW(false);
                        Gara.threadInvioGaraWww =false;
                    }
                }.start();
                StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG, "Secondo Thread export gara su WWW avviato!");
            }
            else { 
                try{
                    StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG, "ATTENZIONE! Thread export gara su WWW gia' in esecuzione!");
                    sleep(10000);
                }
                catch(Exception e){ e.printStackTrace();}
            }                

            if(debug) System.out.println(TAG_THREAD_MSG+" ####### FINE DI TUTTO PROBABILE THREAD exportGaraDa3PianoAWWW IN ESECUZIONE !!!! ######"+  String.valueOf(DBAdapter.getNow()));
            timer.stop();
            StatusMsg.updateMsgByTag( getApFull(), TAG_THREAD_MSG,  "FINE: DURATA: "+timer.getDurata() );
            // Leaves the final duration message visible for 15 seconds before deleting it and
            // clearing the flag.
            try{ sleep(15000);} catch(Exception e){};
            StatusMsg.deleteMsgByTag( getApFull(), TAG_THREAD_MSG);
            threadInvioEOcr = false;
        } // end run 
    }   // end thread

    public long getFlgFree() {
        return flgFree;
    }

    public void setFlgFree(long flgFree) {
        this.flgFree = flgFree;
    }

    /**
     * Rewrites the file from scratch with a header line, then one line per photo of this race that
     * has bib numbers, with fields split by semicolons. On an exception the file is closed and the
     * status is false, and the lines written so far remain in the file.
     */
    public ResParm exportFileIdx( final String fileName) {
        int numRec  = 0;
        String sep = ";";
        new File( fileName).delete();
        FileWr outFile = new FileWr(fileName, false);
        String lineSeparator = System.getProperty("line.separator");
        if (lineSeparator.equals("\n")) {}
        // inizializza il resParam
        ResParm rp = new ResParm(false,"Errore in export: " + fileName+"<br>");
        try {
            // scrive intestazioni
            outFile.writeLine("filename"+sep+"md5"+sep+"pettorali");     
            FotoCR CR = new FotoCR(); 
            CR.setId_gara( getId_gara());
            CR.setFlgConPettorali( 1 );
            Vectumerator<Foto> vec = (new Foto(getApFull())).findByCR(CR, 0,0);
            StringBuilder temp = new StringBuilder();  
            while(vec.hasMoreElements()){ 
                Foto currentFoto = vec.nextElement();
                 temp.append( currentFoto.getFileName()).append( sep).append( currentFoto.getMd5()).append( sep).append(currentFoto.getPettorali());
                // write a line of text to the file
                outFile.writeLine( temp.toString());
                numRec++;
                // A new builder per photo keeps one photo's line from carrying over into the next.
                temp = new StringBuilder();   // azzera
            }
           // se va a buon fine
            outFile.closeFile();
            rp.setStatus(true);
            rp.setMsg("Generazione file export avvenuta con successo.<br> n. foto esportate: " + numRec);
        } catch (final Exception e) {
            handleDebug(e);
            try { outFile.closeFile(); } catch (final Exception ec) { handleDebug(ec); }
            rp.setException(e);
            rp.setStatus(false);
        }        
        return rp;
    }


    public String getFileNameExport() {
        return fileNameExport==null?"":fileNameExport.trim();
    }

    public void setFileNameExport(String fileNameExport) {
        this.fileNameExport = fileNameExport;
    }

    public boolean isFileExportOk() {
        return fileExportOk;
    }

    public void setFileExportOk(boolean fileExportOk) {
        this.fileExportOk = fileExportOk;
    }
 
}

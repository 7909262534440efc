/*
 * Models a registered customer row of the USERS table and adds photo download quotas, account
 * expiry, renewal and customer mail notices on top of the inherited registry user. Download paths
 * call the static addLogFoto methods, which log the download and then call incrementaFotoVisual to
 * raise the total and per-day counters and save the row. isScaduto, isFotoMaxRaggiunto and
 * isDaRinnovare read dataScadenza, nFotoMax and nFotoVisual and can trigger one-time limit mails,
 * which a conditional database update guards. rinnovaAnno moves the expiry forward and resets
 * those counters and mail flags. crontabJob, run by the scheduler, finds users whose expiry falls
 * a configured number of days ahead and mails each one, with static per-user maps suppressing
 * repeat sends within a short window.
 */
package it.quamezo.pg;

import it.quamezo.bank.paypal.PayPalReq;
import it.quamezo.bank.poste.PeReq;
import it.quamezo.bank.sella.SellaReq;
import it.quamezo.common.CrontabInterface;
import it.quamezo.common.Parm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.mail.MailMessage;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Timer;
import it.quamezo.util.Vectumerator;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Object mapping for table 'USERS'
 */
public class Users extends it.quamezo.anag.Users implements CrontabInterface {

    /**
     * anno,mese,giorno di scadenza
     */
    private java.sql.Date dataScadenza=null;
    
    /**
     * data dell'ultima fotoVisual effettuata
     */
    private java.sql.Date dataVisual;

    /**
     * numero fotografie sfogliate
     */
    private long nFotoVisual;
    
    /**
     * numero fotografie sfogliate oggi
     */
    private long nFotoVisualOggi;
    
    /**
     * numero limite di fotografie visualizzabili
     */
    private long nFotoMax;

    /**
     * 0 formato usuale; 1 formato COMPATTA
     */
    private long flgVisCompatta;

    // per uso crontab
    private long flgMailFotoScadenza;
    /**
     * 1 marks the user as limited to thumbnails; isDaRinnovare and isScadutoPerSito treat that as
     * needing renewal, and rinnovaAnno resets it to 0.
     */
    private long flgMiniature;
    /**
     * Set to 1 once the photo-limit mail has gone out; sendNoMorePictureMessageNumber sends only
     * while it is 0, and rinnovaAnno resets it.
     */
    private long flgMailFotoMax;

    // finestra anti-duplicato per l'invio delle mail (10 secondi)
    private static final long TTL_MILLIS = 10000L;
    /**
     * Static, so it is shared by every Users instance in the JVM; the key is built from the user
     * id and the value is the time the last renewal mail was claimed. Entries are overwritten,
     * never removed.
     */
    private static final ConcurrentHashMap<String, Long> rinnovoMailSent = new ConcurrentHashMap<>();
    /**
     * Same per-user timestamp map as above, used only by sendScadeABreveMailMessage.
     */
    private static final ConcurrentHashMap<String, Long> scadABreveMailSent = new ConcurrentHashMap<>();
    /**
     * Same per-user timestamp map, used only by sendCouponOmaggioMailSent's owner method
     * sendCouponOmaggioMailMessage.
     */
    private static final ConcurrentHashMap<String, Long> couponOmaggioMailSent = new ConcurrentHashMap<>();
    
    /**
     * Constructor of the object
     *
     */
    public Users(ApplParmFull newApplicationParms) {
        // Binds the bean to the application parameters and connection context that the ancestor
        // stores; getApFull and getParm later read from it.
        super(newApplicationParms);
    }

    public Users() {
        // Builds a bean without application parameters; it needs a context from the ancestor
        // before any database or mail call.
        super();
    }

    /**
     * nessun vincolo di cancellazione a cascata
     *
     * @return esito sempre positivo
     */
    @Override
    protected ResParm checkDeleteCascade() {

        // No dependent tables are checked, so deletion is always allowed from this class's side.
        ResParm rp=new ResParm(true);


        return rp;
    }

    /**
     * nessuna cancellazione a cascata
     */
    @Override
    protected void deleteCascade() {
    }
    
    /**
     * incrementa il numero di fotoVisual prelevate per data
     * se non uguale
     */
    public synchronized void incrementaFotoVisual() {
        
        // Only a loaded row (state 1) is counted and saved, so a new, unsaved bean never receives
        // downloads.
        if (this.getDBState()==1) {
            
            // incrementa sempre il totale
            setNFotoVisual(getNFotoVisual()+1);
            
            // compilo se vuoto o se data diversa
            if(getDataVisual()==null || getDateDiff(getDataVisual(),getToday())!=0) {
                // A new day restarts the daily count. For example, dataVisual yesterday with 7
                // downloads becomes today with 0 here and then 1 after the increment below; the
                // total keeps growing without a reset.
                setNFotoVisualOggi(0);
                setDataVisual(getToday());
            }
            // aggiorna anche totale visual oggi
            setNFotoVisualOggi(getNFotoVisualOggi()+1);
            
            // salva oggetto
            super.save();
            
        }
        
    }

    public java.sql.Date getDataScadenza() {
        return this.dataScadenza;
    }

    public void setDataScadenza(java.sql.Date dataScadenza) {
        this.dataScadenza=dataScadenza;
    }

    public long getNFotoMax() {
        return this.nFotoMax;
    }

    public void setNFotoMax(long fotoMax) {
        this.nFotoMax=fotoMax;
    }

    public long getNFotoVisual() {
        return this.nFotoVisual;
    }

    public void setNFotoVisual(long fotoVisual) {
        this.nFotoVisual=fotoVisual;
    }
    
    /**
     * verifica se il codice fiscale e' gia' in archivio
     *
     * @param l_codFisc
     *
     * @return Codice Fiscale duplicato(cioe' gia' in archivio)
     */

    public boolean isCodFiscDuplicated(final String l_codFisc) {

        // Looks up any row with the given fiscal code and reports whether a loaded one exists.
        String s_Sql_Find="select * from "+getTableBeanName()+"  AS A ";
        String s_Sql_Order="";
        String wc="";

        // preparo where clause
        wc=buildWc(wc, "A.codFisc=?");

        try {
            final PreparedStatement stmt=getConn().prepareStatement(
                    s_Sql_Find+wc+s_Sql_Order);
            // The value is bound as a parameter rather than concatenated into the SQL text.
            stmt.setString(1, l_codFisc);

            // Only the first match matters: one existing row is enough to call the code a
            // duplicate.
            final DBAdapter bean=(DBAdapter)getFirstRecord(stmt);
            if(bean!=null && bean.getDBState()==1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            handleDebug(e);
            // A failing query is reported as a duplicate, so a caller that rejects duplicates also
            // rejects the input when the check itself fails.
            return true;
        }

    }
    
    /**
     * Finds rows for some fields fulfillment
     * uso in anag
     *
     * @param CR criteria
     *
     * @return fullfilled rows
     */
    public Vectumerator findByCR(UsersCR CR, final int pageNumber,
            final int pageRows) {

        // Builds a WHERE clause from the criteria and binds its parameters in the same order the
        // placeholders were added, then returns the requested page.
        final String s_Sql_Find="select A.* from USERS  AS A";

        WcString wc=new WcString();
        // Logically deleted rows, those with an end-of-validity date, are always left out.
        wc.addWc("dataFineVld is null");

        // The ancestor may add further conditions from the criteria before the local filters
        // below.
        wc=managePolicyFind(CR, wc);

        // not in codice assegnati speciali
        if(!CR.isCode1())
            wc.addWc("A.id_users <>1");

        // First possible placeholder; its bind at the top of the try block must stay first.
        if(!CR.getFlgValido().isEmpty())
            wc.addWc("A.flgValido=?");

        // Free-text search: each space-separated word must appear in at least one of name,
        // surname, mail, fiscal code or login, and the words are ANDed.
        if(!CR.getSearchTxt().trim().isEmpty()) {
            // A user-typed asterisk becomes the SQL wildcard, so "ros*" matches like "%ros%%".
            String temp=CR.getSearchTxt().trim().replace("*", "%");
            StringTokenizer st=new StringTokenizer(temp, " ");
            StringBuffer txt=new StringBuffer("(");
            int countToken=0;
            while (st.hasMoreTokens()) {
                // Each word goes through prepareSqlString before it is placed into the literal,
                // because these words are concatenated rather than bound.
                String token = prepareSqlString(st.nextToken());
                countToken++;
                // Words after the first get one more leading wildcard. "ros mar" yields (... like
                // '%ros%' ...) and (... like '%%mar%' ...).
                if(countToken>1) {
                    token="%"+token;
                }
                txt.append("(A.nome like'%"+token+"%'"+
                        " or A.cognome like'%"+token+"%'"+
                        " or A.eMail like'%"+token+"%'"+
                        " or A.codFisc like'%"+token+"%'"+
                        " or A.login like'%"+token+"%'"+
                        ")"+ 
                        "");
                if(st.hasMoreTokens()) {
                    txt.append(" and ");
                }
            }
            txt.append(")");
            // The whole group is wrapped in parentheses so its ANDs stay together as one
            // condition.
            wc.addWc(txt.toString());
        }

        if(!CR.getEMail().isEmpty())
            wc.addWc("A.eMail like ?");
        
        // 0 selects users without the thumbnail flag, including NULL; 1 selects only flagged ones;
        // any other value adds no filter.
        if (CR.getFlgMiniature()==0L) {
            wc.addWc("(A.flgMiniature is null or A.flgMiniature=0)");
        } else if (CR.getFlgMiniature()==1L) {
            wc.addWc("A.flgMiniature=1");
        }
        
        // 0 solo non scaduti, 1 solo scaduti
        if (CR.getFlgScaduto()==0L) {
            // Not expired means both a current expiry date and downloads still within the maximum.
            // This placeholder and the one in the expired branch are both bound to today below.
            wc.addWc("A.dataScadenza>=?");
            wc.addWc("A.nFotoMax>=A.nFotoVisual");
        } else if (CR.getFlgScaduto()==1L) {
            // Expired is the complement: either the date has passed or the downloads exceed the
            // maximum.
            wc.addWc("(A.dataScadenza<? || A.nFotoMax<A.nFotoVisual)");
        }
        
        // 0 includes NULL; a positive value is matched exactly and inlined as a number; a negative
        // value adds no filter.
        if (CR.getFlgMl()==0L) {
            wc.addWc("(A.flgMl is null or A.flgMl=0)");
        } else if (CR.getFlgMl()>0L) {
            wc.addWc("A.flgMl ="+CR.getFlgMl());
        }
        
        try {
            final PreparedStatement stmt=getConn().prepareStatement(
                    s_Sql_Find+wc);
            // Counts placeholders as they are bound, so the indexes follow the order of the
            // conditions above: validity flag, then mail, then the date.
            int dataCount=0;
            if(!CR.getFlgValido().isEmpty()) {
                dataCount++;
                stmt.setString(dataCount, CR.getFlgValido());
            }
            if(!CR.getEMail().isEmpty()) {
                dataCount++;
                stmt.setString(dataCount, "%"+CR.getEMail()+"%");
            }
            // Both expiry branches above use exactly one date placeholder, so one bind covers
            // either.
            if(CR.getFlgScaduto()>=0L) {
                dataCount++;
                stmt.setDate(dataCount, getToday());
            }
                
            // findRows applies paging with pageNumber and pageRows.
            return findRows(stmt, pageNumber, pageRows);
            
        } catch (Exception e) {
            handleDebug(e);
            // Any failure yields the shared empty result instead of an exception.
            return AB_EMPTY_VECTUMERATOR;
        }

    }
    
    /**
     * cancella il diario delle foto prelevate dall'utente
     * @return 
     */
    public ResParm azzeraFotoPrelevate() {
        // Removes every download log row of this user. The id is a numeric value concatenated into
        // the statement.
        String s_Sql="delete from LOG_FOTO where id_users="
                +getId_users();
        return delete(s_Sql);
    }
    
    public java.sql.Date getDataVisual() {
        return this.dataVisual;
    }

    public void setDataVisual(java.sql.Date dataVisual) {
        this.dataVisual=dataVisual;
    }
    
    /**
     * restituisce il numero di fotoVisual prelevate oggi,
     * 0 se l'ultima visualizzazione e' di un altro giorno
     * @return
     */
    public long getNFotoVisualOggi() {

        // The stored daily count is only meaningful for the day in dataVisual; on any other day,
        // or with no date, the method reports 0 without changing the field.
        if(getDataVisual()!=null && getDateDiff(getDataVisual(),getToday())==0) {
            return this.nFotoVisualOggi;
        } else {
            return 0;
        }

    }

    public void setNFotoVisualOggi(long fotoVisualOggi) {
        this.nFotoVisualOggi=fotoVisualOggi;
    }

    /**
     * invia in email al cliente la conferma di registrazione includendo codice controllo se presente e username e password
     * 
     * @param l_password
     * @return 
     */
    public ResParm sendUserDataMailMessageCrypt(final String l_password) {

        // Starts as success; the mail result or an error replaces it.
        ResParm rp=new ResParm(true);
        try {
                        
            if(getDBState()==1) {

                MailMessage mf = null;
                // Reads the registration template through the ancestor's language-specific lookup,
                // with Italian as the language.
                String userMailMessage=getUserMailMessage("it");

                // When the user has a control code, "CC" is inserted before the last five
                // characters of the template path, so "reg.html" becomes "regCC.html". A path
                // shorter than five characters throws and ends in the catch block below.
                if(!getControlCode().isEmpty()) {
                    userMailMessage=userMailMessage.substring(0,userMailMessage.length()-5)
                            +"CC"+userMailMessage.substring(userMailMessage.length()-5,userMailMessage.length());
                }
                    
                mf = new MailMessage(getApFull(), userMailMessage);
                mf.setQuestionMark(false);
                                
                if(!getControlCode().isEmpty()) {
                    mf.setString("controlCode", getControlCode());
                }

                mf.setString("data", getDataFormat().format(new java.util.Date()));
                mf.setString("login", getLogin());
                // An empty password is shown masked, so a resend without the clear password still
                // fills the placeholder.
                if(l_password.isEmpty()) {
                    mf.setString("pwd", "******");
                } else {
                    mf.setString("pwd", l_password);
                }

                // The template receives registry fields as named placeholders. "gruppoSportivo" is
                // filled from the contact field and "motivo" from the note field.
                mf.setString("nome", getNome());
                mf.setString("cognome", getCognome());
                mf.setString("citta", getCitta());
                mf.setString("telefono", getTelefono());
                mf.setString("eMail", getEMail());
                mf.setString("indirizzo", getIndirizzo());
                mf.setString("numeroCivico", getNumeroCivico());
                mf.setString("codFisc",  getCodFisc());
                mf.setString("gruppoSportivo",  getContatto());
                mf.setString("motivo",  getNota());

                // The subject is the template's own subject plus a fixed suffix, and the address
                // is the user's stored mail.
                rp=mf.sendMailMessageSystem(getEMail(),  
                        mf.getMailSubject() + " Dati Registrazione ", true);


                
            } else {
                // An unloaded bean has no address to write to, so the method reports failure
                // without sending.
                rp.setStatus(false);
                rp.setMsg("Email non in archivio!");
            }

        } catch(Exception e) {
            handleDebug(e);
            rp.setStatus(false);
            rp.setMsg(e.getMessage());
        }

        return rp;

    }
    
    /**
     * invia in email al cliente la conferma di prossimo rinnovo
     *
     * @return
     */
    public ResParm sendRinnovoMailMessage(long nFoto,int anni) {
        
        // Sends the renewal confirmation for the given photo count and number of years, at most
        // once per user within the TTL window.
        ResParm rp=new ResParm(true);

        try {

            if (this.getDBState()==1) {

                // ===== ANTI-DUPLICATE: evita invio multiplo se chiamato 2 volte di fila =====
                final String key = "mail-rinnovo-" + getId_users();
                // The first read, outside the lock, returns early for the common duplicate case.
                // For example, a call 4000 ms after the last one is ignored, and one after 10000
                // ms goes through.
                final long now = System.currentTimeMillis();
                java.lang.Long lastSent = rinnovoMailSent.get(key);
                if (lastSent != null && (now - lastSent) < TTL_MILLIS) {
                    return new ResParm(true); // duplicato ignorato entro 10s
                }
                // marca subito prima di inviare
                synchronized (rinnovoMailSent) {
                    // Re-checked under the map's lock, because two threads can both pass the
                    // unlocked check. Only the thread that writes the timestamp goes on to send.
                    lastSent = rinnovoMailSent.get(key);
                    if (lastSent != null && (now - lastSent) < TTL_MILLIS) {
                        return new ResParm(true); // un altro thread ha appena inviato
                    }
                    // The timestamp is written before sending, so a send that fails still blocks a
                    // retry until the window has passed.
                    rinnovoMailSent.put(key, now);
                }
                // ============================================================================

                final String rinnovoMailMsg = getDocBase()+getParm(_PgAdapter.P_MAIL_MSG_RINNOVO).getTesto();

                // The template path is the document base plus the relative path kept in the
                // renewal parameter that initApplicationParms creates.
                final MailMessage mf = new MailMessage(getApFull(), rinnovoMailMsg);
                mf.setQuestionMark(false);
                mf.setString("data", getDataFormat().format(new java.util.Date()));
                mf.setString("nome", getNome());
                mf.setString("cognome", getCognome());
                
                String annifoto;
                // Singular or plural wording: anni 1 with 500 photos gives "1 anno e 500 foto",
                // and anni 2 gives "2 anni e 500 foto". The same text fills the template and the
                // subject.
                if(anni==1) {
                    annifoto=anni + " anno e "+nFoto+" foto";
                }else {
                    annifoto=anni + " anni e "+nFoto+" foto";
                }
                
                mf.setString("annifoto", annifoto);

                // Unlike the other mails, the subject here is a fixed text plus the years and
                // photos string.
                rp=mf.sendMailMessageSystem(getEMail(),  "Scatti Felici - Rinnovo " + annifoto, true);

            } else {
                rp.setStatus(false);
                rp.setMsg("Email non in archivio!");
            }

        } catch(Exception e) {
            handleDebug(e);
            rp.setStatus(false);
            rp.setMsg("ERRORE INVIO MAIL: "+e.getMessage());
        }

        return rp;

    }
    
    /**
     * Reads the registration template parameter without the document base prefix that the other
     * mail templates use.
     */
    protected String getUserMailMessage() {
        return getParm("MAIL_REG").getTesto();
    }
    
    /**
     * mail messaggio inviato a raggiungimento numero massimo di fotoVisual
     * @return 
     */
    protected String getNoMorePicNumberMailMessage() {
        // The full path is the document base plus the relative path stored in the parameter.
        return getDocBase()+getParm("MAIL_NO_MORE").getTesto();
    }
    
    @Override
    public boolean isUseControCodeAccess() {
        // Tells the ancestor that this user type uses control-code access.
        return true;
    }



    public long getFlgMailFotoMax() {
        return this.flgMailFotoMax;
    }

    public void setFlgMailFotoMax(long flgMailFotoMax) {
        this.flgMailFotoMax=flgMailFotoMax;
    }
    
    /**
     * invia in email al cliente la conferma di fine utenza per scadenza data
     * @return
     */
    public ResParm sendNoMorePictureMessageScad() {
        
        // Expiry notice: sent at most once per account period. The in-memory flag skips the work
        // cheaply, and the conditional update decides across threads and instances.
        ResParm rp=new ResParm(true);

        if(getFlgMailFotoScadenza()==0) {
        try {

            if (this.getDBState()==1) {

                // serve comunque un lock corretto in questa sezione critica. Mando comunque avanti
                // una update che modifica solo se a 0
                boolean lockOk=trySetFlgMailFotoScadenzaToYesIfNo();

                // Only the caller whose update set the flag from 0 or NULL to 1 sends. Others, or
                // a failed update, leave rp as success with no mail.
                if (lockOk) {

                    // The same "CC" insertion before the last five characters as in the
                    // registration mail applies when a control code is present.
                    String userMailMessage=getNoMorePicScadMailMessage();

                    if(!getControlCode().isEmpty()) {
                        userMailMessage=userMailMessage.substring(0,userMailMessage.length()-5)
                                +"CC"+userMailMessage.substring(userMailMessage.length()-5,userMailMessage.length());
                    }

                    MailMessage mf = new MailMessage(getApFull(), userMailMessage);
                    mf.setQuestionMark(false);
                    mf.setString("data", getDataFormat().format(new java.util.Date()));
                    mf.setString("nome", getNome());
                    mf.setString("cognome", getCognome());
                    // The flag is already 1 in the database before the send, so a failed send is
                    // not retried by later calls.
                    rp=mf.sendMailMessageSystem(getEMail(),  mf.getMailSubject() + " Account Scaduto ", true);
                    
                }

            } else {
                rp.setStatus(false);
                rp.setMsg("Email non in archivio");
            }

        } catch(Exception e) {
            handleDebug(e);
            rp.setStatus(false);
            rp.setMsg(e.getMessage());
        }
        }

        return rp;

    }

    public long getFlgMailFotoScadenza() {
        return this.flgMailFotoScadenza;
    }

    public void setFlgMailFotoScadenza(long flgMailFotoScadenza) {
        this.flgMailFotoScadenza=flgMailFotoScadenza;
    }

    /**
     * mail messaggio inviato a raggiungimento della scadenza account
     * @return 
     */
    protected String getNoMorePicScadMailMessage() {
        // The expiry template path is the document base plus the stored relative path.
        return getDocBase()+getParm("MAIL_NO_MORE_SCAD").getTesto();
    }

    public long getFlgMiniature() {
        return this.flgMiniature;
    }

    public void setFlgMiniature(long flgMiniature) {
        this.flgMiniature=flgMiniature;
    }

    
    /**
     * All tables define here their's used application parameters.<br>
     * Always call super.instantiateApplicationParms to grant the ancestor
     * parameters alive.<br>
     * In this way will be possible checking parameters existence
     * or initializing them when a database have
     * been created
     */
    @Override
    public void initApplicationParms(ApplParmFull ap) {
        // A null context skips all parameter setup.
        if(ap!=null) {
        
            // Ancestor and payment-module parameters are set up first, then this module's own
            // CLIENTE_PG parameters.
            super.initApplicationParms(ap);
            PeReq.initApplicationParms(ap);
            SellaReq.initApplicationParms(ap);
            PayPalReq.initApplicationParms(ap);
            
            String l_tipoParm="";
            
            // One Parm bean is reused for every code: each block loads by code, rewrites its
            // metadata and saves it again.
            Parm bean=new Parm(ap);

            l_tipoParm="CLIENTE_PG";

            // Admin flag, type, code, description, value type and note are always overwritten. The
            // value itself is kept when present and a default is written only when the text is
            // empty.
            bean.findByCodice(_PgAdapter.P_PATHFOTO);
            bean.setFlgAdmin(1L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice(_PgAdapter.P_PATHFOTO);
            bean.setDescrizione("PATHFOTO");
            bean.setFlgTipo(0L);
            // Text parameters get their default only when empty, so a value changed by an
            // administrator survives reinitialisation.
            if(bean.getTesto().isEmpty()) {
                bean.setTesto("/home/sites/scattifelici/RUS/");
            }
            bean.setNota("Percorso ASSOLUTO dove risiedono tutte le foto sorgenti."
                    + "<BR>Produzione: /home/sites/scattifelici/RUS/"
                    + "<br>Test: /Users/devuser/Documents/webapps/rus/mypics2/RUS/");
            
            bean.save();

            bean.findByCodice(_PgAdapter.P_PATHFOTO_RIDOTTE);
            bean.setFlgAdmin(1L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice(_PgAdapter.P_PATHFOTO_RIDOTTE);
            bean.setDescrizione("PATHFOTO_RIDOTTE");
            bean.setFlgTipo(0L);
            if(bean.getTesto().isEmpty()) {
                bean.setTesto("/mnt/foto/catalog/");
            }
            bean.setNota("Percorso ASSOLUTO dove risiedono tutte le foto RIDOTTE."
                    + "<BR>Produzione RUS MINT CASA E UFFICIO: /mnt/foto/catalog/"
                    + "<br>");
            bean.save();

            bean.findByCodice(_PgAdapter.P_MAX_CONCURRENT_THREAD);
            bean.setTipoParm(l_tipoParm);
            bean.setFlgAdmin(0L);
            bean.setCodice(_PgAdapter.P_MAX_CONCURRENT_THREAD);
            bean.setDescrizione("MAX_CONCURRENT_THREAD");
            bean.setFlgTipo(1L);
            // Numeric parameters are reset to 10 whenever they are 1 or less, so a stored 1 cannot
            // be kept.
            if(bean.getNumero()<=1) {
                bean.setNumero(10);
            }
            bean.setNota("Numero thread concorrenti utilizzato per la riduzione foto"
                    + "<br>In locale 10 sembra il valore ottimale"
                );
            bean.save();

            bean.findByCodice(_PgAdapter.P_MAX_CONCURRENT_UPLOAD_THREAD);
            bean.setFlgAdmin(0L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice(_PgAdapter.P_MAX_CONCURRENT_UPLOAD_THREAD);
            bean.setDescrizione("MAX_CONCURRENT_UPLOAD_THREAD");
            bean.setFlgTipo(1L);
            if(bean.getNumero()<=1) {
                bean.setNumero(10);
            }
            bean.setNota("Numero thread concorrenti utilizzato per L'UPLOAD via http o ftp");
            bean.save();

            bean.findByCodice(_PgAdapter.P_MAIL_MSG_RINNOVO);
            bean.setFlgAdmin(1L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice(_PgAdapter.P_MAIL_MSG_RINNOVO);
            bean.setDescrizione("MAIL_MSG_RINNOVO");
            bean.setFlgTipo(0L);
            if(bean.getTesto().isEmpty()) {
                bean.setTesto("mailMessage/rinnovoMsg.html");
            }
            bean.setNota("Percorso RELATIVO messaggio rinnovo");
            bean.save();

            bean.findByCodice(_PgAdapter.P_MAIL_MSG_COUPON_OMAGGIO);
            bean.setFlgAdmin(1L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice(_PgAdapter.P_MAIL_MSG_COUPON_OMAGGIO);
            bean.setDescrizione("MAIL_MSG_COUPON_OMAGGIO");
            bean.setFlgTipo(0L);
            if(bean.getTesto().isEmpty()) {
                bean.setTesto("mailMessage/couponOmaggioMsg.html");
            }
            bean.setNota("Percorso RELATIVO messaggio COUPON OMAGGIO");
            bean.save();

            bean.findByCodice(_PgAdapter.P_OCR_COMANDO_SHELL_PRODUZIONE);
            bean.setFlgAdmin(1L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice(_PgAdapter.P_OCR_COMANDO_SHELL_PRODUZIONE);
            bean.setDescrizione("OCR_COMANDO_SHELL_PRODUZIONE");
            bean.setFlgTipo(0L);
            if(bean.getTesto().isEmpty()) {
                bean.setTesto("/home/devuser/Documenti/sites/bin/indicizzaR.sh");
            }
            bean.setNota("/home/devuser/Documenti/sites/bin/indicizzaR.sh<BR>/home/sites/bin/indicizzaR.sh");
            bean.save();
            
            bean.findByCodice(_PgAdapter.P_OCR_COMANDO_SHELL_TEST);
            bean.setFlgAdmin(1L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice(_PgAdapter.P_OCR_COMANDO_SHELL_TEST);
            bean.setDescrizione("OCR_COMANDO_SHELL_TEST");
            bean.setFlgTipo(0L);
            if(bean.getTesto().isEmpty()) {
                bean.setTesto("/Users/devuser/Documents/_work/PG/bin/test.sh");
            }
            bean.setNota("/Users/devuser/Documents/_work/PG/bin/test.sh<br>/Users/devuser/Documents/_work/PG/bin/test.sh");
            bean.save();
            
            bean.findByCodice(_PgAdapter.P_OCR_LINEE_FILE_PRODUZIONE);
            bean.setFlgAdmin(1L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice(_PgAdapter.P_OCR_LINEE_FILE_PRODUZIONE);
            bean.setDescrizione("OCR_LINEE_FILE_PRODUZIONE");
            bean.setFlgTipo(0L);
            if(bean.getTesto().isEmpty()) {
                bean.setTesto("/home/devuser/Documenti/sites/bin/tmp/");
            }
            bean.setNota("/home/devuser/Documenti/sites/bin/tmp/<br>/home/sites/bin/tmp/");
            bean.save();
            
            bean.findByCodice(_PgAdapter.P_OCR_LINEE_FILE_TEST);
            bean.setFlgAdmin(1L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice(_PgAdapter.P_OCR_LINEE_FILE_TEST);
            bean.setDescrizione("OCR_LINEE_FILE_TEST");
            bean.setFlgTipo(0L);
            if(bean.getTesto().isEmpty()) {
                bean.setTesto("/Users/devuser/Documents/_work/PG/bin/tmp/");
            }
            bean.setNota("/Users/devuser/Documents/_work/PG/bin/tmp/<br>/Users/devuser/Documents/_work/PG/bin/tmp/");
            bean.save();
            
            // This parameter gets no default value; isDaRinnovare and crontabJob read it as the
            // number of days before expiry.
            bean.findByCodice("NUM_GG_PRIMA_DELLA_SCADENZA_RINNOVO");
            bean.setFlgAdmin(1L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice("NUM_GG_PRIMA_DELLA_SCADENZA_RINNOVO");
            bean.setDescrizione("NUM_GG_PRIMA_DELLA_SCADENZA_RINNOVO");
            bean.setFlgTipo(1L);
            bean.setNota("Numero di giorni prima da cui è possibile rinnovare l'abbonamento");
            bean.save();
            
            bean.findByCodice(_PgAdapter.P_MAIL_MSG_STA_PER_SCADERE);
            bean.setFlgAdmin(1L);
            bean.setTipoParm(l_tipoParm);
            bean.setCodice(_PgAdapter.P_MAIL_MSG_STA_PER_SCADERE);
            bean.setDescrizione("MAIL_MSG_STA_PER_SCADERE");
            bean.setFlgTipo(0L);
            if(bean.getTesto().isEmpty()) {
                bean.setTesto("mailMessage/perscadereMsg.html");
            }
            bean.setNota("Percorso RELATIVO messaggio sta per scadere");
            bean.save();

        }
    }

    public boolean isScaduto() {
        // Defaults to sending the expiry mail when the account turns out to be expired.
        return isScaduto(true);
    }
    
    public boolean isFotoMaxRaggiunto() {
        return isFotoMaxRaggiunto(true);
    }

    public boolean isFotoMaxRaggiunto(boolean inviaMail) {
            
        // A bean without an id is treated as over its limit, which blocks downloads for an unknown
        // user.
        if(getId_users()==0) {
            return true;
        }
        
        // An nFotoMax of 0 or less means no limit. Reaching the limit also triggers the one-time
        // limit mail, when inviaMail is true.
        if(getNFotoMax()>0 && getNFotoVisual()>=getNFotoMax()) {
            // invio mail se non già inviato
            if(inviaMail)
                sendNoMorePictureMessageNumber();
            return true;
        } else {
            return false;
        }
    
    }
    
    public boolean puoScaricareFoto() {
        // Each check is called with its mail enabled, so a blocked download can also trigger the
        // matching notice; the expiry check runs only if the photo limit is not reached.
        return !isFotoMaxRaggiunto() && !isScaduto();
    }

    public long getGgAScadenza() {
        // Returns -1 when there is no user, otherwise the day difference from today to the expiry
        // date as computed by getDateDiff.
        if (getId_users()==0) {
            return -1;
        } else {
            return DBAdapter.getDateDiff(DBAdapter.getToday(), getDataScadenza());
        }
    }
    
    /**
     * aggiorna i prelievi fotovisual disponibili per il contraente
     * e inserisce informazioni per diario prelievi
     * @param user
     * @param row
     * @param ap
     */
    public static final synchronized void addLogFoto(Users user,Foto row, ApplParmFull ap) {
        // Writes one download log row stamped with the request IP and today's date, and saves it
        // before the counters change.
        LogFoto log=new LogFoto(ap);
        log.setIpAddress(ap.getReqIpAddress());
        log.setDataLog(DBAdapter.getToday());
        log.setId_foto(row.getId_foto());
        log.setId_users(user.getId_users());
        log.save();
        // incrementaFotoVisual solo per gare non gratuite
        if(row.getPuntoFoto().getGara().getFlgFree()==0)
            user.incrementaFotoVisual();
        
        // The photo's impression count is updated whether or not the download counted against the
        // quota.
        Foto.addImpression(row, ap);
    }
    
    /**
     * aggiorna i prelievi fotovisual disponibili per il contraente
     * e inserisce informazioni per diario prelievi
     * @param user
     * @param fileName
     * @param ap
     */
    public static final synchronized void addLogFoto(Users user,String fileName, ApplParmFull ap) {
        // Same flow as the Foto overload, but keyed by file path: the log row gets a description
        // instead of a photo id.
        LogFoto log=new LogFoto(ap);
        log.setIpAddress(ap.getReqIpAddress());
        log.setDataLog(DBAdapter.getToday());
        
        // The description keeps the path from the picture folder onward, for example
        // "/x/y/mypics2/a.jpg" becomes "mypics2/a.jpg". A match at index 0 or no match keeps the
        // whole name.
        if(fileName.indexOf("mypics2")>0) {
            log.setDescrizione(fileName.substring(fileName.indexOf("mypics2")));
        } else  if(fileName.indexOf("mypics")>0) {
            log.setDescrizione(fileName.substring(fileName.indexOf("mypics")));
        } else {
            log.setDescrizione(fileName);
        }
        
        log.setId_users(user.getId_users());
        log.save();
        // Unlike the Foto overload there is no free-event check here: every file download counts
        // toward the quota.
        user.incrementaFotoVisual();
        
        Foto.addImpression(fileName, ap);
    }

    public long getFlgVisCompatta() {
        return this.flgVisCompatta;
    }

    public void setFlgVisCompatta(long flgVisCompatta) {
        this.flgVisCompatta=flgVisCompatta;
    }
    
    public void aggiornaVisCompatta(long l_flgVisCompatta) {
        // Only a persisted user (id above 0) has the display preference saved.
        if(getId_users()>0) {
            this.setFlgVisCompatta(l_flgVisCompatta);
            super.save();
        }
    }
    
    public ResParm rinnovaAnno(long n_foto,int l_numAnni){
        
        System.out.println("rinnova anno "+ "foto:"+n_foto +" anni:" + l_numAnni+": cliente: "+this.getCognomeNome());
        
        // A photo count of 0 is replaced by 1000 before anything is checked or saved.
        if(n_foto==0L)
            n_foto=1000;
            
        // Renewal needs an existing user; an empty bean gets an error result and no change.
        if(getId_users()==0) {
            return new ResParm(false, "ERRORE! Tentativo di rinnovare utente nullo.");
        } else {
                // Renewal is allowed when isDaRinnovare says so, checked without sending mails, or
                // when nFotoMax is exactly 1. Otherwise the user is refused as not yet expired.
                if(!isDaRinnovare(false) && this.getNFotoMax()!=1) {
                    return new ResParm(false, "Attenzione! Tentativo di rinnovare utente non ancora scaduto.");
                } else {
                    // Starts from now; it is moved to the current expiry only when that is still
                    // ahead.
                    java.util.Calendar cal = Calendar.getInstance();
                    
                    // se non ancora scaduto si parte dalla data di scadenza, altrimenti da oggi
                    if(this.getDateDiff(this.getToday(),this.getDataScadenza())>0) {
                        // A still-valid account extends from its expiry, so no days are lost. For
                        // example, expiring in 30 days and renewed for 1 year gives the old expiry
                        // plus one year; an expired one gets today plus one year.
                        cal.setTime(this.getDataScadenza());
                    }

                    // add anno/i
                    cal.add(java.util.Calendar.YEAR, l_numAnni);

                    // The new period restarts the photo count at 0 with the new maximum and clears
                    // both mail flags and the thumbnail flag, so the limit mails can be sent
                    // again.
                    setDataScadenza(new Date(cal.getTimeInMillis()));
                    setFlgMailFotoMax(0L);
                    setFlgMailFotoScadenza(0L);
                    setFlgMiniature(0L);
                    setNFotoVisual(0L);
                    
                    setNFotoMax(n_foto);

                    // On success the message reports the new expiry date and photo maximum; on
                    // failure the save result is returned as is.
                    ResParm rp=save();
                    if(rp.getStatus()) {
                        rp.setMsg("Utente "+getCognomeNome()+
                                " rinnovato fino al "+this.getDataFormat().format(getDataScadenza())+" per "+getNFotoMax()+
                                " foto<br>"
                        );
                    }
                    return rp;

                }                            
        }

    }

    
    /**
     * lo user è scaduto se è scaduta la sua data scadenza
     * @return 
     */
    public boolean isScaduto(boolean inviaMail) {
        // A bean without an id counts as expired.
        if(getId_users()==0) {
            return true;
        }
        // Expired when the day difference from today to the expiry date is 0 or below, so an
        // account is already expired on its expiry day. A NULL expiry never expires.
        if(getDataScadenza()!=null && DBAdapter.getDateDiff(DBAdapter.getToday(), getDataScadenza())<=0) {
            // The mail method itself guards against repeats with flgMailFotoScadenza.
            if(inviaMail)
                sendNoMorePictureMessageScad();
        
            return true;
        } else {
            return false;
        }
    
    }
    
    /**
     * interpreta in base alle date
     * @return
     */
    public boolean isDaRinnovare() {
        // Defaults to letting the contained checks send their notices.
        return isDaRinnovare(true);
    }
    public boolean isDaRinnovare(boolean inviaMail) {
        
        // The lead time is read from the parameters on each call.
        long ggPrimaScadenza =getParm("NUM_GG_PRIMA_DELLA_SCADENZA_RINNOVO").getNumeroLong();
        
        // Needs renewal when expired, when fewer days remain than the lead time, when at the photo
        // limit, or when thumbnail-only. With a 30-day lead time, 20 days left is already enough.
        // The checks short-circuit in order, so the photo-limit mail is only considered when the
        // date checks are false.
        return  this.isScaduto(inviaMail) ||
                DBAdapter.getDateDiff(DBAdapter.getToday(), getDataScadenza())<ggPrimaScadenza || 
                this.isFotoMaxRaggiunto(inviaMail) ||
                this.getFlgMiniature()==1L;
        
    }
    
    /**
     * interpreta in base alle date e numero di fotoVisual
     * @param inviaMail
     * @return
     */
    public boolean isScadutoPerSito(boolean inviaMail) {
    
        // Same as isDaRinnovare without the lead-time window: only the actual expiry, the photo
        // limit or the thumbnail flag count.
        return  this.isScaduto(inviaMail) || 
                this.isFotoMaxRaggiunto(inviaMail) ||
                this.getFlgMiniature()==1L;
    
    }
    public boolean isScadutoPerSito() {
        return isScadutoPerSito(true);
    }
    
    public boolean isDatiPaypalOk() {
        // Cards need a name, address, postal code and province; any one of them empty fails the
        // check.
        if(
                getCognomeNome().isEmpty()||
                getIndirizzo().isEmpty() ||
                getCap().isEmpty()||
                getProvincia().isEmpty()
                ) {
            return false;
        }else {
            return true;
        }
    }
    
    public ResParm sendNoMorePictureMessageNumber() {
        
        // Photo-limit notice, sent once per account period; it follows the same flag, conditional
        // update and send sequence as the expiry notice.
        ResParm rp=new ResParm(true);
        
        // inviare mail solo se non inviata
        if(getFlgMailFotoMax()==0) {
        
            try {

                // Only a loaded row can be flagged and mailed; otherwise a failure result is
                // returned.
                if (this.getDBState()==1) {
                    // serve comunque un lock corretto in questa sezione critica. Mando comunque avanti
                    // una update che modifica solo se a 0
                    boolean lockOk=trySetFlgMailFotoMaxToYesIfNo();

                    // Sends only when this call moved flgMailFotoMax from 0 or NULL to 1 in the
                    // database.
                    if (lockOk) {

                        // The template gets the same "CC" suffix before the last five characters
                        // when a control code exists.
                        String userMailMessage=getNoMorePicNumberMailMessage();

                        if(!getControlCode().isEmpty()) {
                            userMailMessage=userMailMessage.substring(0,userMailMessage.length()-5)
                                    +"CC"+userMailMessage.substring(userMailMessage.length()-5,userMailMessage.length());
                        }

                        MailMessage mf = new MailMessage(getApFull(), userMailMessage);
                        mf.setQuestionMark(false);
                        mf.setString("data", getDataFormat().format(new java.util.Date()));
                        mf.setString("nome", getNome());
                        mf.setString("cognome", getCognome());
                        rp=mf.sendMailMessageSystem(getEMail(),  mf.getMailSubject() + " Max num. foto raggiunto ", true);
                    }
                    

                } else {
                    rp.setStatus(false);
                    rp.setMsg("Email non in archivio");
                }

            } catch(Exception e) {
                handleDebug(e);
                rp.setStatus(false);
                rp.setMsg(e.getMessage());
            }

        }

        return rp;
    
    }
    
    // eseguo una update sempre verso un solo valore
    // in caso di concorrenza di aggiornamento
    // se l'aggiornamento è a 1. altrimenti 2 thread usando save eseguirebbero
    // 2 salvataggi uguali
    private boolean trySetFlgMailFotoMaxToYesIfNo() {
        // A single UPDATE that sets the flag to 1 only where it is still 0 or NULL, so of several
        // concurrent callers only the one whose update matches may send. The table name comes from
        // the class name in upper case.
        String s_sql_string="UPDATE "+Users.class.getSimpleName().toUpperCase()+" SET flgMailFotoMax = 1";
        WcString wc=new WcString();
        wc.addWc("id_users="+getId_users());
        // This condition is what makes the update a claim: once the flag is 1, later updates match
        // no row.
        wc.addWc("(flgMailFotoMax = 0  or flgMailFotoMax is null)");
        ResParm rp=update(s_sql_string+wc.toString());
        // A failed status or a negative error code from update counts as not claimed, and no mail
        // is sent.
        if(rp.getStatus()) {
            if (rp.getErrorCode()<0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Same conditional claim as trySetFlgMailFotoMaxToYesIfNo, applied to the expiry-mail flag.
     */
    private boolean trySetFlgMailFotoScadenzaToYesIfNo() {
        String s_sql_string="UPDATE "+Users.class.getSimpleName().toUpperCase()+" SET flgMailFotoScadenza = 1";
        WcString wc=new WcString();
        wc.addWc("id_users="+getId_users());
        wc.addWc("(flgMailFotoScadenza = 0  or flgMailFotoScadenza is null)");
        ResParm rp=update(s_sql_string+wc.toString());
        if(rp.getStatus()) {
            if (rp.getErrorCode()<0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    
    /**
     * invia in email al cliente un coupon omaggio
     *
     * @return
     */
    public ResParm sendCouponOmaggioMailMessage() {
        // Sends the free-coupon mail, with the same per-user window against repeats as the renewal
        // mail, using its own map.
        ResParm rp=new ResParm(true);
        try {
            if (this.getDBState()==1) {
                // ===== ANTI-DUPLICATE: evita invio multiplo se chiamato 2 volte di fila =====
                final String key = "mail-coupon-" + getId_users();
                // Unlocked early check; within the window the caller gets a success result with no
                // mail sent.
                final long now = System.currentTimeMillis();
                java.lang.Long lastSent = couponOmaggioMailSent.get(key);
                if (lastSent != null && (now - lastSent) < TTL_MILLIS) {
                    return new ResParm(true); // duplicato ignorato entro 10s
                }
                // marca subito prima di inviare
                synchronized (couponOmaggioMailSent) {
                    // Locked re-check, so only one of two racing threads records the timestamp and
                    // sends.
                    lastSent = couponOmaggioMailSent.get(key);
                    if (lastSent != null && (now - lastSent) < TTL_MILLIS) {
                        return new ResParm(true); // un altro thread ha appena inviato
                    }
                    // Recorded before the send, so a failed send is not retried within the window.
                    couponOmaggioMailSent.put(key, now);
                }
                // ============================================================================
                final String couponMailMsg = getDocBase()+getParm(_PgAdapter.P_MAIL_MSG_COUPON_OMAGGIO).getTesto();
                final MailMessage mf = new MailMessage(getApFull(), couponMailMsg);
                mf.setQuestionMark(false);
                mf.setString("data", getDataFormat().format(new java.util.Date()));
                mf.setString("nome", getNome());
                mf.setString("cognome", getCognome());
                rp=mf.sendMailMessageSystem(
                        getEMail(),
                        mf.getMailSubject() + " Coupon Omaggio ", true);
            } else {
                rp.setStatus(false);
                rp.setMsg("Email non in archivio!");
            }
        } catch(Exception e) {
            handleDebug(e);
            rp.setStatus(false);
            rp.setMsg(e.getMessage());
        }
        return rp;
    }
    /**
     * Sends the "expires soon" mail with the days left; calls within the TTL window after a
     * previous one return success without sending.
     */
    public ResParm sendScadeABreveMailMessage() {
        ResParm rp=new ResParm(true);
        try {
            if (this.getDBState()==1) {
                // ===== ANTI-DUPLICATE: evita invio multiplo se chiamato 2 volte di fila =====
                final String key = "mail-scadenza-" + getId_users();
                // Unlocked early check against the expiry-soon map.
                final long now = System.currentTimeMillis();
                java.lang.Long lastSent = scadABreveMailSent.get(key);
                if (lastSent != null && (now - lastSent) < TTL_MILLIS) {
                    return new ResParm(true); // duplicato ignorato entro 10s
                }
                // marca subito prima di inviare
                synchronized (scadABreveMailSent) {
                    // Locked re-check so a racing thread does not send twice.
                    lastSent = scadABreveMailSent.get(key);
                    if (lastSent != null && (now - lastSent) < TTL_MILLIS) {
                        return new ResParm(true); // un altro thread ha appena inviato
                    }
                    scadABreveMailSent.put(key, now);
                }
                // ============================================================================
                final String scadenzaMailMsg = getDocBase()+getParm(_PgAdapter.P_MAIL_MSG_STA_PER_SCADERE).getTesto();
                final MailMessage mf = new MailMessage(getApFull(), scadenzaMailMsg);
                mf.setQuestionMark(false);
                mf.setString("data", getDataFormat().format(new java.util.Date()));
                mf.setString("nome", getNome());
                mf.setString("cognome", getCognome());
                // The day count fills the "gg" placeholder and is repeated in the subject.
                long ggScadenza=DBAdapter.getDateDiff(DBAdapter.getToday(), getDataScadenza());
                mf.setLong("gg", ggScadenza);
                rp=mf.sendMailMessageSystem(getEMail(),  "Scatti Felici - Rinnovo tra  " + ggScadenza+" giorni", true);
            } else {
                rp.setStatus(false);
                rp.setMsg("Email non in archivio!");
            }
        } catch(Exception e) {
            handleDebug(e);
            rp.setStatus(false);
            rp.setMsg("ERRORE INVIO MAIL: "+e.getMessage());
        }
        return rp;
    }
    
    /**
     * Trova gli utenti che scadono a breve
     * @param ggPrimaDellaScadenza
     * @return rows
     */
    public Vectumerator<Users> findInScadenza(int ggPrimaDellaScadenza) {

        // Returns valid, non-deleted users whose expiry date equals today plus the given number of
        // days, so a daily run reaches each user on one exact day.
        final String s_Sql_Find="select A.* from USERS  AS A";

        WcString wc=new WcString();
        wc.addWc("dataFineVld is null");
        wc.addWc("A.flgValido='S'");
        // Exact equality rather than a range: a user whose date is passed over by a skipped run is
        // not picked up later by this query.
        wc.addWc("A.dataScadenza=?");

        try {
            final PreparedStatement stmt=getConn().prepareStatement(s_Sql_Find + wc);
            int dataCount = 0;
            java.util.Calendar cal = Calendar.getInstance();
            // The target date is today shifted by the given number of days; a negative value looks
            // into the past.
            cal.add(Calendar.DAY_OF_YEAR, ggPrimaDellaScadenza);
            dataCount++;
            stmt.setDate(dataCount, new Date(cal.getTimeInMillis()));
            // No paging: every matching row is returned.
            return findRows(stmt);
            
        } catch (Exception e) {
            handleDebug(e);
            return AB_EMPTY_VECTUMERATOR;
        }

    }
    
    /**
     * effettua il lavoro schedulato 
     * @return 
     */
    @Override
    public ResParm crontabJob(ApplParmFull ap) {
        // Starts as success; after the loop it holds the result of the last mail sent, if any.
        ResParm rp=new ResParm(true);
        Timer timer=new Timer();
        timer.start();
        System.out.println("RUS User crontab start...");
        StringBuffer msg=new StringBuffer("\n################# Inizio RUS User crontab (" + DBAdapter.getNow().toString() + 
                ")\n#################");
        
        // A fresh bean bound to the scheduler's context is needed to run the query; the rows it
        // returns are the users that get mailed.
        Users user=new Users(ap);
                
        // utenze in scadenza

        int ggPrimaDellaScadenza=ap.getParm("NUM_GG_PRIMA_DELLA_SCADENZA_RINNOVO").getNumeroInt();
        // The lead time comes from the same parameter that isDaRinnovare uses, so the reminder and
        // the renewal window start on the same day.
        Vectumerator<Users> vec=user.findInScadenza(ggPrimaDellaScadenza);
        while (vec.hasMoreElements()) {
            Users row=vec.nextElement();
            System.out.println(row.getCognomeNome()+" "+row.getEMail()+" "+row.getDataScadenza());
            // Each row sends its own reminder; the per-user window drops a repeat if the job runs
            // twice within it.
            rp=row.sendScadeABreveMailMessage();
            msg.append(rp.getMsg());
            msg.append("\n");
        }
        // The last result's message is appended once more after the loop, then the closing banner
        // and the duration.
        msg.append(rp.getMsg());
        msg.append(
        "\n################# Fine RUS User crontab (" + DBAdapter.getNow().toString() + 
                ")\n#################");
        
        timer.stop();
        msg.append("Durata aggiornamento: "+timer.getDurataHourMin()+"\n");
        rp.setMsg(msg.toString());
        System.out.println(msg.toString());
        

        // The returned message holds the whole run log, including the elapsed time from the timer.
        return rp;    
    }

}

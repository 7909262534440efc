/*
 * Handles public-site user registration and profile editing, mailing-list sign-up, web-account
 * creation from a tax code, and lost-password requests, on top of the shared users servlet. A save
 * starts in sqlActions. It loads the user and the linked customer, runs duplicate and format
 * checks in a fixed order, and either re-renders the users page with a message or stores request
 * attributes and calls saveUserAndClifor. That method saves the customer first, then the user with
 * the customer's id, then the password, and afterSave sends the confirmation mail for new users.
 * isUtenteConsentito controls both editing and showing a user other than the one logged in.
 */
package it.quamezo.pg.servlet;

import it.quamezo.anag.Cliente;
import it.quamezo.anag.Clifor;
import it.quamezo.anag.Nazione;
import it.quamezo.anag.NazioneCR;
import it.quamezo.cart.CartStatus;
import it.quamezo.cart.servlet.AcCartSvlt;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.pg.Users;
import it.quamezo.pg.UsersCR;
import it.quamezo.util.CodiceFiscale;
import it.quamezo.util.Vectumerator;

import java.security.SecureRandom;
import java.sql.Date;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UsersSvlt extends it.quamezo.www.servlet.UsersSvlt {

    /**
     * Name of the parameter whose integer value 1 makes a newly registered user valid at once; any
     * other value leaves flgValido as "N".
     */
    private static final String PARM_REG_VLD = "REG_VLD";

    @Override
    protected void addRows(HttpServletRequest req, HttpServletResponse res) {
    }

    @Override
    protected void fillComboAfterDetail(DBAdapter bean, HttpServletRequest req, HttpServletResponse res) {
        NazioneCR nCR = new NazioneCR();
        nCR.setLang(getLang(req));
        req.setAttribute("listaNazioni", new Nazione(getApFull(req)).findAllAttive(getLang(req)));
        if (req.getAttribute("msg").equals("Lettura effettuata")) {
            req.setAttribute("msg", "");
        }
    }

    @Override
    protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
    }

    @Override
    protected DBAdapter getBean(HttpServletRequest req) {
        return new Users(getApFull(req));

    }

    @Override
    protected CRAdapter getBeanCR(HttpServletRequest req) {
        return new UsersCR(getApFull(req));
    }

    @Override
    protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
        NazioneCR nCR = new NazioneCR();
        nCR.setLang(getLang(req));
        req.setAttribute("listaNazioni", new Nazione(getApFull(req)).findAllAttive(getLang(req)));
        sendMessage(req, "");
        Users bean = new Users(getApFull(req));

        // A login user id above zero means a session user is present.
        if (getLoginUserId(req) > 0L) {
            bean.findByPrimaryKey(getLoginUserId(req));
        } else {
            // Sarebbe il caso di segnalare che non è possibile inserire
            // mancando l'userId
            bean.setFlgMl(1L);
            bean.setId_userProfile(bean.getIdUserProfileWww());
        }
        bean.setCallingJsp(getRequestParameter(req, "callingJsp"));
        bean.setId_documento(getRequestLongParameter(req, "id_documento"));
        req.setAttribute("bean", bean);
    }

    @Override
    protected boolean isSecureServlet(HttpServletRequest req) {
        return false;
    }

    @Override
    protected String getBeanPageName(HttpServletRequest req) {
        return "users";
    }

    /**
     * se vuoto, ne metto uno di default
     */
    @Override
    protected String getCmd(HttpServletRequest req) {
        if (super.getCmd(req).isEmpty()) {
            return "ni";
        } else {
            return super.getCmd(req);
        }
    }

    @Override
    protected String newDispathcerAfterShowBean(DBAdapter dbBean, HttpServletRequest req, HttpServletResponse res) {
        Users bean = (Users) dbBean;
        bean.setCallingJsp(getRequestParameter(req, "callingJsp"));
        bean.setId_documento(getRequestLongParameter(req, "id_documento"));
        req.setAttribute("bean", bean);
        return "";
    }

    /**
     * Sends the user-data mail carrying the plain password given at registration and reports only
     * whether sending succeeded; req is not read.
     */
    private boolean mailConfermaCambiamentoDati(HttpServletRequest req, Users bean, String passwordIscrizione) {
        return bean.sendUserDataMailMessageCrypt(passwordIscrizione).getStatus();
    }

    protected String getRegistrazioneMailMessage() {
        // The registration mail text is the "MAIL_REG" parameter.
        return getParm("MAIL_REG").getTesto();
    }

    /**
     * Saves a registration or a profile edit. The checks run in this order: login, email, tax code
     * duplicate, VAT duplicate, tax code format, VAT length. The first that fails re-renders
     * users.jsp with the message, and for tax code and VAT errors it also clears the offending
     * field.
     */
    protected void sqlActions(HttpServletRequest req, HttpServletResponse res) {
        Users bean = new Users(getApFull(req));
        long l_id_users = getRequestLongParameter(req, "id_users");
        // A posted id that is neither the caller's own nor allowed for an admin saves nothing;
        // prepareNewRecord refills the form with the caller's own data.
        if (l_id_users > 0L && !isUtenteConsentito(req, l_id_users)) {
            forceMessage(req, "Impossibile salvare: utente non valido");
            this.setJspPageRelative(this.getBeanPageName(req) + ".jsp", req);
            prepareNewRecord(req, res);
            return;
        }
        // Only a positive id loads the stored user, so fillObject overlays request fields on it;
        // id 0 starts from an empty bean.
        if (l_id_users > 0L) {// Passo dalla modifica se previsto dal form
            bean.findByPrimaryKey(l_id_users);
        }
        this.fillObject(req, bean);
        // Se la login inizia per email, do la possibilità del recupero
        // credenziali:
        if (bean.getLogin().contains("@")) {
            bean.setEMail(bean.getLogin());
        }

        // The customer is loaded through the user's id_clifor only for an existing user, then
        // overlaid with the same request fields.
        Cliente cli = new Cliente(getApFull(req));
        if (bean.getId_users() > 0L) {
            cli.findByPrimaryKey(bean.getId_clifor());
        }
        this.fillObject(req, cli);
        bean.setClifor(cli);

        String msg = "Impossibile Registrare un nuovo utente:";
        if (bean.isLogonDuplicated()) {// Verifico se il mio logon è già presente in archivio
            msg += " Login già presente in archivio";
            forceMessage(req, msg);
            this.setJspPageRelative(this.getBeanPageName(req) + ".jsp", req);
            this.fillComboAfterDetail(bean, req, res);
            req.setAttribute("bean", bean);
            callJsp(req, res);
        } else if (bean.isEmailDuplicated()) {// verifico se la mia email è già presente in archivio
            // Se presente, ricarico l'utente e faccio il controllo sul
            // profile se è mailinglist:

            Users userMl = new Users(getApFull(req));
            userMl.findUsersByEmail(bean.getEMail());

            // When the email belongs to a user with the mailing-list profile, registration goes
            // ahead on that record. Its id_users, a valid flag and the www profile are stored as
            // request attributes before saving.
            if (userMl.getId_userProfile() == bean.getIdUserProfileMailingList()) {
                // Lo passo come update:
                req.setAttribute("id_users", String.valueOf(userMl.getId_users()));
                req.setAttribute("flgValido", "S");
                // Forzo per sicurezza la valorizzazione
                req.setAttribute("id_userProfile", bean.getIdUserProfileWww());
                saveUserAndClifor(req, res);
            } else {
                msg += " Email già presente in archivio";
                forceMessage(req, msg);
                this.setJspPageRelative(this.getBeanPageName(req) + ".jsp", req);
                this.fillComboAfterDetail(bean, req, res);
                req.setAttribute("bean", bean);
                callJsp(req, res);
            }
        } else if (bean.isCodFiscDuplicated()) {
            msg += " Codice Fiscale già presente in archivio";
            forceMessage(req, msg);
            this.fillComboAfterDetail(bean, req, res);
            this.setJspPageRelative(this.getBeanPageName(req) + ".jsp", req);
            cli.setCodFisc("");
            bean.setCodFisc("");
            bean.setClifor(cli);
            req.setAttribute("bean", bean);
            callJsp(req, res);
        } else if (cli.isPIvaDuplicated()) {
            msg += " Partita Iva già presente in archivio";
            forceMessage(req, msg);
            this.fillComboAfterDetail(bean, req, res);
            this.setJspPageRelative(this.getBeanPageName(req) + ".jsp", req);
            bean.setPIva("");
            cli.setPIva("");
            bean.setPIva("");
            bean.setClifor(cli);
            req.setAttribute("bean", bean);
            callJsp(req, res);
        } else if (!bean.getCodFisc().isEmpty() && !CodiceFiscale.controlloFormale(bean.getCodFisc())) {
            msg += " Il codice fiscale non è valido:";
            forceMessage(req, msg);
            this.fillComboAfterDetail(bean, req, res);
            this.setJspPageRelative(this.getBeanPageName(req) + ".jsp", req);
            cli.setCodFisc("");
            bean.setCodFisc("");
            bean.setClifor(cli);
            req.setAttribute("bean", bean);
            callJsp(req, res);
        } else if (!cli.getPIva().isEmpty() && cli.getPIva().length() != 11) {
            msg += " Partita iva non valida:";
            forceMessage(req, msg);
            this.fillComboAfterDetail(bean, req, res);
            this.setJspPageRelative(this.getBeanPageName(req) + ".jsp", req);
            bean.setPIva("");
            cli.setPIva("");
            bean.setPIva("");
            bean.setClifor(cli);
            req.setAttribute("bean", bean);
            callJsp(req, res);
        } else {
            // This "S" is overwritten just below by the REG_VLD branch.
            req.setAttribute("flgValido", "S");
            // Forzo per sicurezza la valorizzazione
            req.setAttribute("id_userProfile", bean.getIdUserProfileWww());

            // A login containing "@" is also passed on as eMail.
            if (bean.getLogin().contains("@")) {
                req.setAttribute("eMail", bean.getLogin());
            }

            if (getParm(PARM_REG_VLD).getNumeroInt() == 1L) {
                req.setAttribute("flgValido", "S");
            } else {
                req.setAttribute("flgValido", "N");

            }

            // Expiry date and photo limit are set only for new users (id 0). With GG_VALIDITA =
            // 30, the expiry is today plus 30 days, formatted by getDataFormat.
            if (bean.getId_users() == 0L) {
                if (getParm("GG_VALIDITA").getNumeroInt() > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, getParm("GG_VALIDITA").getNumeroInt());
                    req.setAttribute("dataScadenza", getDataFormat().format(new Date(cal.getTimeInMillis())));
                }

                // nFotoMax is passed as a string only when N_FOTO_MAX is positive.
                if (getParm("N_FOTO_MAX").getNumeroInt() > 0) {
                    req.setAttribute("nFotoMax", String.valueOf(getParm("N_FOTO_MAX").getNumeroLong()));
                }
            }

            saveUserAndClifor(req, res);

        }

    }

    /**
     * Registers an email-only mailing-list subscriber. A duplicate email yields an RP with status
     * false and error code 1 when isEmailDuplicatedNoMl is true, otherwise 2, for
     * mailingListUser.jsp. A new subscriber is stored invalid, with the mailing-list profile and
     * placeholder fields built from the email.
     */
    protected void recordMailingList(HttpServletRequest req, HttpServletResponse res) {

        Users bean = new Users(getApFull(req));
        fillObject(req, bean);
        ResParm rp = new ResParm();
        String msg = "Impossibile Registrare utente ML:";
        if (bean.isEmailDuplicated()) {
            msg += " Email già presente in archivio - " + bean.getEMail();
            rp.setStatus(false);
            rp.setMsg(msg);
            if (bean.isEmailDuplicatedNoMl()) {
                rp.setErrorCode(1L);
            } else {
                rp.setErrorCode(2L);
            }
            req.setAttribute("RP", rp);
            forceJspPageRelative("mailingListUser.jsp", req);
            this.callJsp(req, res);
        } else {
            bean.setFlgValido("N");
            bean.setFlgMl(1L);
            bean.setId_userProfile(bean.getIdUserProfileMailingList());
            bean.setLangMl(getRequestParameter(req, "langMl"));
            bean.setLogin("ML_" + bean.getEMail());
            bean.setCognome("MLC_" + bean.getEMail());
            bean.setNome("MLN_" + bean.getEMail());
            
            // A 40-character email gives a 43-character login, which is cut to its first 30
            // characters; surname and name are cut the same way.
            if (bean.getLogin().length() > 30) {
                bean.setLogin(bean.getLogin().substring(0, 30));
            }

            if (bean.getCognome().length() > 30) {
                bean.setCognome(bean.getCognome().substring(0, 30));
            }
            
            if (bean.getNome().length() > 30) {
                bean.setNome(bean.getNome().substring(0, 30));
            }

            rp = bean.save();
            // The mail goes out only after a successful save and receives the remote host and
            // address joined by a space; the page is shown either way.
            if (rp.getStatus()) {
                bean.sendMLMailMessageOLD(req.getRemoteHost() + " " + req.getRemoteAddr());
            }
            forceJspPageRelative("mailingListUser.jsp", req);
            this.callJsp(req, res);
        }
    }

    /**
     * Same registration as recordMailingList but without setting langMl and without cutting the
     * placeholder fields to 30 characters.
     */
    protected void checkCc(HttpServletRequest req, HttpServletResponse res) {
        Users bean = new Users(getApFull(req));
        fillObject(req, bean);
        ResParm rp = new ResParm();
        String msg = "Impossibile Registrare utente ML:";
        if (bean.isEmailDuplicated()) {
            msg += " Email già presente in archivio - " + bean.getEMail();
            rp.setStatus(false);
            rp.setMsg(msg);
            if (bean.isEmailDuplicatedNoMl()) {
                rp.setErrorCode(1L);
            } else {
                rp.setErrorCode(2L);
            }
            req.setAttribute("RP", rp);
            forceJspPageRelative("mailingListUser.jsp", req);
            this.callJsp(req, res);
        } else {
            bean.setFlgValido("N");
            bean.setFlgMl(1L);
            bean.setId_userProfile(bean.getIdUserProfileMailingList());
            bean.setLogin("ML_" + bean.getEMail());
            bean.setCognome("MLC_" + bean.getEMail());
            bean.setNome("MLN_" + bean.getEMail());
            rp = bean.save();
            if (rp.getStatus()) {
                bean.sendMLMailMessageOLD(req.getRemoteHost() + " " + req.getRemoteAddr());
            }
            forceJspPageRelative("mailingListUser.jsp", req);
            this.callJsp(req, res);
        }
    }

    @Override
    protected it.quamezo.common.Users getUser(HttpServletRequest req) {
        return new Users(getApFull(req));
    }

    /**
     * Builds the result message from the bean's DB state, where state 1 counts as saved. Only a
     * new user (request id_users 0) gets the confirmation mail with the plain "pwd" parameter.
     * flgEmailOk records whether sending worked, and existing users always get 1. The returned
     * ResParm is always successful; the outcome is carried only by the forced message.
     */
    @Override
    protected ResParm afterSave(DBAdapter dbBean, HttpServletRequest req, HttpServletResponse res) {

        Users bean = (Users) dbBean;
        long l_id_user = getRequestLongParameter(req, "id_users");
        // Password dell'utente da mandare via mail:
        String l_passwordIscrizione = getRequestParameter(req, "pwd");
        String msg;
        if (bean.getDBState() == 1) {
            msg = "Salvataggio effettuato";
            if (l_id_user == 0L) {
                // Faccio spedire l'email al committente .. se sono riuscito a
                // salvare
                if (!this.mailConfermaCambiamentoDati(req, bean, l_passwordIscrizione)) {
                    msg += " Attenzione!! Impossibile mandare email di conferma.";
                    bean.setFlgEmailOk(0L);
                } else {
                    msg += " Inviata mail di conferma.";
                    bean.setFlgEmailOk(1L);
                }
            } else {
                bean.setFlgEmailOk(1L);
            }
            // After a successful save the page switches to the users page with the "Reg.jsp"
            // suffix.
            this.setJspPageRelative(this.getBeanPageName(req) + "Reg.jsp", req);

        } else {
            msg = "ERRORE!. Non è stato possibile salvare. Contattare l'amministratore o immettere login diverso";
        }
        forceMessage(req, msg);
        return new ResParm(true);
    }

    @Override
    protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {

        // "ML" and "checkCC" both run recordMailingList and "checkUCF" runs checkUserCF; any other
        // command goes to the base servlet.
        if (getCmd(req).equals("ML")) {
            recordMailingList(req, res);
        } else if (getCmd(req).equals("checkCC")) {
            recordMailingList(req, res);
        } else if (getCmd(req).equals("checkUCF")) {
            checkUserCF(req, res);
        } else {
            super.otherCommands(req, res);
        }

    }

    /**
     * Saves the customer before the user, because the user stores the customer's id. The user save
     * and the password are attempted only when the customer save succeeded, and every result is
     * appended into one ResParm that decides the page.
     */
    protected void saveUserAndClifor(HttpServletRequest req, HttpServletResponse res) {
        Users user = new Users(getApFull(req));
        long l_id_users = getRequestLongParameter(req, "id_users");
        // With id_users 0 nothing is loaded and fillObject builds the user purely from the
        // request.
        user.findByPrimaryKey(l_id_users);
        this.fillObject(req, user);
        // Importante !!
        // Imposto via java il giusto linguaggio
        if (user.getId_nazione().isEmpty() || user.getId_nazione().toLowerCase().equals("i")) {
            user.setLangMl("it");
            user.setLang("it");
        } else {
            user.setLangMl("en");
            user.setLang("en");
        }
        Clifor cliente = user.getClifor();

        // The user's customer is refilled from the request; its comune cap and description are
        // then taken from the user's cap and city.
        this.fillObject(req, cliente);
        cliente.setCapComune(user.getCap());
        cliente.setDescrizioneComune(user.getCitta());
        String nominativo = getRequestParameter(req, "nominativo");
        // A non-empty nominativo marks the customer as a company: the name goes into the surname
        // and the first name is emptied.
        if (!nominativo.isEmpty()){
            cliente.setFlgAzienda(1L);
        cliente.setCognome(nominativo);
            cliente.setNome("");
        }
        // The customer is always saved with type "C", the same type checkUserCF passes to
        // findByCF.
        cliente.setFlgTipo("C");
        ResParm rp = cliente.save();
        if (rp.getStatus()) {
        }
        if (rp.getStatus()) {

            user.setId_clifor(cliente.getId_clifor());

            // A user with no profile gets the www profile.
            if (user.getId_userProfile() == 0L) {
                user.setId_userProfile(user.getIdUserProfileWww());
            }

            // Editing an existing user marks it valid again.
            if (l_id_users > 0L) {
                user.setFlgValido("S");
            }
            rp.append(user.save());

            // For an existing user a non-empty newpwd replaces the password, and that result is
            // not appended to rp; a new user always stores the pwd just filled from the request.
            if (l_id_users > 0L) {
                if (!getRequestParameter(req, "newpwd").isEmpty()) {
                    // Cambio la password
                    user.salvaNuovaPassword(getRequestParameter(req, "newpwd"));
                }
            } else {
                rp.append(user.salvaNuovaPassword(user.getPwd()));
            }
        }

        // On success afterSave runs first, sending any confirmation mail and setting its message,
        // before the final message and page are set here.
        if (rp.getStatus()) {
            afterSave(user, req, res);
            this.sendMessage(req, "Record salvato correttamente");
            this.setJspPage("/usersReg.jsp", req);
        } else {
            this.sendMessage(req, "Impossibile salvare: " + rp.getMsg());
            this.setJspPage("/users.jsp", req);
        }
        req.setAttribute("bean", user);
        this.callJsp(req, res);

    }

    /**
     * Creates a web account for an existing customer found by the tax code "codFiscR". It fails on
     * an empty code, an unknown code, a customer without email, or a customer already linked to a
     * web user. A new user takes the customer's names, the email as login, the mobile number or
     * else the landline, and a random six-digit password that is mailed out.
     */
    protected void checkUserCF(HttpServletRequest req, HttpServletResponse res) {
        String l_cf = getRequestParameter(req, "codFiscR");
        ResParm rp = new ResParm(true);
        if (l_cf.isEmpty()) {
            rp.setStatus(false);
            rp.setMsg("Codice Fiscale errato!");
        } else {
            Clifor clifor = new Clifor(getApFull(req));
            clifor.findByCF(l_cf, "C");
            // State 0 is reported as not found, and state 1 with an empty email as found but
            // unreachable.
            if (clifor.getDBState() == 0) {
                rp.setStatus(false);
                rp.setMsg("Il Codice Fiscale richiesto non è nei nostri database. ");
            } else if (clifor.getDBState() == 1 && clifor.getEMail().isEmpty()) {
                rp.setStatus(false);
                rp.setMsg("Il Codice Fiscale è nei nostri database ma l'indirizzo email non è stato comunicato.");
            } else {
                // Ci sono: controllo l'utente web:
                Users user = new Users(getApFull(req));
                Vectumerator vec = user.findByClifor(clifor.getId_clifor(), 1, 1);
                // Any linked web user, counted by getTotNumberOfRecords, blocks creation.
                if (vec.getTotNumberOfRecords() == 0) {
                    user.setCognome(clifor.getCognome());
                    user.setNome(clifor.getNome());
                    if (clifor.getFlgAzienda() == 1L) {
                        user.setNominativo(clifor.getCognome());
                    }
                    user.setFlgValido("S");
                    user.setId_userProfile(Users.ID_PROFILE_WWW);
                    user.setId_clifor(clifor.getId_clifor());
                    user.setEMail(clifor.getEMail());
                    if (!clifor.getCellulare().isEmpty()) {
                        user.setTelefono(clifor.getCellulare());
                    } else {
                        user.setTelefono(clifor.getTelefono());
                    }
                    user.setLogin(user.getEMail());
                    // Password iniziale casuale di 6 cifre
                    user.setPwd(String.format("%06d", new SecureRandom().nextInt(1000000)));
                    rp = user.save();
                    if (rp.getStatus()) {
                        // If the mail fails, rp holds the mail result and the error page is shown,
                        // although the user was already saved.
                        rp = user.sendUserDataMailMessage();
                        if (rp.getStatus()) {
                            rp.setMsg("Utente creato correttamente. Una Mail ti è stata inviata all'indirizzo email " + user.getEMail());
                        }
                    } else {
                        rp.setStatus(false);
                        rp.setMsg("Impossibile creare l'utente: " + rp.getMsg());
                    }
                } else {
                    rp.setStatus(false);
                    rp.setMsg("Attenzione! Il codice fiscale è nei nostri database ma esiste già un utente web associato. Richiedi i dati di accesso attraverso il recupero del login"
                            + " tramite indirizzo email.");
                }

            }
        }
        // Success shows usersReg.jsp, any failure usersRegError.jsp, each with rp's message.
        if (rp.getStatus()) {
            this.forceJspPage("/usersReg.jsp", req);
        } else {
            this.forceJspPage("/usersRegError.jsp", req);
        }
        this.sendMessage(req, rp.getMsg());
        this.callJsp(req, res);
    }

    @Override
    protected void showBean(HttpServletRequest req, HttpServletResponse res) {
        long l_id_usersDoc = getRequestLongParameter(req, "id_usersDoc");
        req.setAttribute("id_users", String.valueOf(this.getLoginUserId(req)));
        if (l_id_usersDoc > 0L && isUtenteConsentito(req, l_id_usersDoc)) {
            req.setAttribute("id_users", l_id_usersDoc);
        }
        super.showBean(req, res);
    }

    /** whether the logged-in user may see and change user id_users: himself, or anyone for the administrator */
    private boolean isUtenteConsentito(HttpServletRequest req, long l_id_users) {
        // With no session user, only an id equal to getLoginUserId passes.
        return l_id_users == getLoginUserId(req) || (getLoginUser(req) != null && getLoginUser(req).getId_userProfile() == Users.ID_PROFILE_ADMIN);
    }

    // Alias con il nome scritto male: inoltra a _lostPassword
    public void _lostPasword(HttpServletRequest req, HttpServletResponse res) {
        _lostPassword(req, res);
    }

    @Override
    protected ResParm sendLostPasswordMessage(HttpServletRequest req, HttpServletResponse res) {
        Users user = new Users(getApFull(req));

        String lostEmail = this.getRequestParameter(req, AcCartSvlt.ATTR_LOSTPWDEMAIL);
        if (lostEmail.isEmpty()) {
            return new ResParm(false, "Email errata");
        }
        return user.sendLostPasswordMailMessageCrypt(lostEmail);
    }

    /**
     * Sends the lost-password mail and puts a CartStatus set to send-ok or send-error into the
     * request for the lost-password page, with the ResParm message. Any exception is passed to
     * handleDebug and its message is shown on whatever page is already set.
     */
    public void _lostPassword(HttpServletRequest req, HttpServletResponse res) {
        try {
            CartStatus cs = new CartStatus();
            ResParm rp = sendLostPasswordMessage(req, res);
            if (!rp.getStatus()) {
                forceMessage(req, rp.getMsg());
                cs.setStatus(CartStatus.ST_LOSTPWD_SEND_ERROR);
                req.setAttribute(AcCartSvlt.ATTR_CART_STATUS, cs);
            } else {
                forceMessage(req, rp.getMsg());
                cs.setStatus(CartStatus.ST_LOSTPWD_SEND_OK);
                req.setAttribute(AcCartSvlt.ATTR_CART_STATUS, cs);
            }

            this.setJspPageRelative(AcCartSvlt.JSP_LOSTPASSWORD, req);

            this.callJsp(req, res);
        } catch (Exception e) {
            handleDebug(e);
            this.sendMessage(req, e.getMessage());
            this.callJsp(req, res);

        }

    }
}

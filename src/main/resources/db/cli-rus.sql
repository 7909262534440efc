-- Schema of the site's database, applied by InitUpdateDbSvlt while the stored version is older.
-- Each table is a bean: columns named as the bean's fields, key "id_" + bean name.
-- ${docBase} stands for the web application's folder.

CREATE TABLE IF NOT EXISTS PARM (
  id_parm BIGINT AUTO_INCREMENT PRIMARY KEY,
  codice VARCHAR(100) NOT NULL UNIQUE,
  descrizione VARCHAR(255),
  testo VARCHAR(1000),
  numero DOUBLE,
  tipoParm VARCHAR(50),
  flgTipo BIGINT,
  flgAdmin BIGINT,
  nota TEXT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);

CREATE TABLE IF NOT EXISTS USERS (
  id_users BIGINT AUTO_INCREMENT PRIMARY KEY,
  login VARCHAR(100),
  pwd VARCHAR(100),
  flgValido CHAR(1),
  id_userProfile BIGINT,
  dataFineVld DATE,
  eMail VARCHAR(255),
  controlCode VARCHAR(50),
  currentIp VARCHAR(100),
  lang VARCHAR(5),
  nome VARCHAR(100),
  cognome VARCHAR(100),
  nominativo VARCHAR(255),
  codFisc VARCHAR(20),
  pIva VARCHAR(20),
  indirizzo VARCHAR(255),
  numeroCivico VARCHAR(20),
  cap VARCHAR(10),
  citta VARCHAR(100),
  provincia VARCHAR(5),
  id_nazione VARCHAR(5),
  telefono VARCHAR(50),
  flgSesso CHAR(1),
  contatto VARCHAR(255),
  nota TEXT,
  id_clifor BIGINT,
  socialId VARCHAR(255),
  flgSocialIdType BIGINT,
  flgMl BIGINT,
  langMl VARCHAR(5),
  flgEmailOk BIGINT,
  id_postazione BIGINT,
  dataScadenza DATE,
  dataVisual DATE,
  nFotoVisual BIGINT,
  nFotoVisualOggi BIGINT,
  nFotoMax BIGINT,
  flgVisCompatta BIGINT,
  flgMailFotoScadenza BIGINT,
  flgMiniature BIGINT,
  flgMailFotoMax BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME,
  KEY (login), KEY (eMail)
);

CREATE TABLE IF NOT EXISTS USER_ACCESS (
  id_userAccess BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_users BIGINT NOT NULL,
  permesso VARCHAR(100),
  flgGrant BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);

CREATE TABLE IF NOT EXISTS STATUS_MSG (
  id_statusMsg BIGINT AUTO_INCREMENT PRIMARY KEY,
  tag VARCHAR(100),
  msg TEXT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);

CREATE TABLE IF NOT EXISTS TIPO (
  id_tipo BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  id_tipoPadre BIGINT,
  ordine BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);

CREATE TABLE IF NOT EXISTS TIPO_GARA (
  id_tipoGara BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  indici VARCHAR(255),
  ordine BIGINT,
  imgTmst VARCHAR(50),
  id_tipoGaraPadre BIGINT,
  flgFoglia BIGINT,
  flgNascondi BIGINT,
  livello BIGINT,
  descrizioneR VARCHAR(1000),
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);

CREATE TABLE IF NOT EXISTS GARA (
  id_gara BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_tipoGara BIGINT,
  descrizione VARCHAR(255),
  localita VARCHAR(255),
  dataGaraInizio DATE,
  dataGaraFine DATE,
  pathBase VARCHAR(500),
  imgTmst VARCHAR(50),
  flgEventoInLinea BIGINT,
  nDownload BIGINT,
  dataDownload DATE,
  testoColore VARCHAR(20),
  testoSize BIGINT,
  testoO VARCHAR(20),
  testoV VARCHAR(20),
  testoFont VARCHAR(500),
  codGara BIGINT,
  flgTipoIndex BIGINT,
  flgFree BIGINT,
  fileNameExport VARCHAR(500),
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);

CREATE TABLE IF NOT EXISTS PUNTO_FOTO (
  id_puntoFoto BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_gara BIGINT,
  descrizionePuntoFoto VARCHAR(255),
  pathRelativoFoto VARCHAR(500),
  tipoPuntoFoto VARCHAR(100),
  flgIndexOk BIGINT,
  id_puntoFotoExport BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME,
  KEY (id_gara)
);

CREATE TABLE IF NOT EXISTS FOTO (
  id_foto BIGINT AUTO_INCREMENT PRIMARY KEY,
  file VARCHAR(500),
  impression BIGINT,
  dataUltimaVisual DATE,
  id_gara BIGINT,
  id_puntoFoto BIGINT,
  pettorali VARCHAR(1000),
  flgFotoInviata BIGINT,
  flgPettoraleInviato BIGINT,
  id_fotoExport BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME,
  KEY (id_gara), KEY (id_puntoFoto), KEY (file)
);

CREATE TABLE IF NOT EXISTS LOG_FOTO (
  id_logFoto BIGINT AUTO_INCREMENT PRIMARY KEY,
  dataLog DATE,
  descrizione VARCHAR(1000),
  id_users BIGINT,
  ipAddress VARCHAR(100),
  id_foto BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME,
  createTmst DATETIME,
  KEY (id_users), KEY (id_foto)
);

-- the administrator (login admin, password admin): id 1, left out of the users' lists
INSERT IGNORE INTO USERS (id_users, login, pwd, flgValido, id_userProfile, nome, cognome, nFotoMax)
  VALUES (1, 'admin', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', 'S', 1, 'Amministratore', 'Sito', 0);

-- parameters with the values of this machine (the beans' initApplicationParms add the others)
INSERT IGNORE INTO PARM (codice, descrizione, testo, numero, flgTipo) VALUES
  ('PATHFOTO', 'PATHFOTO', '${docBase}mypics2/RUS/', 0, 0),
  ('PATHFOTO_RIDOTTE', 'PATHFOTO_RIDOTTE', '${docBase}mypics/RIDOTTE/', 0, 0),
  ('PAGE_ROW', 'Foto per pagina', '', 20, 1),
  ('HOME_TYPE', 'Tipo gara della home', '', 0, 1),
  ('PATH_IMG_ART', 'Cartella immagini articoli', '_img/_art/', 0, 0),
  ('DELIVERY_COST', 'Spese di consegna', '', 0, 1),
  ('MORE_COST', 'Spese aggiuntive', '', 0, 1),
  ('CHECKOUTMSG', 'Messaggio a fine pagamento', 'Grazie per il tuo acquisto.', 0, 0),
  ('MODGARA', 'Gara in modifica', '', 0, 1),
  ('PREVIEW', 'Larghezza riduzioni web', '', 1024, 1),
  ('GG_VALIDITA', 'Giorni di validita di un nuovo utente', '', 365, 1),
  ('N_FOTO_MAX', 'Foto scaricabili da un nuovo utente', '', 1000, 1),
  ('NUM_GG_PRIMA_DELLA_SCADENZA_RINNOVO', 'NUM_GG_PRIMA_DELLA_SCADENZA_RINNOVO', '', 30, 1),
  ('MAIL_REG', 'Messaggio dati registrazione', 'mailMessage/userDataMsg.html', 0, 0),
  ('MAIL_NO_MORE', 'Messaggio foto esaurite', 'mailMessage/noMoreNumberMsg.html', 0, 0),
  ('MAIL_NO_MORE_SCAD', 'Messaggio utente scaduto', 'mailMessage/noMoreScadMsg.html', 0, 0),
  ('NO_FOTOX', 'Foto mostrata al posto delle _X', '${docBase}_img/noFotoX.png', 0, 0),
  ('NO_FOTOY', 'Foto mostrata al posto delle _Y', '${docBase}_img/noFotoY.png', 0, 0),
  ('NO_FOTOZ', 'Foto mostrata al posto delle _Z', '${docBase}_img/noFotoZ.png', 0, 0),
  ('WWW_DBDRIVE', 'WWW_DBDRIVE', '', 17, 1),
  ('WWW_DBNAME', 'WWW_DBNAME', '//127.0.0.1:3306/pgwww?createDatabaseIfNotExist=true', 0, 0),
  ('WWW_CATALOG', 'WWW_CATALOG', 'pgwww', 0, 0),
  ('WWW_USER', 'WWW_USER', 'root', 0, 0),
  ('WWW_PASSWORD', 'WWW_PASSWORD', '', 0, 0),
  ('SMTP_HOST', 'Server SMTP', 'localhost', 0, 0),
  ('SMTP_PORT', 'Porta SMTP', '', 3025, 1),
  ('MAIL_FROM', 'Mittente delle mail', 'info@scattifelici.it', 0, 0);

-- customers, workstations, the business
CREATE TABLE IF NOT EXISTS CLIFOR (
  id_clifor BIGINT AUTO_INCREMENT PRIMARY KEY,
  flgTipo CHAR(1),
  nome VARCHAR(100),
  cognome VARCHAR(255),
  flgAzienda BIGINT,
  indirizzo VARCHAR(255),
  numeroCivico VARCHAR(20),
  capComune VARCHAR(10),
  descrizioneComune VARCHAR(100),
  provincia VARCHAR(5),
  id_nazione VARCHAR(5),
  codFisc VARCHAR(20),
  pIva VARCHAR(20),
  telefono VARCHAR(50),
  cellulare VARCHAR(50),
  eMail VARCHAR(255),
  flgSesso CHAR(1),
  contatto VARCHAR(255),
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME,
  KEY (codFisc)
);

CREATE TABLE IF NOT EXISTS POSTAZIONE (
  id_postazione BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  hostname VARCHAR(255),
  ipAddress VARCHAR(100),
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);

CREATE TABLE IF NOT EXISTS ATTIVITA (
  id_attivita BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  pGoogleSigninClientId VARCHAR(255),
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);
INSERT IGNORE INTO ATTIVITA (id_attivita, descrizione, pGoogleSigninClientId) VALUES (1, 'Scatti Felici', '');

-- documents: orders, invoices, receipts
CREATE TABLE IF NOT EXISTS TIPO_DOCUMENTO (
  id_tipoDocumento BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  ultimoNumero BIGINT,
  flgOrdinamentoRigheStampa BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);
INSERT IGNORE INTO TIPO_DOCUMENTO (id_tipoDocumento, descrizione, ultimoNumero, flgOrdinamentoRigheStampa) VALUES
  (21, 'Ordine web', 0, 0), (22, 'Fattura differita', 0, 0), (23, 'Ricevuta', 0, 0);

CREATE TABLE IF NOT EXISTS TIPO_PAGAMENTO (
  id_tipoPagamento BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  flgWww BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);
INSERT IGNORE INTO TIPO_PAGAMENTO (id_tipoPagamento, descrizione, flgWww) VALUES
  (1, 'Bonifico bancario', 1), (2, 'Contanti', 0), (4, 'Carta di credito', 1), (5, 'PayPal', 1);

CREATE TABLE IF NOT EXISTS DOCUMENTO (
  id_documento BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_tipoDocumento BIGINT,
  numeroDocumento BIGINT,
  dataDocumento DATE,
  id_clifor BIGINT,
  id_tipoPagamento BIGINT,
  flgPagata BIGINT,
  dataPagamento DATE,
  dataTransaction DATE,
  descTransaction VARCHAR(255),
  flgStatoOrdineWww BIGINT,
  flgStatoPrenotazione BIGINT,
  flgWwwRichiedeFattura BIGINT,
  flgProcediPagamento BIGINT,
  id_documentoPadre BIGINT,
  idXpay VARCHAR(100),
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME,
  KEY (id_clifor), KEY (id_documentoPadre)
);

CREATE TABLE IF NOT EXISTS RIGA_DOCUMENTO (
  id_rigaDocumento BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_documento BIGINT,
  nr BIGINT,
  descrizioneRiga VARCHAR(1000),
  quantita BIGINT,
  imponibile DOUBLE,
  id_iva BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME,
  KEY (id_documento)
);

CREATE TABLE IF NOT EXISTS COUPON (
  id_coupon BIGINT AUTO_INCREMENT PRIMARY KEY,
  codice VARCHAR(50) UNIQUE,
  serie VARCHAR(100),
  nFoto BIGINT,
  nFotoWeb BIGINT,
  id_gara BIGINT,
  flgUtilizzato BIGINT,
  printTmst DATETIME,
  id_rigaDocumento BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);

INSERT IGNORE INTO PARM (codice, descrizione, testo, numero, flgTipo) VALUES
  ('ID_DOC_ORDINE_WWW', 'Tipo documento degli ordini web', '', 21, 1),
  ('CODICE_IVA_STD_ACQ', 'Codice IVA standard', '', 1, 1),
  ('MAIL_ORDINE', 'Messaggio ordine', 'mailMessage/ordineMsg.html', 0, 0),
  ('CRYPT_KEY', 'Chiave segreta del sito', MD5(RAND()), 0, 0);

-- countries, by code
CREATE TABLE IF NOT EXISTS NAZIONE (
  id_nazione VARCHAR(5) PRIMARY KEY,
  descrizione VARCHAR(100),
  flgAttiva BIGINT
);
INSERT IGNORE INTO NAZIONE (id_nazione, descrizione, flgAttiva) VALUES
  ('I', 'Italia', 1), ('A', 'Austria', 1), ('CH', 'Svizzera', 1), ('D', 'Germania', 1), ('F', 'Francia', 1),
  ('E', 'Spagna', 1), ('GB', 'Regno Unito', 1), ('SLO', 'Slovenia', 1), ('SM', 'San Marino', 1);

INSERT IGNORE INTO PARM (codice, descrizione, testo, numero, flgTipo) VALUES
  ('REG_VLD', 'Utenti auto-registrati subito validi (1)', '', 1, 1),
  ('MAIL_ML', 'Messaggio iscrizione newsletter', 'mailMessage/mlMsg.html', 0, 0),
  ('FB_GRAPH_URL', 'Indirizzo del servizio Graph di Facebook', 'http://localhost:8093/graph', 0, 0);

-- race administration: the OCR program (stand-in in stubs/), the www site's file receiver
INSERT IGNORE INTO PARM (codice, descrizione, testo, numero, flgTipo) VALUES
  ('OCR_COMANDO_SHELL_PRODUZIONE', 'OCR_COMANDO_SHELL_PRODUZIONE', '${docBase}../../../stubs/ocr/indicizza.sh', 0, 0),
  ('OCR_LINEE_FILE_PRODUZIONE', 'OCR_LINEE_FILE_PRODUZIONE', '${docBase}_csv/', 0, 0),
  ('RECEIVE_FILE_SERVLET', 'Indirizzo del ricevitore file del sito www', 'http://localhost:8092/receive', 0, 0);

-- lookup lists of the race-type page
CREATE TABLE IF NOT EXISTS REPARTO (id_reparto BIGINT AUTO_INCREMENT PRIMARY KEY, descrizione VARCHAR(255), lastUpdId_user BIGINT, lastUpdTmst DATETIME);
CREATE TABLE IF NOT EXISTS TIPO_TAGLIA (id_tipoTaglia BIGINT AUTO_INCREMENT PRIMARY KEY, descrizione VARCHAR(255), lastUpdId_user BIGINT, lastUpdTmst DATETIME);
CREATE TABLE IF NOT EXISTS TIPOLOGIA_ARTICOLO (id_tipologiaArticolo BIGINT AUTO_INCREMENT PRIMARY KEY, descrizione VARCHAR(255), lastUpdId_user BIGINT, lastUpdTmst DATETIME);
CREATE TABLE IF NOT EXISTS LISTINO (id_listino BIGINT AUTO_INCREMENT PRIMARY KEY, descrizione VARCHAR(255), lastUpdId_user BIGINT, lastUpdTmst DATETIME);
INSERT IGNORE INTO REPARTO (id_reparto, descrizione) VALUES (1, 'Foto');
INSERT IGNORE INTO TIPO_TAGLIA (id_tipoTaglia, descrizione) VALUES (1, 'Unica');
INSERT IGNORE INTO TIPOLOGIA_ARTICOLO (id_tipologiaArticolo, descrizione) VALUES (1, 'Abbonamento');
INSERT IGNORE INTO LISTINO (id_listino, descrizione) VALUES (1, 'Listino web');

-- profiles of users (policy: the profiles whose users they manage, all when empty)
CREATE TABLE IF NOT EXISTS USER_PROFILE (
  id_userProfile BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  policy VARCHAR(255),
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);
INSERT IGNORE INTO USER_PROFILE (id_userProfile, descrizione, policy) VALUES
  (1, 'Amministratore', ''), (10, 'Utente web', '10'), (11, 'Mailing list', '11');

-- newsletter: message templates and the queue of messages to send
CREATE TABLE IF NOT EXISTS TEMPLATE_MSG (
  id_templateMsg BIGINT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255),
  oggetto VARCHAR(255),
  testo TEXT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);
INSERT IGNORE INTO TEMPLATE_MSG (id_templateMsg, descrizione, oggetto, testo) VALUES
  (1, 'Nuove gare', 'Scatti Felici - nuove gare', '<p>Sono online le foto delle ultime gare: vieni a cercarti!</p>');

CREATE TABLE IF NOT EXISTS CODA_MESSAGGI (
  id_codaMessaggi BIGINT AUTO_INCREMENT PRIMARY KEY,
  eMail VARCHAR(255),
  oggetto VARCHAR(255),
  testo TEXT,
  id_templateMsg BIGINT,
  flgInviato BIGINT,
  lastUpdId_user BIGINT,
  lastUpdTmst DATETIME
);

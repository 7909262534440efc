/*
 * Foto is the persistent record of one picture: its file name, Gara id, PuntoFoto id, view count,
 * last view date, comma-wrapped pettorali list and export flags. It relies on _PgAdapter for
 * loading, saving and queries. Besides its finders, it runs four background threads. Two build
 * reduced copies and thumbnails through creaRiduzioniPerWeb. The other two copy pending photo
 * records to the database behind apRemoto and upload the reduced files to the servlet named by
 * RECEIVE_FILE_SERVLET. All four threads share the static threadInvioFotoWww flag and
 * threadInvioFotoWwwMsg text: prenotaThread raises the flag when a thread is constructed, and run
 * lowers it after a 10-second pause, so at most one of them runs at a time. fillFields snapshots
 * pettorali into pettoraliOld, so that save can clear flgPettoraleInviato whenever the list has
 * changed since loading.
 */
package it.quamezo.pg;

import it.quamezo.common.StatusMsg;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.dm.FaceDetectionMethod;
import it.quamezo.face.FotoI;
import it.quamezo.util.ScaleImage;
import it.quamezo.util.SimpleDateFormat;
import it.quamezo.util.Timer;
import it.quamezo.util.UploadFile;
import it.quamezo.util.UploadFileBeanInterface;
import it.quamezo.util.UploadFileCallable;
import it.quamezo.util.Vectumerator;

import java.io.File;
import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Classe per la gestione dei dati di tipo Foto
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Foto extends _PgAdapter implements Serializable, UploadFileBeanInterface,FotoI {

	// Single-threaded preview builder: for every Foto of one PuntoFoto it calls
	// creaRiduzioniPerWeb with creaNuovamente false, so reductions already on disk are kept and
	// only missing ones are created. Progress is published through StatusMsg under its own tag.
	class ThreadCreaPreview extends Thread {

		private PuntoFoto puntoFoto;

		public ThreadCreaPreview(PuntoFoto puntoFoto) {
			this.puntoFoto = puntoFoto;

			// prenotaThread checks and raises the shared flag in one synchronized step; when it
			// refuses, this object exists but is never started, so its run never lowers a flag it
			// does not own.
			if (prenotaThread()) {
				start();
			}
		}

		public void run() {
			boolean debug = false;
			String TAG_THREAD_MSG = "CREAZIONE PREVIEW";
			Timer timer = new Timer();
			timer.start();
			ResParm rp = new ResParm(true);
			StringBuffer err = new StringBuffer();
			int i = 0;
			// Console progress pacing: every 10th photo prints a dot and every 100th prints the
			// count, so with 250 photos there are 25 dots and the lines "100 su 250" and "200 su
			// 250"; a value of 0 turns that output off.
			int se1 = 10;
			int se2 = 100;
			try {
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "...inizio ...");
				threadInvioFotoWwwMsg = "Attenzione! Thread " + TAG_THREAD_MSG + " in esecuzione!!! ";
				if (debug) {
					System.out.println(TAG_THREAD_MSG + " " + threadInvioFotoWwwMsg);
				}

				// An id of 0 or less means the PuntoFoto was not loaded; only an error line is
				// recorded and no file is touched.
				if (puntoFoto.getId_puntoFoto() > 0) {
					Foto foto = new Foto(puntoFoto.getApFull());

					FotoCR fotoCR = new FotoCR();
					fotoCR.setId_puntoFoto(puntoFoto.getId_puntoFoto());
					// Pages 0 and 0 are the same pair that findByPettoraliCR treats as the unpaged
					// case; the rows come back ordered by file name.
					Vectumerator<Foto> vec = foto.findByCR(fotoCR, 0, 0);
					while (vec.hasMoreElements()) {
						Foto row = vec.nextElement();
						String fileNameRidotta = row.getFileNameReale();
						String dirRidotte = row.getDirRidottaPercorsoCompleto();
						StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, row.getFileNamePercorsoCompleto() + " --> "
								+ dirRidotte + "#" + fileNameRidotta);
						// The returned ResParm is not inspected here, so i counts attempts rather
						// than successful reductions.
						Foto.creaRiduzioniPerWeb(puntoFoto.getGara(), row.getFileNamePercorsoCompleto(),
								dirRidotte, false);
						i++;
						StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG,
								"create " + i + " riduzioni su " + vec.getTotNumberOfRecords());
						if (se1 > 0 && i % se1 == 0) {
							System.out.print(".");
						}
						if (se2 > 0 && i % se2 == 0) {
							System.out.println(i + " su " + vec.getTotNumberOfRecords());
						}

					}
				} else {
					err.append("ERRORE!! punto foto INESISTENTE");
					err.append("\n");
				}

			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			}
			rp.setMsg("craete " + i + " preview");

			timer.stop();
			System.out.println(TAG_THREAD_MSG + " DURATA: " + timer.getDurataHourMin() + "Risultato import:\n"
					+ rp.getMsg() + "\n\nCREAZIONE PREVIEW WWW concluso\n****************");
			System.out.println(TAG_THREAD_MSG
					+ " **************************************** ERRORI EXPORT FOTO SU WWW ****************************************");
			System.out.println(err.toString());

			threadInvioFotoWwwMsg = "DURATA: " + timer.getDurataHourMin() + " Risultato invio:\n" + rp.getMsg()
					+ "\n\nCREAZIONE PREVIEW WWW concluso\n****************";
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG,
					"CREAZIONE PREVIEW concluso: " + "DURATA: " + timer.getDurataHourMin() + " Risultato invio:\n"
							+ rp.getMsg());
			// The 10-second pause keeps the final status message readable before it is deleted;
			// the shared flag stays raised during the pause, so no other thread of this class can
			// start in that window.
			try {
				sleep(10000);
			} catch (Exception e) {

			}
			StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG);
			// Lowering the flag must be the last step, because it is what lets the next start
			// request pass prenotaThread.
			threadInvioFotoWww = false;
		}
	}

	// Parallel preview builder: it submits one CreaFotoPgCallable per photo of the PuntoFoto to a
	// fixed pool, then waits for the futures in submission order. The pool size comes from
	// P_MAX_CONCURRENT_THREAD.
	class ThreadCreaPreviewMT extends Thread {

		private PuntoFoto puntoFoto;

		public ThreadCreaPreviewMT(PuntoFoto puntoFoto) {
			this.puntoFoto = puntoFoto;

			if (prenotaThread()) {
				start();
			}
		}

		public void run() {
			boolean debug = false;
			String TAG_THREAD_MSG = "CREAZIONE PREVIEW";
			Timer timer = new Timer();
			timer.start();
			ResParm rp = new ResParm(true);
			StringBuffer err = new StringBuffer();
			int i = 0;
			int se1 = 10;
			int se2 = 100;
			int maxNumberOfThread = getParm(P_MAX_CONCURRENT_THREAD).getNumeroInt();
			// A configured value of 1 or less is replaced by 10: a parameter of 0 gives 10
			// workers, while 4 gives 4.
			if (maxNumberOfThread <= 1) {
				maxNumberOfThread = 10;
			}
			try {
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "...inizio ...");
				threadInvioFotoWwwMsg = "Attenzione! Thread " + TAG_THREAD_MSG + " in esecuzione!!! ";
				if (debug) {
					System.out.println(TAG_THREAD_MSG + " " + threadInvioFotoWwwMsg);
				}

				if (puntoFoto.getId_puntoFoto() > 0) {
					Foto foto = new Foto(puntoFoto.getApFull());

					FotoCR fotoCR = new FotoCR();
					fotoCR.setId_puntoFoto(puntoFoto.getId_puntoFoto());
					Vectumerator<Foto> vec = foto.findByCR(fotoCR, 0, 0);
					// The pool is local to this run; photos beyond the pool size wait in its queue
					// until a worker frees up.
					ExecutorService pool = Executors.newFixedThreadPool(maxNumberOfThread);
					Vectumerator<Future<ResParm>> vecF = new Vectumerator();
					while (vec.hasMoreElements()) {
						Foto row = vec.nextElement();
						String fileNameRidotta = row.getFileNameReale();
						String dirRidotte = row.getDirRidottaPercorsoCompleto();
						StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, row.getFileNamePercorsoCompleto() + " --> "
								+ dirRidotte + "#" + fileNameRidotta);
						CreaFotoPgCallable cfp = new CreaFotoPgCallable(puntoFoto.getGara(), row
								.getFileNamePercorsoCompleto(), dirRidotte, false);
						// Futures are kept in the same order as the photos, so the wait loop below
						// reports them in that order whatever order they finish in.
						vecF.add(pool.submit(cfp));

						i++;
						StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "max thread: " + maxNumberOfThread
								+ " - submit " + i + " riduzioni su " + vec.getTotNumberOfRecords());
						if (se1 > 0 && i % se1 == 0) {
							System.out.print(".");
						}
						if (se2 > 0 && i % se2 == 0) {
							System.out.println(i + " su " + vec.getTotNumberOfRecords());
						}
					}
					// shutdown stops new submissions but lets the queued reductions run to the
					// end; the loop below is what actually waits for them.
					pool.shutdown();

					// The bound is taken from the record count and nextElement walks the futures
					// once. Each get blocks with no time limit, and a failing task is only
					// printed, so one bad photo does not stop collection of the rest.
					for (int j = 0; j < vecF.getTotNumberOfRecords(); j++) {
						Future<ResParm> currentFuture = vecF.nextElement();

						try {
							System.out.println(currentFuture.get().getMsg() + " ended");
							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "max thread: " + maxNumberOfThread
									+ " - create " + j + " riduzioni su " + vec.getTotNumberOfRecords());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else {
					err.append("ERRORE!! punto foto INESISTENTE");
					err.append("\n");
				}

			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			}
			rp.setMsg("craete " + i + " preview");

			timer.stop();
			System.out.println(TAG_THREAD_MSG + " DURATA: " + timer.getDurataHourMin() + "Risultato import:\n"
					+ rp.getMsg() + "\n\nCREAZIONE PREVIEW WWW concluso\n****************");
			System.out.println(TAG_THREAD_MSG
					+ " **************************************** ERRORI EXPORT FOTO SU WWW ****************************************");
			System.out.println(err.toString());
			threadInvioFotoWwwMsg = "DURATA: " + timer.getDurataHourMin() + "Risultato invio:\n" + rp.getMsg()
					+ "\n\nCREAZIONE PREVIEW WWW concluso\n****************";
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "CREAZIONE PREVIEW concluso: " + "max thread: "
					+ maxNumberOfThread + " - DURATA: " + timer.getDurataHourMin() + " Risultato invio:\n"
					+ rp.getMsg());
			try {
				sleep(10000);
			} catch (Exception e) {

			}
			StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG);
			threadInvioFotoWww = false;
		}
	}

	// Single-threaded export of one Gara. For every photo whose file or pettorali is still
	// pending, it first aligns the remote Foto row, creating it or copying the pettorali. It then
	// uploads the reduced image and its thumbnail and marks the local row as sent.
	class ThreadInvioFotoDa3PianoAWww extends Thread {
		private long id_gara;

		private boolean soloFoto;

		public ThreadInvioFotoDa3PianoAWww(long l_id_gara, boolean l_soloFoto) {
			id_gara = l_id_gara;
			soloFoto = l_soloFoto;
			if (prenotaThread()) {
				start();
			}
		}

		public void run() {
			boolean debug = false;
			String TAG_THREAD_MSG = "INVIO FOTO DA CASA A WWW ThreadInvioFotoDa3PianoAWww";
			// The start time is kept as a Timestamp; the elapsed time is formatted at the end.
			Timestamp start = new Timestamp(Calendar.getInstance().getTimeInMillis());
			ResParm rp = new ResParm(true);
			StringBuffer err = new StringBuffer();
			int i = 0;
			int fotoInviate = 0, fotoErrate = 0, fotoTrovata = 0, fotoNuova = 0;
			try {
				StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "...invio foto ...");
				threadInvioFotoWwwMsg = "Attenzione! Thread INVIO FOTO 3piano-->www  in esecuzione!!! ";
				if (debug) {
					System.out.println(TAG_THREAD_MSG + " " + threadInvioFotoWwwMsg);
				}

				Gara gara = new Gara(getApFull());
				gara.findByPrimaryKey(id_gara);
				if (gara.getId_gara() > 0) {
					Gara garaR = new Gara(getApRemoto());
					// The remote Gara is found by codGara, and its own id_gara is the one written
					// into new remote photo rows, so the two databases need not share ids.
					garaR.findByPrimaryKey(gara.getCodGara());
					if (garaR.getId_gara() > 0) {
						UploadFile uf = new UploadFile();
						// The servlet URL is read once per run and used for every transferFile
						// call.
						String urlServletRicevente = getApFull().getParm("RECEIVE_FILE_SERVLET").getTesto();
						Foto foto = new Foto(getApFull());
						// The finder returns photos with flgFotoInviata or flgPettoraleInviato
						// null or 0, ordered by PuntoFoto.
						Vectumerator<Foto> vec = foto.findFotoOPettoraleNonInviatoByGara(id_gara);
						i = 0;
						while (vec.hasMoreElements()) {
							// A fresh ResParm per photo keeps one photo's failure from deciding
							// the next photo's outcome.
							rp = new ResParm(true);
							Foto currentFoto = vec.nextElement();
							Foto fotoR = null;
							// Three cases. With the pettorali already sent and an export id set,
							// the remote row is only loaded. With an export id but pettorali
							// pending, the pettorali are copied to the remote row. With no export
							// id, a new remote row is created.
							if (currentFoto.getFlgPettoraleInviato() != 0 && currentFoto.getId_fotoExport() != 0) {
								fotoR = new Foto(apRemoto);
								fotoR.findByPrimaryKey(currentFoto.getId_fotoExport());
							} else {
								if (debug) {
									System.out.println(TAG_THREAD_MSG + " Invio PETTORALE foto " + i + " su "
											+ vec.getTotNumberOfRecords());
								}
								if (currentFoto.getId_fotoExport() > 0) {
									fotoR = new Foto(apRemoto);
									fotoR.findByPrimaryKey(currentFoto.getId_fotoExport());
									fotoR.setPettorali(currentFoto.getPettorali());
									rp = fotoR.save();
									if (rp.getStatus()) {
										// Type 3 updates only flgPettoraleInviato on the local
										// row, and only after the remote save succeeded, so a
										// failed remote save leaves the photo pending for the next
										// run.
										syncAggiornaPettoraleInviato(currentFoto, 0, 1, null, 3);
									}
									fotoTrovata++;
								} else {
									// The clone starts with sent flags 0, DBState 0 and id_foto 0,
									// so save stores it as a new remote row; its new id_foto then
									// becomes the local id_fotoExport through type 1.
									fotoR = (Foto) currentFoto.clone();
									fotoR.setFlgFotoInviata(0);
									fotoR.setFlgPettoraleInviato(0);
									fotoR.setDBState(0);
									fotoR.setApFull(apRemoto);
									fotoR.setId_gara(garaR.getId_gara());
									// The remote PuntoFoto id is the local PuntoFoto's
									// id_puntoFotoExport, so the PuntoFoto must have been exported
									// before its photos.
									fotoR.setId_puntoFoto(currentFoto.getPuntoFoto().getId_puntoFotoExport());
									fotoR.setId_foto(0);
									rp = fotoR.save();
									if (rp.getStatus()) {
										syncAggiornaPettoraleInviato(currentFoto, fotoR.getId_foto(), 1, null, 1);
									}
									fotoNuova++;
								}
								StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "aggiorno foto puntofoto "
										+ currentFoto.getPuntoFoto().getDescrizione() + " " + i + " su "
										+ vec.getTotNumberOfRecords() + " - Nuove foto:" + fotoNuova
										+ " Foto aggiornata (pettorali): " + fotoTrovata);
								threadInvioFotoWwwMsg = "Aggiornamento foto del puntofoto "
										+ currentFoto.getPuntoFoto().getDescrizione() + " " + i + " su "
										+ vec.getTotNumberOfRecords() + " - Nuove foto:" + fotoNuova
										+ " Foto aggiornata (pettorali): " + fotoTrovata;
								if (debug) {
									System.out.println(TAG_THREAD_MSG + " " + threadInvioFotoWwwMsg);
								}
							}

							// A successful type 1 update writes the new export id into currentFoto
							// as well, so a photo created remotely a moment ago passes the check
							// below in the same pass.
							String fotoSorgente = currentFoto.getFileNamePercorsoCompleto();
							if (currentFoto.getId_fotoExport() > 0) {
								PuntoFoto puntoFotoR = new PuntoFoto(getApRemoto());
								puntoFotoR.findByPrimaryKey(fotoR.getId_puntoFoto());

								// i counts only photos that have a remote counterpart; photos
								// stuck at export id 0 go to the error branch and are not counted.
								i++;
								// Photos already uploaded only needed their pettorali aligned; the
								// upload work below runs only when flgFotoInviata is 0.
								if (currentFoto.getFlgFotoInviata() == 0) {
									StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Invio foto " + i + " su "
											+ vec.getTotNumberOfRecords() + ": " + currentFoto.getFileName());
									if (debug) {
										System.out.println(TAG_THREAD_MSG + " Invio foto " + i + " su "
												+ vec.getTotNumberOfRecords() + ": " + currentFoto.getFileName());
									}
									if (currentFoto.getPuntoFoto().getId_puntoFoto() > 0) {
										// foto da inviare creo preview.
										String fotoRidotta = currentFoto.getFileNameRidottaPercorsoCompleto();
										String fileName = currentFoto.getFileNameReale();
										String dirRidotte = currentFoto.getDirRidottaPercorsoCompleto();
										File dirRidotteF = new File(dirRidotte);
										if (!dirRidotteF.exists()) {
											dirRidotteF.mkdirs();
										}
										// The thumbnail name follows creaRiduzioniPerWeb: the
										// prefix tn_ plus the file name, in the same reduced
										// directory.
										String fotoRidottaTN = dirRidotte + "tn_" + fileName;
										System.out.println("threadInvioFotoWwwMsg fotoridotta: " + fotoRidotta
												+ " foto ridotta tn: " + fotoRidottaTN);
										/*
										 * Il percorso remoto e' il percorso completo indicato nel punto foto remoto
										 * In questo caso, sotto il percorso completo dovranno essere copiate le ridotte
										 * .../puntoFoto/giorno/ foto.jpg E' necessario quindi determinare quale punto
										 * foto remoto e' quello corrispondente al tipofile, key e categoria del
										 * corrente punto foto.
										 */
										String percorsoRemoto = puntoFotoR.getPathCompletoFoto() + SEPARATOR;
										// When both files already exist they are reused; otherwise
										// creaRiduzioniPerWeb creates whichever of the two is
										// missing.
										if ((new File(fotoRidotta)).exists() && (new File(fotoRidottaTN)).exists()) {
											rp.setStatus(true);
										} else {
											rp = creaRiduzioniPerWeb(currentFoto.getPuntoFoto().getGara(),
													fotoSorgente, dirRidotte, false);
										}
										if (rp.getStatus()) {
	
											threadInvioFotoWwwMsg = "Invio foto " + i + " su "
													+ vec.getTotNumberOfRecords() + ": " + fotoRidotta
													+ " su percorso remoto" + percorsoRemoto;
											if (debug) {
												System.out.println(TAG_THREAD_MSG + " " + threadInvioFotoWwwMsg);
											}

											// invio la foto ridotta e la miniatura alla servlet ricevente
											System.out.println(TAG_THREAD_MSG + " " + "TEST FTP Transferimento di " + fotoRidotta + "-->" + percorsoRemoto + fileName
													+ " via ftp in corso..");
											System.out.println(TAG_THREAD_MSG + " " + "TEST  TN FTP Transferimento di " + fotoRidottaTN + "-->" + percorsoRemoto + fileName
													+ " via ftp in corso..");
											// Both transfer results are merged into rp, and its
											// status after the merge decides whether the photo is
											// marked as sent.
											rp.append(uf.transferFile(urlServletRicevente, fotoRidotta, percorsoRemoto));
											rp.append(uf.transferFile(urlServletRicevente, fotoRidottaTN, percorsoRemoto));
											if (rp.getStatus()) {
												// foto inviata al sito
												// aggiorno il database locale per indicare l'invio al sito
												currentFoto.setFlgFotoInviata(1);
												// save runs the pettorali comparison in Foto.save,
												// so a pettorali change made since loading also
												// clears flgPettoraleInviato here.
												currentFoto.save();
												fotoInviate++;
	
											} else {
												fotoErrate++;
												if (debug) {
													System.out.println(TAG_THREAD_MSG + " " + "ERRORE!! Foto " + fotoSorgente
															+ " NON TRASFERITA: " + rp.getMsg());
												}
												err.append("ERRORE!! Foto " + fotoSorgente + " NON TRASFERITA: " + rp.getMsg());
												err.append("\n");
											}
	
										} else {
											// errore riduzione
											fotoErrate++;
											err.append("ERRORE!! Foto " + fotoSorgente + " NON RIDOTTA: (" + fotoRidotta + ") "
													+ rp.getMsg());
											err.append("\n");
										}
									} else {
										err.append("ERRORE!! Foto " + fotoSorgente + " SENZA PUNTO FOTO CON ID "
												+ currentFoto.getId_puntoFoto()
												+ "!! HAI CANCELLATO UN PUNTOFOTO SENZA RESETTARE L'INDICIZZAZIONE!");
										err.append("\n");
									}
								} // if inviata

							} else {
								// An id_fotoExport still 0 at this point means the remote save
								// failed or was never reached for this photo.
								err.append("ERRORE!! Foto " + fotoSorgente + " con il suo punto foto non e' stato esporato. id_fotoExport=0 ");
								err.append("\n");
							}
						} // while foto
					} else {
						err.append("ERRORE!! GARA remota " + gara.getCodGara() + " NON TROVATA");
						err.append("\n");
					} // if gara remota
				} else {
					err.append("ERRORE!! GARA " + id_gara + " INESISTENTE");
					err.append("\n");
				}

			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			}
			// The per-photo messages are replaced by the run totals, which are what the log and
			// status lines below show.
			rp.setMsg("INVIATE " + fotoInviate + "- FOTO ERRATE: " + fotoErrate);

			Timestamp stop = new Timestamp(Calendar.getInstance().getTimeInMillis());
			// The elapsed milliseconds are wrapped in a Time and formatted in UTC, so 3,725,000 ms
			// prints as 01:02:05.
			SimpleDateFormat dfMS = new SimpleDateFormat("HH:mm:ss ");
			dfMS.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			System.out.println(TAG_THREAD_MSG + " DURATA: " + dfMS.format(new Time(stop.getTime() - start.getTime()))
					+ "Risultato import:\n" + rp.getMsg() + "\n\nINVIO FOTO WWW concluso\n****************");
			System.out.println(TAG_THREAD_MSG
					+ " **************************************** ERRORI EXPORT FOTO SU WWW ****************************************");
			System.out.println(err.toString());
			threadInvioFotoWwwMsg = "DURATA: " + dfMS.format(new Time(stop.getTime() - start.getTime()))
					+ "Risultato invio:\n" + rp.getMsg() + "\n\nINVIO FOTO WWW concluso\n****************";
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Invio foto concluso: " + "DURATA: "
					+ dfMS.format(new Time(stop.getTime() - start.getTime())) + "Risultato invio:\n"
					+ rp.getMsg());
			try {
				sleep(10000);
			} catch (Exception e) {

			}
			StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG);
			threadInvioFotoWww = false;
		}

	}

	// Parallel export of one Gara, organized per PuntoFoto. A first pass aligns each photo's
	// remote row: photos whose reduced files already exist get two uploads queued on poolInvio,
	// the others get a reduction queued on pool. A second pass waits for each reduction and queues
	// its two uploads. A third pass collects every upload result. Both pools are shared by all
	// PuntoFoto and shut down after the last one.
	class ThreadInvioFotoDa3PianoAWwwMT extends Thread {
		private long id_gara;

		private boolean soloFoto;

		public ThreadInvioFotoDa3PianoAWwwMT(long l_id_gara, boolean l_soloFoto) {
			id_gara = l_id_gara;
			soloFoto = l_soloFoto;
			if (prenotaThread()) {
				start();
			}
		}

		public void run() {
			boolean debug = false;
			// Values of 1 or less fall back to 10 threads each.
			int maxNumberOfThread = getParm(P_MAX_CONCURRENT_THREAD).getNumeroInt();
			// Upload concurrency is read separately from reduction concurrency, so resizing and
			// network transfer can be sized independently.
			int maxNumberOfUploadThread = getParm(P_MAX_CONCURRENT_UPLOAD_THREAD).getNumeroInt();
			if (maxNumberOfThread <= 1) {
				maxNumberOfThread = 10;
			}
			if (maxNumberOfUploadThread <= 1) {
				maxNumberOfUploadThread = 10;
			}
			// The tag embeds both pool sizes, for example "...MT 10-4", so its StatusMsg entry
			// differs from the single-threaded export's.
			String TAG_THREAD_MSG = "INVIO FOTO DA CASA A WWW ThreadInvioFotoDa3PianoAWwwMT " + maxNumberOfThread + "-" + maxNumberOfUploadThread;
			Timer timer = new Timer();
			timer.start();
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "...invio foto ...");
			ResParm rp = new ResParm(true);
			StringBuffer err = new StringBuffer();
			int i = 0;
			int fotoInviate = 0, fotoErrate = 0, fotoTrovata = 0, fotoNuova = 0;
			if (debug) {
				System.out.println("OCR #######****### THREAD " + TAG_THREAD_MSG + " ######" + DBAdapter.getNow());
			}
			Gara gara = new Gara(getApFull());
			// The log entry is written before the Gara is loaded; the same object is then filled
			// by findByPrimaryKey below.
			gara.writeLog("\n\n\n----------------------\n" + TAG_THREAD_MSG + " INIZIO INVIO FOTO MULTITHREAD\n");

			try {
				threadInvioFotoWwwMsg = "Attenzione! Thread INVIO FOTO 3piano-->www  in esecuzione!!! ";
				if (debug) {
					System.out.println(TAG_THREAD_MSG + " " + threadInvioFotoWwwMsg);
				}

				
				gara.findByPrimaryKey(id_gara);
				if (gara.getId_gara() > 0) {
					Gara garaR = new Gara(getApRemoto());
					garaR.findByPrimaryKey(gara.getCodGara());
					if (garaR.getId_gara() > 0) {
						UploadFile uf = new UploadFile();
						String urlServletRicevente = getApFull().getParm("RECEIVE_FILE_SERVLET").getTesto();
						Foto foto = new Foto(getApFull());
						// The total covers every PuntoFoto of the Gara and only feeds the "tot: i
						// su N" progress text; i starts at 1 for that display.
						long totNumeroFoto = foto.findFotoOPettoraleNonInviatoByGaraTotale(id_gara);
						i = 1;
						ExecutorService pool = Executors.newFixedThreadPool(maxNumberOfThread);
						// divido la creazione dall'invio per effettuare prima tutte le creazioni e successivamente tutti gli invii
						ExecutorService poolInvio = Executors.newFixedThreadPool(maxNumberOfUploadThread);
						// cerco i PuntoFoto con foto non inviate o pettorale non inviato
						PuntoFoto pf = new PuntoFoto(getApFull());
						// Only PuntoFoto with at least one pending photo are visited, so PuntoFoto
						// with everything already sent cost no queries.
						Vectumerator<PuntoFoto> vecPF = pf.findPuntiFotoConFotoOPettoraleNonInviatoByGara(id_gara);
						Timer timerF = new Timer();
						while (vecPF.hasMoreElements()) {
							
							PuntoFoto currentPF = vecPF.nextElement();
							// risultati degli invii; ogni callable porta con se' l'oggetto foto
							Vectumerator<Future<ResParm>> vecFInvio = new Vectumerator();
							int ipf = 1;
							// risultati delle riduzioni; ogni callable porta con se' l'oggetto foto da inviare
							Vectumerator<Future<ResParm>> vecF = new Vectumerator();
							// Same pending condition as findFotoOPettoraleNonInviatoByGara,
							// narrowed to one PuntoFoto.
							Vectumerator<Foto> vec = foto.findFotoOPettoraleNonInviatoByGaraPuntoFoto(id_gara,
									currentPF.getId_puntoFoto());
						
							while (vec.hasMoreElements()) {
								rp = new ResParm(true);
								Foto currentFoto = vec.nextElement();
								// ricarico la foto dal database
								currentFoto.findByPrimaryKey(currentFoto.getId_foto());
								Foto fotoR = null;
								if (debug) {
									System.out.println(TAG_THREAD_MSG + " ciclo principale pf:"+currentPF.getDescrizionePuntoFoto()+" Invio PETTORALE foto " + ipf + " su "
											+ vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto + ")..... ");
								}
								// Same three-way choice as the single-threaded export: only load
								// the remote row, copy the pettorali to an existing remote row, or
								// clone a new remote row.
								if (currentFoto.getFlgPettoraleInviato() != 0 && currentFoto.getId_fotoExport() != 0) {
									// record foto aggiornato. inviato oppure trovato il suo id_fotoExport
									fotoR = new Foto(apRemoto);
									fotoR.findByPrimaryKey(currentFoto.getId_fotoExport());
									if (debug) {
										System.out
												.println(TAG_THREAD_MSG + " FOTO TROVATA\n ciclo principale: RECORD FOTO REMOTA TROVATA - pf:"+currentFoto.getPuntoFoto().getDescrizionePuntoFoto() +" " + ipf + " su "
														+ vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto + ")");
									}
								} else {
									if (debug) {
										System.out.println(TAG_THREAD_MSG + " foto " + currentFoto.getFileName() + " da registrare in remoto!");
									}
									// record foto non trovato o inviato.
									if (currentFoto.getId_fotoExport() > 0) {
										// inviato. lo sincronizzo
										fotoR = new Foto(apRemoto);
										fotoR.findByPrimaryKey(currentFoto.getId_fotoExport());
										fotoR.setPettorali(currentFoto.getPettorali());
										rp = fotoR.save();
										if (rp.getStatus()) {
											syncAggiornaPettoraleInviato(currentFoto, 0, 1, null, 3);
										}
										fotoTrovata++;
									} else {
										// non trovato
										fotoR = (Foto) currentFoto.clone();
										fotoR.setFlgFotoInviata(0);
										fotoR.setFlgPettoraleInviato(0);
										fotoR.setDBState(0);
										fotoR.setApFull(apRemoto);
										fotoR.setId_gara(garaR.getId_gara());
										fotoR.setId_puntoFoto(currentFoto.getPuntoFoto().getId_puntoFotoExport());
										fotoR.setId_foto(0);
										// After a successful insert, fotoR holds the new remote
										// id, and type 1 stores it locally as id_fotoExport
										// together with the sent flag 1.
										rp = fotoR.save();
										if (rp.getStatus()) {
											syncAggiornaPettoraleInviato(currentFoto, fotoR.getId_foto(), 1, null, 1);
										}
										fotoNuova++;
									}
									StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "aggiorno foto puntofoto "
											+ currentFoto.getPuntoFoto().getDescrizionePuntoFoto() + " " + ipf + " su "
											+ vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto + ") - Nuove foto:" + fotoNuova
											+ " Foto aggiornata (pettorali): " + fotoTrovata);
									threadInvioFotoWwwMsg = "Aggiornamento foto del puntofoto "
											+ currentFoto.getPuntoFoto().getDescrizionePuntoFoto() + " " + ipf + " su "
											+ vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto + ") - Nuove foto:" + fotoNuova
											+ " Foto aggiornata (pettorali): " + fotoTrovata;
									if (debug) {
										System.out.println(TAG_THREAD_MSG + " ciclo principale INSERITO NOVO RECORD FOTO- " + threadInvioFotoWwwMsg);
									}
								}

								String fotoSorgente = currentFoto.getFileNamePercorsoCompleto();
								DBAdapter.printDebug(" ====******==> apremoto catalog.:" + getApRemoto().getCatalog() + " database: "+getApRemoto().getDatabase());
								DBAdapter.printDebug(" ===******===> currentFoto. id:" + currentFoto.getId_foto() + " currentFoto.getId_fotoExport(): "
										+ currentFoto.getId_fotoExport() + " fotoR id: " + fotoR.getId_foto() + " fotoR.getId_puntoFoto() " + fotoR.getId_puntoFoto());
								if (currentFoto.getId_fotoExport() > 0) {
									// punto foto sincronizzato con il remoto
									PuntoFoto puntoFotoR = new PuntoFoto(getApRemoto());
									puntoFotoR.findByPrimaryKey(fotoR.getId_puntoFoto());

									// i and ipf advance only for photos with a remote counterpart;
									// the others land in the id_fotoExport=0 error branch.
									i++;
									ipf++;
									if (currentFoto.getFlgFotoInviata() == 0) {
										StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " pf:"+currentPF.getDescrizionePuntoFoto() + " - " + "Ciclo foto " + ipf + " su "
												+ vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto + "): " + currentFoto.getFileName());
										if (debug) {
											System.out.println(TAG_THREAD_MSG +  " pf:"+currentPF.getDescrizionePuntoFoto() + " - " + "Ciclo foto " + ipf + " su "
													+ vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto + "): " + currentFoto.getFileName());
											currentFoto.writeLog(TAG_THREAD_MSG +  " pf:"+currentPF.getDescrizionePuntoFoto() + " - " + "Ciclo foto " + ipf + " su "
													+ vec.getTotNumberOfRecords() + " (tot:" + i + " su " + totNumeroFoto + "): " + currentFoto.getFileName());
										}
										if (currentFoto.getPuntoFoto().getId_puntoFoto() > 0) {
											// foto da inviare creo preview.
											String fotoRidotta = currentFoto.getFileNameRidottaPercorsoCompleto();
											String fileName = currentFoto.getFileNameReale();
											String dirRidotte = currentFoto.getDirRidottaPercorsoCompleto();
											File dirRidotteF = new File(dirRidotte);
											if (!dirRidotteF.exists()) {
												dirRidotteF.mkdirs();
											}
											String fotoRidottaTN = dirRidotte + "tn_" + fileName;

											/*
											 * Il percorso remoto e' il percorso completo indicato nel punto foto remoto
											 * In questo caso, sotto il percorso completo dovranno essere copiate le ridotte
											 * .../puntoFoto/giorno/ foto.jpg E' necessario quindi determinare quale punto
											 * foto remoto e' quello corrispondente al tipofile, key e categoria del
											 * corrente punto foto.
											 */
											DBAdapter.printDebug(" ======> puntoFotoR. id:" + puntoFotoR.getId_puntoFoto() + " id_gara: "
													+ puntoFotoR.getId_gara() + " percorso: " + puntoFotoR.getPathCompletoFoto());
											
											// Here the remote path is used exactly as the remote
											// PuntoFoto returns it, with no separator appended.
											String percorsoRemoto =  puntoFotoR.getPathCompletoFoto() ;
											// Both reduced files present: the two uploads go
											// straight to the upload pool and no reduction is
											// queued for this photo.
											if ((new File(fotoRidotta)).exists() && (new File(fotoRidottaTN)).exists()) {
												rp.setStatus(true);
	
												StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "foto ridotta esistente. Invio foto tramite thread invio di "
														+ currentFoto.getFileName() + " ...");
												if (debug) {
													System.out.println(TAG_THREAD_MSG + " foto ridotta esistente. Invio foto tramite thread invio di "
															+ currentFoto.getFileName() + " ...");
													currentFoto.writeLog(TAG_THREAD_MSG + " foto ridotta esistente. Invio foto tramite thread invio di "
															+ currentFoto.getFileName() + " ...");
												}
												
												UploadFileCallable ufc = new UploadFileCallable(urlServletRicevente, fotoRidotta, percorsoRemoto, true);
												// The Foto is attached to the callable, so the
												// result pass can recover it from the future's
												// ResParm through getReturnObj.
												ufc.setObj(currentFoto);
												vecFInvio.add(poolInvio.submit(ufc));
												UploadFileCallable ufcTN = new UploadFileCallable(urlServletRicevente, fotoRidottaTN, percorsoRemoto, true);
												ufcTN.setObj(currentFoto);
												vecFInvio.add(poolInvio.submit(ufcTN));
												currentFoto.writeLog(TAG_THREAD_MSG + " foto  " + currentFoto.getFileName() + " in invio .....");
	
											} else {
												StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Riduzione foto tramite thread riduzione di  "
														+ currentFoto.getFileName() + " ...");
												if (debug) {
													System.out.println(TAG_THREAD_MSG + " Riduzione foto tramite thread riduzione di  "
															+ currentFoto.getFileName() + " ...");
													currentFoto.writeLog(TAG_THREAD_MSG + " Riduzione foto tramite thread riduzione di  "
															+ currentFoto.getFileName() + " ...");
												}
												// callable per la riduzione nel pool
												CreaFotoPgCallable cfp = new CreaFotoPgCallable(currentFoto.getPuntoFoto()
														.getGara(), fotoSorgente, dirRidotte, false);
												// The th fields carry the target paths through the
												// reduction job, so the second pass can queue
												// uploads from the returned Foto without recomputing
												// them.
												currentFoto.setThFotoRidotta(fotoRidotta);
												currentFoto.setThFotoRidottaTN(fotoRidottaTN);
												currentFoto.setThPercorsoRemoto(percorsoRemoto);
												cfp.setFoto(currentFoto);
												// Reductions run on pool while this loop keeps
												// going; no upload for this photo is queued until
												// its reduction result is read below.
												vecF.add(pool.submit(cfp));
											}
	
											// Neither queuing branch sets rp to false, so errors
											// from queued work are only counted later, in the
											// result passes.
											if(!rp.getStatus()) {
												fotoErrate++;
												err.append("ERRORE!! Foto " + fotoSorgente + " NON RIDOTTA: (" + fotoRidotta + ") " + rp.getMsg());
												err.append("\n");
	
											}
										} else {
											err.append("ERRORE!! Foto " + fotoSorgente + " SENZA PUNTO FOTO CON ID "
													+ currentFoto.getId_puntoFoto()
													+ "!! HAI CANCELLATO UN PUNTOFOTO SENZA RESETTARE L'INDICIZZAZIONE!");
											err.append("\n");
										}
									} // if inviata
	
								} else {
									err.append("ERRORE!! Foto " + fotoSorgente + " con il suo punto foto non e' stato esporato. id_fotoExport=0 ");
									err.append("\n");
								}
							} // while foto
							if (debug) {
								gara.writeLog(TAG_THREAD_MSG + "\n\nciclo CREAZIONE FOTO / INVIO COLCLUSO\n\nINIZIO ciclo RISULTATI RIDUZIONE, record: "
										+ vecF.getTotNumberOfRecords());
								System.out.println(TAG_THREAD_MSG + " ###1### ciclo CREAZIONE FOTO / INVIO COLCLUSO: INIZIO ciclo RISULTATI RIDUZIONE, record PUNTOFOTO: "
										+ vecF.getTotNumberOfRecords() + " ###1###");
							}
							Foto currentFoto = null;
							// Reduction results are read in submission order with a blocking get.
							// Only a successful reduction queues the two uploads; a failed one
							// queues nothing and adds no error count here.
							for (int j = 0; j < vecF.getTotNumberOfRecords(); j++) {
								Future<ResParm> currentFuture = vecF.nextElement();
	
								try {
									if (debug) {
										gara.writeLog(TAG_THREAD_MSG + "  ciclo risultato thread riduzioni: currentFuture.get...");
										System.out.println(TAG_THREAD_MSG + " ciclo risultato thread riduzioni: currentFuter.get ...");
									}
	
									rp = currentFuture.get(); // blocco finche' il risultato non e' pronto.
									if (debug) {
										System.out.println(TAG_THREAD_MSG + " ciclo risultato thread riduzioni: currentFuter.get ... GET OK!");
									}
									// The ResParm returned by the reduction job carries the Foto
									// attached with setFoto; its th fields give the local files
									// and the remote path.
									currentFoto = ((Foto) rp.getReturnObj());
									if (debug) {
										gara.writeLog(TAG_THREAD_MSG + " risultato: " + rp.getStatus() + " " + rp.getMsg());
									}
									if (rp.getStatus()) {
										StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ciclo risultato thread riduzioni: create " + j
												+ " riduzioni su " + vecF.getTotNumberOfRecords() + ". Invio foto tramite thread invio di "
												+ currentFoto.getFileName() + " ...");
										if (debug) {
											gara.writeLog(TAG_THREAD_MSG + " ciclo thread riduzioni: create " + j
													+ " riduzioni su " + vecF.getTotNumberOfRecords() + ". Invio foto tramite thread invio di "
													+ currentFoto.getFileName() + " ...");
											System.out.println(TAG_THREAD_MSG + " ciclo risultato thread riduzioni: create " + j
													+ " riduzioni su " + vecF.getTotNumberOfRecords() + ". Invio foto tramite thread invio di "
													+ currentFoto.getFileName() + " ...");
										}
										UploadFileCallable ufc = new UploadFileCallable(urlServletRicevente, currentFoto.getThFotoRidotta(),
												currentFoto.getThPercorsoRemoto(), true);
										ufc.setObj(currentFoto);
										vecFInvio.add(poolInvio.submit(ufc));
										UploadFileCallable ufcTN = new UploadFileCallable(urlServletRicevente, currentFoto.getThFotoRidottaTN(),
												currentFoto.getThPercorsoRemoto(), true);
										ufcTN.setObj(currentFoto);
										vecFInvio.add(poolInvio.submit(ufcTN));
										currentFoto.writeLog(TAG_THREAD_MSG + " foto  " + currentFoto.getFileName() + " in invio .....");
									}
	
								} catch (Exception ex) {
									ex.printStackTrace();
									gara.writeLog(TAG_THREAD_MSG + " eccezione:" + ex.getMessage());
									if (debug) {
										System.out.println(TAG_THREAD_MSG + " ciclo risultato thread riduzioni: ECCEZIONE SU ciclo thread riduzioni n. " + j
												+ " riduzioni su " + vecF.getTotNumberOfRecords() + ": " + currentFoto.getFileName() + " - "
												+ ex.getMessage());
									}
								}
							}
							if (debug) {
								gara.writeLog(TAG_THREAD_MSG + " ciclo RISULTATI CREAZIONE FOTO CONCLUSO <br>INIZIO ciclo RISULTATI INVIO: record:s "
										+ vecFInvio.getTotNumberOfRecords());
								System.out.println(TAG_THREAD_MSG + " ###2### ciclo RISULTATI CREAZIONE FOTO CONCLUSO <br>INIZIO ciclo RISULTATI INVIO: record:s "
										+ vecFInvio.getTotNumberOfRecords() + " ###2###");
							}
	
							// Upload results are read in queue order; each file is a separate
							// future, so a photo with both files sent adds 2 to fotoInviate (three
							// photos fully sent give 6).
							for (int j = 0; j < vecFInvio.getTotNumberOfRecords(); j++) {
								Future<ResParm> currentFuture = vecFInvio.nextElement();
	
								try {
	
									if (debug) {
										gara.writeLog(TAG_THREAD_MSG + "  ciclo RISULTATI INVIO FOTO: currentFuture.get...");
										System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: currentFuter.get  8secs ...\n");
									}
	
									try {
										// Waiting is capped at 8 seconds per future; on timeout
										// the exception is recorded and rp keeps its previous
										// value, and the state checks below decide what is
										// reported.
										rp = currentFuture.get(8, TimeUnit.SECONDS); // attendo al massimo 8 secondi il risultato
									} catch (Exception e) {
										System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: currentFuter.get  8secs ... TIMEOUT!!!!");
										System.out.println(TAG_THREAD_MSG + " ECCEZIONE SU ciclo RISULTATI INVIO FOTO  TIMEOUT!! n. " + j
												+ " su " + vecF.getTotNumberOfRecords() + ": " + currentFoto.getFileName() + " "
												+ e.getMessage());
										err.append(TAG_THREAD_MSG + " ECCEZIONE SU ciclo RISULTATI INVIO FOTO TIMEOUT!! n. " + j
												+ " su " + vecF.getTotNumberOfRecords() + ": " + currentFoto.getFileName() + " "
												+ e.getMessage());
										err.append("\n");
	
									}

									// A cancelled upload is only reported; it is not counted in
									// fotoInviate or fotoErrate.
									if (currentFuture.isCancelled()) {
										if (debug) {
											System.out
													.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: currentFuter.get  8secs ... GET KOOOOOOOOOO!");
										}
										StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " ERRORE!! Upload cancellato! Foto "
												+ currentFoto.getFile() + ": " + rp.getMsg());
										currentFoto.writeLog(TAG_THREAD_MSG + " ERRORE!! Upload cancellato! Foto "
												+ currentFoto.getFile() + " inviata: " + rp.getMsg());
	
										if (debug) {
											System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: ERRORE!! Upload cancellato!"
													+ " FOTO  " + currentFoto.getFile() + " inviata: " + rp.getMsg() + " - " + j + " su "
													+ vecFInvio.getTotNumberOfRecords());
											err.append(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: ERRORE!! Upload cancellato! FOTO  "
													+ currentFoto.getFile() + " inviata: " + rp.getMsg() + " - " + j + " su "
													+ vecFInvio.getTotNumberOfRecords());
											err.append("\n");
										}
	
									} else {
										// isDone is true once the task has finished, normally or
										// with an error, so only this branch reads the outcome
										// from rp.
										if (currentFuture.isDone()) {
											System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: currentFuter.get  8secs ... GET OK!");
											currentFoto = ((Foto) rp.getReturnObj());
											if (rp.getStatus()) {
												// foto inviata al sito
												fotoInviate++;
												StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Foto " + currentFoto.getFile() + ": "
														+ rp.getMsg());
												currentFoto.writeLog(TAG_THREAD_MSG + " Foto " + currentFoto.getFile() + " inviata: " + rp.getMsg());
												if (debug) {
													System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: FOTO  "
															+ currentFoto.getFile() + " inviata: " + rp.getMsg() + " - " + j + " su "
															+ vecFInvio.getTotNumberOfRecords());
												}
											} else {
												fotoErrate++;
												if (debug) {
													System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: ERRORE!! Foto "
															+ currentFoto.getFileName() + " NON TRASFERITA: " + rp.getMsg() + " - " + j + " su "
															+ vecFInvio.getTotNumberOfRecords());
												}
												currentFoto.writeLog(TAG_THREAD_MSG + " ERRORE!! Foto "
														+ currentFoto.getFileName() + " NON TRASFERITA: " + rp.getMsg());
												err.append("ERRORE!! Foto " + currentFoto.getFileName() + " NON TRASFERITA: " + rp.getMsg());
												err.append("\n");
												StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "ERRORE !! Foto " + currentFoto.getFileName()
														+ " NON TRASFERITA: " + rp.getMsg());
											}
										} else {
											StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, " ATTENZIONE!! Upload non completato! Foto "
													+ currentFoto.getFile() + ": " + rp.getMsg());
											currentFoto.writeLog(TAG_THREAD_MSG + " ERRORE!! Upload cancellato! Foto "
													+ currentFoto.getFile() + " inviata: " + rp.getMsg());
											if (debug) {
												System.out
														.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: currentFuter.get  8secs ... GET KOOOOOOOOO11!");
												System.out.println(TAG_THREAD_MSG + " ciclo RISULTATI INVIO FOTO: ATTENZIONE!! Upload non completato! "
														+ "FOTO  " + currentFoto.getFile() + " inviata: " + rp.getMsg() + " - " + j + " su "
														+ vecFInvio.getTotNumberOfRecords());
												err.append(TAG_THREAD_MSG
														+ " ciclo RISULTATI INVIO FOTO: ATTENZIONE!! Upload non completato! FOTO  "
														+ currentFoto.getFile() + " inviata: " + rp.getMsg() + " - " + j + " su "
														+ vecFInvio.getTotNumberOfRecords());
												err.append("\n");
											}
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									if (debug) {
										System.out.println(TAG_THREAD_MSG + " ECCEZIONE SU ciclo RISULTATI INVIO FOTO n. " + j
												+ " su " + vecF.getTotNumberOfRecords() + ": " + currentFoto.getFileName() + " "
												+ ex.getMessage());
										err.append(TAG_THREAD_MSG + " ECCEZIONE SU ciclo RISULTATI INVIO FOTO n. " + j
												+ " su " + vecF.getTotNumberOfRecords() + ": " + currentFoto.getFileName() + " "
												+ ex.getMessage());
										err.append("\n");
									}
								}
							} // fine ciclo vecfInvio. fine invio foto per punto foto
							
							if (debug) {
								gara.writeLog(TAG_THREAD_MSG + " pf:"+currentPF.getDescrizionePuntoFoto() +  " ciclo RISULTATI INVIO FOTO CONCLUSO <br> record:s "
										+ vecFInvio.getTotNumberOfRecords());
								System.out.println(TAG_THREAD_MSG + " ###3### pf:"+currentPF.getDescrizionePuntoFoto() +  " ciclo RISULTATI INVIO FOTO  CONCLUSO record:s "
										+ vecFInvio.getTotNumberOfRecords() + " ###3###");
							}
						} // ciclo per punto foto
						// Both pools are shut down only after every PuntoFoto is done; queued or
						// still-running uploads may finish after this point, but no new work is
						// accepted.
						pool.shutdown();
						poolInvio.shutdown();
						if (debug) {
							gara.writeLog(TAG_THREAD_MSG + " ###### FINE DI TUTTI I CICLI DI TUTTI I PUNTIFOTO!!!");
							System.out.println(TAG_THREAD_MSG + " FINE DI TUTTI I CICLI DI TUTTI I PUNTIFOTO!!! ######");
						}
					} else {
						err.append("ERRORE!! GARA remota " + gara.getCodGara() + " NON TROVATA");
						err.append("\n");
					} // if gara remota
				} else {
					err.append("ERRORE!! GARA " + id_gara + " INESISTENTE");
					err.append("\n");
				}

			} catch (Exception e) {
				err.append("ERRORE!! " + e.getMessage());
				err.append("\n");
			}
			// The final message holds only the totals; the details are in err, the console and the
			// Gara log written below.
			rp.setMsg("INVIATE " + fotoInviate + "- FOTO ERRATE: " + fotoErrate);

			timer.stop();
			System.out.println(TAG_THREAD_MSG + " DURATA: " + timer.getDurataHourMin() + "Risultato import:\n"
					+ rp.getMsg() + "\n\nINVIO FOTO WWW concluso\n###############*");
			System.out.println(TAG_THREAD_MSG
					+ " #######################################* ERRORI EXPORT FOTO SU WWW #######################################*");
			System.out.println(err.toString());
			System.out.println(TAG_THREAD_MSG
					+ " #######################################* FINE EXPORT FOTO SU WWW #######################################*");
			threadInvioFotoWwwMsg = "DURATA: " + timer.getDurataHourMin() + " Risultato invio:\n" + rp.getMsg()
					+ "\n\nINVIO FOTO WWW concluso\n###############*";
			StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG, "Invio foto concluso: " + "DURATA: " + timer.getDurataHourMin()
					+ " Risultato invio:\n" + rp.getMsg());
			// The summary is also written to the Gara log, so the outcome stays available after
			// the status message is deleted.
			gara.writeLog("\n\n\n----------------------\n" + TAG_THREAD_MSG + "Invio foto concluso: " + "DURATA: " + timer.getDurataHourMin() 
					+ "\nINVIATE " + fotoInviate + "- FOTO ERRATE: " + fotoErrate + "\nRisultato invio:\n" + rp.getMsg() + "\n");
			
			if (debug) {
				System.out.println("OCR #######****### FINE THREAD " + TAG_THREAD_MSG + " ######" + DBAdapter.getNow());
			}
			
			try {
				// Same 10-second pause as the other threads; the flag stays raised during it and
				// is lowered last.
				sleep(10000);
			} catch (Exception e) {

			}
			StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG);
			threadInvioFotoWww = false;
		}

	}

	// Set only by the parallel export just before a reduction job is queued, and read back when
	// that job's result arrives.
	private String thFotoRidotta;

	private String thFotoRidottaTN;

	private String thPercorsoRemoto;

	private long id_foto;

	private String file;

	// View count; addImpression raises it by one per call.
	private long impression;

	private Date dataUltimaVisual;

	// gara della foto
	private long id_gara;

	// punto foto della foto
	private long id_puntoFoto;

	// relazione con PuntoFoto
	private PuntoFoto puntoFoto;

	// separatore di campo per ricerca per pettorale
	public static final String SEP_PETTORALE = ",";

	// pettorali incisi sulla foto separati da <SEP_PETTORALE>
	private String pettorali;

	// 1 once both files have been uploaded; null or 0 makes the photo pending for the export
	// finders.
	private long flgFotoInviata;

	// Nonzero when the remote row carries the current pettorali; save resets it to 0 when the
	// pettorali change.
	private long flgPettoraleInviato;

	// id_foto of the matching row in the remote database; 0 means no remote row has been created
	// yet.
	private long id_fotoExport;

	// Pettorali value as it was when the row was loaded; save compares against it.
	private String pettoraliOld;

	public Foto(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/******************************************************************************************
	 ** Foto - costruttore
	 ******************************************************************************************/
	public Foto() {
	}

	/******************************************************************************************
	 ** setId_foto - Assegna il valore al field Id_foto
	 ******************************************************************************************/
	public void setId_foto(long newId_foto) {
		id_foto = newId_foto;
	}

	/******************************************************************************************
	 ** setFile - Assegna il valore al field File
	 ******************************************************************************************/
	public void setFile(String newFile) {
		// Slashes become underscores, so "a/b.jpg" is stored as "a_b.jpg"; a null argument throws
		// NullPointerException at replace.
		String temp = newFile;
		temp = temp.replace('/', '_');
		file = temp;
	}

	/******************************************************************************************
	 ** setImpression - Assegna il valore al field Impression
	 ******************************************************************************************/
	public void setImpression(long newNVisual) {
		impression = newNVisual;
	}

	/******************************************************************************************
	 ** setDataUltimaVisual - Assegna il valore al field DataUltimaVisual
	 ******************************************************************************************/
	public void setDataUltimaVisual(Date newDataUltimaVisual) {
		dataUltimaVisual = newDataUltimaVisual;
	}

	/******************************************************************************************
	 ** getId_foto - Ritorna il valore del field Id_foto
	 ******************************************************************************************/
	public long getId_foto() {
		return id_foto;
	}

	/******************************************************************************************
	 ** getFile - Ritorna il valore del field File
	 ******************************************************************************************/
	public String getFile() {
		// Never returns null: a missing name reads as "" and surrounding blanks are trimmed.
		return (file == null ? "" : file.trim());
	}

	/******************************************************************************************
	 ** getImpression - Ritorna il valore del field Impression
	 ******************************************************************************************/
	public long getImpression() {
		return impression;
	}

	/******************************************************************************************
	 ** getDataUltimaVisual - Ritorna il valore del field DataUltimaVisual
	 ******************************************************************************************/
	public Date getDataUltimaVisual() {
		return dataUltimaVisual;
	}

	/******************************************************************************************
	 ** checkDeleteCascade - nessun oggetto dipendente da controllare: la cancellazione e' sempre
	 ** consentita
	 ******************************************************************************************/
	protected ResParm checkDeleteCascade() {
		ResParm rp = new ResParm(true);

		return rp;
	}

	/******************************************************************************************
	 ** deleteCascade - nessun oggetto dipendente da cancellare
	 ******************************************************************************************/
	protected void deleteCascade() {
	}

	/**
	 * assegna in ordine i parametri stringa alla query
	 */
	private static void setParametri(PreparedStatement stmt, List<String> params) throws SQLException {
		// JDBC parameters are 1-based, so list element k binds to placeholder k+1; callers must
		// add values in the same order their '?' conditions are added to the WHERE.
		for (int k = 0; k < params.size(); k++) {
			stmt.setString(k + 1, params.get(k));
		}
	}

	/******************************************************************************************
	 ** Determina Id_foto in base ai criteri di ricerca CR e fornisce un Vectumerator di oggetti
	 ** Foto
	 ******************************************************************************************/
	public Vectumerator<Foto> findByCR(FotoCR CR, int pageNumber, int pageRows) {
		// Builds the WHERE from the filled criteria. Numeric ids are written into the SQL text,
		// while text values are bound as parameters. Rows are ordered by file name.
		StringBuilder s_Sql_Find = new StringBuilder("select A.* from FOTO AS A");
		String s_Sql_Order = "  order by A.file";

		// Costruisco WHERE a blocchi di condizioni quali AND (wc1...) AND (wc2 ...) AND ...
		WcString wc = new WcString();
		List<String> params = new ArrayList<String>();

		if (CR.getId_gara() != 0)
			wc.addWc("A.id_gara=" + CR.getId_gara());

		if (CR.getId_puntoFoto() != 0) {
			wc.addWc("A.id_puntoFoto=" + CR.getId_puntoFoto());
		}

		if (!CR.getFile().isEmpty()) {
			wc.addWc("A.file like ?");
			params.add("%" + CR.getFile() + "%");
		}
		// relazione anche con i punti foto come da tipoPuntoFoto
		if (!CR.getTipoPuntoFoto().isEmpty()) {
			// PUNTO_FOTO is joined only when a tipoPuntoFoto filter is set, so other searches need
			// no join.
			s_Sql_Find.append(", PUNTO_FOTO AS B");
			wc.addWc("A.id_puntoFoto=B.id_puntoFoto");
			wc.addWc("B.tipoPuntoFoto =?");
			params.add(CR.getTipoPuntoFoto());
		}

		if (!CR.getPettorale().isEmpty()) {
			wc.addWc("A.pettorali like ?");
			// Wrapping the value in separators matches whole entries only: searching 12 uses
			// "%,12,%", which matches ",5,12,30," but not ",112,".
			params.add("%" + SEP_PETTORALE + CR.getPettorale() + SEP_PETTORALE + "%");
		}
		if (CR.getFlgConPettorali() == 1) {
			// solo foto con pettorali
			wc.addWc("A.pettorali is not null");
		}

		// Generazione SQL dinamica
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()
					+ s_Sql_Order);
			setParametri(stmt, params);
			return (findRows(stmt, pageNumber, pageRows));
		} catch (SQLException e) {
			// On a SQL error the connection is dropped and the shared empty Vectumerator is
			// returned, so callers can iterate it without a null check.
			removeCPConnection();
			handleDebug(e);
		}
		return (AB_EMPTY_VECTUMERATOR); // return in caso di errore compreso
		// Vectumerator vuoto
	}

	/******************************************************************************************
	 ** addImpression - incrementa il valore della proprieta' impression per una determinata foto
	 ** se foto esiste nel database altrimenti inserisce una nuova foto con valore 1
	 ******************************************************************************************/
	public static final synchronized ResParm addImpression(String foto, ApplParmFull ap) {
		Foto bean = new Foto(ap);
		bean.findByFoto(foto);
		if (bean.getDBState() == 1)
			bean.setImpression(bean.getImpression() + 1);
		else {
			bean.setFile(foto);
			bean.setImpression(1);
		}
		bean.setDataUltimaVisual(getToday());
		ResParm rp = bean.save();
		return rp;
	}

	/******************************************************************************************
	 ** addImpression - incrementa il valore della proprieta' impression per una determinata foto
	 ******************************************************************************************/
	public static final synchronized ResParm addImpression(Foto bean, ApplParmFull ap) {
		ResParm rp = null;
		if (bean.getDBState() == 1) {
			bean.setImpression(bean.getImpression() + 1);
			bean.setDataUltimaVisual(getToday());
			rp = bean.save();
		} else {
			// errore tentativo di aggiornare i dati di un oggetto non valido.
			rp = new ResParm(false,
					"Errore! Tentativo di incrementare un impression su una foto non valida. Id_foto: "
							+ bean.getId_foto());
		}
		return rp;
	}

	/******************************************************************************************
	 ** findByFoto - esegue la ricerca per foto. La foto deve corrispondere al campo file
	 ******************************************************************************************/
	public void findByFoto(String foto) {
		String s_Sql_Find = "select A.* from FOTO AS A";
		String s_Sql_Order = "";

		// Costruisco WHERE a blocchi di condizioni quali AND (wc1...) AND (wc2 ...) AND ...
		WcString wc = new WcString();

		wc.addWc("file = ?");
		String fileFoto = fotoToFile(foto);

		// Generazione SQL dinamica
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()
					+ s_Sql_Order);
			stmt.setString(1, fileFoto);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
	}

	/******************************************************************************************
	 ** getNextId_foto - ritorna l'id del record successivo con discriminante la criteria CR
	 ******************************************************************************************/
	public long getNextId_foto(FotoCR CR) {
		// Starts from this photo's id, so when no later photo exists the current id comes back
		// unchanged.
		long l_id_foto = getId_foto();
		StringBuilder s_Sql_Find = new StringBuilder("select A.* from FOTO AS A");
		String s_Sql_Order = "  order by A.file";

		// Costruisco WHERE a blocchi di condizioni quali AND (wc1...) AND (wc2 ...) AND ...
		WcString wc = new WcString();
		List<String> params = new ArrayList<String>();

		if (CR.getId_gara() != 0)
			wc.addWc("A.id_gara=" + CR.getId_gara());
		if (CR.getId_puntoFoto() != 0) {
			wc.addWc("A.id_puntoFoto=" + CR.getId_puntoFoto());
		}
		// "Next" means the first file name strictly greater than the current one under the same
		// id, type and pettorale filters; findRows with 1 and 1 keeps a single row.
		wc.addWc("A.file >?");
		// The file value is added before the tipoPuntoFoto and pettorale values, matching the
		// order of their placeholders.
		params.add(getFile());
		if (!CR.getTipoPuntoFoto().isEmpty()) {
			s_Sql_Find.append(", PUNTO_FOTO AS B");
			wc.addWc("A.id_puntoFoto=B.id_puntoFoto");
			wc.addWc("B.tipoPuntoFoto =?");
			params.add(CR.getTipoPuntoFoto());
		}

		if (!CR.getPettorale().isEmpty()) {
			wc.addWc("A.pettorali like ?");
			params.add("%" + SEP_PETTORALE + CR.getPettorale() + SEP_PETTORALE + "%");
		}

		// Generazione SQL dinamica
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()
					+ s_Sql_Order);
			setParametri(stmt, params);
			Vectumerator vec = findRows(stmt, 1, 1);
			while (vec.hasMoreElements()) {
				// tanto c'e' un solo valore
				Foto row = (Foto) vec.nextElement();
				l_id_foto = row.getId_foto();
			}
		} catch (SQLException e) {
			handleDebug(e);
		}

		return (l_id_foto);
	}

	/******************************************************************************************
	 ** getPrevId_foto - ritorna l'id del record precedente
	 ******************************************************************************************/
	public long getPrevId_foto(FotoCR CR) {
		// Mirror of getNextId_foto: the first file name strictly smaller, in descending order, or
		// the current id when none exists.
		long l_id_foto = getId_foto();
		StringBuilder s_Sql_Find = new StringBuilder("select A.* from FOTO AS A");
		String s_Sql_Order = " order by A.file desc";

		// Costruisco WHERE a blocchi di condizioni quali AND (wc1...) AND (wc2 ...) AND ...
		WcString wc = new WcString();
		List<String> params = new ArrayList<String>();

		if (CR.getId_gara() != 0)
			wc.addWc("A.id_gara=" + CR.getId_gara());
		if (CR.getId_puntoFoto() != 0) {
			wc.addWc("A.id_puntoFoto=" + CR.getId_puntoFoto());
		}
		wc.addWc("A.file <?");
		params.add(getFile());
		if (!CR.getTipoPuntoFoto().isEmpty()) {
			s_Sql_Find.append(", PUNTO_FOTO AS B");
			wc.addWc("A.id_puntoFoto=B.id_puntoFoto");
			wc.addWc("B.tipoPuntoFoto =?");
			params.add(CR.getTipoPuntoFoto());
		}

		if (!CR.getPettorale().isEmpty()) {
			wc.addWc("A.pettorali like ?");
			params.add("%" + SEP_PETTORALE + CR.getPettorale() + SEP_PETTORALE + "%");
		}

		// Generazione SQL dinamica
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()
					+ s_Sql_Order);
			setParametri(stmt, params);
			Vectumerator vec = findRows(stmt, 1, 1);
			while (vec.hasMoreElements()) {
				// tanto c'e' un solo valore
				Foto row = (Foto) vec.nextElement();
				l_id_foto = row.getId_foto();
			}
		} catch (SQLException e) {
			handleDebug(e);
		}

		return (l_id_foto);
	}

	/******************************************************************************************
	 ** getImpression - ritorna l'impression relativa alla foto
	 ******************************************************************************************/
	public long getImpression(String foto) {
		// Loads the matching row into this object as a side effect; an unknown file gives 0.
		findByFoto(foto);
		if (getDBState() == 1)
			return (getImpression());
		else
			return (0);

	}

	/**
	 * @param foto
	 * @return
	 *         converto la foto in un nome di file compatibile con il filesystem ms dos
	 */
	private String fotoToFile(String foto) {
		// Both '/' and ':' become '_', so "01/02:03.jpg" becomes "01_02_03.jpg"; setFile alone
		// converts only '/'.
		String temp = foto;
		temp = temp.replace('/', '_');
		temp = temp.replace(':', '_');
		return temp;
	}

	/******************************************************************************************
	 ** getDataUltimaVisual - ritorna la data dell'ultima visualizzazione della foto
	 ******************************************************************************************/
	public String getDataUltimaVisual(String foto) {
		// verifico il valore dell'ultima visualizzazione.
		findByFoto(foto);
		// Loads the row into this object; an unknown file gives an empty string.
		if (getDBState() == 1)
			return (getDataFormat().format(getDataUltimaVisual()));
		else
			return ("");

	}

	/***********************************************************************
	 * prepareSave.
	 * @param ps PreparedStatement
	 * @throws SQLException
	 */
	protected void prepareSave(PreparedStatement ps) throws SQLException {
		// Normalizes file name and pettorali before the base class binds the fields. For example
		// "12,,30" becomes ",12,30,", while an empty list stays empty. getPettorali has already
		// turned dots into commas, so "5.7" becomes ",5,7,".
		setFile(fotoToFile(getFile()));
		synchronized (this) {
			String temp = getPettorali().trim();
			if (!temp.isEmpty()) {
				if (!temp.startsWith(SEP_PETTORALE)) {
					temp = SEP_PETTORALE + temp;
				}

				if (!temp.endsWith(SEP_PETTORALE)) {
					temp = temp + SEP_PETTORALE;
				}
			}
			// rimuovo le doppie virgole
			while (temp.indexOf(SEP_PETTORALE + SEP_PETTORALE) >= 0) {
				temp = temp.replaceAll(SEP_PETTORALE + SEP_PETTORALE, SEP_PETTORALE);
			}
			setPettorali(temp);
		}
		super.prepareSave(ps);
	}

	/**
	 * @param l_filename
	 * @param l_id_puntoFoto
	 *         cerco Foto per filename nel punto foto
	 */
	public void findByFilenamePuntoFoto(String l_filename, long l_id_puntoFoto) {
		String s_Sql_Find = "select A.* from FOTO AS A";
		String s_Sql_Order = "";

		// Costruisco WHERE a blocchi di condizioni quali AND (wc1...) AND (wc2 ...) AND ...
		WcString wc = new WcString();

		// The name is matched exactly as given, without fotoToFile, so the caller must pass the
		// stored form.
		wc.addWc("A.file=?");
		wc.addWc("A.id_puntoFoto=" + l_id_puntoFoto);

		// Generazione SQL dinamica
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()
					+ s_Sql_Order);
			stmt.setString(1, l_filename);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	/**
	 * @param l_filename
	 * @param l_id_gara
	 *         cerco Foto per filename nella gara
	 */
	public void findByFilenameGara(String l_filename, long l_id_gara) {
		String s_Sql_Find = "select A.* from FOTO AS A";
		String s_Sql_Order = "";

		// Costruisco WHERE a blocchi di condizioni quali AND (wc1...) AND (wc2 ...) AND ...
		WcString wc = new WcString();

		// Same exact match as findByFilenamePuntoFoto, but scoped to the whole Gara instead of one
		// PuntoFoto.
		wc.addWc("A.file=?");
		wc.addWc("A.id_gara=" + l_id_gara);

		// Generazione SQL dinamica
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()
					+ s_Sql_Order);
			stmt.setString(1, l_filename);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	public long getId_gara() {
		return id_gara;
	}

	public void setId_gara(long id_gara) {
		this.id_gara = id_gara;
	}

	public long getId_puntoFoto() {
		return id_puntoFoto;
	}

	public void setId_puntoFoto(long id_puntoFoto) {
		this.id_puntoFoto = id_puntoFoto;
		// Dropping the cached PuntoFoto makes the next getPuntoFoto load the one for the new id.
		setPuntoFoto(null);
	}

	/**
	 * @param l_id_puntoFoto
	 * @return
	 *         cancella le foto mai visualizzate del punto foto
	 */
	public ResParm deleteFotoByPuntoFoto(long l_id_puntoFoto) {
		ResParm rp = null;
		if (l_id_puntoFoto > 0) {
			// Only photos never viewed (impression null or 0) are deleted; viewed photos of the
			// PuntoFoto stay.
			rp = delete("delete from FOTO where (impression is null or impression=0 ) and id_puntoFoto="
					+ l_id_puntoFoto);
		} else {
			// An id of 0 or less is refused before any SQL runs.
			rp = new ResParm(false, "ERRORE! punto foto non valido");
		}
		return rp;
	}

	public String getPathCompletoFile() {
		// The joined path is converted to the current file system's separator.
		return DBAdapter.convertPathToCurrentFileSystemSeparator(getPuntoFoto().getPathCompletoFoto() + getFile());
	}

	public String getPathCompletoFileTn() {
		return getPuntoFoto().getPathCompletoFoto() + "tn_" + getFile();
	}

	public PuntoFoto getPuntoFoto() {
		// The cached object and the current id go to getSecondaryObject, and whatever it returns
		// replaces the cache.
		puntoFoto = getSecondaryObject(puntoFoto, PuntoFoto.class,
				getId_puntoFoto());
		return (puntoFoto);
	}

	public void setPuntoFoto(PuntoFoto newPuntoFoto) {
		puntoFoto = newPuntoFoto;
	}

	public long getTotFoto() {
		long totFoto = 0;
		// The WHERE builder receives no conditions, so the count covers every row of FOTO.
		StringBuilder s_Sql_Find = new StringBuilder("select count(*) as _cnt from FOTO AS A");

		// Costruisco WHERE a blocchi di condizioni quali AND (wc1...) AND (wc2 ...) AND ...
		WcString wc = new WcString();

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString());
			totFoto = getCount(stmt, "_cnt");
		} catch (SQLException e) {
			removeCPConnection();
			handleDebug(e);
		}
		return (totFoto);
	}

	/**
	 * Tipo: property
	 * Campo: file
	 * Membro: getFileURI().
	 *
	 * @return ritorna il nome del file da utilizzare nell'url
	 */
	public String getFileURI() {
		// modifico il nome del file creando un campo univoco. In modo da poter avere foto con lo stesso nome
		if (getFile().isEmpty()) {
			return getFile();
		} else {
			int idxDot = getFile().lastIndexOf(".");
			if (idxDot < 0) {
				return getFile() + "-" + getId_foto();
			}
			return getFile().substring(0, idxDot) + "-" + getId_foto() + getFile().substring(idxDot, getFile().length()).toLowerCase();

		}
	}

	public String getPettorali() {
		// The getter writes the dot-to-comma conversion back into the field, so "5.7" is stored in
		// memory as "5,7" from the first read on.
		if (pettorali != null)
			pettorali = pettorali.replace('.', ',');
		return (pettorali == null ? "" : pettorali);
	}

	public void setPettorali(String pettorali) {
		this.pettorali = pettorali;
	}

	/**
	 * Tipo: finder
	 * Campo: pettorali
	 * Membro: findByPettoraliCR(FotoCR CR).
	 *
	 * @return ricerca le foto associate al pettorale
	 */
	public Vectumerator<Foto> findByPettoraliCR(FotoCR CR, int pageNumber,
			int pageRows) {
		String s_Sql_Find = "select A.* from FOTO AS A";
		String s_Sql_Order = " order by A.fileName ";
		// senza paginazione le foto sono restituite in ordine casuale
		if (pageNumber == 0 && pageRows == 0 || pageRows == 999) {
			s_Sql_Order = " order by rand() ";
		}

		// Costruisco WHERE a blocchi di condizioni quali AND (wc1...) AND (wc2 ...) AND ...
		WcString wc = new WcString();
		List<String> params = new ArrayList<String>();

		// PUNTO_FOTO is joined when no PuntoFoto id is given or a type filter is set, the cases
		// where conditions on B may apply.
		if (CR.getId_puntoFoto() == 0 || !CR.getTipoPuntoFoto().isEmpty()) {
			s_Sql_Find += ", PUNTO_FOTO AS B";
			wc.addWc("A.id_puntoFoto=B.id_puntoFoto");
		}

		if (CR.getId_gara() != 0)
			wc.addWc("A.id_gara=" + CR.getId_gara());

		if (CR.getId_puntoFoto() != 0) {
			wc.addWc("A.id_puntoFoto=" + CR.getId_puntoFoto());
		}
		if (!CR.getTipoPuntoFoto().isEmpty()) {
			wc.addWc("B.tipoPuntoFoto=?");
			params.add(CR.getTipoPuntoFoto());
		}
		if (CR.getId_puntoFoto() == 0 && CR.getTipoPuntoFoto().isEmpty()) {

		}

		if (!CR.getFileName().isEmpty()) {
			wc.addWc("A.fileName like ?");
			params.add("%" + CR.getFileName() + "%");
		}
		if (!CR.getPettorale().isEmpty()) {
			wc.addWc("A.pettorali like ?");
			params.add("%" + SEP_PETTORALE + CR.getPettorale() + SEP_PETTORALE + "%");
		}

		// Generazione SQL dinamica
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()
					+ s_Sql_Order);
			setParametri(stmt, params);
			return (findRows(stmt, pageNumber, pageRows));
		} catch (SQLException e) {
			handleDebug(e);
		}
		return (AB_EMPTY_VECTUMERATOR); // return in caso di errore compreso
		// Vectumerator vuoto
	}

	/**
		 * Tipo: method
		 * Campo: file.
		 * Membro: startInvioFotoDa3PianoAWww().
		 *
		 * @return
		 *         attiva la thread per trasferire foto all'indirizzo
		 */
		public final ResParm startInvioFotoDa3PianoAWww(long l_id_gara, boolean l_soloFoto) {
			ResParm rp = null;
			// This check only gives an early refusal message; the real gate is prenotaThread
			// inside the thread constructor.
			if (!isThreadAttivo()) {
				new ThreadInvioFotoDa3PianoAWww(l_id_gara, l_soloFoto);
				rp = new ResParm(true, "Thread Invio Foto Www avviato");
			} else {
				rp = new ResParm(false, "ATTENZIONE!! Thread Invio Foto Www gia' in esecuzione!!!");
			}
			return (rp);
		}

	public Vectumerator findFotoOPettoraleNonInviatoByGara(long l_id_gara) {
		// A PuntoFoto id of 0 adds no PuntoFoto condition, so every pending photo of the Gara is
		// returned.
		return findFotoOPettoraleNonInviatoByGaraPuntoFoto(l_id_gara, 0);
		
	}
	/**
	 * Tipo: finder.
	 * Campo: id_gara.
	 * Membro: findFotoOPettoraleNonInviatoByGaraPuntoFoto().
	 *
	 * @return
	 *         ritorna un vectumerator di foto con foto o pettorale non inviati
	 */
	public Vectumerator findFotoOPettoraleNonInviatoByGaraPuntoFoto(long l_id_gara, long l_id_puntofoto) {
		String s_Sql_Find = "select A.* from FOTO AS A";
		String s_Sql_Order = " order by A.id_puntoFoto";
		// Costruisco WHERE a blocchi di condizioni quali AND (wc1...) AND (wc2 ...) AND ...
		WcString wc = new WcString();
		wc.addWc("A.id_gara=" + l_id_gara);
		if(l_id_puntofoto > 0)
			wc.addWc("A.id_puntoFoto=" + l_id_puntofoto);
		// A photo is pending when either flag is null or 0, so one row may need only a pettorali
		// update, only an upload, or both.
		wc.addWc("(A.flgFotoInviata is null or A.flgFotoInviata=0 or A.flgPettoraleInviato is null or flgPettoraleInviato=0)");

		// Generazione SQL dinamica
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()
					+ s_Sql_Order);
			System.out.println("findFotoOPettoraleNonInviatoByGara: "+s_Sql_Find + wc.toString()
			+ s_Sql_Order);
			// Rows come ordered by id_puntoFoto, so photos of the same PuntoFoto arrive together.
			return (findRows(stmt));
		} catch (SQLException e) {
			handleDebug(e);
			return (AB_EMPTY_VECTUMERATOR); // return
		}
	}
	
	public long findFotoOPettoraleNonInviatoByGaraTotale(long l_id_gara) {
		String s_Sql_Find = "select count(*) as tot from FOTO AS A";
		String s_Sql_Order = " ";
		// Costruisco WHERE a blocchi di condizioni quali AND (wc1...) AND (wc2 ...) AND ...
		WcString wc = new WcString();
		wc.addWc("A.id_gara=" + l_id_gara);
		wc.addWc("(A.flgFotoInviata is null or A.flgFotoInviata=0 or A.flgPettoraleInviato is null or flgPettoraleInviato=0)");

		// Generazione SQL dinamica
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			System.out.println("findFotoOPettoraleNonInviatoByGaraTotale: "+s_Sql_Find + wc.toString()
			+ s_Sql_Order);
			// Same pending condition over the whole Gara, counted instead of listed; any SQL error
			// yields 0.
			return (long) getTots(stmt);
		} catch (SQLException e) {
			return 0; // return
		}
	}
	
	public static boolean isThreadAttivo() {
		return (threadInvioFotoWww);
	}

	/**
	 * Raises the shared flag when no export or preview thread is active, checking and setting it
	 * in one step so two callers cannot both start a thread; true when the caller may start.
	 */
	private static synchronized boolean prenotaThread() {
		if (isThreadAttivo()) return false;
		threadInvioFotoWww = true;
		return true;
	}

	public long getFlgFotoInviata() {
		return flgFotoInviata;
	}

	public void setFlgFotoInviata(long flgFotoInviata) {
		this.flgFotoInviata = flgFotoInviata;
	}

	public String getFileName() {
		return file == null ? "" : file.trim();
	}
	public String getFileNamePercorsoCompleto() {
		// The PuntoFoto directory, DBAdapter.SEPARATOR and the file name; creaRiduzioniPerWeb
		// splits this path at its last SEPARATOR to find the directory and the name.
		return(getPuntoFoto().getPathCompletoFoto() + DBAdapter.SEPARATOR + getFileNameReale());
}

	public String getFileNameRidottaPercorsoCompleto() {
		// The same concatenation creaRiduzioniPerWeb uses for the reduced file, so the existence
		// checks in the export threads look at the file it writes.
		return(getDirRidottaPercorsoCompleto() + getFileNameReale());
}

	public String getDirRidottaPercorsoCompleto() {
		return(getPuntoFoto().getPathCompletoFotoRidotta());
}
	public String getFileNameReale() {
		return(getFileName());
}

public long getFlgPettoraleInviato() {
	return flgPettoraleInviato;
}

public void setFlgPettoraleInviato(long flgPettoraleInviato) {
	this.flgPettoraleInviato = flgPettoraleInviato;
}

public long getId_fotoExport() {
	return id_fotoExport;
}

public void setId_fotoExport(long id_fotoExport) {
	this.id_fotoExport = id_fotoExport;
}

// Same pattern as the export start methods: an early refusal when the flag is up, with
// prenotaThread as the real gate.
public final ResParm startCreaPreview(PuntoFoto puntoFoto) {
	ResParm rp = null;
	if (!isThreadAttivo()) {
		new ThreadCreaPreview(puntoFoto);
		rp = new ResParm(true, "Thread Crea Preview Www avviato");
	} else {
		rp = new ResParm(false, "ATTENZIONE!! Thread Crea Preview Www gia' in esecuzione!!!");
	}
	return (rp);
}

public String getPathCompletoRidottaFile() {
	return getPuntoFoto().getPathCompletoFotoRidotta() + getFile();
}

/**
 * @param gara
 * @param fileSorgente percorso completo della foto originale
 * @return crea le riduzioni della foto originale e della foto tn
 * 
 */
public final static ResParm creaRiduzioniPerWeb(Gara gara, String fileSorgente, String dirRidotte, boolean creaNuovamente) {
	boolean debug = false;
	ResParm rp = new ResParm(true);
	StringBuilder sb= new StringBuilder();
	// With a Gara id of 0 or less nothing is done and the initial success status is returned with
	// empty info.
	if (gara.getId_gara() > 0) {
		if (debug) {
			System.err.println("creaRiduzioniPerWeb  "+fileSorgente);
		}
		String fotoSorgente = fileSorgente;
		if ((new File(fotoSorgente)).exists()) {
			// If SEPARATOR is '/', "/d/pf/a.jpg" gives the directory "/d/pf/" and the name
			// "a.jpg".
			int idxNomeFile = fileSorgente.lastIndexOf(SEPARATOR);
			String ultimaDirPercorso = fileSorgente.substring(0, idxNomeFile) + SEPARATOR;
			String fileName = fileSorgente.substring(idxNomeFile + 1);
			if (dirRidotte == null || dirRidotte.isEmpty()) {
				// With no directory given, the reductions go to the PATH_RIDOTTA folder under the
				// source photo's directory.
				dirRidotte = ultimaDirPercorso + PATH_RIDOTTA;
			}
			File dirRidotteF = new File(dirRidotte);
			if (!dirRidotteF.exists()) {
				dirRidotteF.mkdirs();
			}
			String fotoRidotta = dirRidotte + fileName;
			// creaNuovamente deletes existing outputs first, so the existence checks below rebuild
			// them; with false, files already present are left alone.
			if (creaNuovamente) {
				File fileRidottaF = new File(fotoRidotta);
				if (fileRidottaF.exists()) {
					fileRidottaF.delete();
				}
			}
			
			String fotoRidottaTN = dirRidotte + "tn_" + fileName;
			if (creaNuovamente) {
				File fotoRidottaTNF = new File(fotoRidottaTN);
				if (fotoRidottaTNF.exists()) {
					fotoRidottaTNF.delete();
				}
			}

			// The large version is scaled to a width of 2240; the logo is placed at 1900,170 and
			// any text watermark at y 1400.
			int scaledWidth = 2240;
			if (!(new File(fotoRidotta)).exists()) {
				if (!gara.getImgLogoFileName().isEmpty()) {
					ScaleImage si = new ScaleImage(fotoSorgente, dirRidotte, 0, scaledWidth, 0, false,
							false);
					si.setAutoRotate(true);
					si.setBrandFileName(gara.getImgLogoFileName());
					si.setFullManualScaledImageName(fotoRidotta);
					si.setBrandFileX(1900);
					si.setBrandFileY(170);
					if (!gara.getTestoO().isEmpty()) {
						si.setWatermarkText(gara.getTestoO());
						si.setWatermarkSize((int)gara.getTestoSize());
						if (!gara.getTestoFont().isEmpty()) {
							si.setWatermarkFont(gara.getTestoFont());
						}
						if (!gara.getTestoColore().isEmpty()) {
							si.setWatermarkColor(Gara.getColorFromHex(gara.getTestoColore()));
						}
						si.setWmY(1400);
					}
					
					rp = si.scaleIt();
				} else {
					ScaleImage si = new ScaleImage(fotoSorgente, ultimaDirPercorso, 0, scaledWidth, 0, false,
							false);
					si.setAutoRotate(true);
					si.setFullManualScaledImageName(fotoRidotta);

					rp = si.scaleIt();
				}
				
				// Success is judged by whether the output file exists, not only by what scaleIt
				// returned.
				if (!(new File(fotoRidotta)).exists()) {
					rp.setStatus(false);
					rp.setMsg("Errore! Impossibile creare foto ridotta");
				} else {
					rp.setStatus(true);
					sb.append(fileName);
				}
			} else {
				rp.setStatus(true);
				sb.append(fileName);
			}

			// The thumbnail is 350 wide and carries the file name as a watermark at y 210.
			scaledWidth = 350;
			if (!(new File(fotoRidottaTN)).exists()) {
				ScaleImage si = new ScaleImage(fotoSorgente, dirRidotte, 0, scaledWidth, 0, false, false);
				si.setAutoRotate(true);
				si.setFullManualScaledImageName(fotoRidottaTN);
				si.setWatermarkText(fileName);
				// Font size is a quarter of the Gara's, truncated: 48 gives 12 and 30 gives 7.
				int tnFontSize = (int) (gara.getTestoSize() / 4);
				si.setWatermarkSize(tnFontSize);
				if (!gara.getTestoFont().isEmpty()) {
					si.setWatermarkFont(gara.getTestoFont());
				}
				if (!gara.getTestoColore().isEmpty()) {
					si.setWatermarkColor(Gara.getColorFromHex(gara.getTestoColore()));
				}
				si.setWmY(210);

				// rp is replaced here, so the status and message finally returned come from the
				// thumbnail step.
				rp = si.scaleIt();
				if (!(new File(fotoRidottaTN)).exists()) {
					rp.setStatus(false);
					rp.setMsg("Errore! Impossibile creare foto ridotta");
				} else {
					rp.setStatus(true);
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("tn_"+fileName);
				}
			} else {
				rp.setStatus(true);
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append("tn_"+fileName);
			}
		} else {
			rp.setMsg("ERRORE!! Foto " + fotoSorgente + " non esiste. Non è possibile creare la ridotta");
			rp.setStatus(false);
		
		}
			
	}
	// infoMsg lists the names actually available, for example "a.jpg,tn_a.jpg".
	rp.setInfoMsg(sb.toString());
	return (rp);
	}

	/**
	 ** save: se i pettorali sono cambiati azzera il flag di pettorale inviato prima di salvare
	 */
	public ResParm save() {
		// A pettorali change since the row was loaded means the remote copy is stale, so the flag
		// goes back to 0 and the next export copies the new list.
		if(!getPettoraliOld().equals(getPettorali())) {
			setFlgPettoraleInviato(0);
		}
		return super.save();
	}

	public String getPettoraliOld() {
		 return pettoraliOld == null ? "" : pettoraliOld.trim();
		
	}

	 public void setPettoraliOld(String pettoraleOld) {
		 pettoraliOld = pettoraleOld;
	 }

	@Override
	protected void initFields() {
		super.initFields();
		 // Clearing the snapshot on reset makes a new object count any non-empty pettorali as
		 // changed on its first save.
		 setPettoraliOld(null);
	}

	 /**
		 * alla fine della materializzazione salvo il valore dei pettorali per poter
		 * rilevare la modifica dei pettorali
		 * 
		 * @param rst
		 *            ResultSet
		 */
	protected void fillFields(ResultSet rst) {
		super.fillFields(rst);
		// The snapshot goes through getPettorali, so it holds the same dot-to-comma form that save
		// compares against.
		setPettoraliOld(getPettorali());
	}

	public final ResParm startCreaPreviewMT(PuntoFoto puntoFoto) {
	ResParm rp = null;
	// Same gate as startCreaPreview, but it starts the pool-based preview thread.
	if (!isThreadAttivo()) {
		new ThreadCreaPreviewMT(puntoFoto);
		rp = new ResParm(true, "Thread Crea Preview MT Www avviato");
	} else {
		rp = new ResParm(false, "ATTENZIONE!! Thread  gia' in esecuzione!!!");
	}
	return (rp);
}

	public String getThFotoRidotta() {
		return thFotoRidotta;
	}

	public void setThFotoRidotta(String thFotoRidotta) {
		this.thFotoRidotta = thFotoRidotta;
	}

	public String getThFotoRidottaTN() {
		return thFotoRidottaTN;
	}

	public void setThFotoRidottaTN(String thFotoRidottaTN) {
		this.thFotoRidottaTN = thFotoRidottaTN;
	}

	public String getThPercorsoRemoto() {
		return thPercorsoRemoto;
	}

	public void setThPercorsoRemoto(String thPercorsoRemoto) {
		this.thPercorsoRemoto = thPercorsoRemoto;
	}

	/**
	 * Tipo: method
	 * Campo: file.
	 * Membro: startInvioFotoDa3PianoAWwwMT().
	 *
	 * @return
	 *         attiva la thread multithread per trasferire foto all'indirizzo
	 */
	public final ResParm startInvioFotoDa3PianoAWwwMT(long l_id_gara, boolean l_soloFoto) {
		ResParm rp = null;
	
		// Same gate as the other start methods; the console line records each request's outcome.
		if (!isThreadAttivo()) {
			new ThreadInvioFotoDa3PianoAWwwMT(l_id_gara, l_soloFoto);
			rp = new ResParm(true, "Thread Invio Foto MT Www avviato");
			System.out.println("startInvioFotoDa3PianoAWwwMT: Invio Foto MT Www avviato!!!");
		} else {
			System.out.println("startInvioFotoDa3PianoAWwwMT: ATTENZIONE!! Thread Invio Foto MT Www gia' in esecuzione!!!");
			rp = new ResParm(false, "ATTENZIONE!! Thread Invio Foto MT Www gia' in esecuzione!!!");
		}
	
		return (rp);
	}

	/**
	 * Tipo: method.
	 * Campo: file.
	 * Membro: impostaFileInviato().
	 *
	 * @return esito dell'impostazione del flag di foto inviata
	 */
	public ResParm impostaFileInviato() {
		ResParm rp = new ResParm();

		// Without an id no SQL runs and the default ResParm is returned; the bean flag changes
		// only when the update succeeds.
		if (getId_foto() > 0) {
			rp = update("update FOTO set flgFotoInviata=1 where id_foto=" + getId_foto());
			if(rp.getStatus()) {
				setFlgFotoInviata(1);
			}
		}

		return (rp);
	}

	    /**
		 * @param bean
		 * @param l_id_fotoExport
		 * @param l_flgPettoraleInviato
		 * @return
		 *   aggiorna id_fotoExport e flgPettoraleInviato della foto e, se l'update riesce,
		 *   anche il bean.
		 */
		private static final synchronized ResParm syncAggiornaFotoExportPettoraleInviato_1(Foto bean, long l_id_fotoExport, long l_flgPettoraleInviato) {
			ResParm rp;
			// Sets the export id and the pettorali flag in one statement, then copies both into
			// the bean only if the update succeeded.
			String s_sql = "update FOTO SET id_fotoExport=" + l_id_fotoExport;
			s_sql += " ,flgPettoraleInviato = " + l_flgPettoraleInviato;
			s_sql += "  where id_foto=" + bean.getId_foto();
			rp = bean.update(s_sql);
			if (rp.getStatus()) {
				bean.setId_fotoExport(l_id_fotoExport);
				bean.setFlgPettoraleInviato(l_flgPettoraleInviato);
			}
			return (rp);
		}

		/**
		 * @param bean
		 * @param l_id_fotoExport
		 * @param l_flgPettoraleInviato
		 * @param l_pettorali
		 * @param l_flgTipo 1 = id_fotoExport e flag, 2 = pettorali, 3 = solo flag
		 * @return
		 *   esegue in modo sincronizzato l'aggiornamento richiesto da l_flgTipo
		 */
		public static final synchronized ResParm syncAggiornaPettoraleInviato(Foto bean, long l_id_fotoExport, long l_flgPettoraleInviato, String l_pettorali, long l_flgTipo) {
			// Type 1 sets export id and flag, type 2 sets the pettorali and clears the flag, type
			// 3 sets only the flag; any other type does nothing and returns false. All run under
			// the Foto.class lock shared with addImpression.
			if(l_flgTipo == 1) {
				return(syncAggiornaFotoExportPettoraleInviato_1(bean, l_id_fotoExport, l_flgPettoraleInviato));
			} else if(l_flgTipo == 2) {
				return(syncAggiornaPettorale_2(bean, l_pettorali));
			} else if(l_flgTipo == 3) {
				return(syncAggiornaPettoraleInviato_3(bean, l_flgPettoraleInviato));
			}
			return(new ResParm(false));

		}
		
		private static final synchronized ResParm syncAggiornaPettoraleInviato_3(Foto bean, long l_flgPettoraleInviato) {
			ResParm rp = null;
			// Touches only flgPettoraleInviato, leaving the export id and pettorali as they are.
			String s_sql = "update FOTO SET flgPettoraleInviato =" + l_flgPettoraleInviato + " where id_foto=" + bean.getId_foto();
				rp = bean.update(s_sql);
			if (rp.getStatus()) {
				bean.setFlgPettoraleInviato(l_flgPettoraleInviato);
			}
			return (rp);
		}
	
		private static final synchronized ResParm syncAggiornaPettorale_2(Foto bean, String l_pettorali) {
			ResParm rp = null;
			// Same normalization as prepareSave, applied only to a non-empty value: "7,,9" becomes
			// ",7,9,". A null argument throws NullPointerException at trim.
			String temp = l_pettorali.trim();
			if (!temp.isEmpty()) {
				if (!temp.startsWith(SEP_PETTORALE)) {
					temp = SEP_PETTORALE + temp;
				}
	
				if (!temp.endsWith(SEP_PETTORALE)) {
					temp = temp + SEP_PETTORALE;
				}
				// rimuovo le doppie virgole
				while (temp.indexOf(SEP_PETTORALE + SEP_PETTORALE) >= 0) {
					temp = temp.replaceAll(SEP_PETTORALE + SEP_PETTORALE, SEP_PETTORALE);
				}
			}
			// The database flag is set to null, which the export finders treat as pending just
			// like 0.
			String s_sql = "update FOTO SET pettorali=? ,flgPettoraleInviato = null where id_foto=" + bean.getId_foto();
			try {
				PreparedStatement stmt = bean.getConn().prepareStatement(s_sql);
				try {
					stmt.setString(1, temp);
					stmt.executeUpdate();
				} finally {
					// The statement is closed in finally, so it is released even when
					// executeUpdate throws.
					stmt.close();
				}
				rp = new ResParm(true);
			} catch (SQLException e) {
				bean.removeCPConnection();
				bean.handleDebug(e);
				rp = new ResParm(false, e.getMessage());
			}
			if (rp.getStatus()) {
				// The bean is updated only after the SQL succeeded: its flag becomes 0, matching
				// the null just written.
				bean.setFlgPettoraleInviato(0);
				bean.setPettorali(temp);
			}
			return (rp);
		}

		
		// Volatile, so a flag lowered by a finishing thread is seen at once by isThreadAttivo in
		// request threads.
		public static volatile boolean threadInvioFotoWww = false;

		// Shared progress text, overwritten by whichever thread is running.
		public static String threadInvioFotoWwwMsg = "";

		public String getFileNameFaceRecognition() {
			// Face recognition reads the original photo at its full path.
			return getFileNamePercorsoCompleto();
		}

		// These members return fixed values (false, 0, null or empty) and setters change nothing;
		// Foto holds no face or checksum data.
		public boolean hasFotoFaces() {
			return false;
		}

		public ResParm _ricalcolaFotoFaces() {
			return null;
		}

		public long getFlgFotoSearch() {
			return 0;
		}

		public Timestamp getTsInserimento() {
			return null;
		}

		public String getMd5() {
			return "";
		}

		public void setMd5(String newMd5) {
			
		}
		
		 public String getFileName(String ext) {
			 // An empty extension only turns '_' into '+'. Otherwise the name is lowercased and
			 // every occurrence of the extension is removed: "Foto_01.JPG" with ".jpg" becomes
			 // "foto+01".
			 if(ext.isEmpty()) return getFileName().replaceAll("_", "+");
			 return getFileName().toLowerCase().replace(ext.toLowerCase(), "").replaceAll("_", "+");
		 }

		public long getNumOfFaces() {
			return 0;
		}

		public long getHeight() {
			return 0;
		}

		public long getWidth() {
			return 0;
		}

		public long getMargineFotoBottom() {
			 return 0;
		}

		public long getMargineFotoTop() {
			return 0;
		}

		public long getMargineFotoSx() {
			return 0;
		}

		public long getMargineFotoDx() {
			return 0;
		}

		public long getDimMinFotoFaceReal() {
			return 0;
		}

		public FaceDetectionMethod getFaceDetectionMethodReal() {
			return (null);
		}

		public double getDetectFaceConfidentThresold() {
			return 0;
		}
		
		public void setId_faceDetectionMethod(long l_id_faceDetectionMethod) {
		}

		public long getId_faceDetectionMethod() {
			return 0;
		}

		public long getFaceSize() {
			return 0;
		}
	}

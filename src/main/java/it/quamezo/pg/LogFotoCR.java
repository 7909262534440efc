/*
 * Carries the filters that LogFoto.findByCR reads: user id, photo id, description, IP address and
 * a text matched against the joined photo's file name. Users and Foto are fetched on demand from
 * the ids, whose setters clear the cached objects. isEmpty reports whether any of those filters is
 * set.
 */
package it.quamezo.pg;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

import java.sql.Date;

public class LogFotoCR extends CRAdapter {
	private long id_logFoto;
	private Date dataLog;
	private String descrizione;
	private long id_users;
	private String ipAddress;
	private long id_foto;
	private Users users;
	private Foto foto;
	private String descrizioneFotoNuove;
	
	public LogFotoCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public LogFotoCR() {
		super();
	}

	public void setId_logFoto(long newId_logFoto) {
		id_logFoto = newId_logFoto;
	}

	public void setDataLog(Date newDataLog) {
		dataLog = newDataLog;
	}

	public void setDescrizione(String newDescrizione) {
		descrizione = newDescrizione;
	}

	public void setId_users(long newId_users) {
		id_users = newId_users;
		this.setUsers(null);
	}

	public void setIpAddress(String newIpAddress) {
		ipAddress = newIpAddress;
	}

	public void setId_foto(long newId_foto) {
		id_foto = newId_foto;
		this.setFoto(null);
	}

	public long getId_logFoto() {
		return id_logFoto;
	}

	public Date getDataLog() {
		return dataLog;
	}

	public String getDescrizione() {
		return descrizione==null?"":descrizione.trim();
	}

	/**
	 * Overrides an inherited getId_users, so calls made through the supertype return this field.
	 */
	@Override
	public long getId_users() {
		return id_users;
	}

	public String getIpAddress() {
		return ipAddress==null?"":ipAddress.trim();
	}

	public long getId_foto() {
		return id_foto;
	}

	public void setUsers(Users newUsers) {
		users = newUsers;
	}

	public Users getUsers() {
		users = getSecondaryObject(users, Users.class, this.getId_users());
		return users;
	}

	public void setFoto(Foto newFoto) {
		foto = newFoto;
	}

	public Foto getFoto() {
		foto = getSecondaryObject(foto, Foto.class, this.getId_foto());
		return foto;
	}
	
	/**
	 * A filter counts only if an id is positive or a string is non-empty after trimming. For
	 * example, an ipAddress of spaces alone still leaves the result true. id_logFoto and dataLog
	 * are never checked, and findByCR does not filter on them either.
	 */
	public boolean isEmpty() {
		if ((this.getId_foto()>0) || (this.getId_users()>0) || !this.getDescrizione().isEmpty() || 
				!this.getDescrizioneFotoNuove().isEmpty() || !this.getIpAddress().isEmpty()  ) {
			return false;
		}
		
		return true;
	}

	public String getDescrizioneFotoNuove() {
		return descrizioneFotoNuove==null?AB_EMPTY_STRING:descrizioneFotoNuove.trim();
	}

	public void setDescrizioneFotoNuove(String descrizioneFotoNuove) {
		this.descrizioneFotoNuove = descrizioneFotoNuove;
	}
	
}

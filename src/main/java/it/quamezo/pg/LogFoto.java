/*
 * Holds one photo log entry and searches those entries. The fields are date, description, user, IP
 * address and photo. Users and Foto are fetched on demand through getSecondaryObject from id_users
 * and id_foto, and setting either id clears the cached object. findByCR turns a LogFotoCR into a
 * filtered, paged query, newest createTmst first, and returns AB_EMPTY_VECTUMERATOR when the
 * database call throws.
 */
package it.quamezo.pg;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LogFoto extends DBAdapter implements Serializable
{
	private static final long serialVersionUID = 1512855275515L;

	private long id_logFoto;
	private Date dataLog;
	private String descrizione;
	private long id_users;
	private String ipAddress;
	private long id_foto;
	private Users users;
	private Foto foto;
	
	public LogFoto(ApplParmFull newApplParmFull)
	{
		super(newApplParmFull);
	}

	public LogFoto()
	{
		super();
	}

	public void setId_logFoto(long newId_logFoto)
	{
		id_logFoto = newId_logFoto;
	}
	
	public void setDataLog(Date newDataLog)
	{
		dataLog = newDataLog;
	}
	
	public void setDescrizione(String newDescrizione)
	{
		descrizione = newDescrizione;
	}
	
	public void setId_users(long newId_users)
	{
		id_users = newId_users;
		this.setUsers(null);
	}
	
	public void setIpAddress(String newIpAddress)
	{
		ipAddress = newIpAddress;
	}
	
	public void setId_foto(long newId_foto)
	{
		id_foto = newId_foto;
		this.setFoto(null);
	}
	
	public long getId_logFoto()
	{
		return id_logFoto;
	}
	
	public Date getDataLog()
	{
		return dataLog;
	}
	
	@Override
	public String getDescrizione()
	{
		return descrizione==null?AB_EMPTY_STRING:descrizione.trim();
	}

	public long getId_users()
	{
		return id_users;
	}
	
	public String getIpAddress()
	{
		return ipAddress==null?AB_EMPTY_STRING:ipAddress.trim();
	}
	public long getId_foto()
	{
		return id_foto;
	}
	
	public void setUsers(Users newUsers)
	{
		users = newUsers;
	}
	
	public Users getUsers()
	{
		users = getSecondaryObject(users, Users.class, this.getId_users());
		return users;
	}
	
	public void setFoto(Foto newFoto)
	{
		foto = newFoto;
	}
	
	public Foto getFoto()
	{
		foto = getSecondaryObject(foto, Foto.class, this.getId_foto());
		return foto;
	}
	
	/**
	 * Returns a ResParm built with true, and deleteCascade below has an empty body, so nothing
	 * else is removed from here when an entry is deleted.
	 */
	protected ResParm checkDeleteCascade()
	{
		return new ResParm(true);
	}

	protected void deleteCascade()
	{
	}
	
	

	/**
	 * Each condition goes into wc and its bound value into params in the same order. The two must
	 * stay aligned, because placeholder i+1 in the prepared statement receives params.get(i).
	 */
	public Vectumerator<LogFoto> findByCR(LogFotoCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find  = "select A.* from LOG_FOTO AS A";
		String s_Sql_Order = " order by createTmst desc";
		WcString wc = new WcString();
		// values bound to the "?" placeholders, in the order the conditions are added
		List<String> params = new ArrayList<String>();

		// id_users is written into the SQL text as a number, so it adds no entry to params and
		// does not shift the placeholder positions.
		if (CR.getId_users()>0) {
			wc.addWc("A.id_users="+CR.getId_users());
		}

		if (CR.getId_foto()>0) {
			wc.addWc("A.id_foto=?");
			params.add(String.valueOf(CR.getId_foto()));
		}


		// Matches the text anywhere in the column: a description of abc is bound as %abc%.
		if (!CR.getDescrizione().isEmpty()) {
			wc.addWc("(A.descrizione like ?) ");
			params.add("%"+CR.getDescrizione()+"%");
		}

		if (!CR.getIpAddress().isEmpty()) {
			wc.addWc("(A.ipAddress like ?) ");
			params.add("%"+CR.getIpAddress()+"%");
		}
		
		if (!CR.getDescrizioneFotoNuove().isEmpty()) {
			// The FOTO join is appended to the from part only when this filter is set, and before
			// wc is rendered, so the conditions follow the join. Example: photo id 5 plus this
			// filter binds 5 at position 1 and the wrapped file text at position 2.
			s_Sql_Find=s_Sql_Find+" inner join FOTO AS B ON A.id_foto=B.id_foto";
			wc.addWc(" B.file  like ? ");
			params.add("%" + CR.getDescrizioneFotoNuove() + "%");
		}

		try
		{
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			return findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e)
		{
			// removeCPConnection runs before handleDebug, and the caller gets
			// AB_EMPTY_VECTUMERATOR instead of an exception.
			removeCPConnection();
			handleDebug(e);
			return AB_EMPTY_VECTUMERATOR;
		}
	}
	
}

/*
 * Maps a FOTO_GARA row: a photo tied by id to a race (Gara) and a photo point (PuntoFoto), with
 * both related objects loaded lazily and cached. findByCR runs a paged text search over the table
 * and returns the matching rows, or an empty result after a SQL error.
 */
package it.quamezo.pg;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class XFotoGara extends DBAdapter implements Serializable {
    
        private static final long serialVersionUID = 1511425418975L;
      private long id_fotoGara; public long getId_fotoGara(){return id_fotoGara;}
      private long id_gara; public long getId_gara(){return id_gara;}
      private long id_puntoFoto; public long getId_puntoFoto(){return id_puntoFoto;}
      private String fileName; public String getFileName(){return fileName==null?"":fileName.trim();}
      private java.sql.Time tempo; public java.sql.Time getTempo(){return tempo;}
      private long flgStato; public long getFlgStato(){return flgStato;}
      private String pettorali; public String getPettorali(){return pettorali==null?"":pettorali.trim();}
      private long impression; public long getImpression(){return impression;}
      private java.sql.Date dataUltimaVisual; public java.sql.Date getDataUltimaVisual(){return dataUltimaVisual;}
      /**
       * Cached Gara for id_gara, filled by getGara.
       */
      private Gara gara;
      /**
       * Cached PuntoFoto for id_puntoFoto, filled by getPuntoFoto.
       */
      private PuntoFoto puntoFoto;
      
      public XFotoGara(ApplParmFull newApplParmFull)
      {
        super(newApplParmFull);
      }
      
      public XFotoGara()
      {
        super();
      }
      
      public void setId_fotoGara(long newId_fotoGara){id_fotoGara=newId_fotoGara;}
      /**
       * Setting a new id drops the cached object, so the getter does not return the one for the
       * old id.
       */
      public void setId_gara(long newId_gara){id_gara=newId_gara;setGara(null);}
      public void setId_puntoFoto(long newId_puntoFoto){id_puntoFoto=newId_puntoFoto;setPuntoFoto(null);}
      public void setFileName(String newFileName){fileName=newFileName;}
      public void setTempo(java.sql.Time newTempo){tempo=newTempo;}
      public void setFlgStato(long newFlgStato){flgStato=newFlgStato;}
      public void setPettorali(String newPettorali){pettorali=newPettorali;}
      public void setImpression(long newImpression){impression=newImpression;}
      public void setDataUltimaVisual(java.sql.Date newDataUltimaVisual){dataUltimaVisual=newDataUltimaVisual;}
    
      
      public void setGara(Gara newGara){gara=newGara;}
      public Gara getGara(){
        
        gara=getSecondaryObject(gara, Gara.class,getId_gara());
        return gara;
      }
      
      public void setPuntoFoto(PuntoFoto newPuntoFoto){puntoFoto=newPuntoFoto;}
      public PuntoFoto getPuntoFoto(){
        
        puntoFoto=getSecondaryObject(puntoFoto, PuntoFoto.class,getId_puntoFoto());
        return puntoFoto;
      }
      /**
       * Deletes are never blocked here, and deleteCascade adds no extra step.
       */
      protected ResParm checkDeleteCascade()
      {
        return new ResParm(true);
      }
      protected void deleteCascade()
      {
      }
      
      /**
       * Splits the search text on spaces, and each token must match one of two columns as a
       * substring. For example "ab cd" binds "%ab%", "%ab%", "%cd%", "%cd%". Unlike TipoGara, "*"
       * is not turned into "%". No ORDER BY is added, so row order is left to the database, and
       * empty text adds no condition.
       */
      public Vectumerator<XFotoGara> findByCR(XFotoGaraCR CR, 
        int pageNumber, int pageRows)
      {
        String s_Sql_Find="select A.* from FOTO_GARA AS A";
        String s_Sql_Order="";
        WcString wc=new WcString();
        // values bound to the "?" placeholders, in the order they appear
        List<String> params=new ArrayList<String>();
        if (!(CR.getSearchTxt()).trim().isEmpty())
        {
              StringTokenizer st=new StringTokenizer(CR.getSearchTxt().trim()," ");
              StringBuffer txt=new StringBuffer("(");
              String token;
              
              while(st.hasMoreTokens())
              {
                  token=st.nextToken();
                  txt.append("(A.Cognome like ? or A.Nome like ?)");
                  params.add("%"+token+"%");
                  params.add("%"+token+"%");
                  if (st.hasMoreTokens()) txt.append(" and ");
              }
              txt.append(")");
              wc.addWc(txt.toString());
        }

        
        try
        {
          PreparedStatement stmt=getConn()
            .prepareStatement(s_Sql_Find
            +wc.toString()
            +s_Sql_Order);
            // Two values are bound per token, in the order they were appended.
            for (int i=0; i<params.size(); i++) stmt.setString(i+1, params.get(i));
            return findRows(stmt, pageNumber, pageRows);
        }
        catch (SQLException e)
        {
          // On failure, removeCPConnection is called before the error is logged, and an empty
          // result is returned.
          removeCPConnection();
          handleDebug(e);
          return AB_EMPTY_VECTUMERATOR;
        }
      }
}

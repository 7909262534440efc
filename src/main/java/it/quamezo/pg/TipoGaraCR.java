/*
 * Holds search criteria for TipoGara.findByCR and findFigli. The fields that default to -1 mean
 * "no filter", because those queries add a condition only for 0, 1 or a positive id.
 */
package it.quamezo.pg;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class TipoGaraCR extends CRAdapter {
    
        
      private long id_tipoGara; public long getId_tipoGara(){return id_tipoGara;}
      private String descrizione; public String getDescrizione(){return descrizione==null?"":descrizione.trim();}
      private String indici; public String getIndici(){return indici==null?"":indici.trim();}
      private long ordine; public long getOrdine(){return ordine;}
      private String imgTmst; public String getImgTmst(){return imgTmst==null?"":imgTmst.trim();}
      /**
       * -1 means no parent filter in findByCR; 0 has the same effect, since only a positive id is
       * applied.
       */
      private long id_tipoGaraPadre=-1; public long getId_tipoGaraPadre(){return id_tipoGaraPadre;}
      private TipoGara tipoGaraPadre;
      /**
       * Read by findFigli: 0 keeps visible rows (0 or null), 1 keeps hidden ones, and -1 keeps
       * any.
       */
      private long flgNascondi=-1;
            
      public TipoGaraCR(ApplParmFull newApplParmFull)
      {
        super(newApplParmFull);
      }
      
      public TipoGaraCR()
      {
        super();
      }
      
      public void setId_tipoGara(long newId_tipoGara){id_tipoGara=newId_tipoGara;}
      public void setDescrizione(String newDescrizione){descrizione=newDescrizione;}
      public void setIndici(String newIndici){indici=newIndici;}
      public void setOrdine(long newOrdine){ordine=newOrdine;}
      public void setImgTmst(String newImgTmst){imgTmst=newImgTmst;}
      /**
       * Clears the cached parent so getTipoGaraPadre looks up the row for the new id.
       */
      public void setId_tipoGaraPadre(long newId_tipoGaraPadre){id_tipoGaraPadre=newId_tipoGaraPadre;setTipoGaraPadre(null);}
    
      public void setTipoGaraPadre(TipoGara newTipoGaraPadre){tipoGaraPadre=newTipoGaraPadre;}
      public TipoGara getTipoGaraPadre(){
        tipoGaraPadre=getSecondaryObject(tipoGaraPadre, TipoGara.class,getId_tipoGaraPadre());
        return tipoGaraPadre;
      }

      /**
      * @return the flgNascondi
      */
      public long getFlgNascondi() {
        return flgNascondi;
      }

      /**
      * @param flgNascondi the flgNascondi to set
      */
      public void setFlgNascondi(long flgNascondi) {
        this.flgNascondi = flgNascondi;
      }

      /**
       * Read by both queries: 0 keeps rows with children, 1 keeps only leaves, and -1 keeps any.
       * With no search text, findByCR switches to findFigli only when this is 0.
       */
      private long flgSoloFoglie=-1;

      /**
       * @return the flgSoloFoglie
       */
      public long getFlgSoloFoglie() {
        return flgSoloFoglie;
      }

      /**
       * @param flgSoloFoglie the flgSoloFoglie to set
       */
      public void setFlgSoloFoglie(long flgSoloFoglie) {
        this.flgSoloFoglie = flgSoloFoglie;
      }
    

      
}

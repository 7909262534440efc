/*
 * Stores a tree of race types in TIPO_GARA, where each row points to its parent through
 * id_tipoGaraPadre and carries derived fields that save recomputes: the leaf flag, sibling order,
 * depth, the colon-delimited id path in indici and the full description path. Reads go through
 * findFigli for one level of the tree, or through findByCR for a flat filtered search, and both
 * return pages through findRows. The parent is loaded lazily and cached in tipoGaraPadre, so
 * changing the parent id drops the cache. save and delete keep the parent's leaf flag in step by
 * re-saving the parent when a child appears or disappears.
 */
package it.quamezo.pg;

import it.quamezo.art.Tipo;
import it.quamezo.db.AddImgInterface;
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

public class TipoGara extends DBAdapter implements Serializable,AddImgInterface {
    
        private static final long serialVersionUID = 1511425420021L;
      /**
       * Separator in indici; paths look like ":3:7:12:", so a ":id:" substring match finds an id
       * anywhere in the chain without matching 7 inside 17.
       */
      private static final String INDICE_DELIM=":";
      
      private long id_tipoGara; public long getId_tipoGara(){return id_tipoGara;}
      private String descrizione; public String getDescrizione(){return descrizione==null?"":descrizione.trim();}
      private String indici; public String getIndici(){return indici==null?"":indici.trim();}
      private long ordine; public long getOrdine(){return ordine;}
      private String imgTmst; public String getImgTmst(){return imgTmst==null?"":imgTmst.trim();}
      private long id_tipoGaraPadre; public long getId_tipoGaraPadre(){return id_tipoGaraPadre;}
      /**
       * Cached parent, filled by getTipoGaraPadre and cleared by setId_tipoGaraPadre.
       */
      private TipoGara tipoGaraPadre;
      /**
       * 1 when save found no child rows, 0 otherwise; findFigli and findByCR filter on it.
       */
      private long flgFoglia;
      private long flgNascondi=0;
      /**
       * Depth in the tree: 0 for a root, the parent's livello plus one below it.
       */
      private long livello;
      /**
       * Full ancestor path text from getDescrizioneCompletaFull, searched alongside descrizione in
       * findByCR.
       */
      private String descrizioneR;
      
      
      public TipoGara(ApplParmFull newApplParmFull)
      {
        super(newApplParmFull);
      }
      
      public TipoGara()
      {
        super();
      }
      
      public void setId_tipoGara(long newId_tipoGara){id_tipoGara=newId_tipoGara;}
      public void setDescrizione(String newDescrizione){descrizione=newDescrizione;}
      public void setIndici(String newIndici){indici=newIndici;}
      public void setOrdine(long newOrdine){ordine=newOrdine;}
      public void setImgTmst(String newImgTmst){imgTmst=newImgTmst;}
      /**
       * Dropping the cached parent here makes the next getTipoGaraPadre look up the new id instead
       * of returning the old parent.
       */
      public void setId_tipoGaraPadre(long newId_tipoGaraPadre){id_tipoGaraPadre=newId_tipoGaraPadre;setTipoGaraPadre(null);}
    
      public void setTipoGaraPadre(TipoGara newTipoGaraPadre){tipoGaraPadre=newTipoGaraPadre;}
      public TipoGara getTipoGaraPadre(){
        tipoGaraPadre=getSecondaryObject(tipoGaraPadre, TipoGara.class,getId_tipoGaraPadre());
        return tipoGaraPadre;
      }
    
      protected ResParm checkDeleteCascade()
      {
        return new ResParm(true);
      }
    
      /**
       * With no search text and flgSoloFoglie 0, this lists this bean's children, keyed by this
       * bean's own id and not CR's parent id. Otherwise it runs a flat search over the whole
       * table, ordered by depth, then ordine, then description.
       */
      public Vectumerator<TipoGara> findByCR(TipoGaraCR CR, 
        int pageNumber, int pageRows)
      {
        if ((CR.getSearchTxt()).trim().isEmpty() && CR.getFlgSoloFoglie()==0){
          return findFigli(CR, pageNumber, pageRows, false);          
        }
        String s_Sql_Find="select A.* from TIPO_GARA AS A";
        String s_Sql_Order=" order by A.livello, A.ordine, A.descrizione";
        WcString wc=new WcString();
        // values bound to the "?" placeholders, in the order they appear
        List<String> params=new ArrayList<String>();
        if (!(CR.getSearchTxt()).trim().isEmpty())
        {
              // Each space-separated token becomes one group and "*" acts as SQL "%". For example
              // "10 str*" gives two ANDed groups binding "%10%" twice and "%str%%" twice, so every
              // token must appear in descrizione or descrizioneR.
              StringTokenizer st=new StringTokenizer(CR.getSearchTxt().replace("*", "%").trim()," ");
              StringBuffer txt=new StringBuffer("(");
              String token;
              
              while(st.hasMoreTokens())
              {
                  token=st.nextToken();
                  txt.append("(A.descrizione like ? or A.descrizioneR like ?)");
                  params.add("%"+token+"%");
                  params.add("%"+token+"%");
                  if (st.hasMoreTokens()) txt.append(" and ");
              }
              txt.append(")");
              wc.addWc(txt.toString());
        }
        // The default -1 and 0 both skip this filter; only a positive parent id restricts the
        // search.
        if (CR.getId_tipoGaraPadre()>0) wc.addWc("A.id_tipoGaraPadre="+CR.getId_tipoGaraPadre());
        if (!CR.getDescrizione().isEmpty()) {
          wc.addWc("A.descrizione=?");
          params.add(CR.getDescrizione());
        }
        // flgSoloFoglie 0 keeps rows with children or an unset flag, 1 keeps only leaves, and any
        // other value adds no filter.
        if (CR.getFlgSoloFoglie()==0) wc.addWc("(A.flgFoglia=0 or A.flgFoglia is null)");
        else
          if (CR.getFlgSoloFoglie()==1) wc.addWc("A.flgFoglia=1");
        
        try{
          PreparedStatement stmt=getConn()
            .prepareStatement(s_Sql_Find
            +wc.toString()
            +s_Sql_Order);
            // Search tokens come first, then the exact descrizione value.
            for (int i=0; i<params.size(); i++) stmt.setString(i+1, params.get(i));
            return findRows(stmt, pageNumber, pageRows);
        }
        catch (SQLException e){
          // On SQL failure the error goes to handleDebug and callers get an empty result, not an
          // exception.
          handleDebug(e);
          return AB_EMPTY_VECTUMERATOR;
        }
      }      

    /**
     * Re-saves every row so that the derived fields computed in save are rebuilt from current
     * data.
     */
    public void risalvaTutto(){
      Vectumerator vec = findAll();
      while (vec.hasMoreElements()){
        TipoGara row =  (TipoGara)vec.nextElement();
        row.save();
      }
    }

    /**
     * Re-saves beanPadre's children, then their children recursively. For the root (id 0), every
     * ordine is first set to null, so children come back sorted by descrizione and save calls
     * calcolaOrdine for any row whose ordine reads as 0; siblings saved earlier raise the max for
     * the later ones.
     */
    public void ordinaAlfabeticoFigli(TipoGara beanPadre){
      if (beanPadre.getId_tipoGara()==0) {
        update("update TIPO_GARA set ordine=null");        
      }
      Vectumerator vec = beanPadre.findFigli(0, 0, false);
      while (vec.hasMoreElements()){
        TipoGara row =  (TipoGara)vec.nextElement();
        row.save();
        row.ordinaAlfabeticoFigli(row);
      }
      
    }

    
    /**
     * Uses a fresh TipoGaraCR whose flags default to -1, so neither leaf nor hidden filtering
     * applies.
     */
    public Vectumerator<TipoGara> findFigli(int pageNumber, int pageRows){
      TipoGaraCR CR = new TipoGaraCR(getApFull());
      return findFigli(CR, pageNumber, pageRows,false);
    }

    public Vectumerator<TipoGara> findFigli(int pageNumber, int pageRows,boolean ordineAlfabetico){
      TipoGaraCR CR = new TipoGaraCR(getApFull());
      return findFigli(CR, pageNumber, pageRows, ordineAlfabetico);
    }
    
    /**
     * Lists the direct children of this bean: rows whose parent id equals this id, or the roots
     * (parent 0 or null) when this id is 0. CR supplies only flgSoloFoglie and flgNascondi, with 0
     * and 1 filtering and other values ignored. Ordering is by ordine then descrizione, or by
     * descrizione alone when ordineAlfabetico is set.
     */
    public Vectumerator<TipoGara> findFigli(TipoGaraCR CR, int pageNumber, int pageRows,boolean ordineAlfabetico)      {
      String s_Sql_Find="select A.* from TIPO_GARA AS A";
      String s_Sql_Order=" order by A.ordine,  A.descrizione";
      if (ordineAlfabetico) s_Sql_Order="  order by A.descrizione";      
      WcString wc=new WcString();
      
      if (getId_tipoGara()==0) {
        wc.addWc("(A.id_tipoGaraPadre=0 or A.id_tipoGaraPadre is null)");
      }else{
        wc.addWc("A.id_tipoGaraPadre="+getId_tipoGara());
      }
      if (CR.getFlgSoloFoglie()==0) wc.addWc("(A.flgFoglia=0 or A.flgFoglia is null)");
        else
          if (CR.getFlgSoloFoglie()==1) wc.addWc("A.flgFoglia=1");
      if (CR.getFlgNascondi()==0) wc.addWc("(A.flgNascondi=0 or A.flgNascondi is null)");
        else
          if (CR.getFlgNascondi()==1) wc.addWc("A.flgNascondi=1");

      try{
        PreparedStatement stmt=getConn()
          .prepareStatement(s_Sql_Find
          +wc.toString()
          +s_Sql_Order);
          return findRows(stmt, pageNumber, pageRows);
      }
      catch (SQLException e){
        handleDebug(e);
        return AB_EMPTY_VECTUMERATOR;
      }
    }
    
    /**
     * Follows getTipoGaraPadre until it reaches an object with id 0, so the list is gathered
     * starting from the direct parent; setOrderBackward then sets the result's iteration order.
     */
    public Vectumerator findPadri(){
      Vectumerator vec = new Vectumerator();
      TipoGara currentPadre = getTipoGaraPadre();
      while (currentPadre.getId_tipoGara()!=0){
        vec.add(currentPadre);
        currentPadre = currentPadre.getTipoGaraPadre();
      }

      vec.setOrderBackward();
      
      return vec;
    }

    /**
    * @return the flgFoglia
    */
    public long getFlgFoglia() {
      return flgFoglia;
    }

    /**
    * @param flgFoglia the flgFoglia to set
    */
    public void setFlgFoglia(long flgFoglia) {
      this.flgFoglia = flgFoglia;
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
    
    public String getNascondi(){
      // 0 shows as "Vis.", 1 as "Nasc.", and anything else as "??".
      if (flgNascondi==0)return "Vis."; else if (flgNascondi==1)return "Nasc.";
      return "??";
    }

    /**
     * Wraps the id path in delimiters; for example root 3, child 7 and this row 12 give
     * ":3:7:12:".
     */
    private String calcolaIndici(){      
      StringBuffer idx = new StringBuffer(INDICE_DELIM);
      idx.append(calcolaIndiciR());
      idx.append(INDICE_DELIM);
      return idx.toString();
    }
    
    /**
     * Builds "3:7:12" by prepending each parent's path in turn, and the recursion stops at the
     * first row whose parent id is 0. A row with no id yet contributes "0" as its own segment.
     */
    private StringBuffer calcolaIndiciR(){
      StringBuffer idx = new StringBuffer(String.valueOf(getId_tipoGara()));
      if (getId_tipoGaraPadre()!=0){
        idx.insert(0, INDICE_DELIM);        
        idx.insert(0, getTipoGaraPadre().calcolaIndiciR());
      }
      
      return idx;
    }

    /**
     * Returns the next free ordine among siblings (same parent, or the roots), rounded up to a
     * multiple of ten. A max of 20 gives 21, 21/10 = 2, result 30; a max of 29 gives 40; a max of
     * 0 gives 10. Any error is logged and 0 is returned.
     */
    private long calcolaOrdine(){
     try{
        // Excluding this row's own id keeps its current value from raising the max.
        String s_sqlFind="select max(ordine) as _max from TIPO_GARA WHERE id_tipoGara!="+getId_tipoGara();
        if (getId_tipoGaraPadre()!=0){
          s_sqlFind = s_sqlFind +" and id_tipoGaraPadre="+getId_tipoGaraPadre();
        }else{
          s_sqlFind = s_sqlFind +" and (id_tipoGaraPadre=0 or id_tipoGaraPadre is null)";          
        }
        
        PreparedStatement ps = getConn().prepareStatement(s_sqlFind);
        long res = (long)getMax(ps, true);
        res = res + 1;
        long decine = res/10;
        return (decine+1)*10;
        
      } catch(Exception e){
        handleDebug(e);
      }
      return 0;
    }
      
    /**
     * Deletes this row and, if that succeeded, re-saves a parent that had children (flgFoglia 0),
     * so save can recompute whether the parent is now a leaf.
     */
    public ResParm delete(){
      TipoGara tipoPadre=null;
      // The parent is captured before super.delete, while this row's data still names it.
      if (getId_tipoGaraPadre()>0 && getTipoGaraPadre().getFlgFoglia()==0){
        tipoPadre=getTipoGaraPadre();
      }
      ResParm rp = super.delete();
      if (rp.getStatus()==true && tipoPadre!=null){
        rp.append(tipoPadre.save());
      }      
      
      return rp;
    }
    
    /**
     * Deletes every direct child through its own delete; the default CR flags of -1 mean hidden
     * children and leaf children are included.
     */
    protected void deleteCascade(){
      Vectumerator figli = findFigli(new TipoGaraCR(), 0, 0, false);
      while (figli.hasMoreElements()){
        ((TipoGara)figli.nextElement()).delete();
      }
    }
    

    /**
     * Reloads the Tipo by id and deletes that fresh instance, returning its result.
     */
    public ResParm delTipoFiglio(Tipo l_tipo) {
      Tipo bean = new Tipo(getApFull());
      bean.findByPrimaryKey(l_tipo.getId_tipo());
      return bean.delete();      
    }

    /**
     * Returns true when some row's indici contains both ":l_id_tipo:" and this row's ":id:",
     * meaning both ids lie on one root-to-row path. An id of 0 always gives false.
     */
    public boolean hasFiglio(long l_id_tipo){
      if (l_id_tipo==0)return false;
      
      String s_Sql_Find="select A.* from TIPO_GARA AS A";
      String s_Sql_Order="";
      WcString wc=new WcString();
      wc.addWc("A.indici like'%:"+l_id_tipo+":%'");

      //impedisce che il proprietario sia un discendente
      wc.addWc("A.indici like'%:"+getId_tipoGara()+":%'");

      try{
        PreparedStatement stmt=getConn()
        .prepareStatement(s_Sql_Find
        +wc.toString()
        +s_Sql_Order);
        TipoGara bean = (TipoGara)getFirstRecord(stmt);
        if (bean==null) return false;
        return true;
      }catch (SQLException e)
      {
        handleDebug(e);
      }
      return false;
    }

    /**
     * Matches the path's tokens exactly, so for ":3:7:12:" a key of 7 gives true and a key of 1
     * gives false.
     */
    public boolean indiciContains(long l_key) {
        StringTokenizer st= new StringTokenizer(getIndici(),INDICE_DELIM);
        String s_key = String.valueOf(l_key);
        while (st.hasMoreTokens()){
            if (st.nextToken().equals(s_key)){
                return true;
            }
        }
        return false;
    }

    protected void initFields() {
        super.initFields();
    }

    /**
     * A row not yet in the database counts as a leaf; otherwise a single child lookup (page 1, one
     * row, no flag filters) decides.
     */
    public boolean isFoglia(){
        if (getDBState()==0){
            return true;
        }
        Vectumerator vec = findFigli(1, 1);
        if (vec.hasMoreElements()){
            return false;
        }else{
            return true;
        }
    }

    public void ordinaAlfabeticoFigli(Tipo beanPadre) {
        if (beanPadre.getId_tipo()==0) {
            update("update TIPO set ordine=null");
        }
        Vectumerator vec = beanPadre.findFigli(0, 0, false);
        while (vec.hasMoreElements()) {
            Tipo row =  (Tipo)vec.nextElement();
            row.save();
            row.ordinaAlfabeticoFigli(row);
        }
          
    }


    protected void prepareSave(PreparedStatement ps) throws SQLException {
        super.prepareSave(ps);
    }

    /**
     * Recomputes the derived fields, refuses a parent loop, then writes. A new row is written
     * twice because its first indici ends in ":0:", since its id is still 0 at that point.
     */
    public ResParm save(){
      // The flag comes from isFoglia, so it reflects the child rows that actually exist.
      setFlgFoglia(isFoglia()?1:0);//NON FARE setFlgFoglia(1|0)       

      // Only a missing ordine is filled in; an existing one is kept.
      if (getOrdine()==0) setOrdine(calcolaOrdine());
      if (getId_tipoGaraPadre()==0){
          setLivello(0);
      }else{
          setLivello(getTipoGaraPadre().getLivello()+1);
      }
      setIndici(calcolaIndici());         
      setDescrizioneR(getDescrizioneCompletaFull());
      boolean newRecord=getId_tipoGara()==0;
      String idxPadre = getTipoGaraPadre().getIndici();
      String temp = INDICE_DELIM+getId_tipoGara()+INDICE_DELIM;
      ResParm rp;
      // Guards against a parent chain that would loop back to this row (the parent is this row or
      // one of its descendants); the check only runs for rows that already have an id.
      if (getId_tipoGara()!=0 && (idxPadre.indexOf(temp)>=0 || getId_tipoGara()==getId_tipoGaraPadre()))
      {
        rp=new ResParm(false, "Impossibile salvare!. Legame circolare.");
        return rp;
      }
            
      rp=super.save();
      // For a new row, the second save stores indici with the row's id as it now stands. A parent
      // still flagged as a leaf is then re-saved, so its flag becomes 0.
      if (rp.getStatus()==true && newRecord){
        setIndici(calcolaIndici());
        rp=super.save();
        if (getId_tipoGaraPadre()>0 && getTipoGaraPadre().getFlgFoglia()==1)
          rp=getTipoGaraPadre().save();
      }
            
      return rp;
    }

    

    /**
     * @return the livello
     */
    public long getLivello() {
        return livello;
    }

    /**
     * @param livello the livello to set
     */
    public void setLivello(long livello) {
        this.livello = livello;
    }

    /**
     * @return the descrizioneR
     */
    public String getDescrizioneR() {
        return descrizioneR==null?"":descrizioneR.trim();
    }

    /**
     * @param descrizioneR the descrizioneR to set
     */
    public void setDescrizioneR(String descrizioneR) {
        this.descrizioneR = descrizioneR;
    }

    /**
     * Caps the path at 254 characters. Because getDescrizioneCompletaFull uses the parent's capped
     * value, each ancestor part is cut at 254, but the full string can be longer.
     */
    public String getDescrizioneCompleta(){
      String temp = getDescrizioneCompletaFull();
      if (temp.length()>254){
        return temp.substring(0, 254);
      }else{
        return temp;
      }
    }


    public String getDescrizioneCompletaFull() {        
        if (getId_tipoGaraPadre()==0){
            return getDescrizione();
        }else{
            // Joins the ancestors' descriptions with " &raquo; ", e.g. "Corsa &raquo; Strada
            // &raquo; 10km".
            return getTipoGaraPadre().getDescrizioneCompleta() + " &raquo; " + getDescrizione();
        }
    }
    
    public String getDescrizioneHtml()
    {
        return convertStringToHtml(getDescrizione());
    }

    public String getPathImg(){
      return "_img/_tipoGara/";
    }
}

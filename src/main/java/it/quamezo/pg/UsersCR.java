package it.quamezo.pg;

import it.quamezo.db.ApplParmFull;

/**
 * Extends the shared users criteria with two flags, each defaulting to -1.
 */
public class UsersCR extends it.quamezo.common.UsersCR {
      private long flgMiniature=-1l;
      private long flgScaduto=-1l;
      
      /**
       * Always reports false, whatever the criteria hold.
       */
      public boolean isCode1(){      
            return false;
      }
      
      public UsersCR(ApplParmFull newApplParmFull)
      {
        super(newApplParmFull);
      }
      
      public UsersCR()
      {
        super();
      }
      
    /**
    * @return the flgMiniature
    */
    public long getFlgMiniature() {
      return flgMiniature;
    }

    /**
    * @param flgMiniature the flgMiniature to set
    */
    public void setFlgMiniature(long flgMiniature) {
      this.flgMiniature = flgMiniature;
    }

    /**
    * @return the flgScaduto
    */
    public long getFlgScaduto() {
      return flgScaduto;
    }

    /**
    * @param flgScaduto the flgScaduto to set
    */
    public void setFlgScaduto(long flgScaduto) {
      this.flgScaduto = flgScaduto;
    }

}

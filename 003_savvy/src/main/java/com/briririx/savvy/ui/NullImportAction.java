package com.briririx.savvy.ui;

/**
 * Do-nothing NullObject 
 */
class NullImportAction extends ImportAction
{
   /**
    * Null-object entry for the import combo; passes null to the superclass and is never applied.
    */
   NullImportAction()
   {
      super(null, null, true);
   }
   
   @Override
   public String toString()
   {
      return "ImportAction.NullImport, " + detail;
   }
   
   @Override
   public String getLabel()
   {
      return " ";
   }
   
   @Override
   public boolean isUsable()
   {
      // Returns false so the entry cannot be chosen as a real import.
      return false;
   }
   
   @Override
   public void apply(ErrorListener l)
   {
      // Always throws; callers must check isUsable or compare against NULL_IMPORT before applying.
      throw new UnsupportedOperationException();
   }
}

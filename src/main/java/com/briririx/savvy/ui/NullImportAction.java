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
      return "ImportAction.NullImport, " + overwrite;
   }
   
   @Override
   public String describe()
   {
      return " ";
   }
   
   @Override
   public boolean isValid()
   {
      // Returns false so the entry cannot be chosen as a real import.
      return false;
   }
   
   @Override
   public void importInto(ProgressListener progress)
   {
      // Always throws; callers must check isValid or compare against DEFAULT before applying.
      throw new UnsupportedOperationException();
   }
}

/*
 * Wraps deletion of one selection entry as a Runnable so the deletion can run apart from its
 * caller.
 */
package com.briririx.savvy.ui;

class EntryTask implements Runnable {
  final ProgressDialog errorHandler;
  final SelectionDeleter owner;
  final SelectionEntry entry;

   EntryTask(SelectionDeleter owner, SelectionEntry entry, ProgressDialog errorHandler) {
    this.owner = owner;
    this.entry = entry;
    this.errorHandler = errorHandler;
   }

  public void run()
  {
    // Any exception from the delete goes to the dialog's reportError instead of ending the running
    // thread.
    try { entry.delete(); }
    catch (Exception e) { errorHandler.reportError( e ); }
  }
}

/*
 * Reconnects the owner's device when run and hands any exception to the progress listener instead
 * of throwing. loadRecoveryFirmware runs it on the Swing thread after a successful write.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class UpdateCompletionNotifier implements Runnable
{
   final ProgressListener listener;
   final FirmwareDevice owner;
   
   UpdateCompletionNotifier(FirmwareDevice owner, ProgressListener prog)
   {
      this.owner = owner;
      this.listener = prog;
   }
   
   @Override
   public void run()
   {
      try {
         owner.device.reconnect();
      } catch (Exception e) {
         listener.reportError(e);
      }
   }
   
}

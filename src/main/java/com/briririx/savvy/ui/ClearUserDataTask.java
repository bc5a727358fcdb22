/*
 * Clears the user-data sections chosen by a bit mask for DeviceClearTask, which runs it on the
 * Swing event thread; a failure is reported to the progress dialog, so the later clearing steps
 * still run.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.UserData;

class ClearUserDataTask implements Runnable
{
   final UserData data;
   final int flags;
   final ProgressDialog progress;
   final DeviceClearTask owner;


   ClearUserDataTask(DeviceClearTask owner, UserData data, int flags, ProgressDialog progress)
   {
      this.owner = owner;
      this.data = data;
      this.flags = flags;
      this.progress = progress;
   }


   public void run()
   {
      try
      {
         data.clear(flags);
      }
      catch (Exception e)
      {
         progress.reportError(e);
      }
   }
}

/*
 * Clears a device program for DeviceClearTask, which posts it to the Swing event thread; any
 * exception goes to the shared progress dialog instead of escaping to the caller.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.BlockContainer;

class ClearProgramTask implements Runnable
{
   final BlockContainer program;
   final ProgressDialog progress;
   final DeviceClearTask owner;


   ClearProgramTask(DeviceClearTask owner, BlockContainer program, ProgressDialog progress)
   {
      this.owner = owner;
      this.program = program;
      this.progress = progress;
   }


   public void run()
   {
      try
      {
         program.clear();
      }
      catch (Exception e)
      {
         progress.reportError(e);
      }
   }
}

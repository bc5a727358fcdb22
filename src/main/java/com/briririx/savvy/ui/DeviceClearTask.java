/*
 * Performs the clear chosen in DeviceClearDialog on a background thread, pausing device polling
 * for the duration. It reads the dialog's checkboxes and runs the steps in a fixed order: user
 * data, program, firmware action, then parameter sync. Each of these is posted to the Swing event
 * thread and awaited before the next starts. Loading defaults and a panel refresh come last, and
 * one progress dialog is shared by all steps and finished in every case.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.UserData;

import javax.swing.SwingUtilities;

class DeviceClearTask implements Runnable
{
   final DeviceClearDialog dialog;


   DeviceClearTask(DeviceClearDialog dialog)
   {
      this.dialog = dialog;
   }


   public void run()
   {
      try
      {
         // Poll sets are refreshed at the end only when this call returned true.
         boolean polled = dialog.device.pausePoller();
         ProgressDialog progressDialog = new ProgressDialog(-1, Toolbox.getString("LABEL_CLEARING_DEVICE"));
         try
         {
            UserData userData = dialog.device.getUserData();
            if (userData != null)
            {
               // bit mask of the user data sections to clear
               int clearMask = 0;
               // Each box sets its own bit; for example device graphics and notes alone give 1 | 4
               // = 5, and all nine boxes give 0x1FF.
               if (dialog.clearDevGraphicsBox.isSelected())
               {
                  clearMask |= 1;
               }
               if (dialog.clearFbeGraphicsBox.isSelected())
               {
                  clearMask |= 2;
               }
               if (dialog.clearNotesBox.isSelected())
               {
                  clearMask |= 4;
               }
               if (dialog.clearBorderBox.isSelected())
               {
                  clearMask |= 8;
               }
               if (dialog.clearFbRenamesBox.isSelected())
               {
                  clearMask |= 0x10;
               }
               if (dialog.clearParmRenamesBox.isSelected())
               {
                  clearMask |= 0x20;
               }
               if (dialog.clearParmRescalesBox.isSelected())
               {
                  clearMask |= 0x40;
               }
               if (dialog.clearParmEnumsBox.isSelected())
               {
                  clearMask |= 0x80;
               }
               if (dialog.clearOpPanelDataBox.isSelected())
               {
                  clearMask |= 0x100;
               }
               ClearUserDataTask clearUserDataTask = new ClearUserDataTask(this, userData, clearMask, progressDialog);
               // invokeAndWait finishes this step before the next begins; failures inside the step
               // go to the progress dialog and do not stop the sequence.
               SwingUtilities.invokeAndWait(clearUserDataTask);
            }

            BlockContainer program = dialog.device.getProgram();
            if (program != null)
            {
               if (dialog.clearFbeProgramBox.isSelected())
               {
                  ClearProgramTask clearProgramTask = new ClearProgramTask(this, program, progressDialog);
                  SwingUtilities.invokeAndWait(clearProgramTask);
               }
            }

            Firmware firmware = dialog.device.getFirmware2();
            if (firmware != null)
            {
               // Runs for every device with firmware, whatever was ticked, and receives the
               // program, which may be null.
               DeviceActionTask deviceActionTask = new DeviceActionTask(this, firmware, program, progressDialog);
               SwingUtilities.invokeAndWait(deviceActionTask);
            }

            if (dialog.setupParmsBox.isSelected())
            {
               SyncTask syncTask = new SyncTask(this, progressDialog);
               SwingUtilities.invokeAndWait(syncTask);
            }

            if (dialog.loadDefaultGraphicsBox.isSelected())
            {
               // The second argument is true unless the default program was also chosen.
               dialog.device.loadFromUrl(progressDialog, !dialog.defaultFbeProgramBox.isSelected());
               if (dialog.owner instanceof AbstractFrame)
               {
                  AutoscrollPanel panel = ((AbstractFrame)dialog.owner).getMainPanel();
                  if (panel != null)
                  {
                     RefreshTask refreshTask = new RefreshTask(this, panel);
                     // invokeLater does not wait, so the refresh may run after the progress dialog
                     // below has finished.
                     SwingUtilities.invokeLater(refreshTask);
                  }
               }
            }
         }
         finally
         {
            // Runs even when a step throws, so the progress dialog is finished and polling
            // restored before the outer catch shows the error.
            progressDialog.finish();
            if (polled)
            {
               dialog.device.refreshPollSets();
            }
         }
      }
      catch (Exception ex)
      {
         Toolbox.showError(ex);
      }
   }
}

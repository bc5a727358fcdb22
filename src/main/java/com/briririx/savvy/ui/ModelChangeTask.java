/*
 * Applies the model chosen in ModelChangeDialog on a worker thread, reporting through a progress
 * dialog that is finished with a result title even if setModel fails; errors then go to
 * Toolbox.showError.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Device;

class ModelChangeTask implements Runnable
{
   final ModelChangeDialog dialog;


   ModelChangeTask(ModelChangeDialog dialog)
   {
      this.dialog = dialog;
   }


   public void run()
   {
      try
      {
         ProgressDialog progressDialog = new ProgressDialog(1);
         try
         {
            Device$Model model = dialog.modelPanel.getModel();
            if (dialog.device.hasProgram())
            {
               BlockContainer program = dialog.device.getProgram();
               // When the device has a program, the model's capabilities are set from its tree
               // before the model is applied.
               model.setCapabilities(program.getTree());
            }

            dialog.device.setModel(model, progressDialog);
         }
         finally
         {
            progressDialog.finish(Toolbox.getString("TITLE_CHANGE_MODEL_RESULT"));
         }
      }
      catch (Exception ex)
      {
         Toolbox.showError(ex);
      }
   }
}

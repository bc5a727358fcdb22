/*
 * Background job that applies the model chosen in a ChangeModelDialog to that dialog's device,
 * first copying the host's type onto the model when the device has a host. Progress goes to a
 * ProgressDialog whose result is shown in a finally block, so it also appears when the change
 * fails, and any exception then ends in an error dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.util.Objects;

class ModelChangeTask implements Runnable
{
  final ChangeModelDialog dialog;

  ModelChangeTask(ChangeModelDialog d)
  {
    Objects.requireNonNull(d);
    dialog = d;
  }

  public void run()
  {
    try
    {
      ProgressDialog progress = new ProgressDialog(1);
      try
      {
        Device.Model model = dialog.modelSelector.getDeviceModel();
        if (dialog.device.hasHost())
          model.setHostType(dialog.device.getHost().getHostType());
        dialog.device.changeModel(model, progress);
      }
      finally
      {
        progress.showResult(Toolbox.getString("TITLE_CHANGE_MODEL_RESULT"));
      }
    }
    catch (Exception e)
    {
      Toolbox.showErrorDialog(e);
    }
  }
}

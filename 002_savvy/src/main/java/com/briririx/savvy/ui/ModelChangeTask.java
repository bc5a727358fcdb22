/*
 * Runs on a background thread and applies the selected model to the device. If the device has an
 * Fbe, its info is copied into the model first. The progress monitor's results are shown even when
 * the change fails, and any exception is passed to Toolbox.reportBackgroundError.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

class ModelChangeTask implements Runnable {

	ModelChangeTask (ModelChangeDialog dialog) {
		this.dialog=dialog;
	}

	public void run() {
		try {
			ProgressMonitor monitor=new ProgressMonitor(1);
			try {
				Device.Model model=dialog.selector.getSelectedModel();
				if (dialog.device.hasFbe()) {
					model.setFbeInfo(dialog.device.getFbe().getInfo());
				}
				dialog.device.setModel(model,monitor);
			} finally {			
				monitor.showResults(Toolbox.getString("TITLE_CHANGE_MODEL_RESULT"));
			}
		} catch (Exception ex) { Toolbox.reportBackgroundError(ex); }
	}

	final ModelChangeDialog dialog;

}

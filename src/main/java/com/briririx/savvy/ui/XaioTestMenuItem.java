/*
 * Confirms the XAIO test options, clears the device program when it has content, and runs the test
 * and calibration on a named background thread through XaioTestRunner, which reads device from
 * this item.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Device;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * drive this device through the XAIO test/calibration
 */
public class XaioTestMenuItem extends DMenuItem {

	Device device;
	
	public XaioTestMenuItem(Device device) {
		super("XAIO Test/Calibrate");
		this.device = device;
		setIcon(Toolbox.getIcon("factory.gif"));
	}

	@Override
	void performAction() {
		
		try {
			BlockContainer fbe = device.getProgram();
			// The clear step needs a program, so a missing one fails here and is rethrown
			// unchecked.
			if (fbe == null)
				throw new Exception("FBE is null");
			Box options = new Box(BoxLayout.Y_AXIS);
			JCheckBox clearPrg = new JCheckBox("Clear Program");
			// The box is disabled, so its state is fixed: checked when the program is non-empty,
			// which is exactly when clear runs.
			clearPrg.setSelected(!fbe.isEmpty());
			clearPrg.setEnabled(false);
			options.add(clearPrg);
			JCheckBox doCalibrate = new JCheckBox("Perform Calibration");
			doCalibrate.setSelected(true);
			options.add(doCalibrate);
			JCheckBox doLock = new JCheckBox("Lock Device");
			doLock.setSelected(true);
			options.add(doLock);

			// Calibrate and lock default to on; cancelling skips everything, including the clear.
			if (JOptionPane.showConfirmDialog(null,
					options,
					"XAIO Test/Calibrate",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					Toolbox.getIcon("wrenchQuery.jpg"))
					== JOptionPane.OK_OPTION) {

				if (clearPrg.isSelected())
					fbe.clear();
				boolean calibrate = doCalibrate.isSelected();
				boolean lock = doLock.isSelected();
				XaioTestRunner runner = new XaioTestRunner(this,
						calibrate, lock);
				// The runner shows its own results and errors, so failures after start never reach
				// this catch.
				Thread loaderThread = new Thread(runner);
				loaderThread.setName("XAIO Test runner");
				loaderThread.start();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

/*
 * Menu entry that asks, through a dialog of three check boxes, how to run the XAIO test on a
 * device, optionally clears the device model's program, then starts the test on a new thread
 * through XaioTestRunner, which reads this item's device field.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceModel;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Menu item that runs the XAIO test and calibration of a device.
 *
 */
public class XaioTestMenuItem extends DMenuItem
{
    Device device;

    public XaioTestMenuItem(Device fd)
    {
	super("XAIO Test/Calibrate");
	device = fd;
	setIcon(Toolbox.getIcon("factory.gif"));
    }

    @Override
    void perform()
    {
	try
	{
	    DeviceModel fbe = device.getDeviceModel();
	    // A device without a model stops here, before any dialog is shown.
	    if (fbe == null)
		{ throw new Exception("FBE is null"); }
	    
	    XaioTestRunner runner;
	    Box box = new Box(BoxLayout.Y_AXIS);
	    JCheckBox clear = new JCheckBox("Clear Program");
	    // Clear Program is preselected only when the model is not blank, and it is disabled, so
	    // the user cannot change that choice.
	    clear.setSelected(!fbe.isBlank());
	    clear.setEnabled(false);
	    box.add(clear);
	    JCheckBox calibrate = new JCheckBox("Perform Calibration");
	    calibrate.setSelected(true);
	    box.add(calibrate);
	    JCheckBox lock = new JCheckBox("Lock Device");
	    lock.setSelected(true);
	    box.add(lock);
	    int result = JOptionPane.showConfirmDialog(null, box,
						       "XAIO Test/Calibrate",
						       JOptionPane.OK_CANCEL_OPTION,
						       JOptionPane.QUESTION_MESSAGE,
						       Toolbox.getIcon("wrenchQuery.jpg"));
	    if (result != JOptionPane.OK_OPTION)
		{ return; }

	    // Clearing runs on the calling thread, before the runner starts.
	    if (clear.isSelected())
		{ fbe.clearProgram(); }
	    runner = new XaioTestRunner(this,
					calibrate.isSelected(),
					lock.isSelected());
	    Thread t = new Thread(runner);
	    t.setName("XAIO Test runner");
	    t.start();
	}
	catch (Throwable e)
	    { throw sneakyThrow(e); }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
	// The cast to T is erased at runtime, so the original throwable, checked or not, is thrown
	// unchanged.
	throw (T) thrown;
    }

}

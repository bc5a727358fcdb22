package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Firmware;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Menu item that loads device software, either the latest software or a file the user picks,
 * on a background thread.
 */
public class LoadSoftwareMenuItem extends DMenuItem {

    final Component parent;
	private final DeviceType deviceType;
	final Firmware model;

    public LoadSoftwareMenuItem(Component parent, DeviceType deviceType,
                                Firmware device, boolean available) {
        super(Toolbox.getString("MENU_LOAD_SOFTWARE_" + deviceType.getCode()), parent);
        this.parent = parent;
        this.deviceType = deviceType;
        this.model = device;
        setEnabled(available);
    }

	/** Warn, then load either the latest software or a file the user chooses
     */
    @Override
	void performAction() throws FileNotFoundException {
        Device device = model.device;
        // The device is prepared for saving before its version is compared and the load starts.
        device.onPrepareSave();
        // A level above the latest is legacy and gets the backwards warning; equal to the latest
        // counts as up to date. With latest 3, level 4 is legacy and level 3 is current.
        boolean isLegacy = device.getSoftwareVersion().getCode() > device.getLatestSoftwareCode();
        boolean isCurrent = device.getSoftwareVersion().getCode() >= device.getLatestSoftwareCode();
        JLabel msg = new JLabel(Toolbox.getString("WARN_SOFTWARE_LOAD_GENERAL"));
        msg.setForeground(ViewUtils.MUTED_GREEN);
        ButtonGroup radioButtons = new ButtonGroup();
        // The latest-software option is selected by default; the button group keeps the two
        // options exclusive.
        JRadioButton useLatest = new JRadioButton(Toolbox.getString("USE_LATEST_SW"), true);
        radioButtons.add(useLatest);
        JRadioButton chooseSoftware = new JRadioButton(Toolbox.getString("CHOOSE_SW"));
        radioButtons.add(chooseSoftware);
        Box pane = new Box(BoxLayout.Y_AXIS);
        pane.add(msg);
		pane.add(Box.createVerticalStrut(10));
        if (isLegacy) {
            pane.add(new JLabel(Toolbox.getString("SW_PL_BACKWARDS"), Toolbox.getIcon("warn-yellow.gif"), JLabel.LEADING));            
			pane.add(Box.createVerticalStrut(10));
        } else if (isCurrent) {
            pane.add(new JLabel(Toolbox.getString("SW_UP_TO_DATE"), Toolbox.getIcon("upToDate.gif"), JLabel.LEADING));            
			pane.add(Box.createVerticalStrut(10));
        }
        pane.add(useLatest);
        pane.add(chooseSoftware);
		String[] buttons = new String[] {
				Toolbox.getString("BUTTON_PROCEED"), Toolbox.getString("BUTTON_CANCEL"), };
		int choice = JOptionPane.showOptionDialog(
        		null,
                pane,
                Toolbox.getString("WARNING"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                Toolbox.getIcon("wrenchWarn.jpg"),
                buttons,
                buttons[1]);
        // Only Proceed (index 0) continues; Cancel and closing the dialog skip the load.
        if (choice == 0) {
            InputStream input = null;
            if (chooseSoftware.isSelected()) {
    	        JFileChooser choose = new JFileChooser(Toolbox.prefs.get("devFirmware-dir", ""));
    	        choose.setFileFilter(deviceType.getHelper());
    	        int option = choose.showOpenDialog(parent);
    	        if (option == JFileChooser.APPROVE_OPTION) {
    	        	// The chosen directory is saved so the next chooser opens in the same place.
    	        	Toolbox.prefs.put("devFirmware-dir", choose.getCurrentDirectory().getAbsolutePath());
    	       		File file = choose.getSelectedFile();
    	       		input = new FileInputStream(file);
    	        }
            } else {
            	input = device.openLatestSoftware();
            }
			// A null stream, from a cancelled chooser or no latest software, means no load thread
			// starts.
			if (input != null) {
	       		SoftwareLoaderRunner runner = new SoftwareLoaderRunner(this, input);
	    		Thread thread = new Thread(runner);
	    		thread.setName("device software loader");
	    		thread.start();
			}
		}
    }
}

/*
 * Writes XIO manufacturing data (serial number, the value of Capabilities.getSavvyId(), a
 * timestamp, type, comment and lock flag) to a device, then loads its firmware on a background
 * thread. The next serial number to burn is kept in the "xio-serial-number" preference and
 * advances by one after each successful write; performAltAction lets the user set a new base in
 * hex. performCtrlAction does the same write without locking after a confirmation. Failures in
 * both dialog methods are caught and rethrown unchecked.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Dwm7Device;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.XioType;

import java.awt.Component;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * context menu item: write XIO manufacturing data to the device,
 * then load its firmware
 */
public class ManufacturingDataMenuItem extends DMenuItem {
	
	final Component parent;
	/**
	 * Target of both the manufacturing-data write and the firmware load; FirmwareLoaderTask reads
	 * it directly, and the current type is read by casting it to Dwm7Device.
	 */
	final Firmware device;

	public ManufacturingDataMenuItem(Component parent, Firmware device, boolean enabled) {
		super("Set XIO Manufacturing Data");
		setIcon(Toolbox.getIcon("factory.gif"));
		this.parent = parent;
		this.device = device;
		setEnabled(enabled);
	}

	@Override
	void performAction() {
		writeManufacturingData(true);
	}
	
	@Override
	void performCtrlAction() {
		if (JOptionPane.showConfirmDialog(null,
				"This will NOT lock the device!  Want to continue?",
				"No Lock Confirm",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				Toolbox.getIcon("wrenchWarn.jpg"))
				== JOptionPane.YES_OPTION) {
			writeManufacturingData(false); // no lock device !
		}
	}
	
	private void writeManufacturingData(boolean lock) {
		try {
		// Default and lower bound are both 0x00ff0000 + 0x010000 = 0x01000000, upper bound
		// 0x01ffffff; a stored 0x01000005 passes and shows as "0x1000005" because toHexString
		// drops leading zeros.
		int snToBurn = Toolbox.prefs.getInt("xio-serial-number", 0x00ff0000 + 0x010000);	
		if (snToBurn < 0x00ff0000 + 0x010000 || snToBurn > 0x01ffffff)
			throw new Exception("serial number invalid: 0x" + 
					Integer.toHexString(snToBurn).toUpperCase());

		JLabel sn = new JLabel( "0x" + Integer.toHexString(snToBurn).toUpperCase());
		sn.setBorder(BorderFactory.createTitledBorder("Serial Number"));

			
		XioType currentType = ((Dwm7Device) this.device).getXioType();
		JRadioButton jrb;
		Box types = new Box(BoxLayout.X_AXIS);
		ButtonGroup bg = new ButtonGroup();
		// Each type's button uses its label as action command, so findXioType can map the choice
		// back; the device's current type starts selected.
		for (XioType type : Dwm7Device.getAllXioTypes()) {
			jrb = new JRadioButton(type.label);
			jrb.setActionCommand(type.label);
			bg.add(jrb);
			if (type == currentType)
				jrb.setSelected(true);
			types.add(jrb);
			types.add(Box.createHorizontalStrut(5));
		}
		types.add(Box.createHorizontalGlue());
		types.setBorder(BorderFactory.createTitledBorder("Type"));
			
		JTextField comment = new JTextField(60);
			comment.setBorder(BorderFactory.createTitledBorder("Comment"));
	
		Object[] message = new Object[]{sn, types, comment};
			if (JOptionPane.showOptionDialog(null,
					message,
					"Set Manufacturing Data",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					Toolbox.getIcon("wrenchQuery.jpg"),
					null, null )
					== JOptionPane.OK_OPTION) {
				// get/find selected type
				ButtonModel bm = bg.getSelection();
				// No button is selected when the current type matched none and the user picked
				// nothing.
				if (bm == null)
					throw new Exception("Type must be selected");
				XioType selectedType = Dwm7Device.findXioType(bm.getActionCommand());
				// A noLock type forces lock off even on the normal locked path.
				if (selectedType.noLock)
					lock = false;	// some types are never locked
				// the actual setting of manufacturing data (NOT firmware load) now happens
				// and then it triggers the firmware loader task...
				int now = (int) (System.currentTimeMillis() /1000);
				String cs = comment.getText();
				
				device.writeManufacturingData(snToBurn, 
						Capabilities.getSavvyId(), 
						now, 
						selectedType, 
						cs,
						lock);

				// accept new sn only if no exception was raised
				Toolbox.prefs.putInt("xio-serial-number", snToBurn + 1);
				// now load firmware
				InputStream firmwareResource = device.getFirmwareStream();
				// The load runs on its own named thread so this method returns at once; failures
				// there reach FirmwareLoaderTask's handler, not this catch.
				FirmwareLoaderTask loader = new FirmwareLoaderTask(this, firmwareResource);
				Thread loaderThread = new Thread(loader);
				loaderThread.setName("xio firmware loader");
				loaderThread.start();
			}
		} catch (Throwable t) {
			// rethrow never returns normally; the throw keyword only satisfies flow checks.
			throw rethrow(t);
		}
	}
		
	@Override
	void performAltAction() {
		try {
			int sn = Toolbox.prefs.getInt("xio-serial-number", 0x00ff0000 + 0x010000);
			JTextField serialNumber = new JTextField(20);
			serialNumber.setText(Integer.toHexString(sn).toUpperCase());
				if (JOptionPane.showOptionDialog(null,
						serialNumber,
						"Set New Base XIO serial number (hex)",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						Toolbox.getIcon("wrenchQuery.jpg"),
						null, null )
						== JOptionPane.OK_OPTION) {
					// Input is read as hex, so "1000010" means 0x01000010; a non-hex string throws
					// NumberFormatException, which is rethrown like the range error and leaves the
					// preference unchanged.
					sn = Integer.parseInt(serialNumber.getText(), 16);
					if (sn < 0x00ff0000 + 0x010000 || sn > 0x01ffffff)
						throw new Exception("serial number invalid: 0x" + 
								Integer.toHexString(sn).toUpperCase());
					Toolbox.prefs.putInt("xio-serial-number", sn);
				}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At each call site T is inferred as an unchecked type, so a checked exception passes
		// through without a throws clause.
		throw (T) thrown;
	}

}

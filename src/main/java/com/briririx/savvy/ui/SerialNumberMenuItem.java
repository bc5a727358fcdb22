/*
 * Writes serial numbers through Firmware.setSerialNumber in three ways, chosen by modifier keys:
 * the next number from Device.fetchNextSerialNumber, a typed number that must reach a minimum, or
 * the replacement of one typed number by another. Typed text becomes an int through
 * Device.parseMacToInt. The interactive path stores the following number in the serialize-number
 * preference, which prefills the later dialogs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class SerialNumberMenuItem extends DMenuItem {

	public SerialNumberMenuItem() {
		super(Toolbox.getString("MENU_SERIALIZE"));
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, AbstractFrame.shortcutMask));
		setIcon(Toolbox.getIcon("factory.gif"));
	}

	@Override
	void performAction() {
		serializeDevice();
	}
	
	@Override
	void performAltAction() {
		setSerialNumberInteractive();
	}
	
	@Override
	void performAltShiftAction() {
		changeSerialNumber();
	}

	private void serializeDevice() {
			int serial = Device.fetchNextSerialNumber();
			// An old number of 0 is passed here and in the interactive path; only
			// changeSerialNumber passes a typed old number.
			Firmware.setSerialNumber(0, serial);
			Toolbox.showMessage("Serialization successful: "+Device.formatSerial(serial));
	}
	
	private void setSerialNumberInteractive() {
		try {
			// We don't normally use this dialog, we usually use serializeDevice instead.
			JTextField serialField = new JTextField(Toolbox.prefs.get("serialize-number", "0-4-bb-"),20);
			// With no custom options, OK returns OK_OPTION, which equals YES_OPTION (both are 0),
			// so the comparison accepts OK; Cancel or closing the dialog skips everything.
			if (JOptionPane.showOptionDialog(null, new Object[]{
				new JLabel("WARNING: interactive mode should not normally be used!"),
				new JLabel("Serial Number"),
				serialField,
			}, "Set Serial Number", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
				Toolbox.getIcon("wrenchQuery.jpg"), null, serialField)
			== JOptionPane.YES_OPTION) {
				int serial = Device.parseMacToInt(serialField.getText());
				// Numbers below 16515071 are rejected with an exception that leaves through
				// sneakyThrow. For example, a typed 16515071 is written, and 16515072, formatted,
				// is saved as the next default.
				if (serial >= 16515071) {
					Firmware.setSerialNumber(0, serial);
					// As a convenience, remember the next number.
					serial++;
					Toolbox.prefs.put("serialize-number", Device.formatSerial(serial));
					runOnEventThread();
				} else {
					throw new Exception("serial number "+Device.formatSerial(serial)+" is not within the \"interactive range\" "+Device.formatSerial(16515071)+" ...");
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	private void changeSerialNumber() {
		JTextField oldField = new JTextField(20);
		JTextField newField = new JTextField(Toolbox.prefs.get("serialize-number", "0-4-bb-"),20);
		// No range check applies here, and a parse failure in either field is not caught in this
		// method.
		if (JOptionPane.showOptionDialog(null, new Object[]{
			new JLabel("WARNING: this should only be used in exceptional cases!!"),
			new JLabel("Old Serial Number"),
			oldField,
			new JLabel("New Serial Number"),
			newField,
		}, "Change Serial Number", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
			Toolbox.getIcon("wrenchQuery.jpg"), null, oldField)
		== JOptionPane.YES_OPTION) {
			int serialOld = Device.parseMacToInt(oldField.getText());
			int serialNew = Device.parseMacToInt(newField.getText());
			Firmware.setSerialNumber(serialOld, serialNew);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

/*
 * Asks for confirmation before loading firmware into a group of devices and, if it is given, hands
 * the chosen devices to a LoadFirmwareAllTask on its own thread. perform places a warning label
 * above a 400 by 300 selection view from a GroupOperation, shows both in a Proceed/Cancel dialog,
 * and then reads the selection back from that same GroupOperation.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Menu item to download new firmware into all selected controllers.
 */
@SuppressWarnings("serial")
public class LoadFirmwareAllMenuItem extends DMenuItem {

	MainWindow frame;

	public LoadFirmwareAllMenuItem(MainWindow pMainWindow, boolean busy) {
		super(Toolbox.getString("MENU_LOAD_FIRMWARE_ALL"));
		// The constructor flag becomes the enabled state directly.
		setEnabled(busy);
		frame = pMainWindow;
	}

	@Override
	void perform() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		JLabel warning0 = new JLabel(Toolbox.getString("WARN_FIRMWARE_GENERAL"));
		warning0.setForeground(ViewUtils.warningColor);
		
		GroupOperation operation = new GroupOperation(
				new DeviceGroupModel(),
				DMenuItem.LoadFirmwareAllEntry.class);
		JComponent componentFor = operation.createView(
				400,
				300
				);

		Box warning = new Box(BoxLayout.Y_AXIS);
		warning.add(warning0);
		warning.add(Box.createVerticalStrut(10));
		warning.add(componentFor);
		
		String[] runOptions = {
				Toolbox.getString("BUTTON_PROCEED"),
				Toolbox.getString("BUTTON_CANCEL")
		};
		// Proceed is option 0, so Cancel (1) and closing the dialog (-1) both leave proceed false;
		// Cancel is the default button.
		boolean proceed = 0 == JOptionPane.showOptionDialog(
				null,
				warning,
				Toolbox.getString("LABEL_LOAD_FIRMWARE_ALL"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				Toolbox.getIcon("wrenchWarn.jpg"),
				runOptions,
				runOptions[1]
				);
		
		if (proceed) {
			ArrayList devices = operation.getSelection();
			// An empty selection starts no thread, so nothing is loaded.
			if (!devices.isEmpty()) {
				Runnable loader = new LoadFirmwareAllTask(this, devices);
				// Loading runs on a separate thread, so perform returns without waiting for it.
				Thread thread = new Thread(loader);
				thread.setName("firmware loader");
				thread.start();
			}
		}
	}
}

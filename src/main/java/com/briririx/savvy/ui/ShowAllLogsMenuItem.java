package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.BorderLayout;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * context menu item: show the event logs of the selected devices
 */
public class ShowAllLogsMenuItem extends DMenuItem {

	public ShowAllLogsMenuItem(boolean enabled) {
		super(Toolbox.getString("MENU_SHOW_ALL_LOGS"));
		setEnabled(enabled);
	}

	@Override
	void performAction() throws UnsupportedEncodingException, IllegalAccessException, InstantiationException, InterruptedException,
	NoSuchMethodException, InvocationTargetException
	{

		// The group operation offers only devices that pass ModuleActiveFilter, and the user picks
		// among them.
		GroupOperation operation = new GroupOperation(
				new ModuleActiveFilter());
		JComponent message = operation.createView(400,
				250);
		JPanel totalComp = new JPanel(new BorderLayout());
		totalComp.add(message, BorderLayout.CENTER);

		// Logs are fetched only after OK, one device at a time in selection order.
		if (JOptionPane.showConfirmDialog(null,
				totalComp,
				Toolbox.getString("MENU_SHOW_ALL_LOGS"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"))
				== JOptionPane.OK_OPTION)
		{

			// Here, OK was clicked
			StringBuffer status = new StringBuffer();
			// Each log is headed by the device and a dashed line and followed by a blank line.
			for (Device device : operation.getSelectedDevices())
			{
				status.append(device).append("\n----------\n")
				.append(device.getFirmware2().getEventLog())
				.append("\n\n");
			}
			InfoWindow.show(Toolbox.getString("TITLE_DEVICE_LOGS"),
					status.toString());
		}
	}
}

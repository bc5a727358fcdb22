/*
 * Asks for a width and height in a dialog and resizes the operator panel's window to them.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * context menu item: set window size manually
 */

public class ManualSizeMenuItem extends DMenuItem {
	
	OperatorPanel operatorPanel;

	public ManualSizeMenuItem(OperatorPanel operatorPanel) {
		super(Toolbox.getString("SIZE_MANUALLY"));
		this.operatorPanel = operatorPanel;
	}

	@Override
	void performAction() {
		JTextField width = new JTextField(10);
		width.setBorder(BorderFactory.createTitledBorder(Toolbox.getString("WIDTH")));
		JTextField height = new JTextField(10);
		height.setBorder(BorderFactory.createTitledBorder(Toolbox.getString("HEIGHT")));

		Object[] message = new Object[]{width, height};
		// Only OK goes on; Cancel or closing the dialog changes nothing.
		if (JOptionPane.showOptionDialog(null,
				message,
				Toolbox.getString("SIZE_MANUALLY"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"),
				null, null )
				== JOptionPane.OK_OPTION) {
			try {
				// Both sides must be whole numbers from 50 to 10000; a non-number fails parseInt
				// and lands in the same catch as an out-of-range value, so a width of "40" or
				// "abc" never reaches resizeWindow.
				int w = Integer.parseInt(width.getText());
				if (w < 50 || w > 10000)
					throw new Exception();
				int h =  Integer.parseInt(height.getText());
				if (h < 50 || h > 10000)
					throw new Exception();
				operatorPanel.resizeWindow(w, h);
			} catch (Exception e) {
				// Any rejected input calls the inherited runOnEventThread instead of resizing.
				runOnEventThread();
			}
		}
	}

}

/*
 * A Runnable that shows a warning dialog asking the user to confirm a clone-maintain operation.
 * Only on Proceed does it pass the stored item and position, plus the owner view's event
 * dispatcher and current page, to CloneMaintainer.maintain. Any exception from that call is shown
 * in an error dialog instead of being propagated.
 */
package com.briririx.savvy.canvas;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.CloneMaintainer;
import com.briririx.savvy.ui.ViewUtils;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

class CloneMaintainTask implements Runnable {
	
	final Item target;
	final double xPos;
	final double yPos;
	final DeviceListView parent;
	
	CloneMaintainTask (DeviceListView owner, Item target, double xPos, double yPos) {
		this.target = target;
		this.xPos = xPos;
		this.yPos = yPos;
		this.parent = owner;
	}

	@Override
	public void run () {
		JLabel warn = new JLabel(Toolbox.getString("WARN_CLONE_MAINTAIN"));
		warn.setForeground(ViewUtils.warningColor);
		String[] choices = { Toolbox.getString("BUTTON_PROCEED"), Toolbox.getString("BUTTON_CANCEL") };
		int choice = JOptionPane.showOptionDialog(null, warn, Toolbox.getString("TITLE_CLONE_MAINTAIN"),
		        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
		        Toolbox.getIcon("wrenchExperts.jpg"), choices, choices[1]);
		// Index 0 is the Proceed button. Cancel (index 1, also the default) and closing the dialog
		// (-1) both skip the work.
		boolean proceed = (choice == 0); 
		if(proceed) {
			try {
				CloneMaintainer.maintain(target, parent.eventDispatcher, xPos, yPos, parent.currentPage, true);
			} catch (Exception ex) {
				Toolbox.showErrorDialog(ex);
			}
		}
	}

}

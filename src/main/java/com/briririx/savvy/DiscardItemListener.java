/*
 * Button handler that asks for confirmation in a warning dialog and discards its item through
 * ECommerce only when OK is chosen; Cancel or closing the dialog keeps the item.
 */
package com.briririx.savvy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class DiscardItemListener implements ActionListener
{
	final OrderItem item;

	DiscardItemListener(OrderItem item)
	{
		this.item = item;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (JOptionPane.showConfirmDialog(null, Toolbox.getString("DIALOG_DISCARD_COUPON"), Toolbox.getString("DIALOG_DISCARD_COUPON_TITLE"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg")) == JOptionPane.OK_OPTION)
		{
			ECommerce.discardItem(item);
		}
	}
}

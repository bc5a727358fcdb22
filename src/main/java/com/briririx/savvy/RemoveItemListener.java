/*
 * Button handler for a cart row that removes its item through ECommerce at once, without asking.
 */
package com.briririx.savvy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveItemListener implements ActionListener
{
	final OrderItem item;

	RemoveItemListener(OrderItem item)
	{
		this.item = item;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Removes this row's item through ECommerce.
		ECommerce.removeItem(item);
	}
}

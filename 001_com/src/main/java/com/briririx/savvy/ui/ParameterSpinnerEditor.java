/*
 * Text editor for a ParameterSpinner that opens a popup menu on a mouse press. The menu holds an
 * optional toggle item for the current parameter's device, a separator, and one submenu for each
 * of the device's parameter groups listing every parameter from that group's iterator. Choosing an
 * entry is handled by SelectParameterItem with the spinner. When the model excludes unavailable
 * parameters, those entries carry a warning icon.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceParameter;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterIterator;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;

class ParameterSpinnerEditor extends JSpinner.DefaultEditor
	implements MouseListener
{
	ParameterSpinnerEditor(JSpinner spinner)
	{
		super(spinner);
		JFormattedTextField tf = getTextField();
		// Widens the text field to 20 columns to fit the parameter's text.
		tf.setColumns(20);
		tf.addMouseListener(this);
	}
	
	@Override
	public void mouseEntered(MouseEvent e)
	{}
	
	@Override
	public void mouseExited(MouseEvent e)
	{}
	
	@Override
	public void mouseClicked(MouseEvent e)
	{}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		// A disabled editor ignores presses and shows no menu.
		if (isEnabled())
		{
			JSpinner spinner = getSpinner();
			ParameterSpinnerModel model = (ParameterSpinnerModel) spinner.getModel();
			boolean unavailable = model.includeUnavailable;
			Parameter p = (Parameter) spinner.getValue();
			JPopupMenu menu = new ParameterPopupMenu();
			
			Device d = p.device;
			if (d.isToggleSupported())
			{
				// The toggle item is built for the opposite of the device's current toggled state.
				boolean toemio = !d.isToggled();
				menu.add(new ParameterToggleItem(p, e.getComponent(), toemio));
			}
			menu.addSeparator();
			
			for (DeviceParameter dp : d.getDeviceParameters())
			{
				// Null slots in the device's parameter groups are skipped, so they get no submenu.
				if (dp == null)
				{
					continue;
				}
				JMenu sub = new JMenu(dp.getTitle());
				ParameterIterator i = dp.type.parameterIterator();
				while (i.hasNext())
				{
					// next() only advances the iterator; its result is not used, and the parameter
					// is taken from valueFor for this group.
					i.next();
					Parameter q = i.valueFor(dp);
					DMenuItem item = new SelectParameterItem(spinner, q);
					
					// The warning icon appears only when the spinner steps over unavailable
					// parameters and this one is unavailable.
					if (!unavailable && !q.isAvailable())
					{
						item.setIcon(Toolbox.getIcon("warn-yellow.gif"));
					}
					
					sub.add(item);
				}
				
				menu.add(sub);
			}
			
			UiTheme.showPopup(menu, e);
		}
	}
}

package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.DeviceCategory;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;

/**
 * The CustomEditor used to edit parameters in an editor spinner.
 * <p/>
 * We take the default editor from JSpinner and add a mouse listener to
 * it.  When the mouse is pressed, it pops up a menu that lists the
 * parameters of the device, grouped by category.
 */
class ParameterSpinnerEditor extends JSpinner.DefaultEditor implements MouseListener {
	ParameterSpinnerEditor(JSpinner spinner) {
		super(spinner);
		JFormattedTextField text = getTextField();
		text.setColumns(20);
		text.addMouseListener(this);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * A press anywhere in the text field opens the parameter menu instead of starting text
	 * editing.
	 */
	public void mousePressed(MouseEvent e) {
		if (isEnabled()) {
			JSpinner spinner = getSpinner();
			ParameterSpinnerModel smodel = (ParameterSpinnerModel)spinner.getModel();
			boolean suppressWarnings = smodel.suppressWarnings;
			Parameter p = (Parameter)spinner.getValue();
			JPopupMenu menu = new ContextMenu();
			// The parameter action is offered only for browsable devices, and is enabled only
			// while the device is unlocked.
			if (p.device.isBrowsable()) {
				menu.add(new ParameterAction(p, e.getComponent(), !p.device.isLocked()));
			}
			menu.addSeparator();
			Iterator ic = ((ArrayList) p.device.getCategories()).iterator();
			while (ic.hasNext()) { // for each parameter category
				DeviceCategory c = (DeviceCategory) ic.next();
				JMenu cmenu = new JMenu(c.getName());
				Iterator ip = ((Iterable) c.getParameters()).iterator();
				while (ip.hasNext()) { // for each parameter in the category
					Parameter pp = (Parameter) ip.next();
					DMenuItem mi = new ParameterMenuItem(spinner, pp);
					// Read-only parameters get a warning icon unless the spinner model suppresses
					// warnings.
					if (!suppressWarnings && !pp.isWriteable()) {
						mi.setIcon(Toolbox.getIcon("warn-yellow.gif"));
					}
					cmenu.add(mi);
				}
				menu.add(cmenu);
			}
			Theme.showPopup(menu, e);
		}
	}
}

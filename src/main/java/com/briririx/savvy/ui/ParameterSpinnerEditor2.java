package com.briririx.savvy.ui;

import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

/**
 * <p>Title: ParameterSpinnerEditor2</p>
 * <p>Description: An editor for spinners backed by a ParameterSpinnerModel2.</p>
 */

class ParameterSpinnerEditor2 extends JSpinner.DefaultEditor implements MouseListener {

	ParameterSpinnerEditor2(JSpinner spinner) {

		super(spinner);

		// configure the display field
		JFormattedTextField jftf = getTextField();
		jftf.setColumns(20);

		// mouse listening
		jftf.addMouseListener(this);
	}

	final void setFieldHighlight(boolean b) {
		getTextField().setBackground(b ? Palette.ORANGE : Color.WHITE);
	}

	public void mouseEntered(MouseEvent e) { }

	public void mouseExited(MouseEvent e) { }

	public void mouseClicked(MouseEvent e) { }

	public void mouseReleased(MouseEvent e) { }

	public void mousePressed(MouseEvent e) {

		// A disabled editor shows no popup.
		if (!isEnabled()) return;

		// get a bunch of variables describing the current context
		AddressField thisSpinner = (AddressField)getSpinner();
		ParameterSpinnerModel2 sm = (ParameterSpinnerModel2)thisSpinner.getModel();
		Parameter currentParam = (Parameter)thisSpinner.getValue();

		// build a popup menu using a custom component
		JPopupMenu popup = new ScrollablePopupMenu();
		popup.add(new ChooseParameterIdMenuItem(thisSpinner, e.getComponent()));

		// logical parameter actions
    if (currentParam.device.hasUserData()) {
      popup.add(new ChangeParameterNameMenuItem(currentParam, e.getComponent(),
			  !currentParam.device.isLocked()));
    }
    // Rescale is offered only for indexed parameters, and only when the device has user data.
    if (currentParam.info.kind.isIndexed(currentParam)) {
      if (currentParam.device.hasUserData()) {
        popup.add(new ParameterRescaleMenuItem(currentParam, e.getComponent(),
						  !currentParam.device.isLocked()));
      }
    }
    // The last constructor argument enables the item only when the device is not locked.
    if (currentParam.info.kind.isNumeric(currentParam)) {
			popup.add(new ChangeUserEnumMenuItem(currentParam,
				(Frame)SwingUtilities.getAncestorOfClass(Frame.class, this),
				!currentParam.device.isLocked()));
    }

    // organize things into submenus by device function block
    popup.addSeparator();
    // One submenu per function block, containing only the parameters the model accepts; null
    // blocks are skipped and empty submenus are left out.
    List blocks = currentParam.device.getProgram().getFunctionBlocks();
    Iterator iter = blocks.iterator();
    while (iter.hasNext()) {
      FunctionBlock block = (FunctionBlock)iter.next();

      // skip this block if it is missing
      if (block == null) continue;

      // add a submenu for this block
      JMenu subMenu = new JMenu(block.getDisplayName());
      Iterator piter = block.getParameters().iterator();
      while (piter.hasNext()) {
        Parameter param = (Parameter)piter.next();
        if (sm.isAcceptable(param))
					subMenu.add(new ParameterSpinnerMenuItem(thisSpinner, param));
      }

      // add the submenu to the main popup menu
      if (subMenu.getItemCount() != 0) popup.add(subMenu);
    }

		// show the popup menu
		Palette.showPopup(popup, e);
	}
}

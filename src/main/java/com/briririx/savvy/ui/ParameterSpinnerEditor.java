/*
 * A spinner editor whose 20-column text field, when pressed while the editor is enabled, opens a
 * scrollable popup for picking a parameter. The popup starts with a rename item when the current
 * parameter's device has user data, then a separator, then one submenu per data view of that
 * device. Each submenu entry is a ParameterSpinnerMenuItem tied to the spinner. The editor casts
 * the spinner's model to ParameterSpinnerModel, so it works only with that model.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceFunctionBlock;
import com.briririx.savvy.model.Parameter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;

class ParameterSpinnerEditor extends JSpinner.DefaultEditor implements MouseListener {
    
    ParameterSpinnerEditor(JSpinner s) {
        super(s);
        JFormattedTextField ftf = getTextField();
        ftf.setColumns(20);
        ftf.addMouseListener(this);
    }

    /**
     * Only mouse presses open the popup; the other mouse events are ignored.
     */
    public void mouseEntered(MouseEvent ev) { }
    public void mouseExited(MouseEvent ev) { }
    public void mouseClicked(MouseEvent ev) { }
    public void mouseReleased(MouseEvent ev) { }

    public void mousePressed(MouseEvent ev) {
        if (isEnabled()) {
            JSpinner spinner = getSpinner();
            boolean all = ((ParameterSpinnerModel)spinner.getModel()).showAll;
            Parameter p = (Parameter)spinner.getValue();
            JMenu submenu;
            JPopupMenu menu = new ScrollablePopupMenu();
            if (p.device.hasUserData()) {
                menu.add(new ChangeParameterNameMenuItem(p, ev.getComponent(), !p.device.isLocked()));
            }
            menu.addSeparator();
            ArrayList blocks = p.device.getDataViews();
            for (Iterator iter = blocks.iterator(); iter.hasNext();) {
                DeviceFunctionBlock dfb = (DeviceFunctionBlock)iter.next();
                submenu = new JMenu(dfb.getDisplayName());
                for (Object item : dfb.getParameters()) {
                    Parameter q = (Parameter) item;
                    DMenuItem op = 
                        new ParameterSpinnerMenuItem(spinner, q);
                    // When the model does not show all parameters, unavailable ones are still
                    // listed but marked with a warning icon.
                    if (!all && !q.isAvailable())
                        op.setIcon(Toolbox.getIcon("warn-yellow.gif"));
                    submenu.add(op);
                }
                menu.add(submenu);
            }
            Palette.showPopup(menu, ev);
        }
    }
    
}

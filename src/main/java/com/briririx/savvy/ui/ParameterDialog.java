/*
 * Opens the right editor for a parameter and gives its subclasses shared behaviour. showEditor
 * picks the dialog class from the parameter's kind and hands it the frame that contains the given
 * component. Subclasses get a setLocation that keeps the dialog inside the usable screen area.
 * They also get static filters that prune a ParameterList in place.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterList;
import com.briririx.savvy.model.ParamType;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.event.ListSelectionListener;

abstract public class ParameterDialog extends JDialog implements ActionListener, ListSelectionListener {

    public static void showEditor(Parameter p, int x, int y, Component root) {
        Frame f = ViewUtils.getFrame(root);
        if (p.info.kind == ParamType.GOTO)
            new ConnectToDialog(p, x, y, f);
        else if (p.info.kind == ParamType.GET_FROM)
            new ConnectFromDialog(p, x, y, f);
        else
            new ParameterConnectDialog(p, x, y, f);
    }

    //
    // constructors
    //
    ParameterDialog(Frame f) { 
        super(f); 
    }

    /**
     * Ensure that this dialog box does not show off-screen.
     */
    public void setLocation(int x, int y) {
        // The maximum window bounds leave out areas such as taskbars. The clamp uses the current
        // size, so the dialog must be sized before it is placed, or a zero width lets it run
        // off-screen. For example, with max width 1280, width 300 and x=1100, x becomes 980.
        Rectangle max = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();        
        if (x + getWidth() > max.width)
            x = max.width - getWidth();
        if (y + getHeight() > max.height)
            y = max.height - getHeight();
        super.setLocation(x, y);
    }

    // 
    // Static methods used by inheritors and other helpers
    // 

	// remove any parameters that are hidden
	static void removeHidden(ParameterList pl) {
		Iterator it = pl.iterator();
		while (it.hasNext()) {
			Parameter p = (Parameter) it.next();
			// Removing through the iterator rather than the list keeps the ongoing iteration
			// valid.
			if (p.isHidden()) it.remove();
		}
	}
	
	// remove any parameters that are of type Connect-From
	static void removeConnectFrom(ParameterList pl) {
		Iterator it = pl.iterator();
		while (it.hasNext()) {
			Parameter p = (Parameter) it.next();
			if (p.info.kind == ParamType.GET_FROM)
				it.remove();
		}
	}

    // remove any parameters that are of type Connect-To
    static void removeConnectTo(ParameterList pl) {
        Iterator it = pl.iterator();
        while (it.hasNext()) {
            Parameter p = (Parameter) it.next();
            if (p.info.kind == ParamType.GOTO)
                it.remove();
        }
    }

}

/*
 * Debug menu item that builds a text listing of the device's parameters, in the order of the
 * sorted set from its parameter map, and shows it in an info window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.util.Iterator;
import java.util.SortedSet;

public class ListParametersMenuItem extends DMenuItem {
	
	private Device device;
	
    public ListParametersMenuItem(Device device) {
        super("List Parameters");
        this.device = device;
        setIcon(Toolbox.getIcon("debug.gif"));
    }

    /** List each parameter, one per line, tab separated
	 */
    @Override
	void performAction() {
        StringBuffer sb = new StringBuffer();
        SortedSet parameters = device.getParameterMap().getSortedParameters();
        for (Iterator it = parameters.iterator(); it.hasNext(); ) {
            Parameter parameter = (Parameter) it.next();
            // Each line is the id, a tab, then describe(); an empty set gives an empty window.
            sb.append(parameter.id).append("\t").append(parameter.describe()).append("\n");
        }
        InfoWindow.show("Parameter List", sb.toString());
    }
    
}

/*
 * A spinner model whose values are one device's Parameter objects, with ids 1 to 168. Stepping
 * wraps around the range. When showAll is false, stepping skips any parameter that reports itself
 * unavailable.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import javax.swing.AbstractSpinnerModel;

class ParameterSpinnerModel extends AbstractSpinnerModel {

    ParameterSpinnerModel(Device d, int id, boolean showAll) {
        device = d;
        // An id outside 1 to 168, or one the device returns null for, leaves parameter null and
        // throws.
        if (id>=1 && id<=168)
            parameter = device.getParameter(id);
        if (parameter == null)
            throw new IllegalArgumentException("parameter invalid " + id);
        this.showAll = showAll;
    }

    public void setValue(Object value) {
        if ((value != null) && (value instanceof Parameter)) {
            // Setting a parameter equal to the current one fires no change event.
            if (!value.equals(parameter)) {
                parameter = (Parameter)value;
                fireStateChanged();
            }
        } else
            throw new IllegalArgumentException("parameter invalid");
    }

    public Object getValue() {
        return parameter;
    }

    public Object getNextValue() {
        int index = parameter.id;
        Parameter p = null;
        // Steps up from the current id and wraps from 168 to 1, so from 168 the first candidate is
        // 1. If the current parameter is the only one it may show, it comes back to that
        // parameter.
        while (true) {
            index++;
            if (index > 168) index = 1;
            p = device.getParameter(index);
            if (showAll || p.isAvailable()) break;
        };
        return p;
    }
    
    public Object getPreviousValue() {
        int index = parameter.id;
        Parameter p = null;
        // This mirrors getNextValue but steps down, wrapping from 1 to 168.
        while (true) {
            index--;
            if (index < 1) index = 168;
            p = device.getParameter(index);
            if (showAll || p.isAvailable()) break;
        };
        return p;
    }

    private final Device device;
    private Parameter parameter = null;
    /**
     * The editor reads showAll to decide whether unavailable parameters get a warning icon.
     */
    final boolean showAll;
}

package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/**
 * Value display bound to the parameter numbered two below the given one.
 */

class ParameterValue extends ParameterBase {

    private final Parameter p;

    ParameterValue( byte[] cmbBuf, Parameter p ) {
        // Binds to the parameter numbered two below the given one, on the same device.
        this.p = p.device.getParameter(p.id - 2);
        loadBuffer(cmbBuf);
    }

    @Override
    public Parameter getParameter() {
        return p;
    }

}

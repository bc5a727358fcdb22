/*
 * Loads the parameter's current bytes once, at construction, and reports that same parameter
 * through getParameter.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/**
 * Bytes panel bound to a single parameter.
 */
public class ParameterPanel extends BytesPanel
{
    private final Parameter parameter;

    public ParameterPanel(Parameter parameter)
    {
        this.parameter = parameter;
        setBytes(parameter.getCurrentBytes());
    }

    @Override
    public Parameter getParameter()
    {
        return parameter;
    }
}

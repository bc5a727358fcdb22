package com.briririx.savvy.model;

import com.briririx.savvy.ui.ParameterEditorPanel;
import com.briririx.savvy.ui.ResetParameterPanel;

/**
 * Analog parameter type whose editor is a ResetParameterPanel built for the given parameter.
 */
public class ParamEditorType
    extends AnalogType
{
    @Override
    public ParameterEditorPanel createEditor(Parameter parameter)
    {
        return new ResetParameterPanel(parameter);
    }
}

/*
 * Enumerated parameter type whose editor is a ResetParameterPanel built for the given parameter.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ParameterEditorPanel;
import com.briririx.savvy.ui.ResetParameterPanel;

public class ListEditorType
    extends EnumeratedType
{
    @Override
    public ParameterEditorPanel createEditor(Parameter parameter)
    {
        return new ResetParameterPanel(parameter);
    }
}

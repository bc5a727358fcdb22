/*
 * Menu item that adds a parameter to the TraceChart shown by the owner frame. If there is no owner
 * it creates a WindowFrame, and if no view is open it first opens "dock.dvg".
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.TraceChart;
import com.briririx.savvy.model.Parameter;

/**
 * Menu item that creates a docked parameter
 */
public class ParameterDockMenuItem extends DMenuItem
{
    private Parameter parameter;
    
    private AbstractFrame owner;

    public ParameterDockMenuItem(String aString, Parameter theParameter, AbstractFrame theOwner)
    {
        super(aString);
        parameter = theParameter;
        owner = theOwner;
    }

    @Override
    void performAction()
    {
        if (owner == null)
            owner = new WindowFrame();
        // The current view is cast to TraceChart, so any other kind of view makes this throw
        // ClassCastException.
        TraceChart chart = (TraceChart)owner.getCurrentView();
        if (chart == null) {
            owner.openNamedFile("dock.dvg", (DeviceContext) null);
            // The view is read again after opening the file, because opening it sets the frame's
            // current view.
            chart = (TraceChart)owner.getCurrentView();
            }
        chart.addParameter(parameter);
    }

}

/*
 * Synthetic value equal to device parameter 8 divided by parameter 136. It is recomputed when
 * either parameter changes and is shown as a percentage in a tooltip-style symbol.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Synthetic data giving the ratio of one device parameter to another,
 * shown as a percentage.
 */
public class Ode2PercentCurrentData extends SyntheticData {
    /**
     * The percent pattern multiplies by 100, so a ratio of 0.456 is shown as "45.6 %".
     */
    private static final DecimalFormat percentFormat = new DecimalFormat("##0.0 %");
    private Parameter denominatorParameter = null;
    private Parameter numeratorParameter = null;
    private DString percentDisplay = null;

    Ode2PercentCurrentData(Device dev) {
        denominatorParameter = dev.getParameter(136);
        numeratorParameter = dev.getParameter(8);
        denominatorParameter.addListener(this);
        numeratorParameter.addListener(this);
    }
    
    @Override
    protected void detach() {
        if (denominatorParameter != null)
            denominatorParameter.removeListener(this);
        if (numeratorParameter != null)
            numeratorParameter.removeListener(this);
    }
    
    @Override
    protected double computeValue() {
        // Plain double division of the two current readings; no rounding is done here.
        return numeratorParameter.getValue() / denominatorParameter.getValue();
    }
    
    @Override
    public String toString() {
        return "ODE2 Percent Current Synthetic Data Object";
    }
    
    @Override
    public Symbol buildSymbol(RenderContext context) {
        // The value string is kept in a field so handleEvent can rewrite its text after later
        // changes.
        percentDisplay = new DString(context, 60.0f, 28.0f, 90.0f, FontStyle.boldTeal12, 1, percentFormat.format(getValue()));
        ArrayList elements = new ArrayList();
        elements.add(DObject.BACKGROUND);
        elements.add(DObject.tooltipFill);
        elements.add(DObject.tooltipOutline);
        elements.add(new DString(context, 60.0f, 10.0f, 90.0f, FontStyle.plainCaption7, 1, Toolbox.getString("SYNTHETIC_ODE2_PERCENT_CURRENT")));
        elements.add(percentDisplay);
        return new Symbol(elements);
    }
    
    @Override
    public boolean handleEvent(DeviceEvent e) {
        // The base class handles the event first, so getValue is current when the text is
        // refreshed. Before buildSymbol has run there is no string, and only the base handling
        // happens.
        boolean processed = super.handleEvent(e);
        if (percentDisplay != null) percentDisplay.setText(BlockContainer.PERCENT_FORMAT.format(getValue()));
        return processed;
    }

}

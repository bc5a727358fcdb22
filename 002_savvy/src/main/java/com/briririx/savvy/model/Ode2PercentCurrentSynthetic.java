/*
 * Derives a percentage by dividing one device parameter by another and shows it in a small widget.
 * The constructor looks up both parameters and registers as a listener on each, and onUnused
 * removes those registrations. computeValue does the division on demand. createWidget builds a
 * symbol and keeps its value label in a field, and merge rewrites that label's text each time an
 * event is merged, once a widget exists.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The Ode2PercentCurrentSynthetic is parameter 8 as a fraction of
 * parameter 136, shown in its own widget.
 */

public class Ode2PercentCurrentSynthetic
    extends SyntheticData
{
    Ode2PercentCurrentSynthetic(Device newDevice)
    {
	super();
        // Both parameters are fetched by designator and listened to, so a change to either one
        // reaches merge; they stay registered until onUnused runs.
        totalParameter = newDevice.getParameter(136);
        partParameter = newDevice.getParameter(8);
        totalParameter.addListener(this);
        partParameter.addListener(this);
    } // Ode2PercentCurrentSynthetic

    @Override
    protected void onUnused()
    {
        // Each listener is removed only if its parameter field was assigned.
        if (null != totalParameter)
        {
            totalParameter.removeListener(this);
        }
        if (null != partParameter)
        {
            partParameter.removeListener(this);
        }
    } // onUnused

    @Override
    protected double computeValue()
    {
        // Plain double division: a part of 15 over a total of 60 gives 0.25, which percentFormat
        // renders as "25.0 %"; a total of 0 yields Infinity or NaN rather than an exception.
        return partParameter.getValue() / totalParameter.getValue();
    } // computeValue

    @Override
    public String toString()
    {
	return "ODE2 Percent Current Synthetic Data Object";
    }

    @Override
    public Symbol createWidget(RenderContext newContext)
    {
	// The label is stored in percentLabel so that merge can update it later. Each call replaces
	// the stored label, so only the most recent widget's value text is refreshed.
	percentLabel = new DString(newContext, 60, 28, 90, FontStyle.VALUE,
				    1, percentFormat.format(getValue()));
        ArrayList groupComponents = new ArrayList();
        groupComponents.add(DObject.BACKGROUND);
        groupComponents.add(DObject.FRAME);
        groupComponents.add(DObject.NUMERIC);
        groupComponents.add(new DString(newContext, 60, 10, 90, FontStyle.LABEL,
                1, Toolbox.localize("SYNTHETIC_ODE2_PERCENT_CURRENT")));
        groupComponents.add(percentLabel);
        return new Symbol(groupComponents);
    } // createWidget

    @Override
    public boolean merge(DeviceEvent event)
    {
        boolean changed = super.merge(event);
	if (null != percentLabel)
        {
	    // Skipped until createWidget has run, since percentLabel starts as null. Here the text
	    // comes from BlockContainer.PERCENT_FORMAT, while the initial text comes from
	    // percentFormat.
	    percentLabel.setText(BlockContainer.PERCENT_FORMAT.format(getValue()));
        }
        return changed;
    } // merge

    private Parameter totalParameter = null;
    private Parameter partParameter = null;
    private DString percentLabel = null;

    /**
     * The % in the pattern makes DecimalFormat multiply by 100, so a fraction of 0.125 prints as
     * "12.5 %".
     */
    private static final DecimalFormat percentFormat = new DecimalFormat("##0.0 %");

} // Ode2PercentCurrentSynthetic

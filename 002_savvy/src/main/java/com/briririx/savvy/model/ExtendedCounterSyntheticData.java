/*
 * Combines two device parameters into one counter value and shows it as a digit-grouped number on
 * a canvas widget. The constructor subscribes to both parameters. Each merge then recomputes the
 * cached value through the superclass and, once createWidget has run, refreshes the displayed
 * text. onUnused drops both subscriptions when the last listener of this object goes away.
 */
package com.briririx.savvy.model;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ExtendedCounterSyntheticData
extends SyntheticData
{
	
	private static final DecimalFormat
		COUNT_FORMAT = new DecimalFormat("#,##0");
	
    private Parameter
        lowParam = null,
        highParam = null;
    
    private com.briririx.savvy.connections.DString display = null;
    
    /**
     * The parameters at r1 and r2 must exist on the device, because the listener calls that follow
     * use them without a null check.
     */
    ExtendedCounterSyntheticData(Device device, int r1, int r2) {
        super();
        lowParam = device.getParameter(r1);
        highParam = device.getParameter(r2);
        
        lowParam.addListener(this);
        highParam.addListener(this);
    }
    
    
    @Override
    protected void onUnused() {
        if (lowParam != null) {
            lowParam.removeListener(this);
        }if (highParam != null) {
            highParam.removeListener(this);
        }
    }
    
    
    @Override
    protected double computeValue() {
        // The high parameter counts in units of 10000. For example, high 3 and low 2500 give
        // 32500.0, which COUNT_FORMAT renders as 32,500 where the locale groups with commas.
        return 10000.0 * highParam.getValue() + lowParam.getValue();
    }
    
    
    @Override
    public String toString() {
    	return "Extended Counter Value Synthetic Data Object";
    }
	
	
	@Override
	public com.briririx.savvy.connections.Symbol createWidget(com.briririx.savvy.connections.RenderContext rx) {
		display =
			new com.briririx.savvy.connections.DString(rx, 60f, 14f, 90f,
	    			com.briririx.savvy.connections.FontStyle.DEFAULT, 1,
	    			COUNT_FORMAT.format(getValue()));
		ArrayList widgets = new ArrayList();
		widgets.add(new com.briririx.savvy.connections.DShape("S 0 0 120 20 7 7", com.briririx.savvy.connections.PaintStyle.SOLID));
		widgets.add(display);
		return new com.briririx.savvy.connections.Symbol(widgets);
	}
	
	
	@Override
	public boolean merge(DeviceEvent e) {
		boolean b = super.merge(e);
		// display stays null until createWidget is called, so before that only the cached value is
		// refreshed.
		if (display != null) {
			display.setText(COUNT_FORMAT.format(getValue()));
			}
		return b;
	}
}

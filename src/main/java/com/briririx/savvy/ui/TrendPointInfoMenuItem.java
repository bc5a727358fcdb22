package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.TraceChart;

/**
 * open a pop-up text panel describing the value at that point in the TraceChart
 */

public class TrendPointInfoMenuItem extends DMenuItem
{
    private TraceChart trend;
    private double x, y;

    public TrendPointInfoMenuItem( double x, double y, TraceChart trend )
    {
	super(Toolbox.getString("MENU_TREND_POINT_INFO"));

	this.x = x;
	this.y = y;
	this.trend = trend;
    }

    ////////////////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
        // Passes the saved chart coordinates to infoAt, not the current mouse position.
        InfoWindow.show(Toolbox.getString("TREND_INFO"),
                                      trend.infoAt(x, y));
    }
}

package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.plot.ParameterSetter;

public class TrendPointInfoMenuItem extends DMenuItem {
    private double pointX;
    private double pointY;
    private ParameterSetter trend;

    /**
     * Keeps the clicked plot coordinates so the trend can describe that point.
     */
    public TrendPointInfoMenuItem(double x, double y, ParameterSetter trend) {
        super(Toolbox.getString("MENU_TREND_POINT_INFO"));
        this.pointX = x;
        this.pointY = y;
        this.trend = trend;
    }
    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#perform()
     */
    @Override
    void perform() {
        // The trend supplies the point description; this item only shows it.
        ResultsDialog.showText(Toolbox.getString("TREND_INFO"), trend.getPointInfo(pointX, pointY));

    }

}

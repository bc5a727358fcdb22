package com.briririx.savvy.panel;

import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Displays a high parameter together with the preceding low parameter
 * as one decimal integer (high * 10000 + low).
 */
public class PTExtendedMeter extends PTDigitalMeter {

    private static final DecimalFormat formatter = new DecimalFormat("#,##0");
    private Parameter lowParameter = null;

    /**
     * Returns an integer ID that identifies the panel tile type.
     */
    public static int getID() {
        return 28;
    }


    /**
     * Returns true if this panel tile type should be recommended for the given parameter.
     * @param parameter the parameter that will be associated with the panel tile
     */
    public static boolean isRecommended(Parameter parameter) {
        FunctionBlock fb = parameter.group;
        if (fb != null && fb.type.code == 334) {
            int index = parameter.id - fb.index;
            if (index == 6 || index == 8 || index == 10)
                return true;
        }
        return false;
    }


    /**
     * Shows the full value of the extended parameters.
     */
    public PTExtendedMeter(PanelTileD tf, Parameter p) {
        super(tf, p);
        resolveLowParameter();
    }


    @Override
    public String toString() {
        return "Extended Meter panel tile " + parameter.toString();
    }


    private void resolveLowParameter() {
        if (lowParameter == null)
            lowParameter = parameter.device.getParameter(parameter.id - 1);    // the low half
    }


    /**
     * For these parameters we need to listen to changes to the LO half to update the display.
     */
    @Override
    protected void attachListeners() {
        // This is resolved again here because listeners may be attached before or after
        // construction; it is a no-op once found.
        resolveLowParameter();
        parameter.addListener(this);    // listen for changes in value
        if (lowParameter != null)
            lowParameter.addListener(this);
        // This tile also listens to the device, as well as to the low half.
        parameter.device.addListener(this);   // listen to the device
    }


    @Override
    protected void detachListeners() {
        parameter.removeListener(this);
        if (lowParameter != null)
            lowParameter.removeListener(this);
        parameter.device.removeListener(this);
    }


    /**
     * Overridden to show the combined value.
     */
    @Override
    protected void updateDisplay() {
        if (parameter != null) {
            if (valueText != null)
                valueText.setText(formatter.format(getValue()));
        }
    }


    /**
     * Drops the " High" suffix from the parameter name.
     */
    @Override
    public String getParameterName() {
        String s = parameter.getFullName();
        // This removes the 5 characters of " High" so the tile shows the base name.
        if (s.endsWith(" High"))
            s = s.substring(0, s.length()-5);
        return s;
    }


    /**
     * Adds the low half to the high half times 10000.
     */
    @Override
    public double getValue() {
        double d = 0;
        if (lowParameter != null)
            d = lowParameter.getValue();
        // For example, high 12 and low 345 give 120345. The low half counts as 0 when it is
        // missing.
        return d + (10000.0 * parameter.getValue());
    }


    @Override
    public double getRawValue() throws IOException {
        double d = 0;
        if (lowParameter != null)
            d = lowParameter.getValue();
        return d + (10000.0 * parameter.getValue());
    }


    /**
     * These cannot be scaled.
     */
    @Override
    public double scaleValue(double n) {
        // This always returns 1 whatever n is, so the combined value is never scaled.
        return 1;
    }


    @Override
    public boolean isLocked() {
        return false;
    }


    /**
     * Splits the value into the low and high halves.
     */
    @Override
    public void setValue(double value) {
        if (lowParameter != null)
            lowParameter.setValue(((int)value) % 10000);
        // Both halves use truncating int casts. For example, 120345 gives high 12 and low 345.
        // Values above Integer.MAX_VALUE overflow the cast.
        parameter.setValue(((int)value / 10000));
    }


    /**
     * Parses a value in the display format.
     */
    @Override
    public double parseValue(String s) throws ParseException {
        return formatter.parse(s).doubleValue();
    }


    /**
     * Casts the double to an int here.
     */
    @Override
    public String formatValue(double n) {
        // The value is truncated to a whole number before being formatted with grouping
        // separators.
        return formatter.format((int)n);
    }


    @Override
    public double getDefaultValue() {
        double d = 0;
        if (lowParameter != null)
            d = lowParameter.getDefaultValue();
        return d + (10000.0 * parameter.getDefaultValue());
    }


    @Override
    public double getMax() {
        // This is a fixed upper bound for the combined value, not derived from either half.
        return 6.55359999E08;
    }


    @Override
    public double getMin() {
        return 0.0;
    }

}

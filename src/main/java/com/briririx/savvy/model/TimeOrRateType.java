/*
 * Shows a time parameter either in seconds or, when the device's user data holds units for it, as
 * a rate in %/s. isRate picks the mode on every call, and formatting, parsing, scale, unit label,
 * resolution and read-only state all switch on it. initialize flips between the two modes by
 * setting or clearing that user-data entry.
 */
package com.briririx.savvy.model;

/**
 * Value shown as a time in seconds or, when the user data holds an override
 * for the parameter, as its inverse, a rate in %/s.
 */
public class TimeOrRateType extends MeterParameterType {

    TimeOrRateType() {
        super("TYPE_TIME_OR_RATE");
    }

    private boolean isRate(Parameter p) {
        boolean result = false;
        // With no user-data object the parameter stays in time mode.
        UserData ud = p.device.getUserData();
        if (ud!=null) {
            result = ud.getUnits(p)!=null;
        }
        return result;
    }

    @Override
    public String format2(Parameter p, double value, boolean showUnit, final boolean isOptionalCaption) {
        if (isRate(p)) {
            // The rate is 1000 divided by the stored value, with decimals chosen from its size: a
            // value of 50 gives 20, formatted "#0.0" as "20.0 %/s".
            double reciprocal = 1000 / value;
            return createFormat(reciprocal).format(reciprocal)+(showUnit ? " "+getUnitLabel(p) : "");
        } else
            return super.format2(p, value, showUnit, false);
    }

    @Override
    public double parse2(Parameter p, String s) throws java.text.ParseException {
        double result = p.getFormat().parse(s).doubleValue()/p.getScale();
        // In rate mode the scaled number is inverted back toward a time.
        if (isRate(p))
            result = 1/result;
        return result;
    }

    @Override
    public String getUnit(Parameter p) {
        String result = p.info.name;
        if (isRate(p))
            result = result.replaceAll("Time", "Rate");
        return result;
    }

    @Override
    public java.text.DecimalFormat getFormat(Parameter p) {
        if (isRate(p)) {
            return createFormat(1000 / p.getDoubleValue(false));
        } else
            return new java.text.DecimalFormat("#0.0");
    }

    /**
     * A value above 100 gets no decimals, above 10 one, above 1 two, and anything else three.
     */
    private java.text.DecimalFormat createFormat(double value) {
        if (value>100)
            return new java.text.DecimalFormat("#0");
        else if (value>10)
            return new java.text.DecimalFormat("#0.0");
        else if (value>1)
            return new java.text.DecimalFormat("#0.00");
        else
            return new java.text.DecimalFormat("#0.000");
    }

    @Override
    public double getScale(Parameter p) {
        return (isRate(p) ? 1000 : 0.1);
    }

    @Override
    public String getUnitLabel(Parameter p) {
        return (isRate(p) ? "%/s" : "s");
    }

    @Override
    public boolean isIndexed(Parameter p) {
        return false;
    }

    @Override
    public boolean isNumeric(Parameter p) {
        return false;
    }

    @Override
    public boolean isLocked(Parameter p) {
        return true;
    }

    @Override
    public void initialize(Parameter p) {
        UserData ud = p.device.getUserData();
        // Each call toggles the mode: with no units stored it sets "%/s" with 1000.0 and the first
        // format, and with units stored it clears them.
        if (ud.getUnits(p)==null)
            ud.setFormatted(p, "%/s", 1000.0, p.info.formats[0]);
        else
            ud.setFormatted(p, null, Double.NaN, null);
    }

    @Override
    public boolean isBitwise(Parameter p) { return false; }

    @Override
    public double getResolution(Parameter p, double maxv) {
        if (isRate(p)) {
            // Rate mode returns a negative step of one hundredth of maxv, at least 1: maxv 250
            // gives -2.5, and maxv 50 gives -1.
            double bigstep = maxv/100;
            if (bigstep<1)
                bigstep = 1;
            return -bigstep;
        } else
            return 1;
    }

    @Override
    public boolean isReadOnly(Parameter p) {
        return isRate(p);
    }
}

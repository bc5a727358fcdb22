/*
 * Parameter type for a serial-number address. Values are shown through Device.formatSerial, and
 * the type reports itself as not analog, writable, displayable or numeric.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

public class SnAddressType
    extends ParamType
{
    SnAddressType()
    {
        super("TYPE_SN_ADDRESS");
    }


    @Override
    public DObject getValueType()
    {
        return DObject.SERIAL_ADDRESS;
    }


    @Override
    public String format2(Parameter thiz, double value, boolean useUnits, boolean tableUnits)
    {
        // The double is cut to an int before formatting, so 12.9 is formatted as 12.
        return Device.formatSerial((int) value);
    }


    @Override
    public boolean isAnalog()
    {
        return false;
    }


    @Override
    public boolean isWritable()
    {
        return false;
    }


    @Override
    public boolean isDisplayable()
    {
        return false;
    }


    @Override
    public boolean isNumeric(Parameter thiz)
    {
        return false;
    }


    @Override
    public double parse2(Parameter thiz, String valueString)
    {
        // Returns NaN for any input, so the address cannot be set from text.
        return Double.NaN;
    }
}

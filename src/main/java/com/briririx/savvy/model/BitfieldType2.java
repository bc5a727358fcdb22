/*
 * Shows a numeric value as a string of '0' and '1' characters, one per bit, and parses such
 * strings back into a number. Bit 0 is the first character, so the string reads in the reverse of
 * normal binary order. The type reports itself as multi-choice and not numeric.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

public class BitfieldType2
    extends ParamType
{
    /**
     * Number of bit positions written by format2 and the most characters parse2 accepts; the
     * constructor argument sets it.
     */
    private int bitCount;


    BitfieldType2(int wordCount)
    {
        super("TYPE_REV_BITFIELD");
        assert wordCount <= 32;
        bitCount = wordCount;
    }


    @Override
    public DObject getValueType()
    {
        return DObject.BITFIELD;
    }


    @Override
    public String format2(Parameter thiz, double value, boolean tableView, boolean format)
    {
        StringBuffer s = new StringBuffer(bitCount);
        // Character i holds bit i. Example: with bitCount 4, the value 6 becomes "0110".
        for (int i = 0; i < bitCount; i++)
        {
            if ((((int) value) & (1 << i)) != 0)
            {
                s.append('1');
            }
            else
            {
                s.append('0');
            }
        }
        return s.toString();
    }


    @Override
    public double parse2(Parameter parameter, String valueString)
    {
        int i = 0;
        int length = valueString.length();
        // A string longer than bitCount, or one holding any character other than '0' or '1', gives
        // NaN. A shorter string leaves the upper bits zero, so "1" parses to 1.
        if (length > bitCount)
        {
            return Double.NaN;
        }
        for (int ix = 0; ix < length; ix++)
        {
            char c = valueString.charAt(ix);
            if (c == '1')
            {
                i = i | (1 << ix);
            }
            else if (c != '0')
            {
                return Double.NaN;
            }
        }
        return i;
    }


    @Override
    public boolean isMultiChoice(Parameter thiz)
    {
        return true;
    }


    @Override
    public boolean isNumeric(Parameter thiz)
    {
        return false;
    }
}

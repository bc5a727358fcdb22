/*
 * Spinner model that keeps one byte, read as an unsigned value from 0 to 255 and bounded by an int
 * minimum and maximum. Subclasses decide how the byte is shown (toValue) and how a non-numeric
 * string is read back (parseValue). getValue hands out the subclass's display object, while the
 * next and previous values are plain Integers that setValue accepts in turn.
 */
package com.briririx.savvy.ui;

import javax.swing.AbstractSpinnerModel;

abstract class ByteSpinnerModel extends AbstractSpinnerModel
{

    protected int minimum;
    protected int maximum;
    /**
     * Stored signed; every comparison masks it with 0xff, so a stored -1 counts as 255.
     */
    protected byte value;

    protected ByteSpinnerModel(byte value, int minimum, int maximum)
    {
        this.value = value;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public byte getByte()
    {
        return value;
    }

    @Override
    public Object getValue()
    {
        return toValue(value);
    }

    protected abstract Object toValue(byte raw);

    protected abstract int parseValue(String s);

    @Override
    public void setValue(Object newValue)
    {
        if (newValue == null)
            throw new IllegalArgumentException("illegal null value");
        int i;
        if (newValue instanceof Number)
            i = ((Number)newValue).byteValue() & 0xff;
        else
        if (newValue instanceof String)
        {
            try
            {
                i = Integer.parseInt((String)newValue);
            }
            catch (NumberFormatException nfe)
            {
                // not a number: let the subclass parse its symbolic form
                i = parseValue((String)newValue);
                // Only symbolic strings reach this test; a numeric "-5" parses above and fails the
                // minimum check instead.
                if (i < 0)
                    throw new IllegalArgumentException("illegal value");
            }
        } else
        {
            throw new IllegalArgumentException("illegal value");
        }
        if (i < minimum)
            throw new IllegalArgumentException("minimum is " + minimum);
        if (i > maximum)
            throw new IllegalArgumentException("maximum is " + maximum);
        // Listeners hear only real changes, so setting the current value again fires nothing.
        if (i != (value & 0xff))
        {
            value = (byte)i;
            fireStateChanged();
        }
    }

    @Override
    public Object getNextValue()
    {
        int i = value & 0xff;
        // Null at either bound tells JSpinner there is no further value, so that arrow does
        // nothing.
        if (i < maximum)
            return Integer.valueOf(i + 1);
        else
            return null;
    }

    @Override
    public Object getPreviousValue()
    {
        int i = value & 0xff;
        if (i > minimum)
            return Integer.valueOf(i - 1);
        else
            return null;
    }
}

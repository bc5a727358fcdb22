/*
 * Byte spinner model for the full 0 to 255 range, shown via AddressHolder.priorityValue and parsed
 * via AddressHolder.parsePriority masked to one byte.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.AddressHolder;

class SecondByteSpinnerModel extends ByteSpinnerModel
{

    protected SecondByteSpinnerModel(byte value)
    {
        super(value, 0, 255);
    }

    @Override
    protected Object toValue(byte raw)
    {
        return AddressHolder.priorityValue(raw);
    }

    @Override
    protected int parseValue(String s)
    {
        return AddressHolder.parsePriority(s) & 0xff;
    }
}

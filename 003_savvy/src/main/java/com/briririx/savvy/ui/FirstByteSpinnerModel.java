/*
 * Byte spinner model for 0 to 254, shown via AddressHolder.domainValue and parsed via
 * AddressHolder.parseDomain; a parsed 255 fails the maximum check.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.AddressHolder;

class FirstByteSpinnerModel extends ByteSpinnerModel
{

    protected FirstByteSpinnerModel(byte value)
    {
        super(value, 0, 254);
    }

    @Override
    protected Object toValue(byte raw)
    {
        return AddressHolder.domainValue(raw);
    }

    @Override
    protected int parseValue(String s)
    {
        return AddressHolder.parseDomain(s) & 0xff;
    }
}

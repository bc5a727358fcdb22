/*
 * A macro entry made of index, binding type and value, which converts to and from a packed int and
 * a comma-separated text form. equals and hashCode both use the packed int.
 */
package com.briririx.savvy.model;

public class MacroEntry
{
    public final int index;
    public final BindingType type;
    public final int value;

    public MacroEntry(int mi, BindingType ut, int val)
    {
        index = mi;
        type = ut;
        value = val;
    }

    public MacroEntry(int code)
    {
        // The index takes 13 bits from bit 11, the type 2 bits from bit 9, and the value 9 bits;
        // for example 10759 = 5<<11 | 1<<9 | 7 gives index 5, type code 1 and value 7.
        index = (code >>> 11) & 8191;
        type = BlockContainer.findKindByCode((code >>> 9) & 3);
        value = code & 511;
    }

    public MacroEntry(String code)
    {
        // Expects "index,type,value"; an unknown type name gives BindingType.NONE, and missing or
        // non-numeric parts throw.
        String[] tokens = code.split(",");
        index = Integer.parseInt(tokens[0]);
        type = BlockContainer.findKindByName(tokens[1]);
        value = Integer.parseInt(tokens[2]);
    }

    /**
     * Packs the value into bits 0-8, the type code from bit 9 and the
     * index from bit 11.
     */
    public int toPacked()
    {
        // Nothing is masked here, so the int round trip holds only for a value of 0–511, a two-bit
        // type code and an index of 0–8191.
        return value | (type.getCode() << 9) | (index << 11);
    }

    @Override
    public String toString()
    {
        return index + "," + type.toString() + "," + value;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof MacroEntry))
        {
            return false;
        }
        return ((MacroEntry)o).toPacked() == toPacked();
    }


    @Override
    public int hashCode()
    {
        return toPacked();
    }
}

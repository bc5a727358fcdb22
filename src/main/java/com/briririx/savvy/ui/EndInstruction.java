/*
 * Emits the single byte 0xFF and shows as a bold label built from its own toString.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;

class EndInstruction extends GeneralInstruction
{
    EndInstruction(GeneralProgrammerEditor owner)
    {
        super(owner);
        children = new ArrayList();
        children.add(new BoldLabel(toString()));
    }

    public int getByteSize()
    {
        return 1;
    }

    public int writeBytes(byte[] code, int offset)
    {
        // The size of 1 in getByteSize counts exactly this byte, so the two must change together.
        code[offset++] = (byte) 0xFF;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        out.append("End");
    }

    public String getLabel()
    {
        return "End";
    }
}

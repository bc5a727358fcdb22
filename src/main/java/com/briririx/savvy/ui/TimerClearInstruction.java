/*
 * Emits the single byte 0x0F and shows as a bold label of its toString. The size of 1 in
 * getByteSize matches that byte, so the two must change together.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;

class TimerClearInstruction extends GeneralInstruction
{
    TimerClearInstruction(GeneralProgrammerEditor owner)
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
        code[offset++] = 0x0F;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        out.append("Clear Elapsed Timer");
    }

    public String getLabel()
    {
        return "Clear Elapsed Timer";
    }
}

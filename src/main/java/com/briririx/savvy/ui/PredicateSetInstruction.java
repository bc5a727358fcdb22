/*
 * Emits the single byte 0x11 and shows as a bold label of its toString. The size of 1 in
 * getByteSize matches that byte, so the two must change together.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;

class PredicateSetInstruction extends GeneralInstruction
{
    PredicateSetInstruction(GeneralProgrammerEditor owner)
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
        code[offset++] = 0x11;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        out.append("Set Predicate");
    }

    public String getLabel()
    {
        return "Set Predicate";
    }
}

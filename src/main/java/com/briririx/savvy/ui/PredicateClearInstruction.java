/*
 * Emits the single byte 0x10 and shows as a bold label of its toString. The size of 1 in
 * getByteSize matches that byte, so the two must change together.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;

class PredicateClearInstruction extends GeneralInstruction
{
    PredicateClearInstruction(GeneralProgrammerEditor owner)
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
        code[offset++] = 0x10;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        out.append("Clear Predicate");
    }

    public String getLabel()
    {
        return "Clear Predicate";
    }
}

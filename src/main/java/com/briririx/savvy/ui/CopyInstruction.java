/*
 * Builds an editor row that copies one parameter's value into another, encoded in four bytes: the
 * lead byte 0x13, then the source and target as two 12-bit addresses. The layout matches the float
 * copy and differs only in the lead byte and the last AddressField argument. On screen the row
 * reads "Set target to source".
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class CopyInstruction extends GeneralInstruction
{
    private AddressField source;
    private AddressField target;

    CopyInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, 0x001B);
    }

    CopyInstruction(GeneralProgrammerEditor owner, int source, int target)
    {
        super(owner);
        this.source = new AddressField(owner.program.device, source & 0x0FFF,
            false, 0);
        // The target passes true, as in the other setters, and the source passes false.
        this.target = new AddressField(owner.program.device, target & 0x0FFF,
            true, 0);
        children = new ArrayList();
        children.add(new SetItem());
        children.add(this.target);
        children.add(new ToLabel());
        children.add(this.source);
    }

    public int getByteSize()
    {
        return 4;
    }

    public int writeBytes(byte[] code, int offset)
    {
        int source = this.source.getAddress() & 0x0FFF;
        int target = this.target.getAddress() & 0x0FFF;

        code[offset++] = 0x13;
        // Source 0xABC and target 0x123 give 0xAB, 0xC1, 0x23 after the lead byte.
        code[offset++] = (byte) (source >>> 4);
        code[offset++] = (byte) ((source << 4) | (target >>> 8));
        code[offset++] = (byte) target;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        out.append("Set ").append(target.getParameter()).append(" to ").append(source.getParameter());
    }

    public String getLabel()
    {
        return "Set Parameter Value to another Parameter Value ...";
    }

    public void collectUsed(Set used)
    {
        // Both source and target are reported, and null fields are skipped.
        Parameter param = source.getParameter();
        if(param != null)
            used.add(param);
        param = target.getParameter();
        if(param != null)
            used.add(param);
    }

    public void refreshLabels(Map paramLabels)
    {
        source.refreshLabels(paramLabels);
        target.refreshLabels(paramLabels);
    }
}

/*
 * Builds an editor row that copies one float parameter into another, written as four bytes: the
 * fixed lead byte 0x0C, then the source and target packed as two 12-bit addresses. The row reads
 * "Set target to source", so the target is shown first even though the source comes first in the
 * bytes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class CopyFpInstruction extends GeneralInstruction
{
    private AddressField source;
    private AddressField target;

    CopyFpInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, 0x001B);
    }

    CopyFpInstruction(GeneralProgrammerEditor owner, int source, int target)
    {
        super(owner);
        this.source = new AddressField(owner.program.device, source & 0x0FFF,
            false, 1);
        // Passes true, as every target field in these setters does; the source fields and tested
        // fields pass false.
        this.target = new AddressField(owner.program.device, target & 0x0FFF,
            true, 1);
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

        code[offset++] = 0x0C;
        // Source 0x123 and target 0x456 pack into 0x12, 0x34, 0x56; the middle byte joins the
        // source's low nibble with the target's high nibble.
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
        return "Set Float Parameter Value to another Float Parameter Value ...";
    }

    public void collectUsed(Set used)
    {
        // Both addresses count as used, the read one and the written one, and unset fields are
        // skipped.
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

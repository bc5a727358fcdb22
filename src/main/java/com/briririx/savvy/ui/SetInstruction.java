/*
 * Builds an editor row that assigns a two-byte literal to a parameter, encoded in four bytes. The
 * target address shares its first byte with the fixed bits 0x30, and its low byte and the two
 * literal bytes follow. The literal component is built around the target field.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class SetInstruction extends GeneralInstruction
{
    private AddressField target;
    private ComponentParameterValue literal;

    SetInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, new byte[] { 0, 0 });
    }

    SetInstruction(GeneralProgrammerEditor owner, int address, byte[] value)
    {
        super(owner);
        // Passes true, as the other setters do for the field they write.
        target = new AddressField(owner.program.device, address & 0x0FFF,
            true, 0);
        literal = new ComponentParameterValue(target, value);
        children = new ArrayList();
        children.add(new SetItem());
        children.add(target);
        children.add(new ToLabel());
        children.add(literal);
    }

    public int getByteSize()
    {
        return 4;
    }

    public int writeBytes(byte[] code, int offset)
    {
        int target = this.target.getAddress() & 0x0FFF;
        byte[] literal = this.literal.getBytes(2);

        // Target 0x0ABC with literal bytes 0x01, 0x02 gives 0x3A, 0xBC, 0x01, 0x02.
        code[offset++] = (byte) (0x30 | (target >>> 8));
        code[offset++] = (byte) target;
        code[offset++] = literal[0];
        code[offset++] = literal[1];

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        out.append("Set ").append(target.getParameter()).append(" to ").append(literal.
            getText());
    }

    public String getLabel()
    {
        return "Set Parameter Value To Literal ...";
    }

    public void collectUsed(Set used)
    {
        // Only the target counts as used; a null from an unset field is skipped.
        Parameter param = target.getParameter();
        if(param != null)
            used.add(param);
    }

    public void refreshLabels(Map paramLabels)
    {
        target.refreshLabels(paramLabels);
    }
}

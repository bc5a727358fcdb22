/*
 * Builds an editor row that assigns a four-byte literal to a float parameter, encoded in seven
 * bytes. The bytes are the lead byte 0x0B, the 12-bit target as a high byte and a low byte, then
 * the literal as returned by getBytes(4). The literal component is built around the target field,
 * and the default literal is four zero bytes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class SetFpInstruction extends GeneralInstruction
{
    private ComponentParameterValue literal;
    private AddressField target;

    SetFpInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, new byte[] { 0, 0, 0, 0 });
    }

    SetFpInstruction(GeneralProgrammerEditor owner, int address, byte[]
	value)
    {
        super(owner);
        target = new AddressField(owner.program.device, address & 0x0FFF,
            true, 1);
        // The literal is given the target field, so it is tied to the parameter it will be written
        // into.
        literal = new ComponentParameterValue(target, value);
        children = new ArrayList();
        children.add(new SetItem());
        children.add(target);
        children.add(new ToLabel());
        children.add(literal);
    }

    public int getByteSize()
    {
        return 7;
    }

    public int writeBytes(byte[] code, int offset)
    {
        int target = this.target.getAddress() & 0x0FFF;
        byte[] literal = this.literal.getBytes(4);

        code[offset++] = 0x0B;
        // After masking, target >> 8 is between 0 and 15, so this byte holds only the address's
        // top nibble; 0x0ABC gives 0x0A, 0xBC.
        code[offset++] = (byte) (target >> 8);
        code[offset++] = (byte) target;
        code[offset++] = literal[0];
        code[offset++] = literal[1];
        code[offset++] = literal[2];
        code[offset++] = literal[3];

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        out.append("Set ").append(target.getParameter()).append(" to ").append(literal.
            getText());
    }

    public String getLabel()
    {
        return "Set Float Parameter Value To Literal ...";
    }

    public void collectUsed(Set used)
    {
        // Only the target is a parameter here, because the value is a literal.
        Parameter param = target.getParameter();
        if(param != null)
            used.add(param);
    }

    public void refreshLabels(Map paramLabels)
    {
        target.refreshLabels(paramLabels);
    }
}

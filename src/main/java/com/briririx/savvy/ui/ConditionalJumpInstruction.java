/*
 * Encodes a two-byte jump whose 12-bit target shares the first byte with the fixed high bits 0x20.
 */
package com.briririx.savvy.ui;

public class ConditionalJumpInstruction extends Instruction
{
    int target = 0;

    public ConditionalJumpInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 1);
    }

    public ConditionalJumpInstruction(GeneralProgrammerEditor owner, int
        target)
    {
        super(owner);
        // Masked to 12 bits so that target >>> 8 fits the low nibble of the first byte; target
        // 0x1FF gives 0x21, 0xFF.
        this.target = target & 0x0FFF;
    }

    public int getByteSize()
    {
        return GeneralProgrammerEditor.CJI_BYTE_SIZE;
    }

    public int writeBytes(byte[] code, int offset)
    {
        code[offset++] = (byte) (0x20 | (target >>> 8));
        code[offset++] = (byte) target;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        out.append("jump +").append(target);
    }

    public String getLabel()
    {
        return "Conditional Jump ...";
    }
}

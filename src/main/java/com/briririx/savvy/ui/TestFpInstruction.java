/*
 * Builds an editor row that compares a float parameter with a four-byte literal and combines the
 * outcome into the predicate, encoded in seven bytes. The order combo's negated state becomes the
 * op's inversion through the inherited currentOp. The bytes carry the lead byte 0x0E, the op, the
 * 12-bit address and the literal.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class TestFpInstruction extends PredicateInstruction
{
    private AddressField left;
    private ComponentParameterValue literal;

    TestFpInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, new byte[] { 0, 0, 0, 0 },
            GeneralProgrammerEditor.PRED_OP_SET);
    }

    TestFpInstruction(GeneralProgrammerEditor owner, int address, byte[] output,
        LogicOp defaultPredicate)
    {
        super(owner);
        predicate = new LogicOpComboBox(defaultPredicate);
        left = new AddressField(owner.program.device, address & 0x0FFF,
            false, 1);
        // Starts negated when the default predicate is inverted, so the first currentOp call
        // matches it.
        operator = new OrderOpComboBox(defaultPredicate.inverted);
        // The literal is given the tested field, as the setters give it their target.
        literal = new ComponentParameterValue(left, output);
        children = new ArrayList();
        children.add(predicate);
        children.add(left);
        children.add(operator);
        children.add(literal);
    }

    public int getByteSize()
    {
        return 7;
    }

    public int writeBytes(byte[] code, int offset)
    {
        int left = this.left.getAddress() & 0x0FFF;
        operator.getRelOp();
        byte[] literal = this.literal.getBytes(4);

        code[offset++] = 0x0E;
        // The op code goes in the high nibble and the address's top bits in the low nibble: op 2
        // with address 0x1AB gives 0x21, then 0xAB.
        code[offset++] = (byte) ((currentOp().code << 4) | (left >>> 8));
        code[offset++] = (byte) left;
        code[offset++] = literal[0];
        code[offset++] = literal[1];
        code[offset++] = literal[2];
        code[offset++] = literal[3];

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        LogicOp op = currentOp();
        RelOp rel = operator.getRelOp();
        if(showPredicate)
            out.append(op).append(" ");
        // An inverted op prints the relation's inverted symbol.
        out.append(left.getParameter()).append(" ")
            .append(op.inverted ? rel.invertedSymbol : rel.symbol).append(" ")
            .append(literal.getText());
    }

    public String getLabel()
    {
        return "Compare Float Parameter to Literal ...";
    }

    public void collectUsed(Set used)
    {
        Parameter param = left.getParameter();
        if(param != null)
            used.add(param);
    }

    public void refreshLabels(Map paramLabels)
    {
        left.refreshLabels(paramLabels);
    }
}

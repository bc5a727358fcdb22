/*
 * Builds an editor row that compares a parameter with a two-byte literal using an equality-style
 * relation and combines the outcome into the predicate, encoded in five bytes. The relation code
 * is split across the first two bytes, the second byte also carries the op and the address's top
 * nibble, and the third holds the address's low byte. The two literal bytes follow.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class TestInstruction extends PredicateInstruction
{
    private AddressField left;
    private ComponentParameterValue literal;

    TestInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, GeneralProgrammerEditor.REL_OP_EQ, new byte[] { 0x00,
            0x00 }, GeneralProgrammerEditor.PRED_OP_SET);
    }

    TestInstruction(GeneralProgrammerEditor owner, int address, RelOp operator,
        byte[] output, LogicOp defaultPredicate)
    {
        super(owner);
        predicate = new LogicOpComboBox(defaultPredicate);
        left = new AddressField(owner.program.device, address & 0x0FFF,
            false, 0);
        // Built with the default predicate's inversion so that currentOp, which reads the combo's
        // negated state, starts at the default op.
        this.operator = new EqualityOpComboBox(operator, defaultPredicate.inverted);
        literal = new ComponentParameterValue(left, output);
        children = new ArrayList();
        children.add(predicate);
        children.add(left);
        children.add(this.operator);
        children.add(literal);
    }

    public int getByteSize()
    {
        return 5;
    }

    public int writeBytes(byte[] code, int offset)
    {
        int left = this.left.getAddress() & 0x0FFF;
        RelOp rel = operator.getRelOp();
        byte[] literal = this.literal.getBytes(2);

        // The relation's upper bits are ORed into 0x16 and its lowest bit becomes bit 7 of the
        // next byte. Relation 3, op 2 and address 0x1AB give 0x17, 0xA1, 0xAB, followed by the
        // literal bytes.
        code[offset++] = (byte) (0x16 | (rel.code >>> 1));
        code[offset++] = (byte) ((rel.code << 7) | (currentOp().code << 4) |
            (left >>> 8));
        code[offset++] = (byte) left;
        code[offset++] = literal[0];
        code[offset++] = literal[1];

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        LogicOp op = currentOp();
        RelOp rel = operator.getRelOp();
        if(showPredicate)
            out.append(op).append(" ");
        // An inverted op prints the relation's invertedSymbol.
        out.append(left.getParameter()).append(" ")
            .append(op.inverted ? rel.invertedSymbol : rel.symbol).append(" ")
            .append(literal.getText());
    }

    public String getLabel()
    {
        return "Compare Parameter to Literal ...";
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

/*
 * Builds an editor row that compares two parameters with an equality-style relation and combines
 * the result into the predicate, encoded in four bytes. The relation and the logic op share the
 * first byte, and the two 12-bit addresses fill the remaining three. When the op is inverted, the
 * text shows the relation's invertedSymbol instead of its symbol.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class CompareInstruction extends PredicateInstruction
{
    private AddressField left;
    private AddressField right;

    CompareInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, GeneralProgrammerEditor.REL_OP_EQ, 0x001B,
            GeneralProgrammerEditor.PRED_OP_SET);
    }

    CompareInstruction(GeneralProgrammerEditor owner, int leftAddress, RelOp
        operator, int rightAddress, LogicOp defaultPredicate)
    {
        super(owner);
        predicate = new LogicOpComboBox(defaultPredicate);
        left = new AddressField(owner.program.device, leftAddress & 0x0FFF,
            false, 0);
        // Built with the default predicate's inversion so the combo's negated state, which
        // currentOp reads, matches the starting op.
        this.operator = new EqualityOpComboBox(operator, defaultPredicate.inverted);
        right = new AddressField(owner.program.device, rightAddress & 0x0FFF,
            false, 0);
        children = new ArrayList();
        children.add(predicate);
        children.add(left);
        children.add(this.operator);
        children.add(right);
    }

    public int getByteSize()
    {
        return 4;
    }

    public int writeBytes(byte[] code, int offset)
    {
        int left = this.left.getAddress() & 0x0FFF;
        int right = this.right.getAddress() & 0x0FFF;

        // 0x40 occupies the top bits, the relation code starts at bit 3 and the op code sits in
        // the low bits. Relation 2 with op 1 gives 0x40 | 0x10 | 0x01 = 0x51. A code wider than
        // its slot would overlap the neighbouring field.
        code[offset++] = (byte) (0x40 |
            (operator.getRelOp().code << 3) | currentOp().code);
        // Left 0xABC and right 0x123 give 0xAB, 0xC1, 0x23: the middle byte holds the left
        // address's low nibble and the right address's high nibble.
        code[offset++] = (byte) (left >>> 4);
        code[offset++] = (byte) ((left << 4) | (right >>> 8));
        code[offset++] = (byte) right;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        LogicOp op = currentOp();
        RelOp rel = operator.getRelOp();
        if(showPredicate)
            out.append(op).append(" ");
        out.append(left.getParameter()).append(" ")
            .append(op.inverted ? rel.invertedSymbol : rel.symbol).append(" ")
            .append(right.getParameter());
    }

    public String getLabel()
    {
        return "Compare Parameter Values ...";
    }

    public void collectUsed(Set used)
    {
        // Nulls from unset fields are skipped.
        Parameter param = left.getParameter();
        if(param != null)
            used.add(param);
        param = right.getParameter();
        if(param != null)
            used.add(param);
    }

    public void refreshLabels(Map paramLabels)
    {
        left.refreshLabels(paramLabels);
        right.refreshLabels(paramLabels);
    }
}

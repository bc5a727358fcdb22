/*
 * Builds an editor row that compares two float parameters by address and combines the outcome into
 * the predicate, encoded as five bytes. The order combo's negated state becomes the op's inversion
 * through the inherited currentOp. The same flag picks < over > in the text, so the displayed
 * direction and the encoded op come from one source.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class CompareFpInstruction extends PredicateInstruction
{
    private AddressField left;
    private AddressField right;

    CompareFpInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, 0x001B, GeneralProgrammerEditor.PRED_OP_SET);
    }

    CompareFpInstruction(GeneralProgrammerEditor owner, int leftAddress,
            int rightAddress, LogicOp defaultPredicate)
    {
        super(owner);
        predicate = new LogicOpComboBox(defaultPredicate);
        left = new AddressField(owner.program.device, leftAddress & 0x0FFF,
            false, 1);
        // Starts negated exactly when the default predicate is inverted, so the first currentOp
        // call returns the default predicate's inversion.
        operator = new OrderOpComboBox(defaultPredicate.inverted);
        right = new AddressField(owner.program.device, rightAddress & 0x0FFF,
            false, 1);
        children = new ArrayList();
        children.add(predicate);
        children.add(left);
        children.add(operator);
        children.add(right);
    }

    public int getByteSize()
    {
        return 5;
    }

    public int writeBytes(byte[] code, int offset)
    {
        int left = this.left.getAddress() & 0x0FFF;
        int right = this.right.getAddress() & 0x0FFF;

        code[offset++] = 0x0D;
        // The whole op code takes its own byte here instead of sharing a nibble with an address.
        code[offset++] = (byte) currentOp().code;
        // Two 12-bit addresses share three bytes: left 0xABC and right 0x123 give 0xAB, 0xC1,
        // 0x23.
        code[offset++] = (byte) (left >>> 4);
        code[offset++] = (byte) ((left << 4) | (right >>> 8));
        code[offset++] = (byte) right;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        LogicOp op = currentOp();
        if(showPredicate)
            out.append(op).append(" ");
        out.append(left.getParameter()).append(" ")
            .append(op.inverted ? "<" : ">").append(" ")
            .append(right.getParameter());
    }

    public String getLabel()
    {
        return "Compare Float Parameter Values ...";
    }

    public void collectUsed(Set used)
    {
        // Fields with no parameter yield null and are skipped, so only real parameters reach the
        // set.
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

/*
 * Builds an editor row that tests one boolean parameter and combines the result into the
 * predicate, encoded as three bytes. The row holds the predicate combo, a Not check box and an
 * address field, and the check box supplies the op's inversion.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;

class BoolInstruction extends PredicateInstruction
{
    /**
     * Read on every currentOp call, so both the bytes and the text follow the box's live state.
     */
    private JCheckBox notBox;
    private AddressField parameter;

    BoolInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, GeneralProgrammerEditor.PRED_OP_SET);
    }

    BoolInstruction(GeneralProgrammerEditor owner, int address, LogicOp defaultPredicate)
    {
        super(owner);
        predicate = new LogicOpComboBox(defaultPredicate);
        notBox = new JCheckBox("Not", defaultPredicate.inverted);
        // Only the low 12 bits of the address are kept, which is what the nibble-plus-byte layout
        // in writeBytes has room for.
        parameter = new AddressField(owner.program.device, address & 0x0FFF, false, 5);
        children = new ArrayList();
        children.add(predicate);
        children.add(notBox);
        children.add(parameter);
    }

    /**
     * Overrides the inherited version, which reads the inversion from an operator combo that this
     * row never creates.
     */
    protected LogicOp currentOp()
    {
        return predicate.getOp(notBox.isSelected());
    }

    public int getByteSize()
    {
        return 3;
    }

    public int writeBytes(byte[] code, int offset)
    {
        LogicOp op = currentOp();
        int a = parameter.getAddress() & 0x0FFF;

        code[offset++] = 0x15;
        // The op code fills the high nibble and the address's top four bits fill the low nibble,
        // so address 0x0ABC with op code 3 gives 0x15, 0x3A, 0xBC.
        code[offset++] = (byte) ((op.code << 4) | (a >>> 8));
        code[offset++] = (byte) a;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        LogicOp op = currentOp();
        if(showPredicate)
            out.append(op).append(" ");
        if(notBox.isSelected())
            out.append("not ");
        out.append(parameter.getParameter());
    }

    public String getLabel()
    {
        return "Test Boolean Parameter ...";
    }

    public void collectUsed(Set used)
    {
        Parameter param = parameter.getParameter();
        if(param != null)
            used.add(param);
    }

    public void refreshLabels(Map paramLabels)
    {
        parameter.refreshLabels(paramLabels);
    }
}

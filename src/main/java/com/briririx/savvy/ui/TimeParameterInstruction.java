/*
 * Builds an editor row that compares the elapsed timer with a parameter's value and combines the
 * outcome into the predicate, encoded in three bytes. The order combo's negated state supplies the
 * op's inversion through the inherited currentOp, and the same flag chooses < over > in the text.
 * The parameter is the only address, so it is the only one collected and relabelled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class TimeParameterInstruction extends PredicateInstruction
{
    private AddressField parameter;

    TimeParameterInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, GeneralProgrammerEditor.PRED_OP_SET);
    }

    TimeParameterInstruction(GeneralProgrammerEditor owner, int parameter,
        LogicOp defaultPredicate)
    {
        super(owner);
        predicate = new LogicOpComboBox(defaultPredicate);
        operator = new OrderOpComboBox(defaultPredicate.inverted);
        // Only the low 12 bits of the address are kept, which is what the second and third bytes
        // can carry.
        this.parameter = new AddressField(owner.program.device, parameter & 0x0FFF,
            false, 1);
        children = new ArrayList();
        children.add(predicate);
        children.add(new ElapsedTimeLabel());
        children.add(operator);
        children.add(this.parameter);
    }

    public int getByteSize()
    {
        return 3;
    }

    public int writeBytes(byte[] code, int offset)
    {
        LogicOp op = currentOp();
        int a = parameter.getAddress() & 0x0FFF;

        code[offset++] = 0x14;
        // Uses the same layout as the boolean test but with lead byte 0x14; op 1 with address
        // 0x0ABC gives 0x14, 0x1A, 0xBC.
        code[offset++] = (byte) ((op.code << 4) | (a >>> 8));
        code[offset++] = (byte) a;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        LogicOp op = currentOp();
        if(showPredicate)
            out.append(op).append(" ");
        out.append(" T").append(op.inverted ? " < " : " > ")
            .append(parameter.getParameter());
    }

    public String getLabel()
    {
        return "Compare Elapsed Time to Parameter ...";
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

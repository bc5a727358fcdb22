/*
 * Builds an editor row that compares the elapsed timer with a four-byte literal and combines the
 * outcome into the predicate, encoded in five bytes: one byte holding the op, then the literal's
 * four bytes. No parameter is involved, so neither collectUsed nor refreshLabels is overridden.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;

class TimeLiteralInstruction extends PredicateInstruction
{
    private ParameterValue literal;

    TimeLiteralInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, new byte[] { 0, 0, 0, 0 }, GeneralProgrammerEditor.PRED_OP_SET);
    }

    TimeLiteralInstruction(GeneralProgrammerEditor owner, byte[] output,
        LogicOp defaultPredicate)
    {
        super(owner);
        predicate = new LogicOpComboBox(defaultPredicate);
        // Its negated state, seeded from the default predicate, supplies the op's inversion
        // through the inherited currentOp.
        operator = new OrderOpComboBox(defaultPredicate.inverted);
        literal = new ParameterValue(output, owner.program);
        children = new ArrayList();
        children.add(predicate);
        children.add(new ElapsedTimeLabel());
        children.add(operator);
        children.add(literal);
    }

    public int getByteSize()
    {
        return 5;
    }

    public int writeBytes(byte[] code, int offset)
    {
        LogicOp op = currentOp();
        byte[] literal = this.literal.getBytes(4);

        // The op code is ORed into the low bits of 0x18; op code 2 gives 0x1A.
        code[offset++] = (byte) (0x18 | op.code);
        code[offset++] = literal[0];
        code[offset++] = literal[1];
        code[offset++] = literal[2];
        code[offset++] = literal[3];

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        LogicOp op = currentOp();
        if(showPredicate)
            out.append(op).append(" ");
        // Inversion turns > into <, from the same flag the order combo feeds into currentOp.
        out.append(" T").append(op.inverted ? " < " : " > ").append(literal.getText());
    }

    public String getLabel()
    {
        return "Compare Elapsed Time to Literal ...";
    }
}

/*
 * Builds an editor row that assigns true or false to one boolean parameter, encoded in two bytes.
 * Two radio buttons in one ButtonGroup hold the value, so selecting one clears the other, and
 * writeBytes and appendText only need to check the true button.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

class SetBooleanInstruction extends GeneralInstruction
{
    private AddressField parameter;
    private JRadioButton trueButton;
    private JRadioButton falseButton;

    SetBooleanInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0x001B, false);
    }

    SetBooleanInstruction(GeneralProgrammerEditor owner, int address,
        boolean value)
    {
        super(owner);
        // Passes true, as the other setters do for the field they write.
        parameter = new AddressField(owner.program.device, address & 0x0FFF,
            true, 5);
        trueButton = new JRadioButton("true", value);
        falseButton = new JRadioButton("false", !value);
        ButtonGroup bg= new ButtonGroup();
        bg.add(trueButton);
        bg.add(falseButton);
        children = new ArrayList();
        children.add(new SetItem());
        children.add(parameter);
        children.add(trueButton);
        children.add(falseButton);
    }

    public int getByteSize()
    {
        return 2;
    }

    public int writeBytes(byte[] code, int offset)
    {
        int a = parameter.getAddress() & 0x0FFF;

        // The high nibble is 0x6, bit 4 is set for true, and the address's top four bits sit below
        // it. Address 0x0ABC gives 0x7A, 0xBC when set to true and 0x6A, 0xBC when set to false.
        code[offset++] = (byte) (0x60 | (trueButton.isSelected() ? 0x10 : 0)
            | (a >>> 8));
        code[offset++] = (byte) a;

        return offset;
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        out.append("Set ").append(parameter.getParameter()).append(" = ")
            .append(trueButton.isSelected() ? "true" : "false");
    }

    public String getLabel()
    {
        return "Set Boolean Parameter ...";
    }

    public void collectUsed(Set used)
    {
        // A null parameter from an unset field is skipped.
        Parameter param = parameter.getParameter();
        if(param != null)
            used.add(param);
    }

    public void refreshLabels(Map paramLabels)
    {
        parameter.refreshLabels(paramLabels);
    }
}

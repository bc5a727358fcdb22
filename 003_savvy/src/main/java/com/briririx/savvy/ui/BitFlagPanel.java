/*
 * Edits one bit of a BitParameter through two grouped radio buttons. showValue selects the button
 * that matches the bit at bitIndex. A click reads the whole byte from the base parameter, sets or
 * clears that bit, and writes the full value back between beginEdit and endEdit.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.model.BitParameter;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class BitFlagPanel extends ParameterEditor implements ActionListener
{
    private JRadioButton trueButton;
    private JRadioButton falseButton;

	public BitFlagPanel(Parameter parameter)
    {
		super(parameter);

        assert (parameter instanceof BitParameter);

		falseButton = new JRadioButton(parameter.info.falseLabel);
		falseButton.setBounds(10, 10, 180, 20);
        falseButton.setBackground(ViewUtils.PANEL_BG);
		falseButton.addActionListener(this);
		add(falseButton);

		trueButton = new JRadioButton(parameter.info.trueLabel);
		trueButton.setBounds(10, 30, 180, 20);
        trueButton.setBackground(ViewUtils.PANEL_BG);
		trueButton.addActionListener(this);
		add(trueButton);

        ButtonGroup bg = new ButtonGroup();
        bg.add(falseButton);
        bg.add(trueButton);
	}

    /**
     * Mask with only the parameter's bit set; bitIndex 3 gives 1 << 3 = 8.
     */
    private int bitMask()
    {
        return (1 << ((BitParameter)parameter).bitIndex);
    }

	@Override
	public void showValue(DiagramContent document, UiContext context)
    {
        this.context = context;

		int bits = (int)readValue(document);
        int mask = bitMask();

		// Other bits are ignored: with mask 8, a value of 13 (binary 1101) shows true and 5 (0101)
		// shows false.
		boolean value = (bits & mask) != 0;
		falseButton.setSelected(value == false);
		trueButton.setSelected(value == true);
	}

	@Override
	public void actionPerformed(ActionEvent evt)
    {
		try {
            // Read the raw value of the byte that holds the bit.
			int byteval = (int)((BitParameter)parameter).baseParameter.getValueFrom(false);

            beginEdit();

            int mask = bitMask();

            // The other bits are kept: with mask 8, byte 5 becomes 13 when true is selected, and
            // byte 13 becomes 5 when false is.
            if (trueButton.isSelected())
                byteval |= mask;
            else
                byteval &= ~mask;

            writeValue(byteval);
        }
		catch(Exception ex) {
			Toolbox.showErrorDialog(ex);
			// The finally block still runs after this return, so endEdit is called on failure too.
			return;
		}
		finally {
            endEdit((Toolbox.isModifierPressed(evt)));
		}
	}
}

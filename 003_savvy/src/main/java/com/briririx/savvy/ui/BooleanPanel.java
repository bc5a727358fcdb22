/*
 * Edits a two-state parameter through grouped radio buttons labelled by formatCustom(0) and
 * formatCustom(1). showValue selects on for any nonzero stored value and off for zero. A click
 * writes 1 or 0 between beginEdit and endEdit.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Panel that represents two discrete values.
 */
public class BooleanPanel extends ParameterEditor implements ActionListener
{
    private JRadioButton onButton;
    private JRadioButton offButton;

    public BooleanPanel(Parameter parameter)
    {
        super(parameter);

        offButton = new JRadioButton(parameter.formatCustom(0));
        offButton.setBounds(10, 10, 180, 20);
        offButton.setBackground(ViewUtils.PANEL_BG);
        offButton.addActionListener(this);
        add(offButton);

        onButton = new JRadioButton(parameter.formatCustom(1));
        onButton.setBounds(10, 30, 180, 20);
        onButton.setBackground(ViewUtils.PANEL_BG);
        onButton.addActionListener(this);
        add(onButton);

        ButtonGroup bg = new ButtonGroup();
        bg.add(offButton);
        bg.add(onButton);
    }

    @Override
    public void showValue(DiagramContent document, UiContext context)
    {
        this.context = context;

        // When the value type is not labelled, nothing is read and the selection stays as it was.
        if (parameter.definition.valueType.isLabelled())
        {
            boolean value = readValue(document) != 0;

            offButton.setSelected(value == false);
            onButton.setSelected(value == true);
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            beginEdit();

            // The written value depends only on which button is selected, so clicking the already
            // selected button writes the same value again.
            writeValue(onButton.isSelected() ? 1 : 0);
        }
        catch(Exception ex) {
            Toolbox.showErrorDialog(ex);
            return;
        }
        finally {
            endEdit((Toolbox.isModifierPressed(evt)));
        }
    }
}

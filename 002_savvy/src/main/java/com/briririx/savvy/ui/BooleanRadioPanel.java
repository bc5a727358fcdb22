/*
 * Edits a boolean parameter with two radio buttons in one ButtonGroup. bindValue reads the bound
 * value and selects the matching button. A click writes 1 or 0 to the parameter between beginEdit
 * and endEdit.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * This panel is used to edit a boolean value.  The user is presented with two buttons,
 * the labels for which are supplied by the parameter.
 */
public class BooleanRadioPanel extends ParameterPanel implements ActionListener {

    private JRadioButton trueButton;
    private JRadioButton falseButton;


    public BooleanRadioPanel(Parameter p) {
        super(p);

        // The false button takes the parameter's label for 0.0, and the true button below it takes
        // the label for 1.0.
        falseButton = new JRadioButton(p.labelFor(0.0));
        falseButton.setBounds(10, 10, 180, 20);
        falseButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        falseButton.addActionListener(this);
        add(falseButton);

        trueButton = new JRadioButton(p.labelFor(1.0));
        trueButton.setBounds(10, 30, 180, 20);
        trueButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        trueButton.addActionListener(this);
        add(trueButton);

        // The group deselects one button when the other is chosen, so trueButton.isSelected alone
        // tells actionPerformed which choice was made.
        ButtonGroup group = new ButtonGroup();
        group.add(falseButton);
        group.add(trueButton);
    }


    @Override
    public void bindValue(RenderContext c, ValueBinding b) {
        binding = b;

        // Only simple-typed values are read. For any other kind, the buttons keep their current
        // state.
        if (parameter.descriptor.kind.isSimpleType()) {
            double value = readValue(c);
            // Any nonzero value counts as true. For example, 2.5 selects trueButton.
            boolean isTrue = value != 0.0;
            falseButton.setSelected(!isTrue);
            trueButton.setSelected(isTrue);
        }
    }


    // implementation of ActionListener

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            beginEdit();
            parameter.setValue(trueButton.isSelected() ? 1 : 0);
        }
        catch (Exception ex) {
            Toolbox.reportException(ex);
        }
        finally {
            // Runs even when setValue throws, so every beginEdit is closed after the exception has
            // been reported.
            endEdit(Toolbox.isCloseRequested(evt));
        }
    }        
}

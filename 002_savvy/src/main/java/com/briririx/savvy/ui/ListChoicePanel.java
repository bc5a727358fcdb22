package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.DynamicKind;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * This panel is used to edit a reference to another element of the model.
 * It presents the user with a list of the candidate elements, and sets the
 * value to the index of the currently selected one.
 */
public class ListChoicePanel extends ParameterPanel implements ActionListener {

    /**
     * Candidate elements of the descriptor's target type, with the kind's unassigned entry
     * inserted at index 0.
     */
    private java.util.List choices;

    /**
     * The combobox used to select a different choice.
     */
    private JComboBox choiceBox = null;

    /**
     * A cached value representing the current state of this
     * panel, so we can avoid issuing unnecessary changes.
     */
    private double currentValue;


    public ListChoicePanel(Parameter p) {
        super(p);

        // The list returned by the registry is changed in place by the insert below.
        choices = p.device.getRegistry().findAll(p.info.targetType);
        // Every parameter shown in this panel must have a DynamicKind, or the cast fails in the
        // constructor.
        DynamicKind kind = (DynamicKind) p.info.kind;
        // add the Unassigned item
        choices.add(0, kind.getUnassigned());

        choiceBox = new JComboBox<>(new Vector<Object>(choices));
        choiceBox.setLightWeightPopupEnabled(false);
        choiceBox.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        choiceBox.addActionListener(this);

        choiceBox.setBounds(10, 10, 180, 30);
        add(choiceBox);
    }


    @Override
    public void bindValue(RenderContext c, ValueBinding b) {
        currentValue = readValue(c);
        binding = b;

        // If no function block has the current index, the selection stays as it was, which is the
        // unassigned item at first.
        for (Object choice : choices) {
            if (choice instanceof FunctionBlock &&
                ((FunctionBlock) choice).getIndex() == currentValue) {
                choiceBox.setSelectedItem(choice);
                break;
            }
        }
    }


    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            // anything other than a function block selects value 0
            double newValue = 0;
            Object selection = choiceBox.getSelectedItem();
            if (selection instanceof FunctionBlock) {
                newValue = ((FunctionBlock) selection).getIndex();
            }

            // Compared with the cached value, so choosing the current item again does not write.
            if (newValue != currentValue) {
                try {
                    beginEdit();
                    parameter.setValue(newValue);
                    // The cache is updated only after setValue succeeds, so a failed write is
                    // retried on the next selection.
                    currentValue = newValue;
                }
                finally {
                    endEdit(Toolbox.isCloseRequested(evt));
                }
            }
        }
        catch (Exception ex) {
            Toolbox.reportException(ex);
        }
    }        
}

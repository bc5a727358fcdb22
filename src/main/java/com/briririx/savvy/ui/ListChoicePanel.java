package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.AssociationType;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * This panel is used to edit a reference to another element of the model.
 * It presents the user with a list of the candidate elements, and sets the
 * value to the index of the currently selected one.
 */
public class ListChoicePanel extends ParameterEditorPanel implements ActionListener {

    /**
     * The function blocks of the device's program, with the kind's "none" entry inserted at
     * index 0.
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

        choices = new ArrayList(p.device.getProgram().getFunctionBlocks());
        // Every parameter shown in this panel must have an AssociationType, or the cast fails in
        // the constructor.
        AssociationType kind = (AssociationType) p.info.kind;
        // add the Unassigned item
        choices.add(0, kind.getNoneLabel());

        choiceBox = new JComboBox<>(new Vector<Object>(choices));
        choiceBox.setLightWeightPopupEnabled(false);
        choiceBox.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        choiceBox.addActionListener(this);

        choiceBox.setBounds(10, 10, 180, 30);
        add(choiceBox);
    }


    @Override
    public void bindGlassPane(RenderContext c, OverlayPanel glassPane) {
        currentValue = getValue(c);
        this.glassPane = glassPane;

        // If no function block has the current index, the selection stays as it was, which is the
        // unassigned item at first.
        for (Object choice : choices) {
            if (choice instanceof FunctionBlock &&
                ((FunctionBlock) choice).getBaseId() == currentValue) {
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
                newValue = ((FunctionBlock) selection).getBaseId();
            }

            // Compared with the cached value, so choosing the current item again does not write.
            if (newValue != currentValue) {
                try {
                    showBusy();
                    setValue(newValue);
                    // The cache is updated only after setValue succeeds, so a failed write is
                    // retried on the next selection.
                    currentValue = newValue;
                }
                finally {
                    endBusy(Toolbox.isAutoClose(evt));
                }
            }
        }
        catch (Exception ex) {
            Toolbox.showError(ex);
        }
    }        
}

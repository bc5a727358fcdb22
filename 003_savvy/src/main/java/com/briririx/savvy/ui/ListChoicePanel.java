/*
 * Lets the user pick a function block of the parameter's block kind from a combo box, with the
 * value type's none label as the first entry. The parameter value is a block number: choosing a
 * block writes its number, and choosing the none label writes 0. A write happens only when the new
 * value differs from currentValue.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockSelectorType;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

public class ListChoicePanel extends ParameterEditor implements ActionListener
{
    private List choices;
    private JComboBox choiceBox = null;
    private double currentValue;

    public ListChoicePanel(Parameter parameter)
    {
        super(parameter);

        choices = parameter.device.getBlockRegistry().findBlocks(parameter.definition.blockKind);
        FunctionBlockSelectorType fbProvider = (FunctionBlockSelectorType)parameter.definition.valueType;
        // The none label sits at index 0 ahead of the blocks; showValue never selects it because
        // it is not a FunctionBlock.
        choices.add(0, fbProvider.getNoneLabel());

        choiceBox = new JComboBox(new Vector(choices));
        choiceBox.setLightWeightPopupEnabled(false);
        choiceBox.setBackground(Theme.BACKGROUND);
        choiceBox.addActionListener(this);
        choiceBox.setBounds(10, 10, 180, 30);
        add(choiceBox);
    }

    @Override
    public void showValue(DiagramContent document, UiContext context)
    {
        // currentValue is read before the selection is made, so the action event that
        // setSelectedItem fires finds the value unchanged and writes nothing.
        currentValue = readValue(document);
        this.context = context;

        // If no block has the stored number, the combo keeps its previous selection.
        for(Object choice : choices)
        {
            if (choice instanceof FunctionBlock && ((FunctionBlock) choice).getNumber() == currentValue)
            {
                choiceBox.setSelectedItem(choice);
                break;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        try {
            // Stays 0 for the none label or any other entry that is not a block.
            double value = 0;
            Object selectedItem = choiceBox.getSelectedItem();
            if (selectedItem instanceof FunctionBlock)
                value = ((FunctionBlock)selectedItem).getNumber();
            if (value != currentValue) {
                try
                {
                    beginEdit();

                    writeValue(value);

                    currentValue = value;
                }
                finally
                {
                    endEdit((Toolbox.isModifierPressed(evt)));
                }
            }
        }
        catch(Exception ex) {
            Toolbox.showErrorDialog(ex);
        }
    }
}

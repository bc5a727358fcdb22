package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.model.EnumEntry;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * This panel represents an enumeration.
 **/
public class EnumerationPanel extends ParameterEditor implements ActionListener
{
    private JComboBox enumCombo = null;
    private double currentValue;

    public EnumerationPanel(final Parameter parameter, boolean editable)
    {
        super(parameter);

        enumCombo = new EnumerationComboBox(parameter);
        enumCombo.setEditable(editable);
        enumCombo.setLightWeightPopupEnabled(false);
        enumCombo.setBackground(Theme.BACKGROUND);
        enumCombo.addActionListener(this);
        enumCombo.setBounds(10, 10, 180, 30);
        add(enumCombo);

    }

    @Override
    public void showValue(DiagramContent document, UiContext context)
    {
        this.context = context;

        if (parameter.definition.valueType.isLabelled())
        {
            currentValue = readValue(document);

            int index = 0;

            EnumEntry[] values = parameter.getEnumValues();

            // See if the current value matches any of the
            // approved values.
            while (index < values.length && currentValue != values[index].getValue())
            {
                index++;
            }

            // If not, and if we allow the user to select an arbitrary
            // value, add this one to the list.
            if (index == values.length)
            {
                // An editable combo box gets the unmatched value added as an extra entry, placed
                // at the end of the list.
                if (enumCombo.isEditable())
                {
                    enumCombo.addItem(new EnumEntry(currentValue, parameter.formatValue(currentValue)));
                    index = enumCombo.getItemCount() - 1;
                }
                else
                    index = 0;
            }

            // Guards against an empty list, such as when there are no enum values and the box is
            // not editable.
            if (index < enumCombo.getItemCount())
            {
                enumCombo.removeActionListener(this);
                enumCombo.setSelectedIndex(index);
                enumCombo.addActionListener(this);
            }
        }
	}

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // The comboBoxEdited action is ignored.
        if ("comboBoxEdited".equals(evt.getActionCommand()))
            return;

        try {
            double value = currentValue;
            Object selectedItem = enumCombo.getSelectedItem();
            if (selectedItem instanceof EnumEntry)
            {
                // Get the value of the selected item from the label / value pair.
                value = ((EnumEntry)selectedItem).getValue();
            }
            else if (selectedItem instanceof String)
            {
                // Parse the text value as a number.
                value = parameter.parseValueText((String)selectedItem);
            }
            else
            {
                // With nothing selected selectedItem is null and getClass throws; the catch below
                // reports it.
                Toolbox.logDebug("unexpected class in EnumerationPanel.actionPerformed " + selectedItem.getClass() + " : " + selectedItem);
            }

            // Write the value if it does not correspond to the saved copy of the
            // parameter's value.
            if (value != currentValue) {

                try
                {
                    // Set the value on the parameter that we're controlling.
                    beginEdit();

                    writeValue(value);

                    currentValue = value;
                }
                finally
                {
                    endEdit(Toolbox.isModifierPressed(evt));
                }
            }
        }
        catch(Exception ex) {
            Toolbox.showErrorDialog(ex);
        }
    }
}

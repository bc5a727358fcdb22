package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.LabeledValue;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/*
 * This panel is used to edit a scalar value with enumerated possibilities, which
 * are displayed as a pulldown list.  If flagged as hybrid, values may also be
 * freely entered just as if the field were a numeric text field.
 */
public class EnumerationPanel extends ParameterPanel implements ActionListener {

    /**
     * The combobox used to select a value.
     */
    private JComboBox valueBox = null;

    /**
     * A cached value representing the current state of the value represented by this
     * control, so we can avoid issuing unnecessary changes.
     */
    private double currentValue;

    public EnumerationPanel(Parameter p, boolean hybrid) {
        super(p);

        valueBox = new EnumComboBox(p);
        // Hybrid mode makes the combo editable, so typed text reaches actionPerformed as a String.
        valueBox.setEditable(hybrid);

        valueBox.setLightWeightPopupEnabled(false);
        valueBox.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        valueBox.addActionListener(this);

        valueBox.setBounds(10, 10, 180, 30);
        add(valueBox);
    }


    @Override
    public void bindValue(RenderContext c, ValueBinding b) {
        binding = b;

        if (parameter.descriptor.kind.isSimpleType()) {
            currentValue = readValue(c);

            // choose item whose numeric value is same as control value
            LabeledValue[] cc = parameter.getValueEntries();
            // Exact double comparison against each enumeration value; i ends at cc.length when
            // nothing matches.
            int i = 0;
            for (; i < cc.length; i++) {
                if (currentValue == cc[i].getValue()) {
                    break;
                }
            }

            // might need to add a literal value if it's not there
            // already and hybrid set, in which case select it
            if (i == cc.length) {
                // The added literal item is appended last, so its index is the last item index,
                // which is the i selected below.
                if (valueBox.isEditable()) {
                    valueBox.addItem(new LabeledValue(currentValue,
                        parameter.getLiteralLabel(currentValue)));
                    i = valueBox.getItemCount() - 1;
                }
                else {
                    // When the box is not editable, an unmatched value shows the first enumeration
                    // instead.
                    i = 0;
                }
            }

            // Guards the case where there are no items at all.
            if (i < valueBox.getItemCount()) {
                valueBox.removeActionListener(this);
                valueBox.setSelectedIndex(i);
                valueBox.addActionListener(this);
            }
        }
    }


    // implementation of ActionListener
    @Override
    public void actionPerformed(ActionEvent evt) {
		// the editor's own edit event is ignored
		if ("comboBoxEdited".equals(evt.getActionCommand())) {
			// Typing in an editable combo fires "comboBoxEdited" followed by a separate change
			// event. Only the second one is handled, so the value is not parsed twice.
			return;
		}
        try {
            // Defaults to the cached value, so an unexpected selection type writes nothing.
            double newValue = currentValue;

            Object selection = valueBox.getSelectedItem();
            if (selection instanceof LabeledValue) {
                newValue = ((LabeledValue) selection).getValue();
            }
            else if (selection instanceof String) {
                String s = (String) selection;
                newValue = parameter.parseValue(s);
            }
            else {
                // Throws if the selection is null, and the exception is reported by the catch
                // below.
                Toolbox.logError(
                    "unexpected class in EnumerationPanel.actionPerformed " +
                    selection.getClass() + " : " + selection);
            }

            if (newValue != currentValue) {
                try {
                    beginEdit();
                    parameter.setValue(newValue);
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

/*
 * Draws each row of the ODE2 model list as the text from describePower, switched by the owner
 * dialog's single-phase radio. List colours, font, enabled state and focus border are copied from
 * the JList, as DefaultListCellRenderer does.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.SeriesCModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

// ListCellRenderer for the ODE2 model selection list
class ModelCellRenderer2 extends DefaultListCellRenderer
{
	final ModelSelectorDialog2 owner;

	public ModelCellRenderer2(ModelSelectorDialog2 owner)
	{
		this.owner = owner;
	}

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // render the model label for the current phase selection
        SeriesCModel model = (SeriesCModel) value;
        // The radio is read at paint time, so labels follow a phase change on the list's next
        // repaint; the cast assumes every list element is a SeriesCModel.
        setText(model.describePower(owner.singlePhaseRadio.isSelected()));
        setIcon(null);

        setComponentOrientation(list.getComponentOrientation());

        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        setEnabled(list.isEnabled());
        setFont(list.getFont());

        setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

        return this;
    }
}

/*
 * Draws each row of the ODE2 model list as plain text with no icon. The label depends on whether
 * the owning dialog's single-phase button is selected. Selection colours, enabled state, font and
 * focus border are copied from the list, as a default renderer does.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Ode2Model;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

class Ode2ModelRenderer extends DefaultListCellRenderer
{
	final Ode2ModelSelectorDialog owner;

   
	public Ode2ModelRenderer(Ode2ModelSelectorDialog owner)
	{
		super();
      
      Objects.requireNonNull(owner);
      this.owner = owner;
	}
	
	@Override
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		// The cast expects every list element to be an Ode2Model. The phase flag is read at paint
		// time, so labels follow the dialog's current choice.
		setText(((Ode2Model) value).getLabel(owner.singlePhaseButton.isSelected()));
		setIcon(null);
		setComponentOrientation(list.getComponentOrientation());
		
		if(isSelected)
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
		setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

		return this;
	}
}

/*
 * Draws each row of the ODE3 model list as plain text. The label depends on two choices in the
 * owning dialog: single-phase and horsepower units. Selection colours, enabled state, font and
 * focus border are copied from the list, so rows look like those of a default renderer.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Ode3Model;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

class Ode3ModelRenderer extends DefaultListCellRenderer
{
	final Ode3ModelSelectorDialog owner;

   
	public Ode3ModelRenderer(Ode3ModelSelectorDialog owner)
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
		// The cast expects Ode3Model elements. Both flags are read at paint time, so labels follow
		// the dialog's current phase and units choice.
		setText(((Ode3Model) value).getLabel(owner.singlePhaseButton.isSelected(), owner.hpButton.isSelected()));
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

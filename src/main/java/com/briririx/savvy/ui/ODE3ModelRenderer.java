package com.briririx.savvy.ui;

import com.briririx.savvy.model.ModelEntry;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * <P>Renders a model cell with the model's display name and no icon.</P>
 */
class ODE3ModelRenderer extends DefaultListCellRenderer 
{
	// pass the outer holding instance
	public ODE3ModelRenderer(ODE3ModelDialog owner) 
	{
		this.owner = owner;
	}

	// set the size + look + content of a model cell
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
	{
		// Display text depends on the dialog's current phase and unit buttons, so a radio change
		// needs a repopulate to repaint cells consistently.
		setText(((ModelEntry) value).getDisplayName(owner.singlePhase.isSelected(), owner.hpUnits.isSelected())); 
		setIcon(null);
		// Follows the list's orientation so text aligns correctly in right-to-left locales.
		setComponentOrientation(list.getComponentOrientation()); //lets us right align in a right-to-left locale like Hebrew
		if (isSelected) 
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else 
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		// noFocusBorder is inherited from DefaultListCellRenderer.
		setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
		return this;
	}

	// owning dialog
	private ODE3ModelDialog owner;
}

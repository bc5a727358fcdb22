package com.briririx.savvy.ui;

import com.briririx.savvy.model.SeriesEModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * <P>Renders a model cell with the model's display name and no icon.</P>
 */
class ODPModelRenderer extends DefaultListCellRenderer 
{
	// pass the outer holding instance
	public ODPModelRenderer(ODPModelDialog owner) 
	{
		this.owner = owner;
	}

	// set the size + look + content of a model cell
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
	{
		// Display text follows the owning dialog's single-phase choice, so cells re-render after a
		// repopulate.
		setText(((SeriesEModel) value).describePower(owner.singlePhase.isSelected())); 
		setIcon(null);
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
		setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
		return this;
	}

	// owning dialog
	private ODPModelDialog owner;
}

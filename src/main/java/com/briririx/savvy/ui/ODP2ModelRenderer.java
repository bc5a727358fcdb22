package com.briririx.savvy.ui;

import com.briririx.savvy.model.ODP2Model;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * <P>Renders a model cell with the model's display name and no icon;
 * null entries are shown as separators.</P>
 */
class ODP2ModelRenderer extends DefaultListCellRenderer 
{
	// pass the outer holding instance
	public ODP2ModelRenderer(ODP2ModelDialog owner) 
	{
	    // Cells take their text from the owning dialog's phase selection.
	    super();
		this.owner = owner;
	}

	// set the size + look + content of a model cell
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
	{
		if (value == null)
		{
			// Null entries are the separators added by populateModels; a new component is returned
			// instead of this label.
			return new JPopupMenu.Separator();
		} else
		{
			// Name text follows the single-phase choice in the owning dialog.
			setText(((ODP2Model) value).getDisplayName(owner.singlePhase.isSelected())); 
		}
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
	private ODP2ModelDialog owner;
}

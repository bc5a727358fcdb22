package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

import com.briririx.savvy.model.PLModel;

/**
 * <p>Title: PLModelCellRenderer</p>
 * Description: The renderer for PL models in the PL model selection dialog box.
 */
class PLModelCellRenderer extends DefaultListCellRenderer {

	final PLModelDialog dialog;

	public PLModelCellRenderer(PLModelDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/**
	 * Return a component that has been configured to display the specified
	 * value. That component's <code>paint</code> method is then called to
	 * "render" the cell.  If it is necessary to compute the dimensions
	 * of a list because the list cells do not have a fixed size, this method
	 * is called to generate a component on which <code>getPreferredSize</code>
	 * can be invoked.
	 *
	 * @param list The JList we're painting.
	 * @param value The value returned by list.getModel().getElementAt(index).
	 * @param index The cells index.
	 * @param isSelected True if the specified cell was selected.
	 * @param cellHasFocus True if the specified cell has the focus.
	 * @return A component whose paint() method will render the specified value.
	 * @see JList
	 */
	public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {

		// show the model in the cell
		setText(((PLModel)value).getDisplayName(dialog.getSelectedVoltage()));
		setIcon(null);

		setComponentOrientation(list.getComponentOrientation());

		// set the colors based on the selection state
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

		return this;
	}
}

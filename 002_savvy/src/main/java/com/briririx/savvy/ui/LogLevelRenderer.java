/*
 * Renders log-level entries in a list or combo box. It shows each LogLevel's name, plus an icon
 * when its showIcon flag is set, and uses the list's own colors and font.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class LogLevelRenderer extends JLabel implements ListCellRenderer
{
	public LogLevelRenderer() 
	{
		// JLabel does not paint its background by default, so without this the selection color
		// would not show.
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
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
		setFont(list.getFont());

		if (value instanceof LogLevel)
		{
			LogLevel logLevel = (LogLevel) value;
			setText(logLevel.name);
			if (logLevel.showIcon)
				setIcon(Toolbox.getIcon("debug.gif"));
			else
				setIcon(null);
		}
		else
		{
			// Any other value is shown through toString, and null becomes an empty label.
			setText(value == null ? "" : value.toString());
		}

		return this;
	}
}

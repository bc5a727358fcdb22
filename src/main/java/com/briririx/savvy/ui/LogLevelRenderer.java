/*
 * Paints log level combo entries with one reused label, copying the list's selection or normal
 * colors and its font on every call. It then shows a LogLevelItem's name, with a debug icon only
 * for debug-only entries, or any other value's string form.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class LogLevelRenderer extends JLabel implements ListCellRenderer {
    
    public LogLevelRenderer() {
        // JLabel is transparent by default, so this is needed for the background colors to show.
        setOpaque(true);
    }
    
    public Component getListCellRendererComponent(JList lst, Object val, int index, boolean isSelected, boolean hasFocus) {
        
        if (isSelected) {
            setBackground(lst.getSelectionBackground());
            setForeground(lst.getSelectionForeground());
        }
        else {
            setBackground(lst.getBackground());
            setForeground(lst.getForeground());
        }
        setFont(lst.getFont());
        
        if (val instanceof LogLevelItem) {
            LogLevelItem logLevel = (LogLevelItem)val;
            setText(logLevel.name);
            if (logLevel.debugOnly)
                setIcon(Toolbox.getIcon("debug.gif"));
            else
                setIcon(null);
        }
        else {
            setText(val == null ? "" : val.toString());
        }
        
        return this;
        
    }
    
    
}

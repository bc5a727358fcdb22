package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a parameter in a list by its description; parameters that are not available are greyed.
 */
class ParameterCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        Parameter p = (Parameter) value;
        super.getListCellRendererComponent(list, p.describe(), index, isSelected, cellHasFocus);
        setEnabled(list.isEnabled() && p.isAvailable());
        return this;
    }
}

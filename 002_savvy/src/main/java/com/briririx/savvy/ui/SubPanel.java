/*
 * Base for the model choosers placed under the type list. Each subclass adds radio buttons to the
 * shared group and may override refresh to hide some of them.
 */
package com.briririx.savvy.ui;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class SubPanel extends JPanel {
    protected CreateDialog dialog;
    protected ButtonGroup group;
    protected JRadioButton noneButton;

    SubPanel(CreateDialog dialog) {
        this.dialog = dialog;
        setBorder(DeviceDialog.phantomSelectorBorder);
        group = new ButtonGroup();
        // Kept in the group but never added to the panel, so selecting it clears the visible
        // choices without showing a button.
        noneButton = new JRadioButton("None");
        group.add(noneButton);
    }
    
    public void refresh() {}

    protected void updateButton(AbstractButton button, boolean visible) {
        if ((button.isSelected()) && (!visible)) {
            noneButton.setSelected(true);
            dialog.setDetailPanel(null);
        }
        button.setVisible(visible);
    }
}

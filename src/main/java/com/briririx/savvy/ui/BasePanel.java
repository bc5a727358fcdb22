package com.briririx.savvy.ui;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Base of the selection panels of CreatePhantomDialog: a column of radio buttons, one
 * group, whose commands go to the dialog.
 */
abstract class BasePanel extends JPanel {
    protected final CreatePhantomDialog dialog;
    protected final ButtonGroup buttonGroup = new ButtonGroup();

    BasePanel(CreatePhantomDialog dialog) {
        this.dialog = dialog;
    }

    /** Refreshes the enabled buttons after the dialog's settings changed; none by default. */
    public void updateState() {
    }

    /** A disabled button that was selected gives up the selection. */
    protected void setButtonEnabled(JRadioButton button, boolean enabled) {
        button.setEnabled(enabled);
        if (!enabled && button.isSelected())
            buttonGroup.clearSelection();
    }
}

/*
 * Abstract check-box menu item that listens to itself and sends each activation to runAction. Any
 * Exception thrown there goes to Toolbox.handleException and does not escape the event handler.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public abstract class ToggleMenuItem extends JCheckBoxMenuItem implements ActionListener {
    public ToggleMenuItem(String label, boolean selected) {
        super(label, selected);
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Swing flips the check state before firing the event, so runAction sees the new
            // state.
            runAction();
        } catch (Exception ex) {
            Toolbox.handleException(ex);
        }
    }

    abstract void runAction();

    /**
     * Does nothing by default; subclasses override it to recompute their check state from current
     * settings.
     */
    public void refresh() {
    }

}

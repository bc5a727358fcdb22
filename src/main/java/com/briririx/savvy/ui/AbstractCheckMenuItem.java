/*
 * A checkbox menu item that listens to its own action events and sends each click, by its modifier
 * keys, to a handler that subclasses may override. Subclasses must supply onPlainClick, and every
 * other handler falls back to it unless it is overridden. Any exception from a handler is shown
 * through Toolbox.showError instead of leaving the event.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public abstract class AbstractCheckMenuItem extends JCheckBoxMenuItem implements ActionListener {

    public AbstractCheckMenuItem(String label, boolean open) {
        super(label, open);
        addActionListener(this);
    }

    /**
     * Alt is tested before the command key, so Alt held with Ctrl or Meta goes to the Alt
     * handlers. Shift only picks the shifted variant of whichever handler was chosen.
     */
    public void actionPerformed(ActionEvent ev) {
        try {
            if (hasAlt(ev)) {
                if (hasShift(ev)) onAltShiftClick();
                else onAltClick();
            } else if (hasCommand(ev)) {
                if (hasShift(ev)) onCommandShiftClick();
                else onCommandClick();
            } else {
                onPlainClick();
            }
        } catch (Exception e) {
            Toolbox.showError(e);
        }
    }
    
    boolean hasShift(ActionEvent ev) {
        // A null event counts as having no modifiers, so a direct call with null runs
        // onPlainClick.
        if (ev == null) return false;
        return (ev.getModifiers() & 
                ActionEvent.SHIFT_MASK) != 0;
    }
    boolean hasAlt(ActionEvent ev) {
        if (ev == null) return false;
        return (ev.getModifiers() & 
                ActionEvent.ALT_MASK) != 0;
    }
    boolean hasCommand(ActionEvent ev) {
        if (ev == null) return false;
        // The command key is Meta on a Mac and Ctrl on every other platform.
        if (Platform.isMac())
            return (ev.getModifiers() & 
                    ActionEvent.META_MASK) != 0;
        else
            return (ev.getModifiers() & 
                    ActionEvent.CTRL_MASK) != 0;
    }

    void onAltClick() {onPlainClick();}
    abstract void onPlainClick();
    void onAltShiftClick() {onPlainClick();}
    void onCommandClick() {onPlainClick();}
    void onCommandShiftClick() {onPlainClick();}
    /**
     * Does nothing by default; subclasses override it to set their check mark from outside state.
     */
    public void refresh() {}

}

/*
 * Unchecks every check box in the operation's list when the action fires; null entries are
 * skipped, and disabled boxes keep their state because DeviceCheckBox.setChecked ignores them.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * Unselect all checkboxes in a GroupOperation
 */
class DeselectAllListener implements ActionListener {

    final GroupOperation operation;

    DeselectAllListener( GroupOperation operation ) {
        this.operation = operation;
    }

    public void actionPerformed( ActionEvent e ) {
        Iterator it = operation.checkBoxes.iterator();
        while( it.hasNext() ) {
            DeviceCheckBox item = (DeviceCheckBox)it.next();
            // The list may hold null slots, so each entry is checked before use.
            if( item != null )
                item.setChecked( false );
        }
    }
}

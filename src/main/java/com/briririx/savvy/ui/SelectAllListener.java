/*
 * Checks every check box in the operation's list when the action fires; null entries are skipped,
 * and disabled boxes stay unchecked because DeviceCheckBox.setChecked ignores them.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * Select all checkboxes in a GroupOperation
 */
class SelectAllListener implements ActionListener {

    final GroupOperation operation;

    SelectAllListener( GroupOperation operation ) {
        this.operation = operation;
    }

    public void actionPerformed( ActionEvent e ) {
        Iterator it = operation.checkBoxes.iterator();
        while( it.hasNext() ) {
            DeviceCheckBox item = (DeviceCheckBox)it.next();
            // The list may hold null slots, so each entry is checked before use.
            if( item != null )
                item.setChecked( true );
        }
    }
}

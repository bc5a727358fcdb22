/*
 * Prompts for free-form note text in a scrolling, line-wrapping text area and, if the user
 * confirms, hands that text to the device's production-note writer.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AddProductionNoteMenuItem extends DMenuItem {
    private Device device;

    public AddProductionNoteMenuItem(Device device) {
        super( "Add Production Note" );
        this.device = device;
        setIcon( Toolbox.getIcon("factory.gif") );
    }

    @Override
    void performAction() {
        JTextArea ta = new JTextArea();
        ta.setLineWrap( true );
        ta.setColumns( 80 );
        JScrollPane sp = new JScrollPane( ta, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
        );
        // OK_CANCEL_OPTION returns OK_OPTION on confirm, which has the same value as YES_OPTION,
        // so the check below matches OK; cancel or closing the dialog writes nothing.
        int response = JOptionPane.showConfirmDialog( null, sp, "Enter Note Text",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
            Toolbox.getIcon("wrenchQuery.jpg")
        );
        if ( response == JOptionPane.YES_OPTION )
            device.writeProductionNote( ta.getText() );
    }

}

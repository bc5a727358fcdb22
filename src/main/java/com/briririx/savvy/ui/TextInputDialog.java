/*
 * Builds a JOptionPane that holds the question above a text field, wraps it in a modal JDialog
 * through createDialog and shows it. The static method returns the field's text only when the user
 * chose OK.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A modal text-input dialog with a fixed, larger preferred size.
 */
public class TextInputDialog extends JOptionPane {

    private static final Dimension DIALOG_SIZE = new Dimension( 450, 200 );

    private JTextField textField = null;

    /** Show a modal text-input dialog.
     * @return the text that was input if the user pressed OK, otherwise *NULL*.
     */
    static public String showInputDialog(
        Component parent, String dialogTitle, Object questionMessage, String initialValue )
    {
        final TextInputDialog dialog = new TextInputDialog( questionMessage, initialValue );
        // Set before createDialog, which packs the dialog to this pane's preferred size.
        dialog.setPreferredSize( DIALOG_SIZE );
        JDialog modalDialog = dialog.createDialog( parent, dialogTitle );

        modalDialog.setVisible( true );
        Object result = dialog.getValue();
        // getValue holds the chosen option as an Integer; Cancel, closing the window or any value
        // other than OK_OPTION returns null.
        if ( result != null && result.equals( new Integer( OK_OPTION ) ) ) {
            return dialog.getInputText();
        } else {
            return null;
        }
    }

    private TextInputDialog( Object questionMessage, String initialValue ) {
        super();
        
        textField = new JTextField();
        // A null initial value leaves the field empty.
        if ( initialValue != null ) {
            textField.setText( initialValue );
        }

        setMessage( new Object[] { questionMessage, textField } );
        setMessageType( QUESTION_MESSAGE );
        setOptionType( OK_CANCEL_OPTION );
        setIcon( Toolbox.getIcon( "wrenchQuery.jpg" ) );
    }

    private String getInputText() {
        return textField.getText();
    }
}

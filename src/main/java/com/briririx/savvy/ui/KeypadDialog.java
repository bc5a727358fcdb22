/*
 * A modal on-screen keypad that turns each button click into a call on a KeypadListener. Digit and
 * decimal-point buttons pass their label to onKeyPress. The Cancel, sign and Enter buttons use
 * one-letter action commands that map to onClear, onToggleSign and onEnter. The constructor builds
 * and positions every button and then shows the dialog, so it returns only after the keypad is
 * closed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Implement a keypad interface for the UI.
 */
public class KeypadDialog extends JDialog implements ActionListener {

    private KeypadListener listener;
    /**
     * Indexes 0 to 9 hold the digit buttons, 10 the decimal point, 11 Enter, 12 Cancel and 13 the
     * sign toggle; the layout code below addresses them by these indexes.
     */
    private JButton[] buttons = new JButton[14];

    public KeypadDialog( KeypadListener p_listener, Point pp_location ) {
        listener = p_listener;
        Container container;

        setTitle( Toolbox.getString( "KEYPAD_TITLE" ));
        setModal( true );
        setResizable( false );
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        setBackground( Palette.HOVER_BACKGROUND );

        container = getContentPane();
        // With no layout manager each button keeps only the bounds set below; a button added
        // without setBounds would have zero size.
        container.setLayout( null ); // we'll set individual positions on these buttons

        setSize( 256, 148 );
        setLocation( pp_location );

        for (int i = 0; i < 10; i++) {
            String label = Integer.toString( i );
            buttons[i] = new JButton( label );
            buttons[i].setActionCommand(label);
            buttons[i].addActionListener(this);
        }
        buttons[10] = new JButton( "." );
        buttons[10].setActionCommand( "." );
        buttons[10].addActionListener( this );
        buttons[11] = new JButton( Toolbox.getIcon( "Enter.gif" ));
        buttons[11].setActionCommand( "e" );
        buttons[11].addActionListener( this );
        buttons[12] = new JButton( Toolbox.getIcon( "Cancel.gif" ));
        buttons[12].setActionCommand( "c" );
        buttons[12].addActionListener( this );
        buttons[13] = new JButton( "±" );
        buttons[13].setActionCommand( "s" );
        buttons[13].addActionListener( this );

        // Buttons sit on a grid of 60x28 cells with a 2 pixel gap: columns start at x 5, 67, 129
        // and 191, and rows start at y 5, 35, 65 and 95.
        buttons[7].setBounds( 5, 5, 60, 28);
        container.add( buttons[7] );
        buttons[8].setBounds( 67, 5, 60, 28);
        container.add( buttons[8] );
        buttons[9].setBounds( 129, 5, 60, 28);
        container.add( buttons[9] );
        // Cancel and Enter fill the fourth column and each span two rows: 28 + 2 + 28 = 58 pixels
        // high.
        buttons[12].setBounds( 191, 5, 60, 58);
        container.add( buttons[12] );

        buttons[4].setBounds( 5, 35, 60, 28);
        container.add(buttons [4] );
        buttons[5].setBounds( 67, 35, 60, 28);
        container.add( buttons[5] );
        buttons[6].setBounds( 129, 35, 60, 28);
        container.add( buttons[6] );

        buttons[1].setBounds( 5, 65, 60, 28);
        container.add( buttons[1] );
        buttons[2].setBounds( 67, 65, 60, 28);
        container.add( buttons[2] );
        buttons[3].setBounds( 129, 65, 60, 28);
        container.add( buttons[3] );
        buttons[11].setBounds( 191, 65, 60, 58);
        container.add( buttons[11] );

        buttons[13].setBounds( 5, 95, 60, 28);
        container.add( buttons[13] );
        buttons[0].setBounds( 67, 95, 60, 28);
        container.add( buttons[0] );
        buttons[10].setBounds( 129, 95, 60, 28);
        container.add( buttons[10] );
        
        // Because the dialog is modal, this call blocks until the dialog is disposed.
        setVisible( true );
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        String actionCommand = e.getActionCommand();
        if ( actionCommand.equals( "e" )) {
            boolean shiftDown = Toolbox.isAutoClose( e );
            listener.onEnter( shiftDown );
            // The keypad closes after Enter only when Toolbox.isAutoClose reports true for this
            // event; otherwise it stays open for further input.
            if ( shiftDown ) dispose();
        } else if ( actionCommand.equals( "c" )) {
            listener.onClear();
        } else if ( actionCommand.equals( "s" )) {
            listener.onToggleSign();
        } else {
            listener.onKeyPress( actionCommand );
        }
    }
}

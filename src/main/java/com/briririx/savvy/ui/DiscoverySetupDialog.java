/*
 * Hosts a DiscoverySettingsPanel in a dialog with Cancel and OK buttons. OK saves the panel's
 * settings through its save() and closes the dialog; Cancel closes it without saving. The
 * constructor builds, packs and shows the dialog, so creating it is enough to display it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Container for the DiscoverySettingsPanel.
 * 
 */
public class DiscoverySetupDialog extends JDialog implements ActionListener
    {
    private DiscoverySettingsPanel filterPanel;
    private JButton cancelButton;
    private JButton okButton;

    /**
     * @param parent The invoking frame.
     */
    public DiscoverySetupDialog( Frame parent )
        {
        super( parent );
        setTitle( Toolbox.getString( "TITLE_SETUP_DISCOVERY" ) );
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        setBackground( ViewUtils.DISABLED_BACKGROUND );
        // Placed 20 pixels right of and 40 pixels below the parent's top-left corner; parent must
        // not be null, since its coordinates are read here.
        setLocation( parent.getX() + 20, parent.getY() + 40 );

        filterPanel = new DiscoverySettingsPanel();
        filterPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        cancelButton = new JButton( Toolbox.getString( "BUTTON_CANCEL" ) );
        cancelButton.addActionListener( this );
        okButton = new JButton( Toolbox.getString( "BUTTON_OK" ) );
        okButton.addActionListener( this );

        // Pressing Enter fires OK, so it saves just as clicking OK does.
        getRootPane().setDefaultButton( okButton );

        Box hbox = new Box( BoxLayout.X_AXIS );
        hbox.add( Box.createHorizontalGlue() );
        hbox.add( cancelButton );
        hbox.add( Box.createHorizontalStrut( 5 ) );
        hbox.add( okButton );
        hbox.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        Container cp = getContentPane();
        cp.setLayout( new BorderLayout() );
        cp.add( filterPanel, BorderLayout.CENTER );
        cp.add( hbox, BorderLayout.SOUTH );

        // pack() sizes the dialog to its contents before it is shown. JDialog(Frame) is modeless,
        // so the constructor returns while the dialog stays open.
        pack();
        setVisible( true );
        }


    @Override
    public void actionPerformed( ActionEvent ae )
        {
        // Compares by identity against the two buttons. Closing the window by its frame control
        // disposes it without saving, as Cancel does.
        Object source = ae.getSource();
        if ( source == cancelButton )
            {
            dispose();
            }
        else if ( source == okButton )
            {
            filterPanel.save();
            dispose();
            }
        }
    }

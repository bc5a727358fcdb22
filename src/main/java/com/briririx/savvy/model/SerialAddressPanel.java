/*
 * Collects the settings for a serial drive-E device: a model, a baud rate, a parity and a Modbus
 * address, laid out in a two-column grid of labels and inputs. Each edit of the address text calls
 * the dialog's actionPerformed. isInputValid accepts only whole numbers from 1 to 240.
 * verifyDevice encodes the selected baud and parity indices and the address into a
 * "$E|phantom|..." spec string, then registers a drive-E device for it through
 * Device$Factory.addDevice.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DeviceDialog;
import com.briririx.savvy.ui.OptionsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SerialAddressPanel extends OptionsPanel
    implements DocumentListener
{
    private JComboBox modelBox, baudBox, parityBox ;
    private JTextField addressField ;
    /**
     * Receives an "update" ActionEvent on every change to the address text; it must be non-null,
     * since notifyListener calls it without a check.
     */
    private DeviceDialog listener ;
    
    public SerialAddressPanel( DeviceDialog listener )
        throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException
    {
        super() ;
        
        this.listener = listener ;
        
        JLabel lModel = new JLabel( Toolbox.getString( "LABEL_MODEL" ) ) ;
        modelBox = new JComboBox( DeviceType.DRIVE_E.getModels() ) ;
        baudBox = new JComboBox( SerialModbusAddress.baudRates ) ;
        baudBox.setSelectedItem( SerialModbusAddress.defaultBaudRate ) ;
        parityBox = new JComboBox( SerialModbusAddress.parities ) ;
        parityBox.setSelectedItem( SerialModbusAddress.defaultParity ) ;
        JLabel lAddress =
            new JLabel( Toolbox.getString( "LABEL_MODBUS_ADDR" ) ) ;
        // The trailing spaces do no harm, because every parse trims the text first; 10 lies inside
        // 1..240, so the panel starts out valid.
        addressField = new JTextField( "10   " ) ;
        addressField.getDocument().addDocumentListener( this ) ;
        
        setLayout( new GridBagLayout() ) ;
        GridBagConstraints c = new GridBagConstraints() ;
        c.insets = new Insets( 2, 5, 2, 5 ) ;
        c.anchor = GridBagConstraints.EAST ;
        c.gridx = 0 ;
        c.gridy = 0 ;
        add( lModel, c ) ;
        c.gridy =3 ;
        add( lAddress, c ) ;
        c.anchor = GridBagConstraints.WEST ;
        c.gridx = 1 ;
        c.gridy = 0 ;
        add( modelBox, c ) ;
        c.gridy = 1 ;
        add( baudBox, c ) ;
        c.gridy = 2 ;
        add( parityBox, c ) ;
        
        c.gridy = 3 ;
        add( addressField, c ) ;
    }
    
    @Override
    protected boolean verifyDevice( Device d )
        throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException, MalformedURLException
    {
        Device$Model model = selectedModel( modelBox ) ;
        // Combo positions, not rate values, go into the spec: with the defaults selected, baud is
        // 2 and parity is 1, so address 10 gives "$E|phantom|2|1|10".
        int baud = baudBox.getSelectedIndex() ;
        int parity = parityBox.getSelectedIndex() ;
        // Non-numeric text throws NumberFormatException out of this method.
        int modbusAddress = Integer.parseInt( addressField.getText().trim() ) ;
        String spec = "$E|phantom|" + baud + "|" + parity + "|" + modbusAddress ;
        Device$Factory.addDevice( DeviceType.DRIVE_E, new StringDeviceAddress( spec ),
            model, DeviceE.SOFTWARE_4_7, 0 ) ;
        return true ;
    }
        
    @Override
    public boolean isInputValid()
    {
        try { 
            int modbusAddress = Integer.parseInt( addressField.getText().trim() ) ;
            // For example, " 7 " gives true, while "0", "241" or "abc" give false.
            return ( modbusAddress >= 1 && modbusAddress <= 240 ) ;
        }
        catch( NumberFormatException exc ) {
            return false ;
        }
    }
    
    @Override
    public void changedUpdate( DocumentEvent e )
    {
        // All three document callbacks forward to the listener, so insertions, removals and
        // attribute changes each notify the dialog.
        notifyListener() ;
    }
    
    @Override
    public void insertUpdate( DocumentEvent e )
    {
        notifyListener() ;
    }
    
    @Override
    public void removeUpdate( DocumentEvent e )
    {
        notifyListener() ;
    }
    
    private void notifyListener()
    {
        listener.actionPerformed( new ActionEvent( this, 0, "update" ) ) ;
    }
}

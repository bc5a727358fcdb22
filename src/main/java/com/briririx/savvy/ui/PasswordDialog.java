package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * PasswordDialog is the GUI component used to get authentication information from
 * the user.
 */
public class PasswordDialog extends JOptionPane
{
    
    private static final LicensePane helpPanel = new LicensePane(new Dimension(250, 150));
    private static final Dimension dialogSize = new Dimension(400, 250);

    private JPasswordField passwordField = null;
    private JPasswordField confirmField = null;

    /**
     * Shorthand for the simple prompt types 0 to 2, which show no heading or extra component.
     */
    private PasswordDialog( int hint )
    {
        this( hint, null, null );
    }
    
    /**
     * The hint selects the layout: 0 and 1 give a single field with one icon, 2 gives a single
     * field with another icon, 3 adds a confirmation field with extraComp below it, and 4 adds
     * headingComp above that. Any other value throws.
     */
    private PasswordDialog( int hint, Component headingComp, Component extraComp )
    {
        // Set up the common components of the dialog
        passwordField = new JPasswordField( 20 );
        // Moves keyboard focus to the field once the dialog shows it, so the user can type at
        // once.
        passwordField.addAncestorListener( new FocusOnAncestorListener() );

        // Configure the dialog based on the type of prompt.
        switch( hint )
        {
        case 0: 
            // Give the user a password field and a 'cancel' button.
            setMessage( new Object [] { Toolbox.getString( "DIALOG_GET_PASSWORD_LABEL" ),
                                        passwordField } );
            setMessageType( JOptionPane.QUESTION_MESSAGE );
            setOptionType( JOptionPane.OK_CANCEL_OPTION );
            setIcon( Toolbox.getIcon( "wrenchSavvy.gif" ) );
            break;
            
        case 1:
            // Give the user a password field and a 'cancel' button.
            setMessage( new Object [] { Toolbox.getString( "DIALOG_GET_PASSWORD_LABEL" ),
                                        passwordField } );
            setMessageType( JOptionPane.QUESTION_MESSAGE );
            setOptionType( JOptionPane.OK_CANCEL_OPTION );
            setIcon( Toolbox.getIcon( "wrenchSavvy.gif" ) );
            break;

        case 2: 
            // Give the user a password field and a 'cancel' button.
            setMessage( new Object [] { Toolbox.getString( "DIALOG_GET_PASSWORD_LABEL" ),
                                        passwordField } );
            setMessageType( JOptionPane.QUESTION_MESSAGE );
            setOptionType( JOptionPane.OK_CANCEL_OPTION );
            setIcon( Toolbox.getIcon( "wrench.jpg" ) );
            break;

        case 3: 
            // Give the user a password field and a second confirmation password field,
            // as well as a 'cancel' button.
            confirmField = new JPasswordField( 20 );
            setMessage( new Object [] { Toolbox.getString( "DIALOG_SET_PASSWORD_LABEL" ),
                                        passwordField,
                                        Toolbox.getString( "DIALOG_SET_PASSWORD_CONF" ),
                                        confirmField, extraComp } );
            setMessageType( JOptionPane.QUESTION_MESSAGE );
            setOptionType( JOptionPane.OK_CANCEL_OPTION );
            setIcon( Toolbox.getIcon( "wrench.jpg" ) );
            break;
            
        case 4: 
            // Same as case above, but also a heading component
            confirmField = new JPasswordField( 20 );
            // headingComp and extraComp may be null; JOptionPane skips null entries in a message
            // array.
            setMessage( new Object [] { headingComp,
                                        Toolbox.getString( "DIALOG_SET_PASSWORD_LABEL" ),
                                        passwordField,
                                        Toolbox.getString( "DIALOG_SET_PASSWORD_CONF" ),
                                        confirmField, extraComp } );
            setMessageType( JOptionPane.QUESTION_MESSAGE );
            setOptionType( JOptionPane.OK_CANCEL_OPTION );
            setIcon( Toolbox.getIcon( "wrench.jpg" ) );
            break;

        default:
            // This is unchecked, so a wrong hint fails at run time rather than showing an empty
            // dialog.
            throw new RuntimeException(
                "PasswordDialog constructor with invalid type " + hint );
        }

    }

    /**
     * Show the initial password dialog. The user can accept or decline.
     * If the user declines, the method returns null. If the user accepts,
     * the method returns the entered password.
     */
    public static String promptInitPassword()
    {
        // This is a local field, separate from the instance fields, because no PasswordDialog is
        // built here.
        JPasswordField passwordField;

        // Warn the user if the CAPS LOCK key is on
        Toolbox.warnCapsLock();

        // Create the password prompt View
        Box vb1 = Box.createHorizontalBox();
        vb1.add( Box.createHorizontalStrut( 20 ) );
        JLabel l1 = new JLabel( Toolbox.getString( "DIALOG_GET_PASSWORD_LABEL" ) );
        vb1.add( l1 );

        vb1.add( Box.createHorizontalStrut( 5 ) );

        passwordField = new JPasswordField( 20 );
        passwordField.addAncestorListener( new FocusOnAncestorListener() );
        vb1.add( passwordField );
        vb1.add( Box.createHorizontalStrut( 20 ) );
        vb1.add( Box.createHorizontalGlue() );

        // helpPanel is one static instance shared by every call, so each time it is moved into
        // this new scroll pane.
        JScrollPane jsp = new JScrollPane( helpPanel,
                                           JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                           JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        jsp.setPreferredSize( new Dimension( 400, 200 ) );

        JPanel vendorPanel = new JPanel();
        vendorPanel.add( Capabilities.createVendorInfoPanel() );
        
        Object[] components = null;
        // In demo mode a warning goes on top, giving four stacked components in place of three.
        if( Capabilities.isDemoMode() )
        {
            JTextArea demoWarning = new JTextArea( Toolbox.getString( "DEMO_MODE_WARNING" ) );
            demoWarning.setFont(new Font("serif", Font.PLAIN, 14));
            demoWarning.setForeground( Palette.WARNING_RED );
            demoWarning.setLineWrap( true );
            demoWarning.setWrapStyleWord( true );
            demoWarning.setEditable( false );

            JScrollPane jspDemo = new JScrollPane(demoWarning,
                                                  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jspDemo.setPreferredSize(new Dimension(400, 60));
            
            components = new Object [] { jspDemo, 
                                         jsp, 
                                         vendorPanel,
                                         vb1 };
        }
        else
        {
            components = new Object [] { jsp, 
                                         vendorPanel,
                                         vb1 };
        }

        String [] optionStrings = { Toolbox.getString( "DIALOG_ACCEPT" ),
                                    Toolbox.getString( "DIALOG_DECLINE" ) };

        // Show the dialog
        String result = null;
        // showOptionDialog returns the index of the chosen option, so 0 means "accept". Declining
        // or closing the window (-1) leaves the result null.
        if( 0 == JOptionPane.showOptionDialog(
            null, components, Toolbox.getString( "DIALOG_INIT_PASSWORD_TITLE" ),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            Toolbox.getIcon( "wrenchSavvy.gif" ), optionStrings,
            optionStrings[0] ) )
        {
            // the user accepted
            result = new String( passwordField.getPassword() );
        }

        return result;
    }

    /**
     * Show a password prompt dialog. If the user chooses "OK", then this method
     * returns a password String. Otherwise null is returned.
     */
    public static String getInitPassword()
    {
        Toolbox.warnCapsLock();
        PasswordDialog d;

        d = new PasswordDialog( 0 );

        // Set up the dialog
        d.setPreferredSize( dialogSize );
        JDialog realDialog;
        realDialog = d.createDialog( null, Toolbox.getString( "DIALOG_INIT_PASSWORD_TITLE" ) );
        realDialog.setVisible( true );

        // If the user has chosen to authenticate, then return
        // the supplied password, otherwise return null.
        Object selectedValue = d.getValue();
        // getValue holds an Integer after a button press and can be null or uninitialized when the
        // window is closed. Comparing with OK_OPTION covers all of these.
        if( ( selectedValue != null ) &&
            ( selectedValue.equals( JOptionPane.OK_OPTION ) ) )
        {
            return d.getPassword();
        }

        return null;
    }

    /**
     * Same flow as getInitPassword, but with a parent component and the capability title.
     */
    public static String promptCapPassword( Component c )
    {
        Toolbox.warnCapsLock();
        PasswordDialog d;

        d = new PasswordDialog( 1 );

        // Set up the dialog
        d.setPreferredSize( dialogSize );
        JDialog realDialog;
        realDialog = d.createDialog( c, Toolbox.getString( "DIALOG_CAP_PASSWORD_TITLE" ) );
        realDialog.setVisible( true );

        // If the user has chosen to authenticate, then return
        // the supplied password, otherwise return null.
        Object selectedValue = d.getValue();
        if( ( selectedValue != null ) &&
            ( selectedValue.equals( JOptionPane.OK_OPTION ) ) )
        {
            return d.getPassword();
        }

        return null;
    }

    /**
     * Show a password prompt dialog. If the user chooses "OK", then this method
     * returns a password String. Otherwise null is returned.
     */
    public static String promptPassword( Component c )
    {
        return promptPasswordTitled( c, Toolbox.getString( "DIALOG_GET_PASSWORD_TITLE" ) );
    }

    /**
     * Show a password prompt dialog with a specific title. If the user chooses
     * "OK", then this method returns a password String. Otherwise null is
     * returned.
     */
    public static String promptPasswordTitled( Component c, String title )
    {
        Toolbox.warnCapsLock();
        PasswordDialog d;

        d = new PasswordDialog( 2 );

        // Set up the dialog
        JDialog realDialog = d.createDialog( c, title );
        realDialog.setVisible( true );

        // If the user has chosen to authenticate, then return
        // the supplied password, otherwise return null.
        Object selectedValue = d.getValue();
        if( ( selectedValue != null ) &&
            ( selectedValue.equals( JOptionPane.OK_OPTION ) ) )
        {
            return d.getPassword();
        }

        return null;
    }

    /**
     * Show a new password dialog with a confirmation field and no extra
     * component.
     *
     * @param c a <code>Component</code> value
     * @return a <code>String</code> value
     */
    public static String promptPasswordDefault( Component c, String title )
    {
        return promptNewPassword( c, title, null );
    }

    /**
     * Show a password prompt dialog which includes a confirmation
     * password. If the user chooses "OK", then this method returns a
     * password String. Otherwise null is returned.
     */
    public static String promptNewPassword( Component c, String title, Component extraComp )
    {
        Toolbox.warnCapsLock();
        PasswordDialog d;

        // The dialog is built once and shown again on each retry, so its components and value are
        // reused across loop passes.
        d = new PasswordDialog( 3, null, extraComp );

        // Set up the dialog
        JDialog realDialog = d.createDialog( c, title );

        String result = null;
        // Keep prompting until the user enters the confirmation password correctly
        while( true )
        {
            // On each pass setVisible blocks again. getValue then holds the new choice from this
            // showing.
            realDialog.setVisible( true );

            // If the user has chosen to authenticate, then do the confirmation test,
            // otherwise return null.
            Object selectedValue = d.getValue();
            if( ( selectedValue != null ) &&
                ( selectedValue.equals( JOptionPane.OK_OPTION ) ) )
            {
                String p1 = d.getPassword();
                String p2 = d.getConfirmPassword();
                // Two empty fields count as a match, so an empty password can be returned.
                if( p1.equals( p2 ))
                {
                    result = p1;
                    break;
                }
                else
                {
                    // The user typed a different password into the confirmation field
                    // from the one he entered into the password field.
                    d.clearFields();
                    continue;
                }
            }
            else
            {
                // The user hit 'cancel'
                break;
            }
        }
        return result;
    }

    /**
     * Show a password prompt dialog which includes a confirmation
     * password. If the user chooses "OK", then this method returns a
     * password String. Otherwise null is returned.
     * @param headingComp extra component which is displayed at the top of the dialog
     */
    public static String promptNewPasswordShort( Component c, String title, Component headingComp )
    {
        return promptNewPasswordWithExtra( c, title, headingComp, null );
    }

    /**
     * <p>This version of promptNewPassword shows a heading component at the
     * top of the dialog and an extra component at the bottom.
     *
     */
    public static String promptNewPasswordWithExtra( Component c, String title,
            Component headingComp, Component extraComp )
    {
        Toolbox.warnCapsLock();
        PasswordDialog d;

        // Type 4 puts headingComp above the fields. extraComp may be null when called from
        // promptNewPasswordShort.
        d = new PasswordDialog( 4, headingComp, extraComp );

        // Set up the dialog
        JDialog realDialog = d.createDialog( c, title );

        String result = null;
        // Keep prompting until the user enters the confirmation password correctly
        while( true )
        {
            realDialog.setVisible( true );

            // If the user has chosen to authenticate, then do the confirmation test,
            // otherwise return null.
            Object selectedValue = d.getValue();
            if( ( selectedValue != null ) &&
                ( selectedValue.equals( JOptionPane.OK_OPTION ) ) )
            {
                String p1 = d.getPassword();
                String p2 = d.getConfirmPassword();
                if( p1.equals( p2 ))
                {
                    result = p1;
                    break;
                }
                else
                {
                    // The user typed a different password into the confirmation field
                    // from the one he entered into the password field.
                    d.clearFields();
                    continue;
                }
            }
            else
            {
                // The user hit 'cancel'
                break;
            }
        }
        return result;
    }
    
    /**
     * Only for types 3 and 4, because confirmField is null otherwise.
     */
    private void clearFields()
    {
        passwordField.setText( "" );
        confirmField.setText( "" );
        passwordField.requestFocus();
    }

    private String getPassword()
    {
        // Copies the char array into an immutable String, and the field keeps its text.
        return new String( passwordField.getPassword() );
    }

    private String getConfirmPassword()
    {
        return new String( confirmField.getPassword() );
    }

}

package com.briririx.savvy.ui;

import com.briririx.savvy.AppSettings;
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
 * Password prompts built on JOptionPane; the type code picks the layout: 0 to 2 ask once, 3 and 4
 * add a confirmation field.
 */
public class PasswordDialog extends JOptionPane {


    /**
     * Static, so a single instance is shared by every initial-password prompt.
     */
    private static final SizedPanel sharedPanel = new SizedPanel(new Dimension(250,150));
    private static final Dimension dialogSize = new Dimension(400,250);

    private JPasswordField passwordField = null;
    private JPasswordField confirmField = null;


    private PasswordDialog(int type) {
        this(type,null,null);
    }

    /**
     * pre and post are only placed in the message for types 3 and 4; other types ignore them.
     */
    private PasswordDialog(int type, Component pre, Component post) {

        passwordField = new JPasswordField(20);
        passwordField.addAncestorListener(new FocusOnShowListener());
        // Types 0 to 2 differ only by icon, and none of them creates confirmField, so clearFields
        // must not be used for them.
        switch (type) {

        case 0: // get initial password
             setMessage(new Object[] { Toolbox.getString("DIALOG_GET_PASSWORD_LABEL"),
                                      passwordField });
	     setMessageType(QUESTION_MESSAGE);
	     setOptionType(OK_CANCEL_OPTION);
            setIcon(Toolbox.getIcon("wrenchSavvy.gif"));
            break;

        case 1: // get cap password
            setMessage(new Object[] { Toolbox.getString("DIALOG_GET_PASSWORD_LABEL"),
                                      passwordField });
	     setMessageType(QUESTION_MESSAGE);
	     setOptionType(OK_CANCEL_OPTION);
            setIcon(Toolbox.getIcon("wrenchSavvy.gif"));
            break;

        case 2: // prompt only
            setMessage(new Object[] { Toolbox.getString("DIALOG_GET_PASSWORD_LABEL"),
                                      passwordField });
	     setMessageType(QUESTION_MESSAGE);
	     setOptionType(OK_CANCEL_OPTION);
            setIcon(Toolbox.getIcon("wrench.jpg"));
            break;

        case 3: // set initial or new password
            confirmField = new JPasswordField(20);
            setMessage(new Object[] { Toolbox.getString("DIALOG_SET_PASSWORD_LABEL"),
                                      passwordField,
                                      Toolbox.getString("DIALOG_SET_PASSWORD_CONF"),
                                      confirmField,
                                      post });
	     setMessageType(QUESTION_MESSAGE);
	     setOptionType(OK_CANCEL_OPTION);
            setIcon(Toolbox.getIcon("wrench.jpg"));
            break;

        case 4: // set new password with messages
            confirmField = new JPasswordField(20);
            setMessage(new Object[] { pre,
                                      Toolbox.getString("DIALOG_SET_PASSWORD_LABEL"),
                                      passwordField,
                                      Toolbox.getString("DIALOG_SET_PASSWORD_CONF"),
                                      confirmField,
                                      post });
	     setMessageType(QUESTION_MESSAGE);
	     setOptionType(OK_CANCEL_OPTION);
            setIcon(Toolbox.getIcon("wrench.jpg"));
            break;

        default:
            throw new RuntimeException("PasswordDialog constructor with invalid type " + type);
        }
    } // end of constructor




/**
 * Initial password request, with accept and decline options.
 *
 * @return The password specified by the end user, or null if declined.
 */

    public static String promptInitPassword() {

        // Builds its own option dialog rather than a PasswordDialog instance, so its buttons are
        // Accept and Decline.
        Toolbox.prepareForDialog();

        Box entryPanel = Box.createHorizontalBox();
        entryPanel.add(Box.createHorizontalStrut(20));

        // password label
        entryPanel.add(new JLabel(Toolbox.getString("DIALOG_GET_PASSWORD_LABEL")));
        entryPanel.add(Box.createHorizontalStrut(5));

        // password entry field
        JPasswordField passwordField = new JPasswordField(20);
        passwordField.addAncestorListener(new FocusOnShowListener());
        entryPanel.add(passwordField);

        entryPanel.add(Box.createHorizontalStrut(20));
        entryPanel.add(Box.createHorizontalGlue());

        // the shared panel is shown inside a scroll pane
        JScrollPane iconPane = new JScrollPane(sharedPanel,
                                               JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        iconPane.setPreferredSize(new Dimension(400,200));

        JPanel logoPanel = new JPanel();
        logoPanel.add(AppSettings.getHeaderComponent());

        // if we are running in demo mode, display a warning above the logo
        Object message[] = null;
        if (AppSettings.isDemoMode()) {
            JTextArea warning = new JTextArea(Toolbox.getString("DEMO_MODE_WARNING"));
            warning.setFont(new Font("serif",Font.PLAIN,14));
            warning.setForeground(Colors.COLOR_MAROON);
            warning.setLineWrap(true);
            warning.setWrapStyleWord(true);
            warning.setEditable(false);

            JScrollPane warningPane = new JScrollPane(warning,
                                                      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            warningPane.setPreferredSize(new Dimension(400,60));

            message = new Object[] {warningPane,iconPane,logoPanel,entryPanel};
        } else {
            message =  new Object[] {iconPane,logoPanel,entryPanel};
        }

        int selection = JOptionPane.showOptionDialog(
                         null,
                         message,
                         Toolbox.getString("DIALOG_INIT_PASSWORD_TITLE"),
                         JOptionPane.YES_NO_OPTION,
                         JOptionPane.QUESTION_MESSAGE,
                         Toolbox.getIcon("wrenchSavvy.gif"),
                         new Object[] { Toolbox.getString("DIALOG_ACCEPT"),
                                        Toolbox.getString("DIALOG_DECLINE") },
                         Toolbox.getString("DIALOG_ACCEPT"));

        // Index 0 is Accept; Decline or closing the window (-1) both give null.
        return(selection == 0 ? new String(passwordField.getPassword()) : null);
    } // end of promptInitPassword()


    /**
     * Password request, with the initial password window title.
     *
     * @return The password specified by the end user.
     */
    public static String promptPassword() {
        Toolbox.prepareForDialog();
        PasswordDialog pd = new PasswordDialog(0);
        // The fixed size is applied only to the initial and capability prompts.
        pd.setPreferredSize(dialogSize);
        JDialog dialog = pd.createDialog(null,Toolbox.getString("DIALOG_INIT_PASSWORD_TITLE"));
        dialog.setVisible(true);
	// if user closed window without selection, or if OK was not chosen, return null
	Object selectedValue = pd.getValue();
	// getValue is null when the window is closed and otherwise the chosen option as an Integer, so
	// only OK yields a password.
	if(selectedValue == null || !selectedValue.equals(new Integer(JOptionPane.OK_OPTION)))
	    return(null);
	// if OK was chosen, return password string
	else
	    return(pd.getPassword()); // not confirmed!
    } // end of promptPassword()

    /**
     * Capability password request.
     *
     * @param comp The component upon which the dialog is centered.
     * @return The password specified by the end user.
     */
    public static String promptCapPassword(Component comp) {
        Toolbox.prepareForDialog();
        PasswordDialog pd = new PasswordDialog(1);
        pd.setPreferredSize(dialogSize);
        JDialog dialog = pd.createDialog(comp,Toolbox.getString("DIALOG_CAP_PASSWORD_TITLE"));
        dialog.setVisible(true);
	// if user closed window without selection, or if OK was not chosen, return null
	Object selectedValue = pd.getValue();
	if(selectedValue == null || !selectedValue.equals(new Integer(JOptionPane.OK_OPTION)))
	    return(null);
	// if OK was chosen, return password string
	else
	    return(pd.getPassword()); // not confirmed!
    } // end of promptCapPassword()

    /**
     * Password request with the default title.
     *
     * @param comp The component upon which the dialog is centered.
     * @return The password specified by the end user.
     */
    public static String promptGetPassword(Component comp) {
        return(promptTitledPassword(comp,Toolbox.getString("DIALOG_GET_PASSWORD_TITLE")));
    } // end of promptGetPassword()

    /**
     * Password request with a given title.
     *
     * @param comp The component upon which the dialog is centered.
     * @param title The dialog title
     * @return The password specified by the end user.
     */
    public static String promptTitledPassword(Component comp, String title) {
        Toolbox.prepareForDialog();
        PasswordDialog pd = new PasswordDialog(2);
        JDialog dialog = pd.createDialog(comp,title);
        dialog.setVisible(true);
	// if user closed window without selection, or if OK was not chosen, return null
	Object selectedValue = pd.getValue();
	if(selectedValue == null || !selectedValue.equals(new Integer(JOptionPane.OK_OPTION)))
	    return(null);
	// if OK was chosen, return password string
	else
	    return(pd.getPassword()); // not confirmed!
    } // end of promptTitledPassword()

     /**
     * New password request, with window title.
     *
     * @param comp The component upon which the dialog is
     * centered, use null for a centered window.
     * @param title The dialog title
     * @return The password specified by the end user.
     */
    public static String promptNewPassword(Component comp, String title) {
        return(promptConfirmedPassword(comp,title,null));
    } // end of promptNewPassword()

    /**
     * Obtain password request, with extra component.
     *
     * @param comp The component upon which the dialog is centered,
     * use null for a centered window.
     * @param title The dialog title
     * @param extra An extra JComponent to place in the dialog
     * @return The password specified by the end user.
     */
    public static String promptConfirmedPassword(Component comp, String title, Component extra) {
        Toolbox.prepareForDialog();
        PasswordDialog pd = new PasswordDialog(3,null,extra);
        // The same dialog is reshown after each mismatch, so the fields persist between attempts
        // until cleared.
        JDialog dialog = pd.createDialog(comp,title);
	// Keep prompting while the passwords differ; stop when they match, or OK is not chosen
	Object selectedValue = null;
        String password = null;
	do {
	    dialog.setVisible(true);
	    selectedValue = pd.getValue();
	    // if user closed window without selection, or if OK was not chosen, return null
	    if(selectedValue == null || !selectedValue.equals(new Integer(JOptionPane.OK_OPTION)))
		return(null);
	    // if OK chosen, verify that passwords are the same
	    if(pd.getPassword().equals(pd.getConfirmPassword()) ) {  // we have a winner
		password = pd.getPassword();
		break;
            }
	    // else try again
	    pd.clearFields();
	} while(true); // yes, I'm going to break out of here
	return(password);
    } // end of promptConfirmedPassword()


    /**
     * Obtain password request, with extra component.
     *
     * @param comp The component upon which the dialog is centered,
     * use null for a centered window.
     * @param title The dialog title
     * @param extra An extra JComponent to place in the dialog
     * @return The password specified by the end user.
     */
    public static String promptConfirmedPasswordWithExtra(Component comp, String title, Component extra) {
        return promptConfirmedPasswordWithMessage(comp,title,extra,null);
    }

    /**
     * Obtain password request, with extra components.
     *
     * @param comp The component upon which the dialog is centered,
     * use null for a centered window.
     * @param title The dialog title
     * @param message An JComponent to place in the dialog above the password field
     * @param extra An extra JComponent to place in the dialog
     * @return The password specified by the end user.
     */
    public static String promptConfirmedPasswordWithMessage(Component comp, String title,
                                                            Component message, Component extra) {
        Toolbox.prepareForDialog();
        PasswordDialog pd = new PasswordDialog(4,message,extra);
        JDialog dialog = pd.createDialog(comp,title);
	// Keep prompting while the passwords differ; stop when they match, or OK is not chosen
	Object selectedValue = null;
        String password = null;
	do {
	    dialog.setVisible(true);
	    selectedValue = pd.getValue();
	    // if user closed window without selection, or if OK was not chosen, return null
	    if(selectedValue == null || !selectedValue.equals(new Integer(JOptionPane.OK_OPTION)))
		return(null);
	    // if OK chosen, verify that passwords are the same
	    if(pd.getPassword().equals(pd.getConfirmPassword()) ) {  // we have a winner
		password = pd.getPassword();
		break;
            }
	    // else try again
	    pd.clearFields();
	} while(true); // yes, I'm going to break out of here
	return(password);
    } // end of promptConfirmedPasswordWithMessage()

    /**
     * Assumes confirmField exists, which holds only for types 3 and 4.
     */
    private void clearFields() {
	passwordField.setText("");
	confirmField.setText("");
	passwordField.requestFocus();
    }

    private String getPassword() {
    	return(new String(passwordField.getPassword()));
    }

    private String getConfirmPassword() {
    	return(new String(confirmField.getPassword())) ;
    }

} // end of PasswordDialog class

/*
 * Menu item that asks for a new update period, parses it as a number in the default locale and
 * sets it as the connection's delay. It is enabled only when the device allows its user data to be
 * set.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JOptionPane;

/**
 * Change the update period for a connection.
 */
public class ChangePeriodMenuItem extends DMenuItem	
{
    /** The entity */
    private Connection connection;
    
    private Component parent;

    /**
     * Create a ChangePeriodMenuItem context.
     */
    public ChangePeriodMenuItem(Connection aConnection, Component theParent,
								boolean devCanSetUserData)
    {
        super(Toolbox.getString("MENU_PARM_PERIOD"), theParent);
        connection = aConnection;
		parent = theParent;
        setEnabled(devCanSetUserData);
    }


    @Override
    void performAction()
    	throws ParseException
    {
        //  Get a string from the user
		String s = (String)JOptionPane.showInputDialog(parent, 
                Toolbox.getString("LABEL_CHANGE_PERIOD"),
				Toolbox.getString("TITLE_CHANGE_PERIOD"),
				JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"),
				null, // no selection values
				null);  
		if ((s != null)) {
			// The number format follows the default locale, so "2,5" in a comma-decimal locale
			// gives 2.5.
			NumberFormat fmt = NumberFormat.getNumberInstance();
			// Trimming is needed because leading spaces make parse throw ParseException. parse
			// reads the leading number and may return a Long or a Double, and doubleValue handles
			// both; for example "3" gives 3.0.
			connection.setDelay(fmt.parse(s.trim()).doubleValue());
			}
    }

}

/*
 * Menu item that writes one key and value pair, typed by the user, into Toolbox.prefs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/*	Scheme to set a Preference.
*/

public class SetPreferenceAction extends DMenuItem
{
	public SetPreferenceAction()
	{
		super( "Set Preference ...");
		setIcon( Toolbox.getIcon( "debug.gif"));
	}

	@Override
	void performAction() 
	{
		// Set up the key and value fields.
		
		JTextField keyField = new JTextField( 15);
		// Titled borders act as the field labels, so no separate labels are needed.
		Border keyBorder = BorderFactory.createTitledBorder( "Key"); 
		keyField.setBorder( keyBorder);
		
		JTextField valueField = new JTextField( 15);
		Border valueBorder = BorderFactory.createTitledBorder( "Value"); 
		valueField.setBorder( valueBorder);
		
		//	Prompt the user.
		
        Object[] simpleComponent = { keyField, valueField};
        int result = JOptionPane.showOptionDialog( null, simpleComponent, "Set A Preference", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon( "wrenchQuery.jpg"), null, null);
        // Only OK stores the pair. Both texts are passed as typed, with no trimming or checks, and
        // an existing value under the same key is replaced.
        if ( result == JOptionPane.OK_OPTION)
        {
			//	Do it!!
        	
        	Toolbox.prefs.put( keyField.getText(), valueField.getText());
        }
	}
}

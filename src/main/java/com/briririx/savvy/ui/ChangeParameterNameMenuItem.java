/*
 * Menu item that shows a ParameterNamePanel for a parameter in an OK/Cancel dialog and applies the
 * entered name only when the user confirms. It is enabled only when the device allows its user
 * data to be set.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Menu selection that opens a dialog to change parameter name.
 */
public class ChangeParameterNameMenuItem extends DMenuItem
{
    private Parameter parameter;
	
	private Component component;

    /**
     * Create a ChangeParameterNameMenuItem context.
     */
    public ChangeParameterNameMenuItem(Parameter theParameter, 
			                           Component theComponent,
									   boolean devCanSetUserData)
    {
        super(Toolbox.getString("MENU_PARM_CHANGE_NAME"), theComponent);
		parameter = theParameter;
        component = theComponent;
        setEnabled(devCanSetUserData);
    }

    @Override
    void performAction()
    {
       //  Pop up a dialog
		ParameterNamePanel pnp = new ParameterNamePanel(parameter);
        // The panel is the dialog's message, and component is its parent. With null options the
        // dialog shows standard OK and Cancel buttons.
        int confirm = JOptionPane.showOptionDialog(component, pnp,
				Toolbox.getString("TITLE_CHANGE_PARM_NAME"),    
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"), null, null);
		if (confirm == JOptionPane.YES_OPTION) {
            // The panel applies the name itself; Cancel or closing the dialog leaves the parameter
            // unchanged.
            pnp.applyName();
            }
    }

}

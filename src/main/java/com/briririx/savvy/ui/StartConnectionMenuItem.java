/*
 * Hands its parameter to Connection.setPending as the start of a new connection. The parameter and
 * the enabled flag are fixed when the menu is built.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.Parameter;

/*
 * starts a new connection from the given parameter
 */

public class StartConnectionMenuItem extends DMenuItem
{
    private Parameter parameter;

    public StartConnectionMenuItem( Parameter parameter, boolean enabled )
    {
	super( Toolbox.getString("MENU_START_CONNECTION"));

	this.parameter = parameter;
	setEnabled( enabled );
    }

    @Override
    void performAction()
    {
	Connection.setPending( parameter );
    }
}

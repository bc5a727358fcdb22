/*
 * Menu entry that opens the Parameter's editor and passes it the mouse event stored at
 * construction; the caller decides whether the entry is enabled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.event.MouseEvent;

/**
 * Menu item to open the program editor of a Parameter.
 */
public class ProgramEditorMenuItem extends DMenuItem
{

    private Parameter parameter;
    /**
     * Held until the item is chosen, then handed to showEditor.
     */
    private MouseEvent mouseEvent;

    public ProgramEditorMenuItem(Parameter parameter,
				 MouseEvent mouseEvent,
				 boolean enabled)
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_EDITOR"));
	this.parameter = parameter;
	this.mouseEvent = mouseEvent;
	setEnabled(enabled);
    }


    @Override
    void performAction()
    {
	parameter.showEditor(mouseEvent);
    }
    

}

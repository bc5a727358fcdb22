package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.event.MouseEvent;

/**
 * Display an appropriate programming editor for the
 * specified parameter.
 */
public class ShowProgramEditorMenuItem extends DMenuItem {
    private Parameter parameter;
    private MouseEvent event;
    
	/**
	 * Create an object representing a menu item to invoke
	 * the appropriate program editing session for this parameter
     * @param parameter The parameter whose editor is to be shown.
     * @param event The mouse event passed on to the editor
	 * @param enabled Whether menu item is to be enabled
	 */
	public ShowProgramEditorMenuItem(Parameter parameter, MouseEvent event, boolean enabled) {
		super(Toolbox.getString("MENU_SHOW_PROGRAM_EDITOR"));
		this.parameter = parameter;
		this.event = event;
        setEnabled(enabled);
	}


    @Override
    void performAction() {
        // The parameter chooses which editor to open; the stored mouse event is passed on
        // unchanged.
        parameter.showEditor(event);
    }
}

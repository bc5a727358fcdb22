package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.model.BlockContainer;

/**
 * Display a program listing for a FBE.
 */
public class ShowProgramMenuItem extends DMenuItem {
    private SfdEditor editor;
    private BlockContainer program;

	/**
	 * Create an object representing a menu item to show
	 * a program listing of the specified program.
     * To list the page selected in the editor, a pointer
     * to the editor should be provided.
     * @param editor The editor which is displaying the program
     * @param program The program to list
	 * @param enabled Whether menu item is to be enabled
	 */
	public ShowProgramMenuItem(SfdEditor editor, BlockContainer program, boolean enabled) {
		super(Toolbox.getString("MENU_SHOW_PROGRAM"));
        this.editor = editor;
		this.program = program;
        setEnabled(enabled);
	}
	
    
    @Override
    void performAction() {
        // With no editor there is no page selection, so page filter 0 is passed to the listing.
        int pf = (editor == null? 0 : editor.getPageFilter());
        InfoWindow.show(Toolbox.getString("TITLE_FBE_LISTING"), program.getListing(pf));
    }

    
}

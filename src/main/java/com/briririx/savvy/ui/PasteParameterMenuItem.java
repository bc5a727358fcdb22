package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.panel.PanelTile;

/**
 * Menu item that links a copied parameter to a panel tile; the stored OperatorPanel is not used by
 * the action.
 */
public class PasteParameterMenuItem extends DMenuItem {
    
    private OperatorPanel operatorPanel;
    private PanelTile panel;
	private Parameter parameter = null;
    
    /**
     * Paste a copied Parameter into a Panel tile
     * @param operatorPanel
     * @param panel
     * @param p
     */
    public PasteParameterMenuItem(OperatorPanel operatorPanel, PanelTile panel, Parameter p) {
        super(Toolbox.getString("MENU_PASTE_PARM"));
        this.operatorPanel = operatorPanel;
        this.panel = panel;
        this.parameter = p;
    }

    /** Link the parameter to the tile
     */
    @Override
	void performAction() {
        panel.linkParameter(parameter);
	}
    
}

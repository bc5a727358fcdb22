package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.panel.PanelTile;

/**
 * Menu item that passes a copied parameter to the panel's aux prompt for the background.
 */
public class PasteAuxParamToBackgroundMenuItem extends DMenuItem {

    private OperatorPanel operatorPanel;
    private PanelTile panel;
	private Parameter parameter = null;
    
    /**
     * Paste a copied Parameter into a Panel background
     * @param operatorPanel
     * @param panel
     * @param p
     */
    public PasteAuxParamToBackgroundMenuItem(OperatorPanel operatorPanel, PanelTile panel, Parameter p) {
        super(Toolbox.getString("MENU_PASTE_AUX_PARM_TO_BGND"));
        this.operatorPanel = operatorPanel;
        this.panel = panel;
        this.parameter = p;
    }

    /** Hand the parameter to the panel's aux prompt
     */
    @Override
	void performAction() {
        panel.promptAux(operatorPanel, parameter);
	}
    
}

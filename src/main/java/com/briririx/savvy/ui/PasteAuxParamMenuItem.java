package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.panel.PanelTile;

/**
 * Menu item that passes a copied parameter to the panel's aux prompt as an aux parameter.
 */
public class PasteAuxParamMenuItem extends DMenuItem {

    private OperatorPanel operatorPanel;
    private PanelTile panel;
	private Parameter parameter = null;
    
    /**
     * Paste a copied Parameter as an aux parameter of a Panel tile
     * @param operatorPanel
     * @param panel
     * @param p
     */
    public PasteAuxParamMenuItem(OperatorPanel operatorPanel, PanelTile panel, Parameter p) {
        super(Toolbox.getString("MENU_PASTE_AUX_PARM"));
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

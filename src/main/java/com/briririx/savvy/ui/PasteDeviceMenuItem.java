package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.panel.PanelTile;

/**
 * Menu item that links a copied device to a panel tile; the stored OperatorPanel is not used by
 * the action.
 */
public class PasteDeviceMenuItem extends DMenuItem {

    private OperatorPanel operatorPanel;
    private PanelTile panel;
	private Device device = null;
    
    /**
     * Paste a copied Device into a Panel tile
     * @param operatorPanel
     * @param panel
     * @param d
     */
    public PasteDeviceMenuItem(OperatorPanel operatorPanel, PanelTile panel, Device d) {
        super(Toolbox.getString("MENU_PASTE_DEV"));
        this.operatorPanel = operatorPanel;
        this.panel = panel;
        this.device = d;
    }

    /** Link the device to the tile
     */
    @Override
	void performAction() {
        panel.linkDevice(device);
	}
    
}

package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.ParameterPanel;
import com.briririx.savvy.panel.ParameterTile;

public class UnlinkTileMenuItem extends DMenuItem {
    private ParameterPanel panel;

    public UnlinkTileMenuItem(ParameterPanel panel) {
        // A ParameterTile gets its own label text; other panels use the generic one.
        super(Toolbox.getString(panel instanceof ParameterTile ? "MENU_UNLINK_PARAMETER_TILE" : "MENU_UNLINK_TILE"));
        this.panel = panel;
    }

    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        // The panel performs the unlink.
        panel.unlink();
    }

}

package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PTMeter;
import com.briririx.savvy.panel.PanelTile;

public class UnlinkTileMenuItem extends DMenuItem {
    private PanelTile panel;

    public UnlinkTileMenuItem(PanelTile panel) {
        // A PTMeter gets its own label text; other panels use the generic one.
        super(Toolbox.getString(panel instanceof PTMeter ? "MENU_UNLINK_PARAMETER_TILE" : "MENU_UNLINK_TILE"));
        this.panel = panel;
    }

    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        // The tile performs the unlink itself.
        panel.unlink();
    }

}

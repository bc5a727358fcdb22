/*
 * Repeatedly prompts for a number and stores it as the panel tile's state. The loop ends only when
 * the user cancels or enters a value in the accepted range.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.panel.PanelTile;

import javax.swing.JOptionPane;

/**
 * Menu item for setting the password on a panel tile.
 */
public class SetTilePasswordMenuItem extends DMenuItem {
    private OperatorPanel tile;
    
    /** The panel tile whose password is to be set. */
    private PanelTile panel;
    

    public SetTilePasswordMenuItem(OperatorPanel tile, PanelTile panel) {
        super(Toolbox.getString("MENU_SET_PSWD_TO_TILE"));
        this.tile = tile;
        this.panel = panel;
    }
    
    @Override
    void performAction() {
        boolean busy = true;
        while (busy) {
            Object result = JOptionPane.showInputDialog(
                    tile.getView(),
                    Toolbox.getString("TILE_LINK_SET_PSWD"),
                    Toolbox.getString("MENU_SET_PSWD_TO_TILE"),
                    JOptionPane.QUESTION_MESSAGE,
                    Toolbox.getIcon("wrenchQuery.jpg"),
                    null,
                    null);
            if (result == null) {
                busy = false;
            }
            else {
                // Input that is not a whole number leaves nVal at 0, which fails the range check
                // below, so the prompt simply reappears.
                int nVal = 0;
                try {
                    nVal = Integer.parseInt((String)result);
                }
                catch (NumberFormatException e) {
                    // do nothing...nVal == 0
                }
                // Accepted values are 1 through 65535; for example, 70000, 0 or -5 re-prompt,
                // while 42 is stored and ends the loop.
                if (nVal > 0 && nVal < 65536) {
                    panel.setState(nVal);
                    busy = false;
                }
            }
        }
    }
    
    
}

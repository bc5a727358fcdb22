package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.panel.PTMeter;
import com.briririx.savvy.panel.PanelTile;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Menu item that prompts for a tile number, from choices or typed in, and passes it to the tile.
 */
public class LinkTileMenuItem extends DMenuItem {

    private OperatorPanel operatorPanel;
    private PanelTile tile;
    
    /**
     * Prompt for a tile number and link to it.
     * @param operatorPanel
     * @param tile
     */
    public LinkTileMenuItem(OperatorPanel operatorPanel, PanelTile tile) {
        super(Toolbox.getString(tile instanceof PTMeter ? "MENU_LINK_PARAMETER_TILE" : "MENU_LINK_TILE"));
        this.operatorPanel = operatorPanel;
        this.tile = tile;
    }

    /** Prompt for tile num to link to
     */
    @Override
	void performAction() {
        JComboBox pageCombo = new JComboBox(operatorPanel.getTargetPages(tile.tileData.getType()));
        // Editable, so a number that is not in the choices can be typed in.
        pageCombo.setEditable(true);
        int option = JOptionPane.showConfirmDialog(
                operatorPanel.getFrame(),
                pageCombo,
                Toolbox.getString("TITLE_LINK_PANEL_TILE"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg")
                );
        if (option == JOptionPane.OK_OPTION) {
            int tileNum;
            String s = (String) pageCombo.getSelectedItem();
            // the tile number is the first word of the entry
            if (s.contains(" "))
                s = s.split(" ")[0];
            // Non-numeric input throws NumberFormatException from this point.
            tileNum = Integer.parseInt(s);
            // Accepts 0 to 255; any other value gives a warning and a new prompt.
            if (tileNum >= 0 && tileNum <= 255)
                tile.linkToPage(tileNum);
            else {
                Toolbox.showWarning("range is 0 to 255");
                runOnEventThread();
            }
        }
    }
}

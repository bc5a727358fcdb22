/*
 * Lets the user pick a page number from 0 to 255 for a panel tile with a spinner, showing beside
 * it the name that number maps to under the tile's panel key, and on OK sets that number as the
 * panel's page.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceFilter;
import com.briririx.savvy.model.PanelPage;
import com.briririx.savvy.panel.Panel;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PanelTileChangePageMenuItem extends DMenuItem {

    /**
     * Panel key used to look up page names for the label.
     */
    private String panelKey;
    private Panel panel;

    public PanelTileChangePageMenuItem(String panelKey, Panel panel) {
        super(Toolbox.getString("MENU_PANEL_TILE_CHANGE_PAGE"));
        this.panelKey = panelKey;
        this.panel = panel;
    }

    @Override
    void perform() {
        int currentPage = panel.pageLink.getPageNumber();
        // Starts at the tile's current page, limited to 0..255 in steps of 1; a current page
        // outside that range makes the SpinnerNumberModel constructor throw
        // IllegalArgumentException.
        SpinnerNumberModel snm = new SpinnerNumberModel(currentPage, 0, 255, 1);
        JSpinner spinner = new JSpinner(snm);
        JLabel pageLabel = new JLabel();
        // The label is filled once before the listener is added, so it is already correct when the
        // dialog opens.
        updateLabel(pageLabel, snm);
        spinner.addChangeListener(new PageSpinnerListener(this, pageLabel, snm));
        if (JOptionPane.showOptionDialog(null,
                                         new Object[] {spinner, pageLabel},
                                         Toolbox.getString("MENU_PANEL_TILE_CHANGE_PAGE"),
                                         JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.QUESTION_MESSAGE,
                                         Toolbox.getIcon("wrenchQuery.jpg"),
                                         null,
                                         null) == 0) {
            // Reached only on OK (0); any other answer leaves the panel's page unchanged.
            int selectedPage = snm.getNumber().intValue();
            panel.setPageNumber(selectedPage);
        }
    }

    /**
     * A page that DeviceFilter finds wins; otherwise 0 shows Home, 255 shows Alarm and any other
     * number shows, for example, Page 7, so a named page stored at 0 shows its name rather than
     * Home.
     */
    private void updateLabel(JLabel pageLabel, SpinnerNumberModel snm) {
        int pageNum = snm.getNumber().intValue();
        PanelPage pg = DeviceFilter.findPage(pageNum, panelKey);
        if (pg != null)
            pageLabel.setText(pg.getName());
        else if (pageNum == 0)
            pageLabel.setText("Home");
        else if (pageNum == 255)
            pageLabel.setText("Alarm");
        else
            pageLabel.setText("Page " + pageNum);
    }
}

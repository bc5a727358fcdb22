package com.briririx.savvy.ui;

import com.briririx.savvy.JpgFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.PanelData;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Menu item for configuring a bitmap file to use as the panel logo.
 */
public class SetPanelLogoFileMenuItem extends DMenuItem {
    private AbstractFrame owner;
    
    public SetPanelLogoFileMenuItem(AbstractFrame owner) {
        super(Toolbox.getString("MENU_SET_PANEL_LOGO_FILE"));
        this.owner = owner;
    }
    
    @Override
    void performAction() throws IOException {
        File selectedLogoFile = null;
        
        // what were we using last time?
        JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Logo-dir", ""));
        // Remembers the last folder used, so the chooser reopens there.
        fc.setFileFilter(new JpgFileFilter());
        
        // prompt user to pick
        if (fc.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            // The directory is saved only when a file is approved, so cancelling leaves the
            // preference unchanged.
            Toolbox.prefs.put("Logo-dir", fc.getCurrentDirectory().getAbsolutePath());
            selectedLogoFile = fc.getSelectedFile();
        }
        
        // keep logo and update displayers
        if (selectedLogoFile != null) {
            Toolbox.copyUserLogo(selectedLogoFile);
            // After the logo is copied, listeners are told to refresh through an event with code
            // 40.
            PanelData.dispatchEvent(new DeviceEvent(this, 40));
        }
    }
}

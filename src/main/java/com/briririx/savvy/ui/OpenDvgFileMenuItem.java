package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.UserFileFilter;

import java.net.MalformedURLException;

import javax.swing.JFileChooser;

/**
 * Opens a chosen DVG file in a new editor window, which reloads it whenever it changes on disk.
 */
public class OpenDvgFileMenuItem extends DMenuItem {

    public OpenDvgFileMenuItem() {
        super(Toolbox.getString("MENU_OPEN_DVG_FILE"));
    }

    @Override
    void performAction() throws MalformedURLException {
        JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("UserFrame-dir", ""));
        chooser.setFileFilter(new UserFileFilter());
        if (chooser.showOpenDialog(parentComponent) != JFileChooser.APPROVE_OPTION)
            return;
        Toolbox.prefs.put("UserFrame-dir", chooser.getCurrentDirectory().getAbsolutePath());
        new FileEditorFrame().openUrl(chooser.getSelectedFile().toURI().toURL(), null);
    }
}

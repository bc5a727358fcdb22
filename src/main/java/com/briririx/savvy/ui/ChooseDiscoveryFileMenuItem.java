/*
 * Menu item that lets the user pick a discovery file, adds it to the directory view's recent files
 * and runs discovery from it. The folder last opened is stored under "Discovery-dir" so the next
 * dialog starts there. IO and XML parse errors from discovery propagate out of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.DiscoverFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AddressUtils;
import com.briririx.savvy.connections.DeviceDirectoryView;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Allow user to pick a discovery file
 */
public class ChooseDiscoveryFileMenuItem extends DMenuItem
{
	/** The frame that will be owner for the dialog */
    private JFrame frame;
    
    
    public ChooseDiscoveryFileMenuItem(JFrame frame)
    {
        super(Toolbox.getString("MENU_CHOOSE"));
        this.frame = frame;
    }
    
    @Override
    void performAction()
        throws IOException, ParserConfigurationException, SAXException
    {
        //  Get a file from the user
        JFileChooser fd = new JFileChooser(Toolbox.prefs.get("Discovery-dir", ""));
        // The DiscoverFileFilter limits the files the dialog lists.
        fd.setFileFilter(new DiscoverFileFilter());
        int response = fd.showOpenDialog(frame);
		if (response == JFileChooser.APPROVE_OPTION) {
			// The folder is saved as soon as the dialog is approved, before the selected file is
			// checked.
			Toolbox.prefs.put("Discovery-dir", fd.getCurrentDirectory().getAbsolutePath());
            File openIt = fd.getSelectedFile();
            if (openIt != null) {
                // The file is added to the recent list before discovery runs, so it stays listed
                // even if discovery then throws.
                DeviceDirectoryView.addRecentFile(openIt);
                // The file is turned into a file URL because discovery is done from a URL.
                AddressUtils.discoverFromUrl(openIt.toURI().toURL());
                }
            }
    }
}
